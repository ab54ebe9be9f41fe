/*
 * Handles the reply to the verification-code check on the identify fragment. On code "000" it
 * frees the GarsaRexAccount singleton, takes a new instance and stores the uppercased account ID
 * and the phone typed into the fragment's fields, then sends message 9001. A non-zero code, a
 * parse error or a null reply becomes an error text. That text is logged with the request JSON and
 * sent as message 2001 with arg1 set to 1.
 */
package app.garsarex.listeners;

import android.os.Handler;

import com.velrilio.capitalmobiwizard.JsonFormat.Outputdata2;
import com.velrilio.capitalmobiwizard.include.GarsaRexAccount;
import com.google.gson.Gson;

import app.cert.LogCenter;
import app.http.HttpRequest;
import app.strings.StringHelpers;

public class VerifyCodeCallback implements HttpRequest.StringCallback {
    public final GarsaRexIdentifyFragment fragment;
    /**
     * The request body, kept only so it can be logged next to an error.
     */
    public final String json;

    public VerifyCodeCallback(GarsaRexIdentifyFragment garsaRexIdentifyFragment, String str) {
        this.fragment = garsaRexIdentifyFragment;
        this.json = str;
    }

    @Override
    public void onStringResult(long presumablyTagName, String response) {
        String errorMessage = null;
        GarsaRexIdentifyFragment access = this.fragment;
        if (response != null) {
            try {
                Outputdata2 outputData = new Gson().fromJson(response, Outputdata2.class);
                if (outputData.Code.equals("000")) {
                    access.logger.logInfo("GarsaRexIdentifyFragment", "Request result", "---驗證認證碼 success---");
                    // Freed before getInstance, so the ID and phone are set on the instance
                    // obtained right afterward.
                    GarsaRexAccount.freeInstance();
                    GarsaRexAccount accountInfo = GarsaRexAccount.getInstance();
                    // Uppercased before storing, so "a123" is saved as "A123"; the phone is stored
                    // as typed.
                    accountInfo.setOOID(access.accountIdField.getText().toString().toUpperCase());
                    accountInfo.setOOPhone(access.cellphoneField.getText().toString());
                    Handler handler = access.messageHandler;
                    handler.sendMessage(handler.obtainMessage(9001));
                } else {
                    errorMessage = "驗證認證碼失敗：" + outputData.Message;
                }
            } catch (Exception e) {
                // The helper prints the stack trace and starts the text, then the exception's
                // message is appended to it.
                StringBuilder prefixed = StringHelpers.printStackTraceAndStart(e, "驗證認證碼失敗：");
                errorMessage = StringHelpers.appendExceptionMessage(e, prefixed);
            }
        } else {
            errorMessage = "驗證認證碼連線失敗，請稍候再試。";
        }
        // Success leaves errorMessage null, so each reply sends either 9001 or 2001, never both.
        if (errorMessage != null) {
            LogCenter logCenter = access.logger;
            StringHelpers.appendAndSend(StringHelpers.newBuilderWithTriple("error message:", errorMessage, ", json:"), this.json, logCenter, "GarsaRexIdentifyFragment", "HttpRequest fail");
            Handler handler2 = access.messageHandler;
            handler2.sendMessage(handler2.obtainMessage(2001, 1, 0, errorMessage));
        }
    }
}
