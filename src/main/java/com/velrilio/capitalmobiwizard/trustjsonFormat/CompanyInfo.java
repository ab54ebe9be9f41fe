/*
 * Flat record of public fields with no logic; parse_Permetion holds a Vector of these. Acno and
 * Birthday are ints, so any value bound to them must be numeric, and they read 0 when unset.
 */
package com.velrilio.capitalmobiwizard.trustjsonFormat;

import androidx.annotation.Keep;

@Keep
public class CompanyInfo {
    public int Acno;
    public String CustID;
    public String CustName;
    public int Birthday;
    public String TELMobile;
    public String TELHome;
    public String TELFax;
    public String TELOffice;
    public String EMail;
    public String Address_O;
    public String Address_C;
    public String UnitName;
    public String SellerName;
    public String Sex;
    public String Service;
    public String Job;
    public String AccountClass;
    public String EmergencyContactName;
    public String EmergencyContactTEL;

}
