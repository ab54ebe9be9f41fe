/*
 * Agreement holder with mark fields, certificate and signature fields, client IP, token and raw
 * data. All fields default to empty strings except idno and onlineID, which stay null until set,
 * and source, which defaults to GOG.
 */
package com.velrilio.capitalmobiwizard.electronicDataFormat;

import androidx.annotation.Keep;

@Keep
public class AgreementData {

    public String Program = "";
    public String idno;
    public String IS_Mark = "";
    public String IS_BillMark = "";
    public String IS_CustodyMark = "";
    public String IG_Mark = "";
    public String IG_BillMark = "";
    public String IT_Mark = "";
    public String IT_BillMark = "";
    public String trantype = "";
    public String certtype = "";
    public String cn = "";
    public String certid = "";
    public String onlineID;
    public String b64p7sig = "";
    public String clientip = "";
    public String token = "";
    public String rawdata = "";
    public String source = "GOG";

}
