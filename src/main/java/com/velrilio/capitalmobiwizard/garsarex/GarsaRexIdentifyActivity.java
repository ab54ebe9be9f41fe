/*
 * Runs the identity check step of account opening. It picks its first fragment from
 * config.isOnlyBind() and swaps fragments in the container through showFragment. When it is
 * launched with intent data, it may first ask in a blocking dialog whether to log out the current
 * user, which clears several session singletons. The running activity is published in the static
 * instance field, and the capture fragment is kept in EddaIdentifyFragment.instance, which
 * onActivityResult uses for request 4001. The back key pops fragments pushed by showFragment
 * before it leaves the activity.
 */
package com.velrilio.capitalmobiwizard.garsarex;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.cert.AppConfig;
import app.cert.CertCenter;
import app.cert.LogCenter;
import app.cert.SessionManager;
import app.cert.TwidWebHelper;
import app.edda.agreement.EddaIdentifyFragment;
import app.garsarex.listeners.GarsaRexIdentifyFragment;
import app.garsarex.listeners.IdentifyOptionFragment;
import app.http.CommonUtils;
import app.http.LoanSession;
import app.http.ServiceData;
import app.http.TrustSession;
import app.strings.StringHelpers;

import com.velrilio.capitalmobiwizard.R;
import com.velrilio.capitalmobiwizard.include.GarsaRexAccount;

public class GarsaRexIdentifyActivity extends AppCompatActivity{

	/**
	 * Set in onCreate, and cleared in onDestroy only while it still points to that same activity.
	 */
	public static GarsaRexIdentifyActivity instance;
	public AppConfig config;
	public Toolbar toolbar;

	public boolean onlyBind = false;

	public TwidWebHelper identifyHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_online_open_identify);
		// 從其他Activity(外部)用Scheme連結進來本Activity...來源需要做記錄
		Uri uri = this.getIntent().getData();
		// Only intents that carry a data URI go through source logging and the logged-in check.
		if (uri != null) {
			String source = uri.getQueryParameter("source");
			if (source != null) {
				LogCenter.getInstance().logInfo("GarsaRexIdentifyActivity","Scheme Intent Source", uri.getQueryParameter("source"));
			}

			// 現在是否在登入狀態
			if (SessionManager.getInstance().autoSaveEnabled && SessionManager.getInstance().retryCount == 2) {
				final String userAccount = SessionManager.getInstance().userAccount;
				// Masks the last four characters, for example "A123456789" becomes "A12345****",
				// so the account must be at least four characters long.
				final String secureAccount = userAccount.substring(0,userAccount.length() - 4) + "****";

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.hint);
				builder.setMessage(StringHelpers.concatThree("目前已使用「", secureAccount, "」登入，是否要登出以進行證券開戶作業？"));
				builder.setPositiveButton(R.string.btn_confirm, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,	int id) {
								// 登出並清除暫存資料
								SessionManager.clearInstance();
								GarsaRexAccount.freeInstance();
								LoanSession.renewInstance();
								ServiceData.instance = null;
								TrustSession.instance = null;
								CertCenter.clearInstance();
							}
						});
				builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								// Goes through the overridden onBackPressed below, so a pushed
								// fragment is popped before the activity itself is left.
								onBackPressed();
							}
						});
				// Not cancelable, so the user must choose to log out or go back.
				builder.setCancelable(false);
				builder.show();
			}
		}

		config = AppConfig.getInstance();
		CommonUtils.requestStoragePermission(this);

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
		// Published before the fragment transaction so that fragments can reach this activity
		// through the static field.
		instance = this;

		onlyBind = config.isOnlyBind();

		setTitle("身份認證");
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		// Already-identified users go straight to capture. The capture fragment is a shared static
		// instance, created anew for each activity instance.
		if (onlyBind) {
			EddaIdentifyFragment.instance = new EddaIdentifyFragment();
			ft.replace(R.id.container, EddaIdentifyFragment.instance);
		}else{
			// entryFragment itself is never shown. The fragment placed in the container is the one
			// held in its identifyFragment field, which is created when that field is null.
			IdentifyOptionFragment entryFragment = new IdentifyOptionFragment();
			if (entryFragment.identifyFragment == null) {
				entryFragment.identifyFragment = new IdentifyOptionFragment();
			}
			ft.replace(R.id.container, entryFragment.identifyFragment);
		}

		ft.commit();

		// The helper is fetched with this activity and its crypto is set up after the first
		// fragment is committed.
		identifyHelper = TwidWebHelper.getInstance(this);
		identifyHelper.initCrypto();
	}

	public static void showFragment(GarsaRexIdentifyActivity activity,int type){
		FragmentManager fragmentManager = activity.getSupportFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		switch (type){
			case 0:
				// Type 0 always builds a new input fragment. Type 1 builds a new shared capture
				// fragment. Any other type adds no fragment.
				ft.replace(R.id.container, new GarsaRexIdentifyFragment());
				break;

			case 1:
				EddaIdentifyFragment.instance = new EddaIdentifyFragment();
				ft.replace(R.id.container, EddaIdentifyFragment.instance);
				break;
		}
		// Every call pushes onto the back stack, including types that add no fragment, so
		// onBackPressed pops it before leaving the screen.
		ft.addToBackStack(null);
		ft.commit();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 4001:
				// Needs EddaIdentifyFragment.instance to have been set, either by the onlyBind
				// path in onCreate or by showFragment type 1.
				EddaIdentifyFragment.instance.requestCertCheck();
				break;
		}
	}

	@Override
	public void onBackPressed() {
		// Pops the fragments that showFragment pushed, one at a time, and calls the default back
		// behavior only when none are left.
		if(getSupportFragmentManager().getBackStackEntryCount() > 0){
			getSupportFragmentManager().popBackStack();
		} else{
			super.onBackPressed();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onDestroy() {
		// The identity check keeps a newer activity instance from being unpublished when an older
		// one is destroyed later.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.main, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
			case R.id.action_call:
				CommonUtils.showCallDialog(this);
				break;

			default:
				return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
			case 6001:
				// 若取消授權，則grantResult陣列會是空的
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					SessionManager.getInstance();
				}
				break;
		}
	}
}
