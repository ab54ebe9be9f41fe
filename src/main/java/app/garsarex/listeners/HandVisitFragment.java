/*
 * Shows the progress of an online account-opening application and the details of its branch
 * contact. onStart registers a local receiver for "onlineVisit" broadcasts and onStop removes it;
 * each broadcast posts a status query to gateway endpoint 14, and EddaStatusCallback handles the
 * reply. Results and errors come back as messages to messageHandler, whose UiHandler fills the
 * text views, toggles the clear-data and PDF buttons, shows alerts, toasts and a progress dialog,
 * and opens the downloaded PDF. Listener classes receive the fragment and work through its public
 * fields and the static requestData and dismissProgress helpers; views are bound in onCreateView,
 * so messages that touch them need that to have run first.
 */
package app.garsarex.listeners;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.velrilio.capitalmobiwizard.R;
import com.velrilio.capitalmobiwizard.eddaJsonFormat.EddaInputData;
import com.velrilio.capitalmobiwizard.eddaJsonFormat.EddaQueryStatusResult;
import com.velrilio.capitalmobiwizard.include.GarsaRexAccount;

import app.cert.AppConfig;
import app.cert.LogCenter;
import app.cert.SessionManager;
import app.cert.TwidWebHelper;
import app.http.CommonUtils;
import app.http.HttpRequest;
import app.strings.StringHelpers;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;

public class HandVisitFragment extends Fragment {

    public static final int DEFAULT_FLAG = 0;

    // region status receiver

    public StatusReceiver visitReceiver;

    /**
     * Non-static so it can call the fragment's private queryOnlineStatus; every broadcast starts a
     * new request without checking whether one is already running.
     */
    public class StatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 查詢開戶流程狀態
            HandVisitFragment.this.queryOnlineStatus();
        }
    }

    // endregion

    // region message handler

    public static class UiHandler extends Handler {

        /**
         * Held weakly so that messages still queued do not keep the fragment reachable; each
         * message reads the reference once.
         */
        public final WeakReference<HandVisitFragment> fragmentRef;

        public UiHandler(HandVisitFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            HandVisitFragment fragment = fragmentRef.get();
            switch (msg.what) {
                // arg1 and the text in obj are passed on to the alert helper;
                // AccountDeleteCallback sends arg1 1.
                case 2001:
                    CommonUtils.showAlertDialog(msg.arg1, null,
                            (String) msg.obj, fragment.getActivity());
                    break;
                case 2002:
                    String toastText = (String) msg.obj;
                    CommonUtils.showToast(fragment.getActivity(), toastText, Toast.LENGTH_SHORT);
                    break;
                case 9002:
                    // obj must be an array of status results with at least one element; only the
                    // first element is shown.
                    EddaQueryStatusResult[] eddaStatuss = (EddaQueryStatusResult[]) msg.obj;
                    fragment.principalNameText.setText(eddaStatuss[0].name);
                    fragment.principalIdText.setText(GarsaRexAccount.getInstance().getOOID());
                    fragment.entrustDateText.setText(eddaStatuss[0].createdate);
                    fragment.branchNameText.setText(eddaStatuss[0].unitname);
                    fragment.branchClerkText.setText(eddaStatuss[0].seller);
                    fragment.branchPhoneText.setText(eddaStatuss[0].unitphone);
                    String contactTimeName = "";

                    // contactTimeNames and contactTimeValues are matched by index; only a value
                    // found past position 0 is mapped to a name, and otherwise the visit-time text
                    // is set empty.
                    if (fragment.contactTimeValues.indexOf(eddaStatuss[0].contacttime) > 0) {
                        String temp = fragment.contactTimeNames.get(
                                fragment.contactTimeValues.indexOf(eddaStatuss[0].contacttime));
                        if (temp != null) {
                            contactTimeName = temp;
                        }
                    }

                    fragment.visitTimeText.setText(contactTimeName);
                    fragment.progressText.setText(eddaStatuss[0].OnlineStatusDesc);

                    // 狀態 1~7、9、12、14 時顯示清除資料按鈕
                    int eddaOnlineStatus = Integer.parseInt(eddaStatuss[0].OnlineStatus);
                    if ((eddaOnlineStatus >= 1 && eddaOnlineStatus <= 7) ||
                            eddaOnlineStatus == 9 || eddaOnlineStatus == 12 ||
                                eddaOnlineStatus == 14) {
                        fragment.clearDataButton.setVisibility(View.VISIBLE);
                    } else {
                        fragment.clearDataButton.setVisibility(View.GONE);
                    }

                    // Only an exact "Y" shows the download button; any other value hides it.
                    if (eddaStatuss[0].PDF.equals("Y")) {
                        fragment.pdfDownloadButton.setVisibility(View.VISIBLE);
                    } else {
                        fragment.pdfDownloadButton.setVisibility(View.GONE);
                    }
                    break;
                case 9003:
                    // 9003 only reveals the finish text, which onCreateView hides at the start.
                    fragment.pdfFinishText.setVisibility(View.VISIBLE);
                    break;
                case 9004:
                    // 開先前下載的 PDF
                    try {
                        // The URI comes from FileProvider with the given authority, so pdfFile
                        // must be set and lie in a path that provider shares; the read and write
                        // grants let the viewer app open it.
                        Uri uri = FileProvider.getUriForFile(fragment.requireContext(),
                                "com.velrilio.capitalmobiwizard.fileprovider", fragment.pdfFile);
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(uri, "application/pdf");
                        intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION |
                                Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        fragment.startActivity(intent);
                    } catch (ActivityNotFoundException ex) {
                        // When no app can view PDFs, only the stack trace is printed and the user
                        // sees nothing.
                        ex.printStackTrace();
                    }
                    break;
                case 9005:
                    // The dialog is kept in progressDialog so that dismissProgress can close it
                    // later.
                    fragment.progressDialog = ProgressDialog.show(
                            fragment.getActivity(), "", "下載中，請稍後...");
                    break;
                case 9006:
                    // 9006 and 9007 only re-enable the open-PDF and bank-PDF buttons.
                    fragment.openPdfButton.setEnabled(true);
                    break;
                case 9007:
                    fragment.bankPdfButton.setEnabled(true);
                    break;
            }
        }

    }

    // endregion

    public HandVisitFragment selfRef;

    /**
     * prefs and logger are bound in onCreateView; networkHelper is first set by requestData.
     */
    public AppConfig prefs;
    public TwidWebHelper networkHelper;
    public LogCenter logger;

    public View rootView;
    public TextView principalNameText;
    public TextView principalIdText;
    public TextView entrustDateText;
    public TextView branchNameText;
    public TextView branchClerkText;
    public TextView branchPhoneText;
    public TextView visitTimeText;
    public TextView progressText;
    public Button pdfDownloadButton;
    public TextView pdfFinishText;
    public Button clearDataButton;

    public Button openPdfButton;
    public Button bankPdfButton;

    public HandVisitFragment() {
        // Required empty public constructor
    }

    /**
     * The Handler's no-argument constructor binds to the Looper of the thread that creates the
     * fragment, so every message is handled on that thread.
     */
    public final Handler messageHandler = new UiHandler(this);

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_opening_hand_visit, container, false);
        rootView.setElevation(50);

        prefs = AppConfig.getInstance();
        logger = LogCenter.getInstance();

        principalNameText = (TextView) rootView.findViewById(R.id.oopening_hand_txt_principalName);
        principalIdText = (TextView) rootView.findViewById(R.id.oopening_hand_txt_principalId);
        entrustDateText = (TextView) rootView.findViewById(R.id.oopening_hand_txt_entrustDate);
        branchNameText = (TextView) rootView.findViewById(R.id.oopening_hand_txt_branchName);
        branchClerkText = (TextView) rootView.findViewById(R.id.oopening_hand_txt_branchclerk);
        branchPhoneText = (TextView) rootView.findViewById(R.id.oopening_hand_txt_brenchPhone);
        visitTimeText = (TextView) rootView.findViewById(R.id.oopening_hand_txt_visitTime);
        progressText = (TextView) rootView.findViewById(R.id.oopening_hand_txt_nowProgress);
        pdfDownloadButton = (Button) rootView.findViewById(R.id.oopening_hand_btn_pdf_download);
        clearDataButton = (Button) rootView.findViewById(R.id.oopening_hand_btn_clear_data);
        // clearDataButton and pdfFinishText start hidden; message 9002 decides the button and
        // message 9003 reveals the text.
        clearDataButton.setVisibility(View.GONE);
        pdfFinishText = (TextView) rootView.findViewById(R.id.oopening_hand_txt_pdf_download_finish);
        pdfFinishText.setVisibility(View.GONE);


       openPdfButton = (Button) rootView.findViewById(R.id.oopening_hand_btn_open_pdf);
       bankPdfButton = (Button) rootView.findViewById(R.id.oopening_hand_btn_bank_pdf);
       openPdfButton.setVisibility(View.VISIBLE);
       bankPdfButton.setVisibility(View.VISIBLE);

        TextView warnText = (TextView) rootView.findViewById(R.id.oopening_hand_txt_warning);
        warnText.setText(Html.fromHtml(getString(R.string.oopening_ipa_warning)));
        warnText.setVisibility(View.VISIBLE);
        // Each listener receives this fragment and acts through its public fields.
        pdfDownloadButton.setOnClickListener(new PdfDownloadClickListener(this));
        clearDataButton.setOnClickListener(new ClearDataClickListener(this));
        openPdfButton.setOnClickListener(new PdfOpenClickListener(this));
        bankPdfButton.setOnClickListener(new LedgerClickListener(this));

        // The entry inserted at index 3 makes every name from there on sit one place later than in
        // the resource array, and add(3, ...) needs at least three names or it throws
        // IndexOutOfBoundsException.
        contactTimeNames = new ArrayList<>(
                Arrays.asList(getResources().getStringArray(R.array.online_visit_name)));
        // 增加晚上選項
        contactTimeNames.add(3, "晚上");
        contactTimeValues = new ArrayList<>(
                Arrays.asList(getResources().getStringArray(R.array.online_visit_value)));

        return rootView;
    }

    /**
     * Filled in onCreateView and read by message 9002 to turn a contact-time value into its name.
     */
    public ArrayList<String> contactTimeNames;
    public ArrayList<String> contactTimeValues;

    @Override
    public void onStop() {
        // Pairs with the registration in onStart, so status broadcasts reach the fragment only
        // between onStart and onStop.
        super.onStop();
        // unRegister receiver when fragment stopped
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(visitReceiver);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Register receiver when fragment started
        visitReceiver = new StatusReceiver();
        // A new receiver is made on every start, replacing the one that onStop unregistered.
        IntentFilter intentFilter = new IntentFilter("onlineVisit");
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(
                visitReceiver, intentFilter);
    }

    /**
     * Shows the progress dialog through message 9005, then passes params to
     * networkHelper.signPkcs7; SignedFormResultHandler gets the result along with the original
     * params and action.
     */
    public static void requestData(HandVisitFragment fragment, String params, String action) {
        // 顯示正在處理礙事的loadingview
        fragment.messageHandler.sendMessage(fragment.messageHandler.obtainMessage(9005)); // download PDF
        fragment.networkHelper = TwidWebHelper.getInstance(fragment.getActivity());
        fragment.networkHelper.signPkcs7(params, new SignedFormResultHandler(fragment, params, action));
    }

    /**
     * The finally block clears progressDialog even if dismiss throws, so a later 9005 always
     * starts from a null field; tag only labels the log line.
     */
    public static void dismissProgress(HandVisitFragment fragment, String tag) {
        try {
            if (fragment.progressDialog != null && fragment.progressDialog.isShowing()) {
                fragment.progressDialog.dismiss();
            }
        } catch (Exception ex) {
            fragment.logger.logInfo("HandVisitFragment", tag,
                    "ProgressDialog.dismiss() Exception" + ex.getMessage());
        } finally {
            fragment.progressDialog = null;
        }
    }

    /**
     * Set by message 9005 and cleared by dismissProgress.
     */
    public ProgressDialog progressDialog; // 正在處理礙事的loadingview

    // 查詢開戶流程狀態
    private void queryOnlineStatus() {
        // The request combines endpoint 14's gateway URL and program path with the session's user
        // account and extra info, the account's upload number and the local IP; the JSON string is
        // also handed to EddaStatusCallback along with this fragment.
        GarsaRexAccount openAccount = GarsaRexAccount.getInstance();

        String gatewayUrl = prefs.getGatewayUrl(14);

        EddaInputData eddaData = new EddaInputData();
        eddaData.Program = prefs.getEddaPath(14);
        eddaData.IDNO = SessionManager.getInstance().userAccount;         // 身分證字號
        eddaData.OnlineID = openAccount.getOnlineID();             // 開戶上傳單號
        eddaData.ClientIP = prefs.getLocalIp();
        eddaData.HashKey = SessionManager.getInstance().extraInfo;

        String jsonStr = StringHelpers.eddaDataToJson(eddaData);

        HttpRequest request = StringHelpers.createItemAfterCall(logger,
                "HandVisitFragment", "queryOnlineStatus",
                "---開戶流程狀態查詢 Request---", "HandVisitFragment");
        request.setPostRequest(gatewayUrl, jsonStr);
        request.stringCallback = new EddaStatusCallback(this, jsonStr);

        request.start();
    }

    /**
     * Read by message 9004 to build the viewer URI.
     */
    public File pdfFile;

}
