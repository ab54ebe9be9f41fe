/*
 * Holds a loan customer's application fields as public strings: certificate and signature values,
 * option flags, basic data, phone numbers and a contact person. Only jobOther and source have
 * defaults, an empty string and lowercase android; every other field starts null.
 */
package com.velrilio.capitalmobiwizard.loanJsonFormat;

import androidx.annotation.Keep;

@Keep
public class LoanCustData {

    public String clientip;
    public String cn;
    public String certid;
    public String certtype;
    public String token;
    public String idno;
    public String birthday;
    public String Program;
    public String onlineid;
    public String module;
    public String unit;
    public String acno;
    public String status;
    public String trantype;
    public String isCredit; // 是否同意信用
    public String issbl;
    public String isany;

    /**
     * These five flags have no defaults here, unlike the marks in LoanAgreementData, which start
     * as 0.
     */
    public String istransamt;
    public String istranscut;
    public String openthreemonth;
    public String change;
    public String changelimitmark;

    //基本資料
    public String name;

    // 電子郵箱
    public String email;

    // 手機
    public String mobile;

    // 戶籍地址
    public String address;
    // 郵遞區號
    public String zip;
    // 職業
    public String job;

    // 其他
    public String jobOther = "";

    // 來源
    public String source = "android";

    /**
     * Phone fields come as value and code pairs; office and emgofficetel each also have an
     * extension field.
     */
    public String home;
    public String homecode;


    // 公司
    public String office;
    public String officecode;
    public String officeext;

    // 聯繫時段
    public String contacttime;

    // 連絡人
    public String emgname;
    public String relations;

    public String emgtel;
    public String emgtelcode;

    public String emgofficetel;
    public String emgofficetelcode;
    public String getEmgofficetelext;

    // RawData
    public String rawdata;

    // b64p7sig
    public String b64p7sig;
}
