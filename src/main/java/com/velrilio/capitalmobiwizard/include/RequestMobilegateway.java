package com.velrilio.capitalmobiwizard.include;

import androidx.annotation.Keep;

import app.cert.AppConfig;
import app.cert.LogCenter;
import app.http.HttpRequest;
import app.strings.StringHelpers;
import app.util.CommonUtils;

/**
 * Posts one request to the mobile gateway and passes the response text to a ResponseListener.
 */
public class RequestMobilegateway {

    public ResponseListener callback = null;
    public String requestKey;
    public String requestValue;
    public String sendType = "";
    public int resultCode;
    public LogCenter logger;


    public String deviceId = "";
    public String appCode = "";
	public String platform  = "P";
	public String sessionId = "";
	public String mobile = "";
	public String customerId = "";
    public String payload  = "";
    public boolean logEnabled = false;



    public RequestMobilegateway(ResponseListener callbackReceiver){

        callback = callbackReceiver;
        payload  = "";
        sendType = "";


        // appCode is the MD5 of a fixed code, computed once per request object.
        appCode = CommonUtils.md5("AG");
        platform  = "P";
        sessionId = "";
        mobile = "";
        customerId = "";
        // deviceId holds the local IP reported by AppConfig.
        deviceId = AppConfig.getInstance().getLocalIp();

        logger = LogCenter.getInstance();
        logEnabled = false;

    }

    public final String getServerUrl(){
        // testMode switches to the development gateway host.
        if(AppConfig.getInstance().testMode){
            return "https://dev.mobile-gateway.example/Portal/SendMobileGW.ashx";
        }else{
            return "https://mobile-gateway.example/Portal/SendMobileGW.ashx";
        }
    }

    public void send() {
        HttpRequest request = StringHelpers.newRequestWithLog(logger, "RequestMobilegateway", "RequestMobilegateway.Send", "---Request---", "RequestMobilegateway");
        if (logEnabled) {
            // useBig5 follows logEnabled. The constructor sets logEnabled to false, so Big5 is
            // used only if a caller sets it.
            request.useBig5 = true;
        }

        // requestKey and requestValue must be set before send().
        request.setPostRequest(requestKey, requestValue);
        request.onStringCallBack = new HttpRequest.StringCallback() {
            @Override
            public void onStringResult(long id, String text) {
                logger.logInfo("RequestMobilegateway", "RequestMobilegateway.setOnCallBack", text);
                // resultCode is passed as the field holds it. With no callback set, the response
                // is only logged.
                if(callback != null) callback.onResponse(id,resultCode,text);
            }
        };

        request.start();
    }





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

        private MobileCertData() {}
    }


    public interface ResponseListener {
        void onResponse(final long requestId, final int resultCode, String response);
    }


}
