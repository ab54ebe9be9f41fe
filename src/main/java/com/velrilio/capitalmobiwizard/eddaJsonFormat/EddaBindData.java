/*
 * Account-binding details whose six text fields all start as empty strings, so none is null until
 * something sets it to null.
 */
package com.velrilio.capitalmobiwizard.eddaJsonFormat;

import androidx.annotation.Keep;

@Keep
public class EddaBindData {
    public String Name ="";
    public String Unit="";
    public String IBNO="";
    public String BankName="";
    public String BankUnit="";
    public String BankAccount="";
}
