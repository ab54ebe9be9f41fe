/*
 * Runs a login screen whose mode comes from the LoginType argument: types 1 and 3 post the typed
 * credentials over HTTP, type 2 runs a LoginTask thread, and type 2 can also sign in with a
 * password decrypted through BiometricPrompt. Results from HTTP callbacks, the login threads and
 * the biometric callback are posted as numbered messages to MessageHandler. MessageHandler
 * dismisses the shared progress dialog, shows alerts or toasts, switches which layout sections are
 * visible, or finishes the login. The LogInCenter callbacks and completeLogin update
 * SessionManager and AppConfig, then refresh MainActivity or return a result to the hosting login
 * activity. initViews must bind every view in onCreateView before any listener or handler case
 * uses it.
 */
package com.velrilio.capitalmobiwizard.navigation;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.http.CommonUtils;
import app.http.HttpRequest;
import app.http.SecurityHelper;
import app.http.TrustSession;
import app.cert.AppConfig;
import app.cert.CertCenter;
import app.cert.LogCenter;
import app.cert.MessageSink;
import app.cert.SessionManager;
import app.login.ui.AzureIdCallback;
import app.login.ui.BioSwitchListener;
import app.login.ui.ChangePasswordClickListener;
import app.login.ui.ChangePasswordListener;
import app.login.ui.DialogConfirmListener;
import app.login.ui.DialogDismissListener;
import app.login.ui.EnterKeyListener;
import app.login.ui.FocusFillListener;
import app.login.ui.FocusHideKeyboardListener;
import app.login.ui.HideKeyboardClickListener;
import app.login.ui.LogPermissionListener;
import app.login.ui.LoginDialogOkListener;
import app.login.ui.LoginRetryListener;
import app.login.ui.LoginTask;
import app.login.ui.LoginTextWatcher;
import app.login.ui.MobileTextWatcher;
import app.login.ui.NewPasswordTextWatcher;
import app.login.ui.NoOpTouchListener;
import app.login.ui.OnlineLoginCallback;
import app.login.ui.TeldadexClickListener;
import app.login.ui.OpenBrowserListener;
import app.login.ui.SendCodeClickListener;
import app.login.ui.SimpleLoginCallback;
import app.login.ui.TrustLoginCallback;
import app.login.ui.VerifyCodeClickListener;
import app.strings.StringHelpers;

import com.velrilio.capitalmobiwizard.MainActivity;
import com.velrilio.capitalmobiwizard.OpenOptionActivity;
import com.velrilio.capitalmobiwizard.R;
import com.velrilio.capitalmobiwizard.eddaJsonFormat.EddaInputData;
import com.velrilio.capitalmobiwizard.futureJsonFormat.InputData;
import com.velrilio.capitalmobiwizard.main.LogInCenter;
import com.velrilio.capitalmobiwizard.trustjsonFormat.SendData;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.messaging.FirebaseMessaging;

import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;

/**
 * Views and flags are public fields because the listener classes built with this fragment as an
 * argument read and change them directly, and the static helpers take the fragment as a parameter.
 */
public class LoginContentFragment extends Fragment {

    public BiometricPrompt.PromptInfo promptInfo;
    /**
     * Set in onCreate when the host activity's intent carries a login_index extra; for type 2 with
     * biometric login enabled, initViews then opens the biometric prompt without waiting for a
     * tap.
     */
    public boolean autoBioLogin = false;
    public RelativeLayout mainLayout;// 主要 layout
    public EditText checkCodeEdit;
    public EditText newPwEdit;
    public EditText reNewPwEdit;
    public EditText mobileEdit;
    public EditText mobileCodeEdit;
    public TextInputEditText userIdEdit;// 使用者 ID 輸入框
    public TextInputEditText passwordEdit;// 使用者密碼輸入框
    /**
     * When true, the box shows a masked id, so every step that needs the real id reads it back
     * from AppConfig instead of from the box.
     */
    public boolean hasSavedId = false;//是否已記住帳號
    /**
     * Its checkBiometricState result is compared with 2 to decide whether the biometric button and
     * the post-login biometric hint dialog are offered.
     */
    public final SecurityHelper biometricChecker = new SecurityHelper();
    public Button loginButton; // 登入按鈕
    public Button forgotPwButton;
    public Button changePwButton;
    public Button sendCheckButton;
    public Button checkCodeButton;
    public Button passwordAreaButton;
    public CheckBox rememberCheckBox;

    /**
     * Shared by every login path; each closing step dismisses it and sets it to null only if it is
     * still showing, so repeated closings are harmless.
     */
    public ProgressDialog progressDialog;
    public RadioGroup mobileCodeGroup;
    public RadioButton taiwanRadio;
    /**
     * Defaults to 0 and is replaced from the arguments in onCreateView; doLogin acts only on 1, 2
     * and 3, and initViews treats 2 differently from all other values.
     */
    public int loginType = 0;
    /**
     * Returned to the caller as the login_index extra when the host is OpenLoginActivity.
     */
    public int loginIndex;
    public LogCenter logger;
    public boolean pendingFlag = false;
    /**
     * Recomputed by updateSendCodeState whenever the mobile number or the country choice changes,
     * and mirrored into the send button's enabled state.
     */
    public boolean sendCodeEnabled = false;
    /**
     * Written by the country radio group: false for the international choice, true for the Taiwan
     * choice.
     */
    public boolean isTaiwanMobile = true;
    public String pendingText;
    /**
     * A Handler built with no looper argument binds to the looper of the thread that constructs
     * the fragment, which is how background results reach the views.
     */
    public final Handler messageHandler = new MessageHandler(this);
    public Button bioButton;
    /**
     * Static, so one prompt is shared by all instances; startBiometric replaces it on each attempt
     * and the error callback cancels through it.
     */
    public static BiometricPrompt biometricPrompt;
    public View rootView;
    /**
     * Filled in onCreateView before initViews runs, because initViews reads stored biometric
     * entries through it.
     */
    public AppConfig settings;
    /**
     * Captured in onAttach; dialogs, toasts, progress dialogs and the host-activity checks all use
     * it.
     */
    public Context context;
    /**
     * The login results of this fragment; the dialog listeners reach the fragment through it.
     */
    public abstract class LoginCallback implements LogInCenter.LoginCallback {
        public final LoginContentFragment fragment = LoginContentFragment.this;
    }

    /**
     * LogInCenter reports each outcome through these callbacks, which turn it into a dialog, a
     * handler message or a call to completeLogin.
     */
    public final LogInCenter logInCenter = new LogInCenter(
             new LoginCallback() {
                @Override
                public void onLoginError(String status, String message) {
                    // The dialog can't be cancelled; both buttons receive this callback object so
                    // their listeners reach the fragment through its fragment field.
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setCancelable(false);
                    builder.setTitle(R.string.hint);
                    builder.setIcon(R.drawable.ic_dialog_alert);
                    builder.setMessage(message);
                    builder.setPositiveButton(R.string.login_change_now, new OpenBrowserListener(this));
                    builder.setNegativeButton(R.string.login_change_next_time, new LoginRetryListener(this));
                    // Showing needs a live window, so a finishing or detached activity skips the
                    // dialog.
                    if (getActivity() != null && !getActivity().isFinishing())
                        builder.show();
                }

                @Override
                public void onWarning(String status, String message) {
                    // Warnings reuse the error path: the progress dialog closes and the message
                    // appears as an alert.
                    showLoginError(LoginContentFragment.this, message);
                }

                @Override
                public void onLoginSuccess() {
                    completeLogin(LoginContentFragment.this);
                }

                @Override
                public void onLoginRequest(String userId, String password, boolean autoLogin) {
                    // Without any entries in allOrders the certificate step is skipped and the
                    // user sees an alert instead.
                    if (SessionManager.getInstance().httpSettings.allOrders.isEmpty()) {
                        messageHandler.sendMessage(messageHandler.obtainMessage(2001, "取得帳號失敗"));
                        return;
                    }
                    // Each of the three sink outcomes either continues the login or ends it;
                    // success and error both call login with the value they received as the second
                    // argument and with the original password.
                    CertCenter.getInstance().startCertFlow(userId, context, false, false, new MessageSink() {
                        @Override
                        public void showInfo(String certFlag) {
                            logger.logInfo(AppConfig.getInstance().cachedId, "LoginContentFragment.certSuccess", "certSuccess");
                            logInCenter.login(Boolean.FALSE, certFlag, password, context);
                        }

                        @Override
                        public void showError(String errorMsg) {
                            logger.logInfo(AppConfig.getInstance().cachedId, "LoginContentFragment.certFlagError", "certFlagError");
                            logInCenter.login(Boolean.FALSE, errorMsg, password, context);
                        }

                        @Override
                        public void showDialog(String title, String message, boolean isForceExit) {
                            logger.logInfo(AppConfig.getInstance().cachedId, "LoginContentFragment.certError", message);
                            // A certificate cancelled by the user still finishes the login when
                            // autoLogin was requested; any other dialog message is shown as an
                            // alert and the login stops.
                            if (message.equals("取消開通憑證") && autoLogin)
                                completeLogin(LoginContentFragment.this);
                            else {
                                messageHandler.sendMessage(messageHandler.obtainMessage(2001, message));
                            }
                        }
                    });
                }

                @Override
                public void onLogout() {
                    // Turns off biometric login for the current session account, removes its
                    // stored entry and hint flag, and hides the button before showing the failure
                    // alert.
                    settings.setBioLogin(false);
                    settings.removeBioLoginId(SessionManager.getInstance().userAccount);
                    settings.setBioHint(SessionManager.getInstance().userAccount, false);
                    bioButton.setVisibility(View.GONE);
                    showLoginError(LoginContentFragment.this, getString(R.string.login_bio_password_failed));
                }

                @Override
                public void onSessionTimeout() {
                    // The only button opens the change-password page, and the dialog can't be
                    // cancelled, so the user must leave through that page.
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setCancelable(false);
                    builder.setTitle(R.string.hint);
                    builder.setIcon(R.drawable.ic_dialog_alert);
                    builder.setMessage(builder.getContext().getText(R.string.login_first_login));
                    builder.setPositiveButton(R.string.login_change_now, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // The progress dialog is closed first so it does not stay on screen
                            // behind the browser.
                            if (progressDialog != null) {
                                if (progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                    progressDialog = null;
                                }
                            }
                            // 以 Custom Tabs 開啟變更密碼頁面
                            Intent intent = new Intent("android.intent.action.VIEW");
                            // A newly built Intent has no extras, so this branch is always taken;
                            // a session entry with a null binder is what marks a VIEW intent as a
                            // Custom Tabs request.
                            if (!(intent.hasExtra("android.support.customtabs.extra.SESSION"))) {
                                Bundle extras = new Bundle();
                                extras.putBinder("android.support.customtabs.extra.SESSION", null);
                                intent.putExtras(extras);
                            }
                            intent.putExtra("android.support.customtabs.extra.EXTRA_ENABLE_INSTANT_APPS", true);
                            intent.putExtra("androidx.browser.customtabs.extra.SHARE_STATE", 0);
                            intent.setData(Uri.parse(AppConfig.getInstance().getChangePasswordUrl()));
                            // Starting from the stored context works whether it is MainActivity or
                            // another host.
                            ContextCompat.startActivity(context, intent, null);
                            dialogInterface.dismiss();
                        }
                    });
                    if (getActivity() != null && !getActivity().isFinishing())
                        builder.show();
                }
            });
    public final BiometricPrompt.AuthenticationCallback biometricCallback = new BiometricPrompt.AuthenticationCallback() {

        @Override
        public void onAuthenticationError(int errorCode, CharSequence errString) {
            // Every error, including the user pressing the cancel button, is shown as a toast
            // through code 2002.
            Message msg = messageHandler.obtainMessage(2002, 1, 0, errString);
            messageHandler.sendMessage(msg);
            // Pressing the cancel button also cancels the shared prompt explicitly.
            if (errorCode == BiometricPrompt.ERROR_NEGATIVE_BUTTON)
                biometricPrompt.cancelAuthentication();
        }

        @Override
        public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
            // The cipher is the one startBiometric created in decrypt mode and wrapped in the
            // CryptoObject. It decrypts the Base64-decoded value stored for the upper-cased,
            // trimmed login id, and the UTF-8 result is posted as code 1005 to log in.
            try {
                String user = AppConfig.getInstance().getLoginId().toUpperCase().trim();
                Cipher mCipher = result.getCryptoObject().getCipher();
                byte[] password = mCipher.doFinal(app.util.CommonUtils.base64Decode(settings.getBioLoginId(user)));
                String ansower = new String(password, StandardCharsets.UTF_8);
                Message msg = messageHandler.obtainMessage(1005, 1, 0, ansower);
                messageHandler.sendMessage(msg);
            } catch (Exception ex) {
                logger.logError("LoginContentFragment", "BiometricPrompt.onAuthenticationSucceeded", ex.getMessage());
                ex.printStackTrace();
                messageHandler.sendMessage(messageHandler.obtainMessage(2001, 1, 0, getString(R.string.login_bio_password_failed)));
            }
        }

        // A single rejected attempt needs no action; the prompt stays open and the user can try
        // again.
        @Override
        public void onAuthenticationFailed() {
        }

    };

    /**
     * Closes the progress dialog, marks the session as logged in and updates the stored ids. It
     * then either refreshes MainActivity, registers for push and may offer biometric login, or
     * returns RESULT_OK to OpenLoginActivity.
     */
    public static void completeLogin(LoginContentFragment fragment) {
        String finalId;
        if (fragment.progressDialog != null) {
            if (fragment.progressDialog.isShowing()) {
                fragment.progressDialog.dismiss();
                fragment.progressDialog = null;
            }
        }

        finalId = SessionManager.getInstance().userAccount;
        // A failure to configure logging for the account is ignored so it can't block a successful
        // login.
        try {
            if (finalId != null)
                fragment.logger.configLog(finalId);
        } catch (Exception ex2) {
        }
        SessionManager.getInstance().autoSaveEnabled = true;
        SessionManager.getInstance().retryCount = 2;
        // Runs only for a typed id. With no cached id, the id is saved when remember is checked;
        // if it equals the cached id, nothing changes; if it differs, it is saved when remember is
        // checked. In that case biometric login is also turned off and the old id's stored entry
        // removed. Example: cached A123456789 and typed B987654321 clears the entry for
        // A123456789.
        if (!fragment.hasSavedId) {
            String cachedId = AppConfig.getInstance().getLoginId();
            String id = fragment.userIdEdit.getText().toString().toUpperCase().trim();

            if (cachedId == null || cachedId.equals(id)) {
                if (cachedId == null && fragment.rememberCheckBox.isChecked())
                    AppConfig.getInstance().setLoginId(id);
            } else {
                if (fragment.rememberCheckBox.isChecked())
                    AppConfig.getInstance().setLoginId(id);
                AppConfig.getInstance().setBioLogin(false);
                AppConfig.getInstance().removeBioLoginId(cachedId);
            }
        }
        Toast.makeText(fragment.context, "登入成功", Toast.LENGTH_SHORT).show();
        // The host is recognised by its simple class name, so an activity with any other name
        // falls through both branches.
        if (fragment.context.getClass().getSimpleName().equals("MainActivity")) {
            MainActivity.needLogin = false;
            MainActivity mainActivity = (MainActivity) fragment.context;
            mainActivity.refreshNavDrawer();
            // pendingAccount holds the push token from fetchPushToken; if none has arrived yet,
            // the token is requested again, otherwise it is sent in a GET to the push registration
            // service, whose test host comes from the pushms preference.
            if (fragment.settings.pendingAccount.isEmpty())
                fragment.fetchPushToken();
            else {
                String azureStr = (AppConfig.testMode ? AppConfig.getInstance().getPref("pushms", "http://test-pushms.example/", false) + "api/Register/GetID?" : "https://pushms.example/api/Register/GetID?") + "app=3&Token=" + fragment.settings.pendingAccount;
                HttpRequest createGetRequest = StringHelpers.buildRecord("LoginContentFragment", azureStr, "");
                createGetRequest.stringCallback = new AzureIdCallback(fragment);
                createGetRequest.start();
            }
            // The hint is offered only when a session account exists, the biometric check returns
            // 2, biometric login is off and the account's bioHint flag is not set; its neutral
            // button is the one labelled to disable the hint.
            if (SessionManager.getInstance().userAccount != null &&
                    fragment.biometricChecker.checkBiometricState(fragment.context, null) == 2) {
                if (!fragment.settings.isBioLogin() && !fragment.settings.getBoolean2("bioHint" + SessionManager.getInstance().userAccount, false, true)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(fragment.context);
                    builder.setTitle(R.string.hint);
                    String goalString;
                    goalString = fragment.context.getString(R.string.login_bio_hint);
                    builder.setMessage(goalString);
                    builder.setPositiveButton(R.string.btn_confirm, new LoginDialogOkListener(fragment, mainActivity));
                    builder.setNegativeButton(R.string.btn_cancel, new DialogDismissListener(fragment));
                    DialogConfirmListener disableListener = new DialogConfirmListener(fragment);
                    builder.setNeutralButton(builder.getContext().getText(R.string.login_bio_hint_disable), disableListener);
                    if (fragment.getActivity() != null && !fragment.getActivity().isFinishing())
                        builder.create().show();
                }
            }
            // Runs right after the dialog is shown, because showing a dialog does not block, so
            // the drawer switches while the hint is still open.
            mainActivity.drawerAdapter.selectItem(1);
        } else if (fragment.context.getClass().getSimpleName().equals("OpenLoginActivity")) {
            Intent intent = new Intent();
            intent.setClass(fragment.context, OpenOptionActivity.class);
            intent.putExtra("login_index", fragment.loginIndex);
            if (fragment.getActivity() != null) {
                fragment.getActivity().setResult(Activity.RESULT_OK, intent);
                fragment.getActivity().finish();
            }
        }
    }

    /**
     * Reads the Taiwan radio button directly rather than isTaiwanMobile, so the result matches
     * what the radio group shows at that moment.
     */
    public static void updateSendCodeState(LoginContentFragment fragment) {
        String mobile = StringHelpers.getTrimmedText(fragment.mobileEdit);
        boolean taiwan = fragment.taiwanRadio.isChecked();
        fragment.sendCodeEnabled = CommonUtils.isValidOptionalPhone(mobile, taiwan);
        fragment.sendCheckButton.setEnabled(fragment.sendCodeEnabled);
    }

    /**
     * The text is passed as the message of code 2001 with arg1 set to 1; code 2001 shows its alert
     * with no title.
     */
    public static void showLoginError(LoginContentFragment fragment, String errTitle) {
        if (fragment.progressDialog != null) {
            if (fragment.progressDialog.isShowing()) {
                fragment.progressDialog.dismiss();
                fragment.progressDialog = null;
            }
        }
        fragment.messageHandler.sendMessage(fragment.messageHandler.obtainMessage(2001, 1, 0, errTitle));
    }

    /**
     * Posts the id and the MD5 of the untrimmed password text to sub-service URL 2, with useBig5
     * set; SimpleLoginCallback receives the request JSON along with the fragment.
     */
    public static void checkNewCustPassword(final LoginContentFragment fragment, final String userId) {
        String postUrl = fragment.settings.getSubServiceUrl(2);
        InputData inputData = new InputData();
        inputData.idno = userId;
        inputData.password = app.util.CommonUtils.md5(fragment.passwordEdit.getText().toString());
        String jsonCreate = StringHelpers.inputDataToJson(inputData);
        HttpRequest postRequest = StringHelpers.createItemAfterCall(fragment.logger, "LoginContentFragment", "checkNewCustPW", "---登入 Request---", "LoginContentFragment");
        postRequest.useBig5 = true;
        postRequest.setPostRequest(postUrl, jsonCreate);
        postRequest.stringCallback = new SimpleLoginCallback(fragment, jsonCreate);
        postRequest.start();
    }

    // 取得登入頁面之實體
    public static LoginContentFragment newInstance(int loginType) {
        // The type is stored under LoginType in the arguments bundle, which the fragment framework
        // keeps across recreation, and onCreateView reads it back.
        LoginContentFragment fragment = new LoginContentFragment();
        Bundle args = new Bundle();
        args.putInt("LoginType", loginType);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The context is only set here, so dialogs and callbacks that use it need the fragment to be
     * attached.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * A login_index of -1, which is also the default when the extra is absent, leaves automatic
     * biometric login off.
     */
    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        if (requireActivity().getIntent().getIntExtra("login_index", -1) != -1)
            autoBioLogin = true;
    }

    /**
     * loginType, settings and logger are set before initViews because its branches and biometric
     * checks read them.
     */
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Bundle arguments = getArguments();
        if (arguments != null) {
            if (arguments.containsKey("LoginType"))
                loginType = getArguments().getInt("LoginType", 0);
        }
        rootView = layoutInflater.inflate(R.layout.fragment_nav_login_content, viewGroup, false);
        settings = AppConfig.getInstance();
        logger = LogCenter.getInstance();
        initViews();
        mainLayout.setOnClickListener(new HideKeyboardClickListener(this));
        // Input is upper-cased and capped at 10 characters; the masked saved id was set earlier in
        // initViews.
        userIdEdit.setFilters(new InputFilter[]{new InputFilter.AllCaps(), new InputFilter.LengthFilter(10)});
        userIdEdit.setOnFocusChangeListener(new FocusFillListener(this));

        passwordEdit.setOnFocusChangeListener(new FocusHideKeyboardListener(this));
        userIdEdit.addTextChangedListener(new LoginTextWatcher(this));
        userIdEdit.setOnTouchListener(new NoOpTouchListener(this));
        rememberCheckBox.setOnCheckedChangeListener(new BioSwitchListener(this));
        // The login button goes through LogPermissionListener; when request 6001 is granted,
        // onRequestPermissionsResult continues with doLogin.
        loginButton.setOnClickListener(new LogPermissionListener(this));
        passwordAreaButton.setOnClickListener(new TeldadexClickListener(this));
        forgotPwButton.setOnClickListener(new ChangePasswordClickListener(this));
        sendCheckButton.setOnClickListener(new SendCodeClickListener(this));
        checkCodeButton.setOnClickListener(new VerifyCodeClickListener(this));
        mobileEdit.setOnKeyListener(new EnterKeyListener(this));
        mobileEdit.addTextChangedListener(new MobileTextWatcher(this));
        newPwEdit.addTextChangedListener(new NewPasswordTextWatcher(this));
        changePwButton.setOnClickListener(new ChangePasswordListener(this));
        // The token is requested on every view creation so completeLogin usually finds
        // pendingAccount filled and can register without another request.
        fetchPushToken();
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Only the first grant result is checked; a denial or any other request code does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 6001 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            doLogin();
        }
    }

    /**
     * Binds every view, shows a masked saved id, wires the country radio, biometric and delete
     * buttons, and sets up the type 2 screen.
     */
    public final void initViews() {
        userIdEdit = rootView.findViewById(R.id.login_edit_UserID);
        passwordEdit = rootView.findViewById(R.id.login_edit_UserPW);
        TextInputLayout tfPW = rootView.findViewById(R.id.login_ll_pw);
        rememberCheckBox = rootView.findViewById(R.id.login_checkbox_remember);
        String cachedId;
        // Type 2 shows the saved login id and ticks remember; other types show the saved open id.
        // The last four characters are masked, e.g. A123456789 becomes A12345****.
        if (loginType == 2) {
            String tempId;
            if (AppConfig.getInstance().getLoginId() != null) {
                tempId = AppConfig.getInstance().getLoginId().trim();
                String origin = tempId.substring(0, tempId.length() - 4);
                String maskId = origin + "****";

                userIdEdit.setText(maskId);
                rememberCheckBox.setChecked(true);
                hasSavedId = true;
            } else
                hasSavedId = false;
        } else {
            if (AppConfig.getInstance().getOpenId() != null) {
                cachedId = AppConfig.getInstance().getOpenId().trim();
                String origin = cachedId.substring(0, cachedId.length() - 4);
                String maskId = origin + "****";

                userIdEdit.setText(maskId);
                hasSavedId = true;
            } else
                hasSavedId = false;
        }

        loginButton = rootView.findViewById(R.id.login_btn_login);
        mainLayout = rootView.findViewById(R.id.login_mainlayout);
        forgotPwButton = rootView.findViewById(R.id.login_btn_ForgotPW);
        sendCheckButton = rootView.findViewById(R.id.login_btn_SendCheck);
        checkCodeButton = rootView.findViewById(R.id.login_btn_CheckCode);
        changePwButton = rootView.findViewById(R.id.login_btn_ChangePW);
        passwordAreaButton = rootView.findViewById(R.id.login_btn_pw_area);
        checkCodeEdit = rootView.findViewById(R.id.login_edit_CheckCode);
        newPwEdit = rootView.findViewById(R.id.login_edit_NewPW);
        reNewPwEdit = rootView.findViewById(R.id.login_edit_ReNewPW);
        mobileEdit = rootView.findViewById(R.id.login_edit_UserMobile);
        mobileCodeEdit = rootView.findViewById(R.id.login_edit_UserMobileCode);
        TextView txtUserMobileCodePlus = (TextView) rootView.findViewById(R.id.login_txt_mobileCode_plus);
        mobileCodeGroup = rootView.findViewById(R.id.login_ll_mobile_code_radio_group);
        // The international choice shows the country-code field and its plus sign; the Taiwan
        // choice clears and hides them. Both recompute whether a code can be sent.
        mobileCodeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.login_ll_mobile_code_radio_international:
                        isTaiwanMobile = false;
                        mobileCodeEdit.setEnabled(true);
                        mobileCodeEdit.setVisibility(View.VISIBLE);
                        txtUserMobileCodePlus.setVisibility(View.VISIBLE);
                        LoginContentFragment.updateSendCodeState(LoginContentFragment.this);
                        break;
                    case R.id.login_ll_mobile_code_radio_taiwan:
                        mobileCodeEdit.setText("");
                        mobileCodeEdit.setEnabled(false);
                        mobileCodeEdit.setVisibility(View.GONE);
                        txtUserMobileCodePlus.setVisibility(View.GONE);
                        isTaiwanMobile = true;
                        LoginContentFragment.updateSendCodeState(LoginContentFragment.this);
                        break;
                    default:
                        break;
                }
            }
        });
        taiwanRadio = (RadioButton) rootView.findViewById(R.id.login_ll_mobile_code_radio_taiwan);
        bioButton = rootView.findViewById(R.id.login_btn_bio);
        bioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startBiometric();
            }
        });
        // Type 2 changes the description, hides forgot-password and shows the password-area button
        // and remember box.
        if (loginType == 2) {
            TextView tempText = rootView.findViewById(R.id.login_txt_description);
            tempText.setText("請先登入藍海會員帳號");
            forgotPwButton.setVisibility(View.GONE);
            passwordAreaButton.setVisibility(View.VISIBLE);
            rememberCheckBox.setVisibility(View.VISIBLE);
            // The biometric button appears only with a saved login id, a non-empty stored entry
            // for it, biometric login enabled and a check result of 2; only then can autoBioLogin
            // start the prompt at once.
            if (AppConfig.getInstance().getLoginId() != null) {
                if (!(settings.getBioLoginId(AppConfig.getInstance().getLoginId()).isEmpty()) && settings.isBioLogin()) {
                    if (biometricChecker.checkBiometricState(context, null) == 2) {
                        bioButton.setVisibility(View.VISIBLE);
                        if (autoBioLogin)
                            startBiometric();
                    }
                }
            }
        }
        forgotPwButton.setPaintFlags(forgotPwButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        Button btnDelete = rootView.findViewById(R.id.btnDelete);
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String jsonSend;
                // With a saved id, the stored full id is used, because the box only holds the
                // masked text.
                String idno = hasSavedId ?
                        (loginType == 2 ? settings.getLoginId() : settings.getOpenId()).trim()
                        : userIdEdit.getText().toString().trim();
                TrustSession.getInstance();
                String apiUrl = AppConfig.getInstance().getServiceUrl(22);
                SendData sendData = new SendData();
                sendData.idno = idno;
                jsonSend = StringHelpers.sendDataToJson(sendData);
                HttpRequest postRequest = StringHelpers.createItemAfterCall(logger, "LoginContentFragment", "updateStatus", "---刪除帳號 Request---", "LoginContentFragment");
                postRequest.useBig5 = true;
                postRequest.setPostRequest(apiUrl, jsonSend);
                // Only a null result counts as failure; any returned text, whatever it says, is
                // shown as a successful deletion with arg1 set to 0.
                postRequest.stringCallback = new HttpRequest.StringCallback() {

                    @Override
                    public void onStringResult(long l, String result) {
                        String errMsg = null;
                        if (result == null) {errMsg = "帳號刪除連線失敗，請稍候再試。";}
                        if (errMsg == null) {
                            logger.logInfo("LoginContentFragment", "Request result", "---刪除帳號 success---");
                            messageHandler.sendMessage(messageHandler.obtainMessage(2001, 0, 0, "帳號刪除成功！"));
                        } else {
                            StringHelpers.appendAndSend(StringHelpers.newBuilderWithTriple("error message:", errMsg, ", json:"), jsonSend, logger, "LoginContentFragment", "HttpRequest fail");
                            messageHandler.sendMessage(messageHandler.obtainMessage(2001, 1, 0, errMsg));
                        }
                    }
                };
                postRequest.start();
            }
        });
    }

    /**
     * Holds the fragment weakly so queued messages do not keep a destroyed fragment in memory.
     */
    public static class MessageHandler extends Handler {
        public final WeakReference<LoginContentFragment> fragmentRef;

        public MessageHandler(LoginContentFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }
        @Override
        public void handleMessage(Message msg) {
            LoginContentFragment fragment = fragmentRef.get();
            ScrollView sv_all;
            switch (msg.what) {
                // 以生物辨識取得的密碼登入
                case 1005: {
                    // Shows a progress dialog, then calls login on a new thread with the
                    // upper-cased saved login id and the decrypted password, passing TRUE where
                    // the certificate flow passes FALSE.
                    if (msg.obj != null) {
                        try {
                            String userPW = (String) msg.obj;
                            fragment.progressDialog = ProgressDialog.show(fragment.context, "", "登入中，請稍候");
                            Thread loginThread = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    String account = fragment.settings.getLoginId().toUpperCase();
                                    String password = userPW;
                                    fragment.logInCenter.login(Boolean.TRUE, account, password, fragment.context);
                                }
                            });
                            loginThread.start();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
                break;
                // Shows obj as a short toast; the biometric errors use this path.
                case 2002:
                    if (msg.obj != null)
                        Toast.makeText(fragment.context, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                // 登入成功
                case 9001:
                    // Closes the progress dialog, takes the saved open id or the typed id and
                    // stores it back as open_id.
                    if (fragment.progressDialog != null) {
                        if (fragment.progressDialog.isShowing()) {
                            fragment.progressDialog.dismiss();
                            fragment.progressDialog = null;
                        }
                    }
                    String userId;
                    if (fragment.hasSavedId)
                        userId = fragment.settings.getOpenId().trim().toUpperCase();
                    else
                        userId = StringHelpers.getUpperTrimmedText(fragment.userIdEdit);
                    fragment.settings.putString("open_id", userId, true);
                    try {
                        if (fragment.userIdEdit.getText() != null) {
                            fragment.logger.configLog(userId);
                        }
                    } catch (Exception ex3) {
                        LogCenter.getInstance().logInfo("LoginContentFragment", "MsgHandler Msg_Format01", ex3.getMessage());
                    }
                    // Type 1 sets retryCount to 1 and type 3 to 3; other types keep the current
                    // value. The raw password text is kept in the session.
                    SessionManager.getInstance().autoSaveEnabled = true;
                    if (fragment.loginType == 1) {
                        SessionManager.getInstance().retryCount = 1;
                    } else if (fragment.loginType == 3) {
                        SessionManager.getInstance().retryCount = 3;
                    }
                    SessionManager.getInstance().userAccount = userId;
                    SessionManager.getInstance().userPassword = fragment.passwordEdit.getText().toString();
                    // As in completeLogin, the host is matched by simple class name: MainActivity
                    // switches the drawer, OpenLoginActivity returns RESULT_OK with login_index.
                    if (fragment.getActivity().getClass().getSimpleName().equals("MainActivity")) {
                        MainActivity.needLogin = false;
                        ((MainActivity) fragment.getActivity()).drawerAdapter.selectItem(1);
                    } else if (fragment.getActivity().getClass().getSimpleName().equals("OpenLoginActivity")) {
                        Intent intent = new Intent();
                        intent.setClass(fragment.getActivity(), OpenOptionActivity.class);
                        intent.putExtra("login_index", fragment.loginIndex);
                        fragment.getActivity().setResult(Activity.RESULT_OK, intent);
                        fragment.getActivity().finish();
                    }
                    break;
                // arg1 goes to showAlertDialog as its code: senders here use 1 for errors and 0
                // for the delete success message.
                case 2001:
                    int errorCode = msg.arg1;
                    String errorMsg = (String) msg.obj;
                    if (fragment.progressDialog != null) {
                        if (fragment.progressDialog.isShowing()) {
                            fragment.progressDialog.dismiss();
                            fragment.progressDialog = null;
                        }
                    }
                    CommonUtils.showAlertDialog(errorCode, null, errorMsg, fragment.context);
                    break;
                // 進入設定新密碼畫面
                case 9003:
                {
                    // Shows the new-password section and scrolls far down, since ScrollView clamps
                    // the value to its content, then hides the login sections.
                    if (fragment.progressDialog != null) {
                        if (fragment.progressDialog.isShowing()) {
                            fragment.progressDialog.dismiss();
                            fragment.progressDialog = null;
                        }
                    }
                    fragment.rootView.findViewById(R.id.login_ll_NewPW).setVisibility(View.VISIBLE);
                    sv_all = fragment.rootView.findViewById(R.id.scrollView);
                    sv_all.scrollTo(0, 10000);
                    fragment.rootView.findViewById(R.id.login_ll_description).setVisibility(View.GONE);
                    fragment.rootView.findViewById(R.id.login_ll_id).setVisibility(View.GONE);
                    fragment.rootView.findViewById(R.id.login_ll_pw).setVisibility(View.GONE);
                    fragment.rootView.findViewById(R.id.login_ll_login).setVisibility(View.GONE);
                    fragment.rootView.findViewById(R.id.login_ll_CheckCode).setVisibility(View.GONE);
                }
                break;
                // 回到登入畫面
                case 9005:
                    // Restores the login sections, clears the mobile, code and new-password
                    // fields, and hides the change-password section.
                    fragment.rootView.findViewById(R.id.login_ll_description).setVisibility(View.VISIBLE);
                    fragment.rootView.findViewById(R.id.login_ll_id).setVisibility(View.VISIBLE);
                    fragment.rootView.findViewById(R.id.login_ll_pw).setVisibility(View.VISIBLE);
                    fragment.rootView.findViewById(R.id.login_ll_login).setVisibility(View.VISIBLE);
                    fragment.rootView.findViewById(R.id.login_ll_CheckCode).setVisibility(View.VISIBLE);
                    fragment.mobileEdit.setText("");
                    fragment.checkCodeEdit.setText("");
                    fragment.newPwEdit.setText("");
                    fragment.reNewPwEdit.setText("");
                    fragment.rootView.findViewById(R.id.login_ll_ChangePW).setVisibility(View.GONE);
                    break;
                // 驗證碼已送出
                case 9004:
                    // Hides the change-password and new-password sections and shows the check-code
                    // section.
                    fragment.rootView.findViewById(R.id.login_ll_ChangePW).setVisibility(View.GONE);
                    fragment.rootView.findViewById(R.id.login_ll_NewPW).setVisibility(View.GONE);
                    fragment.rootView.findViewById(R.id.login_ll_CheckCode).setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The request completes asynchronously; a successful token is stored in
     * settings.pendingAccount, which completeLogin reads, and a failure is only logged.
     */
    public final void fetchPushToken() {
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(
                new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        if (task.isSuccessful()) {
                            String token = task.getResult();
                            settings.pendingAccount = token;
                            return;
                        }
                        logger.logInfo("LoginContentFragment", "getTokenFromFirebase", StringHelpers.newBuilderWith("getInstanceId failed:").append(task.getException()).toString());
                    }
                }
        );
    }

    @TargetApi(23)
    public final void startBiometric() {
        String account;
        account = AppConfig.getInstance().getLoginId();
        account = account.toUpperCase().trim();
        final String bioAccount = account;
        try {
            Cipher mCipher = app.util.CommonUtils.getCipher(Cipher.DECRYPT_MODE);
            // The confirm-only dialog turns biometric login off, removes the stored entry and hint
            // flag, deletes the key and hides the button.
            if (mCipher == null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(R.string.hint);
                String goalString;
                goalString = getString(R.string.login_bio_changed);
                builder.setMessage(goalString);
                builder.setPositiveButton(R.string.btn_confirm, (dialogInterface, i) -> {
                    settings.setBioLogin(false);
                    settings.removeBioLoginId(bioAccount);
                    app.util.CommonUtils.deleteKey();
                    settings.setBioHint(bioAccount, false);
                    bioButton.setVisibility(View.GONE);
                    dialogInterface.dismiss();
                });
                builder.setCancelable(false);
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            } else {
                // Wrapping the cipher lets onAuthenticationSucceeded receive the same cipher to
                // decrypt the stored password.
                BiometricPrompt.CryptoObject bioCipher = new BiometricPrompt.CryptoObject(mCipher);
                biometricPrompt = new BiometricPrompt(requireActivity(), biometricChecker.createExecutor(), biometricCallback);
                String title, subTitle, description, cancelText;
                String encryptAccount = settings.getLoginId();
                // The subtitle shows the login id with its last four characters replaced by
                // asterisks.
                encryptAccount = encryptAccount.substring(0, encryptAccount.length() - 4) + "****";
                title = getString(R.string.login_btnLogin) + "「" + getString(R.string.app_name) + "」";
                subTitle = encryptAccount;
                description = getString(R.string.login_bio_description);
                cancelText = getString(R.string.btn_cancel);

                // build() checks the title, the authenticator combination and the cancel text and
                // throws into the catch below.
                promptInfo = new BiometricPrompt.PromptInfo.Builder()
                        .setTitle(title)
                        .setSubtitle(subTitle)
                        .setDescription(description)
                        .setNegativeButtonText(cancelText)
                        .setConfirmationRequired(false)
                        .setDeviceCredentialAllowed(false)
                        .build();
                biometricPrompt.authenticate(promptInfo, bioCipher);
            }
        } catch (Exception ex2) {
            LogCenter.getInstance().logError("LoginContentFragment", ".initBiometric", ex2.getMessage());
            //在mainThread中做顯示或操作GUI的動作。
            messageHandler.sendMessage(messageHandler.obtainMessage(2002, 1, 0, getString(R.string.login_bio_init_error)));
        }
    }

    /**
     * The progress dialog is shown only on a live activity; the handler cases and the callbacks
     * dismiss it.
     */
    public final void doLogin() {
        if (!getActivity().isFinishing())
            progressDialog = ProgressDialog.show(getActivity(), "", "登入中，請稍候");

        String userId = "";
        String userPW = passwordEdit.getText().toString().trim();
        switch (loginType) {
            case 1:
                // An empty id or trimmed password stops here; code 2001 closes the progress dialog
                // and shows the alert.
                if ((hasSavedId ? settings.getOpenId().trim().toUpperCase() : StringHelpers.getUpperTrimmedText(userIdEdit)).isEmpty() || userPW.isEmpty()) {
                    messageHandler.sendMessage(messageHandler.obtainMessage(2001, 1, 0, "登入失敗：請輸入正確的帳號及密碼"));
                    return;
                }
                // userId is assigned before configLog, so if logging setup throws, the request
                // still uses the id.
                try {
                    if (userIdEdit.getText() != null) {
                        if (hasSavedId)
                            userId = settings.getOpenId().trim().toUpperCase();
                        else
                            userId = userIdEdit.getText().toString().trim().toUpperCase();
                        logger.configLog(userId);
                    }
                } catch (Exception ex2) {
                }
                // Type 1 sends the id, the MD5 of the untrimmed password, the program path and the
                // local IP to gateway URL 5; OnlineLoginCallback handles the reply.
                String postUrl = settings.getGatewayUrl(5);
                EddaInputData inputData = new EddaInputData();
                inputData.Program = settings.getEddaPath(5);
                inputData.IDNO = userId;
                inputData.Password = app.util.CommonUtils.md5(passwordEdit.getText().toString());
                inputData.ClientIP = settings.getLocalIp();
                String jsonCreate = StringHelpers.eddaDataToJson(inputData);
                HttpRequest postRequest = StringHelpers.createItemAfterCall(logger, "LoginContentFragment", "checkSecuritiesNewCustPW", "---驗證證券新戶密碼 Request---", "LoginContentFragment");
                postRequest.setPostRequest(postUrl, jsonCreate);
                postRequest.stringCallback = new OnlineLoginCallback(this, jsonCreate);
                postRequest.start();
                break;
            case 2:
                // Type 2 hands the trimmed password to LoginTask on its own thread.
                new Thread(new LoginTask(this, userPW)).start();
                break;
            case 3:
                if ((hasSavedId ? settings.getOpenId().trim().toUpperCase() : StringHelpers.getUpperTrimmedText(userIdEdit)).isEmpty() || userPW.isEmpty()) {
                    messageHandler.sendMessage(messageHandler.obtainMessage(2001, 1, 0, "登入失敗：請輸入正確的帳號及密碼"));
                    return;
                }
                try {
                    if (userIdEdit.getText() != null) {
                        if (hasSavedId)
                            userId = settings.getOpenId().trim().toUpperCase();
                        else
                            userId = userIdEdit.getText().toString().trim().toUpperCase();
                        logger.configLog(userId);
                    }
                } catch (Exception ex3) {
                }
                // Type 3 sends only the id to sub-service URL 3; TrustLoginCallback receives the
                // id and the request JSON.
                InputData inputData2 = new InputData();
                inputData2.idno = userId;
                // jsonCreate, postUrl and postRequest were declared in case 1; a switch block is
                // one scope, so case 3 assigns them fresh.
                jsonCreate = StringHelpers.inputDataToJson(inputData2);
                postUrl = settings.getSubServiceUrl(3);
                postRequest = StringHelpers.createItemAfterCall(logger, "LoginContentFragment", "queryIsAlreadyHaveOnlinePW", "---登入 Request---", "LoginContentFragment");
                postRequest.useBig5 = true;
                postRequest.setPostRequest(postUrl, jsonCreate);
                postRequest.stringCallback = new TrustLoginCallback(this, userId, jsonCreate);
                postRequest.start();
                break;
            default:
                break;
        }
    }
}
