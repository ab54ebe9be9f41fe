/*
 * Shows a screen of image buttons for opening accounts, and routes what launched screens return
 * either to more activities or into chains of HTTP queries run through a message handler. Click
 * listeners get the activity and can call showOpenChoiceDialog or startOpenFlow. Picking the
 * second dialog item starts OpenLoginActivity, and onActivityResult turns a returned login_index
 * of 3001 or 3002 into a step-0 message with what 9003 or 9002. OpenOptionMessageHandler runs each
 * step on the main thread and hands each request's callback the activity and the input JSON.
 * progressDialog is shared across steps, and the last step of each chain closes it before starting
 * the next screen.
 */
package com.velrilio.capitalmobiwizard;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.cert.AppConfig;
import app.cert.LogCenter;
import app.cert.SessionManager;
import app.http.AppState;
import app.http.CommonUtils;
import app.http.HttpRequest;
import app.http.ServiceData;
import app.openaccount.click.AccountOptionsDialogListener;
import app.openaccount.click.BasicDataResponseHandler;
import app.openaccount.click.CreditDataResponseHandler;
import app.openaccount.click.CustomTabClickListener;
import app.openaccount.click.FutureAssetDataCallback;
import app.openaccount.click.FutureBasicDataCallback;
import app.openaccount.click.LoginClickListener;
import app.openaccount.click.NewUserClickListener;
import app.openaccount.click.OnlineIdCallback;
import app.openaccount.click.GarsaRexIdentifyListener;
import app.openaccount.click.OpenClickListener;
import app.openaccount.click.OpenOptionLoanListener;
import app.openaccount.click.OpenOptionTeldaDexListener;
import app.openaccount.click.OpenStatusCallback;
import app.openaccount.click.OpenUrlClickListener;
import app.openaccount.click.StatusQueryCallback;
import app.openaccount.click.TrustAccountResponseHandler;
import app.strings.StringHelpers;

import com.velrilio.capitalmobiwizard.eddaJsonFormat.EddaInputData;
import com.velrilio.capitalmobiwizard.electronicOpen.ElectronicIdentifyActivity;
import com.velrilio.capitalmobiwizard.futureJsonFormat.InputData;
import com.velrilio.capitalmobiwizard.calsafen.CalsaFenActivity;
import com.velrilio.capitalmobiwizard.calsafen.FutureOpeningActivity;
import com.velrilio.capitalmobiwizard.include.GarsaRexAccount;
import com.velrilio.capitalmobiwizard.loanopen.LoanOpenActivity;
import com.velrilio.capitalmobiwizard.garsarex.GarsaRexActivity;
import com.velrilio.capitalmobiwizard.garsarex.GarsaRexIdentifyActivity;
import com.velrilio.capitalmobiwizard.garsarex.OnlineOpeningActivity;
import com.velrilio.capitalmobiwizard.trustopen.TrustOpenActivity;

import java.lang.ref.WeakReference;

/**
 * Lists the account-opening entry points. The buttons' click listeners take this activity and
 * drive its dialogs and its handler.
 */
public class OpenOptionActivity extends AppCompatActivity {
    public Toolbar toolbar;
    /**
     * Found in onCreate, and each one is given its own click listener there. onResume clicks
     * garsaRexButton or onlineSignButton itself when the launch intent asks for an auto-jump.
     */
    public ImageView garsaRexButton, openNewAccountButton, openNewFutureAccountButton, eddaBindAccountButton, onlineSignButton, mt5OpenButton, electronicOpenButton, cbasButton, optButton;
    /**
     * Shared by every handler step and by onDestroy. Each place that dismisses it also sets it
     * back to null, so null means no dialog is on screen. Step 0 of each chain creates a new one.
     */
    public ProgressDialog progressDialog = null;

    /**
     * Holds the LogCenter singleton. onCreate configures it with the OOID, and it is passed to
     * createItemAfterCall for every request the handler builds.
     */
    public LogCenter sessionManager;
    /**
     * Holds the AppConfig singleton. It gives request URLs by index, EDDA program paths and the
     * local IP, and startOpenFlow calls setOnlyBind on it.
     */
    public AppConfig openAccountService;
    /**
     * Holds the SessionManager singleton. Its userAccount is sent as the ID number in both chains,
     * and its extraInfo as the HashKey in the 9003 requests.
     */
    public SessionManager userInfo;
    /**
     * Set in the constructor to an OpenOptionMessageHandler. It is public, so code outside this
     * class that holds the activity can post steps to it too.
     */
    public Handler handler;

    /**
     * Set once an auto-jump click has happened, so onResume does not click again. It is saved in
     * onSaveInstanceState and restored in onCreate.
     */
    public boolean autoJumpDone;

    /**
     * The no-argument Handler binds to the Looper of the thread that builds it. The framework
     * builds activities on the main thread, so each step runs there and can touch views and
     * dialogs.
     */
    public OpenOptionActivity() {
        handler = new OpenOptionMessageHandler(this);
    }

    /**
     * The index that startOpenFlow maps to GarsaRexActivity with NO_HISTORY; 1 maps to
     * CalsaFenActivity and 2 to GarsaRexIdentifyActivity.
     */
    public static final int DEFAULT_INDEX = 0;
    /**
     * choice selects the product: 1 online account, 3 futures, 4 electronic. didGarsaRex picks
     * the route for choice 1. Other choice values make both items do nothing.
     */
    public void showOpenChoiceDialog(final int choice, final boolean didGarsaRex) {
        // The position of each label is the which value the item listener receives: 0 for the
        // first entry and 1 for the second.
        final String[] openOptions = { "首次申請(尚未設定過密碼)", "查詢進度/輸入資料" };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("請選擇");
        builder.setItems(openOptions, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int which) {
                switch (which) {
                    case 0: {
                        // For choice 1, didGarsaRex false goes to index 0 (GarsaRexActivity) and
                        // true goes to index 2 (GarsaRexIdentifyActivity). Both paths pass
                        // "showAccount", but the index 2 branch of startOpenFlow never reads
                        // viewName.
                        if (choice == 1) {
                            if (!didGarsaRex) {
                                startOpenFlow(OpenOptionActivity.this, DEFAULT_INDEX, "showAccount");
                            } else {
                                startOpenFlow(OpenOptionActivity.this, 2, "showAccount");
                            }
                        } else if (choice == 3) {
                            // Futures use index 1, which opens CalsaFenActivity with showView set
                            // to "showAccount" and request code 0.
                            startOpenFlow(OpenOptionActivity.this, 1, "showAccount");
                        } else if (choice == 4) {
                            // Request code 1 sends the result to the login_index branch of
                            // onActivityResult, the same branch that OpenLoginActivity results go
                            // to.
                            final Intent goIntent = new Intent(OpenOptionActivity.this, ElectronicIdentifyActivity.class);
                            startActivityForResult(goIntent, 1);
                        }

                        break;
                    }
                    case 1: {
                        if (choice == 1) {
                            // If the returned data carries login_index 3001, onActivityResult
                            // sends what 9003 with arg1 0, which starts the online-account query
                            // chain.
                            final Intent goIntent = new Intent(OpenOptionActivity.this, OpenLoginActivity.class);
                            goIntent.putExtra("login_index", 3001);
                            goIntent.putExtra("login_type", 1);
                            startActivityForResult(goIntent, 1);
                        } else if (choice == 3) {
                            // A returned login_index of 3002 becomes what 9002 with arg1 0, which
                            // starts the futures query chain.
                            final Intent goIntent = new Intent(OpenOptionActivity.this, OpenLoginActivity.class);
                            goIntent.putExtra("login_index", 3002);
                            goIntent.putExtra("login_type", 3);
                            startActivityForResult(goIntent, 1);
                        } else if (choice == 4) {
                            // Apart from login_type 0, setting the shared AppState.loginStep to 2
                            // before launch is the only thing that sets this item apart from item
                            // 0 for choice 4.
                            final AppState lastState = AppState.getInstance();
                            lastState.loginStep = 2;

                            final Intent intent = new Intent(OpenOptionActivity.this, ElectronicIdentifyActivity.class);
                            intent.putExtra("login_type", 0);
                            startActivityForResult(intent, 1);
                        }
                        break;
                    }
                }
            }
        });
        // Cancel only dismisses the dialog, and no activity is started.
        builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int which) {
                dialog.dismiss();
            }
        });

        // A dialog shown on an activity that is finishing can fail with a window token error, so
        // the dialog is skipped in that case.
        if (!(this).isFinishing()) {
            builder.create().show();
        }
    }

    /**
     * Static, so that listeners holding only the activity can call it. Index 2 starts
     * GarsaRexIdentifyActivity with no result expected; 0 and 1 start their screen with request
     * code 0, so any result they return reaches the Position branch of onActivityResult.
     */
    public static void startOpenFlow(final OpenOptionActivity activity, final int index, final String viewName) {
        if (index == 2) {
            // Clears the bind-only setting before the identify screen opens. Because this path
            // uses startActivity and not startActivityForResult, nothing comes back to
            // onActivityResult from it.
            activity.openAccountService.setOnlyBind(false);

            activity.startActivity(new Intent(activity, GarsaRexIdentifyActivity.class));
        } else {
            final Intent intent = new Intent();

            if (index == DEFAULT_INDEX) {
                intent.setClass(activity, GarsaRexActivity.class);
                // NO_HISTORY keeps GarsaRexActivity off the back stack once the user leaves it.
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            } else if (index == 1) {
                intent.setClass(activity, CalsaFenActivity.class);
            }

            // Both the index 0 and index 1 screens get the same showView extra; only the target
            // class differs.
            intent.putExtra("showView", viewName);

            activity.startActivityForResult(intent, 0);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 comes from OpenLoginActivity or ElectronicIdentifyActivity and is read
        // for login_index. All other codes, 0 in this class, are read for Position.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null && data.getExtras() != null) {
                    // A missing login_index reads as -1 and is skipped, and so is any value other
                    // than 3001 to 3004. A result that is not RESULT_OK, or that has no extras,
                    // does nothing.
                    final int loginIndex = data.getExtras().getInt("login_index", -1);
                    if (loginIndex != -1) {
                        switch (loginIndex) {
                            case 3001: {
                                GarsaRexAccount.getInstance();

                                // Sending the message queues it instead of running it inline, so
                                // step 0 starts after onActivityResult returns. The trace is 3001,
                                // then what 9003 with arg1 0, then the basic-data request.
                                final Message message = handler.obtainMessage(9003, 0, 0);
                                handler.sendMessage(message);
                                break;
                            }
                            case 3002: {
                                // what 9002 with arg1 0 starts the futures chain with the
                                // qualification query.
                                final Message message = handler.obtainMessage(9002, 0, 0);
                                handler.sendMessage(message);
                                break;
                            }
                            case 3003: {
                                // 3003 and 3004 skip the handler and open their screen at once
                                // with request code 0, so any result they return goes through the
                                // Position branch.
                                final Intent intent = new Intent(this, LoanOpenActivity.class);
                                startActivityForResult(intent, 0);
                                break;
                            }
                            case 3004: {
                                final Intent intent = new Intent(this, TrustOpenActivity.class);
                                startActivityForResult(intent, 0);
                                break;
                            }
                        }
                    }
                }
            }
        } else {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null && data.getExtras() != null) {
                    final int positionNumber = data.getExtras().getInt("Position", -1);
                    if (positionNumber != -1) {
                        // "Position" is passed to MainActivity.instance.showScreen. The -1
                        // default means no selection change.
                        MainActivity.instance.showScreen(positionNumber);
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_nav_open_option);

        final int screenWidth = getResources().getDisplayMetrics().widthPixels;

        // LogCenter is set up with the OOID only when one exists. An exception while reading or
        // applying it does not stop onCreate.
        sessionManager = LogCenter.getInstance();

        final GarsaRexAccount openAccountInfo = GarsaRexAccount.getInstance();
        try {
            if (openAccountInfo.getOOID() != null) {
                sessionManager.configLog(openAccountInfo.getOOID());
            }
        } catch (Exception e) {
        }

        openAccountService = AppConfig.getInstance();
        userInfo = SessionManager.getInstance();

        // Restored from saved state so the auto-jump in onResume fires once for this launch.
        autoJumpDone = savedInstanceState != null && savedInstanceState.getBoolean("autoJumpDone", false);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        garsaRexButton = (ImageView) findViewById(R.id.home_btn_garsarex);
        openNewAccountButton = (ImageView) findViewById(R.id.home_btn_opennewaccount);
        openNewFutureAccountButton = (ImageView) findViewById(R.id.home_btn_opennewfutureaccount);
        onlineSignButton = (ImageView) findViewById(R.id.home_btn_onlinesign);
        mt5OpenButton = (ImageView) findViewById(R.id.home_btn_mt5Open);
        eddaBindAccountButton = (ImageView) findViewById(R.id.home_btn_edda_bind_account);
        electronicOpenButton = (ImageView) findViewById(R.id.home_btn_electronicOpen);
        cbasButton = (ImageView) findViewById(R.id.home_btn_cbas);
        optButton = (ImageView) findViewById(R.id.home_btn_opt);

        // Each listener is built with this activity, so it can reach the public fields, the
        // handler, showOpenChoiceDialog and startOpenFlow.
        garsaRexButton.setOnClickListener(new NewUserClickListener(this));
        openNewAccountButton.setOnClickListener(new OpenClickListener(this));
        openNewFutureAccountButton.setOnClickListener(new LoginClickListener(this));
        onlineSignButton.setOnClickListener(new OpenOptionLoanListener(this));
        mt5OpenButton.setOnClickListener(new OpenOptionTeldaDexListener(this));
        eddaBindAccountButton.setOnClickListener(new GarsaRexIdentifyListener(this));
        electronicOpenButton.setOnClickListener(new AccountOptionsDialogListener(this));
        cbasButton.setOnClickListener(new OpenUrlClickListener(this));
        optButton.setOnClickListener(new CustomTabClickListener(this));

        // The toolbar must be set as the support action bar first, because until then
        // getSupportActionBar has no bar to return for the next call.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setTitle("線上開戶");
    }

    @Override
    public void onResume() {
        super.onResume();

        // onResume runs every time the screen returns to the front, and the intent action stays
        // the same. Say the app launches with "JumpToStock": the first onResume clicks
        // garsaRexButton. On coming back from that flow, autoJumpDone is already true, so no
        // second click happens. After a rotation the saved flag keeps it true as well.
        if (getIntent().getAction() != null) {
            if (getIntent().getAction().equals("JumpToStock")) {
                if (!autoJumpDone) {
                    autoJumpDone = true;
                    garsaRexButton.performClick();
                }
            } else if (getIntent().getAction().equals("JumpToCredit")) {
                if (!autoJumpDone) {
                    autoJumpDone = true;
                    onlineSignButton.performClick();
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved here so that onCreate can read it back from the restored Bundle.
        outState.putBoolean("autoJumpDone", autoJumpDone);
    }

    @Override
    public void onDestroy() {
        // Removes every queued step before the activity goes away, so no pending message runs
        // against it. The dialog is then closed so its window is not left attached to a destroyed
        // activity.
        handler.removeCallbacksAndMessages(null);
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
        super.onDestroy();
    }

    /**
     * Static, with only a weak reference to the activity. Queued messages therefore do not keep a
     * finished activity in memory.
     */
    public static class OpenOptionMessageHandler extends Handler {
        public final WeakReference<OpenOptionActivity> activityRef;

        public OpenOptionMessageHandler(final OpenOptionActivity activity) {
            this.activityRef = new WeakReference<OpenOptionActivity>(activity);
        }

        @Override
        public void handleMessage(final Message message) {
            final OpenOptionActivity activity = activityRef.get();

            // what: 2001 request error, 9002 futures account flow, 9003 online account flow; arg1 is the step
            final int msgWhat = message.what;
            switch (msgWhat) {
                case 2001: {
                    // For 2001, obj carries the message text and arg1 carries the code, and both
                    // are passed to CommonUtils.showAlertDialog. The progress dialog is closed and
                    // nulled first, so a later step 0 starts with a new one.
                    final String errorMessage = (String) message.obj;
                    final int errorCode = message.arg1;

                    if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
                        activity.progressDialog.dismiss();
                        activity.progressDialog = null;
                    }

                    CommonUtils.showAlertDialog(errorCode, null, errorMessage, activity);
                    break;
                }
                case 9002: {
                    final int step = message.arg1;
                    if (step == 0) {
                        // Step 0 always creates a new dialog and saves it in the shared field.
                        // Steps 2 and 3 then change its text, so they need it to still be showing.
                        activity.progressDialog = ProgressDialog.show(activity, "", "開戶資格查詢中，請稍後...");

                        final ServiceData serviceData = ServiceData.getInstance();
                        final SessionManager userInfo = SessionManager.getInstance();

                        final InputData inputData = new InputData();
                        inputData.idno = userInfo.userAccount;
                        // Steps 0, 1 and 2 send function "4"; steps 3 and 4 leave it unset.
                        inputData.function = "4";

                        final String inputJson = StringHelpers.inputDataToJson(inputData);

                        final String postUrl = activity.openAccountService.getSubServiceUrl(7);

                        final HttpRequest httpRequest = StringHelpers.createItemAfterCall(activity.sessionManager, "OpenOptionActivity", "queryQualification", "---查詢開戶資格 Request---", "OpenOptionActivity");
                        // Every 9002 request sets useBig5, but none of the 9003 requests do.
                        httpRequest.useBig5 = true;
                        httpRequest.setPostRequest(postUrl, inputJson);

                        // The callback gets the ServiceData and SessionManager singletons plus the
                        // same "4" and the input JSON, alongside the activity.
                        final TrustAccountResponseHandler stringCallback = new TrustAccountResponseHandler(activity, serviceData, userInfo, "4", inputJson);
                        httpRequest.stringCallback = stringCallback;
                        httpRequest.start();
                    } else if (step == 1) {
                        // Step 1 creates a dialog if none exists and otherwise only changes its
                        // text, so it can run whether or not step 0 showed one.
                        if (activity.progressDialog == null) {
                            activity.progressDialog = ProgressDialog.show(activity, "", "開戶序號查詢中，請稍候...");
                        } else {
                            activity.progressDialog.setMessage("開戶序號查詢中，請稍候...");
                        }

                        final SessionManager userInfo = SessionManager.getInstance();

                        final InputData inputData = new InputData();
                        inputData.idno = userInfo.userAccount;
                        inputData.function = "4";

                        final String inputJson = StringHelpers.inputDataToJson(inputData);

                        final String postUrl = activity.openAccountService.getSubServiceUrl(6);

                        final HttpRequest httpRequest = StringHelpers.createItemAfterCall(activity.sessionManager, "OpenOptionActivity", "queryOnlineID", "---查詢OnlineID Request---", "OpenOptionActivity");
                        httpRequest.useBig5 = true;
                        httpRequest.setPostRequest(postUrl, inputJson);

                        final OnlineIdCallback stringCallback = new OnlineIdCallback(activity, "4", inputJson);
                        httpRequest.stringCallback = stringCallback;
                        httpRequest.start();
                    } else if (step == 2) {
                        // Unlike step 1, this step calls setMessage without a null check, so it
                        // must come after a step that left progressDialog set.
                        activity.progressDialog.setMessage("開戶狀態查詢中，請稍候...");

                        final ServiceData serviceData = ServiceData.getInstance();

                        final InputData inputData = new InputData();
                        inputData.function = "4";
                        // The online ID is read from ServiceData when the message runs, so it must
                        // be set there before steps 2, 3 and 4.
                        inputData.onlineid = serviceData.getOnlineID();

                        final String inputJson = StringHelpers.inputDataToJson(inputData);

                        final String postUrl = activity.openAccountService.getSubServiceUrl(23);

                        final HttpRequest httpRequest = StringHelpers.createItemAfterCall(activity.sessionManager, "OpenOptionActivity", "queryState", "---開戶流程狀態 Request---", "OpenOptionActivity");
                        httpRequest.useBig5 = true;
                        httpRequest.setPostRequest(postUrl, inputJson);

                        final StatusQueryCallback stringCallback = new StatusQueryCallback(activity, "4", serviceData, inputJson);
                        httpRequest.stringCallback = stringCallback;
                        httpRequest.start();

                    } else if (step == 3) {
                        // Like step 2, this needs a dialog that is already set.
                        activity.progressDialog.setMessage("開戶資料查詢中，請稍候...");

                        final ServiceData serviceData = ServiceData.getInstance();

                        final InputData inputData = new InputData();
                        inputData.onlineid = serviceData.getOnlineID();

                        final String inputJson = StringHelpers.inputDataToJson(inputData);

                        final String postUrl = activity.openAccountService.getSubServiceUrl(17);

                        final HttpRequest httpRequest = StringHelpers.createItemAfterCall(activity.sessionManager, "OpenOptionActivity", "queryFutureCustData", "---查詢期貨基本資料 Request---", "OpenOptionActivity");
                        httpRequest.useBig5 = true;
                        httpRequest.setPostRequest(postUrl, inputJson);

                        final FutureBasicDataCallback stringCallback = new FutureBasicDataCallback(activity, inputJson);
                        httpRequest.stringCallback = stringCallback;
                        httpRequest.start();

                    } else if (step == 4) {
                        // Step 4 leaves the dialog text from step 3 unchanged while the asset
                        // query runs.
                        final ServiceData serviceData = ServiceData.getInstance();

                        final InputData inputData = new InputData();
                        inputData.onlineid = serviceData.getOnlineID();

                        final String inputJson = StringHelpers.inputDataToJson(inputData);

                        final String postUrl = activity.openAccountService.getSubServiceUrl(19);

                        final HttpRequest httpRequest = StringHelpers.createItemAfterCall(activity.sessionManager, "OpenOptionActivity", "QueryHandVisitInfo", "---查詢期貨資產狀況 Request---", "OpenOptionActivity");
                        httpRequest.useBig5 = true;
                        httpRequest.setPostRequest(postUrl, inputJson);

                        final FutureAssetDataCallback stringCallback = new FutureAssetDataCallback(activity, inputJson);
                        httpRequest.stringCallback = stringCallback;
                        httpRequest.start();

                    } else if (step == 5) {
                        // The last futures step closes the dialog and nulls it, and then picks the
                        // next screen from ServiceData.getStatus().
                        if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
                            activity.progressDialog.dismiss();
                            activity.progressDialog = null;
                        }

                        final ServiceData lastData = ServiceData.getInstance();
                        // A status of 0 reopens CalsaFenActivity at page 2. Any other status
                        // goes to FutureOpeningActivity.
                        if (lastData.getStatus() == 0) {
                            final Intent intent = new Intent(activity, CalsaFenActivity.class);
                            intent.putExtra("PageIndex", 2);
                            activity.startActivityForResult(intent, 0);
                        } else {
                            final Intent intent = new Intent(activity, FutureOpeningActivity.class);
                            activity.startActivityForResult(intent, 0);
                        }
                    }
                    break;
                }
                case 9003: {
                    final int step = message.arg1;
                    if (step == 0) {
                        // Each 9003 step uses the same number for getGatewayUrl and getEddaPath: 3
                        // at step 0, 11 at step 1 and 14 at step 2. The URL and the Program field
                        // therefore always match.
                        activity.progressDialog = ProgressDialog.show(activity, "", "開戶資料查詢中，請稍後...");

                        final GarsaRexAccount garsaRexAccount = GarsaRexAccount.getInstance();

                        final String postUrl = activity.openAccountService.getGatewayUrl(3);

                        final EddaInputData inputData = new EddaInputData();
                        inputData.IDNO = activity.userInfo.userAccount;
                        inputData.Program = activity.openAccountService.getEddaPath(3);
                        inputData.OnlineID = garsaRexAccount.getOnlineID();
                        inputData.ClientIP = activity.openAccountService.getLocalIp();
                        // The HashKey comes from SessionManager.extraInfo at send time. The
                        // ClientIP comes from AppConfig.getLocalIp.
                        inputData.HashKey = activity.userInfo.extraInfo;

                        final String inputJson = StringHelpers.eddaDataToJson(inputData);

                        final HttpRequest httpRequest = StringHelpers.createItemAfterCall(activity.sessionManager, "OpenOptionActivity", "queryCustData", "---基本資料查詢 HttpRequest---", "OpenOptionActivity");
                        httpRequest.setPostRequest(postUrl, inputJson);
                        httpRequest.stringCallback = new BasicDataResponseHandler(activity, inputJson);
                        httpRequest.start();
                    } else if (step == 1) {

                        // Step 1 does not change the dialog text, so the step 0 text stays on
                        // screen during the credit-data query.
                        final String postUrl = activity.openAccountService.getGatewayUrl(11);

                        final GarsaRexAccount garsaRexAccount = GarsaRexAccount.getInstance();

                        final EddaInputData inputData = new EddaInputData();

                        inputData.IDNO = activity.userInfo.userAccount;
                        inputData.Program = activity.openAccountService.getEddaPath(11);
                        inputData.OnlineID = garsaRexAccount.getOnlineID();
                        inputData.ClientIP = activity.openAccountService.getLocalIp();
                        inputData.HashKey = activity.userInfo.extraInfo;

                        final String inputJson = StringHelpers.eddaDataToJson(inputData);

                        final HttpRequest httpRequest = StringHelpers.createItemAfterCall(activity.sessionManager, "OpenOptionActivity", "queryCreditData", "---徵信資料查詢 Request---", "OpenOptionActivity");
                        httpRequest.setPostRequest(postUrl, inputJson);
                        httpRequest.stringCallback = new CreditDataResponseHandler(activity, inputJson);
                        httpRequest.start();
                    } else if (step == 2) {
                        // This calls setMessage with no null check, so step 2 must follow a step
                        // that left progressDialog set.
                        activity.progressDialog.setMessage("開戶狀態查詢中，請稍候...");

                        final GarsaRexAccount garsaRexAccount = GarsaRexAccount.getInstance();

                        final String postUrl = activity.openAccountService.getGatewayUrl(14);

                        final EddaInputData inputData = new EddaInputData();

                        inputData.Program = activity.openAccountService.getEddaPath(14);
                        inputData.IDNO = activity.userInfo.userAccount;
                        inputData.OnlineID = garsaRexAccount.getOnlineID();
                        inputData.ClientIP = activity.openAccountService.getLocalIp();
                        inputData.HashKey = activity.userInfo.extraInfo;

                        final String inputJson = StringHelpers.eddaDataToJson(inputData);

                        final HttpRequest httpRequest = StringHelpers.createItemAfterCall(activity.sessionManager, "OpenOptionActivity", "queryOnlineStatus", "---開戶流程狀態查詢 Request---", "OpenOptionActivity");
                        httpRequest.setPostRequest(postUrl, inputJson);
                        httpRequest.stringCallback = new OpenStatusCallback(activity, inputJson);
                        httpRequest.start();
                    } else if (step == 3) {
                        // The last online-account step closes the dialog. It then starts
                        // OnlineOpeningActivity with request code 0, so any result that screen
                        // returns is read for Position.
                        if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
                            activity.progressDialog.dismiss();
                            activity.progressDialog = null;
                        }

                        final Intent intent = new Intent(activity, OnlineOpeningActivity.class);
                        activity.startActivityForResult(intent, 0);
                    }
                    break;
                }
            }
        }
    }
}
