/*
 * Outer request body that wraps a list of JsonDataForWealthManagementData rows in finqas. It also
 * carries the same certificate, identity and signature fields as JsonDataForAgreementSign. The
 * constructor presets trantype "29", certtype "E", code "3", source "app" and the local IP
 * address. The caller sets the rest, including the list, through setters before serializing.
 */
package com.velrilio.capitalmobiwizard.trustjsonFormat;

import androidx.annotation.Keep;

import app.http.CommonUtils;

import java.util.ArrayList;

@Keep
public class JsonDataForWealthManagementInputData {

    private String certid;
    private String certtype;
    private String trantype;
    private String code;
    private String goplusid;
    private String idno;
    private String clientip;
    private String source;
    private String rawdata;
    private String b64p7sig;
    /**
     * Starts as null, not as an empty list, so the caller must supply a list.
     */
    private ArrayList<JsonDataForWealthManagementData> finqas;
    private String cn;

    public JsonDataForWealthManagementInputData(){

        setTrantype("29");
        setCerttype("E");
        setCode("3");
        setSource("app");
        // The IP address is captured once here, so a long-lived object does not follow later
        // network changes.
        setClientip( CommonUtils.localIpAddress());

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

    public ArrayList<JsonDataForWealthManagementData> getFinqas() {
        return finqas;
    }

    /**
     * Stores the caller's list by reference, so rows added to that list later also appear in this
     * object's finqas.
     */
    public void setFinqas(ArrayList<JsonDataForWealthManagementData> finqas) {
        this.finqas = finqas;
    }

    public String getCn() {
        return cn;
    }

    public void setCn(String cn) {
        this.cn = cn;
    }
}
