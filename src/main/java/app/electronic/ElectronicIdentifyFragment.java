/*
 * Runs the identity-check screen of the electronic account flow as a chain of HTTP requests whose
 * results come back to messageHandler. Message 9001 starts an online-ID query when obj is 0 and a
 * customer-data query otherwise. CustDataCallback loads the accounts into AppState and posts 9003,
 * which counts the electronic accounts and then sends the password check, shows a prompt, or
 * reports that no account is eligible. Callbacks report through 2001 (dismiss progress, show an
 * alert) and 2003 (dismiss progress, switch the activity to the fragment index in obj), while 9002
 * offers a move to the status page. progressDialog is shared by these steps and cleared whenever
 * one ends.
 */
package app.electronic;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.velrilio.capitalmobiwizard.R;
import com.velrilio.capitalmobiwizard.electronicDataFormat.AccountInfo;
import com.velrilio.capitalmobiwizard.electronicDataFormat.RequestSendData;
import com.velrilio.capitalmobiwizard.electronicOpen.ElectronicIdentifyActivity;
import com.google.gson.Gson;

import java.util.Vector;

import app.cert.AppConfig;
import app.cert.LogCenter;
import app.http.AppState;
import app.http.CommonUtils;
import app.http.HttpRequest;
import app.strings.StringHelpers;

public class ElectronicIdentifyFragment extends Fragment {

    public static ElectronicIdentifyFragment instance;
    public View rootView;

    public TextView ageLimitText;
    public EditText loginIdInput;
    public Button confirmButton;

    public AppConfig serverConfig;
    public LogCenter apiService;

    /**
     * Each ending branch of the handler dismisses this dialog and sets it to null, and the null
     * checks let those branches run even when no dialog was shown.
     */
    public ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_electronic_identify, container, false);

        apiService = LogCenter.getInstance();
        serverConfig = AppConfig.getInstance();
        ageLimitText = rootView.findViewById(R.id.identify_txt_agelimit);
        ageLimitText.setText(getActivity().getResources().getString(R.string.oopen_txt_agelimit));
        loginIdInput = rootView.findViewById(R.id.identify_edit_login_ID);
        confirmButton = rootView.findViewById(R.id.btn_identify_IDConfirm);

        // The listener is given this fragment so it can reach the fields and messageHandler.
        confirmButton.setOnClickListener(new IdentifyClickListener(this));

        return rootView;
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the fragment, normally
     * the main thread, so callbacks that call sendMessage have the dialogs and fragment switches
     * run there.
     */
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            Message nextMsg = null;
            switch (msg.what) {
                case 2001:

                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }

                    CommonUtils.showAlertDialog(msg.arg1, "", (String) msg.obj, getActivity());
                    break;

                case 2003:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    // obj must be a boxed Integer, as CheckPasswordCallback sends it, and it is
                    // used as the fragment index.
                    int nextIdentity = (int) msg.obj;
                    ElectronicIdentifyActivity.instance.switchFragmentOnUiThread(nextIdentity);
                    break;

                case 9001:

                    // obj must be an Integer: 0 selects the gateway online-ID query, and any other
                    // value selects the customer-data query.
                    if ((int) msg.obj == 0) {

                        // 使用查詢OID電文
                        String url = AppConfig.getInstance().getGatewayAshxUrl();

                        RequestSendData requestData = new RequestSendData();

                        // The program path comes from AppConfig at index 6, and module, token and
                        // client IP travel with the user ID.
                        requestData.Program = serverConfig.getAccountPath(6);
                        requestData.IDNO = AppState.getInstance().userId;
                        requestData.module = "2";
                        requestData.token = AppState.getInstance().token;
                        requestData.clientip = serverConfig.getLocalIp();

                        String jsonReq = StringHelpers.requestDataToJson(apiService, "ElectronicIdentifyFragment", "queryOnlineID", "---查詢OnlineID Request---", requestData);

                        HttpRequest stringRequest = StringHelpers.buildRecord("ElectronicIdentifyFragment",url, jsonReq);

                        stringRequest.stringCallback = new QueryOnlineIdCallback(ElectronicIdentifyFragment.this, jsonReq);
                        stringRequest.start();

                    } else {

                        // This request posts only the user ID, as JSON, to an ashx path built from
                        // the config.
                        String url = StringHelpers.appendFieldValue(serverConfig,new StringBuilder(),"E-Account/ashx/GatewayASHXGetAccInfo.ashx");

                        RequestSendData requestData = new RequestSendData();
                        requestData.IDNO = AppState.getInstance().userId;

                        Gson gson2 = new Gson();
                        final String jsonReq = gson2.toJson(requestData);

                        HttpRequest stringRequest = StringHelpers.createItemAfterCall(apiService, "ElectronicIdentifyFragment", "requestCustData", "---查詢客戶資料 Request---", "ElectronicIdentifyFragment");

                        stringRequest.setPostRequest(url, jsonReq);
                        // On success CustDataCallback posts 9003, which is handled below.
                        stringRequest.stringCallback = new CustDataCallback(ElectronicIdentifyFragment.this, jsonReq);
                        stringRequest.start();
                    }

                    break;

                case 9003:

                    // An account whose TradeMethod is "3" or "7" counts as electronic, and a null
                    // entry or null TradeMethod counts as normal. Example: methods "3", "1" and
                    // null give eleCount 1 and normalCount 2, so the password check is sent.
                    Vector<AccountInfo> list = AppState.getInstance().accountInfos;

                    int normalCount = 0, eleCount = 0;

                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i) != null && list.get(i).TradeMethod != null
                                && (list.get(i).TradeMethod.equals("3") || list.get(i).TradeMethod.equals("7"))) {
                            eleCount++;
                        } else {
                            normalCount++;
                        }
                    }

                    // With both kinds present the password check goes out. Normal accounts alone
                    // lead to a dialog that sets loginStep 1 and switches to fragment 1. No normal
                    // account leads to a 2001 alert.
                    if (normalCount != 0) {

                        if (eleCount != 0) {

                            String url = StringHelpers.appendFieldValue(AppConfig.getInstance(),new StringBuilder(),"E-Account/ashx/CheckPWD_1.ashx");

                            RequestSendData requestData = new RequestSendData();

                            requestData.IP = AppConfig.getInstance().getLocalIp();
                            requestData.IDNO = AppState.getInstance().userId;

                            Gson gson2 = new Gson();
                            final String jsonReq = gson2.toJson(requestData);

                            HttpRequest stringRequest = StringHelpers.buildRecord("ElectronicIdentifyFragment", url, jsonReq);

                            // CheckPasswordCallback reads the reply and chooses the next step
                            // through 2003 or 2001.
                            stringRequest.stringCallback = new CheckPasswordCallback(ElectronicIdentifyFragment.this, jsonReq);
                            stringRequest.start();

                        } else {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                                progressDialog = null;
                            }

                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());

                            alertDialog.setIcon(R.drawable.ic_dialog_alert);
                            alertDialog.setTitle("訊息提示");
                            alertDialog.setMessage("您尚未開立電子戶，請從自訂開戶密碼進行電子加戶流程");
                            alertDialog.setPositiveButton("確定", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    AppState.getInstance().loginStep = 1;
                                    ElectronicIdentifyActivity.instance.switchFragmentOnUiThread(1);
                                }
                            });

                            // This avoids showing a dialog on an activity that is closing.
                            if (!getActivity().isFinishing())
                                alertDialog.create().show();
                        }
                    } else {
                        nextMsg = messageHandler.obtainMessage(2001, 0, 0, "查無可申請電子戶之帳號");
                    }

                    // Only the no-account branch sets nextMsg, and sending it to this same handler
                    // shows the alert in a later pass.
                    if (nextMsg != null)
                        messageHandler.sendMessage(nextMsg);
                    break;

                case 9002:

                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }

                    // Confirm sets loginStep 2 and switches to fragment 0, while cancel just
                    // closes the dialog and stays on this screen.
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());

                    alertDialog.setTitle("Warning");
                    alertDialog.setMessage("目前流程已有資料，請前往『查詢狀態』頁面登入進行進度流程查詢");
                    alertDialog.setPositiveButton("確認", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            AppState.getInstance().loginStep = 2;
                            ElectronicIdentifyActivity.instance.switchFragmentOnUiThread(0);
                        }
                    });
                    alertDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });

                    if (!getActivity().isFinishing())
                        alertDialog.create().show();

                    break;
            }
        }
    };
}
