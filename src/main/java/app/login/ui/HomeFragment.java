/*
 * Shows the home screen of feature buttons and runs the login flow, either by password through a
 * certificate step or by a biometric prompt that decrypts a stored password. LogInCenter reports
 * outcomes through the LoginCallback built here, and most outcomes are posted to HomeHandler,
 * which runs on the main looper and shows toasts, alert dialogs or the progress dialog. On the
 * biometric path, initBiometric opens the prompt with a decrypt Cipher, authCallback decrypts the
 * stored Base64 value and posts it as message 1005, and the handler then starts logInCenter.login
 * on a new thread. The progressDialog field is shared by these paths, and several of them dismiss
 * it and set it to null before showing a result.
 */
package app.login.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.velrilio.capitalmobiwizard.MainActivity;
import com.velrilio.capitalmobiwizard.R;
import com.velrilio.capitalmobiwizard.include.GarsaRexAccount;
import com.velrilio.capitalmobiwizard.main.LogInCenter;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.cert.AppConfig;
import app.cert.CertCenter;
import app.cert.LogCenter;
import app.cert.MessageSink;
import app.cert.SessionManager;
import app.http.CommonUtils;
import app.http.SecurityHelper;

import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executor;

import javax.crypto.Cipher;

/**
 * Each button gets its own listener class, which receives this fragment and reads its public
 * fields such as context, analytics and appConfig.
 */
public class HomeFragment extends Fragment {
    public ImageView garsaRexButton, loanButton, teldaDexButton, valvobexButton, loanDetailButton, convertibleBondButton,
            ipaButton, stockOptionButton, stockOptionDetailButton, securityLendingButton, internetFortuneButton, modifyDataButton;
    public TextView testEnvironmentText;
    public View rootView;
    public FirebaseAnalytics analytics;
    public LogCenter logCenter;
    public Context context;
    public Intent homeIntent;
    public ProgressDialog progressDialog = null;
    /**
     * Set to true in onCreateView only when a biometric login is stored, enabled and supported by
     * the device. onLogout clears it again.
     */
    public boolean bioLoginActive = false;
    /**
     * Static, so one prompt reference is shared by all instances. initBiometric replaces it each
     * time, and authCallback uses it to cancel when the negative button is pressed.
     */
    public static BiometricPrompt biometricPrompt;
    public BiometricPrompt.PromptInfo promptInfo;
    /**
     * Every UI result of the login flow goes through this handler, so callbacks from other threads
     * end up on the main looper.
     */
    public final Handler handler = new HomeHandler(this);
    public final SecurityHelper biometricHelper = new SecurityHelper();
    /**
     * LogInCenter reports each login outcome through this callback. The password path reaches it
     * through onLoginRequest, and the biometric path through message 1005.
     */
    public final LogInCenter logInCenter = new LogInCenter(new LogInCenter.LoginCallback() {
        @Override
        public void onLoginSuccess() {
            HomeFragment.onLoginSuccess(HomeFragment.this);
        }

        @Override
        public void onLoginRequest(String loginId, final String password, final boolean fromOpen) {
            // With no entries in the session's order list, the certificate flow is skipped and a
            // plain error alert is posted instead. With one or more entries, both the success and
            // the flag-error outcome of the certificate flow continue to a password login.
            java.util.Vector<app.http.OrderRecord> account = SessionManager.getInstance().httpSettings.allOrders;
            if (account.isEmpty()) {
                handler.sendMessage(handler.obtainMessage(2001, "取得帳號失敗"));
            } else {
                CertCenter.getInstance().startCertFlow(loginId, context, false, false, new MessageSink() {
                    @Override
                    public void showInfo(String loginId) {
                        LogCenter.getInstance().logInfo(AppConfig.getInstance().cachedId, "HomeFragment.certSuccess", "certSuccess");
                        logInCenter.login(false, loginId, password, context);
                    }

                    @Override
                    public void showError(String loginId) {
                        LogCenter.getInstance().logInfo(AppConfig.getInstance().cachedId, "HomeFragment.certFlagError", "certFlagError");
                        logInCenter.login(false, loginId, password, context);
                    }

                    @Override
                    public void showDialog(String loginId, String message, boolean isBack) {
                        LogCenter.getInstance().logInfo(AppConfig.getInstance().cachedId, "HomeFragment.certError", message);
                        // A cancel of certificate activation that started from the open flow still
                        // counts as a successful login. Any other message is shown as an alert.
                        if (message.equals("取消開通憑證") && fromOpen) {
                            HomeFragment.onLoginSuccess(HomeFragment.this);
                        } else {
                            handler.sendMessage(handler.obtainMessage(2001, message));
                        }
                    }
                });
            }
        }

        @Override
        public void onWarning(String title, String message) {
            HomeFragment.showLoginError(HomeFragment.this, message);
        }

        @Override
        public void onLoginError(String title, String message) {
            // This dialog cannot be cancelled. The positive button opens the change-password page
            // in a Custom Tab, and the negative button continues as a successful login.
            AlertDialog.Builder alertDialogBase = new AlertDialog.Builder(context);
            alertDialogBase.setCancelable(false);
            alertDialogBase.setTitle(R.string.hint);
            alertDialogBase.setIcon(R.drawable.ic_dialog_alert);
            alertDialogBase.setMessage(message);
            alertDialogBase.setPositiveButton(R.string.login_change_now, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    String uri = AppConfig.getInstance().getChangePasswordUrl();
                    // Setting the top byte makes the toolbar colour fully opaque. For example,
                    // 0x00336699 | 0xFF000000 gives 0xFF336699.
                    Integer toolbarColor = context.getColor(R.color.primaryColor) | 0xFF000000;
                    Integer secondaryColor = context.getColor(R.color.primaryDarkColor);
                    Intent customTabIntent = new Intent(Intent.ACTION_VIEW);

                    // The colour bundle is stored in a SparseArray keyed by colour scheme. It is
                    // passed as COLOR_SCHEME_PARAMS below.
                    SparseArray<Bundle> menuItems = new SparseArray<>();
                    Bundle bundleForSize = new Bundle();
                    if (toolbarColor != null) {
                        bundleForSize.putInt("android.support.customtabs.extra.TOOLBAR_COLOR", toolbarColor);
                    }
                    if (secondaryColor != null) {
                        bundleForSize.putInt("android.support.customtabs.extra.SECONDARY_TOOLBAR_COLOR", secondaryColor);
                    }
                    menuItems.put(2, bundleForSize);

                    // Under the Custom Tabs protocol, the SESSION extra must be present, even with
                    // a null binder, for a browser to open the URL as a Custom Tab and not as a
                    // plain view.
                    if (!customTabIntent.hasExtra("android.support.customtabs.extra.SESSION")) {
                        Bundle bundle = new Bundle();
                        bundle.putBinder("android.support.customtabs.extra.SESSION", null);
                        customTabIntent.putExtras(bundle);
                    }
                    customTabIntent.putExtra("android.support.customtabs.extra.EXTRA_ENABLE_INSTANT_APPS", true);

                    Bundle optionsBundle = new Bundle();
                    optionsBundle.putSparseParcelableArray("androidx.browser.customtabs.extra.COLOR_SCHEME_PARAMS", menuItems);
                    customTabIntent.putExtras(optionsBundle);
                    customTabIntent.putExtra("androidx.browser.customtabs.extra.SHARE_STATE", 0);
                    customTabIntent.setData(Uri.parse(uri));
                    context.startActivity(customTabIntent, null);
                    dialog.dismiss();
                }
            });
            alertDialogBase.setNegativeButton(R.string.login_change_next_time, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Choosing "next time" finishes the login exactly as a success does, including
                    // dismissing the progress dialog and starting homeIntent.
                    HomeFragment.onLoginSuccess(HomeFragment.this);
                }
            });
            // The dialog is shown only while the hosting activity exists and is not finishing.
            // This avoids showing a window on an activity that is going away.
            if (getActivity() != null && !getActivity().isFinishing()) {
                alertDialogBase.show();
            }
        }

        @Override
        public void onLogout() {
            // The stored biometric state for the session account is wiped, so the next login must
            // use the password. The user is then told that the biometric password failed.
            appConfig.setBioLogin(false);
            appConfig.removeBioLoginId(SessionManager.getInstance().userAccount);
            appConfig.setBioHint(SessionManager.getInstance().userAccount, false);
            bioLoginActive = false;
            HomeFragment.showLoginError(HomeFragment.this, getString(R.string.login_bio_password_failed));
        }

        @Override
        public void onSessionTimeout() {
            // This dialog has only a positive button and cannot be cancelled, so the only way out
            // is the change-password page.
            AlertDialog.Builder alertDialogBase = new AlertDialog.Builder(context);
            alertDialogBase.setCancelable(false);
            alertDialogBase.setTitle(R.string.hint);
            alertDialogBase.setIcon(R.drawable.ic_dialog_alert);
            alertDialogBase.setMessage(alertDialogBase.getContext().getText(R.string.login_first_login));
            alertDialogBase.setPositiveButton(R.string.login_change_now, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    String uri = AppConfig.getInstance().getChangePasswordUrl();
                    Intent customTabIntent = new Intent(Intent.ACTION_VIEW);

                    if (!customTabIntent.hasExtra("android.support.customtabs.extra.SESSION")) {
                        Bundle bundle = new Bundle();
                        bundle.putBinder("android.support.customtabs.extra.SESSION", null);
                        customTabIntent.putExtras(bundle);
                    }
                    customTabIntent.putExtra("android.support.customtabs.extra.EXTRA_ENABLE_INSTANT_APPS", true);
                    customTabIntent.putExtra("androidx.browser.customtabs.extra.SHARE_STATE", 0);

                    // The intent is launched the way CustomTabsIntent.launchUrl does it rather than
                    // context.startActivity directly.
                    customTabIntent.setData(Uri.parse(uri));
                    ContextCompat.startActivity(context, customTabIntent, null);
                    dialog.dismiss();
                }
            });
            if (getActivity() != null && !getActivity().isFinishing()) {
                alertDialogBase.show();
            }
        }
    });

    public AppConfig appConfig;

    /**
     * Field initializers run before this body, but the callbacks above read appConfig only when
     * LogInCenter calls them, which is after construction.
     */
    public HomeFragment() {
        appConfig = AppConfig.getInstance();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result of RESULT_OK with a Position extra switches MainActivity to that screen. A
        // Position of -1, which is the default when the key is missing, changes nothing.
        if (resultCode == Activity.RESULT_OK) {
            Bundle bundle = data.getExtras();
            int position = bundle.getInt("Position", -1);
            if (position != -1) {
                MainActivity.instance.showScreen(position);
            }
        }
    }

    /**
     * Nothing is written to outState.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The attached context is stored here and used by the dialogs, toasts, login calls and
        // listeners of this fragment.
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_nav_home_option, container, false);
        analytics = FirebaseAnalytics.getInstance(getActivity());
        logCenter = LogCenter.getInstance();
        GarsaRexAccount ooAccount = GarsaRexAccount.getInstance();
        // Any exception from reading the OOID or configuring the log is ignored, so creating the
        // view still goes on.
        try {
            if (ooAccount.getOOID() != null) {
                logCenter.configLog(ooAccount.getOOID());
            }
        } catch (Exception ignored) {
        }

        if (appConfig.getLoginId() != null) {
            // Biometric login is active only when a login id exists, a stored biometric value for
            // it is non-empty, biometric login is enabled, and checkBiometricState returns 2.
            if ((!appConfig.getBioLoginId(appConfig.getLoginId()).isEmpty() && appConfig.isBioLogin()) && biometricHelper.checkBiometricState(getContext(), null) == 2) {
                bioLoginActive = true;
            }
        }

        getActivity().setTitle("範例App");
        garsaRexButton = rootView.findViewById(R.id.home_btn_garsarex);
        loanButton = rootView.findViewById(R.id.home_btn_loan);
        teldaDexButton = rootView.findViewById(R.id.home_btn_teldadex);
        loanDetailButton = rootView.findViewById(R.id.home_btn_loan_detail);
        valvobexButton = rootView.findViewById(R.id.home_btn_valvobex);
        convertibleBondButton = rootView.findViewById(R.id.home_btn_Convertible_bond_options);
        ipaButton = rootView.findViewById(R.id.home_btn_ipa);
        stockOptionButton = rootView.findViewById(R.id.home_btn_stockoption);
        stockOptionDetailButton = rootView.findViewById(R.id.home_btn_stockoption_detail);
        securityLendingButton = rootView.findViewById(R.id.home_btn_securityLending);
        internetFortuneButton = rootView.findViewById(R.id.home_btn_internert_fortune);
        modifyDataButton = rootView.findViewById(R.id.home_btn_modify_data);
        testEnvironmentText = rootView.findViewById(R.id.txt_TestEnvironment);
        if (AppConfig.testMode) {
            testEnvironmentText.setVisibility(View.VISIBLE);
        } else {
            testEnvironmentText.setVisibility(View.GONE);
        }
        //開戶
        garsaRexButton.setOnClickListener(new OpenAccountClickListener(this));

        //融資
        loanButton.setOnClickListener(new LoanClickListener(this));

        //線上下單對帳
        teldaDexButton.setOnClickListener(new TeldaDexClickListener(this));

        //存摺
        valvobexButton.setOnClickListener(new ValvoBexClickListener(this));

        //融資明細
        loanDetailButton.setOnClickListener(new LoanDetailClickListener(this));

        //可轉債
        convertibleBondButton.setOnClickListener(new CbasClickListener(this));

        //IPA
        ipaButton.setOnClickListener(new IpaClickListener(this));

        //選擇權
        stockOptionButton.setOnClickListener(new TeldaDexStockOptionClickListener(this));

        //了解股權選擇權
        stockOptionDetailButton.setOnClickListener(new StockOptionClickListener(this));

        //網際發財
        internetFortuneButton.setOnClickListener(new InternetFortuneClickListener(this));

        //借券
        securityLendingButton.setOnClickListener(new LoanAreaClickListener(this));

        //修改開戶資料
        modifyDataButton.setOnClickListener(new ModifyOpenDataListener(this));

        //帶有 intent 參數時自動點擊 IPA
        if (getArguments() != null && !(getArguments().getString("intent", "").equals(""))) {
            // The message is queued on the main looper, so it is handled after onCreateView
            // returns, once ipaButton and its listener are set. It is posted only when the intent
            // argument is a non-empty string.
            Message msg = handler.obtainMessage(9001);
            handler.sendMessage(msg);
        }

        return rootView;
    }

    /**
     * Ends every successful login. It dismisses the progress dialog, points logging at the session
     * account if that account is not null, and sets the session flags.
     */
    public static void onLoginSuccess(HomeFragment fragment) {
        if (fragment.progressDialog != null && fragment.progressDialog.isShowing()) {
            fragment.progressDialog.dismiss();
            fragment.progressDialog = null;
        }
        String loginId = SessionManager.getInstance().userAccount;
        if (loginId != null) {
            try {
                fragment.logCenter.configLog(loginId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        SessionManager.getInstance().autoSaveEnabled = true;
        SessionManager.getInstance().retryCount = 2;

        Toast.makeText(fragment.context, "登入成功", Toast.LENGTH_SHORT).show();
        // When CommonUtils.hasOrders is true, homeIntent is started. Otherwise an alert with
        // No_Token_info is posted through message 2001.
        boolean hasToken = CommonUtils.hasOrders();
        if (hasToken) {
            fragment.context.startActivity(fragment.homeIntent);
        } else {
            fragment.handler.sendMessage(fragment.handler.obtainMessage(2001, 1, 0, fragment.getString(R.string.No_Token_info)));
        }
    }

    /**
     * Starts biometric login for the stored login id, upper-cased and trimmed. A null cipher from
     * getCipher leads to the login_bio_changed dialog and not to the prompt.
     */
    public static void initBiometric(final HomeFragment fragment) {
        final String loginId = AppConfig.getInstance().getLoginId().toUpperCase().trim();
        try {
            Cipher cipher = app.util.CommonUtils.getCipher(Cipher.DECRYPT_MODE);
            if (cipher == null) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(fragment.context);
                dialog.setTitle(R.string.hint);
                String msg = fragment.getString(R.string.login_bio_changed);
                dialog.setMessage(msg);
                // ConfirmDialogListener receives the fragment and the normalised login id, and it
                // handles the confirm button.
                dialog.setPositiveButton(R.string.btn_confirm, new ConfirmDialogListener(fragment, loginId));
                dialog.setCancelable(false);
                dialog.create().show();
            } else {
                Executor executor = fragment.biometricHelper.createExecutor();
                biometricPrompt = new BiometricPrompt(fragment.requireActivity(), executor, fragment.authCallback);
                BiometricPrompt.CryptoObject cryptoObject = new BiometricPrompt.CryptoObject(cipher);
                String cachedId = fragment.appConfig.getLoginId();
                // Masks the last four characters for the subtitle. For example, "A123456789"
                // becomes "A12345****".
                cachedId = cachedId.substring(0, cachedId.length() - 4) + "****";
                String title = fragment.getString(R.string.login_btnLogin) + "「" + fragment.getString(R.string.app_name) + "」";
                String desc = fragment.getString(R.string.login_bio_description);
                String negative = fragment.getString(R.string.btn_cancel);
                // build() checks the title, the authenticator combination and the negative text
                // and throws before the PromptInfo is made. The throw is caught below and
                // reported as the init-error toast.
                fragment.promptInfo = new BiometricPrompt.PromptInfo.Builder().setTitle(title).setSubtitle(cachedId)
                        .setDescription(desc).setNegativeButtonText(negative).setConfirmationRequired(false)
                        .setDeviceCredentialAllowed(false).build();
                // The cipher is wrapped in a CryptoObject, so a successful authentication returns
                // it in the result, where authCallback uses it to decrypt.
                biometricPrompt.authenticate(fragment.promptInfo, cryptoObject);
            }
        } catch (Exception e) {
            // Any failure while setting up the prompt is logged and shown as the init-error toast
            // through message 2002.
            LogCenter.getInstance().logError("HomeFragment", ".initBiometric", e.getMessage());
            fragment.handler.sendMessage(fragment.handler.obtainMessage(2002, 1, 0, fragment.getString(R.string.login_bio_init_error)));
        }
    }

    /**
     * Reports a login failure. It clears the progress dialog first, so the alert is not left
     * behind a spinner.
     */
    public static void showLoginError(HomeFragment fragment, String message) {
        if (fragment.progressDialog != null && fragment.progressDialog.isShowing()) {
            fragment.progressDialog.dismiss();
            fragment.progressDialog = null;
        }
        fragment.handler.sendMessage(fragment.handler.obtainMessage(2001, 1, 0, message));
    }

    public static class HomeHandler extends Handler {
        /**
         * A weak reference, so queued messages do not keep a destroyed fragment alive. Once the
         * fragment is collected, messages are dropped.
         */
        public final WeakReference<HomeFragment> homeRef;

        public HomeHandler(HomeFragment fragment) {
            super(Looper.getMainLooper());
            homeRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            HomeFragment fragment = homeRef.get();
            if (fragment != null) {
                switch (msg.what) {
                    case 2002:
                        if (msg.obj != null) {
                            String message = (String) msg.obj;
                            Toast.makeText(fragment.context, message, Toast.LENGTH_SHORT).show();
                        }
                        break;
                    // Shows the progress dialog, then runs login with the first argument true on a
                    // new thread, using the upper-cased login id and the decrypted password in
                    // obj. The password path calls login with false.
                    case 1005:
                        if (msg.obj != null) {
                            String cachedPwd = (String) msg.obj;
                            try {
                                fragment.progressDialog = ProgressDialog.show(fragment.context, "", "登入中，請稍候");
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        fragment.logInCenter.login(true, fragment.appConfig.getLoginId().toUpperCase(), cachedPwd, fragment.context);
                                    }
                                }).start();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    case 9001:
                        fragment.ipaButton.callOnClick();
                        break;
                    // arg1 is passed on as the first argument of showAlertDialog. Senders that use
                    // obtainMessage(2001, obj) leave it at 0, while the others set it to 1.
                    case 2001:
                        int shortMessage = msg.arg1;
                        String longMessage = (String) msg.obj;
                        if (fragment.progressDialog != null && fragment.progressDialog.isShowing()) {
                            fragment.progressDialog.dismiss();
                            fragment.progressDialog = null;
                        }
                        CommonUtils.showAlertDialog(shortMessage, null, longMessage, fragment.context);
                        break;
                }
            }
        }
    }

    public BiometricPrompt.AuthenticationCallback authCallback = new BiometricPrompt.AuthenticationCallback() {
        @Override
        public void onAuthenticationError(int errorCode, CharSequence errString) {
            // Every authentication error is posted as a toast. Only a press of the negative button
            // also cancels the prompt.
            Message msg = handler.obtainMessage(2002, 1, 0, errString);
            handler.sendMessage(msg);
            if (errorCode == BiometricPrompt.ERROR_NEGATIVE_BUTTON) {
                biometricPrompt.cancelAuthentication();
            }
        }

        @Override
        public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
            try {
                String cachedId = AppConfig.getInstance().getLoginId().toUpperCase().trim();
                // The value stored under the normalised login id is Base64. It is decoded and then
                // decrypted with the cipher that the authentication unlocked, and the result is
                // read as UTF-8.
                byte[] encrypt = app.util.CommonUtils.base64Decode(appConfig.getBioLoginId(cachedId));
                byte[] decrypt = result.getCryptoObject().getCipher().doFinal(encrypt);
                String cachedPwd = new String(decrypt, StandardCharsets.UTF_8);
                Message msgAuth = handler.obtainMessage(1005, 1, 0, cachedPwd);
                handler.sendMessage(msgAuth);
            } catch (Exception e) {
                // A decrypt failure is logged and shown to the user as a toast. No login is
                // started.
                logCenter.logError("HomeFragment", "BiometricPrompt.onAuthenticationSucceeded", e.getMessage());
                e.printStackTrace();
                handler.sendMessage(handler.obtainMessage(2002, 1, 0, getString(R.string.login_bio_init_error)));
            }
        }

        // Nothing is posted for a rejected attempt, so only onAuthenticationError and
        // onAuthenticationSucceeded reach the handler.
        @Override
        public void onAuthenticationFailed() {
        }
    };
}
