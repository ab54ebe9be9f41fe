/*
 * Holds a branch company query's fields as public strings with no defaults; Years and Birthday are
 * text, so any numbers or dates are left unparsed.
 */
package com.velrilio.capitalmobiwizard.loanJsonFormat;

import androidx.annotation.Keep;

@Keep
public class LoanJsonDataForQueryBranchCompany {
    /**
     * 統編
     */
    public String CustID;
    /**
     * 公司名稱
     */
    public String UnitName;
    /**
     * age
     */
    public String Years;
    /**
     * 開戶日
     */
    public String Birthday;
    public String IsPerson;
    /**
     * 分公司代號
     */
    public String I_UNIT;
    /**
     * 客戶帳號
     */
    public String I_ACNO;
}
