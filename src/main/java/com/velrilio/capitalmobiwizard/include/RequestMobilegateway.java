/*
 * Wraps one POST to a mobile gateway endpoint. Callers fill url and sendStr and then call
 * sendRequest, which posts through HttpRequest and hands the text reply to the ResponseListener
 * along with callType. The constructor fills the device and session fields with defaults. buildUrl
 * chooses between a configurable test base address and a fixed production address.
 */
package com.velrilio.capitalmobiwizard.include;

import androidx.annotation.Keep;

import app.cert.AppConfig;
import app.cert.LogCenter;
import app.http.HttpRequest;
import app.strings.StringHelpers;
import app.util.CommonUtils;

public class RequestMobilegateway {

    public ResponseListener callback = null;
    public String url;
    public String sendStr;
    public String status = "";
    public int callType;
    public LogCenter logger;


    public String udid = "";
    public String appCode = "";
	public String platform  = "P";
	public String sessionId = "";
	public String mobile = "";
	public String custId = "";
    public String csr  = "";
    public String cn = "";
    public String serial = "";
    public boolean logEnabled = false;



    public RequestMobilegateway(ResponseListener callbackReceiver){

        callback = callbackReceiver;
        csr  = "";
        status = "";


        // appCode is the MD5 of a fixed constant, so it is the same for every instance.
        appCode = CommonUtils.md5("AG");
        platform  = "P";
        sessionId = "";
        mobile = "";
        custId = "";
        // udid holds the local IP reported by AppConfig.
        udid = AppConfig.getInstance().getLocalIp();

        logger = LogCenter.getInstance();
        logEnabled = false;

    }

    /**
     * Returns the address without storing it; sendRequest posts to the url field, so the caller
     * has to assign it.
     */
    public final String buildUrl(){
        if(AppConfig.getInstance().testMode){
            // In test mode the base address comes from the mobilegw preference, falling back to a
            // development host, and the gateway path is appended to it.
            return AppConfig.getInstance().getPref("mobilegw", "https://dev.mobile-gateway.example/", false) + "Portal/SendMobileGW.ashx";
        }else{
            return "https://mobile-gateway.example/Portal/SendMobileGW.ashx";
        }
    }

    public void sendRequest() {
        HttpRequest request = StringHelpers.createItemAfterCall(logger, "RequestMobilegateway", "RequestMobilegateway.Send", "---Request---", "RequestMobilegateway");
        // useBig5 is set only when logEnabled is true, and the constructor turns logEnabled off.
        if (logEnabled) {
            request.useBig5 = true;
        }

        // url and sendStr must be set before sendRequest().
        request.setPostRequest(url, sendStr);
        request.stringCallback = new HttpRequest.StringCallback() {
            @Override
            public void onStringResult(long id, String text) {
                logger.logInfo("RequestMobilegateway", "RequestMobilegateway.setOnCallBack", text);
                // callType is passed as the field holds it. With no callback set, the response
                // is only logged.
                if(callback != null) callback.onResponse(id,callType,text);
            }
        };

        request.start();
    }





    /**
     * An inner, non-static class, so each instance needs an enclosing RequestMobilegateway; its
     * fields are plain public strings with no defaults.
     */
    @Keep
    public class MobileCertData {
        public String PID;
        public String SERIAL;
        public String CSR;
        public String CN;
        public String APPCODE;
        public String UDID;
        public String PLATEFORM;
        public String STATUS;
        public String IP;

        public MobileCertData() {}
    }


    /**
     * resultCode receives the request's callType, not an HTTP status.
     */
    public interface ResponseListener {
        void onResponse(final long requestId, final int resultCode, String response);
    }


}
