/*
 * Wide, flat bag of public request fields with no logic and no defaults. Each sender fills only
 * what its request needs and leaves the rest null. acno is an int, so it reads 0 rather than null
 * when unset.
 */
package com.velrilio.capitalmobiwizard.trustjsonFormat;

import androidx.annotation.Keep;

@Keep
public class SendData {
    public int acno;
    public String bankno;
    public String account;
    public String accounttype;
    public String function;
    public String code;
    public String phone;
    public String mobile;


    public String goplusid;
    public String imagebinary;
    public String imagetype;
    public String Type;
    public String accountclass;
    public String accountname;
    public String unitname;
    public String idno;

    public String trustno_;
    public String date_;

    public String Q_SEQ;
    public String Authentication;
    public String data;

    public String curtp_;
    public String source;

    public String status;

}
