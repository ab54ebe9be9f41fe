/*
 * Catch-all holder for request inputs; @Keep stops code shrinking from renaming or removing it, so
 * its field names stay as written. Only Source has a default, the text android; every other field
 * is null until set.
 */
package com.velrilio.capitalmobiwizard.eddaJsonFormat;

import androidx.annotation.Keep;

@Keep
public class EddaInputData {
    public String IDNO;
    public String Password;
    public String SerialNumber;
    public String Func;
    public String Source = "android";
    public String Phone;
    public String OnlineID;
    public String Mobile;
    public String AccountName;
    public String IPSAgreement;
    public String ISIPS;
    public String IPAECMark;
    public String ProgramType;
    public String Program;
    public String CustType;
    public String Type;
    public String ClientIP;
    public String Unit;
    /**
     * Unit and UNIT differ only in case, so they are two separate fields.
     */
    public String UNIT;
    public String Bank;
    public String BankName;
    public String BankBranch;
    public String BankAccount;
    public byte[] file;
    public String ImageType;
    public String HashKey;
    public String sign;
    public String plain;
    public Object JsonData;
    public String cn;
    public String convenienttime;
    public String Binding;
    public String functionname;
    public String Code;
    public String authentication;
    public String OpenKind;
    public String OnlineStatus;
    public String OTP;
}
