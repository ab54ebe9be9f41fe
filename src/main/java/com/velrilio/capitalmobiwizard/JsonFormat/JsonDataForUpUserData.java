/*
 * Plain holder of user fields in which every field defaults to an empty string except billway and
 * etrade, which start null. Besides the shared user fields it carries POSIT_KIND, introducer
 * fields, ConFatcaAmericanOther and four BenefName slots. It lacks idno, phone and the annex
 * fields of JsonDataForSelectUserData.
 */
package com.velrilio.capitalmobiwizard.JsonFormat;

import androidx.annotation.Keep;

@Keep
public class JsonDataForUpUserData {
    public String unit = "";
    public String name = "";
    public String birthday = "";
    public String gender = "";
    public String marrystatus = "";
    public String education = "";
    public String nativezip = "";
    public String nativeaddr = "";
    public String mailzip = "";
    public String mailaddr = "";
    public String tel2 = "";
    public String occupation = "";
    public String occupationother = "";
    public String officename = "";
    public String officepost = "";
    public String POSIT_KIND = "";
    public String officetel = "";
    public String officeaddr = "";
    public String urgentcontact = "";
    public String urgentcontactrelation = "";
    public String urgentcontactmobile = "";
    public String urgentcontactofficetel = "";
    public String urgentcontacttel = "";
    public String IntroName  = "";
    public String IntroTelCode  = "";
    public String IntroTel  = "";
    public String IntroCountryMark  = "";
    public String IntroCountryName  = "";
    public String IntroAcno  = "";
    public String IntroAddr = "";
    public String email = "";
    public String sourceid = "";
    public String fbacno = "";
    public String lineacno = "";
    public String onlineid = "";
    /**
     * These two have no initializer, so they are null until assigned, and the reset method below
     * leaves them untouched.
     */
    public String billway;
    public String etrade;

    public String ConFatcaAmericanOther = "";
    public String BenefName1 = "";
    public String BenefName2 = "";
    public String BenefName3 = "";
    public String BenefName4 = "";

    /**
     * Despite sharing the class name, this is a void method rather than a constructor, so it runs
     * only when called explicitly; the field initializers already give these same values on
     * construction. Calling it later sets every initialized field back to an empty string,
     * discarding anything assigned since, but keeps billway and etrade as they were.
     */
    public void JsonDataForUpUserData(){
        this.onlineid = "";
        this.unit = "";
        this.name = "";
        this.birthday = "";
        this.gender = "";
        this.marrystatus = "";
        this.education = "";
        this.nativezip = "";
        this.nativeaddr = "";
        this.mailzip = "";
        this.mailaddr = "";
        this.tel2 = "";
        this.occupation = "";
        this.occupationother = "";
        this.officename = "";
        this.officepost = "";
        this.POSIT_KIND = "";
        this.officetel = "";
        this.officeaddr = "";
        this.urgentcontact = "";
        this.urgentcontactrelation = "";
        this.urgentcontactmobile = "";
        this.urgentcontactofficetel = "";
        this.urgentcontacttel = "";
        this.IntroName  = "";
        this.IntroTelCode  = "";
        this.IntroTel  = "";
        this.IntroCountryMark  = "";
        this.IntroCountryName  = "";
        this.IntroAcno  = "";
        this.IntroAddr = "";
        this.email = "";
        this.sourceid = "";
        this.fbacno = "";
        this.lineacno = "";

        this.ConFatcaAmericanOther = "";
        this.BenefName1 = "";
        this.BenefName2 = "";
        this.BenefName3 = "";
        this.BenefName4 = "";
    }

}
