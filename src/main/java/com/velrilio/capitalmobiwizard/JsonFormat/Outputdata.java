/*
 * Holds two text values, rcode and meg, both defaulting to empty strings.
 */
package com.velrilio.capitalmobiwizard.JsonFormat;

import androidx.annotation.Keep;

@Keep
public class Outputdata {
    public String rcode = "";
    public String meg = "";
}
