/*
 * Holds a send request's fields as public strings, including file type, status and terms version;
 * only source has a default, Android.
 */
package com.velrilio.capitalmobiwizard.loanJsonFormat;

import androidx.annotation.Keep;

@Keep
public class LoanSendData {
    public String trantype;
    /**
     * 系统生成的身分证号码
     */
    public String idno;
    /**
     * 系統生成的線上開戶編號
     */
    public String onlineid;
    public String token;

    public String filetype;
    public String status;
    /**
     * 線上開戶條款編號
     */
    public String Program;
    /**
     * 客戶IP位址
     */
    public String clientip;
    public String module;

    public String source = "Android";
}
