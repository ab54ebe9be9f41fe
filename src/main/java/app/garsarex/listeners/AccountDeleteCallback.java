/*
 * Handles the server reply to an account-data deletion request made from HandVisitFragment. A
 * reply parsed as Outputdata2 with Code "000" resets the session and account singletons and
 * restarts MainActivity. Every other outcome (no reply, another code, a parse or runtime error)
 * becomes one error string, which is logged with the request tag and shown through the fragment's
 * message handler.
 */
package app.garsarex.listeners;

import android.content.Intent;

import com.velrilio.capitalmobiwizard.JsonFormat.Outputdata2;
import com.velrilio.capitalmobiwizard.MainActivity;
import com.velrilio.capitalmobiwizard.include.GarsaRexAccount;
import com.google.gson.Gson;

import app.cert.SessionManager;
import app.http.HttpRequest;
import app.strings.StringHelpers;

// 刪除開戶資料
public class AccountDeleteCallback implements HttpRequest.StringCallback {

    public final HandVisitFragment visitFragment;
    public final String requestTag;

    public AccountDeleteCallback(HandVisitFragment visitFragment, String requestTag) {
        this.visitFragment = visitFragment;
        this.requestTag = requestTag;
    }

    @Override
    public void onStringResult(long token, String jsonStr) {
        String errorMessage = null;
        // A null body is how a failed connection arrives here, so it gets a fixed try-again
        // message instead of being parsed.
        if (jsonStr != null) {
            try {
                Gson gson = new Gson();
                Outputdata2 result = gson.fromJson(jsonStr, Outputdata2.class);
                // A missing Code field makes this throw, and the catch below then turns it into a
                // failure message like any parse error.
                if (result.Code.equals("000")) {

                    visitFragment.logger.logInfo("HandVisitFragment", "Request result",
                            "---刪除開戶資料 success---");

                    // Session and account singletons are reset first, and the restart below then
                    // runs with both already cleared.
                    SessionManager.clearInstance();
                    GarsaRexAccount.freeInstance();

                    Intent intent = new Intent(visitFragment.getContext(), MainActivity.class);
                    // 重整！！
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    visitFragment.startActivity(intent);

                } else {
                    errorMessage = "開戶資料刪除失敗：" + result.Message;
                }
            } catch (Exception ex) {
                StringBuilder extraMessage = StringHelpers.printStackTraceAndStart(ex, "開戶資料刪除失敗：");
                errorMessage = StringHelpers.appendExceptionMessage(ex, extraMessage);
            }
        } else {
            errorMessage = "刪除開戶資料連線失敗，請稍候再試。";
        }
        // errorMessage stays null only on success, so this one block serves all three failure
        // paths; arg1 1 is passed on to the alert helper by case 2001 of the fragment's UiHandler.
        if (errorMessage != null) {
            StringBuilder msgBuilder = StringHelpers.newBuilderWithTriple(
                "error message:", errorMessage, ", json:");
            StringHelpers.appendAndSend(msgBuilder, requestTag,
                visitFragment.logger, "HandVisitFragment", "HttpRequest fail");
            visitFragment.messageHandler.sendMessage(
                    visitFragment.messageHandler.obtainMessage(2001, 1, 0, errorMessage));
        }
    }

}
