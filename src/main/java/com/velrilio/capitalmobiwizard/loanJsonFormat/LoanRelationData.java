/*
 * Holds a related-persons submission: certificate fields, terms version, an array of
 * LoanJsonDataForRelations entries, signature strings, and a source that defaults to Android. The
 * array starts null, not empty.
 */
package com.velrilio.capitalmobiwizard.loanJsonFormat;

import androidx.annotation.Keep;

@Keep
public class LoanRelationData {
    public String trantype;
    public String idno;
    public String token;
    public String onlineid;
    public String cn;
    public String certid;
    public String certtype;
    public String clientip;
    /**
     * 條款版本
     */
    public String Program;

    /**
     * 連絡資料
     */
    public LoanJsonDataForRelations[] relations;

    // RawData
    public String rawdata;

    // b64p7sig
    public String b64p7sig;

    // 憑證來源
    public String source = "Android";
}
