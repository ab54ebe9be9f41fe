/*
 * Shows an agreement PDF for the current online ID in a WebView and switches the confirm controls
 * between their unsigned and signed states. Network callbacks and listeners reach the fragment by
 * posting codes to its handler: 2001 shows an alert, 7002 confirms a finished download, 9001 to
 * 9003 refresh the form or load a PDF path, and 9004 requests the link. onCreateView fetches the
 * PDF path at status 20 and otherwise queries the flow state, then posts 9002 to set the controls.
 * uploadAgreement signs a fixed text and passes the result to SignResultHandler; progressDialog is
 * shared between that step and the handler, which closes it.
 */
package app.calsafen.callbacks;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import app.cert.AppConfig;
import app.cert.LogCenter;
import app.cert.TwidWebHelper;
import app.http.CommonUtils;
import app.http.HttpRequest;
import app.http.ServiceData;
import app.strings.StringHelpers;

import com.velrilio.capitalmobiwizard.R;
import com.velrilio.capitalmobiwizard.futureJsonFormat.InputData;
import com.velrilio.capitalmobiwizard.trustjsonFormat.SendResult;
import com.google.gson.Gson;

import java.io.File;

import timber.log.Timber;

public class CalsaFenPdfFragment extends Fragment {
    public View rootView;
    public CheckBox agreeCheckBox;
    public Button nextButton;
    public LogCenter pdfLogger;
    public TwidWebHelper signHelper;
    public ProgressDialog progressDialog;
    public File pdfFile;
    /**
     * Holds the full PDF address (base URL plus server path) once a path message has been loaded
     * into the viewer, and stays empty until then.
     */
    public String pdfUrl = "";

    /**
     * The no-argument Handler binds to the looper of the thread that creates the fragment, so
     * network callbacks post here to touch views. Codes 2001 and 7002 return early, 9001 to 9003
     * go on to the URL-loading step below the switch, and 9004 and unknown codes return.
     */
    public Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // The error path closes any open progress dialog first, so the busy state ends
            // together with the alert.
            if (msg.what == 2001)
            {
                if (progressDialog != null && progressDialog.isShowing())
                {
                    progressDialog.dismiss();
                }

                // arg1 picks the alert kind: 0 is a warning, 1 is an error, and any other value
                // shows nothing. obj carries the text.
                int level = msg.arg1;
                String msgStr = (String)msg.obj;
                if (level == 0)
                    CommonUtils.showAlertDialog(0,"Warning", msgStr, getActivity());
                else if(level ==1)
                    CommonUtils.showAlertDialog(1, "Error", msgStr, getActivity());
                return;
            }

            // A finished download gets a dialog that cannot be cancelled, so the confirm button is
            // the only way out, and it starts the signed upload.
            if (msg.what == 7002) {
                AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
                builder.setIcon(R.drawable.ic_dialog_success);
                builder.setTitle(getResources().getString(R.string.success));
                builder.setMessage(getResources().getString(R.string.download_pdf_complete));
                builder.setCancelable(false);
                builder.setPositiveButton(R.string.btn_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        uploadAgreement(CalsaFenPdfFragment.this);
                    }
                });

                builder.create().show();
                return;
            }

            switch (msg.what) {
                case 9001: {
                    // Posts status 25 for this online ID to sub-service 24 with Big5 encoding, and
                    // AgreementStatusCallback gets the reply along with the status and the sent
                    // JSON. There is no break, so the form is refreshed at once without waiting
                    // for the reply.
                    String address = AppConfig.getInstance().getSubServiceUrl(24);
                    HttpRequest httpRequest;
                    String tag = "CalsaFenPDFFragment";
                    String methodName = "QuertyPDFLink";
                    String logText = "---同意書更新狀態 Request---";
                    String inputStr;

                    InputData inputData = new InputData();
                    inputData.onlineid = ServiceData.getInstance().getOnlineID();
                    inputData.status = String.valueOf(25);
                    inputStr = StringHelpers.inputDataToJson(inputData);

                    httpRequest = StringHelpers.createItemAfterCall(pdfLogger, tag, methodName, logText, tag);
                    httpRequest.useBig5 = true;
                    httpRequest.setPostRequest(address, inputStr);
                    httpRequest.stringCallback = new AgreementStatusCallback(CalsaFenPdfFragment.this,
                            25, inputStr);
                    httpRequest.start();
                }
                // falls through to refresh the form state
                case 9002: {
                    if (progressDialog != null && progressDialog.isShowing())
                    {
                        progressDialog.dismiss();
                    }

                    // Any status above 20 counts as signed. For example, 25 locks the checkbox as
                    // checked, disables the button and relabels both, while 20 or below re-enables
                    // them for confirmation.
                    int formState = ServiceData.getInstance().getStatus();
                    if (formState > 20) {
                        agreeCheckBox.setText("已簽署");
                        agreeCheckBox.setChecked(true);
                        agreeCheckBox.setEnabled(false);
                        nextButton.setEnabled(false);
                        nextButton.setText("已簽署");

                        // The external viewer starts only when a PDF file is held. If no app
                        // handles application/pdf, the exception is only printed.
                        if (pdfFile != null)
                        {
                            /** open the pdf file with an external viewer. */
                            try {
                                Uri uri = FileProvider.getUriForFile(requireContext(),
                                        "com.velrilio.capitalmobiwizard.fileprovider",
                                        pdfFile);
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setDataAndType(uri, "application/pdf");
                                // The read and write grants let the receiving viewer open the
                                // content URI that FileProvider builds for the file under the
                                // given authority.
                                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                startActivity(intent);
                            }
                            catch(ActivityNotFoundException e){
                                e.printStackTrace();
                            }
                        }
                    }
                    else
                    {
                        agreeCheckBox.setText("文件內容確認");
                        agreeCheckBox.setChecked(false);
                        agreeCheckBox.setEnabled(true);
                        nextButton.setEnabled(true);
                        nextButton.setText("確認內容");
                    }
                    break;
                }
                // This is the link-success code from requestPdfLink. It does nothing itself and
                // drops to the URL-loading step with the server path in obj.
                case 9003:
                    break;
                case 9004: {
                    requestPdfLink();
                    return;
                }
                default:
                    return;
            }

            // Only a message carrying a path string loads the viewer. The 9002 posted by
            // onCreateView has no obj, so it just refreshes the form. The path is relative and is
            // appended to the base URL.
            if (msg.obj != null) {
                String pdfUrlString = AppConfig.getInstance().getGoPlusBaseUrl() + (String)msg.obj;
                // for View pdf
                WebView webview = rootView.findViewById(R.id.fopen_pdf_webView);
                webview.getSettings().setSupportZoom(true);
                webview.getSettings().setBuiltInZoomControls(true);
                webview.getSettings().setJavaScriptEnabled(true);
                webview.getSettings().setDomStorageEnabled(true);
                webview.getSettings().setAppCacheEnabled(false);
                webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                // Links clicked inside the viewer load in this same WebView instead of being
                // handed to another app.
                webview.setWebViewClient(new WebViewClient(){
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        view.loadUrl(url);
                        return true;
                    }
                });

                // The PDF is shown through an embedded online document viewer that fetches it by
                // its full address. The concatenated copy is only logged.
                String template = "https://drive.google.com/viewerng/viewer?embedded=true&url=";
                String test = StringHelpers.concatTwo(template, pdfUrlString);
                Timber.tag("PDF URL").d(test);

                webview.loadUrl(template + pdfUrlString);
                pdfUrl = pdfUrlString;
            }
        }
    };

    /**
     * Abandoning the download goes on to the signed upload, the same step a finished download
     * reaches from its success dialog.
     */
    public static void onDownloadAbandoned(CalsaFenPdfFragment fragment) {
        uploadAgreement(fragment);
    }

    /**
     * Shows a non-cancellable progress dialog, then signs the text "<ID>:futureSignEddaAgreement"
     * as PKCS#7. SignResultHandler receives the result together with that raw text. The handler's
     * 2001, 9001 and 9002 paths are what close the dialog.
     */
    public static void uploadAgreement(CalsaFenPdfFragment fragment)
    {
        fragment.progressDialog = new ProgressDialog(fragment.getActivity());
        fragment.progressDialog.setMessage("資料上傳中...");
        fragment.progressDialog.setCancelable(false);
        fragment.progressDialog.setCanceledOnTouchOutside(false);
        // The dialog is skipped for an activity that is finishing, and signing still goes ahead.
        if (!fragment.requireActivity().isFinishing())
            fragment.progressDialog.show();
        StringBuilder txData = new StringBuilder().append(ServiceData.getInstance().getID()).append(":").append("futureSignEddaAgreement");
        String rawText = txData.toString();

        fragment.signHelper = TwidWebHelper.getInstance(fragment.getActivity());
        fragment.signHelper.signPkcs7(rawText, new SignResultHandler(fragment, rawText));
    }

    /**
     * Asks sub-service 15 for the PDF path of this online ID. A reply with Rcode "000" posts 9003
     * with the Meg field as the path. Any other code, a null reply (connection failure) or a parse
     * exception builds an error text, which is logged with the sent JSON and shown as a level-1
     * alert through code 2001.
     */
    public final void requestPdfLink()
    {
        String address = AppConfig.getInstance().getSubServiceUrl(15);
        HttpRequest httpRequest;
        String tag = "CalsaFenPDFFragment";
        String methodName = "QuertyPDFLink";
        String logText = "---PDF Link Request---";
        String inputStr = null;

        InputData inputData = new InputData();
        inputData.onlineid = ServiceData.getInstance().getOnlineID();
        inputStr = StringHelpers.inputDataToJson(inputData);

        httpRequest = StringHelpers.createItemAfterCall(pdfLogger, tag, methodName, logText, tag);
        httpRequest.useBig5 = true;
        httpRequest.setPostRequest(address, inputStr);
        // A final copy lets the anonymous callback log the exact request body on failure.
        final String sentJson = inputStr;
        httpRequest.stringCallback = new HttpRequest.StringCallback() {
            @Override
            public void onStringResult(long tag, String value) {
                String errorMsg = null;
                if (null != value) {
                    try {
                        Gson gson = new Gson();
                        SendResult result = gson.fromJson(value, SendResult.class);
                        // A reply without Rcode throws here and is reported through the catch, the
                        // same way as malformed JSON.
                        if (result.Rcode.equals("000")) {
                            pdfLogger.logInfo("CalsaFenPDFFragment", "Request result", "---PDF Link success---");
                            handler.sendMessage(handler.obtainMessage(9003, 1, 0, result.Meg));
                        } else {
                            errorMsg = "PDF Link 失敗：" + result.Meg;
                        }
                    } catch (Exception e) {
                        StringBuilder builder = StringHelpers.newBuilderWith("PDF Link 失敗：");
                        errorMsg = StringHelpers.appendExceptionMessage(e, builder);
                    }
                } else {
                    errorMsg = "PDF Link 連線失敗，請稍候再試。";
                }
                if (errorMsg != null) {
                    StringBuilder builder = StringHelpers.newBuilderWithTriple("error message:", errorMsg, ", json:");
                    StringHelpers.appendAndSend(builder, sentJson, pdfLogger, "CalsaFenPDFFragment", "HttpRequest fail");
                    handler.sendMessage(handler.obtainMessage(2001, 1, 0, errorMsg));
                }
            }
        };
        httpRequest.start();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_future_open_pdf,
                container, false);
        rootView.setElevation(50F);

        /** view declare */
        // Log
        pdfLogger = LogCenter.getInstance();
        // The logger is configured per user only when an ID exists. Any exception from it is
        // swallowed so the view still builds.
        String userId = ServiceData.getInstance().getID();
        if (userId != null)
        {
            try {
                pdfLogger.configLog(userId);
            }catch (Exception e)
            {

            }
        }
        agreeCheckBox = rootView.findViewById(R.id.fopen_pdf_chk_agree);
        nextButton = rootView.findViewById(R.id.fopen_pdf_btn_next);
        WebView webView = rootView.findViewById(R.id.fopen_pdf_webView);

        webView.getSettings().setSupportZoom(true);
        // Built-in zoom controls start off here and are switched on when a PDF address is loaded.
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAppCacheEnabled(false);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.loadUrl("");

        /** event handler */
        nextButton.setOnClickListener(new PdfDownloadClickListener(this));

        // request pdf link or query the process status
        if (ServiceData.getInstance().getStatus() == 20) {
            // At status 20 the PDF path is fetched straight away.
            requestPdfLink();
        }
        else{
            // Any other status first queries the flow state from sub-service 22, and
            // FlowStatusCallback handles that reply with the sent JSON.
            String address = AppConfig.getInstance().getSubServiceUrl(22);
            HttpRequest httpRequest;
            String tag = "CalsaFenPDFFragment";
            String methodName = "QueryHandVisitInfo";
            String logText = "---流程狀態查詢 Request---";
            String inputStr = null;

            InputData inputData = new InputData();
            inputData.onlineid = ServiceData.getInstance().getOnlineID();
            inputStr = StringHelpers.inputDataToJson(inputData);

            httpRequest = StringHelpers.createItemAfterCall(pdfLogger, tag, methodName, logText, tag);
            httpRequest.useBig5 = true;
            httpRequest.setPostRequest(address, inputStr);
            httpRequest.stringCallback = new FlowStatusCallback(this, inputStr);
            httpRequest.start();
        }
        // Sets the checkbox and button from the current status right away, before either request
        // answers. This message has no obj, so it loads nothing.
        handler.sendMessage(handler.obtainMessage(9002));
        return rootView;
    }
}
