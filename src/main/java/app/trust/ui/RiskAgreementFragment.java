/*
 * Shows the risk-disclosure agreements as tabs, each a child fragment with a web page and a
 * consent checkbox, and runs the status update that follows. The constructor locks the checkboxes
 * once the session stage is past 6. onCreateView builds one tab per string-array entry through
 * TabManager, which detaches and attaches child fragments as the selection changes. Consent is
 * kept in static flags shared by all instances. UpdateHandler runs the update flow: Msg_Format01
 * posts status 7 to the server, success queues Msg_Dialog and Msg_Finish, and Msg_Finish routes by
 * stage.
 */
package app.trust.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.CompoundButton;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.cert.AppConfig;
import app.cert.LogCenter;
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
import java.util.HashMap;

public class RiskAgreementFragment extends Fragment {

    /**
     * Message codes read by UpdateHandler; callbacks pass text in obj and a dialog kind in arg1.
     */
    private static final int Msg_Dialog = 2001;
    private static final int Msg_Format01 = 9001;
    private static final int Msg_Finish = 9002;
    private static final int Msg_Reset = 9003;

    /**
     * One consent flag per tab index 0 to 3. They are static, so they outlive any single tab
     * fragment.
     */
    public static boolean agreedTab0 = false;
    public static boolean agreedTab1 = false;
    public static boolean agreedTab2 = false;
    public static boolean agreedTab3 = false;
    /**
     * Set by the constructor and never cleared in this class, so every later tab shows its box
     * checked and disabled.
     */
    public static boolean isLocked = false;
    public View rootView;
    public Button backButton, nextButton;
    public TabHost tabHost;
    public TabManager tabManager;
    public ProgressDialog progressDialog;
    public LogCenter logger;
    /**
     * Uses a weak reference, so queued messages do not keep a destroyed fragment alive.
     */
    public final Handler handler = new UpdateHandler(this);

    public RiskAgreementFragment() {
        // Example: stage 7 sets isLocked; stage 6 leaves it unchanged.
        if (TrustSession.getInstance().stage > 6) {
            isLocked = true;
        }
    }

    /**
     * Dismisses and clears the dialog only while it is showing; a dialog that exists but is hidden
     * stays in the field.
     */
    public static void dismissProgressDialog(RiskAgreementFragment fragment) {
        if (fragment.progressDialog != null && fragment.progressDialog.isShowing()) {
            fragment.progressDialog.dismiss();
            fragment.progressDialog = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        this.rootView = inflater.inflate(R.layout.fragment_trust_multi_agreement, container, false);
        this.logger = LogCenter.getInstance();
        this.tabHost = (TabHost) rootView.findViewById(android.R.id.tabhost);
        this.backButton = (Button) rootView.findViewById(R.id.trust_agreement_btn_back);
        this.nextButton = (Button) rootView.findViewById(R.id.trust_agreement_btn_next);
        // TabHost found by findViewById needs setup() before any addTab call.
        this.tabHost.setup();
        this.tabManager = new TabManager(getActivity(), this, tabHost);
        String[] riskAgreement = getActivity().getResources().getStringArray(R.array.risk_agreement_items);
        String[] riskAgreementTag = getActivity().getResources().getStringArray(R.array.risk_agreement_tag);
        // One tab per item title, tagged from the tag array at the same index, so the tag array
        // must be at least as long.
        for (int i = 0; i < riskAgreement.length; i++) {
            // The index travels as TabIndex and decides which page the tab's fragment loads.
            Bundle bundle = StringHelpers.createIntBundle("TabIndex", i);
            TabHost.TabSpec tabSpec = tabHost.newTabSpec(riskAgreementTag[i]).setIndicator(riskAgreement[i]);
            // Tab content is an empty placeholder view; what the user sees is the child fragment
            // that TabManager puts in realtabcontent.
            tabSpec.setContent(new TabManager.TabFactory(tabManager.context));
            String tag = tabSpec.getTag();
            TabManager.TabInfo tabInfo = new TabManager.TabInfo(tag, AgreementTabFragment.class, bundle);
            tabManager.tabInfos.put(tag, tabInfo);
            // A fragment with this tag may already exist in the child manager, as after a state
            // restore. It is reused and detached, so only the selected tab's fragment ends up
            // attached.
            Fragment fragment = tabManager.fragment.getChildFragmentManager().findFragmentByTag(tag);
            tabInfo.fragment = fragment;
            if (fragment != null && !fragment.isDetached()) {
                FragmentManager fragmentManager = tabManager.fragment.getChildFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.detach(tabInfo.fragment);
                fragmentTransaction.commit();
                // Runs the detach at once, so the state is settled before addTab can cause a tab
                // change.
                tabManager.fragment.getChildFragmentManager().executePendingTransactions();
            }
            // Adding the first tab makes TabHost select it, which calls TabManager.onTabChanged
            // and creates or attaches that tab's fragment.
            tabManager.tabHost.addTab(tabSpec);
        }
        // Arguments may choose the starting tab through InsideTabIndex; if the key is absent
        // getInt gives 0, the first tag. The key is removed so a later rebuild does not jump back
        // to it.
        if (getArguments() != null) {
            tabManager.onTabChanged(riskAgreementTag[getArguments().getInt("InsideTabIndex")]);
            getArguments().remove("InsideTabIndex");
        }
        // Styles each tab indicator with the selector background and a title of up to three lines
        // in black 13sp text.
        for (int i = 0; i < this.tabHost.getTabWidget().getChildCount(); i++) {
            View childView = this.tabHost.getTabWidget().getChildAt(i);
            if (childView != null) {
                tabHost.getTabWidget().getChildAt(i).setBackgroundResource(R.drawable.multi_agreement_tab_bg_selector);//顏色改變
                TextView tv = (TextView) tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
                if (tv != null) {//無分頁標題/非title類型分頁
                    tv.setMaxLines(3);
                    tv.setTextColor(0xFF000000);
                    tv.setTextSize(13);
                }
            }
        }
        this.backButton.setOnClickListener(new PageJumpClickListener(this));
        this.nextButton.setOnClickListener(new RiskAgreementClickListener(this));

        // Runs last, so a saved tab tag wins over the InsideTabIndex choice.
        if (savedInstanceState != null) {
            this.tabHost.setCurrentTabByTag(savedInstanceState.getString("tab"));
        }
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the current tab tag is saved; onCreateView reads it back.
        outState.putString("tab", this.tabHost.getCurrentTabTag());
    }

    /**
     * Child fragment for one tab: loads that tab's agreement page and writes its checkbox state
     * into the static flag for its index.
     */
    public static class AgreementTabFragment extends Fragment {

        public WebView webView;
        public CheckBox checkBox;
        public int tabIndex;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.fragment_trust_multi_agreement_layout, container, false);
            this.webView = (WebView) v.findViewById(R.id.trust_agreement_webView1);
            this.checkBox = (CheckBox) v.findViewById(R.id.trust_agreement_checkBox1);
            Bundle extras = getArguments();
            // TabManager always supplies TabIndex; without the key tabIndex stays 0 and the first
            // page loads.
            if (extras.containsKey("TabIndex")) {
                this.tabIndex = extras.getInt("TabIndex");
            }
            // Zoom is off, JavaScript is on, and the cache is bypassed, so each load fetches the
            // page from the network.
            this.webView.getSettings().setSupportZoom(false);
            this.webView.getSettings().setBuiltInZoomControls(false);
            this.webView.getSettings().setJavaScriptEnabled(true);
            this.webView.getSettings().setAppCacheEnabled(false);
            this.webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            String dynamicUrl1 = AppConfig.getInstance().getGoPlusBaseUrl();
            // Index 0 and any unknown index load risk1, 1 loads risk2, 2 loads risk3, and 3 loads
            // the recommendation agreement.
            switch (this.tabIndex) {
                case 3:
                    webView.loadUrl(StringHelpers.concatTwo(dynamicUrl1, "Form/agreement/recommendAgreement.html"));
                    break;
                case 2:
                    webView.loadUrl(StringHelpers.concatTwo(dynamicUrl1, "Form/agreement/risk3.html"));
                    break;
                case 1:
                    this.webView.loadUrl(StringHelpers.concatTwo(dynamicUrl1, "Form/agreement/risk2.html"));
                    break;
                default:
                    this.webView.loadUrl(StringHelpers.concatTwo(dynamicUrl1, "Form/agreement/risk1.html"));
            }
            // Tab 3 is the recommendation consent and the others are risk disclosures, so the
            // statement text differs.
            if (this.tabIndex == 3) {
                this.checkBox.setText("本人(委託人)茲聲明已經由本同意推介聲明書；委託人確認已詳閱本同意推介聲明書且已逐項了解各項交易之風險，並承諾投資風險自行負責");
            } else {
                this.checkBox.setText("本人(委託人)茲聲明已經由本風險預告書；委託人確認已詳閱本風險預告書且已逐項了解各項交易之風險，並承諾投資風險自行負責");
            }
            this.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {//設定 CheckBox 變動監聽
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Each tab writes only its own flag, and the flag keeps its value after the
                    // tab fragment is detached.
                    if (AgreementTabFragment.this.tabIndex == 0)
                        agreedTab0 = isChecked;
                    if (AgreementTabFragment.this.tabIndex == 1)
                        agreedTab1 = isChecked;
                    if (AgreementTabFragment.this.tabIndex == 2)
                        agreedTab2 = isChecked;
                    if (AgreementTabFragment.this.tabIndex == 3)
                        agreedTab3 = isChecked;
                }
            });
            // The box is checked after the listener is set, so in locked mode this tab's flag also
            // becomes true.
            if (isLocked) {
                this.checkBox.setChecked(true);
                this.checkBox.setEnabled(false);
                this.checkBox.setTextColor(getResources().getColor(R.color.grayDark));
            }
            return v;
        }


    }

    /**
     * Keeps one TabInfo per tag. On each tab change it detaches the previous tab's fragment and
     * attaches or creates the new one in the owner's child fragment manager.
     */
    public static class TabManager implements TabHost.OnTabChangeListener {
        public final Context context;
        public final Fragment fragment;
        public final TabHost tabHost;
        public final HashMap<String, TabInfo> tabInfos = new HashMap<>();
        public TabInfo lastTab = null;

        public TabManager(FragmentActivity activity, Fragment fragment, TabHost tabHost) {
            this.context = activity;
            this.fragment = fragment;
            this.tabHost = tabHost;
            // Registers itself, so every selection, including the one made by addTab, reaches
            // onTabChanged.
            this.tabHost.setOnTabChangedListener(this);
        }

        @Override
        public void onTabChanged(String tabName) {
            // An unknown tag gives null; the previous fragment is then detached and nothing
            // replaces it.
            TabInfo newTab = tabInfos.get(tabName);

            // When called directly, as from onCreateView, this selection re-enters onTabChanged
            // through the listener, and that inner call does the swap. The outer call then finds
            // lastTab equal to newTab and does nothing more.
            this.tabHost.setCurrentTabByTag(tabName);

            if (lastTab != newTab) {
                FragmentManager fragmentManager = this.fragment.getChildFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                if (lastTab != null) {
                    if (lastTab.fragment != null) {
                        fragmentTransaction.detach(lastTab.fragment);
                    }
                }
                if (newTab != null) {
                    if (newTab.fragment == null) {
                        // create the tab's fragment on first use
                        Fragment fragment = Fragment.instantiate(this.context, newTab.clazz.getName(), newTab.args);
                        newTab.fragment = fragment;

                        // Added under the tab tag so that onCreateView can find it again by tag.
                        fragmentTransaction.add(R.id.realtabcontent, newTab.fragment, newTab.tag);
                    } else {
                        fragmentTransaction.attach(newTab.fragment);
                    }
                }
                lastTab = newTab;
                // Committed and run at once, so the swap is finished when the method returns.
                fragmentTransaction.commit();
                fragment.getChildFragmentManager().executePendingTransactions();
            }
        }

        /**
         * Tag, fragment class and arguments for one tab. fragment stays null until the tab is
         * first shown or an existing fragment is found.
         */
        public static final class TabInfo {
            public final String tag;
            public final Class<?> clazz;
            public final Bundle args;
            public Fragment fragment;

            public TabInfo(String tag, Class<?> clazz, Bundle bundle) {
                this.tag = tag;
                this.clazz = clazz;
                this.args = bundle;
            }
        }

        /**
         * Gives each tab an empty view with zero minimum size, since TabHost needs content for
         * every tab.
         */
        public static class TabFactory implements TabHost.TabContentFactory {
            public final Context context;
            public TabFactory(Context context) {
                this.context = context;
            }

            @Override
            public View createTabContent(String tag) {
                View v = new View(this.context);
                v.setMinimumWidth(0);
                v.setMinimumHeight(0);
                return v;
            }
        }

    }

    /**
     * Runs the status-update steps on the thread that created it, looking up the fragment on each
     * message.
     */
    public static class UpdateHandler extends Handler {

        public final WeakReference<RiskAgreementFragment> weakFragment;

        public UpdateHandler(RiskAgreementFragment fragment) {
            super();
            this.weakFragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {

            final RiskAgreementFragment fragment = this.weakFragment.get();
            // Stops if the fragment is gone. For every message except Msg_Format01 it also stops
            // when there is no activity, since those messages show dialogs or move the pager;
            // Msg_Format01 needs only the logger and handler.
            if (fragment == null || (msg.what != Msg_Format01 && fragment.getActivity() == null)) {
                return;
            }

            switch (msg.what) {
                // arg1 goes to showAlertDialog: callbacks send 2 with success text and 1 with
                // error text.
                case Msg_Dialog:
                    dismissProgressDialog(fragment);
                    CommonUtils.showAlertDialog(msg.arg1, null, (String) msg.obj, fragment.getActivity());
                    break;
                // Routes by stage: 10 shows the notice before updating, 6 posts the update, and
                // any other stage moves the pager. Example: after a successful Msg_Format01 the
                // stage is 7, so the pager goes to page 7.
                case Msg_Finish:
                    dismissProgressDialog(fragment);
                    int stage = TrustSession.getInstance().stage;
                    if (stage == 10) {
                        fragment.handler.sendMessage(fragment.handler.obtainMessage(Msg_Reset));
                    } else if (stage == 6) {
                        fragment.handler.sendMessage(fragment.handler.obtainMessage(Msg_Format01));
                    } else {
                        ((TrustOpenActivity) fragment.getActivity()).viewPager.setCurrentItem(7);
                    }
                    break;
                // The user must confirm the notice; only the dialog button posts Msg_Format01.
                case Msg_Reset:
                    dismissProgressDialog(fragment);
                    CommonUtils.showDialogWithListener(0, "提示", "提醒您，由於您之前的狀態為缺資料待補件，將會由此步驟重新Review", fragment.getActivity(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            fragment.handler.sendMessage(fragment.handler.obtainMessage(Msg_Format01));
                            dialog.dismiss();
                        }
                    });
                    break;
                // Posts status 7 with the session token to service URL 11 as a Big5 JSON request;
                // the callback runs when it completes.
                case Msg_Format01:
                    final TrustSession session = TrustSession.getInstance();
                    String format01Url = AppConfig.getInstance().getServiceUrl(11);
                    final SendData sendData = new SendData();
                    sendData.goplusid = session.token;
                    sendData.source = "app";
                    sendData.status = "7";
                    final String json2 = StringHelpers.sendDataToJson(sendData);
                    HttpRequest request = StringHelpers.createItemAfterCall(fragment.logger, "RiskAgreementFragment", "mTrustAgreementFragmentHandler.handleMessage.Msg_Format01", "---更新狀態 Request---", "RiskAgreementFragment");
                    request.useBig5 = true;
                    request.setPostRequest(format01Url, json2);
                    request.stringCallback = new HttpRequest.StringCallback() {

                        @Override
                        public void onStringResult(long requestId, String response) {
                            String errorMessage = null;
                            if (response != null) {
                                try {
                                    SendResult sendResult = new Gson().fromJson(response, SendResult.class);
                                    // Only Rcode "000" counts as success. The local stage then
                                    // becomes 7, taken from sendData.status, which steers the
                                    // Msg_Finish that follows.
                                    if (sendResult.Rcode.equals("000")) {
                                        fragment.logger.logInfo("RiskAgreementFragment", "Request result", "---更新狀態 success---");
                                        session.stage = Integer.valueOf(sendData.status);
                                    } else {
                                        errorMessage ="更新狀態失敗："+sendResult.Meg;
                                    }
                                } catch (Exception e) {
                                    errorMessage = StringHelpers.appendExceptionMessage(e,StringHelpers.printStackTraceAndStart(e, "更新狀態失敗："));
                                }
                            } else {
                                errorMessage = "更新狀態連線失敗，請稍候再試。";
                            }
                            if (errorMessage == null) {
                                // Both messages are queued in order, so the success alert is
                                // handled before Msg_Finish routes by the new stage.
                                fragment.handler.sendMessage(fragment.handler.obtainMessage(Msg_Dialog, 2, 0, "更新狀態成功！"));
                                fragment.handler.sendMessage(fragment.handler.obtainMessage(Msg_Finish));
                            } else {
                                // On failure the error is logged with the request JSON and shown
                                // with arg1 1. No Msg_Finish is sent, so the page stays where it
                                // is.
                                StringBuilder logMessage = StringHelpers.newBuilderWithTriple("error message:",errorMessage, ", json:");
                                StringHelpers.appendAndSend(logMessage,json2, fragment.logger, "RiskAgreementFragment", "HttpRequest fail");
                                fragment.handler.sendMessage(fragment.handler.obtainMessage(Msg_Dialog, 1, 0, errorMessage));
                            }
                        }
                    };
                    request.start();
                    break;
            }
        }

    }

}
