/*
 * Row type carried in the finqas list of JsonDataForWealthManagementInputData. The constructor
 * stamps each row with the account from the SessionManager singleton and the current date, and
 * presets q_seq "3", q_score "0" and source "app". Callers then set option_seq, q_option and
 * subject_seq through the setters.
 */
package com.velrilio.capitalmobiwizard.trustjsonFormat;

import androidx.annotation.Keep;

import app.cert.SessionManager;

import java.text.SimpleDateFormat;
import java.util.Date;

@Keep
public class JsonDataForWealthManagementData {

    private String date_;
    private String trustno_;
    private String q_seq;
    private String option_seq;
    private String q_option;
    private String q_score;
    private String subject_seq;
    private String source;


    public JsonDataForWealthManagementData(){

        // userAccount is copied at construction, so a row built before the session holds an
        // account keeps whatever value the session had then.
        setTrustno_( SessionManager.getInstance().userAccount);
        // The date uses the device clock, time zone and default locale, formatted as a zero-padded
        // year/month/day string of ten characters. MM means month, whereas lowercase mm would mean
        // minutes.
        setDate_(new SimpleDateFormat("yyyy/MM/dd").format(new Date()));
        setQ_seq("3");
        setQ_score("0");
        setSource("app");

    }


    public String getDate_() {
        return date_;
    }

    public void setDate_(String date_) {
        this.date_ = date_;
    }

    public String getTrustno_() {
        return trustno_;
    }

    public void setTrustno_(String trustno_) {
        this.trustno_ = trustno_;
    }

    public String getQ_seq() {
        return q_seq;
    }

    public void setQ_seq(String q_seq) {
        this.q_seq = q_seq;
    }

    public String getOption_seq() {
        return option_seq;
    }

    public void setOption_seq(String option_seq) {
        this.option_seq = option_seq;
    }

    public String getQ_option() {
        return q_option;
    }

    public void setQ_option(String q_option) {
        this.q_option = q_option;
    }

    public String getQ_score() {
        return q_score;
    }

    public void setQ_score(String q_score) {
        this.q_score = q_score;
    }

    public String getSubject_seq() {
        return subject_seq;
    }

    public void setSubject_seq(String subject_seq) {
        this.subject_seq = subject_seq;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }
}
