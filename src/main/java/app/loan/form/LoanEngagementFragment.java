/*
 * Shows the agreement step of the loan wizard: a non-caching web view with the agreement page, two
 * checkboxes and a Next button. Each listener is handed this fragment and works through its public
 * fields and handler. The constructor marks session step 2 as not done and builds the gateway URL.
 * The handler turns results into alerts or, on success, rebuilds the view, marks step 2 done and
 * moves the activity's pager to page 3.
 */
package app.loan.form;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.velrilio.capitalmobiwizard.R;
import com.velrilio.capitalmobiwizard.loanopen.LoanOpenActivity;

import app.cert.AppConfig;
import app.cert.LogCenter;
import app.http.CommonUtils;
import app.http.LoanSession;
import app.strings.StringHelpers;

public class LoanEngagementFragment extends BaseFragment {
    public static final int requestCode = 0;
    public View rootView;
    public WebView webView;
    public CheckBox engageCheckBox;
    public CheckBox changeAgreeCheckBox;
    public Button nextButton;
    public String gatewayUrl;
    public LogCenter logger;
    public LoanEngagementFragment() {
        // Runs for every new instance, so step 2 counts as unfinished until message 9002 sets it
        // back to 1.
        LoanSession.getInstance().stepAmounts[2] = 0;
        // The POST target that EngageNextClickListener uses.
        gatewayUrl = AppConfig.getInstance().getGoPlusBaseUrl() + "GatewayASHX.ashx";
        agreed = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_loan_engagement, container, false);
        logger = LogCenter.getInstance();

        webView = rootView.findViewById(R.id.loan_engagement_webview_engage);
        engageCheckBox = rootView.findViewById(R.id.loan_engagement_chk_engage);
        changeAgreeCheckBox = rootView.findViewById(R.id.loan_engagement_chk_engage_changeAgree);
        nextButton = rootView.findViewById(R.id.loan_engagement_btn_next);


        webView.getSettings().setSupportZoom(false); //關掉縮放按鈕
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAppCacheEnabled(false);
        // With caching off, the agreement page is fetched again on every load.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // The agreement page address is built from the app configuration plus this relative path.
        String url = StringHelpers.appendFieldValue(AppConfig.getInstance(), new StringBuilder(), "Form/Credit/agreement_for_change.html");
        webView.loadUrl(url);

        engageCheckBox.setOnCheckedChangeListener(new NoOpCheckListener(this));
        engageCheckBox.setOnClickListener(new StringFlagListener(this));
        changeAgreeCheckBox.setOnClickListener(new BooleanFlagListener(this));
        nextButton.setOnClickListener(new EngageNextClickListener(this));
        return rootView;
    }

    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs the fragment.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2001:
                {
                    // arg1 is passed through unchanged as the alert type: 0 for plain errors, 1
                    // for connection or signing failures.
                    int type = msg.arg1;
                    String mesg = (String)msg.obj;
                    CommonUtils.showAlertDialog(type, null, mesg, getActivity());
                    break;
                }
                case 9001:
                {
                    int type = msg.arg1;
                    // arg1 0 means the server refused, so its message is shown; any other value
                    // counts as success.
                    if (type == 0) {
                        String mesg = (String)msg.obj;
                        CommonUtils.showAlertDialog(type, null, mesg, getActivity());
                    } else {
                        // refresh this fragment through a fragment transaction, then move on
                        LoanEngagementFragment self = LoanEngagementFragment.this;
                        FragmentManager fragmentManager = self.getParentFragmentManager();
                        FragmentTransaction transaction = fragmentManager.beginTransaction();
                        // Detaching and attaching in one transaction rebuilds the view through
                        // onCreateView, while this instance and its fields such as agreed are
                        // kept.
                        transaction.detach(self);
                        transaction.attach(self);
                        transaction.commit();
                        // The move to the next page is queued as a separate message, so it runs
                        // after this message has been handled.
                        self.handler.sendMessage(self.handler.obtainMessage(9002));
                    }
                    break;
                }
                case 9002:
                    // Step 2 is marked done before the pager moves to index 3; the cast requires
                    // the host activity to be a LoanOpenActivity.
                    LoanSession.getInstance().stepAmounts[2] = 1;
                    ((LoanOpenActivity)getActivity()).viewPager.setCurrentItem(3);
                    break;
            }
        }
    };

    /**
     * "0" blocks the Next button.
     */
    public String changeLimitMark = "0";
    /**
     * Starts false from the constructor and must be true before Next submits anything.
     */
    public boolean agreed;
}
