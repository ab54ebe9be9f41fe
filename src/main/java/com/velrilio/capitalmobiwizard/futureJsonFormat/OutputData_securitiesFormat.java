/*
 * Holds a customer record made of string fields and three int fields, which @Keep keeps intact
 * through shrinking.
 */
package com.velrilio.capitalmobiwizard.futureJsonFormat;

import androidx.annotation.Keep;

@Keep
public class OutputData_securitiesFormat {
    public String CustName;
    public String CustID;
    public String Sex;
    public String Address_C;
    public String Address_O;
    public String EMail;
    public String AccountClass;
    public String Job;
    public String TELFax;
    public String TELHome;
    public String TELMobile;
    public String TELOffice;
    public String EmergencyContactName;
    public String EmergencyContactTEL;
    /**
     * Birthday, Acno and UnitID are ints, so when unset they read 0 rather than null like the
     * string fields.
     */
    public int Birthday;
    public int Acno;
    public int UnitID;
    public String UnitName;
    public String SellerName;
    public String Service;
}
