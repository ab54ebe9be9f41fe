/*
 * Runs a paged account-opening flow. On creation it checks the user's signing certificate through
 * TwidWebHelper, then fills a ViewPager with step fragments and opens the page that matches the
 * account status. A CertResultHandler receives each certificate result; on failure it launches a
 * certificate activity with request code 4001, and onActivityResult repeats the check, counting
 * retries in retryCount. While the user swipes, onPageSelected reads the status again and moves
 * the pager back to pages that status allows. The adapter publishes two fragments through static
 * instance fields, and the signing fragment reports its reading state into isReading, which the
 * page guard reads.
 */
package com.velrilio.capitalmobiwizard.calsafen;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import timber.log.Timber;

import app.strings.StringHelpers;
import app.calsafen.callbacks.AgreementSignFragment;
import app.calsafen.callbacks.CustomerBasicDataCallback;
import app.calsafen.callbacks.FutureAuthorizationFragment;
import app.calsafen.callbacks.CalsaFenPdfFragment;
import app.calsafen.callbacks.FutureOpeningCompleteFragment;
import app.calsafen.callbacks.CalsaFenFragment;
import app.calsafen.callbacks.FutureUploadBankBooksFragment;
import app.calsafen.callbacks.ElectronicDataConfirmFragment;
import app.calsafen.callbacks.UploadCredentialsFragment;
import app.http.CommonUtils;
import app.http.HttpRequest;
import app.http.ServiceData;
import app.http.UserAccount;
import app.cert.AppConfig;
import app.cert.SessionManager;
import app.cert.TwidWebHelper;

import com.velrilio.capitalmobiwizard.R;
import com.velrilio.capitalmobiwizard.futureJsonFormat.InputData;
import com.velrilio.capitalmobiwizard.view.PagerSlidingTabStrip;
import com.welnotix.twid.client.TwidCrypto;

import java.io.File;

public class FutureOpeningActivity extends AppCompatActivity {

    // number of times the certificate has been requested again
    public static int retryCount;
    /**
     * Comes from the future_title string array. Its length sets the adapter's page count, and
     * onPageSelected indexes it by position to set the window title.
     */
    public String[] pageTitles;
    public Toolbar toolbar;
    /**
     * Shared helper from TwidWebHelper.getInstance. initCrypto is called on it before every
     * selectSigner call in this class.
     */
    public TwidWebHelper certHelper;
    /**
     * Created in onCreate and in onActivityResult. CertResultHandler nulls it when it dismisses
     * it, and onDestroy dismisses it if it is still showing.
     */
    public ProgressDialog progressDialog;
    /**
     * Holds the last colour passed to applyThemeColor; it is saved and restored with the instance
     * state.
     */
    public int currentColor;
    public PagerSlidingTabStrip tabStrip;
    public ViewPager viewPager;
    public TitledPagerAdapter pagerAdapter;

    /**
     * Stays null until the first applyThemeColor call; every later call fades from this drawable.
     */
    public Drawable previousBackground = null;
    //is user reading file
    public boolean isReading = false;

    /**
     * Built with no Looper argument, so it binds to the thread that creates the activity. Message
     * 9001 carries a String and is re-posted as 2001 with arg1 set to 1. Message 2001 shows its
     * string in an alert, passing arg1 as the first argument to showAlertDialog, so posting 9001
     * with "x" ends in the same dialog as posting 2001 with arg1 1 and "x".
     */
    public Handler uiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 9001: {
                    String message = (String) msg.obj;
                    uiHandler.sendMessage(uiHandler.obtainMessage(2001, 1, 0, message));
                    break;
                }
                case 2001: {
                    CommonUtils.showAlertDialog(msg.arg1, null, (String) msg.obj, FutureOpeningActivity.this);
                    break;
                }
            }
        }
    };

    /**
     * A single instance is passed to both selectSigner calls, so the first check and every retry
     * report to the same retry logic.
     */
    public TwidCrypto.ResultHandler _certResultHandler = new CertResultHandler(this);

    public FutureOpeningActivity() {
        super();
        progressDialog = null;
    }

    /**
     * Paints the tab strip in the flat colour and gives the action bar two layers: the colour with
     * a transparent layer over it. The first call sets this directly; later calls cross-fade from
     * the previous background over 200 ms, so calling twice with the same colour still runs a
     * fade.
     */
    public final void applyThemeColor(int themeColor) {
        tabStrip.setBackgroundColor(themeColor);

        final ColorDrawable colorDrawable = new ColorDrawable(themeColor);
        final ColorDrawable transDrawable = new ColorDrawable(getResources().getColor(android.R.color.transparent));
        final LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{colorDrawable, transDrawable});

        if (previousBackground == null) {
            getSupportActionBar().setBackgroundDrawable(layerDrawable);
        } else {
            final TransitionDrawable transDrawable2 = new TransitionDrawable(
                    new Drawable[]{previousBackground, layerDrawable});
            getSupportActionBar().setBackgroundDrawable(transDrawable2);
            transDrawable2.startTransition(200);
        }

        // Stored so that the next call can fade from this drawable.
        previousBackground = layerDrawable;
        currentColor = themeColor;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // home navigates to the parent declared for this activity, and action_call opens the call
        // dialog. Any other item goes to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                return true;
            case R.id.action_call:
                CommonUtils.showCallDialog(this);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 4001 is handled, which CertResultHandler uses after a failed check.
        // resultCode and data are never read, so the check reruns however the certificate activity
        // ended.
        switch (requestCode) {
            case 4001: {
                // A fresh dialog replaces the field, which CertResultHandler nulled if it was
                // showing.
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage("檢查憑證中...");
                if (!isFinishing()) {
                    progressDialog.show();
                }
                certHelper = TwidWebHelper.getInstance(this);
                certHelper.initCrypto();
                // Uses the same fallback as onCreate: the service ID, or the session's user
                // account when that ID is null or empty.
                String signerId = ServiceData.getInstance().getID();
                if (signerId == null || signerId.equals("")) signerId = SessionManager.getInstance().userAccount;
                certHelper.selectSigner(signerId, this, _certResultHandler);
                break;
            }
        }
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_opening);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.pager);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        pageTitles = getResources().getStringArray(R.array.future_title);
        pagerAdapter = new TitledPagerAdapter(getSupportFragmentManager(), pageTitles);
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(viewPager);
        tabStrip.setCurrentType("CalsaFen");
        // Converts 4 dp to pixels for the current screen density; at a density of 2 the margin is
        // 8 px.
        final int pageMargin = (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        viewPager.setPageMargin(pageMargin);

        UserAccount accountInfo = ServiceData.getInstance();
        final String id = accountInfo.getID();
        // The signer is the service ID when it is non-empty, and otherwise the session's user
        // account.
        String signerId = id;
        if (id == null || id.equals("")) {
            String accountId = SessionManager.getInstance().userAccount;
            signerId = accountId;
        }

        // Reset on each creation so the activity starts with three retries. The field is static,
        // so every instance of this activity shares it.
        retryCount = 0;
        certHelper = TwidWebHelper.getInstance(this);
        certHelper.initCrypto();
        // Back presses and taps outside cannot cancel the dialog, so it stays until
        // CertResultHandler dismisses it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("檢查憑證中...");
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        // Skipped when the activity is already finishing, so no window is attached to an activity
        // that is being torn down.
        if (!isFinishing()) {
            progressDialog.show();
        }
        // The outcome of this lookup arrives in CertResultHandler.onResult.
        certHelper.selectSigner(signerId, this, _certResultHandler);

        // Makes sure the FutureCredentials folder exists under the configured storage directory.
        // The mkdirs result is only logged, so a failure does not stop setup.
        String mainFile = AppConfig.storageDir + "/FutureCredentials/";
        File main_dir = new File(mainFile);
        if (!main_dir.exists()) {
            boolean UploadFiledir = main_dir.mkdirs();
            String s = "FutureMakeDir:" + UploadFiledir;
            Timber.d(s, new Object[0]);
        }

        // Maps the account status to the starting page. Statuses 30 and 40 open page 7, and
        // statuses 1 to 5 open pages 0 to 4. Statuses 6 to 19 open page 5, any other status of 20
        // or more opens page 6, and 0 or below opens page 0. For example, status 12 opens page 5
        // and status 35 opens page 6.
        int status = 0;
        status = accountInfo.getStatus();
        if (status == 30 || status == 40) {
            viewPager.setCurrentItem(7);
        } else {
            if (status == 1) {
                viewPager.setCurrentItem(0);
            } else if (status == 2) {
                viewPager.setCurrentItem(1);
            } else if (status == 3) {
                viewPager.setCurrentItem(2);
            } else if (status == 4) {
                viewPager.setCurrentItem(3);
            } else if (status == 5) {
                viewPager.setCurrentItem(4);
            } else if (status >= 6 && status <= 19) {
                viewPager.setCurrentItem(5);
            } else if (status >= 20) {
                viewPager.setCurrentItem(6);
            } else {
                viewPager.setCurrentItem(0);
            }
        }

        // previousBackground is still null at this point, so the action bar gets the primary
        // colour without a fade.
        applyThemeColor(getResources().getColor(R.color.primaryColor));
        tabStrip.setOnTabReselectedListener(new TabReselectedListener(this));

        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                          int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                String s = StringHelpers.newBuilderWith("PageSelected : ").append(String.valueOf(position)).toString();
                Timber.d(s, new Object[0]);
                // The position indexes the title array, so every page needs a title entry.
                setTitle(pageTitles[position]);

                // keep the pager on the pages the current opening status allows
                int future_status = ServiceData.getInstance().getStatus();
                // Status 30 or more keeps the pager between pages 5 and 7. A position of 7 or more
                // is set to 7, and one below 5 is moved to 5, so selecting page 2 jumps to 5.
                if (future_status >= 30) {

                    if (position >= 7) {
                        viewPager.setCurrentItem(7);
                    }
                    if (position < 5) {
                        viewPager.setCurrentItem(5);
                    }
                } else {
                    // Statuses 1 or lower, 2 and 5 follow one rule: any page past the status's own
                    // page is refused. For example, status 2 selecting page 3 is moved back to
                    // page 1.
                    if (future_status <= 1) {
                        if (position > 0) {
                            viewPager.setCurrentItem(0);
                        }
                    } else if (future_status == 2) {
                        if (position > 1) {
                            viewPager.setCurrentItem(1);
                        }

                    } else if (future_status == 3) {
                        // Runs on every page selection while the status is 3. It needs
                        // CalsaFenFragment.instance, which exists only after the adapter has
                        // created page 2.
                        CalsaFenFragment.instance.populateFields();

                        if (position > 2) {
                            viewPager.setCurrentItem(2);

                        } else {
                            // query the customer's basic futures data
                            CalsaFenFragment profile = CalsaFenFragment.instance;
                            // Only onlineid is set, taken from the profile fragment's account
                            // info.
                            InputData data = new InputData();
                            data.onlineid = profile.accountInfo.getOnlineID();
                            String body = StringHelpers.inputDataToJson(data);
                            // Sub-service 17 of the profile fragment's config supplies the query
                            // URL.
                            String url = profile.config.getSubServiceUrl(17);
                            HttpRequest request = StringHelpers.createItemAfterCall(profile.logger,
                                    "FuturePresonalProfileFragment", "queryFutureCustData",
                                    "---查詢期貨基本資料 Request---",
                                    "FuturePresonalProfileFragment");
                            request.useBig5 = true;
                            request.setPostRequest(url, body);
                            // The callback receives the profile fragment and the same JSON body
                            // that is posted.
                            request.stringCallback = new CustomerBasicDataCallback(profile, body);
                            request.start();
                        }

                    } else if (future_status == 4) {
                        // While the signing fragment reports that the user is reading, status 4
                        // pins the pager to page 3, even when an earlier page is selected. When
                        // the user is not reading, only pages past 3 are refused.
                        if (isReading || position > 3) {
                            viewPager.setCurrentItem(3);
                        }
                    } else if (future_status == 5) {
                        if (position > 4) {
                            viewPager.setCurrentItem(4);
                        }
                    } else if (future_status >= 10 && future_status <= 12) {
                        // Statuses 10 to 12 query the visit status on every selection and pin the
                        // pager to page 5. They rely on ElectronicDataConfirmFragment.instance,
                        // which getItem sets when it creates page 5.
                        ElectronicDataConfirmFragment.instance.queryVisitStatus();
                        if (position != 5) {
                            viewPager.setCurrentItem(5);
                        }
                    } else if (future_status == 18) {
                        // Status 18 moves any selection of page 5 or later to page 5, so selecting
                        // 6 returns to 5; earlier pages stay reachable.
                        if (position >= 5) {
                            viewPager.setCurrentItem(5);
                        }

                    } else if (future_status == 20) {
                        // Status 20 keeps the pager between pages 5 and 6: selecting 7 jumps to 6,
                        // and selecting 3 jumps to 5.
                        if (position >= 6) {
                            viewPager.setCurrentItem(6);
                        }
                        if (position < 5) {
                            viewPager.setCurrentItem(5);
                        }
                    } else if (future_status >= 25 && future_status < 30) {
                        if (position >= 6) {
                            viewPager.setCurrentItem(6);
                        }
                        if (position < 5) {
                            viewPager.setCurrentItem(5);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Dismissed only when still showing, because CertResultHandler may already have dismissed
        // it and nulled the field.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
        // Asks the runtime for a garbage collection; the VM may ignore the request.
        Runtime.getRuntime().gc();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Reads the colour that onSaveInstanceState stored under currentColor. onCreate has
        // already set previousBackground by this point, so reapplying the colour runs a fade.
        currentColor = savedInstanceState.getInt("currentColor");
        applyThemeColor(currentColor);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("currentColor", currentColor);
    }

    /** Told by the tab strip when the tab already shown is tapped again. */
    public static class TabReselectedListener implements PagerSlidingTabStrip.OnTabReselectedListener {
        public final FutureOpeningActivity activity;

        public TabReselectedListener(FutureOpeningActivity activity) {
            this.activity = activity;
        }
    }

    /**
     * Reports one page per title, and positions 0 to 7 each build their own kind of fragment.
     */
    public class TitledPagerAdapter extends FragmentPagerAdapter {

        public String[] titles;

        public TitledPagerAdapter(FragmentManager fm, String[] titles) {
            super(fm);
            this.titles = titles;
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {

            // The outer side of each title gets three spaces and each inner side gets dot markers.
            // With titles A, B and C, position 0 gives "   A ● ●", position 1 gives " ● ● B ● ●"
            // and position 2 gives " ● ● C   ". A single title is treated as the first, because
            // position 0 is tested before the last position.
            String tabTitle = this.titles[position];

            if (position == 0) {

                tabTitle = StringHelpers.concatThree("   ", tabTitle, " ● ●");

            } else if (position == this.titles.length - 1) {

                tabTitle = StringHelpers.concatThree(" ● ● ", tabTitle, "   ");

            } else {

                tabTitle = StringHelpers.concatThree(" ● ● ", tabTitle, " ● ●");
            }

            return tabTitle;
        }

        @Override
        public Fragment getItem(int position) {
            // Cases 2 and 5 store the new fragment in a static instance field, so onPageSelected
            // reaches the most recently created one. Any position beyond 7 falls back to the
            // upload fragment.
            switch (position) {
                case 0:
                    return new UploadCredentialsFragment();
                case 1:
                    return new FutureUploadBankBooksFragment();
                case 2:
                    CalsaFenFragment.instance = new CalsaFenFragment();
                    return CalsaFenFragment.instance;
                case 3:
                    AgreementSignFragment signFragment = new AgreementSignFragment();
                    // The callback mirrors the reading state into isReading, which onPageSelected
                    // checks at status 4, and into the tab strip.
                    signFragment.signCallback = new AgreementSignFragment.SignCallback() {
                        @Override
                        public void onReadingChanged(boolean reading) {
                            if (reading) {
                                isReading = true;
                                tabStrip.setCalsaFenIsReading(true);
                            } else {
                                isReading = false;
                                tabStrip.setCalsaFenIsReading(false);
                            }
                        }
                    };
                    return signFragment;
                case 4:
                    return new FutureAuthorizationFragment();
                case 5:
                    ElectronicDataConfirmFragment.instance = new ElectronicDataConfirmFragment();
                    return ElectronicDataConfirmFragment.instance;
                case 6:
                    return new CalsaFenPdfFragment();
                case 7:
                    return new FutureOpeningCompleteFragment();
                default:
                    return new UploadCredentialsFragment();
            }
        }
    }
}
