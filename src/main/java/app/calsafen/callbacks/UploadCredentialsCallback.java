/*
 * Handles the reply that lists the images already uploaded for UploadCredentialsFragment. On Rcode
 * "000", Meg is parsed as a JSON array and each entry's IMAGE_TYPE is collected. Types 1, 2 and 3
 * are checked in that order, and the first missing one sends a prompt as message 2001 with arg1 0.
 * When all three exist, a user status of 1 or lower calls updateStatus with 2, status 18 sends
 * message 9003, and any other status sends 9002. A null reply, another Rcode or a parse error is
 * logged with the request tag and sent as message 2001 with arg1 1.
 */
package app.calsafen.callbacks;

import android.os.Handler;

import app.cert.LogCenter;
import app.http.HttpRequest;
import app.strings.StringHelpers;

import com.velrilio.capitalmobiwizard.trustjsonFormat.SendResult;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;

public class UploadCredentialsCallback implements HttpRequest.StringCallback {
    public final UploadCredentialsFragment fragment;
    public final String requestTag;

    public UploadCredentialsCallback(UploadCredentialsFragment fragment, String requestTag) {
        this.fragment = fragment;
        this.requestTag = requestTag;
    }

    @Override
    public void onStringResult(long requestId, String strResult) {
        String errorMessage = null;
        if (strResult != null) {
            try {
                SendResult result = new Gson().fromJson(strResult, SendResult.class);
                if (result.Rcode.equals("000")) {
                    this.fragment.logger.logInfo("FutureUploadCredentialsFragment", "Request result", "---查詢已上傳圖片 success---");
                    // On success Meg holds JSON array text rather than a message. If it is not a
                    // valid array, a JSONException is thrown and the reply becomes a failure text.
                    JSONArray array = new JSONArray(result.Meg);
                    ArrayList<Integer> typeList = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        // Each element must be an object with an integer IMAGE_TYPE; otherwise
                        // getJSONObject or getInt throws and the whole reply is treated as failed.
                        typeList.add(array.getJSONObject(i).getInt("IMAGE_TYPE"));
                    }
                    // Only the first missing type is prompted for: with uploaded types [1, 3],
                    // only type 2 is asked for, even if more are missing.
                    if (!typeList.contains(1)) {
                        this.fragment.handler.sendMessage(this.fragment.handler.obtainMessage(2001, 0, 0, "請上傳身分證正面照"));
                        // These returns skip the error logging below, because a missing image is
                        // sent as a prompt with arg1 0 rather than as a failure.
                        return;
                    } else if (!typeList.contains(2)) {
                        this.fragment.handler.sendMessage(this.fragment.handler.obtainMessage(2001, 0, 0, "請上傳身分證背面照"));
                        return;
                    } else if (!typeList.contains(3)) {
                        this.fragment.handler.sendMessage(this.fragment.handler.obtainMessage(2001, 0, 0, "請上傳第二證件正面照"));
                        return;
                    } else if (this.fragment.userInfo.getStatus() <= 1) {
                        UploadCredentialsFragment.updateStatus(this.fragment, 2);
                    } else if (this.fragment.userInfo.getStatus() == 18) {
                        Handler handler = this.fragment.handler;
                        handler.sendMessage(handler.obtainMessage(9003));
                    } else {
                        Handler handler2 = this.fragment.handler;
                        handler2.sendMessage(handler2.obtainMessage(9002));
                    }
                } else {
                    errorMessage = "查詢已上傳圖片失敗：" + result.Meg;
                }
            } catch (Exception e) {
                errorMessage = StringHelpers.appendExceptionMessage(e, StringHelpers.newBuilderWith("查詢已上傳圖片失敗："));
            }
        } else {
            errorMessage = "查詢已上傳圖片連線失敗，請稍候再試。";
        }
        // Reached with a null errorMessage only after one of the three status branches above, so
        // those paths log nothing.
        if (errorMessage != null) {
            LogCenter logger = this.fragment.logger;
            StringHelpers.appendAndSend(StringHelpers.newBuilderWithTriple("error message:", errorMessage, ", json:"), requestTag, logger, "FutureUploadCredentialsFragment", "HttpRequest fail");
            Handler handler3 = this.fragment.handler;
            handler3.sendMessage(handler3.obtainMessage(2001, 1, 0, errorMessage));
        }
    }
}
