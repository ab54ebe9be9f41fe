/*
 * Handles the agreement-sign button on the trust agreement screen. It checks the fragment's agreed
 * flag and checkboxes, then builds a JSON request holding a CertCenter signature over a rawData
 * string, and posts it with HttpRequest. The string reply goes to the inner HttpStringExecutor.
 * Every outcome reaches the UI only as a message on the fragment's handler: 9002, 9001 or 2001.
 * The signature and the Rawdata field come from one rawData value, so the two always match.
 */
package app.trust.ui;

import android.view.View;

import com.velrilio.capitalmobiwizard.trustjsonFormat.JsonDataForAgreementSign;
import com.velrilio.capitalmobiwizard.trustjsonFormat.SendResult;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Date;

import app.cert.AppConfig;
import app.cert.CertCenter;
import app.cert.SessionManager;
import app.http.HttpRequest;
import app.http.TrustSession;
import app.strings.StringHelpers;

public class AgreementSignClickListener implements View.OnClickListener {
    public final TrustAgreementFragment agreementFragment;

    /**
     * Reply handler. "000" posts 9001. A null response, another Rcode or a parse failure is logged
     * (without the request json) and posted as code 2001 with arg1 1.
     */
    class HttpStringExecutor implements HttpRequest.StringCallback {
        /**
         * The reply is parsed with Gson into SendResult. If Rcode is absent, resc.equals throws a
         * NullPointerException, and the catch below reports that like any other parse failure.
         */
        public void onStringResult(long code, String response) {
            String exMessage = null;
            if (response != null) {
                try {
                    SendResult res = new Gson().fromJson(response, SendResult.class);
                    String resc = res.Rcode;
                    if (resc.equals("000")) {
                        agreementFragment.logger.logInfo("TrustAgreementFragment", "Request result", "---同意書簽署 success---");
                        agreementFragment.handler.sendMessage(agreementFragment.handler.obtainMessage(9001));
                    } else {
                        exMessage = "同意書簽署失敗：" + res.Meg;
                    }
                } catch (Exception ex) {
                    exMessage = StringHelpers.appendExceptionMessage(ex, StringHelpers.printStackTraceAndStart(ex, "同意書簽署失敗："));
                }
            } else {
                exMessage = "同意書簽署連線失敗，請稍候再試。";
            }

            if (exMessage != null) {
                StringHelpers.appendAndSend(
                        // build log.
                        StringHelpers.newBuilderWithTriple("error message:", exMessage, "")
                        , "", agreementFragment.logger, "TrustAgreementFragment", "HttpRequest fail");

                // Here arg1 is 1, which marks connection and server failures. The validation
                // prompts in onClick send arg1 0.
                agreementFragment.handler.sendMessage(agreementFragment.handler.obtainMessage(2001, 1, 0, exMessage));
            }
        }
    }

    public AgreementSignClickListener(TrustAgreementFragment agreementFragment) {
        this.agreementFragment = agreementFragment;
    }

    public void onClick(View view) {

        // Checks run in order and stop at the first failure. An already agreed fragment posts 9002
        // and sends no request. Otherwise the main checkbox must be checked. Type 5 also needs the
        // second and third checkboxes.
        if (agreementFragment.agreed) {
            agreementFragment.handler.sendMessage(agreementFragment.handler.obtainMessage(9002));
            return;
        } else if (!agreementFragment.agreeCheckBox.isChecked()) {
            agreementFragment.handler.sendMessage(agreementFragment.handler.obtainMessage(2001, 0, 0, "閱讀完畢請先勾選同意書下方的同意字樣，再進行同意書簽署"));
            return;
        } else if ((agreementFragment.agreementType == 5) && (!agreementFragment.agreeCheckBox2.isChecked() || !agreementFragment.agreeCheckBox3.isChecked())) {
            agreementFragment.handler.sendMessage(agreementFragment.handler.obtainMessage(2001, 0, 0, "閱讀完畢請先勾選同意書下方的同意字樣，再進行同意書簽署"));
            return;
        }

        // The progress message appears only after validation passes, so a rejected click never
        // shows it.
        agreementFragment.showProgress("資料上傳中，請稍候");

        SessionManager session = SessionManager.getInstance();
        CertCenter cCenter = CertCenter.getInstance();
        TrustSession appSession = TrustSession.getInstance();
        String url = AppConfig.getInstance().getServiceUrl(9);

        // build request json string.
        JsonDataForAgreementSign jsonData = new JsonDataForAgreementSign();
        jsonData.setGoplusid(appSession.token);
        jsonData.setIdno(session.userAccount); // 帳號

        // Types other than 5 and 7 sign the bare suffix. Types 5 and 7 put the account in front,
        // so account "A123" gives "A123:TrustOpenAgreement".
        String rawData = ":TrustOpenAgreement"; // 送簽資料
        if (agreementFragment.agreementType == 5) {
            // Both flags are "1" or "0". The checks above already required agreeCheckBox and
            // agreeCheckBox2 for type 5, so on this path both come out "1".
            jsonData.setOpen(agreementFragment.agreeCheckBox.isChecked() ? "1" : "0");
            jsonData.setSendtp(!agreementFragment.agreeCheckBox2.isChecked() ? "0" : "1");
            rawData = StringHelpers.buildTwoStrings(new StringBuilder(), session.userAccount, ":TrustOpenAgreement");
        } else if (agreementFragment.agreementType == 7) {
            // The date comes from the device clock at the moment of the click, in year-month-day
            // form, using the default time zone.
            jsonData.setW8bendate(new SimpleDateFormat("yyyy-MM-dd").format(new Date())); // 現在日期 - W8聲明書
            rawData = StringHelpers.buildTwoStrings(new StringBuilder(), session.userAccount, ":TrustOpenAgreement");
        }

        jsonData.setCn(CertCenter.cn);
        jsonData.setRawdata(rawData);
        // The signature covers rawData, the same string set into Rawdata just above. A change to
        // how rawData is built changes both fields together.
        jsonData.setB64p7sig(cCenter.signData(CertCenter.encryptedKey, rawData));
        jsonData.setCertid(cCenter.getCertSerial());
        jsonData.setClientip(AppConfig.getInstance().getLocalIp());
        // Serialization happens after every setter, so the JSON holds all fields set above. A
        // field left unset keeps whatever JsonDataForAgreementSign gives it by default.
        String json = new Gson().toJson(jsonData);

        final String TAG = "TrustAgreementFragment";

        HttpRequest hr = StringHelpers.createItemAfterCall(agreementFragment.logger, TAG, " buttonNext.OnClickListener", "---同意書簽署 Request---", TAG);
        // Encoding and callback are set before start so the reply reaches HttpStringExecutor.
        hr.useBig5 = true;
        hr.setPostRequest(url, json);
        hr.stringCallback = new HttpStringExecutor();
        hr.start();
    }
}
