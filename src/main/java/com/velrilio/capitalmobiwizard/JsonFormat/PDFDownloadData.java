/*
 * Ten text fields, each defaulting to an empty string; @Keep preserves their exact names,
 * including capitalized Program and System.
 */
package com.velrilio.capitalmobiwizard.JsonFormat;

import androidx.annotation.Keep;

@Keep
public class PDFDownloadData {
    public String Program = "";
    public String idno = "";
    public String onlineid = "";
    public String filetype = "";
    public String module = "";
    public String clientip = "";
    public String source = "";
    public String plain = "";
    public String sign = "";
    public String System = "";
}
