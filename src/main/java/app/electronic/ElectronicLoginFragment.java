/*
 * Runs the login, password and progress-query screens of the electronic account-opening flow.
 * onCreateView binds the views, wires the buttons to listener objects that receive this fragment,
 * and draws the initial state through updateLoginView. That layout depends on AppState.loginStep
 * and the three mode flags. queryOnlineId, requestProgress and the 9004 case each POST a
 * RequestSendData as JSON. Their callbacks post message codes back to messageHandler, which closes
 * progressDialog and then shows a dialog, opens an activity or switches fragments. Cross-screen
 * state (userId, onlineId, token, loginStep, loginName) lives in the AppState singleton.
 */
package app.electronic;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.velrilio.capitalmobiwizard.JsonFormat.Outputdata2;
import com.velrilio.capitalmobiwizard.R;
import com.velrilio.capitalmobiwizard.electronicDataFormat.RequestSendData;
import com.velrilio.capitalmobiwizard.electronicOpen.ElectronicIdentifyActivity;
import com.velrilio.capitalmobiwizard.electronicOpen.ElectronicOpenActivity;
import com.google.gson.Gson;

import app.cert.AppConfig;
import app.cert.LogCenter;
import app.http.AppState;
import app.http.CommonUtils;
import app.http.HttpRequest;
import app.strings.StringHelpers;


public class ElectronicLoginFragment extends Fragment {

    public static ElectronicLoginFragment instance;
    public View rootView;

    //登入
    public TextView descriptionText;
    public LinearLayout loginTypeLayout;
    public EditText userIdEdit;
    public LinearLayout idLayout;
    public EditText userPwEdit;
    public LinearLayout pwLayout;
    public Button loginButton;
    public LinearLayout loginLayout;
    public Button forgotPwButton;
    public LinearLayout descriptionLayout;

    //變更密碼
    public LinearLayout changePwLayout;
    public LinearLayout checkCodeLayout;
    public LinearLayout newPwLayout;
    public EditText newPwEdit;
    public EditText reNewPwEdit;
    public Button changePwButton;
    public EditText checkCodeEdit;
    public Button sendCheckButton;
    public Button checkCodeButton;

    //進度查詢
    public ProgressDialog progressDialog;
    public AppConfig appConfig = AppConfig.getInstance();
    public LogCenter logger = LogCenter.getInstance();

    /**
     * Checked by the queryOnlineId callback. When true, a found online ID continues to the status
     * query (9004); when false it goes to 9001. In updateLoginView it also shows the
     * change-password and check-code sections.
     */
    public boolean queryProgressMode = false;//是否為查詢模式
    /**
     * changePwMode and identifyMode are used once each. updateLoginView applies a flag only when
     * loginStep is 2, then clears it.
     */
    public boolean changePwMode = false;
    public boolean identifyMode = false;


    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment.
     * Callbacks can therefore post codes here and leave all view and dialog work to this method.
     */
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message handlerMsg) {
            super.handleMessage(handlerMsg);
            int handlerWhat = handlerMsg.what;

            switch (handlerWhat) {

                case 1000: { //開啟電子開戶頁面
                    // Closed before the new activity starts so no dialog is left showing over the
                    // departing screen.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    Intent intent = new Intent(getActivity(), ElectronicOpenActivity.class);
                    getActivity().startActivity(intent);
                }
                    break;

                case 2001: //錯誤訊息顯示
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    // The payload must be a String. queryOnlineId sends it as the obj of
                    // obtainMessage(2001, 0, 0, msg).
                    CommonUtils.showAlertDialog(0, null, (String) handlerMsg.obj, getActivity());
                    break;

                case 2003: {
                    // Needs ElectronicIdentifyActivity.instance to be set. With fragments on its
                    // back stack, one is popped and the flow restarts at step 1 on fragment 1.
                    // With an empty stack, fragment 2 is shown instead.
                    ElectronicIdentifyActivity activity = ElectronicIdentifyActivity.instance;
                    if (activity.getSupportFragmentManager().getBackStackEntryCount() > 0) {
                        activity.getSupportFragmentManager().popBackStack();
                        AppState.getInstance().loginStep = 1;
                        activity.switchFragmentOnUiThread(1);
                    } else {
                        activity.switchFragmentOnUiThread(2);
                    }
                }
                    break;

                case 9001: {
                    // obj must be an Integer. A 0 only starts the online-ID lookup. The lookup's
                    // callback posts 9001 again with 1 once AppState.onlineId is stored, and the
                    // steps below then run.
                    if ((Integer) handlerMsg.obj == 0) {
                        queryOnlineId();
                        break;
                    }
                    // onlineId must be non-null here. Outcomes by case: ID present at step 0 gives
                    // the warning dialog; ID present at another step opens the form (1000); no ID
                    // at step 0 also opens the form; no ID at any other step shows the no-data
                    // alert.
                    if (!AppState.getInstance().onlineId.isEmpty()) {
                        if (AppState.getInstance().loginStep == 0) {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                                progressDialog = null;
                            }
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setTitle("Warning");
                            builder.setMessage("目前流程已有資料，請前往『查詢狀態』頁面登入進行進度流程查詢");
                            builder.setPositiveButton("確認", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // Step 2 is the query-status state. Redrawing switches the
                                    // screen to the progress-query layout, with the ID field
                                    // enabled.
                                    AppState.getInstance().loginStep = 2;
                                    updateLoginView();
                                }
                            });
                            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            // No dialog is shown once the activity is finishing, because it could
                            // not attach to a window that is going away.
                            if (!getActivity().isFinishing()) {
                                builder.create().show();
                            }
                            break;
                        }
                        // Posting 1000 instead of calling it directly lets this message finish
                        // first; the activity then opens on a later pass of the loop.
                        ElectronicLoginFragment.this.messageHandler.sendMessage(
                                ElectronicLoginFragment.this.messageHandler.obtainMessage(1000));
                        break;
                    }
                    if (AppState.getInstance().loginStep == 0) {
                        ElectronicLoginFragment.this.messageHandler.sendMessage(
                                ElectronicLoginFragment.this.messageHandler.obtainMessage(1000));
                        break;
                    }
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    CommonUtils.showAlertDialog(0, null, "目前流程尚無資料", getActivity());
                }
                    break;

                case 9002: {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    // The negative button offers a support call. The positive button sets
                    // loginStep to 1 and asks the identify activity to show fragment 1.
                    String message = getContext().getResources().getString(R.string.oopening_complete_final_txt_call);
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setIcon(R.drawable.ic_dialog_alert);
                    builder.setTitle("\uff37arning");
                    builder.setMessage(message);
                    builder.setNegativeButton("(1)聯絡客服協助", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            CommonUtils.showCallDialog(getActivity());
                        }
                    });
                    builder.setPositiveButton("(2)前往『自訂密碼』", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            AppState.getInstance().loginStep = 1;
                            ElectronicIdentifyActivity.instance.switchFragmentOnUiThread(1);
                        }
                    });
                    if (!getActivity().isFinishing()) {
                        builder.create().show();
                    }
                }
                    break;

                case 9003:
                    // Starts the same online-ID lookup as 9001 with obj 0, without that case's
                    // later checks.
                    queryOnlineId();
                    break;

                case 9004: { //流程控制查詢
                    // Reached from the online-ID callback when queryProgressMode is true. The
                    // flow-status program (path 11) is queried only if an online ID is stored;
                    // otherwise the dialog is closed and the no-data alert shown.
                    if (!AppState.getInstance().onlineId.isEmpty()) {
                        String strURL = appConfig.getGatewayAshxUrl();

                        RequestSendData requestSendData = new RequestSendData();
                        requestSendData.IDNO = AppState.getInstance().userId;
                        requestSendData.OnlineID = AppState.getInstance().onlineId;
                        requestSendData.token = AppState.getInstance().token;
                        requestSendData.clientip = AppConfig.getInstance().getLocalIp();
                        requestSendData.Program = appConfig.getAccountPath(11);

                        String strJson = new Gson().toJson(requestSendData);
                        HttpRequest request = StringHelpers.createItemAfterCall(
                                logger,
                                "ElectronicLoginFragment",
                                "queryStaus",
                                "---流程控制 Request---",
                                "ElectronicLoginFragment");
                        // start() comes last so the URL, the body and stringCallback are all set
                        // before the request runs.
                        request.setPostRequest(strURL, strJson);
                        request.stringCallback = new QueryStatusCallback(ElectronicLoginFragment.this, strJson);
                        request.start();
                        break;
                    }
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    CommonUtils.showAlertDialog(0, null, "目前流程尚無資料", getActivity());
                }
                    break;

                case 9005: //忘記密碼
                    // A null loginName does nothing, and any open progress dialog stays up. "Y"
                    // shows the forgot-password dialog, which offers only a support call; any
                    // other value starts the progress query.
                    if (AppState.getInstance().loginName != null) {
                        if (AppState.getInstance().loginName.equals("Y")) {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                                progressDialog = null;
                            }
                            String message = getContext().getResources().getString(R.string.title_electronic_ForgotPW2);
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setIcon(R.drawable.ic_dialog_alert);
                            builder.setTitle("忘記密碼");
                            builder.setMessage(message);
                            builder.setNegativeButton("聯絡客服協助", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    CommonUtils.showCallDialog(getActivity());
                                }
                            });
                            if (!getActivity().isFinishing()) {
                                builder.create().show();
                            }
                            break;
                        }
                        requestProgress();
                    }
                    break;

                case 9006:
                    // Closes the dialog and redraws from the current loginStep and mode flags.
                    // Callers can update those first and then post 9006.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    updateLoginView();
                    break;

                default:
                    break;
            }
        }
    };


    /**
     * 設定並顯示此 Fragment 的 UI
     * 更新登入流程的狀態
     */
    public void updateLoginView(){


        // Only step 2 gives the query layout, where the ID field can be edited. Any other step
        // shows the password-login title, locks the ID field and hides the check-code row.
        int login_status = AppState.getInstance().loginStep;

        //登入流程提示
        if (login_status == 2){

            userIdEdit.setEnabled(true);
            descriptionText.setText("查詢申請進度流程");

            //密碼變更
            if (queryProgressMode ){
                changePwLayout.setVisibility(View.VISIBLE);
                checkCodeLayout.setVisibility(View.VISIBLE);
            }else{
                changePwLayout.setVisibility(View.GONE);
                checkCodeLayout.setVisibility(View.GONE);
            }

            //查詢模式更改密碼
            if (changePwMode){
                descriptionText.setText("密碼變更");
                descriptionLayout.setVisibility(View.GONE);
                idLayout.setVisibility(View.GONE);
                pwLayout.setVisibility(View.GONE);
                loginLayout.setVisibility(View.GONE);
                checkCodeLayout.setVisibility(View.GONE);

                newPwLayout.setVisibility(View.VISIBLE);
                changePwMode = false;
                queryProgressMode = false;
            }

            //身分認證
            if (identifyMode){
                descriptionLayout.setVisibility(View.VISIBLE);
                idLayout.setVisibility(View.VISIBLE);
                pwLayout.setVisibility(View.VISIBLE);
                loginLayout.setVisibility(View.VISIBLE);

                newPwLayout.setVisibility(View.GONE);
                changePwLayout.setVisibility(View.GONE);
                identifyMode = false;
            }

        }else{

            //設定 UITextView，需要登入
            descriptionText.setText("交易密碼登入");
            userIdEdit.setEnabled(false);

            checkCodeLayout.setVisibility(View.GONE);
        }
    }


    /**
     * 查詢進度使用者Id登入
     */
    public void queryOnlineId() {

        // The "2" is sent as the module field and account path 6 selects the online-ID lookup. The
        // user ID and token come from AppState.
        String str_kind = "2";
        String strURL = AppConfig.getInstance().getGatewayAshxUrl();

        RequestSendData requestSendData = new RequestSendData();
        requestSendData.Program = appConfig.getAccountPath(6);//查詢 OnlineID
        requestSendData.IDNO = AppState.getInstance().userId;
        requestSendData.module = str_kind;
        requestSendData.token = AppState.getInstance().token;
        requestSendData.clientip = appConfig.getLocalIp();

        String strJson = StringHelpers.requestDataToJson(
                logger,
                "ElectronicLoginFragment",
                "queryOnlineID",
                "---查詢OnlineID Request---",
                requestSendData
        );

        HttpRequest request = StringHelpers.buildRecord(
                "ElectronicLoginFragment",
                strURL,
                strJson);
        // Set before start() below so the reply is not missed. A success reply posts 9004 or 9001;
        // every failure posts 2001.
        request.stringCallback = new HttpRequest.StringCallback(){

            @Override
            public void onStringResult(long flowId, String strData) {
                String errorMessage = null;

                if (strData != null) {
                    try {
                        Gson gs1 = new Gson();
                        Outputdata2 data2 = gs1.fromJson(strData, Outputdata2.class);
                        // Code "000" counts as success. Any other code passes the server's Message
                        // through as the error text.
                        if (data2.Code.equals("000")) {
                            LogCenter logCenter = ElectronicLoginFragment.this.logger;
                            logCenter.logInfo("ElectronicLoginFragment",
                                    "queryOnlineID result",
                                    "---queryOnlineID success---");

                            // On success, Message carries the online ID. Only a non-null value is
                            // stored and acted on.
                            if (data2.Message != null) {
                                AppState.getInstance().onlineId = data2.Message;

                                // The query-progress path goes straight to the status request
                                // (9004). Otherwise 9001 with 1 runs the onlineId and loginStep
                                // checks.
                                if (ElectronicLoginFragment.this.queryProgressMode) {
                                    ElectronicLoginFragment.this.messageHandler.sendMessage(ElectronicLoginFragment.this.messageHandler.obtainMessage(9004));
                                } else {
                                    ElectronicLoginFragment.this.messageHandler.sendMessage(ElectronicLoginFragment.this.messageHandler.obtainMessage(9001, 1));
                                }
                            }
                        } else {
                            errorMessage = data2.Message;
                        }
                    } catch (Exception e) {
                        errorMessage = e.getMessage();
                    }
                } else {
                    // A null body is treated as a connection failure. Like a parse failure or a
                    // non-"000" code, it is logged with the request JSON and reported through
                    // 2001.
                    errorMessage = "登入連線失敗，請稍後再試";
                }

                if (errorMessage != null) {
                    StringHelpers.appendAndSend(
                            StringHelpers.newBuilderWithTriple(
                                    "error message:",
                                    errorMessage,
                                    ", json:"),
                            strJson,
                            ElectronicLoginFragment.this.logger,
                            "ElectronicLoginFragment",
                            "queryOnlineID failed");
                    ElectronicLoginFragment.this.messageHandler.sendMessage(
                            ElectronicLoginFragment.this.messageHandler.obtainMessage(2001, 0, 0, errorMessage)
                    );
                }
            }
        };
        request.start();

    }


    /**
     * 進度查詢流程
     */
    public void requestProgress() {
        //顯示進度匣
        if (this.progressDialog == null || !this.progressDialog.isShowing()) {
            this.progressDialog = new ProgressDialog(getActivity());
            this.progressDialog.setMessage("資料查詢中，請稍候...");
            this.progressDialog.setCancelable(false);
            // When the activity is finishing, the dialog is created but never shown. The request
            // below is still sent.
            if (!getActivity().isFinishing()) {
                this.progressDialog.show();
            }
        } else {
            this.progressDialog.setMessage("資料查詢中，請稍候...");
        }
        String strURL = appConfig.getGatewayAshxUrl();

        RequestSendData requestSendData = new RequestSendData();
        requestSendData.IDNO = AppState.getInstance().userId;
        requestSendData.OnlineID = AppState.getInstance().onlineId;
        requestSendData.clientip = appConfig.getLocalIp();
        requestSendData.token = AppState.getInstance().token;
        // Account path 15 selects the progress query. ProgressQueryCallback receives the reply
        // along with the JSON that was sent.
        requestSendData.Program = appConfig.getAccountPath(15);

        String strJson = new Gson().toJson(requestSendData);

        HttpRequest request = StringHelpers.createItemAfterCall(
                logger,
                "ElectronicLoginFragment",
                "requestProgress",
                "---查詢進度流程 Request---",
                "ElectronicLoginFragment");
        request.setPostRequest(strURL, strJson);
        request.stringCallback = new ProgressQueryCallback(this, strJson);
        request.start();
    }



    public ElectronicLoginFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressLint("MissingInflatedId")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the electronic layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_nav_login_content, container, false);

        //登入
        userIdEdit = rootView.findViewById(R.id.login_edit_UserID); //UID
        userPwEdit = rootView.findViewById(R.id.login_edit_UserPW); //PW

        loginButton = rootView.findViewById(R.id.login_btn_login);//登入
        forgotPwButton = rootView.findViewById(R.id.login_btn_ForgotPW);//忘記密碼
        // OR-ing in the underline flag keeps the paint flags the button already has.
        forgotPwButton.setPaintFlags(forgotPwButton.getPaintFlags()| Paint.UNDERLINE_TEXT_FLAG);//按鍵底線

        descriptionText = rootView.findViewById(R.id.login_txt_description_loginType);//登入類型說明
        loginTypeLayout = rootView.findViewById(R.id.login_ll_layout_description_loginType);
        loginTypeLayout.setVisibility(View.VISIBLE);

        descriptionLayout = rootView.findViewById(R.id.login_ll_description);
        idLayout = rootView.findViewById(R.id.login_ll_id);
        pwLayout = rootView.findViewById(R.id.login_ll_pw);
        loginLayout = rootView.findViewById(R.id.login_ll_login);

        descriptionLayout.setVisibility(View.VISIBLE);

        //變更密碼
        changePwLayout = rootView.findViewById(R.id.login_ll_ChangePW);
        checkCodeLayout = rootView.findViewById(R.id.login_ll_CheckCode);
        newPwLayout = rootView.findViewById(R.id.login_ll_NewPW);
        // Hidden at first; only the changePwMode branch of updateLoginView shows it.
        newPwLayout.setVisibility(View.GONE);
        newPwEdit = rootView.findViewById(R.id.login_edit_NewPW);//new password
        reNewPwEdit = rootView.findViewById(R.id.login_edit_ReNewPW);//re-enter pw
        changePwButton = rootView.findViewById(R.id.login_btn_ChangePW); //修改密碼
        EditText userMobileEdit = rootView.findViewById(R.id.login_edit_UserMobile); //Mobile
        userMobileEdit.setVisibility(View.GONE);

        checkCodeEdit = rootView.findViewById(R.id.login_edit_CheckCode); //CheckCode
        checkCodeEdit.setText("");
        sendCheckButton = rootView.findViewById(R.id.login_btn_SendCheck);
        checkCodeButton = rootView.findViewById(R.id.login_btn_CheckCode);
        // Pre-fills the ID from AppState. updateLoginView then decides whether it can be edited.
        userIdEdit.setText(AppState.getInstance().userId);//UID

        //重新整理
        updateLoginView();

        //按鍵事件
        loginButton.setOnClickListener(new LoginClickListener(this));//登入
        forgotPwButton.setOnClickListener(new ForgotPasswordClickListener(this));//忘記密碼
        sendCheckButton.setOnClickListener(new ResendVerifyCodeListener(this));//重發驗證碼
        checkCodeButton.setOnClickListener(new VerifyCodeClickListener(this));//驗證碼
        changePwButton.setOnClickListener(new SetPasswordClickListener(this));//設定密碼

        return rootView;
    }


}
