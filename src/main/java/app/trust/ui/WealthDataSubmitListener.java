/*
 * Submits the wealth management questionnaire when its button is clicked. Every radio button in
 * the fragment becomes an answer row, four blank rows for subject 13 are added, a fixed string is
 * signed with the certificate, and the whole set is posted as JSON to service 14. The reply
 * callback routes success by TrustSession's stage. Failures are logged with the URL and sent as
 * message 2001 with the error text.
 */
package app.trust.ui;

import android.view.View;

import com.velrilio.capitalmobiwizard.R;
import com.velrilio.capitalmobiwizard.trustjsonFormat.JsonDataForWealthManagementData;
import com.velrilio.capitalmobiwizard.trustjsonFormat.JsonDataForWealthManagementInputData;
import com.velrilio.capitalmobiwizard.trustjsonFormat.SendResult;
import com.google.gson.Gson;

import java.util.ArrayList;

import app.cert.AppConfig;
import app.cert.CertCenter;
import app.cert.SessionManager;
import app.http.HttpRequest;
import app.http.TrustSession;
import app.strings.StringHelpers;

public class WealthDataSubmitListener implements View.OnClickListener {
    public final RequestDataFragment fragment;

    public WealthDataSubmitListener(RequestDataFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.showProgressDialog("資料上傳中，請稍後");
        SessionManager sessionManager = SessionManager.getInstance();
        CertCenter certCenter = CertCenter.getInstance();
        TrustSession trustSession = TrustSession.getInstance();
        ArrayList<JsonDataForWealthManagementData> options = new ArrayList<JsonDataForWealthManagementData>();
        // Every radio button gives one row, checked or not. tag_1 and tag_2 hold the subject and
        // option numbers, and q_option is 1 when checked and 0 otherwise. String.valueOf turns a
        // missing tag into the text null.
        for (int i = 0; i < fragment.radioButtons.size(); i++) {
            String selected;
            JsonDataForWealthManagementData opt = new JsonDataForWealthManagementData();
            String subjectSeq = String.valueOf(fragment.radioButtons.get(i).getTag(R.id.tag_1));
            String optionSeq = String.valueOf(fragment.radioButtons.get(i).getTag(R.id.tag_2));
            selected = fragment.radioButtons.get(i).isChecked() ? "1" : "0";
            opt.setSubject_seq(subjectSeq);
            opt.setOption_seq(optionSeq);
            opt.setQ_option(selected);
            options.add(opt);
        }
        // Subject 13 always gets options 1 to 4 with empty answers, whatever the radio buttons
        // hold.
        for (int j = 1; j <= 4; j++) {
            JsonDataForWealthManagementData opt = new JsonDataForWealthManagementData();
            opt.setSubject_seq("13");
            opt.setOption_seq(String.valueOf(j));
            opt.setQ_option("");
            options.add(opt);
        }
        // The signed raw data is the user account followed by _Verify_RequestData, so account X
        // gives X_Verify_RequestData.
        String rawData = StringHelpers.buildTwoStrings(new StringBuilder(),
                SessionManager.getInstance().userAccount, "_Verify_RequestData");
        JsonDataForWealthManagementInputData passData = new JsonDataForWealthManagementInputData();
        passData.setCn(CertCenter.cn);
        passData.setRawdata(rawData);
        // signData signs rawData with CertCenter.encryptedKey. The certificate serial and cn
        // travel in the same request.
        passData.setB64p7sig(certCenter.signData(CertCenter.encryptedKey, rawData));
        passData.setCertid(certCenter.getCertSerial());
        passData.setIdno(sessionManager.userAccount);
        // goplusid carries the trust session token, as in the branch update request.
        passData.setGoplusid(trustSession.token);
        passData.setFinqas(options);
        passData.setClientip(AppConfig.getInstance().getLocalIp());
        Gson gson = new Gson();
        final String json = gson.toJson(passData);
        String serviceUrl = AppConfig.getInstance().getServiceUrl(14);
        HttpRequest httpRequest = StringHelpers.createItemAfterCall(fragment.logger, "RequestDataFragment",
                "buttonNext.setOnClickListener", "---財富管理資料修改 Request---", "RequestDataFragment");
        httpRequest.useBig5 = true;
        httpRequest.setPostRequest(serviceUrl, json);
        httpRequest.stringCallback = new HttpRequest.StringCallback() {
            @Override
            public void onStringResult(long id, String result) {
                // errorMsg stays null only on success.
                String errorMsg = null;
                try {
                    if (result != null) {
                        Gson gson = new Gson();
                        SendResult sendResult = gson.fromJson(result, SendResult.class);
                        if (!sendResult.Rcode.equals("000")) {
                            errorMsg = "財富管理資料修改失敗：" + sendResult.Meg;
                        } else {
                            fragment.logger.logInfo("RequestDataFragment", "Request result", "---財富管理資料修改 success---");
                            // Stage 10 sends only 9004, with no success message. Any other stage
                            // sends the success 2001 and then 9002.
                            if (TrustSession.getInstance().stage == 10) {
                                fragment.messageHandler.sendMessage(fragment.messageHandler.obtainMessage(9004));
                            } else {
                                fragment.messageHandler.sendMessage(fragment.messageHandler.obtainMessage(2001, 2, 0, "財富管理資料修改成功！"));
                                fragment.messageHandler.sendMessage(fragment.messageHandler.obtainMessage(9002));
                            }
                        }
                    } else {
                        errorMsg = "財富管理資料修改連線失敗，請稍候再試。";
                    }
                } catch (Exception e) {
                    // Any exception, including a null Rcode from Gson, ends up here and becomes
                    // the error text.
                    errorMsg = StringHelpers.appendExceptionMessage(e, StringHelpers.printStackTraceAndStart(e, "財富管理資料修改失敗："));
                }
                if (errorMsg != null) {
                    // This callback logs failures with the service URL, not the request JSON.
                    StringHelpers.appendAndSend(StringHelpers.newBuilderWithTriple("error message:", errorMsg, ", url:"), serviceUrl, fragment.logger, "RequestDataFragment", "HttpRequest fail");
                    fragment.messageHandler.sendMessage(fragment.messageHandler.obtainMessage(2001, 1, 0, errorMsg));
                }
            }
        };
        httpRequest.start();
    }
}
