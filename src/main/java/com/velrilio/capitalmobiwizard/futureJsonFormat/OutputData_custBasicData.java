/*
 * Holds a customer's profile as strings: identity, contact numbers, addresses, occupation,
 * education, billing and warning choices, and an urgent contact. @Keep keeps the class and its
 * field names intact through shrinking. No field has an initializer, so each one is null until
 * something assigns it.
 */
package com.velrilio.capitalmobiwizard.futureJsonFormat;

import androidx.annotation.Keep;

@Keep
public class OutputData_custBasicData {
    public String IDNO;
    public String Name;
    public String OnlineID;
    public String Birthday;
    public String JobTitle;
    public String MailADDR;
    public String Email;
    public String NativeADDR;
    public String Mobile;
    public String HomeTEL;
    public String OfficeTEL;
    public String TradeBillPostFlag;
    public String Gender;
    public String NativeZIP;
    public String OfficeName;
    public String MailZIP;
    public String Occupation;
    public String OpenReason;
    public String IntroName;
    public String IntroCountryID;
    public String BillWay;
    public String OccupationOther;
    public String EducationOther;
    public String BillWayOther;
    public String Education;
    public String OfficePost;
    public String UrgentContact;
    public String UrgentContactMobile;
    public String UrgentContactRelation;
    public String UrgentContactTEL;
    public String EOutMoney;
    public String ETrade;
    public String WarnWay;
    public String WarnWayOther;
    public String WarnEmail;
    public String CountryID;
    public String WarnPostFlag;
}
