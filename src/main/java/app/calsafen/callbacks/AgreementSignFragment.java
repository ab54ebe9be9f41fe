/*
 * Shows the futures-account agreements to the customer. A web view loads the first document, a
 * scrollable tab strip names each agreement, and radio buttons, a consent checkbox and a sign
 * button collect the answers. readTimer shows a countdown on the button, then makes the tabs,
 * radios and checkbox clickable again and enables the button. messageHandler turns message codes
 * into actions: moving the host's pager on, posting a status update, or showing an alert.
 * onCreateView fills the view fields that the timer and handler use, so it has to run before
 * either of them touches the views.
 */
package app.calsafen.callbacks;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.HorizontalScrollView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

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
import com.velrilio.capitalmobiwizard.calsafen.FutureOpeningActivity;
import com.google.android.material.tabs.TabLayout;

import java.util.Objects;

/**
* 屬於 FutureOpeningActivity
*/
public class AgreementSignFragment extends Fragment  {

    public View rootView;
    public HorizontalScrollView scrollView;
    public WebView webView;

    public LogCenter agreementManager;
    public ProgressDialog progressDialog;
    public TwidWebHelper signManager;
    public SignCallback signCallback;

    public final static int TAB_NONE = 0;
    public int selectedTab = 0;
    public int targetTab = 0;
    public TabLayout tabLayout;

    public boolean ignoreChanges = false;
    /**
     * Gets 19 slots in onCreateView, one for each tab added there, while the tab strip itself ends
     * with 17 tabs after the two removals.
     */
    public boolean[] tabRead;                      //判別是否為全部契約看完，true為看完，false為沒看
    public RadioGroup dayTradeGroup, osDayTradeGroup;  //國內當沖、國外當沖
    public RadioButton ofYesRadio, ofNoRadio;          //國外當沖
    public RadioButton tfYesRadio, tfNoRadio;          //國內當沖
    public Button nextButton;                          //按鈕-確認簽署
    public CheckBox agreeCheckBox;                        //checkbox-2

    /** 限制閱讀時間*/
    public CountDownTimer readTimer = new CountDownTimer(10000, 1000) {

        @Override
        @SuppressLint("SetTextI18n")
        public void onTick(long milliseconds) {
            // Adding 1,000 before the integer division rounds the remaining time up to whole
            // seconds. For example, 9,400 ms left gives 10400 / 1000 = 10, and 400 ms left gives
            // 1, so the label never shows 0 while ticking.
            nextButton.setText(
                    StringHelpers.newBuilderWith("閱讀時間限制")
                            .append((milliseconds + 1000) / 1000)
                            .toString());
        }

        @Override
        public void onFinish() {
            // 讓每頁契約可重複觀看
            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                // The loop uses the current tab count, so it covers the 17 tabs left after the
                // removals. requireNonNull throws NullPointerException if a position has no tab.
                Objects.requireNonNull(tabLayout.getTabAt(i)).view.setClickable(true);
            }

            // signCallback is optional; when it is set, it is told that reading is now false.
            if(signCallback != null)
                signCallback.onReadingChanged(false);

            tfYesRadio.setClickable(true);
            tfNoRadio.setClickable(true);
            ofYesRadio.setClickable(true);
            ofNoRadio.setClickable(true);
            agreeCheckBox.setClickable(true);
            // The button is enabled only here and gets its sign label back in place of the
            // countdown.
            nextButton.setEnabled(true);
            nextButton.setText("確認簽署");
        }
    };

    /**
     * Lets an outside listener follow the reading state; in this class only onFinish calls it, and
     * always with false.
     */
    public interface SignCallback {
        void onReadingChanged(boolean reading);
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the fragment, so
     * handleMessage runs there. Codes other than 9001, 9002 and 2001 are ignored.
     */
    @SuppressLint("HandlerLeak")
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 9001:

                    // Dismisses the progress dialog only when one exists and is still on screen.
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();

                    // Casts the host to FutureOpeningActivity, so this case throws
                    // ClassCastException under any other host. It then switches the host's
                    // viewPager to item 4.
                    FutureOpeningActivity activity = (FutureOpeningActivity)getActivity();
                    activity.viewPager.setCurrentItem(4);

                    break;

                case 9002: {
                    // 更新簽署狀態
                    String serviceUrl = AppConfig.getInstance().getSubServiceUrl(24);
                    InputData data = new InputData();
                    data.onlineid = ServiceData.getInstance().getOnlineID();
                    data.status = String.valueOf(5);
                    String jsonString = StringHelpers.inputDataToJson(data);
                    HttpRequest request = StringHelpers.createItemAfterCall(
                            agreementManager,
                            "FutureAgreementSignFragment",
                            "updateStatus",
                            "---更新狀態 Request---",
                            "FutureAgreementSignFragment"
                    );
                    request.useBig5 = true;
                    request.setPostRequest(serviceUrl, jsonString);
                    request.stringCallback = new UpdateStatusCallback(AgreementSignFragment.this, 5, jsonString);
                    request.start();
                    break;
                }

                case 2001:
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();

                    // arg1 picks the dialog: 0 shows a Warning with type 0, and 1 shows an Error
                    // with type 2. Any other value shows nothing, even though the progress dialog
                    // has already been dismissed. obj must be a String, or the cast throws.
                    int dialogType = msg.arg1;
                    String alertMessage = (String) msg.obj;

                    if (dialogType == 0)
                        CommonUtils.showAlertDialog(0, "Warning", alertMessage, getActivity());
                    else if (dialogType == 1)
                        CommonUtils.showAlertDialog(2, "Error", alertMessage, getActivity());
                    break;
            }
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_future_agreement, container, false);
        rootView.setElevation(50.0f);

        tabRead = new boolean[19];

        agreementManager = LogCenter.getInstance();
        String logName = ServiceData.getInstance().getID();
        // Logging is set up only when an ID exists. Any exception from configLog is swallowed, so
        // the screen still builds without it.
        if (logName != null) {
            try {
                agreementManager.configLog(logName);
            } catch (Exception e) { }
        }

        scrollView = rootView.findViewById(R.id.horizontalScrollView);
        tabLayout = rootView.findViewById(R.id.fopen_agreement_tablayout_select);
        nextButton = rootView.findViewById(R.id.fopen_agreement_btn_next);
        agreeCheckBox = rootView.findViewById(R.id.fopen_agreement_chk_agree);
        dayTradeGroup = rootView.findViewById(R.id.fopen_agreement_rdo_daytrade);
        osDayTradeGroup = rootView.findViewById(R.id.fopen_agreement_rdo_osdaytrade);
        tfYesRadio = rootView.findViewById(R.id.fopen_agreement_rdo_TF_Y);
        tfNoRadio = rootView.findViewById(R.id.fopen_agreement_rdo_TF_N);
        ofYesRadio = rootView.findViewById(R.id.fopen_agreement_rdo_OF_Y);
        ofNoRadio = rootView.findViewById(R.id.fopen_agreement_rdo_OF_N);

        //////////////////////////////////////////////////////////////
        //////////////////////////// 載入 Webview////////////////////

        webView = rootView.findViewById(R.id.fopen_agreement_webview_agree);

        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setBuiltInZoomControls(false);
        // JavaScript is on for the agreement pages. LOAD_NO_CACHE with the app cache off makes
        // every load fetch the page from the network.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAppCacheEnabled(false);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        String url = AppConfig.getInstance().getGoPlusBaseUrl() + "Form/Futures/risk0.html";
        webView.loadUrl(url);

        //////////////////////////////////////////////////////////

        // 編輯 TabLayout 底下的契約名稱
        StringHelpers.addTab(tabLayout, "期貨保證金專戶及入出金注意事項");
        StringHelpers.addTab(tabLayout, "受託契約");
        StringHelpers.addTab(tabLayout, "受託契約2");
        StringHelpers.addTab(tabLayout, "受託契約3");
        StringHelpers.addTab(tabLayout, "受託契約4");
        StringHelpers.addTab(tabLayout, "風險預告書");
        StringHelpers.addTab(tabLayout, "期貨選擇權風險預告書");
        StringHelpers.addTab(tabLayout, "選擇權風險預告書");
        StringHelpers.addTab(tabLayout, "國內當日沖銷交易風險預告同意書");
        StringHelpers.addTab(tabLayout, "國外當日沖銷交易風險預告同意書");
        StringHelpers.addTab(tabLayout, "電子交易委託風險預告暨同意書");
        StringHelpers.addTab(tabLayout, "市價委託風險預告書");
        StringHelpers.addTab(tabLayout, "電子對帳單服務申請同意書");
        StringHelpers.addTab(tabLayout, "非當面委託免簽章同意書");
        StringHelpers.addTab(tabLayout, "交易細則暨知會書");
        StringHelpers.addTab(tabLayout, "結匯授權書");
        StringHelpers.addTab(tabLayout, "知會書");
        StringHelpers.addTab(tabLayout, "網際網路暨電話語音系統提領保證金同意書");
        StringHelpers.addTab(tabLayout, "開戶聲明書");

        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        // Removing index 8 twice drops the domestic day-trade tab and then the overseas one, which
        // has slid into index 8. This leaves 17 tabs.
        tabLayout.removeTabAt(8);
        tabLayout.removeTabAt(8);

        ///////////////////////////////////////////////////

        tabLayout.setOnTabSelectedListener(new FutureTabListener(this));
        tfNoRadio.setOnClickListener(new DomesticAgreementClickListener(this));
        tfYesRadio.setOnClickListener(new DomesticTabClickListener(this));
        ofNoRadio.setOnClickListener(new OverseasTabClickListener(this));
        ofYesRadio.setOnClickListener(new DisclaimerTabListener(this));
        agreeCheckBox.setOnCheckedChangeListener(new DisclaimerCheckListener(this));
        nextButton.setOnClickListener(new SignClickListener(this));


        // A status above 4 means the agreements are already signed; handler case 9002 posts 5. In
        // that case the button becomes "next page", the checkbox is locked as checked, and every
        // read flag is set.
        if (ServiceData.getInstance().getStatus() > 4) {
            nextButton.setText("下一頁");
            agreeCheckBox.setEnabled(false);
            agreeCheckBox.setChecked(true);
            agreeCheckBox.setText("同意書已簽署完成");
            for (int i = 0; i < tabRead.length; i++) {
                tabRead[i] = true;
            }
        } else {
            // Below that status, the screen starts unsigned, with an enabled and unchecked consent
            // box and every tab marked unread.
            nextButton.setText("確認簽署");
            agreeCheckBox.setEnabled(true);
            agreeCheckBox.setChecked(false);
            agreeCheckBox.setText("已了解並同意");
            for (int i = 0; i < tabRead.length; i++) {
                tabRead[i] = false;
            }
        }

        return rootView;
    }
}
