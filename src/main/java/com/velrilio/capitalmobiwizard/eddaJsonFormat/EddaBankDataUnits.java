/*
 * One unit of a bank: a numeric id and its name.
 */
package com.velrilio.capitalmobiwizard.eddaJsonFormat;

import androidx.annotation.Keep;

@Keep
public class EddaBankDataUnits {

        public int UnitId;
        public String UnitName;

}
