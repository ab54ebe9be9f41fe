/*
 * Login result holding an online ID and a status, both as text.
 */
package com.velrilio.capitalmobiwizard.eddaJsonFormat;

import androidx.annotation.Keep;

@Keep
public class EddaLoginResult {
    public String OnlineID;
    public String Status;
}
