/*
 * Standalone copy of the five fields of RecommendOutputData.RecommendData, each defaulting to an
 * empty string.
 */
package com.velrilio.capitalmobiwizard.JsonFormat;

import androidx.annotation.Keep;

@Keep
public class RecommendPersonData {
    public String CustID = "";
    public String RecoID = "";
    public String RecoName = "";
    public String ADSource = "";
    public String EncryptIDNO = "";
}
