/*
 * Shows a confirmation dialog that must be answered before a new account-opening flow starts.
 * Confirming builds a LoanSendData request from the current session and device IP and posts it to
 * the fragment's gateway URL. The reply is handed to OnlineIdCallback. Cancelling only closes the
 * dialog.
 */
package app.loan.form;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import app.cert.AppConfig;
import app.cert.SessionManager;
import app.http.HttpRequest;
import app.strings.StringHelpers;

import com.velrilio.capitalmobiwizard.loanJsonFormat.LoanSendData;

public class OpenAccountClickListener implements View.OnClickListener {
    public final LoanOnlineVisitFragment fragment;

    public OpenAccountClickListener(LoanOnlineVisitFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
        builder.setTitle("加開其他授信開戶");
        // setCancelable(false) keeps the back key and outside taps from closing the dialog, so one
        // of the two buttons must be pressed.
        builder.setMessage("您將另外開始新的開戶流程")
                .setCancelable(false)
                .setPositiveButton("確認", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();

                        // The request body holds the program path, the signed-in account id, the
                        // session token and the device IP, all read when the button is pressed.
                        LoanSendData data = new LoanSendData();
                        data.Program = "/OpenAccount/Credit/S0015";
                        data.idno = SessionManager.getInstance().userAccount;
                        data.token = SessionManager.getInstance().getSessionId();
                        data.clientip = AppConfig.getInstance().getLocalIp();
                        String json = StringHelpers.loanDataToJson(data);

                        // The helper builds the request and logs its start under the fragment's
                        // session logger.
                        HttpRequest request = StringHelpers.createItemAfterCall(fragment.sessionInfo, "LoanOnlineVistFragment", "QueryHandVisitInfo","---取得新的流程OnlineID Request---", "LoanOnlineVistFragment");
                        request.setPostRequest(fragment.gatewayUrl, json);
                        // The callback receives the same JSON so that a failure can be logged with
                        // the exact request sent.
                        request.stringCallback = new OnlineIdCallback(fragment, json);
                        request.start();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // No request is sent on this path.
                        dialog.cancel();
                    }
                });
        builder.create().show();
    }
}
