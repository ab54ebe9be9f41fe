/*
 * One account record with market, unit, account number, customer ID and name, contact details,
 * trade method and birthday; every field is an empty string by default.
 */
package com.velrilio.capitalmobiwizard.electronicDataFormat;

import androidx.annotation.Keep;

@Keep
public class AccountInfo {
    public String MarketCode = "";
    public String Market = "";
    public String UnitOut = "";
    public String UnitName = "";
    public String Acno = "";
    public String CustID = "";
    public String CustName = "";
    public String TELMobile = "";
    public String EMail = "";
    public String TradeMethod = "";
    public String Birthday = "";

}
