/*
 * Handles the HTTP reply to a set-password request made for ElectronicSetPasswordFragment. The
 * reply is parsed with Gson as Outputdata2. Code "000" logs success, sets passwordFlag and
 * loginName in AppState to "N", and chains straight into
 * ElectronicSetPasswordFragment.requestToken with the same fragment. A failing code, a null reply
 * or a thrown exception sets an error string. That error is logged with the request body masked
 * and is posted to the fragment's handler as message 2001.
 */
package app.electronic;

import android.os.Handler;

import app.cert.LogCenter;
import app.http.AppState;
import app.http.HttpRequest;
import app.strings.StringHelpers;
import com.velrilio.capitalmobiwizard.JsonFormat.Outputdata2;
import com.google.gson.Gson;

public class ElectronicSetPasswordCallback implements HttpRequest.StringCallback {
    public final ElectronicSetPasswordFragment fragment;
    public final String requestJson;

    public ElectronicSetPasswordCallback(ElectronicSetPasswordFragment fragment, String json) {
        this.fragment = fragment;
        this.requestJson = json;
    }

    @Override
    public void onStringResult(long id, String strData) {
        String error = null;
        if (strData != null) {
            try {
                Gson gson = new Gson();
                Outputdata2 data = gson.fromJson(strData, Outputdata2.class);
                if (data != null) {
                    // A null Code throws here and is reported through the catch below.
                    if (data.Code.equals("000")) {
                        LogCenter logCenter = fragment.apiService;
                        ElectronicSetPasswordFragment current = ElectronicSetPasswordFragment.instance;
                        logCenter.logInfo("ElectronicSetPasswordFrament", "SetPassword", "---設定密碼 Success---");
                        AppState.getInstance().passwordFlag = "N";
                        AppState.getInstance().loginName = "N";
                        // The token request starts only from this success branch, so it runs after
                        // the password has been accepted.
                        ElectronicSetPasswordFragment.requestToken(this.fragment);
                    } else {
                        error = data.Message;
                        if (error == null) {
                            // Without a server message, the code itself is appended; for example,
                            // Code "123" gives the failure text followed by 123.
                            error = "設定密碼失敗，錯誤代碼：" + data.Code;
                        }
                    }
                }
            } catch (Exception e) {
                error = e.getMessage();
            }
        } else {
            // A null reply is treated as a connection failure, not as a parse failure.
            error = "連線失敗，請稍後再試";
        }
        if (error != null) {
            LogCenter logCenter = fragment.apiService;
            ElectronicSetPasswordFragment current = ElectronicSetPasswordFragment.instance;
            // the request carries the password, so it is not written to the log
            String message = StringHelpers.buildThreeStrings(StringHelpers.newBuilderWithTriple("error message:", error, ", json:"), "[hidden]", ", strData :", strData);
            logCenter.logError("ElectronicSetPasswordFrament", "Route1 SetPassword failed", message);
            Handler handler = fragment.messageHandler;
            // Both int arguments are zero, and the error text is carried as the message object for
            // the handler.
            handler.sendMessage(handler.obtainMessage(2001, 0, 0, error));
        }
    }
}
