/*
 * Result with a numeric code, a message and an array of bank entries.
 */
package com.velrilio.capitalmobiwizard.eddaJsonFormat;

import androidx.annotation.Keep;

@Keep
public class EddaResult2
{
    public int Code;
    public String Message;
    public EddaBankData[] Detail;
}
