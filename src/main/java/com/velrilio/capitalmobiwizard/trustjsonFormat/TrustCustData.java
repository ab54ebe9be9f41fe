/*
 * Flat record of public fields with no methods. Many fields carry preset values, so a freshly
 * constructed object already holds them. Unset Strings are null, ints are 0 and booleans are
 * false. A serializer therefore writes 0 or false for every unset int or boolean, and those cannot
 * be told apart from values that were deliberately set.
 */
package com.velrilio.capitalmobiwizard.trustjsonFormat;

import androidx.annotation.Keep;

@Keep
public class TrustCustData {

    public String cn ;
    public String clientip ;
    public String certid ;
    public String b64p7sig ;
    public String rawdata ;
    public String id_;
    public String date_;
    public int ifc_type_;
    public String type_ = "1";
    public String open_code_;
    public String open_sid_;
    public String recmd_code_;
    public String recmd_sid_;
    public String trustno_;
    public String name_;
    public String ename_;
    public String cbrief_;
    public String ebrief_;
    public String sid_;
    public String sex_ = "";
    /**
     * marry_, edu_ and worktp_ start at -1 rather than 0, so an unset value differs from one
     * explicitly set to 0.
     */
    public int marry_ = -1;
    public int edu_ = -1;
    public int worktp_ = -1;
    public String work_subtp_;
    public String worktp_other_;
    public String birthday_;
    public String id_type_ = "3";
    public String cellphone_ = "";
    public String email_;
    public String sendadd_ = "2";
    public int sendtp_;
    public String reg_tel_;
    public String reg_fax_;
    public String reg_zip_;
    public String city_;
    public String province_;
    public String reg_addr_;
    public String con_tel_;
    public String con_fax_;
    public String con_zip_;
    public String con_addr_;
    public String office_tel_;
    public String office_fax_;
    public String office_zip_;
    public String office_addr_ = "";
    public String compnt_;
    public String country_ = "TW";
    public String jgname_;
    public String ec_consent_ = "1";
    public int ec_state_;
    public String specific_ = "1";
    /**
     * secert_flg_ (a string preset to "1") and secret_ (a boolean) are separate fields; setting
     * one does not change the other.
     */
    public String secert_flg_ = "1";
    public boolean secret_;
    public String taxno_;
    public String htaxno_;
    public String taxid_;
    public String lockuser_;
    public boolean use_flg_;
    public boolean lock_;
    public String lockdate_;
    public String relation_type5_ = "5";
    public String relation_cname5_;
    public String relation_mobile5_;
    public String relation_con_tel5_;
    public String relation_type_ = "7";
    public String relation_cname_;
    public String relation_mobile_;
    public String relation_con_tel_;
    public String relation_country5_;
    public int tru_status_;
    public int trans_status_;
    public String logdate_;
    public String loguser_;
    public String ccdate_;
    public boolean check_;
    public boolean law_;
    public boolean designate_;
    public boolean sales_;
    public boolean sales_other_;
    public boolean bod_doc_;
    public boolean dfp_doc_;
    public boolean high_risk_;
    public String high_risktp_;
    public int csrisk_;
    public String mpnt_;
    public String serv_;
    public String ic_code_;
    public String sales_other_ver_;
    public String ec_date_;
    public String function_;
    /**
     * certtype and trantype match the presets of the JsonData request classes, but source here is
     * "android", where those classes use "app".
     */
    public String certtype = "E";
    public String trantype = "29";
    public String source = "android";
    /**
     * is_financial1 is a String, while is_financial2 is an int that defaults to 0; in
     * JsonDataForAgreementSign, both of the matching fields are Strings.
     */
    public String is_financial1;
    public int is_financial2;
    public String w8ben_date_;
    public boolean particular_;
    public boolean proinvestors_;
    public String marry_remark_;

}
