/*
 * Response holder; Rcode defaults to an empty string, Meg to null.
 */
package com.velrilio.capitalmobiwizard.trustjsonFormat;

import androidx.annotation.Keep;

@Keep
public class SendResult {
    public String Rcode = "";
    public String Meg;

}
