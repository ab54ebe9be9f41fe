/*
 * Plain holder of user fields, all Strings left null until set, with lowercase names unlike the
 * credit classes. Compared with JsonDataForUpUserData it has no POSIT_KIND, introducer,
 * ConFatcaAmericanOther or BenefName fields. It adds idno, phone, bankbook, isuser, openkind,
 * contacttime, custtype and three annex fields.
 */
package com.velrilio.capitalmobiwizard.JsonFormat;

import androidx.annotation.Keep;

@Keep
public class JsonDataForSelectUserData {
    public String onlineid;
    public String unit;
    public String name;
    public String birthday;
    public String idno;
    public String gender;
    public String marrystatus;
    public String education;
    public String nativezip;
    public String nativeaddr;
    public String mailzip;
    public String mailaddr;
    public String tel2;
    public String occupation;
    public String occupationother;
    public String officename;
    public String officepost;
    public String officetel;
    public String officeaddr;
    public String urgentcontact;
    public String urgentcontactrelation;
    public String urgentcontactmobile;
    public String urgentcontactofficetel;
    public String urgentcontacttel;
    public String billway;
    public String email;
    public String fbacno;
    public String lineacno;
    public String phone;
    public String etrade;
    public String sourceid;
    public String bankbook;
    public String isuser;
    public String openkind;
    public String contacttime;
    public String annex1;
    public String annex2;
    public String annex3;
    public String custtype;
}
