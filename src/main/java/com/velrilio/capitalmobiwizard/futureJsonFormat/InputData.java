/*
 * Request payload that StringHelpers.inputDataToJson turns into a JSON body. @Keep stops shrinking
 * from renaming or removing the class and its fields, so the field names stay as written.
 */
package com.velrilio.capitalmobiwizard.futureJsonFormat;

import androidx.annotation.Keep;

@Keep
public class InputData {
    public String Program;
    public String ip;
    /**
     * The only field with a default. Every other field stays null unless a caller sets it, as the
     * basic-data query sets only onlineid.
     */
    public String source = "Android";
    public String function;
    public String IBNO;
    public String idno;
    public String mobileCode;
    public String mobile;
    public String contacttime;
    public String onlineid;
    public String status;
    public String clientip;
    //Personal
    public String SellerNo;
    public String SellerNote;
    //auth
    public String authentication;
    //check
    public String csr;
    public String certtype;
    public String cn;
    //Identification
    public String OutNTDBankAccount;
    public String BankCode;
    public String OutNTDBankID;
    public String OutNTDBankBranchID;
    public String FBankAccountName;
    public String OutFBankID;
    public String OutFBankBranchID;
    public String OutFBankAccount;
    public String IsDesignateSeller;
    public String password;

}
