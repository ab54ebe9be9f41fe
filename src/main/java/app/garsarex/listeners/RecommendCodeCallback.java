/*
 * Parses the referral-code lookup reply with Gson and turns it into messages on the form's
 * handler, which does the UI work. An error text is built only for a missing reply or a failure
 * while parsing or reading it. That text is then logged with the request params and posted as an
 * alert.
 */
package app.garsarex.listeners;

import com.google.gson.Gson;
import com.velrilio.capitalmobiwizard.JsonFormat.Outputdata2;

import app.http.HttpRequest;
import app.strings.StringHelpers;

/**
 * Handles the referral-code lookup. Code "000" posts 8001 with the referrer name from Message; any
 * other code posts 8002, which clears the code. A missing or unreadable reply posts 2001.
 */
public class RecommendCodeCallback implements HttpRequest.StringCallback {
    public final AccountFormFragment fragment;
    public final String params;

    public RecommendCodeCallback(AccountFormFragment fragment, String params) {
        this.fragment = fragment;
        this.params = params;
    }

    @Override
    public void onStringResult(long requestId, String result) {
        String errorMsg = null;
        if (result != null) {
            try {
                // Gson returns null for an empty reply, so postData.Code then throws and the catch
                // below reports it.
                Outputdata2 postData = new Gson().fromJson(result, Outputdata2.class);
                // Any code other than "000", including a lookup that finds nothing, posts 8002
                // without logging anything.
                if (postData.Code.equals("000")) {
                    fragment.logger.logInfo("PresonalProfileFragment", "Request result", "---推薦碼查詢 success---");
                    fragment.handler.sendMessage(fragment.handler.obtainMessage(8001, postData.Message));
                } else {
                    fragment.handler.sendMessage(fragment.handler.obtainMessage(8002));
                }
            } catch (Exception e) {
                // The alert text is built from the failure prefix and the caught exception.
                errorMsg = StringHelpers.appendExceptionMessage(e,
                        StringHelpers.printStackTraceAndStart(e, "推薦碼查詢失敗："));
            }
        } else {
            errorMsg = "推薦碼查詢連線失敗，請稍候再試。";
        }
        if (errorMsg != null) {
            fragment.logger.logError("PresonalProfileFragment", "HttpRequest fail",
                    "error message:" + errorMsg + ", params:" + params);
            // Both error paths end in this one post, with arg1 set to 1.
            fragment.handler.sendMessage(fragment.handler.obtainMessage(2001, 1, 0, errorMsg));
        }
    }
}
