/*
 * Mutable request body whose fields are private and reached only through getters and setters. The
 * constructor presets trantype "29", certtype "E", code "3", source "app" and the device's local
 * IP address. The caller then fills the remaining fields through setters before the object is
 * serialized. @Keep preserves the field names, so a reflection-based JSON library writes them
 * exactly as spelled here.
 */
package com.velrilio.capitalmobiwizard.trustjsonFormat;

import androidx.annotation.Keep;

import app.http.CommonUtils;

@Keep
public class JsonDataForAgreementSign {

    private String certid;
    private String certtype;
    private String trantype;
    private String code;
    /**
     * Fields the constructor does not preset stay null until set; whether a null is written or
     * dropped depends on the serializer.
     */
    private String goplusid;
    private String idno;
    private String clientip;
    private String source;
    private String rawdata;
    private String b64p7sig;
    private String isfinancial1;
    private String isfinancial2;
    private String sendtp;
    private String w8bendate;
    private String salesother;
    private String open;
    private String edm;
    private String cn;

    public JsonDataForAgreementSign(){

        // These presets are Strings, not numbers, so they serialize as quoted text. The same four
        // values are preset by JsonDataForWealthManagementInputData.
        setTrantype("29");
        setCerttype("E");
        setCode("3");
        setSource("app");
        // The address is read once, at construction, so an object kept across a network change
        // still carries the old address until setClientip is called again.
        setClientip( CommonUtils.localIpAddress() );

    }

    public String getCertid() {
        return certid;
    }

    public void setCertid(String certid) {
        this.certid = certid;
    }

    public String getCerttype() {
        return certtype;
    }

    public void setCerttype(String certtype) {
        this.certtype = certtype;
    }

    public String getTrantype() {
        return trantype;
    }

    public void setTrantype(String trantype) {
        this.trantype = trantype;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getGoplusid() {
        return goplusid;
    }

    public void setGoplusid(String goplusid) {
        this.goplusid = goplusid;
    }

    public String getIdno() {
        return idno;
    }

    public void setIdno(String idno) {
        this.idno = idno;
    }

    public String getClientip() {
        return clientip;
    }

    public void setClientip(String clientip) {
        this.clientip = clientip;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getRawdata() {
        return rawdata;
    }

    public void setRawdata(String rawdata) {
        this.rawdata = rawdata;
    }

    public String getB64p7sig() {
        return b64p7sig;
    }

    public void setB64p7sig(String b64p7sig) {
        this.b64p7sig = b64p7sig;
    }

    public String getIsfinancial1() {
        return isfinancial1;
    }

    public void setIsfinancial1(String isfinancial1) {
        this.isfinancial1 = isfinancial1;
    }

    public String getIsfinancial2() {
        return isfinancial2;
    }

    public void setIsfinancial2(String isfinancial2) {
        this.isfinancial2 = isfinancial2;
    }

    public String getSendtp() {
        return sendtp;
    }

    public void setSendtp(String sendtp) {
        this.sendtp = sendtp;
    }

    public String getW8bendate() {
        return w8bendate;
    }

    public void setW8bendate(String w8bendate) {
        this.w8bendate = w8bendate;
    }

    public String getSalesother() {
        return salesother;
    }

    public void setSalesother(String salesother) {
        this.salesother = salesother;
    }

    public String getOpen() {
        return open;
    }

    public void setOpen(String open) {
        this.open = open;
    }

    public String getEdm() {
        return edm;
    }

    public void setEdm(String edm) {
        this.edm = edm;
    }

    public String getCn() {
        return cn;
    }

    public void setCn(String cn) {
        this.cn = cn;
    }
}
