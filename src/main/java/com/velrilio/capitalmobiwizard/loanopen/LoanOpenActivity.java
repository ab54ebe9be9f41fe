/*
 * Runs a multi-page loan application wizard: it builds a tab strip and view pager over seven form
 * fragments and, on creation, posts an online-ID query to the gateway, whose reply goes to a
 * callback. The shared LoanSession step counter and per-page stepAmounts flags decide which tab
 * the user may reach and which fragment loads data when it is selected. selectPageForState jumps
 * to the page for the current step. messageHandler reacts to result codes by chaining a status
 * query, certificate setup and alerts, and dismisses the progress dialog when a chain ends. The
 * theme color survives recreation through the saved instance state.
 */
package com.velrilio.capitalmobiwizard.loanopen;

import android.app.ProgressDialog;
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

import app.http.CommonUtils;
import app.http.HttpRequest;
import app.http.LoanSession;
import app.loan.form.BaseFragment;
import app.loan.form.LoanAgreementFragment;
import app.loan.form.LoanEngagementFragment;
import app.loan.form.LoanInvestmentFragment;
import app.loan.form.LoanOnlineVisitFragment;
import app.loan.form.LoanPersonalProfileFragment;
import app.loan.form.LoanRelationFragment;
import app.loan.form.LoanOpenOnlineIdCallback;
import app.loan.form.QualificationFragment;
import app.loan.form.LoanOpenQueryStatusCallback;
import app.cert.AppConfig;
import app.cert.CertCenter;
import app.cert.LogCenter;
import app.cert.SessionManager;
import app.strings.StringHelpers;
import timber.log.Timber;

import com.velrilio.capitalmobiwizard.R;
import com.velrilio.capitalmobiwizard.loanJsonFormat.LoanSendData;
import com.velrilio.capitalmobiwizard.view.PagerSlidingTabStrip;

import java.util.ArrayList;

public class LoanOpenActivity extends AppCompatActivity {

    /**
     * Built once per activity instance from the configured base URL; both the online-ID query and
     * the status query post to it.
     */
    public String gatewayUrl = AppConfig.getInstance().getBaseUrl() + "GatewayASHX.ashx";

    public Toolbar toolbar;
    public PagerSlidingTabStrip tabStrip;
    public ViewPager viewPager;
    public String[] titles;
    /**
     * Last color passed to setThemeColor; saved and restored across recreation.
     */
    public int currentColor;
    /**
     * The fragment at index i is the page at pager position i, so the position numbers in
     * onPageSelected and selectPageForState index this list.
     */
    public ArrayList<BaseFragment> fragments;
    public LoanPagerAdapter pagerAdapter;
    /**
     * Null when the activity was already finishing at creation or after a dismissal, which is why
     * every dismiss is guarded by a null check.
     */
    public ProgressDialog progressDialog;
    public LogCenter dataCache;
    /**
     * Previous action-bar background, used as the start of the next fade.
     */
    public Drawable currentBackground = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loan_open);
        dataCache = LogCenter.getInstance();
        String userAccount = SessionManager.getInstance().userAccount;

        CommonUtils.requestStoragePermission(LoanOpenActivity.this);

        // Logging is configured only when a session account exists.
        if (userAccount != null) {
            dataCache.configLog(userAccount);
        }

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.pager);

        setSupportActionBar(toolbar);


        if(getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        titles = getResources().getStringArray(R.array.loan_title);


        // titles.length is only the initial capacity. The adapter's page count comes from titles,
        // so the string array must have one entry per fragment added below, in the same order.
        fragments = new ArrayList<>(titles.length);

        fragments.add(new QualificationFragment()); // step 0 --- 進件資格審核

        fragments.add(new LoanPersonalProfileFragment()); // step 1 --- 第一部分

        fragments.add(new LoanEngagementFragment()); // step 1 --- 第二部分

        fragments.add(new LoanInvestmentFragment()); // step 1 --- 第三部分

        fragments.add(new LoanRelationFragment()); // step 1 --- 第四部分

        fragments.add(new LoanAgreementFragment()); // step 2 --- 同意條款

        fragments.add(new LoanOnlineVisitFragment()); // 網路實地訪問

        pagerAdapter = new LoanPagerAdapter(getSupportFragmentManager(), titles, fragments);


        setTitle("信用借貸開戶");
        viewPager.setAdapter(pagerAdapter);

        tabStrip.setViewPager(viewPager);
        tabStrip.setCurrentType("LoanOpen");
        // Selection is gated by LoanSession.currentStep. A swipe to a page the step does not allow
        // calls setCurrentItem on an allowed page, which fires onPageSelected again for that page,
        // so one redirect can cascade through several branches. Steps not matched below (3 to 9
        // and 12 to 17) leave every page reachable and load nothing.
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // 依目前進件步驟限制可切換的分頁，並載入所選分頁的資料
            @Override
            public void onPageSelected(int position) {
                setTitle(titles[position]);
                // Step 0 allows only the qualification page. It loads only while both
                // stepAmounts[0] and QualificationFragment.dataLoaded are zero, so returning to it
                // does not fetch again.
                if(LoanSession.getInstance().currentStep == 0) {
                    if(position == 0) {

                        if(LoanSession.getInstance().stepAmounts[0] == 0 && QualificationFragment.dataLoaded == 0) {
                            fragments.get(position).loadData();
                        }

                    } else {
                        viewPager.setCurrentItem(0);
                    }
                } else if(LoanSession.getInstance().currentStep == 1) {
                    switch (position) {
                        case 0:
                            viewPager.setCurrentItem(1);
                            break;
                        case 1:
                            fragments.get(position).loadData();
                            break;
                        case 2:
                            if(LoanSession.getInstance().stepAmounts[1] == 0) {
                                viewPager.setCurrentItem(1);
                            }
                            break;
                        case 3:
                            fragments.get(position).loadData();
                            if(LoanSession.getInstance().stepAmounts[2] == 0) {
                                viewPager.setCurrentItem(2);
                            }
                            break;
                        case 4:
                            fragments.get(position).loadData();
                            if(LoanSession.getInstance().stepAmounts[3] == 0) {
                                viewPager.setCurrentItem(3);
                            }
                            break;
                        // Any position past 4 falls back to page 4.
                        default:
                            viewPager.setCurrentItem(4);
                            break;
                    }

                } else if(LoanSession.getInstance().currentStep == 2) {
                    switch (position) {
                        case 5:
                            fragments.get(position).loadData();
                            break;
                        default:
                            viewPager.setCurrentItem(5);
                            break;
                    }
                } else if(LoanSession.getInstance().currentStep == 10 ||
                        LoanSession.getInstance().currentStep == 11 ||
                        LoanSession.getInstance().currentStep > 18) {
                    switch (position) {
                        case 6:
                            fragments.get(position).loadData();
                            break;
                        default:
                            viewPager.setCurrentItem(6);
                            break;
                    }
                } else if(LoanSession.getInstance().currentStep == 18) {
                    switch (position) {
                        case 0:
                            viewPager.setCurrentItem(1);
                            break;
                        case 1:
                            LoanSession.getInstance().stepAmounts[position] = 0;
                            fragments.get(position).loadData();
                            break;
                        case 2:
                            LoanSession.getInstance().stepAmounts[position] = 0;
                            if(LoanSession.getInstance().stepAmounts[1] == 0) {
                                viewPager.setCurrentItem(1);
                            } else {
                                fragments.get(position).loadData();
                            }
                            break;
                        case 3:
                            LoanSession.getInstance().stepAmounts[position] = 0;
                            if(LoanSession.getInstance().stepAmounts[2] == 0) {
                                viewPager.setCurrentItem(2);
                            } else {
                                fragments.get(position).loadData();
                            }
                            break;
                        case 4:
                            LoanSession.getInstance().stepAmounts[position] = 0;
                            if(LoanSession.getInstance().stepAmounts[3] == 0) {
                                viewPager.setCurrentItem(3);
                            } else {
                                fragments.get(position).loadData();
                            }
                            break;
                        // Page 5 needs both stepAmounts[1] and stepAmounts[4]; the first one that
                        // is zero decides the redirect.
                        case 5:
                            LoanSession.getInstance().stepAmounts[position] = 0;
                            if(LoanSession.getInstance().stepAmounts[1] == 0) {
                                viewPager.setCurrentItem(1);
                            } else if(LoanSession.getInstance().stepAmounts[4] == 0) {
                                viewPager.setCurrentItem(4);
                            } else {
                                fragments.get(position).loadData();
                            }
                            break;
                        case 6:
                            // Page 6 bounces back only when page 4 is done and page 5 is not;
                            // every other flag combination loads it.
                            if(LoanSession.getInstance().stepAmounts[4] == 1 &&
                                    LoanSession.getInstance().stepAmounts[5] == 0) {
                                viewPager.setCurrentItem(5);
                            } else {
                                fragments.get(position).loadData();
                            }
                            break;
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // This is the first theme call, so currentBackground is null and the bar gets the color
        // without a fade.
        setThemeColor(getResources().getColor(R.color.primaryColor));

        // 1. 自動向Server端查詢資料
        if(!this.isFinishing()) {
            progressDialog = ProgressDialog.show(this, "", "資料載入中，請稍候");
        }
        LoanSendData loanSendData = new LoanSendData();

        // This first request asks for the OnlineID. Its reply is handled by LoanOpenOnlineIdCallback,
        // which receives the same JSON.
        loanSendData.Program = "/OpenAccount/S0008";
        loanSendData.idno = SessionManager.getInstance().userAccount;
        loanSendData.module = "5";
        loanSendData.clientip = AppConfig.getInstance().getLocalIp();
        loanSendData.token=SessionManager.getInstance().getSessionId();
        String jsonString = StringHelpers.loanDataToJson(loanSendData);
        HttpRequest onlineIdRequest = StringHelpers.createItemAfterCall(dataCache, "LoanOpenActivity", "queryOnlineID", "---查詢OnlineID Request---", "LoanOpenActivity");
        onlineIdRequest.setPostRequest(gatewayUrl, jsonString);
        // The callback receives the activity and the exact JSON that was sent.
        onlineIdRequest.stringCallback = new LoanOpenOnlineIdCallback(LoanOpenActivity.this, jsonString);
        onlineIdRequest.start();
    }

    /**
     * Paints the tab strip and sets the action bar background to the color layered over
     * transparency. The first call sets it directly; later calls fade from the stored previous
     * drawable over 200 ms and then remember the new one for the next call. For example, after
     * onCreate sets the primary color, onRestoreInstanceState with a saved color fades from the
     * primary color to that color.
     */
    public final void setThemeColor(int color) {

        tabStrip.setBackgroundColor(color);

        ColorDrawable colorDrawable = new ColorDrawable(color);
        ColorDrawable bottomDrawable = new ColorDrawable(getResources().getColor(android.R.color.transparent));
        LayerDrawable ld = new LayerDrawable(new Drawable[]{colorDrawable, bottomDrawable});


        if (currentBackground == null) {

            // No current background, simply display the color
            getSupportActionBar().setBackgroundDrawable(ld);

        } else {

            // Fade between the current background and the color
            TransitionDrawable td = new TransitionDrawable(new Drawable[]{currentBackground, ld});

            getSupportActionBar().setBackgroundDrawable(td);
            td.startTransition(200);

        }

        currentBackground = ld;

        currentColor = color;
    }

    /**
     * Serves the activity's fragment list as pager pages; titles and pages refer to the arrays
     * passed in.
     */
    public static class LoanPagerAdapter extends FragmentPagerAdapter {

        public final String[] titles;
        public final ArrayList<BaseFragment> pages;

        public LoanPagerAdapter(FragmentManager fm, String[] title, ArrayList<BaseFragment> page) {
            // 1 is FragmentPagerAdapter's BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, so only the
            // visible page reaches the resumed state.
            super(fm, 1);
            titles = title;
            pages = page;
        }



        @Override
        public int getCount() {
            // The count follows titles, so getItem needs pages to hold at least titles.length
            // entries.
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The first title gets padding before it and dots after, the last gets dots before and
            // padding after, and middle titles get dots on both sides.
            String title = titles[position];
            if(position == 0) {
                title = StringHelpers.concatThree("   ", title, " ● ●");
            } else if(position == titles.length -1 ) {
                title = StringHelpers.concatThree(" ● ● ", title, "   ");
            } else {
                title = StringHelpers.concatThree(" ● ● ", title, " ● ●");
            }
            return title;
        }

        @Override
        public Fragment getItem(int position) {
            return pages.get(position);
        }
    }


    /**
     * Moves the pager to the page for the current step: step 0 to page 0, step 1 to page 1, step 2
     * to page 5, and steps 10, 11, 18, 25, 26, 30, 40 and 41 to page 6. Other steps leave the page
     * unchanged. Because this goes through setCurrentItem, a page change also runs the gating in
     * onPageSelected.
     */
    public static void selectPageForState(LoanOpenActivity activity) {
        // 2. 跳到目前進件所在頁面
        switch (LoanSession.getInstance().currentStep) {
            case 0:
                activity.viewPager.setCurrentItem(0);
                break;
            case 1:
                activity.viewPager.setCurrentItem(1);
                break;
            case 2:
                activity.viewPager.setCurrentItem(5);
                break;
            case 10:
            case 11:
            case 25:
            case 30:
            case 18:
            case 26:
            case 40:
            case 41:
                activity.viewPager.setCurrentItem(6);
                break;
            default:
                break;
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Up navigation returns to the parent activity declared for this one; R.id.action_call
        // opens the call dialog.
        if (itemId == android.R.id.home) {
            NavUtils.navigateUpFromSameTask(LoanOpenActivity.this);
            return true;
        } else if (itemId == R.id.action_call) {
            CommonUtils.showCallDialog(LoanOpenActivity.this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Created with no Looper argument, so it is bound to the looper of the thread that builds the
     * activity. Each case reads a result code from arg1 and a text from obj.
     */
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 憑證申請狀態回覆
                case 1002:
                    // The certificate result ends the loading chain, so the dialog is closed
                    // first.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    int resultIndex = msg.arg1;
                    String message = (String) msg.obj;
                    Timber.tag("憑證申請狀態").d(message);

                    // A nonzero result reloads the qualification page while still at step 0 and
                    // then jumps to the step's page. Page 0 is the pager's initial item, so moving
                    // to it would not by itself go through onPageSelected; the explicit load
                    // covers that case.
                    if (resultIndex != 0) {

                        if (LoanSession.getInstance().currentStep == 0 && pagerAdapter.getItem(0) instanceof QualificationFragment) {
                            QualificationFragment qf = (QualificationFragment) pagerAdapter.getItem(0);
                            qf.loadData();
                        }
                        selectPageForState(LoanOpenActivity.this);

                    } else if(CertCenter.getInstance().state == 2 ||
                            CertCenter.getInstance().state == 3 ||
                            CertCenter.getInstance().state == 4) {
                        selectPageForState(LoanOpenActivity.this);
                        message = "完成憑證作業(憑證主機異常)";
                    }

                    // 1 is Toast.LENGTH_LONG.
                    Toast.makeText(LoanOpenActivity.this, message, 1).show();
                    break;
                case 9001:
                    int resultCode1 = msg.arg1;
                    String retMsg1 = (String) msg.obj;
                    // Zero ends the chain with the server text. Any other value keeps the dialog
                    // up and queries the application status for LoanSession.loanId.
                    if (resultCode1 == 0) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                        Toast.makeText(LoanOpenActivity.this, retMsg1, 1).show();
                    } else {
                        // 查詢進件狀態
                        LoanSendData statusSendData = new LoanSendData();
                        statusSendData.Program = "/OpenAccount/S0016";
                        statusSendData.idno = SessionManager.getInstance().userAccount;
                        statusSendData.onlineid = LoanSession.getInstance().loanId;
                        statusSendData.module = "5";
                        statusSendData.clientip = AppConfig.getInstance().getLocalIp();
                        statusSendData.token = SessionManager.getInstance().getSessionId();
                        String statusJson = StringHelpers.loanDataToJson(statusSendData);
                        HttpRequest statusRequest = StringHelpers.createItemAfterCall(dataCache, "LoanOpenActivity", "queryStatus", "---查詢狀態 Request---", "LoanOpenActivity");
                        statusRequest.setPostRequest(gatewayUrl, statusJson);
                        statusRequest.stringCallback = new LoanOpenQueryStatusCallback(LoanOpenActivity.this, statusJson);
                        statusRequest.start();
                    }
                    break;
                case 9002:
                    int resultCode2 = msg.arg1;
                    String retMsg2 = (String) msg.obj;
                    // Zero ends the chain with the server text. Any other value keeps the dialog
                    // open and passes this handler to CertCenter.init.
                    if (resultCode2 == 0) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                        Toast.makeText(LoanOpenActivity.this, retMsg2, 1).show();
                    } else {
                        CertCenter.getInstance().init(SessionManager.getInstance().userAccount, LoanOpenActivity.this, this);
                    }
                    break;

                case 2001:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }

                    int messageType = msg.arg1;
                    String alertMessage = (String) msg.obj;

                    // arg1 0 shows a warning and 1 shows an error; other values only close the
                    // dialog.
                    if (messageType == 0) {
                        CommonUtils.showAlertDialog(0, "Warning", alertMessage, LoanOpenActivity.this);
                    } else if (messageType == 1) {
                        CommonUtils.showAlertDialog(2, "Error", alertMessage, LoanOpenActivity.this);
                    }
                    break;
            }
        }
    };



    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Acts only on request code 6001, and only when at least one result exists and the
            // first permission was granted; other codes are ignored.
            case 6001: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    SessionManager.getInstance();
                }
                return;
            }

            default:
                break;
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);

        // Restores the color saved in onSaveInstanceState and reapplies it. Since onCreate already
        // set the primary color, this fades between the two.
        currentColor = state.getInt("currentColor");
        setThemeColor(currentColor);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // This key must match the one read in onRestoreInstanceState.
        outState.putInt("currentColor", currentColor);
    }
}
