/*
 * Holds agreement fields, and @Keep stops code shrinking from renaming or removing the class and
 * its fields. Only source starts with a value, "GOG"; every other field starts null.
 */
package com.velrilio.capitalmobiwizard.futureJsonFormat;

import androidx.annotation.Keep;

@Keep
public class AgreementInfo {
    public String Program;
    // 期權開戶註記
    public String OFOffsetMark;
    // 期貨開戶註記
    public String IFOffsetMark;
    // 電子帳單
    public String EBillMark;
    // 開戶方式
    public String GarsaRexMark;
    public String IDNO;
    public String OnlineID;
    // 客戶 IP
    public String ClientIP;

    public String source = "GOG";
}
