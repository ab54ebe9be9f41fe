/*
 * Shows an agreement page in a WebView, collects the consent checkboxes and, through a message
 * handler, sends a status update to the server and moves the parent pager forward. agreementType
 * picks the page, the extra checkboxes, the status sent and the target page, while agreed locks
 * the boxes as already accepted. The handler chains its messages: 9002 reads the session stage and
 * either asks for confirmation (9003), sends the update (9001) or turns the pager. A successful
 * 9001 stores the new stage and sends 9002 again, and every error is shown through 2001.
 */
package app.trust.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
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
import com.velrilio.capitalmobiwizard.trustopen.TrustOpenActivity;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;

/**
 * 「開戶合約」主介面
 */
public class TrustAgreementFragment extends Fragment {

    public static TrustAgreementFragment instance;
    public View rootView;
    public WebView webView;
    public CheckBox agreeCheckBox;

    public Button backButton;
    public Button nextButton;
    /**
     * Set by showProgress; messages 2001 and 9002 dismiss it and reset it to null.
     */
    public ProgressDialog pd;
    public LogCenter logger;

    /**
     * 合約種類
     */
    public int agreementType;

    /**
     * When true before the view is built, every consent checkbox shown is checked, disabled and
     * greyed, so it can't be unticked.
     */
    public boolean agreed = false;
    /**
     * These three views are looked up only for agreementType 5; for other types they stay null.
     */
    public CheckBox agreeCheckBox2;
    public CheckBox agreeCheckBox3;
    public TextView linkTextView;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view itself.
        rootView = inflater.inflate(R.layout.fragment_trust_agreement,
                container, false);
        logger = LogCenter.getInstance();

        webView = (WebView) rootView
                .findViewById(R.id.trust_agreement_webView1);
        // Zoom is off, JavaScript is on and caching is disabled, so each load fetches the page
        // from the server again.
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAppCacheEnabled(false);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // This page loads first; for type 5 a second loadUrl below replaces it with the digital
        // agreement page.
        String path = AppConfig.getInstance().getGoPlusBaseUrl()+"Form/Agreement/w8ben.html";
        webView.loadUrl(path);

        agreeCheckBox = (CheckBox) rootView
                .findViewById(R.id.trust_agreement_checkBox1);

        backButton = (Button) rootView.findViewById(R.id.trust_agreement_btn_back);
        nextButton = (Button) rootView.findViewById(R.id.trust_agreement_btn_next);


        // agreed must be set before onCreateView runs; setting it later has no effect on the
        // screen.
        if (agreed) {
            agreeCheckBox.setChecked(true);
            agreeCheckBox.setEnabled(false);
            agreeCheckBox.setTextColor(getResources().getColor(R.color.grayDark));
        }


        // Type 5 swaps the page, rewrites the first box's text and reveals two more boxes plus a
        // link line.
        if (agreementType == 5){

            //如果是產生開戶合約
            path = AppConfig.getInstance().getGoPlusBaseUrl()+"Form/Agreement/digi.html";
            webView.loadUrl(path);

            agreeCheckBox.setText("本人已詳細閱讀財富管理信託帳戶開戶總契約書、特定金錢信託投資國內外有價證券/基金信託契約書及財富管理信託電子式交易服務同意書、財富管理信託電子帳單寄送申請書。");
            agreeCheckBox2 = (CheckBox)rootView.findViewById(R.id.trust_agreement_checkBox2);
            agreeCheckBox2.setVisibility(View.VISIBLE);
            agreeCheckBox2.setText("本人已瞭解並詳細閱讀蒐集處理及利用個人資料告知事項、客戶確認聲明書。");
            agreeCheckBox3 = (CheckBox)rootView.findViewById(R.id.trust_agreement_checkBox4);
            agreeCheckBox3.setVisibility(View.VISIBLE);
            linkTextView = (TextView) rootView.findViewById(R.id.trust_agreement_checkBox4_txt);
            linkTextView.setVisibility(View.VISIBLE);
            // Html.fromHtml turns the anchor into a link span, and the movement method below makes
            // that span respond to taps.
            linkTextView.setText(Html.fromHtml("<a href='https://www.broker.example/Etrust/Wealth/bulletin/default.asp?xy=3&xt=1'>本人已詳閱貴公司之投資風險與產品適合度說明</a>"));
            linkTextView.setMovementMethod(LinkMovementMethod.getInstance());


            if (agreed) {
                agreeCheckBox2.setChecked(true);
                agreeCheckBox2.setEnabled(false);
                agreeCheckBox2.setTextColor(getResources().getColor(R.color.grayDark));

                agreeCheckBox3.setChecked(true);
                agreeCheckBox3.setEnabled(false);
                agreeCheckBox3.setTextColor(getResources().getColor(R.color.grayDark));
            }

        }
        /**
         * 等同返回鍵的功能
         */
        backButton.setOnClickListener(new TrustPagerClickListener(this));

        // Next goes through AgreementSignClickListener; back is wired above to
        // TrustPagerClickListener.
        nextButton.setOnClickListener(new AgreementSignClickListener(this));



        return rootView;
    }


    /**
     * Handler 介面
     */
    public final Handler handler = new TrustAgreementHandler(this);

    /**
     * Static and holding the fragment only through a WeakReference, so queued messages do not keep
     * a destroyed fragment in memory. The handler field is created with the fragment object, so it
     * exists before onCreateView.
     */
    public static class TrustAgreementHandler extends Handler {
        public WeakReference<TrustAgreementFragment> fragmentRef;


        public TrustAgreementHandler(TrustAgreementFragment f)  {
            fragmentRef = new WeakReference<TrustAgreementFragment>(f);
        }

        @Override
        public void handleMessage(Message msg) {

            final TrustAgreementFragment f = fragmentRef.get();
            switch (msg.what) {
                // Closes any open progress dialog, then shows an alert with msg.obj as its text.
                // arg1 is passed through as the first argument: 1 on errors and 2 for the success
                // notice.
                case 2001: {
                    if (f.pd != null && f.pd.isShowing()) {
                        f.pd.dismiss();
                        f.pd = null;
                    }

                    CommonUtils.showAlertDialog(msg.arg1, null, (String) msg.obj, f.getActivity());

                    break;
                }
                // Sends the status update to service URL 11 with the session token, using status
                // "6" for type 5 and "8" for type 7.
                case 9001: {
                    final TrustSession trustSession = TrustSession.getInstance();
                    String path = AppConfig.getInstance().getServiceUrl(11);
                    final SendData sendData = new SendData();
                    sendData.goplusid = trustSession.token;
                    sendData.source = "app";
                    if (f.agreementType == 5) {
                        sendData.status = "6";
                    } else if (f.agreementType == 7) {
                        sendData.status = "8";
                    }
                    String jsonTxt = StringHelpers.sendDataToJson(sendData);

                    HttpRequest hr = StringHelpers.createItemAfterCall(f.logger, "TrustAgreementFragment", "mTrustAgreementFragmentHandler.handleMessage.Msg_Format01", "---更新狀態 Request---", "TrustAgreementFragment");

                    // Big5 is switched on before the POST body is set and the request started.
                    hr.useBig5 = true;
                    hr.setPostRequest(path, jsonTxt);

                    hr.stringCallback = new HttpRequest.StringCallback() {

                        @Override
                        public void onStringResult(long handle, String result) {
                            String message = null;

                            if (result != null) {
                                try {
                                    Gson gson = new Gson();
                                    // An empty reply makes fromJson return null, so the Rcode
                                    // check throws and the catch reports the failure.
                                    SendResult ret = gson.fromJson(result, SendResult.class);

                                    if (ret.Rcode.equals("000")) {
                                        f.logger.logInfo("TrustAgreementFragment", "Request result", "---更新狀態 success---");
                                        // Worked trace for type 5 at stage 5: 9002 sends 9001, the
                                        // reply succeeds, the stage becomes 6, and the next 9002
                                        // finds stage 6 and turns the pager to page 6.
                                        trustSession.stage = Integer.valueOf(sendData.status);
                                        message = null;

                                    } else {
                                        message = "更新狀態失敗：" + ret.Meg;
                                    }

                                } catch (Exception e) {
                                    message = StringHelpers.appendExceptionMessage(e,
                                            StringHelpers.printStackTraceAndStart(e, "更新狀態失敗："));
                                }
                            } else {
                                message = "更新狀態連線失敗，請稍候再試。";
                            }


                            // The success alert is queued before 9002, so it is handled first;
                            // 9002 then dismisses pd and moves on.
                            if (message == null) {
                                f.handler.sendMessage(f.handler.obtainMessage(2001, 2, 0, "更新狀態成功！"));
                                f.handler.sendMessage(f.handler.obtainMessage(9002));
                            } else {
                                StringHelpers.appendAndSend(
                                        StringHelpers.newBuilderWithTriple("error message:", message, ", json:")
                                        , jsonTxt
                                        , f.logger
                                        , "TrustAgreementFragment"
                                        , "HttpRequest fail");

                                // On failure the stage is left unchanged, so 9002 is not sent and
                                // the user stays on this page.
                                f.handler.sendMessage(f.handler.obtainMessage(2001, 1, 0, message));
                            }

                            return;
                        }
                    };

                    hr.start();

                    break;
                }
                // The routing step after the user signs or after a successful update.
                case 9002: {
                    if (f.pd != null && f.pd.isShowing()) {
                        f.pd.dismiss();
                        f.pd = null;
                    }

                    int stage = TrustSession.getInstance().stage;

                    // Stage 10 needs the re-review notice first and stages 5 and 7 still need the
                    // update; any other stage turns the pager.
                    if (stage == 10) {
                        f.handler.sendMessage(f.handler.obtainMessage(9003));
                        return;
                    } else if (stage == 5 || stage == 7) {
                        f.handler.sendMessage(f.handler.obtainMessage(9001));
                        return;
                    } else {
                        TrustOpenActivity trustOpenActivity = (TrustOpenActivity) f.getActivity();
                        // If the fragment is no longer attached, the pager is left alone.
                        if (trustOpenActivity == null)
                            break;
                        // Type 5 goes to page 6 and type 7 to page 8, matching the status numbers
                        // sent by 9001; other types stay on this page.
                        if (f.agreementType == 5) {
                            trustOpenActivity.viewPager.setCurrentItem(6);
                        } else if (f.agreementType == 7) {
                            trustOpenActivity.viewPager.setCurrentItem(8);
                        }

                    }

                    break;
                }
                case 9003: {
                    // Tells the user that their previous state was awaiting missing documents and
                    // that the flow will be reviewed again from here. Confirming sends 9001 and
                    // closes the dialog.
                    CommonUtils.showDialogWithListener(0, "提示", "提醒您，由於您之前的狀態為缺資料待補件，將會由此步驟重新Review", f.getActivity(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface d, int arg1) {
                            f.handler.sendMessage(f.handler.obtainMessage(9001));
                            d.dismiss();
                        }
                    });
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * 查詢財力證明
     */
    public void queryFinancialProof() {

        // 連線中，請稍候
        showProgress("資料查詢中，請稍候");

        // 取得Session
        SessionManager s = SessionManager.getInstance();

        // 取得查詢網址
        String path = AppConfig.getInstance().getServiceUrl(12);
        // The request identifies the user by the logged-in account number sent as idno. The
        // progress dialog shown above stays open until a handler message dismisses it.
        SendData sendData = new SendData();

        sendData.idno = s.userAccount;
        sendData.source = "app";

        // 工具類把物件轉成json
        String jsonStr = StringHelpers.sendDataToJson(sendData);

        HttpRequest hr = StringHelpers.createItemAfterCall(logger, "TrustAgreementFragment", "getFinancial", "---查詢財力證明 Request---", "TrustAgreementFragment");

        hr.setPostRequest(path, jsonStr);
        // FinancialProofCallback receives this fragment and the request JSON.
        hr.stringCallback = new FinancialProofCallback(this, jsonStr);
        hr.start();
    }

    /**
     * progress dialog
     */
    public final void showProgress(String msg) {
        // Each call creates a new dialog and overwrites pd, so the handler can dismiss only the
        // most recent one.
        pd = new ProgressDialog(getActivity());
        pd.setTitle("請稍候");
        pd.setMessage(msg);
        pd.setCanceledOnTouchOutside(false);
        // show() is skipped while the activity is finishing, but pd is still set in that case.
        if (!getActivity().isFinishing())
            pd.show();
    }

}
