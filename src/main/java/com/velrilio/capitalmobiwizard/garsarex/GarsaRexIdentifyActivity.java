package com.velrilio.capitalmobiwizard.garsarex;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import b.b.c.f_2;
import b.b.c.g_2;
import b.n.b.a_2;
import b.n.b.r;

import app.cert.AppConfig;
import app.base.core.common.AppLogger;
import app.base.core.common.IdentifyHelper;
import app.base.core.common.UserSession;
import app.base.core.fragment.IdentityCaptureFragment;
import app.base.core.garsarex.IdentifyEntryFragment;
import app.base.core.garsarex.IdentifyInputFragment;
import app.http.CommonUtils;
import app.base.core.util.ErrorRecord;
import app.base.core.util.RefreshCache;
import app.base.core.util.TraceCache;
import app.support.helper.json.JsonUtils;

import com.velrilio.capitalmobiwizard.R;
import com.velrilio.capitalmobiwizard.include.GarsaRexAccount;

/**
 * Identity verification step of online account opening. It can also be opened from a scheme link.
 */
public class GarsaRexIdentifyActivity extends g_2{

	public static GarsaRexIdentifyActivity instance;
	public AppConfig config;
	public Toolbar toolbar;

	public boolean isIdentified = false;

	public IdentifyHelper identifyHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_online_open_identify);
		// 從其他Activity(外部)用Scheme連結進來本Activity...來源需要做記錄
		Uri uri = this.getIntent().getData();
		// Only scheme-link launches carry a URI. The source logging and the logged-in check run
		// only for them.
		if (uri != null) {
			String source = uri.getQueryParameter("source");
			if (source != null) {
				AppLogger.getInstance().log("GarsaRexIdentifyActivity","Scheme Intent Source", uri.getQueryParameter("source"));
			}

			// 現在是否在登入狀態
			if (UserSession.getInstance().loggedIn) {
				final String userAccount = UserSession.getInstance().idNo;
				// Masks the last four characters. For example "A123456789" becomes "A12345****".
				// idNo must be at least 4 characters long.
				final String secureAccount = userAccount.substring(0,userAccount.length() - 4) + "****";

				f_2.a_2 builder = new f_2.a_2(this);
				builder.f(R.string.hint);
				builder.a.g = JsonUtils.concat("目前已使用「", secureAccount, "」登入，是否要登出以進行證券開戶作業？");
				builder.d(R.string.btn_confirm, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,	int id) {
								// 登出並清除暫存資料
								UserSession.clear();
								GarsaRexAccount.freeInstance();
								ErrorRecord.clear();
								RefreshCache.instance = null;
								TraceCache.instance = null;
							}
						});
				builder.b(R.string.btn_cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								onBackPressed();
							}
						});
				builder.a.n = false;
				builder.g();
			}
		}

		config = AppConfig.getInstance();
		CommonUtils.requestSensorInfoPermission(this);

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		y(toolbar);

		if (u() != null) {
			u().n(true);
		}
		// Static reference to the most recently created instance.
		instance = this;

		isIdentified = config.isIdentified();

		setTitle("身份認證");
		r fragmentManager = o();
		a_2 ft = new a_2(fragmentManager);
		// Already-identified users go straight to capture. The capture fragment is a shared static
		// instance, created only once.
		if (isIdentified) {
			if (IdentityCaptureFragment.instance == null) {
				IdentityCaptureFragment.instance = new IdentityCaptureFragment();
			}
			ft.i(R.id.container, IdentityCaptureFragment.instance);
		}else{
			IdentifyEntryFragment entryFragment = new IdentifyEntryFragment();
			if (entryFragment.instance == null) {
				entryFragment.instance = new IdentifyEntryFragment();
			}
			ft.i(R.id.container, entryFragment.instance);
		}

		ft.d();

		identifyHelper = IdentifyHelper.getInstance(this);
		identifyHelper.init();
	}

	public static void showFragment(GarsaRexIdentifyActivity activity,int type){
		r fragmentManager = activity.o();
		a_2 ft = new a_2(fragmentManager);
		switch (type){
			case 0:
				// Type 0 always builds a new input fragment. Type 1 reuses the shared capture
				// fragment. Any other type adds no fragment.
				ft.i(R.id.container, new IdentifyInputFragment().instance = new IdentifyInputFragment());
				break;

			case 1:
				if (IdentityCaptureFragment.instance == null) {
					IdentityCaptureFragment.instance = new IdentityCaptureFragment();
				}
				ft.i(R.id.container, IdentityCaptureFragment.instance);
				break;
		}
		ft.c(null);
		ft.d();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 4001:
				// Assumes the capture fragment instance exists. It is created in onCreate or
				// showFragment before capture can start.
				IdentityCaptureFragment.instance.handleCaptureResult();
				break;
		}
	}

	@Override
	public void onBackPressed() {
		if(o().K() > 0){
			o().Z();
		} else{
			super.onBackPressed();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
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
					UserSession.getInstance();
				}
				break;
		}
	}
}
