/*
 * Connects a WebView page to native certificate, signing and encryption work. attach registers
 * this object under two JavaScript interface names. Most bridge methods set processing, wrap the
 * page's callback name in a CallbackResultHandler and submit a task to crypto.executor; a few call
 * crypto directly. The result comes back through callJs, which runs the named JavaScript function
 * on the WebView's thread. Inner handler classes let tasks ask the user for passwords, certificate
 * choices and confirmations; every dialog they open is kept in dialogs so detach can dismiss it.
 * attach must run before any bridge call, and destroy ends the client.
 */
package com.welnotix.twid.client;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.EditText;

import com.welnotix.async.AsyncFunction;
import com.welnotix.async.Result;
import com.welnotix.async.ResultCallback;
import com.welnotix.async.ValueSink;
import com.welnotix.twid.cert.CertService;
import com.welnotix.twid.cert.CertService2;
import com.welnotix.twid.cert.Event;
import com.welnotix.twid.component.AppInfo;
import com.welnotix.twid.core.R;
import com.welnotix.twid.database.model.CertDetail;
import com.welnotix.twid.database.model.OtherCertInfo;
import com.welnotix.twid.database.model.WebComAccount;
import com.welnotix.twid.database.type.CertType;
import com.welnotix.twid.database.type.CsrOptions;
import com.welnotix.twid.certchooser.CertChooserDialog;
import com.welnotix.twid.ui.CertDetailView;
import com.welnotix.twid.certchooser.SignerDialog;
import com.welnotix.twid.util.CommonUtil;
import com.welnotix.twid.util.DeviceInfo;
import com.welnotix.twid.util.DialogUtil;
import com.welnotix.twid.util.EventBusHelper;
import com.welnotix.twid.util.KeyboardUtil;

import org.json.JSONObject;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public class TwidBrowserClient {
    private static final org.slf4j.Logger LOG = org.slf4j.LoggerFactory.getLogger(TwidBrowserClient.class);
    /**
     * Allows a plain or dotted JavaScript name that does not end in a dot. For example "cb" and
     * "app.onDone" match, while "cb.", "1cb" and "cb()" do not. callJs drops any callback name
     * that fails this check, so a page cannot inject arbitrary script text through the name.
     */
    private static final Pattern JS_IDENTIFIER_PATTERN = Pattern.compile("^[$A-Za-z_](?:[$0-9A-Za-z_.]*[$0-9A-Za-z_])?$");

    /**
     * Every dialog opened through this client is added here so detach can dismiss whatever is
     * still showing. PasswordDialogCallback.onDismiss removes entries again.
     */
    public Set<DialogInterface> dialogs = new HashSet<>();

    /**
     * for webview
     */
    public static final String MOBILE_INTERFACE_NAME = "mobile";
    /**
     * attach registers the same object under both names, so page script can reach the same bridge
     * methods through either global.
     */
    public static final String TWID_INTERFACE_NAME = "twidMobile";

    public Context context;
    public CertService2 certStore;
    public CertAdapter certProvider;
    public TaskScheduler authDelegate;

    public AppInfo settings;
    public CertService certService;
    public DetailProvider certRepository;
    public WebComAccount webInfo;
    public OnExitWebviewListener exitWebviewListener;
    public OnChangeWebListener changeWebListener;
    public CertProcessListener certProcessListener;
    public LocalAuthDelegate localAuthDelegate;
    public WebView webView;
    public String lastUrl;

    public OnRequestPermissionListener permissionListener;

    public BrowserClientProvider callbackHandler;

    public int maxRetries;

    /**
     * Bridge methods set this to true when they start work, and callJs resets it to false when a
     * result is delivered. It is volatile because JavaScript interface calls arrive on a WebView
     * background thread, tasks run on the executor, and isProcessing may be read from elsewhere.
     */
    public volatile boolean processing;

    public int pendingCount;

    /**
     * Normalises page-supplied text. null becomes "", "  NULL " becomes "" (the comparison ignores
     * case after trimming), and " abc " becomes "abc".
     */
    public static String sanitize(String string) {
        if (string == null) {
            return "";
        }
        string = string.trim();
        if (string.equalsIgnoreCase("null")) {
            return "";
        }
        return string;
    }

    /**
     * Button handler for password dialogs. It validates the entry field on the positive button and
     * hands the trimmed value to onConfirm through the password field; any other button calls
     * onCancel. Each failed check shows a warning whose dismissal calls onDismiss, which calls
     * onConfirm again. A subclass can therefore re-prompt by checking whether password is still
     * unset.
     */
    public abstract class PasswordDialogCallback extends DialogUtil.ViewClickListener implements DialogInterface.OnDismissListener {
        public String password;

        /**
         * When false, the dialog only verifies an existing password. When true (set by the byte
         * constructor), it also checks the minimum length and the confirmation field.
         */
        private boolean setMode = false;

        public abstract void onConfirm();

        public abstract void onCancel();

        /**
         * Subclass hook that runs before the main password field is read. Returning false stops
         * processing, so the subclass is expected to show its own warning.
         */
        public boolean validateInput(View view) {return true;}

        @Override
        public final void onItemChosen(int button_which, View view) {
            // The keyboard is hidden first for every button, so it does not stay open over a
            // warning or after the dialog closes.
            KeyboardUtil.hideKeyboard(context, view);
            if(button_which == DialogInterface.BUTTON_POSITIVE) {
                if (!validateInput(view)) {
                    return;
                }
                // The dialog layout must contain the dialog_edit_pw field. Surrounding whitespace
                // is removed, so a password of only spaces counts as empty.
                String oldPassword = ((EditText) view.findViewById(R.id.dialog_edit_pw)).getText().toString().trim();

                if ("".equals(oldPassword)) {
                    String message = setMode ?
                            context.getString(R.string.twid_invalid_pwd_set_key_pwd_empty) :
                            context.getString(R.string.twid_invalid_pwd_verify_key_pwd_empty);
                    // Passing this as the dismiss listener means closing the warning calls
                    // onDismiss and then onConfirm. password has not been assigned yet, so the
                    // subclass can show the prompt again.
                    dialogs.add(com.welnotix.twid.util.DialogUtil.showWarningWithDismiss(context, message, this));
                    return;
                }

                // Set mode adds two rules. With a minimum length of 6, "abc" gets the length
                // warning. "abcdef" then also needs a non-empty confirmation field containing
                // exactly the same trimmed text.
                if (setMode) {
                    //for set cert password
                    if (oldPassword.length() < settings.getCertPwMinLength()) {
                        String message = context.getString(R.string.twid_invalid_pwd_set_key_pwd_length, settings.getCertPwMinLength());
                        dialogs.add(com.welnotix.twid.util.DialogUtil.showWarningWithDismiss(context, message, this));
                        return;
                    }

                    // The dialog_edit_confirmpw field is only read in set mode, so verify-only
                    // layouts do not need it.
                    String confirmPassword = ((EditText) view.findViewById(R.id.dialog_edit_confirmpw)).getText().toString().trim();
                    if ("".equals(confirmPassword)) {
                        String message = context.getString(R.string.twid_invalid_pwd_set_confirmpw_empty);
                        dialogs.add(com.welnotix.twid.util.DialogUtil.showWarningWithDismiss(context, message, this));
                        return;
                    } else if (!confirmPassword.equals(oldPassword)) {
                        String message = context.getString(R.string.twid_invalid_pwd_set_confirmpw_notmatch);
                        dialogs.add(com.welnotix.twid.util.DialogUtil.showWarningWithDismiss(context, message, this));
                        return;
                    }
                }

                // password is assigned only after all checks pass, so onConfirm can tell a real
                // submission (non-null) from a re-entry caused by dismissing a warning.
                password = oldPassword;
                onConfirm();
                return;
            }

            // Reached for the negative button and for any other button id, such as neutral.
            onCancel();
        }

        /**
         * Removes the dismissed dialog from tracking and then calls onConfirm. Both the closing of
         * a warning and the closing of the dialog itself lead here.
         */
        @Override
        public void onDismiss(DialogInterface dialog) {
            dialogs.remove(dialog);

            onConfirm();
        }

        public PasswordDialogCallback() {
            super();
        }

        /**
         * The byte value is ignored; only which constructor is chosen matters, and this one
         * switches on set mode.
         */
        public PasswordDialogCallback(byte b) {
            this();
            setMode = true;
        }
    }

    /**
     * Password-change variant. It always runs in set mode, so the new password gets the length and
     * confirmation checks. Through validateInput it also requires and stores a non-empty old
     * password before the new one is checked.
     */
    public abstract class ChangePasswordDialogCallback extends PasswordDialogCallback {
        public String oldPassword;

        public ChangePasswordDialogCallback() {
            super((byte) 0);
        }

        @Override
        public final boolean validateInput(View view) {
            // Reads the dialog_edit_oldpw field. The change layout must therefore provide old, new
            // and confirmation fields.
            String oldPassword = ((EditText) view.findViewById(R.id.dialog_edit_oldpw)).getText().toString().trim();

            if ("".equals(oldPassword)) {
                String message = context.getString(R.string.twid_invalid_pwd_verify_key_pwd_empty);
                com.welnotix.twid.util.DialogUtil.showWarningWithDismiss(context, message, this);
                return false;
            }

            // Stored on the field with the same name so that onConfirm in
            // ChangeCertPasswordHandler can pair it with the new password.
            this.oldPassword = oldPassword;

            return true;
        }
    }

    /**
     * Called on the WebView's thread when the page asks to leave the WebView.
     */
    public interface OnExitWebviewListener {
        void onExitWebview(TwidBrowserClient client, WebView webView);
    }

    /**
     * When the listener implements this sub-interface, exitWebview and CertProcessDone call the
     * three-argument form and pass the back URL (which may be null) instead of the two-argument
     * form.
     */
    public interface OnExitWebviewListener2 extends OnExitWebviewListener {
        void onExitWebview(TwidBrowserClient client, WebView webView, String backUrl);
    }

    /**
     * Used by the ChangeWebFunction that changeWeb runs; changeWeb returns false without running
     * it when no listener is set.
     */
    public interface OnChangeWebListener {
        boolean onChangeWeb(TwidBrowserClient client, WebComAccount webInfo, long expiryTime, String userId, int port);
    }

    /**
     * Its boolean result decides teardown: notifyCertProcessDone calls destroy when onDone returns
     * true.
     */
    public interface CertProcessListener {
        boolean onDone(TwidBrowserClient client, WebView webView, boolean success);
    }

    public interface LocalAuthDelegate {}

    /**
     * Only read permissions are asked for through this listener; the answer comes back through the
     * ValueCallback. checkPhonePermission waits for it on the crypto thread.
     */
    public interface OnRequestPermissionListener {
        void onRequestPermission(String permission, ValueCallback<Boolean> callback);
    }

    public static org.slf4j.Logger getLogger() {
        return LOG;
    }

    /**
     * Unlike most bridge methods, this one does not set processing, although the result still
     * reaches callJs, which clears it.
     */
    @JavascriptInterface
    public void SetData(final String data, String callbackName) {
        LOG.debug("SetData. data: {}", data);

        if (TextUtils.isEmpty(callbackName)) {
            LOG.debug("SetData. JS callback function is not provided");
        }

        // Calls from page script arrive on a WebView background thread. Submitting to the executor
        // returns control to the page at once, and the result comes back later through the named
        // callback.
        this.crypto.executor.submit(new SetSharedDataTask(this, this.crypto, new CallbackResultHandler(callbackName), data));
    }

    @JavascriptInterface
    public void GetData(final String callbackName) {
        LOG.debug("GetData.");

        if (TextUtils.isEmpty(callbackName)) {
            LOG.debug("GetData. JS callback function is not provided");
        }

        this.crypto.executor.submit(new GetSharedDataTask(this, this.crypto, new CallbackResultHandler(callbackName)));
    }

    /**
     * An empty callback name is only logged. The task still runs, but callJs later drops the
     * result because there is no function to call.
     */
    @JavascriptInterface
    public void GetServerAuth(String callbackName) {
        processing = true;
        if (TextUtils.isEmpty(callbackName)) {
            LOG.debug("GetServerAuth: JS callback function is not provided");
        }

        this.crypto.executor.submit(new GetServerAuthTask(this, this.crypto, new CallbackResultHandler(callbackName)));
    }

    @JavascriptInterface
    public void VerifyServerResponse(final String data, String callbackName) {
        processing = true;
        if (TextUtils.isEmpty(callbackName)) {
            LOG.debug("VerifyServerResponse: JS callback function is not provided");
        }

        this.crypto.executor.submit(new VerifyServerResponseTask(this, this.crypto, new CallbackResultHandler(callbackName), data));
    }

    @JavascriptInterface
    public void GetVersion(String callbackName) {
        processing = true;
        if (TextUtils.isEmpty(callbackName)) {
            LOG.debug("GetVersion: JS callback function is not provided");
        }

        this.crypto.executor.submit(new GetVersionTask(this, this.crypto, new CallbackResultHandler(callbackName)));
    }

    /**
     * MakeCSR passes null for the last optional argument; MakeCSREx forwards its b64 argument in
     * that position. Both share makeCsr.
     */
    @JavascriptInterface
    public void MakeCSR(int type, String csrvalue, String digest, String key, int appinfo, String callbackFuncName) {
        makeCsr(type, csrvalue, digest, key, appinfo, null, callbackFuncName);
    }

    @JavascriptInterface
    public void MakeCSREx(int type, String csrvalue, String digest, String key, int appinfo, String b64, String callbackFuncName) {
        makeCsr(type, csrvalue, digest, key, appinfo, b64, callbackFuncName);
    }

    /**
     * Sets processing and creates the callback handler before submitting, so even a task that
     * fails at once can report through the page's callback.
     */
    private void makeCsr(int type,
                         String csrvalue,
                         String digestAlgo,
                         String username,
                         int appinfo,
                         String password,  // can be null
                         String callbackFuncName) {
        processing = true;
        CallbackResultHandler callbackResultHandler = new CallbackResultHandler(callbackFuncName);
        if (TextUtils.isEmpty(callbackFuncName)) {
            LOG.debug("MakeCSR: JS callback function is not provided");
        }

        this.crypto.executor.submit(new MakeCsrTask(this, this.crypto, callbackResultHandler, type, csrvalue, digestAlgo, username, appinfo, password));
    }

    @JavascriptInterface
    public void QueryDeviceID(final String certId, final String hashAlgo, String callbackName) {
        processing = true;

        if (TextUtils.isEmpty(callbackName)) {
            LOG.debug("QueryDeviceID: JS callback function is not provided");
        }

        this.crypto.executor.submit(new QueryDeviceIdTask(this, this.crypto, new CallbackResultHandler(callbackName), certId, hashAlgo));
    }

    @JavascriptInterface
    public void ImportCert(final String cert, String key, String password, String serial, String callbackName) {
        processing = true;
        if (TextUtils.isEmpty(callbackName)) {
            LOG.debug("ImportCert: JS callback function is not provided");
        }

        this.crypto.executor.submit(new ImportCertTask(this, this.crypto, new CallbackResultHandler(callbackName), cert, key, password, serial));
    }

    @JavascriptInterface
    public void CheckCert(String index, String deviceId, String callbackName) {
        processing = true;
        if (TextUtils.isEmpty(callbackName)) {
            LOG.debug("CheckCert: JS callback function is not provided");
        }

        this.crypto.executor.submit(new CheckCertTask(this, this.crypto, new CallbackResultHandler(callbackName), index, deviceId));
    }

    @JavascriptInterface
    public void DeleteCert(String serialNumber, String deviceId, String callbackName) {
        processing = true;
        if (TextUtils.isEmpty(callbackName)) {
            LOG.debug("DeleteCert: JS callback function is not provided");
        }

        this.crypto.executor.submit(new DeleteCertTask(this, this.crypto, new CallbackResultHandler(callbackName), serialNumber, deviceId));
    }

    /**
     * Uses a ResultCallback whose extras are an untyped Object. The value is cast to Map and
     * serialised to JSON. When extras are null, an empty JSON argument is sent instead.
     */
    @JavascriptInterface
    public void ListCerts(String serialNumber, String deviceId, final String callbackName) {
        processing = true;
        if (TextUtils.isEmpty(callbackName)) {
            LOG.debug("ListCerts: JS callback function is not provided");
        }

        this.crypto.executor.submit(new ListCertsTask(this, this.crypto, new ResultCallback() {
            @Override
            public void onResult(String code, String msg, Object extras) {
                Map data = (Map) extras;
                if (data != null) {
                    TwidBrowserClient.this.callJs(callbackName, code, msg, "", JsonBuilder.of(data).toString());
                } else {
                    TwidBrowserClient.this.callJs(callbackName, code, msg, "", "");
                }
            }
        }, serialNumber, deviceId));
    }

    /**
     * Queues the web switch as a task. SetErrorCode in WebCA mode instead calls changeWeb
     * directly, which blocks until the result is known.
     */
    @JavascriptInterface
    public void ChangeWeb(final long expiryTime, final String userId, String callbackName) {
        LOG.debug("ChangeWeb: webSn: {}, url: {}", Long.valueOf(expiryTime), userId);
        processing = true;

        if (TextUtils.isEmpty(callbackName)) {
            LOG.debug("ChangeWeb: JS callback function is not provided");
        }

        this.crypto.executor.submit(new ChangeWebTask(this, this.crypto, new CallbackResultHandler(callbackName), expiryTime, userId));
    }

    /**
     * Calls crypto directly instead of submitting a task, so the call starts on the bridge thread.
     * The handler still reports through callJs.
     */
    @JavascriptInterface
    public void SymEncrypt(String deviceId, String alias, String data, long extra1, String callbackName) {
        processing = true;
        if (TextUtils.isEmpty(callbackName)) {
            LOG.debug("SymEncrypt: JS callback function is not provided");
        }

        this.crypto.symEncrypt(deviceId, alias, data, extra1, new CallbackResultHandler(callbackName));
    }

    @JavascriptInterface
    public void SymDecrypt(String deviceId, String alias, String data, long extra1, String callbackName) {
        processing = true;
        if (TextUtils.isEmpty(callbackName)) {
            LOG.debug("SymDecrypt: JS callback function is not provided");
        }

        this.crypto.symDecrypt(deviceId, alias, data, extra1, new CallbackResultHandler(callbackName));
    }

    @JavascriptInterface
    public void CertEncryptPkcs7(String certSerialNum, String b64, long extra, String callbackName) {
        processing = true;
        if (TextUtils.isEmpty(callbackName)) {
            LOG.debug("CertEncryptPkcs7: JS callback function is not provided");
        }

        this.crypto.certEncryptPkcs7(certSerialNum, b64, extra, new CallbackResultHandler(callbackName));
    }

    @JavascriptInterface
    public void SignPkcs7Batch(final String certSerialNum, final long extra, String callbackName) {
        processing = true;
        if (TextUtils.isEmpty(callbackName)) {
            LOG.debug("SignPkcs7Batch: JS callback function is not provided");
        }

        // The same handler instance is passed twice to the task, once as its result handler and
        // once in a later argument position. Any interaction callbacks and the final result
        // therefore go to the same JavaScript function.
        CallbackResultHandler h = new CallbackResultHandler(callbackName);
        this.crypto.executor.submit(new SignPkcs7BatchBrowserTask(this, this.crypto, h, certSerialNum, extra, h));
    }

    /**
     * Builds exactly the same task as SignPkcs7.
     */
    @Deprecated
    @JavascriptInterface
    public void SignPkcs7Utf8(final String certSerialNum, final long extra, String callbackName) {
        processing = true;

        if (TextUtils.isEmpty(callbackName)) {
            LOG.debug("SignPkcs7Utf8: JS callback function is not provided");
        }

        CallbackResultHandler h = new CallbackResultHandler(callbackName);
        this.crypto.executor.submit(new SignPkcs7Task(this, this.crypto, h, extra, certSerialNum, h));
    }

    @JavascriptInterface
    public void SignPkcs7(String certSerialNum, long extra, String callbackName) {
        processing = true;

        if (TextUtils.isEmpty(callbackName)) {
            LOG.debug("SignPkcs7: JS callback function is not provided");
        }

        CallbackResultHandler h = new CallbackResultHandler(callbackName);
        this.crypto.executor.submit(new SignPkcs7Task(this, this.crypto, h, extra, certSerialNum, h));
    }

    /**
     * Handler for native callers. onResult stores the status and extras in fields instead of
     * calling JavaScript. The other methods answer the task's questions: local authentication
     * defaults to false without a delegate, and password, certificate choice and confirmation come
     * from dialogs.
     */
    public final class DelegateResultHandler implements TwidCrypto.ResultHandler, TwidCrypto.CryptoResult, TwidCrypto.CertSelector {
        public WebClientError status;
        public Map<String, String> extras;

        /**
         * Without a localAuthDelegate, the sink is answered with false at once, so the task
         * continues without local authentication.
         */
        @Override
        public final void checkLocalAuth(ValueSink<Boolean> sink) {
            if (localAuthDelegate != null) {
                // with a delegate set, no default answer is sent
                new Object() {};
            } else {
                LOG.info("localAuthDelegate is null, callback with default false");
                sink.onValue(Boolean.FALSE);
            }
        }

        /**
         * The password verify dialog is shown unless a delegate is set and the certificate has
         * local authentication enabled.
         */
        @Override
        public final void requestPassword(final CertDetail certDetail, final ValueSink<String> passwordSink) {
            if (localAuthDelegate != null && certDetail.isLocalAuthEnabled()) {
                // with a delegate set, no password dialog is shown
                LocalAuthDelegate delegate = localAuthDelegate;
                new Object() {};
            } else {
                promptPasswordVerify(context, certDetail, passwordSink);
            }
        }

        /**
         * Uses the same signer dialog as CertSelectionHandler. The sink receives the chosen index,
         * or null on cancel.
         */
        @Override
        public final void selectCert(final List<CertDetail> certs, final ValueSink<Integer> sink) {
            promptCertSelection(context, certs, sink);
        }

        @Override
        public final void verifyLocalAuth(ValueSink<Boolean> sink) {
            if (localAuthDelegate != null) {
                // with a delegate set, no default answer is sent
                new Object() {};
            } else {
                LOG.info("localAuthDelegate is null, callback with default false");
                sink.onValue(Boolean.FALSE);
            }
        }

        /**
         * Shows the certificate details with cancel and confirm buttons. ConfirmClickListener
         * feeds the user's choice into confirmSink.
         */
        @Override
        public final void confirmCert(final CertDetail certDetail, final ValueSink<Boolean> confirmSink) {
            showConfirmDialog(context, context.getString(R.string.twid_title_dialog_cert_chooser),
                    R.layout.twid_dialog_custom_confirm_cert_info, certDetail,
                    new ConfirmClickListener(TwidBrowserClient.this, context, confirmSink));
        }

        /**
         * Maps the result code to a WebClientError and keeps the extras map as given, so the
         * caller can inspect both after the task ends.
         */
        @Override
        public final void onResult(String code, String msg, Map<String, String> exInfo) {
            status = WebClientError.fromCode(code);
            extras = exInfo;
        }
    }

    /**
     * Default handler for bridge calls. It turns a task result into a call of the page function
     * named by callbackName.
     */
    public final class CallbackResultHandler implements TwidCrypto.ResultHandler {
        public String callbackName;

        /**
         * The data argument is always empty. Non-null extras are serialised with JsonBuilder and
         * passed as the JSON argument, so the page receives (code, msg, '', object).
         */
        @Override
        public final void onResult(String code, String msg, Map<String, String> extras) {
            if (extras != null) {
                TwidBrowserClient.this.callJs(callbackName, code, msg, "", JsonBuilder.of(extras).toString());
            } else {
                TwidBrowserClient.this.callJs(callbackName, code, msg, "", "");
            }
        }

        public CallbackResultHandler(String callbackName) {
            this.callbackName = callbackName;
        }
    }

    /**
     * Forwards results to the wrapped handler and adds the password-change prompt. The task
     * receives the old and new passwords as a Pair, or null if the user cancels.
     */
    public class ChangeCertPasswordHandler extends TwidCrypto.ForwardingResultHandler implements TwidCrypto.PairCallback {
        public ChangeCertPasswordHandler(TwidCrypto.ResultHandler handler) {
            super(handler);
        }

        /**
         * The dialog is tracked in dialogs so detach can dismiss it while the task is still
         * waiting on the sink.
         */
        @Override
        public final void requestPasswordChange(final ValueSink<Pair<String, String>> sink) {
            dialogs.add(com.welnotix.twid.util.DialogUtil.showLayoutDialog(context,
                    context.getString(R.string.twid_title_dialog_pwd_change_cert),
                    R.layout.twid_dialog_custom_pwd_change, new ChangePasswordDialogCallback() {
                        @Override
                        public void onConfirm() {
                            // Both values are set only after a fully valid submission. A call
                            // caused by dismissing a warning finds password still null.
                            if (oldPassword != null && password != null) {
                                sink.onValue(new Pair<>(oldPassword, password));
                                return;
                            }
                            // Re-entry after a warning opens a fresh dialog with the same sink.
                            // The sink is therefore answered once, either with the final Pair or
                            // with null from onCancel.
                            ChangeCertPasswordHandler.this.requestPasswordChange(sink);
                        }

                        @Override
                        public void onCancel() {
                            // null tells the task that the user cancelled the password change.
                            sink.onValue(null);
                        }
                    }));
        }
    }

    /**
     * Forwards results to the wrapped handler and adds only certificate selection, which goes
     * through promptCertSelection.
     */
    public final class CertSelectionHandler extends TwidCrypto.ForwardingResultHandler implements TwidCrypto.CertSelector {
        public CertSelectionHandler(TwidCrypto.ResultHandler handler) {
            super(handler);
        }

        @Override
        public final void selectCert(final List<CertDetail> certs, final ValueSink<Integer> sink) {
            promptCertSelection(context, certs, sink);
        }
    }

    /**
     * The outcome is only logged; the page gets no callback and processing is not set.
     */
    @JavascriptInterface
    public void OpenBrowser(String backUrl) {
        LOG.debug("OpenBrowser backUrl: {}", backUrl);
        crypto.executor.submit(new OpenBrowserTask(this, crypto, new TwidCrypto.ResultHandler() {
            @Override
            public void onResult(String code, String msg, Map<String, String> extras) {
                LOG.debug("OpenBrowser result: [{}]{}", code, msg);
            }
        }, backUrl));
    }

    /**
     * Only the exact string "Y" forces the browser path; "y", "yes" or null count as false.
     */
    @JavascriptInterface
    public void OpenBrowser(String backUrl, String force) {
        LOG.info("OpenBrowser backUrl: {}, isForce: {}", backUrl, force);
        boolean isForce = "Y".equals(force);
        crypto.executor.submit(new OpenBrowserForceTask(this, crypto, new TwidCrypto.ResultHandler() {
            @Override
            public void onResult(String code, String msg, Map<String, String> extras) {
                LOG.debug("OpenBrowser result: [{}]{}", code, msg);
            }
        }, backUrl, isForce));
    }

    /**
     * Takes separate URLs for the browser case and the app case. openBrowser2 later chooses
     * between them based on the source app.
     */
    @JavascriptInterface
    public void OpenBrowser2(String backUrlBrowser, String backUrlNative) {
        LOG.info("OpenBrowser2 backUrlBrowser: {}, backUrlApp: {}", backUrlBrowser, backUrlNative);
        crypto.executor.submit(new OpenBrowser2Task(this, crypto, new TwidCrypto.ResultHandler() {
            @Override
            public void onResult(String code, String msg, Map<String, String> extras) {
                LOG.debug("OpenBrowser2 result: [{}]{}", code, msg);
            }
        }, backUrlBrowser, backUrlNative));
    }

    /**
     * Exits with no back URL. exitWebview does nothing if no listener or WebView is set.
     */
    @JavascriptInterface
    public void ExitWebview() {
        LOG.debug("ExitWebview, has listener: {}", exitWebviewListener != null);
        exitWebview(null);
    }

    @JavascriptInterface
    public void ExitWebview2(String backUrl) {
        LOG.debug("ExitWebview, has listener: {}", exitWebviewListener != null);
        exitWebview(backUrl);
    }

    /**
     * With a CertProcessListener and a WebView, a CertProcessDoneTask is queued. Otherwise it
     * falls back to the exit listener on the WebView's thread, passing a null back URL to the
     * three-argument form when that form is available.
     */
    @JavascriptInterface
    public void CertProcessDone() {
        LOG.debug("CertProcessDone, has listener: {}", certProcessListener != null);
        if (certProcessListener == null || webView == null) {
            if (webView != null && exitWebviewListener != null) {
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (exitWebviewListener instanceof OnExitWebviewListener2) {
                            ((OnExitWebviewListener2) exitWebviewListener).onExitWebview(TwidBrowserClient.this, webView, null);
                        } else {
                            exitWebviewListener.onExitWebview(TwidBrowserClient.this, webView);
                        }
                    }
                });
            }
        } else {
            // The task's result is only logged and is not sent to the page.
            CertProcessDoneTask task = new CertProcessDoneTask(this, this.crypto, new TwidCrypto.ResultHandler() {
                @Override
                public void onResult(String code, String msg, Map<String, String> extras) {
                    LOG.debug("CertProcessDone result: [{}]{}", code, msg);
                }
            });
            crypto.executor.submit(task);
        }
    }

    /**
     * callbackName doubles as a mode switch: the literal "WebCA" selects a native path, and any
     * other value is treated as a JavaScript function name for the queued task.
     */
    @JavascriptInterface
    public void SetErrorCode(String errorCode, String desc, String callbackName) {
        LOG.debug("SetErrorCode code: {}, msg: {}, callbackFuncName: {}", errorCode, desc, callbackName);
        processing = true;
        if (TextUtils.isEmpty(callbackName)) {
            LOG.debug("SetErrorCode: JS callback function is not provided");
        }

        // When the session has no expiry, the exit is posted first, before either mode below runs.
        if (!ClientSession.getInstance().hasExpiry()) {
            exitWebview(null);
        }

        // In WebCA mode the two arguments are stored on the session as deviceId and token. A web
        // switch then runs only if the session has an expiry; with no expiry, only the exit above
        // happens.
        if ("WebCA".equals(callbackName)) {
            LOG.debug("SetErrorCode: WebCA mode");

            ClientSession session = ClientSession.getInstance();
            if (session.hasExpiry()) {
                session.deviceId = errorCode;
                session.token = desc;
                // changeWeb blocks on the executor here, on the bridge thread, until the listener
                // has answered.
                changeWeb(session.expiresAt, session.userId);
            }
        } else {
            LOG.debug("SetErrorCode: general mode");
            // General mode queues a SetErrorCodeTask that reports back to the named callback.
            crypto.executor.submit(new SetErrorCodeTask(this, crypto, new CallbackResultHandler(callbackName), errorCode, desc));
        }
    }

    @JavascriptInterface
    public void SelectSignerEx(String hashAlgorithm, final String data, String serverCertHash, String serverCertJwk, String laType, long extra1, long extra2, String signedCertificates, String callbackName) {
        processing = true;
        if (TextUtils.isEmpty(callbackName)) {
            LOG.debug("SelectSignerEx: JS callback function is not provided");
        }

        CallbackResultHandler h = new CallbackResultHandler(callbackName);
        // The handler is passed twice: as the task's result handler and again later in the
        // argument list, after the long arguments.
        crypto.executor.submit(new SelectSignerExTask(this, crypto, h, signedCertificates, extra1, hashAlgorithm, laType, extra2, h, serverCertJwk));
    }

    @JavascriptInterface
    public void SignPkcs1FromHash(String certSerialNum, String callbackName) {
        processing = true;
        if (TextUtils.isEmpty(callbackName)) {
            LOG.debug("SignPkcs1FromHash: JS callback function is not provided");
        }

        CallbackResultHandler h = new CallbackResultHandler(callbackName);
        crypto.executor.submit(new SignPkcs1FromHashBrowserTask(this, crypto, h, certSerialNum, h));
    }

    @JavascriptInterface
    public void SignPkcs1FromHashBatch(String certSerialNum, String callbackName) {
        processing = true;
        if (TextUtils.isEmpty(callbackName)) {
            LOG.debug("SignPkcs1FromHashBatch: JS callback function is not provided");
        }

        CallbackResultHandler h = new CallbackResultHandler(callbackName);
        crypto.executor.submit(new SignPkcs1FromHashBatchBrowserTask(this, crypto, h, certSerialNum, h));
    }

    @JavascriptInterface
    public void SignPkcs1(String certSerialNum, long extra, String callbackName) {
        processing = true;

        if (TextUtils.isEmpty(callbackName)) {
            LOG.debug("SignPkcs1: JS callback function is not provided");
        }

        CallbackResultHandler h = new CallbackResultHandler(callbackName);
        crypto.executor.submit(new SignPkcs1BrowserTask(this, crypto, h, certSerialNum, extra, h));
    }

    @JavascriptInterface
    public void SignPkcs1Batch(String certSerialNum, long extra, String callbackName) {
        processing = true;

        if (TextUtils.isEmpty(callbackName)) {
            LOG.debug("SignPkcs1Batch: JS callback function is not provided");
        }

        CallbackResultHandler h = new CallbackResultHandler(callbackName);
        crypto.executor.submit(new SignPkcs1BatchBrowserTask(this, crypto, h, certSerialNum, extra, h));
    }

    /**
     * The reset runs as a task and reports to the named callback like the other bridge calls.
     */
    @JavascriptInterface
    public void ResetKey(String callbackName) {
        processing = true;
        if (TextUtils.isEmpty(callbackName)) {
            LOG.debug("ResetKey: JS callback function is not provided");
        }

        CallbackResultHandler h = new CallbackResultHandler(callbackName);
        crypto.executor.submit(new ResetKeyBrowserTask(this, crypto, h));
    }

    /**
     * Like SymEncrypt, this calls crypto directly instead of submitting a task to the executor.
     */
    @JavascriptInterface
    public void Hash(String data, int appInfo, String callbackName) {
        processing = true;
        if (TextUtils.isEmpty(callbackName)) {
            LOG.debug("Hash: JS callback function is not provided");
        }

        crypto.hash(data, appInfo, new CallbackResultHandler(callbackName));
    }

    @JavascriptInterface
    public void ChangePIN(String data, String oldPassword, String newPassword, String signedCertificates, String hashAlgorithm, String callbackName) {
        processing = true;
        if (TextUtils.isEmpty(callbackName)) {
            LOG.debug("ChangePIN: JS callback function is not provided");
        }

        CallbackResultHandler h = new CallbackResultHandler(callbackName);
        // The old and new PIN come from the page as arguments, so no password-change dialog is
        // opened here.
        crypto.executor.submit(new ChangePinTask(this, crypto, h, data, oldPassword, newPassword, signedCertificates, hashAlgorithm, h));
    }

    /**
     * Sends a result to the page. For example, code "0", msg "OK" and json {"k":"v"} make the
     * WebView evaluate cb("0","OK","",JSON.stringify({"k":"v"})).
     */
    public final void callJs(final String callbackName, final String code, final String msg, final String data, final String json) {
        // Cleared before the checks below, so the client stops reporting busy even when the result
        // is dropped.
        processing = false;

        // A result is silently discarded if there is no callback name, the client has been
        // detached (webView is null), or the name is not a plain or dotted identifier.
        if (TextUtils.isEmpty(callbackName) || webView == null || !JS_IDENTIFIER_PATTERN.matcher(callbackName).matches()) {
            return;
        }
        // evaluateJavascript must run on the WebView's thread. Results come from executor or
        // bridge threads, so the call is posted.
        webView.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Without JSON the fourth argument is the empty string literal. With JSON, the
                    // text is inserted as a script literal and wrapped in JSON.stringify, so the
                    // page receives a JSON string.
                    String param = "''";
                    if (!TextUtils.isEmpty(json)) {
                        param = "JSON.stringify(" + json + ")";
                    }

                    String successExecJS = callbackName + "(" + toJsString(code) + "," + toJsString(msg) + "," + toJsString(data) + "," + param + ")";
                    LOG.debug("js callback: {}", successExecJS);
                    webView.evaluateJavascript(successExecJS, null);
                } catch (Exception e) {
                    LOG.error("js callback error: ", e);

                    // If building or evaluating the call throws, the same function is called with
                    // the generic error code and the exception message, and with empty data and
                    // JSON.
                    String failExecJS = callbackName + "(" + toJsString(String.valueOf(WebClientError.ERROR.code)) + "," + toJsString("CallBack error," + e.getMessage()) + ",'',''" + ")";
                    webView.evaluateJavascript(failExecJS, null);
                }
            }
        });
    }

    // quoted and escaped JavaScript string literal
    private static String toJsString(String value) {
        // String.valueOf turns null into the text null before quoting, so a missing code or
        // message reaches the page as the string "null".
        return JSONObject.quote(String.valueOf(value));
    }

    /**
     * The layout must contain the twid_dialog_twid_detail_info_fragment view, which is filled from
     * certDetail. The dialog gets cancel and confirm buttons and is tracked in dialogs before
     * being returned.
     */
    public final DialogInterface showConfirmDialog(Context context,
                                                   String title, int layoutId,
                                                   CertDetail certDetail,
                                                   DialogUtil.ViewClickListener listener) {

        LayoutInflater inflater = LayoutInflater.from(context);
        View dialog_view = inflater.inflate(layoutId, null);

        View certInfoView = dialog_view.findViewById(R.id.twid_dialog_twid_detail_info_fragment);
        certInfoView.setClickable(true);
        new CertDetailView(certInfoView).bind(certDetail);

        DialogInterface dialog = com.welnotix.twid.util.DialogUtil.showCustomDialog(context, title, dialog_view,
                context.getString(R.string.twid_btn_cancel),
                context.getString(R.string.twid_btn_confirm), listener);
        dialogs.add(dialog);
        return dialog;
    }

    /**
     * Reuses the confirm layout path with a password layout. PasswordVerifyListener checks the
     * entry and answers the sink.
     */
    public final void promptPasswordVerify(Context context, CertDetail certDetail, final ValueSink<String> sink) {
        showConfirmDialog(context,
                context.getString(R.string.twid_title_dialog_pwd_verify_cert),
                R.layout.twid_dialog_custom_pwd_verify_cert_info,
                certDetail,
                new PasswordVerifyListener(this, sink, context, certDetail));
    }

    /**
     * Receives certificate removal events after attach registers with the event bus. When the
     * event matches the certificate in crypto.currentCert, that certificate is cleared, so later
     * operations do not use a deleted certificate.
     */
    public void onEventMainThread(Event.ArrayEvent event) {
        if (crypto.currentCert == null) {
            return;
        }
        // For TWID certificates, a match needs an EmptyCertEvent whose alias equals the current
        // certificate's userId. A null userId never matches.
        if (CertType.fromValue(crypto.currentCert.type) == CertType.TWID && event instanceof Event.EmptyCertEvent) {

            if (crypto.currentCert.userId != null && crypto.currentCert.userId.equals(((Event.EmptyCertEvent) event).alias)) {
                LOG.debug("reset deleted cert of type TWID, cert: {}", crypto.currentCert);
                crypto.currentCert = null;
            }

        } else if (CertType.fromValue(crypto.currentCert.type) == CertType.OTHER && event instanceof Event.CertEvent) {

            // For OTHER certificates the stored detail is loaded by id. It matches only if it is
            // an OtherCertInfo with the event's alias and an identifier that starts with the
            // event's password field.
            CertDetail detail = certRepository.getDetailById(crypto.currentCert.id);

            if (detail != null && detail instanceof OtherCertInfo && ((OtherCertInfo) detail).alias.equals(((Event.CertEvent) event).alias) && detail.getIdentifier().startsWith(((Event.CertEvent) event).password)) {
                LOG.debug("reset deleted cert of type Other, certInfo: {}", detail);
                crypto.currentCert = null;
            }

        }
    }

    /**
     * The sink gets the selected index boxed as an Integer, or null if the dialog is cancelled.
     * The dialog is tracked after it is shown.
     */
    public final void promptCertSelection(Context context, List<CertDetail> certs, final ValueSink<Integer> sink) {
        LOG.info("prompt for cert selection");
        SignerDialog signerDialog = new SignerDialog(context, certs);
        signerDialog.listener = new SignerDialog.SignerListener() {
            @Override
            public final void onSignerSelected(int index) {
                sink.onValue(Integer.valueOf(index));
            }

            @Override
            public final void onCancelled() {
                sink.onValue(null);
            }
        };
        signerDialog.show();
        dialogs.add(signerDialog);
    }

    /**
     * Maps the page's storage flag: 1 gives CACHE, 2 gives REMEMBER, 3 gives null, and any other
     * value (0, 4 or a negative number) gives NO.
     */
    public static CsrOptions toStoreOption(int type) {
        switch (type) {
            case 1: return CsrOptions.CACHE;
            case 2: return CsrOptions.REMEMBER;
            case 3: return null;
        }
        return CsrOptions.NO;
    }

    /**
     * Returns false when there is no listener, when the blocking call reports an error, or when
     * anything throws. Otherwise it returns the Boolean the ChangeWebFunction produced.
     */
    public final boolean changeWeb(long expiryTime, String userId) {
        LOG.info("changeWeb webSn: {}, url: {}, resetMode", expiryTime, userId, 0);
        boolean changed;
        try {
            LOG.debug("ChangeWeb, has listener: {}", changeWebListener != null);
            if (changeWebListener == null) {
                return false;
            }

            Result r = crypto.executor.executeBlocking(null, new ChangeWebFunction(this, expiryTime, userId), 0);
            if (r.error != null) {
                return false;
            }
            // A null value would throw while unboxing; the catch below then turns that into false.
            changed = (Boolean) r.value;
        } catch (Exception e) {
            LOG.error("changeWeb error.", e);
            return false;
        }
        return changed;
    }

    /**
     * Chooses where an outgoing URI goes. A line scheme replaces the source app with a fixed
     * package name. An http(s) URI with no source app, or when forced, opens a browser chooser.
     * Otherwise the source app decides the target. With no source app and a non-web scheme, a
     * plain VIEW intent is sent.
     */
    public static void openBrowser(final TwidBrowserClient client, final Uri urlScheme, final String srcApp, boolean isForceToWeb) {
        LOG.debug("opemBrowser openUri: {}, srcApp: {}, isForce: {}", urlScheme, srcApp, isForceToWeb);
        String s = urlScheme.getScheme();

        String _srcApp = srcApp;
        if ("line".equalsIgnoreCase(s)) {
            _srcApp = "jp.naver.line.android";
        }

        // Forcing only matters for http and https. Other schemes still go to the source app
        // branches.
        if (("http".equalsIgnoreCase(s) || "https".equalsIgnoreCase(s)) && (_srcApp == null || isForceToWeb)) {
            CertChooserDialog dialog = new CertChooserDialog(client.context, BrowserPackage.getPackageNames(), R.string.twid_title_dialog_browser_chooser, R.string.twid_msg_browser_not_selected);
            dialog.listener = new BrowserChooserListener(client, urlScheme);
            client.dialogs.add(dialog);
            dialog.show();
        } else if (_srcApp != null) {
            // Two fixed source app values ("tpetest" and "tpe", compared ignoring case) launch
            // fixed custom-scheme URIs, and the URI passed in is ignored.
            if ("tpetest".equalsIgnoreCase(_srcApp)) {
                try {
                    Uri uri = Uri.parse("LedgerTaipeiTestGo://");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    client.context.startActivity(intent);
                } catch (Exception e) {
                    LOG.error("openBrowser error. tpe", e);
                }
            } else if ("tpe".equalsIgnoreCase(_srcApp)) {
                try {
                    Uri uri = Uri.parse("LedgerTaipeiGo://");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    client.context.startActivity(intent);
                } catch (Exception e) {
                    LOG.error("openBrowser error. tpe", e);
                }
            } else if ((_srcApp.contains("chrome") || _srcApp.contains("firefox") || _srcApp.contains("browser")) &&
                    ("http".equalsIgnoreCase(s) || "https".equalsIgnoreCase(s))) {
                // A source app whose name contains chrome, firefox or browser gets the web URI
                // pinned to that package. FLAG_ACTIVITY_NEW_TASK is set because context may not be
                // an Activity.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, urlScheme);
                    intent.setPackage(_srcApp);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    client.context.startActivity(intent);
                } catch (Exception e) {
                    LOG.error("openBrowser error. srcApp: {}", _srcApp);
                }
            } else {
                try {
                    Uri uri = Uri.parse(_srcApp + "://" + urlScheme.toString());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    client.context.startActivity(intent);
                } catch (Exception e) {
                    LOG.error("openBrowser error. srcApp: {}", _srcApp);
                    LOG.error("DeployDelegate return to mobile browser error: ", e);
                }
            }
        } else {
            // Reached only when there is no source app and the scheme is not http or https, so the
            // system resolves the URI on its own.
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, urlScheme);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                client.context.startActivity(intent);
            } catch (Exception e) {
                LOG.error("openBrowser error. urlScheme: ", urlScheme);
                LOG.error("openBrowser error.", e);
            }
        }
    }

    /**
     * Unlike openBrowser, this shows no chooser and does not check the scheme. The browser URI is
     * used for no source app or a browser-like package, the app URI for any other source app, and
     * the two fixed values launch their fixed schemes.
     */
    public static void openBrowser2(final TwidBrowserClient client, final Uri openUriBrowser, final Uri openUriApp, final String srcApp) {
        LOG.debug("opemBrowser2 openUriBrowser: {}, openUriApp: {}, srcApp: {}", openUriBrowser, openUriApp, srcApp);

        if (srcApp == null) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, openUriBrowser);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                client.context.startActivity(intent);
            } catch (Exception e) {
                LOG.error("openBrowser2 error.", e);
            }
        } else if ("tpetest".equalsIgnoreCase(srcApp)) {
            try {
                Uri uri = Uri.parse("LedgerTaipeiTestGo://");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                client.context.startActivity(intent);
            } catch (Exception e) {
                LOG.error("openBrowser2 error.", e);
            }
        } else if ("tpe".equalsIgnoreCase(srcApp)) {
            try {
                Uri uri = Uri.parse("LedgerTaipeiGo://");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                client.context.startActivity(intent);
            } catch (Exception e) {
                LOG.error("openBrowser2 error.", e);
            }
        } else if (srcApp.contains("chrome") || srcApp.contains("firefox") || srcApp.contains("browser")) {
            // The browser URI is pinned to the source app package, as in openBrowser, but here
            // http(s) is not required.
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, openUriBrowser);
                intent.setPackage(srcApp);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                client.context.startActivity(intent);
            } catch (Exception e) {
                LOG.error("openBrowser2 error.", e);
            }
        } else {
            // Any unrecognised source app opens openUriApp without a package restriction.
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, openUriApp);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                client.context.startActivity(intent);
            } catch (Exception e) {
                LOG.error("openBrowser2 error.", e);
            }

        }
    }

    /**
     * Builds a display name from the platform's build fields; only capitalizeWords decides how the
     * letters are capitalised.
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // The prefix check is case-sensitive, while the HTC check ignores case. A model that
        // already begins with the manufacturer is used alone, so the name is not doubled.
        if (model.startsWith(manufacturer)) {
            return CommonUtil.capitalizeWords(model);
        } else {
            return manufacturer.equalsIgnoreCase("HTC") ? "HTC " + model : CommonUtil.capitalizeWords(manufacturer) + " " + model;
        }
    }

    /**
     * Posts to the WebView's thread because the listener usually tears down UI. Nothing happens if
     * the client is detached or has no listener.
     */
    private void exitWebview(final String backUrl) {
        if (null != exitWebviewListener && null != webView) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    if (exitWebviewListener instanceof OnExitWebviewListener2) {
                        ((OnExitWebviewListener2) exitWebviewListener).onExitWebview(TwidBrowserClient.this, webView, backUrl);
                    } else {
                        exitWebviewListener.onExitWebview(TwidBrowserClient.this, webView);
                    }
                }
            });
        }
    }

    /**
     * WebView.getUrl must be called on the view's own thread, so the read is wrapped in an
     * AsyncFunction run through executeBlocking with the WebView as its first argument.
     */
    public final Uri getCurrentUrl() {
        Result r = crypto.executor.executeBlocking(
                webView,
                new AsyncFunction() {
                    @Override
                    public void process(Object input, ValueSink sink) {
                        sink.onValue(Uri.parse(webView.getUrl()));
                    }
                },
                0
        );

        // Returns null if the blocking call reports an error.
        return r.error != null ? null : (Uri) r.value;
    }

    /**
     * Returns OK at once when READ_PHONE_STATE is already granted. Without a permission listener
     * it reports not granted. Otherwise it asks the listener and waits for the answer.
     */
    public final WebClientError checkPhonePermission() {
        Context context = this.context;
        if (context != null && DeviceInfo.checkPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            return WebClientError.OK;
        }

        if (permissionListener == null) {
            return WebClientError.PHONE_PERMISSION_NOT_GRANTED;
        }

        // Asking the user blocks while waiting, so it is only allowed on the executor thread; any
        // other caller gets IllegalThreadStateException.
        if (!crypto.executor.isOnThread()) {
            throw new IllegalThreadStateException("Method must be called on TwidCryptoThread");
        }
        // The wait is bounded by the value 60. Both an error and a false answer count as not
        // granted.
        Result r = crypto.executor.executeBlocking(null, new PhonePermissionRequest(this), 60);
        return r.error != null || !((Boolean) r.value) ? WebClientError.PHONE_PERMISSION_NOT_GRANTED : WebClientError.OK;
    }

    /**
     * Shared by every bridge method: its executor runs the tasks, and its currentCert and
     * certState fields hold the state that tasks and this client both read.
     */
    public TwidCrypto crypto;

    public boolean isProcessing() {
        return processing;
    }

    public boolean isDestroyed() {
        return crypto.isDestroyed();
    }

    /**
     * Must run before the page can call the bridge. It sets context and webView, which dialogs,
     * callJs and exitWebview all need.
     */
    public void attach(Context context, WebView webView) {
        this.context = context;
        this.webView = webView;

        // The same instance is exposed under both names, so both names see the same processing
        // flag and dialogs.
        webView.addJavascriptInterface(this, MOBILE_INTERFACE_NAME);
        this.webView.addJavascriptInterface(this, TWID_INTERFACE_NAME);

        String userAgentString = this.webView.getSettings().getUserAgentString();
        // The check stops a repeated attach on the same WebView from appending the marker twice.
        // For example "Mozilla/5.0 ..." becomes "Mozilla/5.0 ... TWID/" followed by the configured
        // version.
        if (!userAgentString.contains("TWID/")) {
            this.webView.getSettings().setUserAgentString(userAgentString + " " + "TWID/" + settings.getWebViewVersion());
        }

        // Registration is what lets onEventMainThread receive certificate removal events; detach
        // undoes it.
        EventBusHelper.register(this);
    }

    /**
     * Unregisters from events before dismissing dialogs and removing the interfaces. After this,
     * callJs and exitWebview do nothing because webView is null.
     */
    public void detach() {
        EventBusHelper.unregister(this);

        for (DialogInterface d: dialogs) {
            d.dismiss();
        }
        dialogs.clear();

        if (webView != null) {
            webView.removeJavascriptInterface(MOBILE_INTERFACE_NAME);
            webView.removeJavascriptInterface(TWID_INTERFACE_NAME);
        }
        // Clearing these makes callJs and exitWebview do nothing afterwards, even if tasks are
        // still running.
        webView = null;
        context = null;
    }

    /**
     * Releases all resources of this client: detaches it and destroys the crypto instance.
     */
    public void destroy() {
        // detach runs first so that no dialogs or JavaScript interfaces outlive the destroyed
        // crypto instance.
        detach();
        crypto.destroy();

        lastUrl = null;
    }

    public void setExitWebviewListener(OnExitWebviewListener l) {
        exitWebviewListener = l;
    }

    public void setChangeWebListener(OnChangeWebListener l) {
        changeWebListener = l;
    }

    /**
     * The account is also given to crypto as certState, so tasks can read it without a reference
     * to this client.
     */
    public void setWebInfo(WebComAccount w) {
        LOG.debug("set webinfo: {}", w);
        webInfo = w;
        crypto.certState = w;
    }

    public void setCertProcessListener(CertProcessListener l) {
        certProcessListener = l;
    }

    /**
     * Static entry point for notifyCertProcessDone. It returns true only when the listener asked
     * for the client to be destroyed.
     */
    public static boolean isCertProcessDone(TwidBrowserClient client) {
        return client.notifyCertProcessDone();
    }

    /**
     * Runs the listener through a blocking executor call and reports success as false. Without a
     * listener or a WebView, or if anything throws, it returns false and leaves the client alive.
     */
    private boolean notifyCertProcessDone() {
        LOG.debug("CertProcessDoneDefaultCall in ImportCert end, has listener: {}", certProcessListener != null);
        try {
            if (certProcessListener != null && webView != null) {
                return (Boolean) crypto.executor.executeBlocking(null, new AsyncFunction() {
                    @Override
                    public void process(Object input, ValueSink sink) {
                        // A true answer destroys the client inside the same call, before the
                        // result is handed back.
                        boolean term = certProcessListener.onDone(TwidBrowserClient.this, webView, false);
                        if (term) {
                            LOG.debug("terminate client after cert process done");
                            destroy();
                        }
                        sink.onValue(term);
                    }
                }, 0).value;
            }
            return false;
        } catch (Exception e) {
            LOG.error("onDoneChecking Exception !", e);
            return false;
        }
    }

    /**
     * Setting a non-null listener installs a checker on crypto that handles only READ_PHONE_STATE
     * and returns ERROR for other permissions. Passing null only clears the field; an earlier
     * checker stays installed, and checkPhonePermission then reports not granted when the
     * permission is missing.
     */
    public void setRequestPermissionListener(OnRequestPermissionListener l) {
        permissionListener = l;
        if (l != null) {
            crypto.permissionChecker = new TwidCrypto.PermissionChecker() {
                @Override
                public final WebClientError checkPermission(String permission) {
                    if (Manifest.permission.READ_PHONE_STATE.equals(permission)) {
                        return checkPhonePermission();
                    } else {
                        return WebClientError.ERROR;
                    }
                }
            };
        }
    }
}
