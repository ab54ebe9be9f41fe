/*
 * Shows the trust application's progress. queryTrustStatus posts the user account and session
 * token to service URL 23. Its callback parses the reply into statusData and messages the handler.
 * The handler fills the stage, name, ID, date and branch texts, or closes the progress dialog and
 * shows an error alert. The handler writes to views bound in onCreateView, so that method must
 * have run before any update message arrives.
 */
package app.trust.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.cert.AppConfig;
import app.cert.LogCenter;
import app.cert.SessionManager;
import app.http.CommonUtils;
import app.http.HttpRequest;
import app.http.TrustSession;
import app.strings.StringHelpers;

import com.velrilio.capitalmobiwizard.R;
import com.velrilio.capitalmobiwizard.trustjsonFormat.SendData;
import com.velrilio.capitalmobiwizard.trustjsonFormat.SendResult;
import com.velrilio.capitalmobiwizard.trustjsonFormat.StatusData;
import com.google.gson.Gson;

public class TrustStatusFragment extends Fragment {

    public View rootView;
    public Button queryButton;
    public TextView principalNameText, principalIdText, applyDateText, branchNameText, currentStatusText;
    public ProgressDialog progressDialog;
    public static TrustStatusFragment instance = null;
    /**
     * TOAST_SHOW reads statusData, TOAST_ERROR takes a dialog kind in arg1 and text in obj, and
     * VIEW_UPDATE takes a stage string in obj.
     */
    private static final int TOAST_SHOW = 9002;
    private static final int TOAST_ERROR = 2001;
    private static final int VIEW_UPDATE = 9001;
    public StatusData statusData;
    public LogCenter logger;
    /**
     * Bound to the looper of the thread that builds the fragment, so the network callback reaches
     * the views through this handler.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case VIEW_UPDATE:
                    String processStatus = (String) msg.obj;
                    TrustSession session = TrustSession.getInstance();
                    // The numeric stage is stored in the shared session first, and the label shown
                    // is then read back from it.
                    session.stage = Integer.valueOf(processStatus);
                    TrustStatusFragment.this.currentStatusText.setText(session.getStageText());
                    break;
                case TOAST_ERROR:
                    if (TrustStatusFragment.this.progressDialog != null && TrustStatusFragment.this.progressDialog.isShowing()) {
                        TrustStatusFragment.this.progressDialog.dismiss();
                        TrustStatusFragment.this.progressDialog = null;
                    }
                    CommonUtils.showAlertDialog(msg.arg1, null, (String) msg.obj, TrustStatusFragment.this.getActivity());
                    break;
                case TOAST_SHOW:
                    // The callback sets statusData before it sends this message, so the handler
                    // reads the latest parsed reply.
                    if (TrustStatusFragment.this.statusData != null) {
                        TrustSession sessionUpdate = TrustSession.getInstance();
                        sessionUpdate.stage = Integer.valueOf(TrustStatusFragment.this.statusData.PROCESS_STATUS);
                        TrustStatusFragment.this.currentStatusText.setText(sessionUpdate.getStageText());
                        TrustStatusFragment.this.principalNameText.setText(TrustStatusFragment.this.statusData.NAME);
                        TrustStatusFragment.this.principalIdText.setText(TrustStatusFragment.this.statusData.IDNO);
                        String date = TrustStatusFragment.this.statusData.DATE;
                        // Keeps the text before the first T, which drops the time part of a
                        // timestamp of the form date T time.
                        String truncatedDate = date.substring(0, date.indexOf("T"));
                        TrustStatusFragment.this.applyDateText.setText(truncatedDate);
                        TrustStatusFragment.this.branchNameText.setText(TrustStatusFragment.this.statusData.UNIT_NAME);
                    }
                    break;
            }
        }
    };

    public final void queryTrustStatus() {

        // Returns at once while an earlier query's dialog is still showing, so repeated taps do
        // not start overlapping requests.
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            return;
        }
        // Without an activity no dialog is made, but the request is still sent; the dialog is
        // shown only if the activity is not finishing.
        if (this.getActivity() != null) {
            this.progressDialog = new ProgressDialog(this.getActivity());
            this.progressDialog.setTitle("請稍候");
            this.progressDialog.setMessage("進度查詢中，請稍後...");
            this.progressDialog.setCanceledOnTouchOutside(false);
            if (!this.getActivity().isFinishing()) {
                this.progressDialog.show();
            }
        }
        TrustSession session = TrustSession.getInstance();
        SendData sendData = new SendData();
        sendData.idno = SessionManager.getInstance().userAccount;
        sendData.goplusid = session.token;
        sendData.source = "app";
        final String json1 = StringHelpers.sendDataToJson(sendData);
        String url23 = AppConfig.getInstance().getServiceUrl(23);
        HttpRequest request151 = StringHelpers.createItemAfterCall(this.logger, "TrustStatusFragment", "queryStatusInfo", "---查詢流程進度 Request---", "TrustStatusFragment");
        request151.useBig5 = true;
        request151.setPostRequest(url23, json1);
        request151.stringCallback = new HttpRequest.StringCallback() {

            @Override
            public void onStringResult(long requestId, String response) {

                String errorMessage = null;
                // The dialog is closed before parsing, whatever the result turns out to be.
                if (TrustStatusFragment.this.progressDialog != null && TrustStatusFragment.this.progressDialog.isShowing()) {
                    TrustStatusFragment.this.progressDialog.dismiss();
                    TrustStatusFragment.this.progressDialog = null;
                }
                if (response != null) {
                    try {
                        Gson gson = new Gson();
                        SendResult sendResult = gson.fromJson(response, SendResult.class);
                        if (sendResult.Rcode.equals("")) {
                            TrustStatusFragment.this.logger.logInfo("TrustStatusFragment", "Request result", "---查詢流程進度 success---");
                            String meg = sendResult.Meg;
                            // Meg holds the status record as a JSON array with backslash escapes;
                            // removing the brackets and backslashes leaves a single object for
                            // Gson.
                            String json = meg.replace("[", "").replace("]", "");
                            json = json.replace("\\", "");
                            TrustStatusFragment.this.statusData = gson.fromJson(json, StatusData.class);
                            // obj carries the raw Meg text, but TOAST_SHOW reads statusData
                            // instead.
                            TrustStatusFragment.this.handler.sendMessage(TrustStatusFragment.this.handler.obtainMessage(TOAST_SHOW, meg));
                        } else {
                            errorMessage ="查詢流程進度失敗："+sendResult.Meg;
                        }
                    } catch (Exception e) {
                        errorMessage = StringHelpers.appendExceptionMessage(e,StringHelpers.printStackTraceAndStart(e,"查詢流程進度失敗："));
                    }
                } else {
                    errorMessage = "查詢流程進度連線失敗，請稍候再試。";
                }
                // Only failures send a message here; success was already reported through
                // TOAST_SHOW.
                if(errorMessage!=null) {
                    StringBuilder logMessage = StringHelpers.newBuilderWithTriple("error message:",errorMessage, ", json:");
                    StringHelpers.appendAndSend(logMessage,json1, TrustStatusFragment.this.logger, "TrustStatusFragment", "HttpRequest fail");
                    TrustStatusFragment.this.handler.sendMessage(TrustStatusFragment.this.handler.obtainMessage(TOAST_ERROR, 1, 0, errorMessage));
                }
            }
        };
        request151.start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        this.rootView = inflater.inflate(R.layout.fragment_trust_status, container, false);
        this.logger = LogCenter.getInstance();
        this.principalNameText = (TextView) this.rootView.findViewById(R.id.trust_status_txt_principalName);
        this.principalIdText = (TextView) this.rootView.findViewById(R.id.trust_status_txt_principalId);
        this.applyDateText = (TextView) this.rootView.findViewById(R.id.trust_status_txt_applyDate);
        this.branchNameText = (TextView) this.rootView.findViewById(R.id.trust_status_txt_branchName);
        TextView salesText = (TextView) this.rootView.findViewById(R.id.trust_status_txt_sales);
        TextView branchPhoneText = (TextView) this.rootView.findViewById(R.id.trust_status_txt_branchPhone);
        this.currentStatusText = (TextView) this.rootView.findViewById(R.id.trust_status_txt_currentStatus);
        this.queryButton = (Button) this.rootView.findViewById(R.id.trust_status_query);
        this.queryButton.setOnClickListener(new ActionClickListener(this));
        return this.rootView;
    }
}
