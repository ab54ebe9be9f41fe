/*
 * Runs a multi-page trust account opening flow: a ViewPager with a tab strip shows one fragment
 * per step, and the stage number kept in TrustSession decides which pages the user may stay on.
 * onCreate prepares the credentials folder and wires the toolbar, tabs and pager, then posts
 * message 9001 to messageHandler, which starts the server queries; other handler codes react to
 * results carried in arg1 and obj. The inner adapter creates each page's fragment and stores it in
 * that fragment class's static instance field. The page-change listener reads those static fields
 * to start each page's data query, or sends the user back one page when the stage is too low.
 */
package com.velrilio.capitalmobiwizard.trustopen;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.strings.StringHelpers;
import app.http.CommonUtils;
import app.http.HttpRequest;
import app.http.TrustSession;
import app.cert.AppConfig;
import app.cert.CertCenter;
import app.cert.LogCenter;
import app.cert.SessionManager;
import app.trust.ui.BankBranchCallback;
import app.trust.ui.BankQueryCallback;
import app.trust.ui.CheckUserFragment;
import app.trust.ui.TrustAgreementFragment;
import app.trust.ui.QueryPlusIdCallback;
import app.trust.ui.QueryStatusCallback;
import app.trust.ui.RequestDataFragment;
import app.trust.ui.RiskAgreementFragment;
import app.trust.ui.TrustCompleteFragment;
import app.trust.ui.TrustCustDataCallback;
import app.trust.ui.TrustProfileFragment;
import app.trust.ui.TrustStatusFragment;
import app.trust.ui.UploadBankBookFragment;
import app.trust.ui.CertUploadFragment;
import app.trust.ui.WealthQueryCallback;

import timber.log.Timber;

import com.velrilio.capitalmobiwizard.R;
import com.velrilio.capitalmobiwizard.trustjsonFormat.SendData;
import com.velrilio.capitalmobiwizard.view.PagerSlidingTabStrip;
import com.google.gson.Gson;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Besides drawing the pages, the activity is handed to HTTP callbacks and to static helpers, which
 * read its public fields directly.
 */
public class TrustOpenActivity extends AppCompatActivity
{
    public ViewPager viewPager;
    public PagerSlidingTabStrip tabStrip;
    public Toolbar toolbar;
    public TrustPagerAdapter pagerAdapter;
    /**
     * Last colour passed to applyColor; it is saved in onSaveInstanceState and reapplied after a
     * restore.
     */
    public int currentColor;
    /**
     * Action bar background from the previous applyColor call; it stays null until the first call,
     * which is what selects a plain set instead of a cross-fade.
     */
    public Drawable currentBackground = null;
    /**
     * Page titles from the trust_title array; the listener indexes them by page position, so the
     * array must have an entry for every page the adapter serves.
     */
    public String[] titles;
    /**
     * Shared by the handler cases, the static dismiss helper and onDestroy; each dismissal sets it
     * back to null so that later isShowing checks never act on an old dialog.
     */
    public ProgressDialog progressDialog;
    /**
     * Set in onCreate and passed to the request factory in handler cases 9001 and 9002, so those
     * cases depend on onCreate having run first.
     */
    public LogCenter dataHelper;

    /**
     * Folder for credential files, built in onCreate from AppConfig.storageDir.
     */
    public String credentialsPath;

    public static final int DEFAULT_CODE = 0;

    /**
     * This field initializer runs on the thread that constructs the activity, so the no-argument
     * Handler uses that thread's looper, and every case below runs on it, where it can touch views
     * and dialogs.
     */
    public Handler messageHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // result and message are shared by several cases; each case reads arg1 and obj again,
            // so no value carries over from one message to the next.
            int result;
            String message;
            switch (msg.what)
            {
                // Certificate step finished: arg1 is the result code and obj is the text to show;
                // the dialog is closed first in both branches.
                case 1002:
                    dismissProgressDialog(TrustOpenActivity.this);
                    result = msg.arg1;
                    message = (String) msg.obj;

                    // On success, certificate states other than 2, 3 and 4 send the user back
                    // through identity verification; states 2, 3 and 4 move the pager to the page
                    // for the current stage instead.
                    if (result == 0)
                    {
                        // 憑證狀態不是 2、3、4 時重新進行身分驗證
                        if (CertCenter.getInstance().state != 2 && CertCenter.getInstance().state != 3 && CertCenter.getInstance().state != 4)
                        {
                            CheckUserFragment.getInstance().sendVerifyIfReady();
                        }
                        else
                        {
                            selectTab(TrustOpenActivity.this);
                            // Replaces the server text, so the toast below shows this completion
                            // message and not obj.
                            message = "完成憑證作業";
                        }

                        Toast.makeText(TrustOpenActivity.this, message, Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        // On failure, verification is repeated only while the stage is 1; the
                        // pager is then moved to the stage's page in every case.
                        if (TrustSession.getInstance().stage == 1)
                        {
                            CheckUserFragment.getInstance().sendVerifyIfReady();
                        }

                        selectTab(TrustOpenActivity.this);
                    }

                    break;

                // Starts the chain posted at the end of onCreate: show a progress dialog, then ask
                // the server for the user's ID by account number.
                case 9001: // 查詢PlusID
                    progressDialog = new ProgressDialog(TrustOpenActivity.this);
                    progressDialog.setTitle("請稍候");
                    progressDialog.setMessage("資料查詢中，請稍候");
                    progressDialog.setCanceledOnTouchOutside(false);

                    // The dialog is built in every case but shown only while the activity is not
                    // finishing. A dialog that was never shown fails the isShowing check in
                    // dismissProgressDialog, so it stays in the field until the next 9001 replaces
                    // it.
                    if (!isFinishing())
                    {
                        progressDialog.show();
                    }

                    String plusIdUrl = AppConfig.getInstance().getServiceUrl(2);
                    String sQequestString;
                    SendData sd = new SendData();
                    sd.idno = SessionManager.getInstance().userAccount;
                    sd.code = "3";
                    sd.source = "android";
                    sQequestString = StringHelpers.sendDataToJson(sd);
                    // The factory takes the logger and labels for this request. The response goes
                    // to QueryPlusIdCallback, which receives the activity and the exact request
                    // body.
                    HttpRequest hr = StringHelpers.createItemAfterCall(dataHelper, "TrustOpenActivity", "queryStatus", "---查詢PlusID Request---", "TrustOpenActivity");
                    hr.setPostRequest(plusIdUrl, sQequestString);
                    hr.isJson = true;
                    hr.stringCallback = new QueryPlusIdCallback(TrustOpenActivity.this, sQequestString);
                    hr.start();
                    break;

                // Status query: arg1 of 0 ends the chain with a toast of obj and closes the
                // dialog. Any other value sends a second request and leaves the dialog open for
                // later steps to close.
                case 9002: // 查詢狀態
                    result = msg.arg1;
                    message = (String) msg.obj;

                    if (result == 0)
                    {
                        dismissProgressDialog(TrustOpenActivity.this);
                        Toast.makeText(TrustOpenActivity.this, message, Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        String statusUrl = AppConfig.getInstance().getServiceUrl(10);
                        final String sQequest;
                        SendData sd_ = new SendData();
                        sd_.idno = SessionManager.getInstance().userAccount;
                        // Reads the token from TrustSession, so it must already be stored there
                        // when a non-zero 9002 arrives.
                        sd_.goplusid = TrustSession.getInstance().token;
                        sd_.source = "app";
                        sQequest = StringHelpers.sendDataToJson(sd_);
                        HttpRequest hr_ = StringHelpers.createItemAfterCall(dataHelper, "TrustOpenActivity", "queryStatus", "---查詢狀態 Request---", "TrustOpenActivity");
                        hr_.setPostRequest(statusUrl, sQequest);
                        hr_.isJson = true;
                        hr_.stringCallback = new QueryStatusCallback(TrustOpenActivity.this, sQequest);
                        hr_.start();
                    }

                    break;

                // A non-zero arg1 starts CertCenter for the current account and gives it this
                // handler, so CertCenter can post its own results back here.
                case 9003 : //certcenter init
                    int result_ = msg.arg1;
                    message = (String) msg.obj;

                    if(result_ == 0)
                    {
                        dismissProgressDialog(TrustOpenActivity.this);
                        Toast.makeText(TrustOpenActivity.this, message, Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        CertCenter.getInstance().init(SessionManager.getInstance().userAccount, TrustOpenActivity.this, messageHandler);
                    }
                    break;

                // Generic alert: obj may be null, in which case an empty text is shown. arg1 picks
                // the dialog: 0 gives Warning, 1 Error and 2 Success; any other value just closes
                // the progress dialog.
                case 2001:
                    int result__ = msg.arg1;
                    String tmp = msg.obj != null ? (String) msg.obj : "";

                    if (progressDialog != null && progressDialog.isShowing())
                    {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }

                    if (result__ == 0)
                    {
                        CommonUtils.showAlertDialog(0, "Warning", tmp, TrustOpenActivity.this);
                    }
                    else if (result__ == 1)
                    {
                        CommonUtils.showAlertDialog(1, "Error", tmp, TrustOpenActivity.this);
                    }
                    else if (result__ == 2)
                    {
                        CommonUtils.showAlertDialog(2, "Success", tmp, TrustOpenActivity.this);
                    }
            }
        }
    };

    /**
     * The tab strip gets the flat colour. The action bar gets the colour layered over a
     * transparent drawable, set directly on the first call and cross-faded from the previous
     * background over 200 ms after that. For example, onCreate applies primaryColor while
     * currentBackground is null, so it is set directly; a later restore fades from that layer to
     * the saved colour.
     */
    public final void applyColor(int color)
    {
        tabStrip.setBackgroundColor(color);
        Drawable colorDrawable = new ColorDrawable(color);
        Drawable transparent = new ColorDrawable(getResources().getColor(android.R.color.transparent));
        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{colorDrawable, transparent});

        if (currentBackground == null)
        {
            getSupportActionBar().setBackgroundDrawable(layerDrawable);
        }
        else
        {
            TransitionDrawable transitionDrawable = new TransitionDrawable(new Drawable[]{currentBackground, layerDrawable});
            getSupportActionBar().setBackgroundDrawable(transitionDrawable);
            transitionDrawable.startTransition(200);
        }

        // Kept as the starting frame for the next cross-fade.
        currentBackground = layerDrawable;

        currentColor = color;
    }

    // 依目前進度切換到對應的頁面
    public static void selectTab(TrustOpenActivity instance)
    {
        // Maps the stage to a page, usually stage minus one. Stage 5 skips page 4 and goes to page
        // 5. Stages 8, 9 and 10 share page 8, and stage 0 goes to the last page, 9. Stage 1, 11
        // and any unlisted value land on page 0. For example, stage 4 selects page 3 with smooth
        // scrolling.
        int stage = TrustSession.getInstance().stage;
        switch (stage)
        {
            case 2:
                instance.viewPager.setCurrentItem(1, true);
                break;
            case 3:
                instance.viewPager.setCurrentItem(2, true);
                break;
            case 4:
                instance.viewPager.setCurrentItem(3, true);
                break;
            case 5:
                instance.viewPager.setCurrentItem(5, true);
                break;
            case 6:
                instance.viewPager.setCurrentItem(6, true);
                break;
            case 7:
                instance.viewPager.setCurrentItem(7, true);
                break;
            case 8:
            case 9:
            case 10:
                instance.viewPager.setCurrentItem(8, true);
                break;
            case 12:

                // 申請完成，直接返回
                Toast.makeText(instance.getApplicationContext(), "抱歉，您已臨櫃開戶完成囉", Toast.LENGTH_LONG).show();
                // Stage 12 does not move the pager. It returns RESULT_OK to the caller with
                // Position 1 in the extras and closes the activity.
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putInt("Position", 1);
                intent.putExtras(bundle);
                instance.setResult(RESULT_OK, intent);
                instance.finish();
                break;
            case 0:
                instance.viewPager.setCurrentItem(9, true);
                break;
            default:
                instance.viewPager.setCurrentItem(0, true);
                break;
        }
    }

    /**
     * Does nothing when there is no dialog or it is not showing; otherwise it closes the dialog
     * and clears the field so a later call does nothing.
     */
    public static void dismissProgressDialog(TrustOpenActivity instance)
    {
        if (instance.progressDialog != null && instance.progressDialog.isShowing())
        {
            instance.progressDialog.dismiss();
            instance.progressDialog = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The call item opens the call dialog. Home navigates up through NavUtils, which needs a
        // parent activity declared for this activity. Other items go to the superclass.
        switch (item.getItemId())
        {
            case R.id.action_call:
                CommonUtils.showCallDialog(this);
                return true;
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onCreate(Bundle b)
    {
        // Order matters here: the layout must be set before the findViewById calls, dataHelper
        // must be set before any handler case uses it, and the listener and colour are set up
        // before the first message is posted.
        super.onCreate(b);

        setContentView(R.layout.activity_trust_open);

        dataHelper = LogCenter.getInstance();

        String userAccount = SessionManager.getInstance().userAccount;

        // The permission result arrives later in onRequestPermissionsResult; the rest of onCreate
        // continues without waiting for it.
        CommonUtils.requestStoragePermission(this);

        // Sets up logging for the signed-in account before any request in this activity is logged.
        dataHelper.configLog(userAccount);

        // Credential files go under AppConfig.storageDir in a TrustCredentials folder. It is
        // created on first use, and a failed mkdirs is only logged.
        credentialsPath = StringHelpers.buildTwoStrings(new StringBuilder(), AppConfig.storageDir, "/TrustCredentials/");
        File f = new File(credentialsPath);
        if (!f.exists())
        {
            boolean success = f.mkdirs();
            Timber.tag("Test for make dir").d(String.valueOf(success));
        }

        toolbar = (Toolbar) findViewById(R.id.trusttoolbar);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.trusttabs);
        viewPager = (ViewPager) findViewById(R.id.trustpager);

        // The toolbar must be installed as the support action bar before getSupportActionBar is
        // called, or that call returns null.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The same titles array is the listener's title lookup and the adapter's page count.
        titles = getResources().getStringArray(R.array.trust_title);
        pagerAdapter = new TrustPagerAdapter(getSupportFragmentManager(), titles);

        viewPager.setAdapter(pagerAdapter);
        // The strip is attached after the adapter is set, so it can build one tab per page.
        tabStrip.setViewPager(viewPager);
        tabStrip.setCurrentType("Trust");
        setTitle("信託線上加開");

        // The listener is handed to the tab strip rather than to the ViewPager, so page selections
        // reach it through the strip.
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int i, float v, int i1)
            {

            }

            @Override
            public void onPageScrollStateChanged(int i)
            {

            }

            @Override
            public void onPageSelected(int position)
            {
                setTitle(titles[position]);
                // At stage 9 every page selection queries the status and forces page 8. Moving
                // there from another page selects page 8, which enters this listener and this
                // branch again.
                int stage = TrustSession.getInstance().stage;
                if(stage == 9) {
                    TrustStatusFragment.instance.queryTrustStatus();
                    viewPager.setCurrentItem(8);

                    return;
                }
                // Returning to the first page repeats identity verification.
                if (position == 0)
                {
                    CheckUserFragment.getInstance().sendVerifyIfReady();
                }
                else if (position == 1) // 上傳憑證查詢
                {
                    // Every redirect below selects the previous page, which runs that page's own
                    // check, so a low stage steps back page by page. For example, at stage 1
                    // selecting page 2 moves to page 1, where stage 1 fails the check, so the
                    // pager moves to page 0 and verification is sent.
                    if (stage > 1 && stage != 0)
                    {
                        // Uses the fragment stored in the static field by the adapter's getItem,
                        // and asks it to run its own query through its handler.
                        Handler handler = CertUploadFragment.instance.handler;
                        handler.sendMessage(handler.obtainMessage(9001));
                    }
                    else
                    {
                        viewPager.setCurrentItem(0);
                    }
                }
                else if (position == 2) // 上傳存摺資料
                {
                    if (stage > 2 && stage != 0)
                    {
                        UploadBankBookFragment bankBookFragment = UploadBankBookFragment.instance;

                        // 銀行資訊尚未載入時先查詢，否則直接使用已載入的清單
                        if (TrustSession.getInstance().bankList.size() <= 0)
                        {
                            String url = AppConfig.getInstance().getServiceUrl(17);
                            SendData data = new SendData();
                            data.Type = "1";
                            data.source = "android";
                            String request = new Gson().toJson(data);
                            bankBookFragment.showProgress("資料查詢中，請稍後...");
                            HttpRequest hr = StringHelpers.createItemAfterCall(bankBookFragment.mLogger, "UploadBankBookFragment", "QueryBankInfo", "---查詢銀行資訊 Request---", "UploadBankBookFragment");
                            hr.setPostRequest(url, request);
                            hr.isJson = true;
                            hr.stringCallback = new BankQueryCallback(bankBookFragment, request);
                            hr.start();
                        }
                        else
                        {
                            bankBookFragment.bankInfo_List = TrustSession.getInstance().bankList;
                            Handler handler = bankBookFragment.mHandler;
                            handler.sendMessage(handler.obtainMessage(9001, 0, 0));
                        }

                        // 分行資訊同上
                        if (TrustSession.getInstance().bankMap.size() <= 0)
                        {
                            String url = AppConfig.getInstance().getServiceUrl(17);
                            SendData data = new SendData();
                            data.Type = "2";
                            data.source = "android";
                            String request = StringHelpers.sendDataToJson(data);
                            HttpRequest hr = StringHelpers.createItemAfterCall(bankBookFragment.mLogger, "UploadBankBookFragment", "QueryBankInfo", "---查詢分行資訊 Request---", "UploadBankBookFragment");
                            hr.setPostRequest(url, request);
                            hr.isJson = true;
                            hr.stringCallback = new BankBranchCallback(bankBookFragment, request);
                            hr.start();
                        }
                        else
                        {
                            bankBookFragment.sourceBankInfo = TrustSession.getInstance().bankMap;
                            Handler handler = bankBookFragment.mHandler;
                            handler.sendMessage(handler.obtainMessage(9002, 0, 0));
                        }
                    }
                    else
                    {
                        viewPager.setCurrentItem(1);
                    }
                }
                else if (position == 3 || position == 4) // 基本資料、財富管理
                {
                    // Pages 3 and 4 both need a stage above 3; otherwise the user is sent back to
                    // page 2. Each page then runs its own query, with its own callback.
                    if (stage > 3 && stage != 0)
                    {
                        if (position == 3) // 查詢基本資料
                        {
                            TrustProfileFragment profileFragment = TrustProfileFragment.instance;
                            profileFragment.showProgress("基本資料查詢中，請稍候");
                            String url = AppConfig.getInstance().getServiceUrl(3);
                            SendData data = new SendData();
                            data.idno = SessionManager.getInstance().userAccount;
                            data.goplusid = TrustSession.getInstance().token;
                            data.source = "android";
                            String request = StringHelpers.sendDataToJson(data);
                            HttpRequest hr = StringHelpers.createItemAfterCall(profileFragment.logger, "TrustCustDataFragment", "QueryCustInfo", "---基本資料查詢 Request---", "TrustCustDataFragment");
                            hr.setPostRequest(url, request);
                            hr.isJson = true;
                            hr.stringCallback = new TrustCustDataCallback(profileFragment, request);
                            hr.start();
                        }
                        else if (position == 4) // 查詢財富管理
                        {
                            RequestDataFragment requestFragment = RequestDataFragment.instance;
                            requestFragment.showProgressDialog("資料查詢中，請稍後");
                            SessionManager session = SessionManager.getInstance();
                            // The request date is the current day, formatted in the device's
                            // default locale and time zone, for example 2024-01-31.
                            String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
                            SendData data = new SendData();
                            data.trustno_ = session.userAccount;
                            data.date_ = date;
                            data.Q_SEQ = "3";
                            data.source = "app";
                            String request = StringHelpers.sendDataToJson(data);
                            String url = AppConfig.getInstance().getServiceUrl(16);
                            HttpRequest hr = StringHelpers.createItemAfterCall(requestFragment.logger, "RequestDataFragment", "initWealthManagementData", "---查詢財富管理 Request---", "RequestDataFragment");
                            hr.isJson = true;
                            hr.setPostRequest(url, request);
                            hr.stringCallback = new WealthQueryCallback(requestFragment, request);
                            hr.start();
                        }
                    }
                    else
                    {
                        // 回到基本資料
                        viewPager.setCurrentItem(2);
                    }
                }
                else if(position == 5)
                {
                    // Pages 5 and 7 share TrustAgreementFragment.instance, which holds whichever
                    // of the two getItem created last. instantiateItem returns the fragment
                    // already held for this position, so the query runs on the page actually being
                    // shown.
                    if (stage >= 5 && stage != 0)
                    {
                        TrustAgreementFragment.instance = (TrustAgreementFragment) pagerAdapter.instantiateItem(viewPager, position);
                        TrustAgreementFragment.instance.queryFinancialProof();
                    }
                    else
                    {
                        viewPager.setCurrentItem(3);
                    }
                }
                else if (position == 6)
                {
                    // The risk page runs no query; it only sends the user back to page 5 while the
                    // stage is below 6.
                    if (stage < 6 || stage == 0)
                    {
                        viewPager.setCurrentItem(5);
                    }
                }
                else if (position == 7)
                {
                    if (stage >= 7 && stage != 0)
                    {
                        TrustAgreementFragment.instance = (TrustAgreementFragment) pagerAdapter.instantiateItem(viewPager, position);
                        TrustAgreementFragment.instance.queryFinancialProof();
                    }
                    else
                    {
                        viewPager.setCurrentItem(6);
                    }
                }

                // 狀態查詢
                else if (position == 8)
                {
                    // Status page: below stage 8 the user goes back to page 7; otherwise the
                    // status is queried.
                    if (stage < 8 || stage == 0)
                    {
                        viewPager.setCurrentItem(7);
                    }
                    else
                    {
                        TrustStatusFragment.instance.queryTrustStatus();
                    }
                }
                else if(position == 9)
                {
                    // The completion page may be shown only at stage 0, which selectTab maps to
                    // page 9. Any other stage moves the user to the status page.
                    if(stage != 0) {
                        viewPager.setCurrentItem(8);
                    }
                }
            }
        });

        // Runs while currentBackground is still null, so the action bar colour is set directly
        // without a fade.
        applyColor(getResources().getColor(R.color.primaryColor));

        // Posted last, so the handler runs case 9001 only after onCreate returns and the views are
        // ready.
        messageHandler.sendMessage(messageHandler.obtainMessage(9001));
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // Only the colour is saved here; other fields are rebuilt by onCreate.
        outState.putInt("currentColor", currentColor);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);

        // onCreate has already applied primaryColor by this point, so this call cross-fades from
        // it to the saved colour.
        currentColor = savedInstanceState.getInt("currentColor");

        applyColor(currentColor);
    }

    @Override
    public void onDestroy()
    {
        // The dialog is closed before the activity is torn down, so no open dialog window outlives
        // it.
        if (progressDialog != null && progressDialog.isShowing())
        {
            progressDialog.dismiss();
            progressDialog = null;
        }

        super.onDestroy();

        // Asks the runtime for a collection after teardown; it is only a request.
        Runtime.getRuntime().gc();
    }

    /**
     * Supplies one fragment per title and the decorated tab labels.
     */
    public class TrustPagerAdapter extends FragmentPagerAdapter
    {
        public String[] titles;

        public TrustPagerAdapter(FragmentManager fm, String[] titles)
        {
            super(fm);
            this.titles = titles;
        }

        @Override
        public int getCount()
        {
            // The page count comes only from the titles array, so any extra positions in getItem
            // are never requested unless the array is long enough to reach them.
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            // The prefix and suffix passed to concatThree depend on the position: the first page
            // gets spaces before and dots after, the last page gets dots before and spaces after,
            // and the pages between get dots on both sides. With one title, position 0 matches the
            // first branch before the last-page check.
            String title = titles[position];
            int n = titles.length - 1;
            if (position == 0)
            {
                title = StringHelpers.concatThree("   ", title, " ● ●");
            }
            else if (position == n)
            {
                title = StringHelpers.concatThree(" ● ● ", title, "   ");
            }
            else {
                title = StringHelpers.concatThree("● ● ", title, " ● ●");
            }

            return title;
        }

        @Override
        public Fragment getItem(int position)
        {
            // FragmentPagerAdapter calls getItem only when it has no fragment stored for a
            // position, so each call replaces that class's static instance, which the listener
            // later reads.
            Fragment fragment;
            Bundle bundle;


            switch (position)
            {
                // Most pages get their position in a pagerPosition argument; the agreement pages 5
                // and 7 get no arguments bundle.
                case 1: // 上傳憑證查詢
                    CertUploadFragment.instance = new CertUploadFragment();
                    bundle = StringHelpers.createIntBundle("pagerPosition", position);
                    CertUploadFragment.instance.setArguments(bundle);
                    fragment = CertUploadFragment.instance;

                    break;

                case 2: // 上傳存摺資料
                    UploadBankBookFragment.instance = new UploadBankBookFragment();
                    bundle = StringHelpers.createIntBundle("pagerPosition", position);
                    UploadBankBookFragment.instance.setArguments(bundle);
                    fragment = UploadBankBookFragment.instance;

                    break;
                case 3:
                    TrustProfileFragment.instance = new TrustProfileFragment();
                    bundle = StringHelpers.createIntBundle("pagerPosition", position);
                    TrustProfileFragment.instance.setArguments(bundle);
                    fragment = TrustProfileFragment.instance;

                    break;
                case 4:
                    RequestDataFragment.instance = new RequestDataFragment();
                    bundle = StringHelpers.createIntBundle("pagerPosition", position);
                    RequestDataFragment.instance.setArguments(bundle);
                    fragment = RequestDataFragment.instance;

                    break;
                case 5:
                case 7:
                    // Pages 5 and 7 share this fragment type, and agreementType records which one
                    // this is. It is marked agreed when the stage has moved past it. For example,
                    // at stage 6 page 5 starts agreed and page 7 does not.
                    TrustAgreementFragment.instance = new TrustAgreementFragment();
                    TrustAgreementFragment.instance.agreementType = position;
                    TrustSession session = TrustSession.getInstance();
                    TrustAgreementFragment confirmFragment = TrustAgreementFragment.instance;
                    fragment = confirmFragment;

                    // check if signed
                    if (confirmFragment.agreementType == 5)
                    {
                        if (session.stage > 5) confirmFragment.agreed = true;
                    }
                    else if (confirmFragment.agreementType == 7)
                    {
                        if (session.stage > 7) confirmFragment.agreed = true;
                    }

                    break;
                case 6:
                    // Pages 6 and 9 are not stored in any static field, so the listener never
                    // calls into them.
                    fragment = new RiskAgreementFragment();
                    bundle = new Bundle();
                    bundle.putInt("pagerPosition", position);
                    fragment.setArguments(bundle);

                    break;
                case 8:
                    TrustStatusFragment.instance = new TrustStatusFragment();
                    bundle = StringHelpers.createIntBundle("pagerPosition", position);
                    TrustStatusFragment.instance.setArguments(bundle);
                    fragment = TrustStatusFragment.instance;

                    break;
                case 9:
                    fragment = new TrustCompleteFragment();
                    bundle = new Bundle();
                    bundle.putInt("pagerPosition", position);
                    fragment.setArguments(bundle);
                    break;
                default:
                    // Position 0 and any unlisted position create the verification page, and
                    // verification is requested as soon as the fragment is built.
                    CheckUserFragment.instance = new CheckUserFragment();
                    bundle = StringHelpers.createIntBundle("pagerPosition", position);
                    CheckUserFragment.instance.setArguments(bundle);
                    fragment = CheckUserFragment.instance;

                    CheckUserFragment.getInstance().sendVerifyIfReady();
                    break;
            }

            return fragment;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Acts only on request code 6001 when the first permission was granted, and then just
        // calls SessionManager.getInstance() and discards the result.
        if (requestCode == 6001 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
        {
            SessionManager.getInstance();
        }
    }
}
