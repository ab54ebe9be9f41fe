/*
 * Receives the outcome of a TwidCrypto signing and, on success, sends a signed update to the
 * futures gateway. The signature and cn go into a Verify object with trantype 76 and the signed
 * rawData. That object is merged with either the fragment's basicData (program path 16) or the
 * account's custAssetData (path 18, plus idno), together with an InputData block. The result is
 * posted by an HttpRequest whose callback is ProfileUpdateCallback or AssetStatusCallback. A
 * failed serialization or merge, or a result code other than "0", goes to the fragment handler as
 * message 2001 with arg1 1.
 */
package app.calsafen.callbacks;

import app.cert.AppConfig;
import app.http.HttpRequest;
import app.strings.StringHelpers;

import com.velrilio.capitalmobiwizard.JsonFormat.Verify;
import com.velrilio.capitalmobiwizard.futureJsonFormat.InputData;
import com.velrilio.capitalmobiwizard.futureJsonFormat.OutputData_custBasicData;
import com.google.gson.Gson;
import com.welnotix.twid.client.TwidCrypto;

import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

import org.json.JSONObject;

public class SignedDataCallback implements TwidCrypto.ResultHandler {
    public final CalsaFenFragment fragment;
    /**
     * The signed text; its suffix after the account ID selects which of the two updates is sent.
     */
    public final String rawData;

    public SignedDataCallback(CalsaFenFragment fragment, String rawData) {
        this.fragment = fragment;
        this.rawData = rawData;
    }

    @Override // com.welnotix.twid.client.TwidCrypto.ResultHandler
    public void onResult(String resultCode, String resultMessage, Map<String, String> result) {
        // resultCode must not be null; only "0" counts as success, and every other value is
        // reported in the else branch at the end.
        if (resultCode.equals("0")) {
            // Missing "signature" or "cn" keys just leave null values in the Verify fields; they
            // are not checked here.
            String b64p7sigCA = result.get("signature");
            String cn = result.get("cn");
            // rawData must be an exact "<ID>:FutureCustData" or "<ID>:FutureAssetData" match
            // against the current ID, otherwise it is silently dropped.
            if (rawData.equals(this.fragment.accountInfo.getID() + ":FutureCustData")) {
                CalsaFenFragment futurePersonalProfileFragment = this.fragment;
                String rawData2 = rawData;
                // Throws NullPointerException if the fragment is null, before anything is built or
                // sent.
                Objects.requireNonNull(futurePersonalProfileFragment);
                Gson gson = new Gson();
                Verify verify = new Verify();
                verify.trantype = "76";
                // certtype and certid are sent as empty strings; only cn, rawdata and b64p7sig
                // carry data from the signing result.
                verify.certtype = "";
                verify.cn = cn;
                verify.certid = "";
                verify.rawdata = rawData2;
                verify.b64p7sig = b64p7sigCA;
                String jsonverify;
                try {
                    jsonverify = gson.toJson(verify);
                } catch (Exception e) {
                    // Any exception while serializing Verify aborts the update before a request is
                    // created.
                    futurePersonalProfileFragment.handler.sendMessage(futurePersonalProfileFragment.handler.obtainMessage(2001, 1, 0, StringHelpers.appendExceptionMessage(e, StringHelpers.newBuilderWith("基本資料憑證加簽失敗:"))));
                    return;
                }
                OutputData_custBasicData custData = futurePersonalProfileFragment.basicData;
                // This also mutates the shared custBasicData.
                if (custData.CountryID == null) {
                    custData.CountryID = "TW";
                }
                String jsonsrc = gson.toJson(custData);
                InputData input = new InputData();
                // The program path index is what tells the two updates apart on the gateway side:
                // 16 here, 18 in the asset branch.
                input.Program = AppConfig.getInstance().getFuturesPath(16);
                input.clientip = AppConfig.getInstance().getLocalIp();
                input.source = "GOG";
                String jsoninput = gson.toJson(input);
                JSONObject json = new JSONObject();
                try {
                    JSONObject jsonsrcObj = new JSONObject(jsonsrc);
                    JSONObject jsonverifyObj = new JSONObject(jsonverify);
                    JSONObject jsoninputObj = new JSONObject(jsoninput);
                    // Merge order and overwrite rules: source, then verify, then input.
                    Iterator<String> keys = jsonsrcObj.keys();
                    while (keys.hasNext()) {
                        String next = keys.next();
                        // Every value goes through optString, so numbers and nested objects are
                        // sent as their string forms. A key found in more than one source keeps
                        // the value copied last.
                        json.put(next, jsonsrcObj.optString(next));
                    }
                    Iterator<String> keys2 = jsonverifyObj.keys();
                    while (keys2.hasNext()) {
                        String next2 = keys2.next();
                        json.put(next2, jsonverifyObj.optString(next2));
                    }
                    Iterator<String> keys3 = jsoninputObj.keys();
                    while (keys3.hasNext()) {
                        String next3 = keys3.next();
                        json.put(next3, jsoninputObj.optString(next3));
                    }
                } catch (Exception e2) {
                    // The stack trace is printed and the method returns, so a partly merged json
                    // object is never sent.
                    e2.printStackTrace();
                    futurePersonalProfileFragment.handler.sendMessage(futurePersonalProfileFragment.handler.obtainMessage(2001, 1, 0, StringHelpers.appendExceptionMessage(e2, StringHelpers.newBuilderWith("基本資料資料轉換錯誤："))));
                    return;
                }
                String url = AppConfig.getInstance().getFuturesGatewayUrl();
                String content = json.toString();
                HttpRequest request = StringHelpers.createItemAfterCall(futurePersonalProfileFragment.logger, "FuturePresonalProfileFragment", "updateCustData", "---基本資料更新 Request---", "FuturePresonalProfileFragment");
                request.setPostRequest(url, content);
                // The sent content is also handed to the callback, so it is still available when
                // the reply is handled.
                request.stringCallback = new ProfileUpdateCallback(futurePersonalProfileFragment, content);
                // The callback is assigned before start(), so it is in place when the reply
                // arrives.
                request.start();
            } else if (rawData.equals(this.fragment.accountInfo.getID() + ":FutureAssetData")) {
                CalsaFenFragment futurePersonalProfileFragment = this.fragment;
                String rawData2 = rawData;
                Objects.requireNonNull(futurePersonalProfileFragment);
                Gson gson = new Gson();
                Verify verify = new Verify();
                verify.trantype = "76";
                verify.certtype = "";
                verify.cn = cn;
                verify.certid = "";
                verify.rawdata = rawData2;
                verify.b64p7sig = b64p7sigCA;
                String jsonverify;
                try {
                    jsonverify = gson.toJson(verify);
                } catch (Exception e) {
                    futurePersonalProfileFragment.handler.sendMessage(futurePersonalProfileFragment.handler.obtainMessage(2001, 1, 0, StringHelpers.appendExceptionMessage(e, StringHelpers.newBuilderWith("資產狀況憑證加簽失敗："))));
                    return;
                }
                // custAssetData is serialized as it is, with no default filled in, unlike the
                // CountryID default applied to basicData.
                String jsonsrc = gson.toJson(futurePersonalProfileFragment.accountInfo.custAssetData);
                InputData input = new InputData();
                // Uses path 18 and sets idno.
                input.Program = AppConfig.getInstance().getFuturesPath(18);
                input.clientip = AppConfig.getInstance().getLocalIp();
                // idno is set only in this branch, so the asset request names the account ID
                // explicitly in the input block.
                input.idno = futurePersonalProfileFragment.accountInfo.getID();
                input.source = "GOG";
                String jsoninput = gson.toJson(input);
                JSONObject json = new JSONObject();
                try {
                    JSONObject jsonsrcObj = new JSONObject(jsonsrc);
                    JSONObject jsonverifyObj = new JSONObject(jsonverify);
                    JSONObject jsoninputObj = new JSONObject(jsoninput);
                    Iterator<String> keys = jsonsrcObj.keys();
                    while (keys.hasNext()) {
                        String next = keys.next();
                        json.put(next, jsonsrcObj.optString(next));
                    }
                    Iterator<String> keys2 = jsonverifyObj.keys();
                    while (keys2.hasNext()) {
                        String next2 = keys2.next();
                        json.put(next2, jsonverifyObj.optString(next2));
                    }
                    Iterator<String> keys3 = jsoninputObj.keys();
                    while (keys3.hasNext()) {
                        String next3 = keys3.next();
                        json.put(next3, jsoninputObj.optString(next3));
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                    futurePersonalProfileFragment.handler.sendMessage(futurePersonalProfileFragment.handler.obtainMessage(2001, 1, 0, StringHelpers.appendExceptionMessage(e2, StringHelpers.newBuilderWith("資產狀況資料轉換錯誤："))));
                    return;
                }
                String content = json.toString();
                String url = AppConfig.getInstance().getFuturesGatewayUrl();
                HttpRequest request = StringHelpers.createItemAfterCall(futurePersonalProfileFragment.logger, "FuturePresonalProfileFragment", "updateAssetData", "---資產狀況更新 Request---", "FuturePresonalProfileFragment");
                request.setPostRequest(url, content);
                // AssetStatusCallback receives the posted content along with the reply.
                request.stringCallback = new AssetStatusCallback(futurePersonalProfileFragment, content);
                request.start();
            }
        } else {
            // The error text joins a failure prefix with resultCode; a code of 5 gives the prefix
            // followed by 5.
            this.fragment.handler.sendMessage(this.fragment.handler.obtainMessage(2001, 1, 0, StringHelpers.concatTwo("壓簽失敗！", resultCode)));
        }
    }
}
