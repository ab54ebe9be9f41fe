/*
 * Text holder of an online ID, program, client IP and source, all null until set.
 */
package com.velrilio.capitalmobiwizard.eddaJsonFormat;

import androidx.annotation.Keep;

@Keep
public class EddaIPAAgreementStatusData {

    public String OnlineID;
    public String Program;
    public String ClientIP;
    public String Source;

}
