/*
 * Holds a queried customer profile as public strings: name, birth date, email, contact person,
 * address, occupation, branch and account codes, and phone numbers. Each phone number has a
 * separate code field, and the office phone also has an extension.
 */
package com.velrilio.capitalmobiwizard.loanJsonFormat;

import androidx.annotation.Keep;

@Keep
public class LoanJsonDataForQueryCustProfile {
    /**
     * 申請日期
     */
    public String TDATE;
    /**
     * 用戶姓名
     */
    public String I_NAME;
    /**
     * 出生日期
     */
    public String NTRDATE;
    /**
     * 電子郵箱
     */
    public String EMAIL;
    /**
     * 聯絡人名字
     */
    public String CH_INTRO_NAME;
    /**
     * 聯絡人電話
     */
    public String CH_INTRO_TEL;

    public String CH_INTRO_TEL_CODE;
    /**
     * 戶籍地址
     */
    public String IN_ADDRESS;
    /**
     * 郵遞區號
     */
    public String IN_MAIL_CODE;
    /**
     * 職業
     */
    public String I_OCCUPATION;
    /**
     * 戶號
     */
    public String Unit_Acno;
    /**
     * 分公司代號
     */
    public String I_UNIT;
    /**
     * 客戶帳號
     */
    public String I_ACNO;
    /**
     * 行動電話
     */
    public String CH_CELL_PHONE;
    /**
     * 住家電話
     */
    public String IV_TEL_HOME;

    public String IV_TEL_HOME_CODE;
    /**
     * 公司電話
     */
    public String IV_TEL_OFFICE;

    public String IV_TEL_OFFICE_CODE;

    /**
     * EMAIL above and EM_EMAIL_ADDRESS below are separate fields; nothing here keeps them in step.
     */
    public String IV_TEL_OFFICE_EXT;
    /**
     * 分公司名稱
     */
    public String UnitName;
    /**
     * 電子郵箱
     */
    public String EM_EMAIL_ADDRESS;
    /**
     * 其他職業
     */
    public String JOB_OTHER;
}
