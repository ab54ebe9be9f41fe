/*
 * Holds one customer credit record as public strings: channel, branch and account codes, open and
 * due dates, and branch name, with no defaults and no parsing.
 */
package com.velrilio.capitalmobiwizard.loanJsonFormat;

import androidx.annotation.Keep;

@Keep
public class LoanJsonDataForQueryCustCredit {
    /**
     * 通路別
     */
    public String BUSID;
    /**
     * 通路別
     * 下單管道
     */
    public String BUS;
    /**
     * 分公司代號
     */
    public String IX_UNIT;
    /**
     * 客戶帳號
     */
    public String IX_ACNO;
    /**
     * 開戶日
     */
    public String OPEN_YMD;
    /**
     * 到期日
     */
    public String DUE_YMD;
    /**
     * 分公司名稱
     */
    public String UnitName;
}
