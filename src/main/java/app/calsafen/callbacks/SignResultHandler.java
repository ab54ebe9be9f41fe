/*
 * Receives the result of a TwidCrypto signing call and, on result code "0", builds the signing
 * request. A Verify object holds trantype "76", the certificate cn, the raw data and the
 * signature, and an InputData object holds the user ID, online ID, getFuturesPath(28), client IP
 * and source "GOG". Gson serializes both, they are flattened into one JSONObject, the result is
 * posted to the futures gateway, and PdfSignCallback handles the reply. A non-zero result code, or
 * a failure while building the JSON, is reported as message 2001, and then no request is sent.
 */
package app.calsafen.callbacks;

import app.cert.AppConfig;
import app.http.HttpRequest;
import app.http.ServiceData;
import app.strings.StringHelpers;

import com.velrilio.capitalmobiwizard.JsonFormat.Verify;
import com.velrilio.capitalmobiwizard.futureJsonFormat.InputData;
import com.google.gson.Gson;
import com.welnotix.twid.client.TwidCrypto;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class SignResultHandler implements TwidCrypto.ResultHandler {
    private final CalsaFenPdfFragment fragment;
    /**
     * Sent unchanged as the rawdata field of the request.
     */
    private final String rawData;

    public SignResultHandler(CalsaFenPdfFragment fragment, String rawData) {
        this.fragment = fragment;
        this.rawData = rawData;
    }

    @Override
    public void onResult(String resultCode, String strBase64Pkcs7, Map<String, String> map) {
        if (resultCode.equals("0")) {
            // cn and signature are read from the result map; a missing key yields null for that
            // field.
            sendSignDataRequest(map.get("cn"), rawData, map.get("signature"));
        } else {
            fragment.handler.sendMessage(fragment.handler.obtainMessage(2001, 1, 0,
                    StringHelpers.concatTwo("壓簽失敗！", resultCode)));
        }
    }

    // Merges the account data with the signature data and posts it to the server.
    private void sendSignDataRequest(String cn, String rawData, String signature) {
        Gson gson = new Gson();
        Verify verify = new Verify();
        verify.trantype = "76";
        verify.certtype = "";
        verify.cn = cn;
        verify.certid = "";
        verify.rawdata = rawData;
        verify.b64p7sig = signature;
        String verifyJson;
        try {
            // Gson leaves null fields out by default, so a null cn is missing from the merged body
            // rather than sent as null.
            verifyJson = gson.toJson(verify);
        } catch (Exception e) {
            fragment.handler.sendMessage(fragment.handler.obtainMessage(2001, 1, 0,
                    StringHelpers.appendExceptionMessage(e, StringHelpers.newBuilderWith("憑證加簽失敗："))));
            return;
        }
        InputData data = new InputData();
        data.idno = ServiceData.getInstance().getID();
        data.onlineid = ServiceData.getInstance().getOnlineID();
        data.Program = AppConfig.getInstance().getFuturesPath(28);
        data.clientip = AppConfig.getInstance().getLocalIp();
        data.source = "GOG";
        String dataJson = gson.toJson(data);
        JSONObject merged = new JSONObject();
        try {
            JSONObject dataObject = new JSONObject(dataJson);
            JSONObject verifyObject = new JSONObject(verifyJson);
            // Data keys are copied first and verify keys second, so on a clashing key the verify
            // value wins. optString turns every value into a string, so a number 5 becomes "5".
            Iterator<String> dataKeys = dataObject.keys();
            while (dataKeys.hasNext()) {
                String key = dataKeys.next();
                merged.put(key, dataObject.optString(key));
            }
            Iterator<String> verifyKeys = verifyObject.keys();
            while (verifyKeys.hasNext()) {
                String key = verifyKeys.next();
                merged.put(key, verifyObject.optString(key));
            }
        } catch (Exception e) {
            e.printStackTrace();
            fragment.handler.sendMessage(fragment.handler.obtainMessage(2001, 1, 0,
                    StringHelpers.appendExceptionMessage(e, StringHelpers.newBuilderWith("PDF 壓簽資料轉換錯誤："))));
            return;
        }
        String url = AppConfig.getInstance().getFuturesGatewayUrl();
        String body = merged.toString();
        HttpRequest request = StringHelpers.createItemAfterCall(fragment.pdfLogger, "CalsaFenPDFFragment",
                "mBtnNext.OnClickListener", "---PDF簽署 Request---", "CalsaFenPDFFragment");
        // The callback is set before start, so the reply always has a handler. The same body
        // string is also given to PdfSignCallback.
        request.setPostRequest(url, body);
        request.stringCallback = new PdfSignCallback(fragment, body);
        request.start();
    }
}
