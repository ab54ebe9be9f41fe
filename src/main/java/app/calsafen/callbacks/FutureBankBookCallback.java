/*
 * Handles the response to the query for images already uploaded. A null result counts as a
 * connection failure. Otherwise the result is parsed as SendResult, and Rcode "000" means Meg
 * holds a JSON array whose IMAGE_TYPE ints are collected and sent to the fragment's handler as
 * message 9001. Any other code, or any exception while parsing, yields an error text. That text is
 * logged with the request JSON and posted as message 2001 with arg1 1.
 */
package app.calsafen.callbacks;

import com.velrilio.capitalmobiwizard.trustjsonFormat.SendResult;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.cert.LogCenter;
import app.http.HttpRequest;
import app.strings.StringHelpers;

public class FutureBankBookCallback implements HttpRequest.StringCallback {
    public final FutureUploadBankBooksFragment fragment;
    /**
     * The request body, used here only in the failure log.
     */
    public final String requestJson;

    public FutureBankBookCallback(FutureUploadBankBooksFragment fragment, String requestJson) {
        this.fragment = fragment;
        this.requestJson = requestJson;
    }

    @Override
    public void onStringResult(long id, String result) {
        // Error text to report; stays null when the request succeeded
        String stringBuilder;
        if (result != null) {
            try {
                SendResult sendResult = new Gson().fromJson(result, SendResult.class);
                // A null Rcode throws NullPointerException here, and the catch turns it into an
                // error text.
                if (sendResult.Rcode.equals("000")) {
                    this.fragment.logger.logInfo("FutureUploadBankBooksFragment", "Request result", "---查詢已上傳圖片 success---");
                    // On success Meg is parsed as a JSON array; on any other code its text is
                    // appended to the error message instead.
                    JSONArray jsonArray = new JSONArray(sendResult.Meg);
                    ArrayList<Integer> tempList = new ArrayList<>();
                    // An empty array still sends 9001, with an empty list. A missing IMAGE_TYPE
                    // key makes getInt throw, so the whole result becomes an error and no list is
                    // sent.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        tempList.add(jsonObject.getInt("IMAGE_TYPE"));
                    }
                    // Hand the image types already uploaded to the fragment's handler
                    this.fragment.handler.sendMessage(this.fragment.handler.obtainMessage(9001, tempList));
                    stringBuilder = null;
                } else {
                    stringBuilder = "查詢已上傳圖片失敗：" + sendResult.Meg;
                }
            } catch (Exception e) {
                stringBuilder = StringHelpers.appendExceptionMessage(e, StringHelpers.newBuilderWith("查詢已上傳圖片失敗："));
            }
        } else {
            stringBuilder = "連線失敗，請稍候再試。";
        }
        if (stringBuilder != null) {
            LogCenter logCenter = this.fragment.logger;
            StringHelpers.appendAndSend(StringHelpers.newBuilderWithTriple("error message:", stringBuilder, ", json:"), this.requestJson, logCenter, "FutureUploadBankBooksFragment", "HttpRequest fail");
            this.fragment.handler.sendMessage(this.fragment.handler.obtainMessage(2001, 1, 0, stringBuilder));
        }
    }
}
