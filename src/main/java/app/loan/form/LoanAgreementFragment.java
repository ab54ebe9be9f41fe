/*
 * Drives the loan agreement step, where the user must tick every consent box on each agreement tab
 * before moving on. loadData posts a query to gatewayUrl behind a progress dialog, and message
 * 9001 on messageHandler handles the result. That case builds one tab for each section flagged
 * "1", pre-ticks and locks the sections whose marks are already "1", loads the first risk page,
 * and wires the check boxes and the next button. onCheckedChanged records ticks in the per-section
 * arrays, and a finished section updates agreementData's marks and selects the next tab. Messages
 * 9002 to 9004 post a status update, rebuild the view and move the pager to position 6.
 */
package app.loan.form;

import android.app.ProgressDialog;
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
import android.widget.HorizontalScrollView;
import android.widget.Toast;

import com.velrilio.capitalmobiwizard.R;
import com.velrilio.capitalmobiwizard.loanJsonFormat.LoanAgreementData;
import com.velrilio.capitalmobiwizard.loanJsonFormat.LoanSendData;
import com.velrilio.capitalmobiwizard.loanopen.LoanOpenActivity;
import com.google.android.material.tabs.TabLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.Arrays;

import app.cert.AppConfig;
import app.cert.LogCenter;
import app.cert.SessionManager;
import app.http.CommonUtils;
import app.http.HttpRequest;
import app.http.LoanSession;
import app.strings.StringHelpers;

/**
 * Becomes the listener for all five agreeBoxes once case 9001 succeeds. The same five boxes are
 * reused by every tab, and showTabContent relabels and shows or hides them for each one.
 */
public class LoanAgreementFragment extends BaseFragment implements CompoundButton.OnCheckedChangeListener {

    /**
     * showTabContent loads its label arrays through this view's resources, so onCreateView must
     * have run first.
     */
    public View rootView;

    public Button nextButton;
    public WebView webView;
    public TabLayout tabLayout;
    public HorizontalScrollView tabScrollView;
    /**
     * Five boxes shared by all tabs. A tab shows the first 2, 3 or 5 of them, which matches the
     * length of its section's flag array.
     */
    public CheckBox[] agreeBoxes;

    /**
     * Per-box tick state for each section, sized 2, 3 and 5 in onCreateView. Index k follows
     * agreeBoxes[k] while that section's tab is shown, so the ticks survive switching tabs.
     */
    public boolean[] creditChecked, sblChecked, anyChecked;
    /**
     * Whether each section is fully ticked: index 0 for the IsCredit title, 1 for IsSBL and 2 for
     * IsAny.
     */
    public boolean[] sectionAgreed;
    /**
     * Same index order as sectionAgreed. True when 9001 found the section already marked, so its
     * boxes stay disabled while its tab is shown.
     */
    private boolean[] sectionLocked;
    /**
     * When true, scrollToNextTab returns without marking the tab or moving to the next one.
     */
    public boolean scrollDone = false;

    /**
     * Position of the tab treated as shown. onCheckedChanged and scrollToNextTab read its title to
     * decide which section a tick belongs to.
     */
    public int currentTabIndex = 0;
    public static final int DEFAULT_INDEX = 0;

    /**
     * Created by loadData. The 2001, 9001 and 9003 cases and the zero branch of 9002 dismiss it
     * and set it to null, and the null check in each case stops a second dismissal.
     */
    public ProgressDialog progressDialog;

    /**
     * Its Is* flags and mark fields are compared with "1" in case 9001, and updateTabMarks
     * rewrites the marks to "1" or "0".
     */
    public LoanAgreementData agreementData = new LoanAgreementData();
    public LogCenter requestLogger;
    public String gatewayUrl  = null;


    public LoanAgreementFragment() {
        // Index 5 of stepAmounts is reset to 0 for each new instance; case 9004 sets it to 1.
        LoanSession.getInstance().stepAmounts[5] = 0;
        // Both requests, the one from loadData and the one from case 9002, post to this address.
        gatewayUrl  = AppConfig.getInstance().getGoPlusBaseUrl() + "GatewayASHX.ashx";
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment. In
     * cases 9001 to 9003, an arg1 of zero takes the failure path and obj holds the text shown.
     */
    public Handler messageHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            String message;
            switch(msg.what) {
                case 2001:
                    //call爛掉
                    int dialogType = msg.arg1;
                    message = (String) msg.obj;

                    //Dismiss progress dialog
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }

                    CommonUtils.showAlertDialog(dialogType, null, message, getActivity());
                    break;

                case 9001:
                    //查詢申辦進度
                    int resultCode = msg.arg1;
                    message = (String) msg.obj;

                    //Dismiss progress dialog
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }

                    // On a zero code only the toast is shown; none of the tab, box or button
                    // listeners below are attached on this path.
                    if(resultCode == 0){
                        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                    }else{
                        // Counts the sections flagged "1". For example, IsCredit "1", IsSBL "0"
                        // and IsAny "1" give a target of 2.
                        int target = 0;
                        if(agreementData.IsCredit.equals("1")){
                            target++;
                        }
                        if(agreementData.IsSBL.equals("1")){
                            target++;
                        }
                        if(agreementData.IsAny.equals("1")){
                            target++;
                        }

                        // Tabs are added in section order and only while fewer than target exist,
                        // so a second 9001 on the same view adds none. In the example above, the
                        // IsCredit tab is added at count 0 and the IsAny tab at count 1.
                        if(agreementData.IsCredit.equals("1") && tabLayout.getTabCount()<target){
                            StringHelpers.addTab(tabLayout, "\u4fe1\u7528\u5951\u7d04\u66f8");
                        }
                        if(agreementData.IsSBL.equals("1") && tabLayout.getTabCount()<target){
                            StringHelpers.addTab(tabLayout, "\u6709\u50f9\u8b49\u5238\u501f\u8cb8\u958b\u6236\u6587\u4ef6");
                        }
                        if(agreementData.IsAny.equals("1") && tabLayout.getTabCount()<target){
                            StringHelpers.addTab(tabLayout, "\u4e0d\u9650\u7528\u9014\u6b3e\u9805\u501f\u8cb8\u958b\u6236\u6587\u4ef6");
                        }
                        // Ends as the section index (0, 1 or 2) of the first matched tab whose
                        // flag is "1", or stays -1 when no tab matched.
                        int firstAvailable = -1;
                        // Each tab is matched to its section by comparing its title with the same
                        // literals that addTab was given.
                        for(int j = 0; j < target; j++){
                            // 根據狀態顯示，可用且已標記時做預設勾選
                            if(tabLayout.getTabAt(j).getText().equals("\u4fe1\u7528\u5951\u7d04\u66f8")){
                                if(agreementData.IsCredit.equals("1")){ //信用授權可用
                                    // Both mark fields must be "1" for the section to count as
                                    // already agreed. The section is then locked and all of its
                                    // flags are set.
                                    if(agreementData.CreditMark.equals("1") && agreementData.CreditSecertMark.equals("1")){
                                        sectionAgreed[0] = true;
                                        sectionLocked[0] = true;
                                        for(int k = 0; k < creditChecked.length; k++){
                                            // These boxes are shared by every tab, so the
                                            // disabling lasts only until showTabContent reapplies
                                            // the enabled state from sectionLocked for the tab it
                                            // draws.
                                            agreeBoxes[k].setEnabled(false);
                                            creditChecked[k] = true;
                                        }           //預設勾選
                                    }
                                    if(firstAvailable == -1){
                                        firstAvailable = 0;
                                    }
                                }else{ //信用授權不可用
                                    // Reached only when a tab with this title exists while
                                    // IsCredit is not "1".
                                    sectionAgreed[0] = false;
                                }
                            }else if(tabLayout.getTabAt(j).getText().equals("\u6709\u50f9\u8b49\u5238\u501f\u8cb8\u958b\u6236\u6587\u4ef6")){
                                if(agreementData.IsSBL.equals("1")){
                                    if(agreementData.SBLMark.equals("1") && agreementData.SBLSecertMark.equals("1")){
                                        sectionAgreed[1] = true;
                                        sectionLocked[1] = true;
                                        for(int k = 0; k < sblChecked.length; k++){
                                            agreeBoxes[k].setEnabled(false);
                                            sblChecked[k] = true;
                                        }
                                    }
                                    if(firstAvailable == -1){
                                        firstAvailable = 1;
                                    }
                                }else{
                                    sectionAgreed[1] = false;
                                }
                            }else if(tabLayout.getTabAt(j).getText().equals("\u4e0d\u9650\u7528\u9014\u6b3e\u9805\u501f\u8cb8\u958b\u6236\u6587\u4ef6")){
                                if(agreementData.IsAny.equals("1")){
                                    if(agreementData.AnyMark.equals("1") && agreementData.AnySecertMark.equals("1")){
                                        sectionAgreed[2] = true;
                                        sectionLocked[2] = true;
                                        for(int k = 0; k < anyChecked.length; k++){
                                            agreeBoxes[k].setEnabled(false);
                                            anyChecked[k] = true;
                                        }
                                    }
                                    if(firstAvailable == -1){
                                        firstAvailable = 2;
                                    }
                                }else{
                                    sectionAgreed[2] = false;
                                }
                            }

                        }
                        if(firstAvailable != -1){
                            webView.loadUrl(AppConfig.getInstance().getRiskUrl(firstAvailable));
                            // The risk page is picked by section index and the boxes are drawn for
                            // tab 0. Since tabs are added in section order, both refer to the same
                            // section. This runs before the check listeners are attached, so its
                            // setChecked calls do not reach onCheckedChanged.
                            showTabContent(tabLayout.getTabAt(0).getText().toString());
                        }
                        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
                        tabLayout.setOnTabSelectedListener(new TabSelectListener(LoanAgreementFragment.this));
                        // The boxes are wired only after the initial state is drawn, so
                        // pre-ticking locked sections cannot trigger scrollToNextTab.
                        agreeBoxes[0].setOnCheckedChangeListener(LoanAgreementFragment.this);
                        agreeBoxes[1].setOnCheckedChangeListener(LoanAgreementFragment.this);
                        agreeBoxes[2].setOnCheckedChangeListener(LoanAgreementFragment.this);
                        agreeBoxes[3].setOnCheckedChangeListener(LoanAgreementFragment.this);
                        agreeBoxes[4].setOnCheckedChangeListener(LoanAgreementFragment.this);
                        nextButton.setOnClickListener(new AgreementSubmitListener(LoanAgreementFragment.this));
                    }
                    break;

                case 9002:
                    //更新申辦狀態
                    int statusCode = msg.arg1;
                    message = (String) msg.obj;
                    // A zero code ends with a toast. Otherwise any dialog still showing stays up
                    // while a second request posts a status update built from the same session
                    // values, and case 9003 dismisses it.
                    if(statusCode == 0){
                        //Dismiss progress dialog
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }

                        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                    }else{
                        LoanSendData inputLoan = new LoanSendData();
                        inputLoan.Program = "/OpenAccount/Credit/S0001";
                        inputLoan.idno = SessionManager.getInstance().userAccount;
                        inputLoan.onlineid = LoanSession.getInstance().loanId;
                        inputLoan.status = "10";
                        inputLoan.clientip = AppConfig.getInstance().getLocalIp();
                        inputLoan.token = SessionManager.getInstance().getSessionId();
                        String jsonStr = StringHelpers.loanDataToJson(inputLoan);

                        HttpRequest request = StringHelpers.createItemAfterCall(requestLogger, "LoanAgreementFragment", "updateStatus", "---\u66f4\u65b0\u72c0\u614b Request---", "LoanAgreementFragment");
                        request.setPostRequest(gatewayUrl, jsonStr);
                        request.stringCallback = new AgreementStatusCallback(LoanAgreementFragment.this, jsonStr);
                        request.start();
                    }
                    break;

                case 9003:
                    //推進申辦狀態
                    int retCode = msg.arg1;
                    message = (String) msg.obj;

                    //Dismiss progress dialog
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }

                    // Both branches show the server message; only a non-zero code advances the
                    // step and rebuilds the view.
                    if(retCode == 0){
                        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                    }else{
                        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                        LoanSession.getInstance().currentStep = 10;
                        // Rebuild this fragment through a fragment transaction
                        FragmentManager fragmentManager = getParentFragmentManager();
                        FragmentTransaction transaction = fragmentManager.beginTransaction();
                        // Detaching and then attaching tears down this fragment's view and
                        // inflates it again, so onCreateView runs anew and every tick array starts
                        // unticked. commit() schedules the transaction rather than running it at
                        // once.
                        transaction.detach(LoanAgreementFragment.this);
                        transaction.attach(LoanAgreementFragment.this);
                        transaction.commit();
                        // 9004 is queued rather than run inline, so it is handled on a later pass
                        // of the looper.
                        messageHandler.sendMessage(messageHandler.obtainMessage(9004));
                    }
                    break;

                case 9004:
                    // getActivity() must be a LoanOpenActivity here, or the cast throws.
                    LoanSession.getInstance().stepAmounts[5] = 1;
                    ((LoanOpenActivity)getActivity()).viewPager.setCurrentItem(6);
                    break;
            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_loan_agreement, container, false);
        requestLogger = LogCenter.getInstance();

        rootView.setElevation(50.0F);

        // All state arrays are created here rather than in the constructor, so handler messages
        // and listeners must not run before the view exists.
        sectionAgreed = new boolean[3];
        Arrays.fill(sectionAgreed, false);
        sectionLocked = new boolean[3];
        // The sizes match the box counts showTabContent uses: 2 for IsCredit, 3 for IsSBL and 5
        // for IsAny.
        creditChecked = new boolean[2];
        Arrays.fill(creditChecked, false);
        sblChecked = new boolean[3];
        Arrays.fill(sblChecked, false);
        anyChecked = new boolean[5];
        Arrays.fill(anyChecked, false);

        tabScrollView = (HorizontalScrollView)rootView.findViewById(R.id.horizontalScrollView);
        tabLayout = (TabLayout)rootView.findViewById(R.id.loan_agreement_tablayout_select);
        nextButton = (Button)rootView.findViewById(R.id.loan_agreement_btn_next);

        CheckBox warnCheckBox = (CheckBox)rootView.findViewById(R.id.loan_agreement_chk_agree);

        // The order of these five lookups fixes which index in each flag array a box maps to.
        agreeBoxes = new CheckBox[5];
        agreeBoxes[0] = (CheckBox)rootView.findViewById(R.id.loan_agreement_chk_agree_one);
        agreeBoxes[1] = (CheckBox)rootView.findViewById(R.id.loan_agreement_chk_agree_two);
        agreeBoxes[2] = (CheckBox)rootView.findViewById(R.id.loan_agreement_chk_agree_three);
        agreeBoxes[3] = (CheckBox)rootView.findViewById(R.id.loan_agreement_chk_agree_four);
        agreeBoxes[4] = (CheckBox)rootView.findViewById(R.id.loan_agreement_chk_agree_five);

        webView = (WebView)rootView.findViewById(R.id.loan_agreement_webview_agree);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setBuiltInZoomControls(false);
        // JavaScript is on for the risk pages, and LOAD_NO_CACHE makes every load go to the
        // network instead of using a cached copy.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAppCacheEnabled(false);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);


        return rootView;
    }


    @Override
    public void loadData() {
        // The dialog is shown only while an activity is attached and not finishing, but the
        // request is sent either way.
        if (getActivity() != null && !getActivity().isFinishing()) {
            progressDialog = ProgressDialog.show(getActivity(), "",  "\u8cc7\u6599\u8f09\u5165\u4e2d\uff0c\u8acb\u7a0d\u5019...");
        }

        LoanSendData inputLoan = new LoanSendData();
        inputLoan.Program = "/OpenAccount/Credit/S0012";
        inputLoan.idno = SessionManager.getInstance().userAccount;
        inputLoan.onlineid = LoanSession.getInstance().loanId;
        inputLoan.token = SessionManager.getInstance().getSessionId();
        inputLoan.clientip = AppConfig.getInstance().getLocalIp();
        String jsonStr = StringHelpers.loanDataToJson(inputLoan);
        HttpRequest request = StringHelpers.createItemAfterCall(requestLogger, "LoanAgreementFragment", "queryAgreement", "---\u67e5\u8a62\u7533\u8fa6\u9032\u5ea6\u6d41\u7a0b Request---", "LoanAgreementFragment");
        request.setPostRequest(gatewayUrl, jsonStr);
        request.stringCallback = new AgreementQueryCallback(LoanAgreementFragment.this, jsonStr);
        request.start();
    }


    /**
     * Returns true for an empty array, since no element fails the check.
     */
    public final boolean allChecked(boolean[] sectionChecked){
        for(boolean b : sectionChecked){
            if(!b){
                return false;
            }
        }
        return true;
    }

    /**
     * For a matching title, shows the first 2, 3 or 5 boxes, hides the rest, and sets each box's
     * label, tick and enabled state from that section's array and lock. An unknown title changes
     * nothing. Once listeners are attached, each setChecked that changes a box fires
     * onCheckedChanged, which stores the tick in the array for the tab at currentTabIndex. So that
     * index must already name this tab.
     */
    public final void showTabContent(String tabText){
        // 根據 tab 顯示不同風險揭露
        if(tabText.equals("\u4fe1\u7528\u5951\u7d04\u66f8")){
            for(int i = 0; i < 2; i++){
                agreeBoxes[i].setVisibility(View.VISIBLE);
                // The string array needs at least as many entries as boxes shown, or the indexing
                // throws.
                String[] mStringArray = rootView.getResources().getStringArray(R.array.loan_agreement_credit);
                agreeBoxes[i].setText(mStringArray[i]);
                agreeBoxes[i].setChecked(creditChecked[i]);
                agreeBoxes[i].setEnabled(!sectionLocked[0]);
            }
            for(int i = 2; i < 5; i++){
                agreeBoxes[i].setVisibility(View.GONE);
            }
        }else if(tabText.equals("\u6709\u50f9\u8b49\u5238\u501f\u8cb8\u958b\u6236\u6587\u4ef6")){
            for(int i = 0; i < 3; i++){
                agreeBoxes[i].setVisibility(View.VISIBLE);
                String[] mStringArray = rootView.getResources().getStringArray(R.array.loan_agreement_sbl);
                agreeBoxes[i].setText(mStringArray[i]);
                agreeBoxes[i].setChecked(sblChecked[i]);
                agreeBoxes[i].setEnabled(!sectionLocked[1]);
            }
            for(int i = 3; i < 5; i++){
                agreeBoxes[i].setVisibility(View.GONE);
            }
        }else if(tabText.equals("\u4e0d\u9650\u7528\u9014\u6b3e\u9805\u501f\u8cb8\u958b\u6236\u6587\u4ef6")) {
            for (int i = 0; i < 5; i++) {
                agreeBoxes[i].setVisibility(View.VISIBLE);
                String[] mStringArray = rootView.getResources().getStringArray(R.array.loan_agreement_any);
                agreeBoxes[i].setText(mStringArray[i]);
                agreeBoxes[i].setChecked(anyChecked[i]);
                agreeBoxes[i].setEnabled(!sectionLocked[2]);
            }
        }
    }

    /**
     * Marks the current tab through updateTabMarks. If the tab is complete and a later tab exists,
     * it selects and scrolls to that tab 100 ms later.
     */
    public final void scrollToNextTab(){
        if(scrollDone){
            return;
        }
        String tabText = tabLayout.getTabAt(currentTabIndex).getText().toString();
        if(updateTabMarks(tabText)){
            // With 3 tabs and currentTabIndex 2, the check 3 <= 3 holds, so the last tab stays
            // put.
            if(tabLayout.getTabCount() <= currentTabIndex + 1){
                return;
            }
            // new Handler() binds to the calling thread's Looper. currentTabIndex is read again
            // when the runnable fires, so a change during the delay changes which tab is selected.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The TabLayout's first child holds one view per tab, so child currentTabIndex
                    // + 1 gives the next tab's left edge for the outer scroll view.
                    ViewGroup childVG = (ViewGroup)tabLayout.getChildAt(0);
                    int left = childVG.getChildAt(currentTabIndex + 1).getLeft();
                    tabLayout.getTabAt(currentTabIndex + 1).select();
                    tabScrollView.smoothScrollTo(left, 0);
                }
            }, 100);
        }
    }

    /**
     * Returns true only when every flag of the named section is ticked, and then sets its
     * sectionAgreed entry. It never clears sectionAgreed, and an unknown title returns false.
     */
    public boolean checkTabComplete(String tabText){
        if(tabText.equals("\u4fe1\u7528\u5951\u7d04\u66f8")){
            for(int i = 0; i < creditChecked.length; i++){
                if(!creditChecked[i]){
                    return false;
                }
            }
            sectionAgreed[0] = true;
            return true;
        }else if(tabText.equals("\u6709\u50f9\u8b49\u5238\u501f\u8cb8\u958b\u6236\u6587\u4ef6")){
            for(int i = 0; i < sblChecked.length; i++){
                if(!sblChecked[i]){
                    return false;
                }
            }
            sectionAgreed[1] = true;
            return true;
        }else if(tabText.equals("\u4e0d\u9650\u7528\u9014\u6b3e\u9805\u501f\u8cb8\u958b\u6236\u6587\u4ef6")){
            for(int i = 0; i < anyChecked.length; i++){
                if(!anyChecked[i]){
                    return false;
                }
            }
            sectionAgreed[2] = true;
            return true;
        }else{
            return false;
        }
    }

    /**
     * Writes "1" to both mark fields of the section when checkTabComplete passes and "0"
     * otherwise, and returns the same result. For example, SBL flags true, true, false set SBLMark
     * and SBLSecertMark to "0" and return false.
     */
    public boolean updateTabMarks(String tabText){
        if(tabText == null || tabText.equals("\u4fe1\u7528\u5951\u7d04\u66f8")){
            if(checkTabComplete(tabText)){
                agreementData.CreditMark = "1";
                agreementData.CreditSecertMark = "1";
                return true;
            }else{
                agreementData.CreditMark = "0";
                agreementData.CreditSecertMark = "0";
                return false;
            }
        }else if(tabText.equals("\u6709\u50f9\u8b49\u5238\u501f\u8cb8\u958b\u6236\u6587\u4ef6")){
            if(checkTabComplete(tabText)){
                agreementData.SBLMark = "1";
                agreementData.SBLSecertMark = "1";
                return true;
            }else{
                agreementData.SBLMark = "0";
                agreementData.SBLSecertMark = "0";
                return false;
            }
        }else if(tabText.equals("\u4e0d\u9650\u7528\u9014\u6b3e\u9805\u501f\u8cb8\u958b\u6236\u6587\u4ef6")){
            if(checkTabComplete(tabText)){
                agreementData.AnyMark = "1";
                agreementData.AnySecertMark = "1";
                return true;
            }else{
                agreementData.AnyMark = "0";
                agreementData.AnySecertMark = "0";
                return false;
            }
        }else{
            return false;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton checkBox, boolean isChecked) {
        if(tabLayout.getTabAt(currentTabIndex).getText().equals("\u4fe1\u7528\u5951\u7d04\u66f8")){
            switch (checkBox.getId()){
                case R.id.loan_agreement_chk_agree_one:
                    creditChecked[0] = isChecked;
                    break;
                case R.id.loan_agreement_chk_agree_two:
                    creditChecked[1] = isChecked;
                    break;
            }
            if(allChecked(creditChecked)){
                sectionAgreed[0] = true;
                scrollToNextTab();
            }else{
                sectionAgreed[0] = false;
            }
        }else if(tabLayout.getTabAt(currentTabIndex).getText().equals("\u6709\u50f9\u8b49\u5238\u501f\u8cb8\u958b\u6236\u6587\u4ef6")){
            switch (checkBox.getId()){
                case R.id.loan_agreement_chk_agree_one:
                    sblChecked[0] = isChecked;
                    break;
                case R.id.loan_agreement_chk_agree_two:
                    sblChecked[1] = isChecked;
                    break;
                case R.id.loan_agreement_chk_agree_three:
                    sblChecked[2] = isChecked;
                    break;
            }
            if(allChecked(sblChecked)){
                sectionAgreed[1] = true;
                scrollToNextTab();
            }else{
                sectionAgreed[1] = false;
            }
        }else if(tabLayout.getTabAt(currentTabIndex).getText().equals("\u4e0d\u9650\u7528\u9014\u6b3e\u9805\u501f\u8cb8\u958b\u6236\u6587\u4ef6")){
            switch (checkBox.getId()){
                case R.id.loan_agreement_chk_agree_one:
                    anyChecked[0] = isChecked;
                    break;
                case R.id.loan_agreement_chk_agree_two:
                    anyChecked[1] = isChecked;
                    break;
                case R.id.loan_agreement_chk_agree_three:
                    anyChecked[2] = isChecked;
                    break;
                case R.id.loan_agreement_chk_agree_four:
                    anyChecked[3] = isChecked;
                    break;
                case R.id.loan_agreement_chk_agree_five:
                    anyChecked[4] = isChecked;
                    break;
            }
            if(allChecked(anyChecked)){
                sectionAgreed[2] = true;
                scrollToNextTab();
            }else{
                sectionAgreed[2] = false;
            }
        }
    }

}
