/*
 * Holds one related person to send. Every field starts as an empty string, so unset values are
 * empty rather than null.
 */
package com.velrilio.capitalmobiwizard.loanJsonFormat;

import androidx.annotation.Keep;

@Keep
public class LoanJsonDataForRelations {
    /**
     * 序號
     */
    public String Seq = "";
    /**
     * 姓名
     */
    public String relationname = "";
    /**
     * 身分證字號
     */
    public String relationidno = "";
    /**
     * 關係
     */
    public String relationtype = "";
}
