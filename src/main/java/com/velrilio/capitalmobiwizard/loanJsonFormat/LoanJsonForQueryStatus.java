/*
 * Holds an online application's status as public strings: ID number, online ID, status and status
 * name, and branch name. It also holds limit states for credit, lending, SBL and Any, a creation
 * date, a name and three PDF file names. No field has a default, and there is no logic.
 */
package com.velrilio.capitalmobiwizard.loanJsonFormat;

import androidx.annotation.Keep;

@Keep
public class LoanJsonForQueryStatus {
    /**
     * 系統生成之身分證字號
     */
    public String IDNO;
    /**
     * 系統生成之線上開戶編號
     */
    public String OnlineID;
    /**
     * 線上開戶狀態狀態
     */
    public String OnlineStatus;
    /**
     * 分公司名稱
     */
    public String UNIT_NAME;
    /**
     * 線上信用狀態
     */
    public String CreditLimit;
   /**
    * 線上借券狀態
    */
    public String LendLimit;
   /**
    * 融資狀態
    */
    public String SBLLimit;
    /**
     * 融資券狀態
     */
    public String AnyLimit;
    /**
     * 申請日期
     */
    public String CreateDate;
    /**
     * 狀態名稱
     */
    public String STATUS_NAME;
    /**
     * 姓名
     */
    public String Name;
    /**
     * 信用產生pdf檔名
     */
    public String pdfCredit;
    /**
     * 融資融券產生pdf檔名
     */
    public String pdfSBL;
    /**
     * 不限資產pdf檔名
     */
    public String pdfUnlimited;
}
