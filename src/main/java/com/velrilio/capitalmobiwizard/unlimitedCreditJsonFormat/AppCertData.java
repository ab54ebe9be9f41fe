/*
 * Holds certificate details and signed content as public fields. @Keep stops code shrinking from
 * removing or renaming them.
 */
package com.velrilio.capitalmobiwizard.unlimitedCreditJsonFormat;

import androidx.annotation.Keep;

@Keep
public class AppCertData
{
    public String source    = "app"  ;   //固定值:app
    public String cn        ;             //憑證CN
    public String rawdata   ;             //原文
    public String sn        ;             //憑證序號
    public String certtype  ;             //憑證類別
    public String verify_P7 ;             //使用憑證簽名內容
}
