/*
 * Handles the sign button of the risk agreement step. When RiskAgreementFragment is locked it only
 * sends message 9002. When any of the four static agreement flags is false it sends message 2001
 * with a reminder text. Otherwise it signs a fixed text with the stored certificate, posts the
 * signature to the server and reports the result to the fragment's handler.
 */
package app.trust.ui;

import android.app.ProgressDialog;
import android.view.View;

import app.cert.AppConfig;
import app.cert.CertCenter;
import app.cert.SessionManager;
import app.http.HttpRequest;
import app.http.TrustSession;
import app.strings.StringHelpers;

import com.velrilio.capitalmobiwizard.trustjsonFormat.JsonDataForAgreementSign;
import com.velrilio.capitalmobiwizard.trustjsonFormat.SendResult;
import com.google.gson.Gson;

public class RiskAgreementClickListener implements View.OnClickListener {
    public final RiskAgreementFragment host;

    public RiskAgreementClickListener(RiskAgreementFragment fragment) {
        this.host = fragment;
    }

    @Override
    public void onClick(View view) {
        // The lock check comes first, so a locked fragment gets message 9002 even when every box
        // is ticked.
        if (RiskAgreementFragment.isLocked) {
            host.handler.sendMessage(host.handler.obtainMessage(9002));
            return;
        }
        // The four flags are static fields of RiskAgreementFragment, so every instance shares
        // them; one false flag sends control to the reminder message at the end.
        boolean allAgreed = RiskAgreementFragment.agreedTab0 && RiskAgreementFragment.agreedTab1 && RiskAgreementFragment.agreedTab2 && RiskAgreementFragment.agreedTab3;
        if (allAgreed) {
            RiskAgreementFragment fragment = this.host;
            // The dialog goes into the fragment's field instead of a local, so it can still be
            // reached after this method returns.
            fragment.progressDialog = new ProgressDialog(fragment.getActivity());
            fragment.progressDialog.setTitle("請稍候");
            fragment.progressDialog.setMessage("資料上傳中，請稍候");
            fragment.progressDialog.setCanceledOnTouchOutside(false);
            if (!fragment.getActivity().isFinishing())
                fragment.progressDialog.show();
            SessionManager sessionManager = SessionManager.getInstance();
            CertCenter certCenter = CertCenter.getInstance();
            TrustSession trustSession = TrustSession.getInstance();
            String serviceUrl = AppConfig.getInstance().getServiceUrl(9);
            JsonDataForAgreementSign sendData = new JsonDataForAgreementSign();
            sendData.setGoplusid(trustSession.token);
            sendData.setIdno(sessionManager.userAccount);
            sendData.setSalesother("1");
            sendData.setEdm("1");
            sendData.setSource("app");
            // The signed text is the account plus a fixed tag, for example account A123 gives
            // A123:TrustRiskAgreement; the same string is sent as rawdata beside its signature,
            // cn, certificate serial and client IP.
            String rawData = sessionManager.userAccount + ":" + "TrustRiskAgreement";
            sendData.setCn(CertCenter.cn);
            sendData.setRawdata(rawData);
            sendData.setB64p7sig(certCenter.signData(CertCenter.encryptedKey, rawData));
            sendData.setCertid(certCenter.getCertSerial());
            sendData.setClientip(AppConfig.getInstance().getLocalIp());
            String jsonString = new Gson().toJson(sendData);
            HttpRequest request = StringHelpers.createItemAfterCall(host.logger,
                    "RiskAgreementFragment", "buttonNext.setOnClickListener",
                    "---同意書簽署 Request---", "RiskAgreementFragment");
            request.isJson = true;
            request.setPostRequest(serviceUrl, jsonString);
            request.stringCallback = new HttpRequest.StringCallback() {
                @Override
                public void onStringResult(long id, String responseString) {
                    String alertMessage = null;
                    if (responseString != null) {
                        try {
                            Gson gson = new Gson();
                            SendResult sendResult = gson.fromJson(responseString, SendResult.class);
                            // A success queues message 2001 with arg1 2 and then 9001, in that
                            // order; each failure path sends only 2001 with arg1 1.
                            if (sendResult.Rcode.equals("000")) {
                                RiskAgreementClickListener.this.host.logger.logInfo("RiskAgreementFragment", "Request result", "---同意書簽署 success---");
                                RiskAgreementClickListener.this.host.handler.sendMessage(RiskAgreementClickListener.this.host.handler.obtainMessage(2001, 2, 0, "同意書簽署成功！"));
                                RiskAgreementClickListener.this.host.handler.sendMessage(RiskAgreementClickListener.this.host.handler.obtainMessage(9001));
                            } else {
                                alertMessage = "同意書簽署失敗：" + sendResult.Meg;
                            }
                        } catch (Exception e) {
                            alertMessage = StringHelpers.appendExceptionMessage(e,StringHelpers.printStackTraceAndStart(e, "同意書簽署失敗："));
                        }
                    } else {//jsonString連線失敗
                        alertMessage = "同意書簽署連線失敗，請稍候再試。";
                    }
                    if (alertMessage != null) {
                        // The failure log includes the service URL only, not the request JSON.
                        StringHelpers.appendAndSend(StringHelpers.newBuilderWithTriple("error message:", alertMessage, ", url:"), serviceUrl,
                                RiskAgreementClickListener.this.host.logger, "RiskAgreementFragment", "HttpRequest fail");
                        RiskAgreementClickListener.this.host.handler.sendMessage(RiskAgreementClickListener.this.host.handler.obtainMessage(2001, 1, 0, alertMessage));
                    }
                }
            };
            request.start();
            return;
        }
        // Reached only when the fragment is not locked and at least one flag is false; arg1 is 0
        // here, unlike the 1 and 2 used for request results.
        host.handler.sendMessage(host.handler.obtainMessage(2001, 0, 0, "請確認您三份風險同意書，以及同意推介聲明書都已詳閱並勾選下方的同意字樣，再進行簽署"));
    }
}
