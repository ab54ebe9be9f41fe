/*
 * Asks the user to confirm deleting every application record and, on confirmation, sends a delete
 * request to the gateway for the current user and online id. The loading dialog it opens is stored
 * on the fragment, and the fragment's handler dismisses it when DeleteProgressCallback reports
 * back with message 2001 or 9001. The request JSON is also handed to that callback so a failure
 * can be logged together with it.
 */
package app.electronic;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.velrilio.capitalmobiwizard.electronicDataFormat.RequestSendData;

import app.http.AppState;
import app.http.HttpRequest;
import app.strings.StringHelpers;

public class DeleteAllClickListener implements View.OnClickListener {
    public final OnlineProgressFragment fragment;

    public DeleteAllClickListener(OnlineProgressFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.fragment.getActivity());
        builder.setTitle("訊息提示");
        builder.setMessage("是否要刪除全部申請資料");

        DialogInterface.OnClickListener l = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 1. 顯示Loading Layer
                if (fragment.progressDialog != null && fragment.progressDialog.isShowing()) {
                    fragment.progressDialog.setMessage("資料刪除中，請稍候...");
                } else {
                    fragment.progressDialog = new ProgressDialog(fragment.getActivity());
                    fragment.progressDialog.setMessage("資料刪除中，請稍候...");
                    fragment.progressDialog.setCancelable(false);
                    // On a finishing activity the dialog is created but not shown; the handler's
                    // isShowing check then skips dismissing it.
                    if (!fragment.getActivity().isFinishing())
                        fragment.progressDialog.show();
                }

                // 2. 連DeleteProgress
                String urlString =fragment.sessionInfo.getGatewayAshxUrl();

                // module and Program are fixed values for this delete call, while the user id,
                // online id and token come from the shared AppState set up during login.
                RequestSendData myRequestData = new RequestSendData();
                myRequestData.IDNO = AppState.getInstance().userId;
                myRequestData.OnlineID = AppState.getInstance().onlineId;
                myRequestData.clientip = fragment.sessionInfo.getLocalIp();
                myRequestData.module = "2";
                myRequestData.token = AppState.getInstance().token;
                myRequestData.Program = fragment.sessionInfo.getAccountPath(9);

                String json = StringHelpers.requestDataToJson(fragment.logger, "ElectronicOnlineProgressFragment", "DeleteProgress", "---DeleteProgress Request---", myRequestData);

                HttpRequest request = StringHelpers.buildRecord("ElectronicOnlineProgressFragment", urlString, json);
                request.stringCallback = new DeleteProgressCallback(fragment, json);
                request.start();
                // Closes the confirmation dialog right after the request starts; the result
                // arrives later through the callback.
                dialog.dismiss();
            }
        };
        builder.setPositiveButton("確定", l);
        DialogInterface.OnClickListener l2 = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
        builder.setNegativeButton("取消", l2);

        // If the activity is closing, no confirmation appears and the click does nothing.
        if (!fragment.getActivity().isFinishing())
            builder.create().show();
    }
}
