/*
 * Result holder with a code and a message plus three further text fields, all null until set.
 */
package com.velrilio.capitalmobiwizard.eddaJsonFormat;

import androidx.annotation.Keep;

@Keep
public class EddaIPAAgreementStatusDataResult {
    public String Code;
    public String Message;
    public String ISIPS;
    public String IPAECMark;
    public String IPSAgreement;
}
