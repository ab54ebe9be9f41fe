/*
 * Runs the online securities account setup screen, where the user picks a city, a branch and a
 * visit option from three spinners and types a password twice. The start button is enabled only
 * when validation passes. onCreate finds the views, attaches listener objects that are each given
 * this activity, and then posts a branch query whose callback also gets the activity. Messages
 * sent to the handler run on the main thread and can show the agreement page, start the status
 * query, open OnlineOpeningActivity, show an alert or build the spinner adapters. The static
 * helpers take the activity as an argument and share state through its public fields.
 */
package com.velrilio.capitalmobiwizard.garsarex;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputFilter;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;

import app.radio.GarsaRexSpinnerAdapter;
import app.cert.AppConfig;
import app.cert.LogCenter;
import app.cert.SessionManager;
import app.garsarex.listeners.GarsaRexSubmitListener;
import app.garsarex.listeners.OpenCompanyQueryCallback;
import app.garsarex.listeners.GarsaRexSelectionListener;
import app.garsarex.listeners.GarsaRexItemSelectedListener;
import app.garsarex.listeners.OpenStatusQueryCallback;
import app.garsarex.listeners.GarsaRexFocusLossListener;
import app.garsarex.listeners.PasswordConfirmWatcher;
import app.garsarex.listeners.GarsaRexFocusChangeListener;
import app.garsarex.listeners.SpecialCharFilter;
import app.garsarex.listeners.PasswordWatcher;
import app.garsarex.listeners.PasswordSubmitListener;
import app.garsarex.listeners.GarsaRexSpinnerListener;
import app.http.CommonUtils;
import app.http.HttpRequest;
import app.strings.StringHelpers;

import com.velrilio.capitalmobiwizard.R;
import com.velrilio.capitalmobiwizard.eddaJsonFormat.EddaInputData;
import com.velrilio.capitalmobiwizard.include.GarsaRexAccount;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;

public class GarsaRexActivity extends AppCompatActivity{

	public static final int defaultValue = 0;

	public AppConfig config;

	public LogCenter logger;

	public Toolbar toolbar;
	public EditText pwEditText;
	public EditText pwConfirmEdit;

	public TextView pwCheckText;
	public ScrollView mainLayout;
	public RelativeLayout agreementLayout;
	public GarsaRexSpinnerAdapter cityAdapter = null;
	public GarsaRexSpinnerAdapter branchAdapter = null;
	public GarsaRexSpinnerAdapter visitAdapter = null;
	public ArrayList<String> cityNames = new ArrayList<String>();
	public ArrayList<String> cityValues = new ArrayList<String>();
	public ArrayList<String> branchNames = new ArrayList<String>();
	/**
	 * Both arrays are loaded from string-array resources in onCreate, and visitNames also fills
	 * visitAdapter when message 9002 arrives.
	 */
	public String[] visitNames;
	public String[] visitValues;
	public Spinner citySpinner;
	public Spinner branchSpinner;
	public Spinner visitSpinner;
	public Button startButton;
	public CheckBox agreeCheckBox;
	public Button agreeNextButton;
	public WebView agreementWebView;
	// 銀行帳號
	public LinearLayout bankLayout;

	public ProgressDialog progressDialog;

	/**
	 * In the shown code, only validatePassword writes these two flags and updateStartButton reads
	 * them, so the start button needs both to be true.
	 */
	public boolean pwValidate = false;
	public boolean pwConfirmValidate = false;

	/**
	 * Holds the activity through a WeakReference, so a pending message does not keep a destroyed
	 * screen in memory.
	 */
	public static class ActivityMessageHandler extends Handler{

		public final WeakReference<GarsaRexActivity> activityRef;
		public ActivityMessageHandler(GarsaRexActivity activity) {
			// Bound to the main looper, so handleMessage always runs on the UI thread, whichever
			// thread built or posted to the handler.
			super(Looper.getMainLooper());
			activityRef = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message message) {
			GarsaRexActivity activity = activityRef.get();
			// Once the activity has been collected, any remaining messages are dropped without
			// touching views.
			if (activity == null) {
				return;
			}
			switch (message.what) {
				// 顯示同意書
				case 9004:
					activity.mainLayout.setVisibility(View.GONE);
					activity.agreementLayout.setVisibility(View.VISIBLE);
					// The agreement page URL is the configured base URL plus a fixed relative
					// path, and the WebView is set up with no caching, so each load fetches it
					// fresh.
					String url = AppConfig.getInstance().getBaseUrl() + "Form/Credit/AgreeInfo.html";
					activity.agreementWebView.loadUrl(url);
					activity.agreeNextButton.setText("我同意");
					break;

				case 9005:
					activity.startQueryOnlineStatus();
					break;

				case 9006:
					// Request code 1001 matches onActivityResult, which finishes this screen when
					// the opening screen returns.
					activity.startActivityForResult(new Intent(activity, OnlineOpeningActivity.class), 1001);
					break;

				case 2001:
					int type = message.arg1;
					String Message = (String) message.obj;
					// Closes any progress dialog before the alert opens, and the dialog field is
					// left null afterwards.
					dismissProgress(activity,"MsgHandler Msg_AlertMsg");
					CommonUtils.showAlertDialog(type, null, Message, activity);
					break;

				// 初始化下拉選單
				case 9002:
					// Expects cityNames and branchNames to be filled before 9002 is sent, because
					// the adapters are built directly on those lists.
					activity.cityAdapter = new GarsaRexSpinnerAdapter(activity, activity.cityNames);
					activity.cityAdapter
							.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					activity.cityAdapter.coloredText = false;
					activity.citySpinner.setAdapter(activity.cityAdapter);

					activity.branchAdapter = new GarsaRexSpinnerAdapter(activity,
							activity.branchNames);
					activity.branchAdapter
							.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					activity.branchAdapter.coloredText = false;
					activity.branchSpinner.setAdapter(activity.branchAdapter);

					// Unlike the other two, the visit adapter gets the application context and a
					// fresh ArrayList copied from visitNames, so later changes to the array do not
					// reach it.
					activity.visitAdapter = new GarsaRexSpinnerAdapter(activity.getApplication().getApplicationContext(), new ArrayList<>(
							Arrays.asList(activity.visitNames)));
					activity.visitAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					activity.visitAdapter.coloredText = false;
					activity.visitSpinner.setAdapter(activity.visitAdapter);
					break;
			}
		}
	}

	/**
	 * Created as a field initializer, so it exists before onCreate and lives as long as the
	 * activity.
	 */
	public final Handler handler = new ActivityMessageHandler(this);

	public static void dismissProgress(GarsaRexActivity activity, String strLog){
		try {
			// The finally block nulls the field even when dismiss throws, so the next call finds
			// no dialog and does nothing.
			if (activity.progressDialog != null
					&& activity.progressDialog.isShowing()) {
				activity.progressDialog.dismiss();
			}
		} catch (Exception ex) {
			activity.logger.logInfo("GarsaRexActivity", strLog, "ProgressDialog.dismiss() Exception" + ex.getMessage());
		} finally {
			activity.progressDialog = null;
		}
	}

	/**
	 * 驗證是否為強密碼
	 */
	public static void validatePassword(GarsaRexActivity activity) {
		// Worked case: a strong password "abc12345" with an empty confirm field sets pwValidate
		// true, clears the message and leaves pwConfirmValidate as it was. A weak password, or one
		// that contains the ID, resets both flags.
		if (CommonUtils.isValidStrongPassword(activity.pwEditText.getText().toString())) {
			// subSequence(1, 10) takes the nine characters at indexes 1 to 9, so a non-null OOID
			// must be at least ten characters long.
			if (GarsaRexAccount.getInstance().getOOID() != null
					&& activity.pwEditText.getText().toString()
							.contains(GarsaRexAccount.getInstance()
									.getOOID().subSequence(1, 10))) {
				activity.pwCheckText.setText("密碼不可使用身分證字號");
				activity.pwValidate = false;
				activity.pwConfirmValidate = false;
			} else {
				activity.pwCheckText.setText("");
				activity.pwValidate = true;
				if (activity.pwConfirmEdit.getText().toString()
						.equals(activity.pwEditText.getText().toString())) {
					activity.pwCheckText.setText("");
					activity.pwConfirmValidate = true;
				} else {
					// An empty confirm field shows no mismatch message and leaves
					// pwConfirmValidate unchanged, so a user who is still typing is not warned too
					// early.
					if (activity.pwConfirmEdit.getText().length() > 0) {
						activity.pwCheckText.setText("確認密碼與原密碼不符合");
						activity.pwConfirmValidate = false;
					}

				}
			}
		} else {
			activity.pwCheckText.setText("密碼強度不足，請輸入『英數字』八碼以上");
			activity.pwValidate = false;
			activity.pwConfirmValidate = false;
		}
	}

	/**
	 * 判斷是否要開啟下一步按鈕
	 */
	public static void updateStartButton(GarsaRexActivity activity) {
		// Position 0 of the visit spinner counts as no choice, so a real visit option plus both
		// password flags are needed.
		if (activity.visitSpinner.getSelectedItemPosition() != 0 && activity.pwValidate && activity.pwConfirmValidate) {
			activity.startButton.setEnabled(true);
		} else {
			activity.startButton.setEnabled(false);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_online_open);
		config = AppConfig.getInstance();
		logger = LogCenter.getInstance();
		visitNames = this.getResources().getStringArray(R.array.online_visit_name);
		visitValues = this.getResources().getStringArray(R.array.online_visit_value);

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		mainLayout = (ScrollView) findViewById(R.id.oopen_mainLayout_setPW);
		mainLayout.setVisibility(View.VISIBLE);
		pwEditText = (EditText) findViewById(R.id.oopen_editText_accoountPw);
		pwEditText.setHint(R.string.oopen_editTxt_accountPwHint8);
		pwConfirmEdit = (EditText) findViewById(R.id.oopen_editText_accountPwConfirm);
		pwConfirmEdit.setHint(R.string.oopen_editTxt_accountPwHint8);
		citySpinner = (Spinner) findViewById(R.id.oopen_spinner_city);
		branchSpinner = (Spinner) findViewById(R.id.oopen_spinner_branch);
		visitSpinner = (Spinner) findViewById(R.id.oopen_spinner_visit);
		startButton = (Button) findViewById(R.id.oopen_btn_startGarsaRex);
		pwCheckText = (TextView) findViewById(R.id.oopen_txt_PasswordCheck);

		//同意書
		agreementLayout = (RelativeLayout) findViewById(R.id.layout_loan_agreement);
		agreementLayout.setVisibility(View.GONE);
		agreementWebView = (WebView) findViewById(R.id.loan_agreement_webview_agree);
		// Turns off both the app cache and HTTP caching for the agreement page.
		agreementWebView.getSettings().setAppCacheEnabled(false);
		agreementWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		agreeCheckBox = (CheckBox) findViewById(R.id.loan_agreement_chk_agree);
		// The checkbox stays hidden, and acceptance happens through agreeNextButton, whose label
		// is set when message 9004 shows the page.
		agreeCheckBox.setVisibility(View.GONE);
		agreeNextButton = (Button) findViewById(R.id.loan_agreement_btn_next);
		bankLayout = (LinearLayout) findViewById(R.id.layout_bank);
		// One filter instance is shared by both password fields, and setFilters replaces any input
		// filters that came from the layout.
		SpecialCharFilter filter = new SpecialCharFilter(this);
		pwEditText.setOnFocusChangeListener(new GarsaRexFocusChangeListener(this));
		pwEditText.setFilters(new InputFilter[] { filter });

		pwConfirmEdit.setOnFocusChangeListener(new GarsaRexFocusLossListener(this));
		pwConfirmEdit.setFilters(new InputFilter[] { filter });

		citySpinner.setOnItemSelectedListener(new GarsaRexItemSelectedListener(this));

		branchSpinner.setOnItemSelectedListener(new GarsaRexSelectionListener(this));

		visitSpinner.setOnItemSelectedListener(new GarsaRexSpinnerListener(this));

		startButton.setOnClickListener(new PasswordSubmitListener(this));

		pwEditText.addTextChangedListener(new PasswordWatcher(this));

		pwConfirmEdit.addTextChangedListener(new PasswordConfirmWatcher(this));

		agreeNextButton.setOnClickListener(new GarsaRexSubmitListener(this));

		setSupportActionBar(toolbar);

		// Called after setSupportActionBar, so the action bar is present here.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle("證券線上開戶");
		// 查詢開戶分公司
		String serviceUrl = config.getGatewayUrl(6);
		EddaInputData eddaInputData = new EddaInputData();
		eddaInputData.Program = config.getEddaPath(6);
		String jsonData = StringHelpers.eddaDataToJson(eddaInputData);

		HttpRequest task = StringHelpers.createItemAfterCall(logger, "GarsaRexActivity", "queryBranchSpinnerData", "---查詢開戶分公司 Request---", "GarsaRexActivity");
		task.setPostRequest(serviceUrl, jsonData);
		task.stringCallback = new OpenCompanyQueryCallback(GarsaRexActivity.this);
		task.start();

		// The bank account section stays hidden on this screen.
		bankLayout.setVisibility(View.GONE);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.main, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Handled items return true, and anything else falls through to the superclass.
		switch (item.getItemId()) {
		case android.R.id.home:
			NavUtils.navigateUpFromSameTask(this);
			break;

		case R.id.action_call:
			CommonUtils.showCallDialog(this);
			break;

		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * 查詢開戶流程狀態
	 */
	public void startQueryOnlineStatus() {

		// The status request combines the session's user account and extra info, the account
		// singleton's online ID and the device's local IP, all posted to gateway 14.
		GarsaRexAccount garsaRexAccount = GarsaRexAccount.getInstance();
		String serviceUrl = config.getGatewayUrl(14);
		EddaInputData eddaInputData = new EddaInputData();
		eddaInputData.Program = config.getEddaPath(14);
		eddaInputData.IDNO = SessionManager.getInstance().userAccount;
		eddaInputData.OnlineID = garsaRexAccount.getOnlineID();
		String ClientIP = config.getLocalIp();
		eddaInputData.ClientIP = ClientIP;
		eddaInputData.HashKey = SessionManager.getInstance().extraInfo;
		String jsonData = StringHelpers.eddaDataToJson(eddaInputData);
		HttpRequest task = StringHelpers.createItemAfterCall(logger, "GarsaRexActivity", "queryOnlineStatus", "---開戶流程狀態查詢 Request---", "GarsaRexActivity");
		task.setPostRequest(serviceUrl, jsonData);
		task.useBig5 = true;
		// The callback receives the request JSON as well as the activity.
		task.stringCallback = new OpenStatusQueryCallback(GarsaRexActivity.this,	jsonData);
		task.start();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1001:
			// Any result for request 1001 closes this screen, whatever the resultCode.
			finish();
			break;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults) {
		switch (requestCode) {
		case 6001:
			// 若取消授權，則grantResult陣列會是空的
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				SessionManager.getInstance();
			}
			break;
		}
	}
}
