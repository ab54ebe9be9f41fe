/*
 * Holds the fields of a loan agreement submission as public strings with no logic.
 */
package com.velrilio.capitalmobiwizard.loanJsonFormat;

import androidx.annotation.Keep;

@Keep
public class LoanAgreementData {
    public String Program;
    public String clientip;
    public String rawdata;
    public String b64p7sig;

    public String source;
    public String onlineid;

    public String cn;
    public String certid;
    public String certtype;
    public String token;
    public String idno;
    public String trantype;

    public String CreditMark;
    public String CreditSecertMark;

    public String SBLMark;
    public String SBLSecertMark;

    public String AnyMark;
    public String AnySecertMark;

    public String IsCredit;
    public String IsSBL;
    public String IsAny;

    /**
     * Sets source to Android and every mark and Is flag to the string 0, so unset flags carry 0
     * instead of null; all other fields stay null until assigned.
     */
    public LoanAgreementData() {
        source = "Android";
        CreditMark = "0";
        CreditSecertMark = "0";
        SBLMark = "0";
        SBLSecertMark = "0";
        AnyMark = "0";
        AnySecertMark = "0";

        IsCredit = "0";
        IsSBL = "0";
        IsAny = "0";
    }
}
