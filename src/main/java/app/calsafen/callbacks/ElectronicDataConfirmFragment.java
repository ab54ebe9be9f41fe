/*
 * Shows the applicant's account-opening progress and lets them download a CRS PDF. onCreateView
 * binds the views, hides the clerk, phone and visit-time rows, connects the CRS button to
 * CrsPdfDownloadClickListener and calls queryVisitStatus. The reply to that query is parsed into
 * statusData, and message 9001 then fills the text views. For the download, downloadPdf posts 9005
 * to show a progress dialog, signs the message through TwidWebHelper, then sends a form request
 * that saves the file at pdfFile. CrsPdfDownloadCallback closes the dialog and posts 9002 to open
 * the file. Results and errors reach the views as messages to handler.
 */
package app.calsafen.callbacks;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import app.cert.AppConfig;
import app.cert.LogCenter;
import app.cert.TwidWebHelper;
import app.http.CommonUtils;
import app.http.HttpRequest;
import app.http.ServiceData;
import app.http.UserAccount;
import app.strings.StringHelpers;
import com.velrilio.capitalmobiwizard.R;
import com.velrilio.capitalmobiwizard.futureJsonFormat.InputData;
import com.velrilio.capitalmobiwizard.futureJsonFormat.OutputData_custStatus;
import com.velrilio.capitalmobiwizard.trustjsonFormat.SendResult;
import com.google.gson.Gson;
import com.welnotix.twid.client.TwidCrypto;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import timber.log.Timber;

public class ElectronicDataConfirmFragment extends Fragment {

    public static ElectronicDataConfirmFragment instance;
    public View rootView;
    public AppConfig appConfig;
    public LogCenter logger;
    /**
     * Assigned by the status-query reply just before 9001 is posted. The 9001 case reads it, so
     * that message must never arrive first.
     */
    public OutputData_custStatus statusData;

    public TextView principalNameText;
    public TextView principalIdText;
    public TextView entrustDateText;
    public TextView branchNameText;
    public TextView branchClerkText;
    public TextView branchPhoneText;
    public TextView visitTimeText;
    public TextView progressStatusText;
    public Button crsPdfButton;
    /**
     * Set in downloadPdf before the download starts. openPdf reads it when 9002 arrives.
     */
    public File pdfFile;
    /**
     * Non-null only while the download dialog is showing. Set on 9005 and cleared by a 2001 alert
     * or by CrsPdfDownloadCallback.
     */
    public ProgressDialog progressDialog;
    public TwidWebHelper twidHelper;


    /**
     * Message codes: 2001 shows an alert (arg1 0 = warning, 1 = error, obj = text); 2002 shows obj
     * as a toast; 9001 fills the status views; 9005 shows the download dialog; 9002 opens the PDF.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2001:
                    // A failed CRS signing alerts here after 9005, so its download dialog closes first.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    int style = msg.arg1;
                    String message = (String) msg.obj;
                    // Any arg1 other than 0 or 1 shows nothing.
                    if (style == 0) {
                        CommonUtils.showAlertDialog(0, "Warning", message, getActivity());
                    } else if (style == 1) {
                        CommonUtils.showAlertDialog(2, "Error", message, getActivity());
                    }
                    break;
                case 2002:
                    String hint = (String) msg.obj;
                    CommonUtils.showToast(getActivity(), hint, 1);
                    break;
                case 9001:
                    principalNameText.setText(statusData.Name);
                    principalIdText.setText(statusData.IDNO);
                    entrustDateText.setText(statusData.CreateDate);
                    branchNameText.setText(statusData.IBNO);
                    // The button is only ever enabled here, never disabled. The null check means a
                    // reply without CRSPDF leaves the button as it is.
                    if (statusData.CRSPDF != null && statusData.CRSPDF.equals("Y")) {
                        crsPdfButton.setEnabled(true);
                    }
                    // For example, OnlineStatus "2" and STATUS_NAME "X" display as "2-X".
                    progressStatusText.setText(statusData.OnlineStatus + "-" + statusData.STATUS_NAME);
                    break;
                case 9005:
                    // CrsPdfDownloadCallback dismisses this dialog and clears the field on both
                    // download success and failure.
                    progressDialog = ProgressDialog.show(getActivity(), "", "下載中，請稍後...");
                    break;
                case 9002:
                    openPdf();
                    break;
            }
        }
    };

    public void queryVisitStatus() {
        String mainServiceUrl = AppConfig.getInstance().getSubServiceUrl(22);
        InputData inputData = new InputData();
        UserAccount user = ServiceData.getInstance();
        inputData.onlineid = user.getOnlineID();
        final String inputDataJson = StringHelpers.inputDataToJson(inputData);
        final String TAG = "FutureOnlineVisitFragment";

        // The query goes to sub-service 22 and carries only the user's online ID.
        HttpRequest httpRequest = StringHelpers.createItemAfterCall(logger, TAG, "QueryHandVisitInfo",
                "---流程狀態查詢 Request---", TAG);
        httpRequest.useBig5 = true;
        httpRequest.setPostRequest(mainServiceUrl, inputDataJson);
        httpRequest.stringCallback = new HttpRequest.StringCallback() {
            @Override
            public void onStringResult(long id, String result) {
                String errorMessage;
                // errorMessage stays null only on success. Connection, server-code and parse
                // failures all set it, so the single block below logs and alerts for every case.
                if (result != null) {
                    try {
                        Gson gson = new Gson();
                        SendResult send = gson.fromJson(result, SendResult.class);
                        // On success Meg holds the status object as JSON. Otherwise Meg is the
                        // server's error text, which is shown to the user.
                        if (send.Rcode.equals("000") == true) {
                            logger.logInfo("FutureOnlineVisitFragment", "Request result", "---流程狀態查詢 success---");
                            statusData = gson.fromJson(send.Meg, OutputData_custStatus.class);
                            handler.sendMessage(handler.obtainMessage(9001, 0, 0));
                            errorMessage = null;
                        } else {
                            errorMessage = "流程狀態查詢失敗：" + send.Meg;
                        }
                    } catch (Exception e) {
                        errorMessage = StringHelpers.appendExceptionMessage(e,
                                StringHelpers.newBuilderWith("流程狀態查詢失敗："));
                    }
                } else {
                    errorMessage = "流程狀態查詢連線失敗，請稍候再試。";
                }
                if (errorMessage != null) {
                    StringHelpers.appendAndSend(StringHelpers.newBuilderWithTriple("error message:", errorMessage, ", json:"),
                            inputDataJson, logger, TAG, "HttpRequest fail");
                    handler.sendMessage(handler.obtainMessage(2001, 1, 0, errorMessage));
                }
            }
        };
        httpRequest.start();
    }

    /**
     * msg is signed, and the same text is also sent as "plain" next to its signature. It is called
     * both from the click listener and after storage permission is granted.
     */
    public final void downloadPdf(final String msg) {
        // The dialog is posted before signing, so it also covers the signing time. If signing
        // fails, the 2001 alert below dismisses it.
        handler.sendMessage(handler.obtainMessage(9005));

        twidHelper = TwidWebHelper.getInstance(getActivity());
        twidHelper.signPkcs7(msg, new TwidCrypto.ResultHandler() {
            @Override
            public void onResult(String cc, String ec, Map<String, String> signMap) {
                // A cc of "0" means signing succeeded. Any other cc, with ec, is logged and shown
                // as an error alert.
                if (cc.equals("0") == true) {
                    String signature = signMap.get("signature");
                    String url = appConfig.getGatewayUrl(26);

                    UserAccount user = ServiceData.getInstance();
                    HashMap<String, String> paramsMap = new HashMap<String, String>();
                    paramsMap.put("Program", "/OpenAccount/S0020");
                    paramsMap.put("idno", user.getID());
                    paramsMap.put("onlineid", user.getOnlineID());
                    paramsMap.put("filetype", "2");
                    paramsMap.put("module", "CRS");
                    paramsMap.put("clientip", appConfig.getLocalIp());
                    paramsMap.put("source", "android");
                    paramsMap.put("plain", msg);
                    paramsMap.put("sign", signature);
                    paramsMap.put("System", "OnlineF");

                    // saveDir and pdfDir both name storageDir/Download, one with a trailing slash
                    // and one without. pdfFile has to match where the download is written: for
                    // user ID A1 that is storageDir/Download/A1_CRS文件.pdf.
                    StringBuilder saveDir_st = new StringBuilder();
                    saveDir_st.append(AppConfig.storageDir);
                    saveDir_st.append("/Download/");
                    String fileName = user.getID()+"_CRS文件.pdf";
                    File pdfDir = new File(AppConfig.storageDir + "/Download");
                    // mkdir creates only the last directory level, and its result is ignored, so
                    // storageDir must already exist.
                    if(!pdfDir.exists()) {
                        pdfDir.mkdir();
                    }
                    pdfFile = new File(pdfDir, fileName);

                    HttpRequest httpRequest = new HttpRequest("FutureOnlineVisitFragment");
                    httpRequest.url = url;
                    httpRequest.formFields = paramsMap;
                    httpRequest.saveDir = saveDir_st.toString();
                    httpRequest.fileName = fileName;
                    httpRequest.requestType = 10;
                    // The callback gets this fragment so it can close the dialog and post 9002.
                    httpRequest.fileCallback = new CrsPdfDownloadCallback(ElectronicDataConfirmFragment.this);
                    httpRequest.start();
                } else {
                    Timber.d(StringHelpers.concatThree(cc, " ", ec), new Object[0]);
                    handler.sendMessage(handler.obtainMessage(2001, 1, 0, "壓簽失敗！" + cc));
                }
            }
        });
    }

    /**
     * Shares pdfFile through FileProvider, because a plain file URI cannot be passed to another
     * app. Only ActivityNotFoundException, meaning no app can view PDFs, is caught and logged.
     */
    private void openPdf() {
        try
        {
            Uri path = FileProvider.getUriForFile(requireContext(),
                    "com.velrilio.capitalmobiwizard.fileprovider", pdfFile);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(path, "application/pdf");
            // These grants let the viewer app open the content URI it receives.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivity(intent);
        }
        catch (ActivityNotFoundException e)
        {
            e.printStackTrace();
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_opening_hand_visit, container, false);
        rootView.setElevation(50.0F);
        appConfig = AppConfig.getInstance();
        logger = LogCenter.getInstance();
        UserAccount user = ServiceData.getInstance();
        String userId = user.getID();
        // Logging is set up only when a user ID is known. Its failures are swallowed so the view
        // still builds.
        if (userId != null) {
            try {
                logger.configLog(userId);
            } catch (Exception e) {
            }
        }

        principalNameText = (TextView) rootView.findViewById(R.id.oopening_hand_txt_principalName);
        principalIdText = (TextView) rootView.findViewById(R.id.oopening_hand_txt_principalId);
        entrustDateText = (TextView) rootView.findViewById(R.id.oopening_hand_txt_entrustDate);
        branchNameText = (TextView) rootView.findViewById(R.id.oopening_hand_txt_branchName);
        branchClerkText = (TextView) rootView.findViewById(R.id.oopening_hand_txt_branchclerk);
        // Clerk, phone and visit time are hidden along with their labels, because 9001 never fills
        // them.
        branchClerkText.setVisibility(View.GONE);
        branchPhoneText = (TextView) rootView.findViewById(R.id.oopening_hand_txt_brenchPhone);
        branchPhoneText.setVisibility(View.GONE);
        visitTimeText = (TextView) rootView.findViewById(R.id.oopening_hand_txt_visitTime);
        visitTimeText.setVisibility(View.GONE);

        progressStatusText = (TextView) rootView.findViewById(R.id.oopening_hand_txt_nowProgress);
        crsPdfButton = (Button) rootView.findViewById(R.id.oopening_hand_btn_crs_pdf);
        crsPdfButton.setVisibility(View.VISIBLE);
        TextView visitLbl = (TextView) rootView.findViewById(R.id.oopening_hand_lbl_visitTime);
        visitLbl.setVisibility(View.GONE);

        TextView branchClerkLbl = (TextView) rootView.findViewById(R.id.oopening_hand_lbl_branchclerk);
        branchClerkLbl.setVisibility(View.GONE);
        TextView branchPhoneLbl = (TextView) rootView.findViewById(R.id.oopening_hand_lbl_brenchPhone);
        branchPhoneLbl.setVisibility(View.GONE);
        // The click listener checks storage permission before calling downloadPdf.
        crsPdfButton.setOnClickListener(new CrsPdfDownloadClickListener(this));

        // Called last, so every view the 9001 message writes to is already bound.
        queryVisitStatus();
        return rootView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        // Request code 6001 comes from CrsPdfDownloadClickListener. An empty grantResults array,
        // as when the request is cancelled, is ignored.
        if (requestCode == 6001 && grantResults.length > 0){
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                UserAccount user = ServiceData.getInstance();
                // Once permission is granted, the download starts directly, without another tap.
                downloadPdf(user.getID() + ":PDF:Do_Androids_Dream_of_Electric_Sheep");
            } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                // When permission is denied and no rationale is due, the system prompt will not
                // help, so the app's own permission dialog is shown with code 6002.
                if(!shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    CommonUtils.showPermissionDialog(getActivity(), getResources().getString(R.string.ask_permission_storage_pdf),
                            6002);
                }
            }
        }
    }
}
