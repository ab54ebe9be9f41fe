/*
 * trantype and certtype are preset to fixed strings, while the other six fields start null until
 * assigned.
 */
package com.velrilio.capitalmobiwizard.JsonFormat;

import androidx.annotation.Keep;

@Keep
public class Verify {
    public String trantype = "76";
    public String certtype = "E";
    public String rawdata;
    public String b64p7sig;
    public String certid;
    public String clientip;
    public String cn;
    public String ip;

}
