/*
 * Handles the HTTP reply to the add-account request made from GarsaRexActivity. The "addAccount"
 * progress is dismissed first, then the reply is parsed with Gson into Outputdata2. A Code of
 * "000" fills the shared GarsaRexAccount singleton and SessionManager from the password field, the
 * returned Message and the selected branch, then posts message 9005 to the activity handler. A
 * null reply, any other code, or an exception while handling the reply produces an error text.
 * That text is logged with the request parameters and posted as message 2001 with arg1 1 and the
 * text as obj.
 */
package app.garsarex.listeners;

import android.os.Message;

import app.cert.AppConfig;
import app.cert.SessionManager;
import app.http.HttpRequest;
import app.json.unitgroup.UnitGroupStore;
import app.strings.StringHelpers;
import com.velrilio.capitalmobiwizard.JsonFormat.Outputdata2;
import com.velrilio.capitalmobiwizard.include.GarsaRexAccount;
import com.velrilio.capitalmobiwizard.garsarex.GarsaRexActivity;
import com.google.gson.Gson;

public class AddAccountCallback implements HttpRequest.StringCallback {
    public final GarsaRexActivity activity;
    /**
     * Kept only so a failure log can show what was sent.
     */
    public final String requestParams;

    public AddAccountCallback(final GarsaRexActivity activity, final String requestParams) {
        this.activity = activity;
        this.requestParams = requestParams;
    }

    @Override
    public void onStringResult(final long taskId, final String json) {
        GarsaRexActivity.dismissProgress(activity, "addAccount");
        String errMsg = null;

        if (json != null) {
            try {
                Gson gson = new Gson();
                Outputdata2 outputdata = gson.fromJson(json, Outputdata2.class);
                // A reply without Code makes this throw NullPointerException, which the catch
                // below reports like any other failure.
                if (outputdata.Code.equals("000")) {
                    activity.logger.logInfo(
                            "GarsaRexActivity",
                            "Request result",
                            "---新增開戶資料 success---");
                    GarsaRexAccount onlineAccount = GarsaRexAccount.getInstance();
                    onlineAccount.setOOPW(activity.pwEditText.getText().toString());
                    // On success the server's Message becomes the online ID; on failure the same
                    // field supplies the reason appended to the error text.
                    onlineAccount.setOnlineID(outputdata.Message);
                    // The spinner position indexes UnitGroupStore.optionValues directly, so that
                    // list must line up with the branch spinner's entries; an out-of-range
                    // position throws and ends in the catch block.
                    onlineAccount.setUnit(
                            UnitGroupStore.optionValues.get(activity.branchSpinner.getSelectedItemPosition()));
                    // The account ID is stored in the session, persisted under "open_id" and
                    // handed to the logger, all after the online ID was set above.
                    SessionManager.getInstance().userAccount = onlineAccount.getOOID();
                    AppConfig.getInstance().putString("open_id", onlineAccount.getOOID(), true);
                    activity.logger.configLog(onlineAccount.getOOID());
                    SessionManager.getInstance().extraInfo = outputdata.datas;

                    SessionManager.getInstance().autoSaveEnabled = true;
                    SessionManager.getInstance().retryCount = 1;

                    activity.handler.sendMessage(activity.handler.obtainMessage(9005));
                } else { // fail
                    errMsg = "新增開戶資料失敗：" + outputdata.Message;
                }
            } catch (Exception e) {
                errMsg = StringHelpers.appendExceptionMessage(e,
                        StringHelpers.printStackTraceAndStart(e, "新增開戶資料失敗："));
            }
        } else {
            errMsg = "新增開戶資料連線失敗，請稍候再試。";
        }

        // errMsg is left null only on the success path, so each reply ends in exactly one of 9005
        // or 2001.
        if (errMsg != null) {
            activity.logger.logError(
                    "GarsaRexActivity",
                    "HttpRequest fail",
                    new StringBuilder()
                            .append("error message:").append(errMsg)
                            .append(", params:").append(requestParams).toString());
            Message msg = activity.handler.obtainMessage(
                    2001,
                    1,
                    0,
                    errMsg);
            activity.handler.sendMessage(msg);
        }
    }
}
