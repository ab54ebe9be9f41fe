/*
 * Builds the About screen's list of app facts and, for eligible sessions, a certificate section
 * whose status row is refreshed from the certificate manager's state. certCallback only posts
 * messages, and InfoHandler on the main looper turns them into progress dialogs, alerts and a
 * rebuilt status row. onCertItemClicked checks apply, open and renew taps against the current
 * state before starting a flow. uploadLogTask sends the user's zipped log, reports the outcome in
 * a dialog and deletes the zip. onCreate builds the list and adapter that onCreateView binds, and
 * onCreateView sets the logger the upload task reads.
 */
package app.login.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.velrilio.capitalmobiwizard.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import app.cert.AppConfig;
import app.cert.CertCenter;
import app.cert.LogCenter;
import app.cert.MessageSink;
import app.cert.SessionManager;
import app.http.CommonUtils;
import app.http.HttpRequest;
import app.model2.InfoItem;
import app.radio.CertInfoAdapter;
import app.strings.StringHelpers;

public class InfoFragment extends Fragment {

    public View rootView;
    public ListView infoListView;
    public CertInfoAdapter infoAdapter;
    public ArrayList<InfoItem> infoItems;
    public Button uploadLogButton;
    public SessionManager session;
    public AppConfig appInfo;
    public CertCenter certManager;
    /**
     * Copy of certManager.state taken when message 1002 is handled; onCertItemClicked reads
     * certManager.state directly instead.
     */
    public int certStatus;
    /**
     * Set from the isUnknown flag of a dialog callback whose code is not 998. While it is true and
     * the state is not 4, onCertItemClicked posts the request-error alert instead of acting.
     */
    public boolean certRequestFailed = false;
    public LogCenter logger;
    /**
     * Shown while a certificate flow runs. Messages 2001 and 1002 dismiss it and set it to null,
     * so a later message skips the dismiss.
     */
    public ProgressDialog progressDialog;

    /**
     * Bound to the main looper, so messages posted by certCallback are handled on the main thread.
     */
    public final Handler handler = new InfoHandler(this);

    public static class InfoHandler extends Handler {
        /**
         * Held weakly so a pending message does not keep the fragment reachable; handleMessage
         * drops messages once the reference is cleared.
         */
        public final WeakReference<InfoFragment> fragmentRef;

        public InfoHandler(InfoFragment fragment) {
            super(Looper.getMainLooper());
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            InfoFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }

            switch (msg.what) {
                case 1004:
                    // Reached when showDialog gets code 998. The dialog is stored so a later 2001
                    // or 1002 can close it.
                    fragment.progressDialog = ProgressDialog.show(fragment.getActivity(), "", fragment.getResources().getString(R.string.Cert_Applying));
                    break;
                case 2001:
                    if (fragment.progressDialog != null && fragment.progressDialog.isShowing()) {
                        fragment.progressDialog.dismiss();
                        fragment.progressDialog = null;
                    }
                    // First closes any open progress dialog, then shows msg.obj as the alert text.
                    CommonUtils.showAlertDialog(0, null, (String) msg.obj, fragment.getActivity());
                    break;
                case 1002:
                    // The state is snapshotted once, so the switch below and certStatus agree.
                    fragment.certStatus = fragment.certManager.state;
                    if (fragment.progressDialog != null && fragment.progressDialog.isShowing()) {
                        fragment.progressDialog.dismiss();
                        fragment.progressDialog = null;
                    }
                    // Rows 0 to 5 are app facts, row 6 is the header, rows 7 to 9 are the actions
                    // and row 10 is the status row. A size above 10 therefore means an old status
                    // row exists, and it is removed before the new one is appended. Example: a
                    // size of 11 drops index 10, then add makes the size 11 again.
                    if (fragment.infoItems.size() > 10) {
                        fragment.infoItems.remove(10);
                    }
                    switch (fragment.certStatus) {
                        case 0:
                            // State 0 has no certificate data, so dashes fill the date and serial
                            // fields.
                            InfoItem nullCertItem = new InfoItem("憑證狀態", "未申請", "憑證起始日", "-----", "憑證到期日", "-----", "憑證序號", "-----");
                            fragment.infoItems.add(nullCertItem);
                            fragment.infoAdapter.notifyDataSetChanged();
                            break;
                        case 1:
                            InfoItem noOpenItem = new InfoItem("憑證狀態", "未開通", "憑證起始日", fragment.certManager.getStartDate(), "憑證到期日", fragment.certManager.getExpiryDate(), "憑證序號", fragment.certManager.getCertSerial());
                            fragment.infoItems.add(noOpenItem);
                            fragment.infoAdapter.notifyDataSetChanged();
                            break;
                        case 2:
                            InfoItem infoItem = new InfoItem("憑證狀態", "正常", "憑證起始日", fragment.certManager.getStartDate(), "憑證到期日", fragment.certManager.getExpiryDate(), "憑證序號", fragment.certManager.getCertSerial());
                            fragment.infoItems.add(infoItem);
                            fragment.infoAdapter.notifyDataSetChanged();
                            break;
                        case 3:
                            InfoItem expiringItem = new InfoItem("憑證狀態", "憑證即將到期", "憑證起始日", fragment.certManager.getStartDate(), "憑證到期日", fragment.certManager.getExpiryDate(), "憑證序號", fragment.certManager.getCertSerial());
                            fragment.infoItems.add(expiringItem);
                            fragment.infoAdapter.notifyDataSetChanged();
                            break;
                        case 4:
                            // The alert is queued behind the current message, so it is handled
                            // after the error row below is added.
                            fragment.handler.sendMessage(fragment.handler.obtainMessage(2001, 1, 0, fragment.getResources().getString(R.string.Cert_FlagError)));
                            InfoItem errorItem = new InfoItem("憑證狀態", "憑證主機異常", "憑證起始日", fragment.certManager.getStartDate(), "憑證到期日", fragment.certManager.getExpiryDate(), "憑證序號", fragment.certManager.getCertSerial());
                            fragment.infoItems.add(errorItem);
                            fragment.infoAdapter.notifyDataSetChanged();
                            break;
                    }
                    break;
            }


        }
    }

    // Positions 7, 8 and 9 are the apply, open and renew rows of the certificate section
    public static void onCertItemClicked(InfoFragment fragment, int position) {
        // Checks run in order: state 4, then a failed earlier request, block every position before
        // any position-specific rule applies. Example: position 8 with state 1 falls to the else
        // branch and starts the opening flow. Position 9 with state 3 starts the renewal flow.
        int state = fragment.certManager.state;
        if (state == 4) {
            fragment.handler.sendMessage(fragment.handler.obtainMessage(2001, 1, 0, fragment.getResources().getString(R.string.Cert_FlagError)));
        } else if (fragment.certRequestFailed) {
            fragment.handler.sendMessage(fragment.handler.obtainMessage(2001, 1, 0, fragment.getResources().getString(R.string.Cert_RequestError)));
        } else if (position == 7) {
            if (state == 1) {
                fragment.handler.sendMessage(fragment.handler.obtainMessage(2001, 1, 0, fragment.getResources().getString(R.string.Cert_NeedOpen)));
            } else if (state == 2) {
                fragment.handler.sendMessage(fragment.handler.obtainMessage(2001, 1, 0, fragment.getResources().getString(R.string.Cert_HaveApply)));
            } else if (state == 3) {
                fragment.handler.sendMessage(fragment.handler.obtainMessage(2001, 1, 0, fragment.getResources().getString(R.string.Cert_WantRenewCert)));
            } else {
                // Reached for state 0 and for any value outside 0 to 4, since states 1 to 3 are
                // handled above and state 4 is caught earlier.
                fragment.showCertProgress(fragment.getResources().getString(R.string.Cert_Applying), state);
            }
        } else if (position == 8) {
            if (state == 0) {
                fragment.handler.sendMessage(fragment.handler.obtainMessage(2001, 1, 0, fragment.getResources().getString(R.string.Cert_NeedApply)));
            } else if (state == 2) {
                fragment.handler.sendMessage(fragment.handler.obtainMessage(2001, 1, 0, fragment.getResources().getString(R.string.Cert_HaveOpen)));
            } else if (state == 3) {
                fragment.handler.sendMessage(fragment.handler.obtainMessage(2001, 1, 0, fragment.getResources().getString(R.string.Cert_WantRenewCert)));
            } else {
                fragment.showCertProgress(fragment.getResources().getString(R.string.Cert_Opening), state);
            }
        } else if (position == 9) {
            if (state == 0) {
                fragment.handler.sendMessage(fragment.handler.obtainMessage(2001, 1, 0, fragment.getResources().getString(R.string.Cert_NeedApply)));
            } else if (state == 1 || state == 2) {
                fragment.handler.sendMessage(fragment.handler.obtainMessage(2001, 1, 0, fragment.getResources().getString(R.string.Cert_CanNotRenew)));
            } else {
                fragment.showCertProgress(fragment.getResources().getString(R.string.Cert_Renewing), state);
            }
        }
    }

    public final void showCertProgress(String msg, int type) {
        // Accounts whose ID contains CAPITAL return before any flow starts, so no progress dialog
        // appears.
        if (SessionManager.getInstance().userAccount.contains("CAPITAL"))
            return;

        // Passes true as the fourth argument only for state 3. The third argument is false here
        // and true in onCreate.
        certManager.startCertFlow(this.session.userAccount, this.getActivity(), false, type == 3, certCallback);
        progressDialog = ProgressDialog.show(getActivity(), "", msg);
    }

    /**
     * Every method only posts a handler message, so all view and dialog work happens in
     * InfoHandler. showError and showInfo both post 1002, which rebuilds the status row from
     * certManager.state; their message texts are never displayed.
     */
    public final MessageSink certCallback = new MessageSink() {

        @Override
        public void showError(String msg) {
            handler.sendMessage(handler.obtainMessage(1002, 1, 0, "完成憑證查詢，憑證註記錯誤"));
        }

        @Override
        public void showDialog(String msg, String code, boolean isUnknown) {
            // Code 998 opens a progress dialog. Any other code closes it, becomes the alert text,
            // and records isUnknown for later taps.
            if (code.equals("998")) {
                handler.sendMessage(handler.obtainMessage(1004, 0, 0, code));
            } else {
                certRequestFailed = isUnknown;
                handler.sendMessage(handler.obtainMessage(2001, 0, 0, code));
            }
        }

        @Override
        public void showInfo(String msg) {
            handler.sendMessage(handler.obtainMessage(1002, 1, 0, "完成憑證查詢"));
        }

    };

    public int retryCount = 0;

    public Runnable uploadLogTask = new Runnable() {
        @Override
        public void run() {

            // Both values are read when the task runs, so logger must already have been set by
            // onCreateView.
            final String userID = logger.lastUserId;
            final String logPath = appInfo.cacheFile + "/Log_v1";

            HttpRequest request = StringHelpers.createItemAfterCall(logger, "InfoFragment", "UploadLog.runnable", "---上傳紀錄檔 Request---", "InfoFragment");

            request.stringCallback = new HttpRequest.StringCallback() {

                @Override
                public void onStringResult(long bytes, String aString) {
                    String resultMessage = null;
                    final Activity activity = getActivity();
                    // A null result is treated as a connection failure. A result not starting with
                    // M000 is an upload failure; anything else counts as success.
                    if (aString != null) {
                        if (!aString.startsWith("M000")) {     // 上傳失敗
                            resultMessage = StringHelpers.concatTwo("上傳紀錄檔失敗：", aString);
                        } else {                                // 上傳成功
                            logger.logInfo("InfoFragment", "Request result", "---上傳紀錄檔 success---");
                            // Dialogs are posted with runOnUiThread. No dialog is shown when no
                            // activity is attached, and show is skipped on a finishing activity.
                            if (activity != null) activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                    builder.setMessage("上傳成功").setPositiveButton("確定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    if (!activity.isFinishing()) {
                                        builder.show();
                                    }
                                }
                            });
                        }
                    } else {                                    // 上傳連線失敗
                        resultMessage = "上傳紀錄檔連線失敗，請稍候再試。";
                    }
                    // Each failure is logged with its detail, while the user sees only a generic
                    // failure dialog.
                    if (resultMessage != null) {
                        logger.logError("InfoFragment", "HttpRequest fail", "error message:" + resultMessage);
                        if (activity != null) activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                builder.setMessage("上傳失敗！").setPositiveButton("確定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                if (!activity.isFinishing()) {
                                    builder.show();
                                }
                            }
                        });
                    }

                    // Runs after both success and failure, so the zip is deleted however the
                    // upload ended; the path is the same one built below.
                    File file = new File(StringHelpers.buildTwoStrings(new StringBuilder().append(logPath).append("/GO_plus_"), userID, ".zip"));      // 刪除log檔
                    if (file.exists()) {
                        file.delete();
                    }
                }
            };
            // With a null userID, string concatenation yields GO_plus_null.zip.
            String file_path = logPath + "/GO_plus_" + userID + ".zip";
            // In test mode the base URL comes from the logupload preference, falling back to the
            // default. The upload path is appended in both cases.
            request.url = (AppConfig.testMode ? appInfo.getPref("logupload", "https://logs.example/", false) : "https://logs.example/") + "FileUpload/upload.asp";
            request.filePath = file_path;
            request.requestType = 9;

            request.run();
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appInfo = AppConfig.getInstance();
        session = SessionManager.getInstance();
        certManager = CertCenter.getInstance();

        getActivity().setTitle("關於");

        // 初始化資料
        infoItems = new ArrayList<>();
        // The first six rows, indexes 0 to 5, are fixed app facts; the latest-version row starts
        // with no value.
        infoItems.add(new InfoItem("產品名稱", appInfo.appName));
        infoItems.add(new InfoItem("使用版本", appInfo.cachedAccount));
        infoItems.add(new InfoItem("最新版本", null));
        String os = Build.VERSION.RELEASE;
        infoItems.add(new InfoItem("作業系統", os));
        infoItems.add(new InfoItem("意見反饋"));
        infoItems.add(new InfoItem("評分鼓勵"));

        // 憑證資訊
        if (session.autoSaveEnabled && SessionManager.getInstance().retryCount == 2) {
            certManager.startCertFlow(this.session.userAccount, this.getActivity(), true, false, certCallback);
            infoItems.add(new InfoItem("憑證管理", true));
            infoItems.add(new InfoItem("憑證申請"));
            infoItems.add(new InfoItem("憑證開通"));
            infoItems.add(new InfoItem("憑證延展"));
            infoItems.add(new InfoItem("憑證狀態", "未申請", "憑證起始日", "-----", "憑證到期日", "-----", "憑證序號", "-----"));
        }

        // adapt
        infoAdapter = new CertInfoAdapter(getContext(), infoItems);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             final ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_nav_info, container, false);
        // logger is first set here, not in onCreate, and uploadLogTask depends on it.
        this.logger = LogCenter.getInstance();

        infoListView = rootView.findViewById(R.id.info_listView);
        uploadLogButton = rootView.findViewById(R.id.btn_UploadLog);

        infoListView.setAdapter(infoAdapter);
        infoListView.setOnItemClickListener(new MenuItemClickListener(this));

        uploadLogButton.setOnClickListener(new UploadLogClickListener(this));

        return rootView;
    }
}
