/*
 * Holds branch-change fields for an online application as public strings: IDs, branch unit and
 * account, option flags, token, contact time, client IP and terms version.
 */
package com.velrilio.capitalmobiwizard.loanJsonFormat;

import androidx.annotation.Keep;

@Keep
public class LoanModifyBranchUnit {
    /**
     * 系統生成之身分證字號
     */
    public String idno;
    /**
     * 系統生成之線上開戶編號
     */
    public String onlineid;
    public String module;
    /**
     * 分公司代號
     */
    public String unit;
    /**
     * 客戶帳號
     */
    public String acno;
    public String status;

    public String isCredit;
    // 是否同意信用

    public String issbl;

    public String isany;
    public String istransamt;

    public String istranscut;

    public String openthreemonth;

    public String trantype;
    public String token;
    public String contacttime;
    public String clientip;
    public String source;
    /**
     * 條款版本
     */
    public String Program;

    /**
     * Only source gets a value, Android; the flags stay null until set.
     */
    public LoanModifyBranchUnit() {
        source = "Android";
    }
}
