/*
 * Holds one related person from a query: sequence number, name, ID number and relation, all as
 * strings.
 */
package com.velrilio.capitalmobiwizard.loanJsonFormat;

import androidx.annotation.Keep;

@Keep
public class LoanJsonDataForQueryRelations {
    /**
     * 聯絡人序號
     */
    public String Seq;
    /**
     * 聯絡人姓名
     */
    public String CustName;
    /**
     * 聯絡人身分證
     */
    public String IDNO;
    /**
     * 與客戶關係
     */
    public String Relation;
}
