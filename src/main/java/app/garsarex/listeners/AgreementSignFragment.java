/*
 * Runs the opening-agreement page and its signing round trip. onCreateView loads the agreement
 * book and wires the tab, checkbox and sign listeners. submitSignature takes a signing result and
 * posts the signature to the gateway with an AgreementSignCallback. Results come back as messages
 * to the main-looper handler: 2001 dismisses the progress dialog and shows an alert, and 9001 sets
 * the open status to 4 and moves the pager to the openCard page. dismissProgress resets the public
 * progressDialog field to null on both outcomes.
 */
package app.garsarex.listeners;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.velrilio.capitalmobiwizard.R;
import com.velrilio.capitalmobiwizard.eddaJsonFormat.EddaInputData;
import com.velrilio.capitalmobiwizard.garsarex.OnlineOpeningActivity;
import com.velrilio.capitalmobiwizard.include.GarsaRexAccount;

import java.lang.ref.WeakReference;

import app.cert.AppConfig;
import app.cert.LogCenter;
import app.cert.TwidWebHelper;
import app.http.CommonUtils;
import app.http.HttpRequest;
import app.strings.StringHelpers;

/**
 * Agreement page of the opening pager: tab 0 shows the agreement book with boxes 1-3, tab 1 the
 * IPA page with boxes 4 and 5. The sign button signs OOID + ":Agreement" and sends the signature.
 */
public class AgreementSignFragment extends Fragment {

    public AgreementSignFragment selfRef;

    public View rootView;
    public TabLayout tabLayout;
    public HorizontalScrollView tabScroll;
    public WebView agreementWebView;
    public LinearLayout checkLayout;
    public CheckBox agreeCheck1;
    public CheckBox agreeCheck2;
    public CheckBox agreeCheck3;
    public CheckBox agreeCheck4;
    public CheckBox agreeCheck5;
    public Button signButton;

    public AppConfig config;
    public LogCenter logger;
    public TwidWebHelper stateManager;
    public ProgressDialog progressDialog;

    /**
     * Static nested handler that holds the fragment only weakly, so queued messages do not keep a
     * destroyed fragment alive; messages that arrive after it has been collected are dropped.
     */
    public static class AgreementHandler extends Handler {
        public final WeakReference<AgreementSignFragment> fragmentRef;

        public AgreementHandler(AgreementSignFragment fragment) {
            // Bound to the main looper, so handleMessage runs on the UI thread whatever thread
            // posts the message.
            super(Looper.getMainLooper());
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            AgreementSignFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            switch (msg.what) {
                case 2001:
                    fragment.dismissProgress();
                    // arg1 is passed through as the alert's first argument and obj as its text;
                    // submitSignature posts 1 for arg1.
                    CommonUtils.showAlertDialog(msg.arg1, null, (String) msg.obj, fragment.getActivity());
                    break;
                // 同意書簽署完成，前往開戶卡頁
                case 9001:
                    fragment.dismissProgress();
                    GarsaRexAccount.getInstance().SetOpenStatus(4);
                    // The host must be OnlineOpeningActivity; any other activity makes this cast
                    // throw ClassCastException. Its viewPager is the one switched.
                    OnlineOpeningActivity activity = (OnlineOpeningActivity) fragment.getActivity();
                    StringHelpers.postToPager(activity, "openCard", activity.viewPager, "openCard");
                    break;
            }
        }
    }

    /**
     * Created when the fragment is constructed, so it exists before any view or callback can post
     * to it.
     */
    public final Handler handler = new AgreementHandler(this);

    public AgreementSignFragment() {
    }

    /**
     * The field is nulled even when the dialog was not showing, so no stale dialog stays
     * referenced.
     */
    public final void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    /**
     * An index with no tab is ignored; for example, index 2 does nothing while only the two tabs
     * from onCreateView exist.
     */
    public static void selectTab(AgreementSignFragment frag, int index) {
        TabLayout.Tab tab = frag.tabLayout.getTabAt(index);
        if (tab != null) {
            tab.select();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both singletons are captured here, before onCreateView reads config for the agreement
        // URL.
        config = AppConfig.getInstance();
        logger = LogCenter.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_opening_agreement, container, false);
        stateManager = TwidWebHelper.getInstance(getActivity());

        tabLayout = (TabLayout) rootView.findViewById(R.id.oopening_agreement_tabs);
        tabScroll = (HorizontalScrollView) rootView.findViewById(R.id.oopening_agreement_tab_scroll);
        agreementWebView = (WebView) rootView.findViewById(R.id.oopening_agreement_webview);
        checkLayout = (LinearLayout) rootView.findViewById(R.id.oopening_agreement_check_layout);
        agreeCheck1 = (CheckBox) rootView.findViewById(R.id.oopening_agreement_check1);
        agreeCheck2 = (CheckBox) rootView.findViewById(R.id.oopening_agreement_check2);
        agreeCheck3 = (CheckBox) rootView.findViewById(R.id.oopening_agreement_check3);
        agreeCheck4 = (CheckBox) rootView.findViewById(R.id.oopening_agreement_check4);
        agreeCheck5 = (CheckBox) rootView.findViewById(R.id.oopening_agreement_check5);
        signButton = (Button) rootView.findViewById(R.id.oopening_agreement_btn_sign);

        StringHelpers.addTab(tabLayout, "開戶契約書");
        StringHelpers.addTab(tabLayout, "複委託同意書");
        tabLayout.addOnTabSelectedListener(new GarsaRexTabSelectedListener(this));

        // One listener instance is shared by boxes 1 to 3; boxes 4 and 5 get no checked listener
        // here.
        AgreementCheckedListener checkedListener = new AgreementCheckedListener(this);
        agreeCheck1.setOnCheckedChangeListener(checkedListener);
        agreeCheck2.setOnCheckedChangeListener(checkedListener);
        agreeCheck3.setOnCheckedChangeListener(checkedListener);
        signButton.setOnClickListener(new AgreementClickListener(this));

        // The initial state matches tab 0: the check area is visible, boxes 4 and 5 are hidden and
        // the agreement book is loaded.
        checkLayout.setVisibility(View.VISIBLE);
        agreeCheck4.setVisibility(View.GONE);
        agreeCheck5.setVisibility(View.GONE);
        agreementWebView.loadUrl(config.getAgreeBookUrl());
        return rootView;
    }

    /**
     * Called by ClientResult with the signing result. On success the signature and cn are sent
     * with the plain text OOID + ":Agreement"; otherwise sign holds the error code.
     */
    public void submitSignature(boolean isSigned, String sign, String cn) {
        // A failed signing never reaches the network; the alert text is the failure prefix
        // followed by sign.
        if (isSigned) {
            GarsaRexAccount account = GarsaRexAccount.getInstance();
            EddaInputData inputData = new EddaInputData();
            inputData.Program = config.getEddaPath(9);
            inputData.IDNO = account.getOOID();
            inputData.OnlineID = account.getOnlineID();
            inputData.ClientIP = config.getLocalIp();
            inputData.plain = StringHelpers.appendAccountId(account, new StringBuilder(), ":Agreement");
            inputData.sign = sign;
            inputData.cn = cn;
            String params = StringHelpers.eddaDataToJson(inputData);

            // The request is created already carrying its log tags; the POST target and body are
            // set before start().
            HttpRequest request = StringHelpers.createItemAfterCall(logger, "AgreementSignFragment",
                    "signAgreement", "---同意書簽署 Request---", "AgreementSignFragment");
            // Gateway index 9 is paired with program path 9 set above.
            request.setPostRequest(config.getGatewayUrl(9), params);
            // The callback is handed the account and the serialised params along with the
            // fragment.
            request.stringCallback = new AgreementSignCallback(this, account, params);
            request.start();
        } else {
            // arg1 1 is what the 2001 case passes as the first argument to showAlertDialog.
            handler.sendMessage(handler.obtainMessage(2001, 1, 0, StringHelpers.concatTwo("壓簽失敗！", sign)));
        }
    }
}
