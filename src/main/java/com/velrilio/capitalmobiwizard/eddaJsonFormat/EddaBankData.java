/*
 * Bank entry with its name, its unit and an array of branch units.
 */
package com.velrilio.capitalmobiwizard.eddaJsonFormat;

import androidx.annotation.Keep;

@Keep
public class EddaBankData {
    public String BANK_NAME;
    public String BANK_UNIT;
    public EddaBankDataUnits[] UNITS;
}
