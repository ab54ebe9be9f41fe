/*
 * Plain holder of four bank text fields, each defaulting to an empty string rather than null.
 */
package com.velrilio.capitalmobiwizard.JsonFormat;

import androidx.annotation.Keep;

@Keep
public class BankData {
    public String Bank_Unit = "";
    public String Bank_Branch = "";
    public String Bank_Name = "";
    public String Bank_FullName = "";
}
