/*
 * Holds a customer's qualification fields as public strings: open date, a three-month flag, trade
 * and cut-off flags with their account numbers, and an electronic-qualification ID.
 */
package com.velrilio.capitalmobiwizard.loanJsonFormat;

import androidx.annotation.Keep;

@Keep
public class LoanJsonDataForQulifications {
    /**
     * 線上申辦申辦日期
     */
    public String OPEN_YMD;
    public String OpenThreeMonth;
    /**
     * 是否有成交
     */
    public String ISTAMT;
    /**
     * 成交戶號
     */
    public String TAMT;
    /**
     * 是否有斷交
     */
    public String ISTransCut;
    /**
     * 斷交戶號
     */
    public String TransCut;
    /**
     * "是否電子合格"
     */
    public String ISEmp;
    /**
     * "合格身分證"
     */
    public String IDNOF;
}
