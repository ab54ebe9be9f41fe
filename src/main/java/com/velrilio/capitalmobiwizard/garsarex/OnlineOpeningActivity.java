/*
 * Runs the multi-step online account opening flow as a ViewPager of fragment pages with a tab
 * strip. onCreate builds the fragments and tag list that the pager adapter reads. It starts
 * certificate signer selection with a CertResultHandler and jumps to the page that matches the
 * account's open status. A page-change listener then keeps the user from moving past the step the
 * status allows. Failed signer selection loops back through onActivityResult, and applyColor
 * cross-fades the toolbar color, which is kept across recreation.
 */
package com.velrilio.capitalmobiwizard.garsarex;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.cert.LogCenter;
import app.cert.SessionManager;
import app.cert.TwidWebHelper;
import app.http.CommonUtils;
import app.garsarex.listeners.AgreementSignFragment;
import app.garsarex.listeners.BankInfoFragment;
import app.garsarex.listeners.BindBankRootFragment;
import app.garsarex.listeners.HandVisitFragment;
import app.garsarex.listeners.OpenCompleteFinalFragment;
import app.garsarex.listeners.AccountFormFragment;
import app.garsarex.listeners.UploadCredentialsFragment;
import app.strings.StringHelpers;

import com.velrilio.capitalmobiwizard.R;
import com.velrilio.capitalmobiwizard.include.GarsaRexAccount;
import com.velrilio.capitalmobiwizard.view.PagerSlidingTabStrip;
import com.welnotix.twid.client.TwidCrypto;

import java.util.Arrays;
import java.util.List;

public class OnlineOpeningActivity extends AppCompatActivity
{

    public Toolbar toolbar;
    public PagerSlidingTabStrip tabStrip;
    public ViewPager viewPager;
    public String[] titles;
    public Drawable previousBackground = null;
    public int currentColor;
    /**
     * Static, so CertResultHandler reads and increments it through its activity reference.
     */
    public static int retryCount;
    /**
     * The adapter uses docUploadFragment to create pages. For four of the other fragments built in
     * onCreate, it stores the page it actually builds in their selfRef fields.
     */
    public UploadCredentialsFragment docUploadFragment;
    public AccountFormFragment personalDataFragment;
    public AgreementSignFragment agreementFragment;
    public BankInfoFragment openCardFragment;
    public HandVisitFragment onlineVisitFragment;
    public OpenCompleteFinalFragment finishFragment;
    /**
     * Tag names in pager order, read from a string-array resource; indexOf on this list is how
     * each page position is matched to a step.
     */
    public List<String> tags;
    /**
     * Static, so it can outlive one instance; onDestroy clears it only when this instance owns it.
     */
    public static TabPagerAdapter adapter;

    /**
     * Built at field initialization, so onCreate and onActivityResult share one handler and its
     * retry logic.
     */
    public TwidCrypto.ResultHandler resultHandler = new CertResultHandler(this);
    public LogCenter openAccountCache;
    public TwidWebHelper twidClient;

    /**
     * Sends a local broadcast whose action is the page tag, but only for onlineVisit and
     * bankUpload; any other tag does nothing beyond the pager's own page switch.
     */
    public final void navigateTo(String page)
    {
        if(page.equals("onlineVisit") || page.equals("bankUpload"))
        {
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(page));
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // 4001 is the code CertResultHandler uses when it relaunches certificate retrieval.
        // Whatever the result code, signer selection runs again, and retryCount bounds the loop to
        // three relaunches.
        if(requestCode == 4001)
        {
            twidClient = TwidWebHelper.getInstance(this);
            twidClient.initCrypto();
            twidClient.selectSigner(GarsaRexAccount.getInstance().getOOID(),this ,this.resultHandler);
        }

    }




    @Override
    public void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_online_opening);


        // The fragments and tags must exist before the adapter is set, because getItem reads both.
        docUploadFragment = new UploadCredentialsFragment();
        personalDataFragment = new AccountFormFragment();
        agreementFragment = new AgreementSignFragment();
        openCardFragment = new BankInfoFragment();
        onlineVisitFragment = new HandVisitFragment();
        finishFragment = new OpenCompleteFinalFragment();

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.pager);

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null)
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        CommonUtils.requestStoragePermission(this);

        GarsaRexAccount user = GarsaRexAccount.getInstance();

        titles = (getResources().getStringArray(R.array.oopening_title));
        tags =  Arrays.asList(getResources().getStringArray(R.array.oopening_tag));

        adapter = new TabPagerAdapter(getSupportFragmentManager(), titles);
        viewPager.setAdapter(adapter);
        tabStrip.setViewPager(viewPager);

        // 4 dp converted to pixels for the screen density, e.g. 8 px at density 2.0.
        final int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, this.getResources().getDisplayMetrics());
        viewPager.setPageMargin(margin);
        // Reset before selectSigner below, so each new activity starts with three retries.
        retryCount = 0;

        openAccountCache = LogCenter.getInstance();

        // Any exception from configuring the log for this ID is swallowed, so setup continues.
        try
        {
            if(user.getOOID() != null)
                openAccountCache.configLog(user.getOOID());
        }
        catch(Exception ex)
        {
        }


        twidClient = TwidWebHelper.getInstance(this);
        twidClient.initCrypto();

        // Hands resultHandler to signer selection; a non-"0" code reported to it starts the retry
        // path.
        twidClient.selectSigner(GarsaRexAccount.getInstance().getOOID(),this ,this.resultHandler);



        int status = user.GetOpenStatus();

        // Opens the page for the stored status: 0 and 13 go to onlineVisit, 1 to docUpload, 2 to
        // personalData, 3 to agreement, and 4 or 5 to openCard. Other values of 6 or above go to
        // onlineVisit, and negatives go to docUpload. Example: status 5 posts "openCard".
        if (status == 0 || status == 13)
            StringHelpers.postToPager(OnlineOpeningActivity.this, "onlineVisit", viewPager, "onlineVisit");
        else if (status == 1)
            StringHelpers.postToPager(OnlineOpeningActivity.this, "docUpload", viewPager, "docUpload");
        else if (status == 2)
            StringHelpers.postToPager(OnlineOpeningActivity.this, "personalData", viewPager, "personalData");
        else if (status == 3)
            StringHelpers.postToPager(OnlineOpeningActivity.this, "agreement", viewPager, "agreement");
        else if (status == 4){
            StringHelpers.postToPager(OnlineOpeningActivity.this, "openCard", viewPager, "openCard");
        }
        else if (status == 5){
            StringHelpers.postToPager(OnlineOpeningActivity.this, "openCard", viewPager, "openCard");
        }
        else if (status >= 6)
            StringHelpers.postToPager(OnlineOpeningActivity.this, "onlineVisit", viewPager, "onlineVisit");
        else
            StringHelpers.postToPager(OnlineOpeningActivity.this, "docUpload", viewPager, "docUpload");

        // previousBackground is still null here, so the primary color is applied without a
        // transition.
        applyColor(getResources().getColor(R.color.primaryColor));


        // 依照目前的開戶進度，限制可切換到的頁面
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {

            @Override
            public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels)
            {

            }

            @Override
            public void onPageScrollStateChanged(final int state)
            {

            }

            @Override
            public void onPageSelected(final int position)
            {
                // The personal data page has its form refilled from
                // the stored data. If the adapter has not built that page yet, a standalone
                // instance is created so the call has a target.
                if ( position == tags.indexOf("personalData") ) {
                    if (personalDataFragment.selfRef == null) {
                        personalDataFragment.selfRef = new AccountFormFragment();
                    }
                    personalDataFragment.selfRef.fillFormFromData();
                }

                int status = GarsaRexAccount.getInstance().GetOpenStatus();
                // 0 and 13 always return to onlineVisit, whatever page was chosen.
                if (status == 0 || status == 13)
                {
                    StringHelpers.postToPager(OnlineOpeningActivity.this, "onlineVisit", viewPager, "onlineVisit");
                }
                else if (status == 1 || status == -1)
                {
                    // Moving past the step for the status snaps back to that step. For example,
                    // with docUpload at index 1, choosing index 3 posts docUpload, while index 0
                    // or 1 goes to navigateTo. Status -1 follows the same rule as 1.
                    if (position > tags.indexOf("docUpload"))
                    {
                        StringHelpers.postToPager(OnlineOpeningActivity.this, "docUpload", viewPager, "docUpload");
                    }
                    else
                    {
                        navigateTo(tags.get(position));
                    }
                }
                else if (status == 2)
                {
                    if (position > tags.indexOf("personalData"))
                    {
                        StringHelpers.postToPager(OnlineOpeningActivity.this, "personalData", viewPager, "personalData");
                    }
                    else
                    {
                        navigateTo(tags.get(position));
                    }

                }
                else if (status == 3)
                {
                    if (position > tags.indexOf("agreement"))
                    {
                        StringHelpers.postToPager(OnlineOpeningActivity.this, "agreement", viewPager, "agreement");
                    }
                    else
                    {
                        navigateTo(tags.get(position));
                    }
                }
                else if (status >= 4 && status <= 7 || status == 9 )
                {
                    if (position == tags.indexOf("onlineVisit") || position == tags.indexOf("finish"))
                    {
                        StringHelpers.postToPager(OnlineOpeningActivity.this, "onlineVisit", viewPager, "onlineVisit");
                    }
                    else
                    {
                        navigateTo(tags.get(position));
                    }
                }
                else if (status >= 8)
                {
                    // Remaining values of 8 or above (8, 10 to 12, 14 and up) pin the pager to
                    // onlineVisit.
                    StringHelpers.postToPager(OnlineOpeningActivity.this, "onlineVisit", viewPager, "onlineVisit");

                }

            }

        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);

        return true;
    }


    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Clears the static adapter only when this instance created it, so an adapter installed by
        // another instance stays in place.
        if (adapter != null && adapter.activity == this)
        {
            adapter = null;
        }
        Runtime.getRuntime().gc();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.action_call:
                CommonUtils.showCallDialog(this);
                return true;
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    @Override
    public void onSaveInstanceState(final Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // Saves the color last applied by applyColor so it can be applied again after recreation.
        outState.putInt("currentColor", currentColor);

    }

    @Override
    public void onRestoreInstanceState(final Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);

        // This runs after onCreate's applyColor call, so previousBackground is set and the
        // restored color fades in from the primary color.
        currentColor = savedInstanceState.getInt("currentColor");
        applyColor(currentColor);
    }


    @Override
    public void onStart() {
        super.onStart();
    }





    /**
     * Sets the tab strip color directly and gives the action bar that color layered over a
     * transparent layer. The first call swaps the background at once, and later calls cross-fade
     * from the previous layer over 200 ms. The new layer becomes previousBackground for the next
     * call.
     */
    public final void applyColor(int color)
    {

        tabStrip.setBackgroundColor(color);

        Drawable colorDrawable = new ColorDrawable(color);
        Drawable bottomDrawable = new ColorDrawable(getResources().getColor(android.R.color.transparent));
        LayerDrawable ld = new LayerDrawable(new Drawable[] { colorDrawable, bottomDrawable });

        if (previousBackground == null)
        {
            if (getSupportActionBar() != null)
                getSupportActionBar().setBackgroundDrawable(ld);
        }
        else
        {
            TransitionDrawable td = new TransitionDrawable(new Drawable[] { previousBackground, ld });

            if (getSupportActionBar() != null)
                getSupportActionBar().setBackgroundDrawable(td);

            td.startTransition(200);
        }

        previousBackground = ld;

        currentColor = color;

    }


    /**
     * Builds pages by matching each position against tags and titles each tab from the titles
     * array.
     */
    public class TabPagerAdapter extends FragmentPagerAdapter
    {

        public String[] titles;
        /**
         * Records the owning activity so onDestroy can tell whether the static adapter is its own.
         */
        public OnlineOpeningActivity activity = OnlineOpeningActivity.this;

        public TabPagerAdapter(FragmentManager fm, String[] titles)
        {
            super(fm);
            this.titles = titles;
        }

        @Override
        public int getCount()
        {
            // The page count comes from titles; tags is only used to match positions.
            return titles.length;
        }

        @Override
        public Fragment getItem(int position)
        {
            // Branches are tested in order, so the first matching tag wins. A position that
            // matches none of them falls through to docUploadFragment.createPage.
            if(position == tags.indexOf("docUpload"))
            {
                return docUploadFragment.createPage(position);
            }
            else if(position == tags.indexOf("personalData"))
            {
                // Most branches create a fresh fragment, pass its position as "pagerPosition" and
                // record it in the matching field's selfRef so other code can reach the live page.
                // The openCard page is not recorded.
                personalDataFragment.selfRef = new AccountFormFragment();
                Bundle bundle = StringHelpers.createIntBundle("pagerPosition", position);
                personalDataFragment.selfRef.setArguments(bundle);
                return personalDataFragment.selfRef;
            }
            else if(position == tags.indexOf("agreement"))
            {
                agreementFragment.selfRef = new AgreementSignFragment();
                Bundle bundle = StringHelpers.createIntBundle("pagerPosition", position);
                agreementFragment.selfRef.setArguments(bundle);
                return agreementFragment.selfRef;
            }
            else if(position == tags.indexOf("openCard"))
            {
                Fragment fragment = new BankInfoFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("pagerPosition", position);
                fragment.setArguments(bundle);
                return fragment;
            }
            else if(position == tags.indexOf("bankUpload"))
            {
                // selfRef is reached through the class here, so the bankUpload page is held in a
                // static field.
                BindBankRootFragment.selfRef = new BindBankRootFragment();
                Bundle bundle = StringHelpers.createIntBundle("pagerPosition", position);
                BindBankRootFragment.selfRef.setArguments(bundle);
                return BindBankRootFragment.selfRef;
            }
            else if(position == tags.indexOf("onlineVisit"))
            {
                onlineVisitFragment.selfRef = new HandVisitFragment();
                Bundle bundle = StringHelpers.createIntBundle("pagerPosition", position);
                onlineVisitFragment.selfRef.setArguments(bundle);
                return onlineVisitFragment.selfRef;
            }
            else if(position == tags.indexOf("finish"))
            {
                finishFragment.selfRef = new OpenCompleteFinalFragment();
                Bundle bundle = StringHelpers.createIntBundle("pagerPosition", position);
                finishFragment.selfRef.setArguments(bundle);
                return finishFragment.selfRef;
            }
            else
            {
                return docUploadFragment.createPage(position);
            }
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            String str = titles[position];

            // The first title gets dot markers only in its third part and the last title only in
            // its first part; middle titles get them on both sides. With a single title, position
            // 0 takes the first branch.
            if (position == 0)
            {
                return StringHelpers.concatThree("   ", str, " ● ●");
            }
            else if (position == titles.length - 1)
            {
                return StringHelpers.concatThree(" ● ● ", str, "   ");
            }
            else
            {
                return StringHelpers.concatThree(" ● ● ", str, " ● ●");
            }
        }


    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Acts only on request code 6001 and only when the first result is a grant. An empty
        // grantResults array, as after a cancelled request, does nothing.
        if ( requestCode == 6001)
        {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                SessionManager.getInstance();

            }
        }
    }






}
