/*
 * Handles the reply to the open status update sent from UploadCredentialsFragment. On code "000"
 * it logs, sets the account singleton's open status to 2 with the text 開戶基本資料輸入中, and moves the
 * host OnlineOpeningActivity to the personalData page. A different code, a parse exception or a
 * null reply gives an error string that is logged with requestTag and sent to the fragment's
 * handler as message 2001 with arg1 1.
 */
package app.garsarex.listeners;

import app.http.HttpRequest;
import app.strings.StringHelpers;

import com.velrilio.capitalmobiwizard.JsonFormat.Outputdata2;
import com.velrilio.capitalmobiwizard.include.GarsaRexAccount;
import com.velrilio.capitalmobiwizard.garsarex.OnlineOpeningActivity;
import com.google.gson.Gson;

public class UploadStatusCallback implements HttpRequest.StringCallback {

    public final UploadCredentialsFragment fragment;
    public final String requestTag;

    public UploadStatusCallback(UploadCredentialsFragment fg, String t) {
        fragment = fg;
        requestTag = t;
    }

    @Override
    public void onStringResult(long paramLong, String paramString) {
        // Stays null only on success; any non-null value at the end is reported as a failure.
        String str = null;
        if (paramString != null) {
            try {
                Outputdata2 localOutputdata2 = new Gson().fromJson(paramString, Outputdata2.class);
                if (localOutputdata2.Code.equals("000")) {
                    fragment.logger.logInfo("UploadCredentialsFragment", "Request result", "---開戶狀態更新 success---");
                    GarsaRexAccount localGarsaRexAccount = GarsaRexAccount.getInstance();
                    localGarsaRexAccount.SetOpenStatus(2);
                    localGarsaRexAccount.SetOpenStatusMsg("開戶基本資料輸入中");
                    // A host that is not OnlineOpeningActivity, or a detached fragment, throws
                    // here, and the catch below reports it as an update failure.
                    OnlineOpeningActivity localOnlineOpeningActivity = (OnlineOpeningActivity) fragment.getActivity();
                    // The page change is queued on the viewPager's thread, while navigateTo runs
                    // at once on the calling thread.
                    localOnlineOpeningActivity.viewPager.post(new PageSelectRunnable(localOnlineOpeningActivity, "personalData"));
                    localOnlineOpeningActivity.navigateTo("personalData");
                } else {
                    str = "開戶狀態更新失敗："+ localOutputdata2.Message;
                }
            } catch (Exception localException) {
                str = StringHelpers.printStackTraceAndStart(localException, "開戶狀態更新失敗：" ).append(localException.getMessage()).toString();
            }
        } else {
            str = "開戶狀態更新連線失敗，請稍候再試。";
        }
        if (str != null) {
            // requestTag goes after ", params:", so the log line shows which request failed.
            StringBuilder localStringBuilder = StringHelpers.newBuilderWithTriple("error message:", str, ", params:");
            StringHelpers.appendAndSend(localStringBuilder, requestTag, fragment.logger, "UploadCredentialsFragment", "HttpRequest fail");
            fragment.handler.sendMessage(fragment.handler.obtainMessage(2001, 1, 0, str));
        }
    }
}
