/*
 * Hosts the electronic account-opening wizard as tabs in a ViewPager and runs the certificate
 * retry loop together with CertResultHandler. onCreate picks the tab list from the login step. It
 * builds a TabPagerAdapter whose getItem stores each new fragment in that class's static instance.
 * It also installs a page listener that uses AppState.page to pull the pager back to the one tab
 * the application state allows. When EddaGetCertActivity returns with request code 4001,
 * onActivityResult shows a progress dialog and starts an asynchronous signer selection that
 * reports to resultHandler. The Back key and Up both clear AppState and null its singleton before
 * leaving.
 */
package com.velrilio.capitalmobiwizard.electronicOpen;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.cert.TwidWebHelper;
import app.http.AppState;
import app.http.CommonUtils;
import app.electronic.AgreementFragment;
import app.electronic.ElectronicDataConfirmTabsFragment;
import app.electronic.SelectTabRunnable;
import app.electronic.UploadIdentifyFragment;

import com.velrilio.capitalmobiwizard.OpenOptionActivity;
import com.velrilio.capitalmobiwizard.R;
import com.velrilio.capitalmobiwizard.view.PagerSlidingTabStrip;
import com.welnotix.twid.client.TwidCrypto;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ElectronicOpenActivity extends AppCompatActivity {
    public Toolbar toolbar;
    public List<String> tags;
    public String titles[];
    public Drawable previousBackground = null;
    public PagerSlidingTabStrip tabStrip;
    public ViewPager viewPager;
    /**
     * Static, so it outlives this activity instance; it is replaced on each onCreate.
     */
    public static TabPagerAdapter tabAdapter;
    public int currentColor;

    /**
     * Fetched again in onActivityResult before each signer selection.
     */
    public TwidWebHelper certFetcher;
    /**
     * Shown in onActivityResult, then dismissed and nulled by CertResultHandler when the
     * certificate result arrives.
     */
    public ProgressDialog progressDialog = null;


    /**
     * Static and shared with CertResultHandler, which increments it on each failed fetch that it
     * retries.
     */
    public static int certRetryCount = 0;
    //憑證原始的Handler
    public TwidCrypto.ResultHandler resultHandler = new CertResultHandler(this);

    //按下返回鍵時退回OpenOptionActivity
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back clears the session and nulls the singleton so the next getInstance builds a fresh
        // one. It then returns to OpenOptionActivity with CLEAR_TOP. The Back event is consumed
        // here, so super does not run for it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AppState.getInstance().clearCaches();
            AppState.instance = null;
            Intent i = new Intent(this,OpenOptionActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Repeats the onKeyDown reset and return to OpenOptionActivity. super is not called, so
        // the default Back handling does not run here.
        AppState.getInstance().clearCaches();
        AppState.instance = null;
        Intent i = new Intent(this,OpenOptionActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_opening);

        //憑證FETCHER初始化
        certFetcher = TwidWebHelper.getInstance(this);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.pager);

        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("電子戶加開");

        /** 用會員登入與否來判斷顯示的分頁
         *  0 沒登入: 個資確認、同意書簽署兩頁
         */
        if (AppState.getInstance().loginStep != 0) {
            titles = getResources().getStringArray(R.array.electronic_title);
            List<String> tagAry = Arrays.asList(getResources().getStringArray(R.array.electronic_tag));
            tags = tagAry;
        } else {
            titles = new String[]{"個資確認", "同意書簽署"};
            tags = new ArrayList<String>();
            tags.add("DataConfirm");
            tags.add("Agreement");
        }

        // Reset here so each new opening of the activity allows the full number of certificate
        // retries.
        certRetryCount = 0;
        tabAdapter = new TabPagerAdapter(getSupportFragmentManager(), titles);
        // Keeps up to three pages on each side of the current one alive. Their fragments and
        // static instances stay in place while the user moves between nearby tabs.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(tabAdapter);

        tabStrip.setViewPager(viewPager);

        // Converts 4 dp to pixels for the current density, for example 8 pixels at density 2.0;
        // the cast drops any fraction.
        final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        viewPager.setPageMargin(pageMargin);


        changeColor(getResources().getColor(R.color.primaryColor));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {

                //依申請狀態固定停留在對應的分頁
                if (AppState.getInstance().page != null) {
                    if (AppState.getInstance().page.equals("2") || AppState.getInstance().page.equals("5"))
                    {
                        if (!tags.get(position).equals("DataConfirm")) {
                            // Posted instead of run directly, so the tab change happens after this
                            // selection callback returns. The broadcast names the pinned tag, not
                            // the tag the user swiped to.
                            viewPager.post(new SelectTabRunnable(ElectronicOpenActivity.this, "DataConfirm"));
                            broadcastAction("DataConfirm");
                        } else broadcastAction(tags.get(position));
                        // Needs ElectronicDataConfirmTabsFragment.instance to have been set by the
                        // adapter's g.
                        ElectronicDataConfirmTabsFragment.instance.setAgreementVisible(false);
                    } else if (AppState.getInstance().page.equals("3")) {
                        if (!tags.get(position).equals("UploadIdentify")) {
                            viewPager.post(new SelectTabRunnable(ElectronicOpenActivity.this, "UploadIdentify"));
                            broadcastAction("UploadIdentify");
                        } else broadcastAction(tags.get(position));
                    } else if (AppState.getInstance().page.equals("4")) {
                        if (!tags.get(position).equals("Agreement")) {
                            viewPager.post(new SelectTabRunnable(ElectronicOpenActivity.this, "Agreement"));
                            broadcastAction("Agreement");
                        } else broadcastAction(tags.get(position));

                        // The agreement query runs only once agreementReady holds something. It
                        // relies on AgreementFragment.instance having been set by getItem.
                        if (!AppState.getInstance().agreementReady.isEmpty()) {
                            AgreementFragment.instance.queryAgreement();
                        }
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
        });
    }


    public void broadcastAction(String tag) {
        // Only the UploadIdentify tag is broadcast, as a local intent whose action is the tag
        // itself; every other tag is ignored.
        if (tag.equals("UploadIdentify")) {
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(tag));
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A loginName that is null or "Y" skips the certificate step entirely: no dialog is shown
        // and no fetch starts.
        if (AppState.getInstance().loginName != null && !AppState.getInstance().loginName.equals("Y")) {
            // 4001 is the request code CertResultHandler uses when it relaunches
            // EddaGetCertActivity after a failed fetch.
            if (requestCode == 4001) {
                //從EddaGetCertActivity回來
                progressDialog = new ProgressDialog(ElectronicOpenActivity.this);
                progressDialog.setMessage("檢查憑證中...");
                // If the activity is finishing, the dialog is still assigned but not shown.
                // CertResultHandler's isShowing check then leaves it in place.
                if (!isFinishing()) {
                    progressDialog.show();
                }

                //開始抓憑證(非同步)
                certFetcher = TwidWebHelper.getInstance(ElectronicOpenActivity.this);
                // initCrypto runs before selectSigner. The outcome is delivered later to
                // resultHandler, not returned here.
                certFetcher.initCrypto();
                certFetcher.selectSigner(AppState.getInstance().userId, ElectronicOpenActivity.this, resultHandler);
            }
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        switch (id) {
            case R.id.action_call:
                CommonUtils.showCallDialog(ElectronicOpenActivity.this);
                return true;

            case android.R.id.home:

                // Up clears the session like Back, but leaves through the manifest's parent
                // activity via NavUtils instead of an explicit intent.
                AppState.getInstance().clearCaches();
                AppState.instance = null;
                NavUtils.navigateUpFromSameTask(this);

                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public class TabPagerAdapter extends FragmentPagerAdapter {

        public String[] titles;

        public TabPagerAdapter(FragmentManager fm, String[] titles) {
            super(fm);
            this.titles = titles;
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            String tag = tags.get(position);
            Bundle bundle = null;
            // Each case builds a fresh fragment and publishes it through its class's static
            // instance, where the page listener and CertResultHandler reach it. It also passes the
            // pager position as the pagerPosition argument. A tag outside these cases returns
            // null.
            switch (tag) {
                case "DataConfirm":
                    ElectronicDataConfirmTabsFragment.instance = new ElectronicDataConfirmTabsFragment();
                    bundle = new Bundle();
                    bundle.putInt("pagerPosition", position);
                    ElectronicDataConfirmTabsFragment.instance.setArguments(bundle);
                    fragment = ElectronicDataConfirmTabsFragment.instance;
                    break;

                case "UploadIdentify":
                    UploadIdentifyFragment.instance = new UploadIdentifyFragment();
                    bundle = new Bundle();
                    bundle.putInt("pagerPosition", position);
                    UploadIdentifyFragment.instance.setArguments(bundle);
                    fragment = UploadIdentifyFragment.instance;
                    break;
                case "Agreement":
                    AgreementFragment.instance = new AgreementFragment();
                    bundle = new Bundle();
                    bundle.putInt("pagerPosition", position);
                    AgreementFragment.instance.setArguments(bundle);
                    fragment = AgreementFragment.instance;
                    break;
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String t = titles[position];
            // Dots mark the sides that have neighbouring tabs. With three titles, position 0 gives
            // "   A ● ●", 1 gives " ● ● B ● ●" and 2 gives " ● ● C   ". A single title takes the
            // first branch.
            if (position == 0) {
                t = "   " + t + " ● ●";
            } else if (position == titles.length - 1) {
                t = " ● ● " + t + "   ";
            } else {
                t = " ● ● " + t + " ● ●";
            }
            return t;
        }
    }

    public final void changeColor(int newColor) {
        tabStrip.setBackgroundColor(newColor);

        // The color sits under a transparent layer, giving the action bar a drawable that a
        // TransitionDrawable can later crossfade from.
        ColorDrawable colorDrawable = new ColorDrawable(newColor);
        ColorDrawable transColorDrawable = new ColorDrawable((getResources().getColor(android.R.color.transparent)));
        LayerDrawable ld = new LayerDrawable(new Drawable[]{colorDrawable, transColorDrawable});

        // The first call sets the background directly. Later calls crossfade from the stored
        // previous drawable over 200 ms.
        if (previousBackground == null) {
            getSupportActionBar().setBackgroundDrawable(ld);
        } else {
            TransitionDrawable td = new TransitionDrawable(new Drawable[]{previousBackground, ld});
            getSupportActionBar().setBackgroundDrawable(td);
            td.startTransition(200);
        }

        // Kept for the next transition; currentColor is what onSaveInstanceState stores.
        previousBackground = ld;

        currentColor = newColor;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // getInt returns 0 when the key is absent.
        currentColor = savedInstanceState.getInt("currentColor");
        changeColor(currentColor);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("currentColor", currentColor);
    }

}
