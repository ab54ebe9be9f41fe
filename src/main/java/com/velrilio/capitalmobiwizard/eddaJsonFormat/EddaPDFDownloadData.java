/*
 * Parameters for a PDF download: ten text fields that all default to empty strings, so none starts
 * null.
 */
package com.velrilio.capitalmobiwizard.eddaJsonFormat;

import androidx.annotation.Keep;

@Keep
public class EddaPDFDownloadData {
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
