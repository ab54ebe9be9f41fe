/*
 * Runs the online futures account-opening flow as one activity that shows one of four layouts,
 * picked by the "PageIndex" intent extra: 0 for ID, phone and SMS code checks, 1 for setting the
 * password, 2 for the statement and agreement with a head-office or branch choice, and 3 for
 * choosing sales staff, branch and visit time. onCreate inflates the chosen layout, binds only
 * that page's views and attaches listener objects that are handed the activity itself. The static
 * helpers build an InputData JSON body, POST it through HttpRequest and pass the reply to a
 * callback class. Results come back to the UI through the handler's message codes. Views of the
 * other pages stay null, so code that touches them must run only on the page that binds them.
 */
package com.velrilio.capitalmobiwizard.calsafen;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import androidx.core.app.NavUtils;

import app.radio.GarsaRexSpinnerAdapter;
import app.calsafen.callbacks.ShowTabZeroListener;
import app.calsafen.callbacks.CrsDefinitionClickListener;
import app.calsafen.callbacks.ShowTabOneListener;
import app.calsafen.callbacks.QueryQualificationClickListener;
import app.calsafen.callbacks.ConfirmNextClickListener;
import app.calsafen.callbacks.SecurityCodeClickListener;
import app.calsafen.callbacks.RadioEnableListener;
import app.calsafen.callbacks.PasswordTextWatcher;
import app.calsafen.callbacks.CalsaFenSpinnerListener;
import app.calsafen.callbacks.CompanyTextWatcher;
import app.calsafen.callbacks.OpenAccountClickListener;
import app.calsafen.callbacks.EnterKeyListener;
import app.calsafen.callbacks.EmptyDialogClickListener;
import app.calsafen.callbacks.OnlineIdFetchCallback;
import app.calsafen.callbacks.OpenPasswordCallback;
import app.calsafen.callbacks.VerifyCodeCallback;
import app.calsafen.callbacks.CalsaFenActivityStatusUpdateCallback;
import app.calsafen.callbacks.OnEnterKeyListener;
import app.calsafen.callbacks.ShowSecuritiesRunnable;
import app.calsafen.callbacks.DropdownResponseCallback;
import app.calsafen.callbacks.SpinnerSelectRunnable;
import app.calsafen.callbacks.IdInputWatcher;
import app.calsafen.callbacks.PasswordConfirmWatcher;
import app.calsafen.callbacks.MobileCodeRadioListener;
import app.calsafen.callbacks.AddOnlinePasswordClickListener;
import app.calsafen.callbacks.CellphoneWatcher;
import app.http.ServiceData;
import app.http.HttpRequest;
import app.http.CommonUtils;
import app.cert.AppConfig;
import app.cert.LogCenter;
import app.ddl.DdlCache;
import app.ddl.StringPairList;
import app.strings.StringHelpers;

import com.velrilio.capitalmobiwizard.R;
import com.velrilio.capitalmobiwizard.futureJsonFormat.InputData;
import com.velrilio.capitalmobiwizard.futureJsonFormat.OutputData_ddlFormat;
import com.velrilio.capitalmobiwizard.futureJsonFormat.OutputData_securitiesFormat;

import java.util.ArrayList;

public class CalsaFenActivity extends AppCompatActivity {
	public EditText accountIdEditText;
	public EditText cellphoneEditText;
	public EditText countryCodeEdit;
	public CheckBox userInfoAgreeCheckBox;
	public TextView crsInfoText, mobileCodePlusText, agelimitText;
	public Button sendVerifyButton, authCheckButton;
	public EditText authCodeEditText;
	public ProgressDialog progressDialog;
	public RadioGroup crsRadioGroup, companyRadioGroup, assignRadioGroup, mobileCodeRadioGroup;
	public RadioButton designateSellerCheckBox, firstBranchButton, taiwanRadio, secondBranchButton;
	public ScrollView salesScrollView;
	public EditText salesIdEditText, salesNicknameEditText;
	public TextView salesTitleText;
	public Spinner visitTimeSpinner;
	public Button nextPageButton;
	public RelativeLayout headLayout;
	public EditText accountPasswordEditText, passwordConfirmEditText, branchRemarkEditText;
	public Spinner citySpinner, branchSpinner, branchVisitTimeSpinner;
	public TextView passwordHintText;
	public Button startOpenButton, confirmOpenButton, chooseHeadButton, chooseBranchButton;
	public RelativeLayout branchLayout;
	public RelativeLayout chooseLayout;
	public TextView statementConditionText;
	public CheckBox statementAgreeCheckBox;
	public LinearLayout statementLayout;
	/**
	 * Process-wide singletons assigned in onCreate and used by the static request helpers.
	 */
	public AppConfig appSettings;
	public ServiceData accountInfo;
	public LogCenter logger;
	/**
	 * The keys become the visit-time spinner labels in message 9001 case 3. loadOptions("3")
	 * replaces the whole object, not just its contents.
	 */
	public StringPairList visitTimeOptions = new StringPairList();
	public Toolbar toolbar;
	/**
	 * submitEnabled starts true, while passwordsMatch and crsChecked start false.
	 * updateWarningVisibility reads passwordsMatch.
	 */
	public boolean submitEnabled = true, passwordsMatch, crsChecked;
	/**
	 * Each 9001 message builds a new adapter, so the spinner always shows a fresh snapshot of the
	 * name lists.
	 */
	public GarsaRexSpinnerAdapter visitTimeAdapter, cityAdapter, branchBranchAdapter;
	/**
	 * cityNames must keep the order of the cached "city" list, because spinner positions index
	 * into that list. branchNames holds only the branches of the selected city.
	 */
	public ArrayList<String> cityNames = new ArrayList<>(), branchNames = new ArrayList<>();
	/**
	 * pageIndex defaults to 0 when no extra is given. selectedSalesIndex changes only when a row
	 * in the securities dialog is tapped. The dialog shows row 0 as checked, so confirming without
	 * a tap uses the last stored value, which is 0 on first use.
	 */
	public int pageIndex = 0, selectedSalesIndex;
	/**
	 * Set by message 9003. While it is non-null, each branch-list rebuild runs
	 * SpinnerSelectRunnable so the chosen branch gets selected in the new list.
	 */
	public String selectedBranchName = null;
	public boolean loadingFlag = false, passwordValid = false;
	public boolean idValid = false, smsVerified = false, isTaiwanMobile = false;
	/**
	 * Reacts to the CRS yes/no choice on page 0. "Yes" shows a statement made of two string
	 * resources wrapped around the typed ID. "No" shows a warning. Neither dialog can be
	 * cancelled, so the user must press confirm to close it.
	 */
	public RadioGroup.OnCheckedChangeListener crsCheckedListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
				case R.id.open_identify_crs_radio_yes: {
					String strMsg = getResources().getString(R.string.crs_statement_p1) + accountIdEditText.getText() + getResources().getString(R.string.crs_statement_p2);

					AlertDialog.Builder builder = new AlertDialog.Builder(CalsaFenActivity.this)
							.setTitle(R.string.crs_statement_title)
							.setMessage(strMsg)
							.setIcon(R.drawable.ic_dialog_alert)
							.setCancelable(false);

					builder.create();

					builder.setPositiveButton(R.string.confirm, new EmptyDialogClickListener(CalsaFenActivity.this));
					builder.show();

					break;
				}
				case R.id.open_identify_crs_radio_no: {
					showMessageDialog(R.string.hint, R.string.crs_warning_future);

					break;
				}
			}
		}

	};


	/**
	 * Every UI update that network callbacks trigger goes through this handler, selected by
	 * msg.what.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
				// Error alert: closes any visible progress dialog first, then shows the text in
				// obj with arg1 passed through. reportDropdownFailure sends this with arg1 = 1.
				case 2001:
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					CommonUtils.showAlertDialog(msg.arg1, null, (String) msg.obj, CalsaFenActivity.this);
					break;
				// Short toast. Unlike 2001, it leaves the progress dialog open.
				case 2002:
					String sError = (String) msg.obj;
					CommonUtils.showToast(CalsaFenActivity.this, sError, Toast.LENGTH_SHORT);
					break;
				// obj must be an Integer: 1 builds the city spinner, 2 the branch spinner for the
				// selected city, and 3 the visit-time spinner.
				case 9001: // InitSpinner
					int intVal = (int) msg.obj;

					ArrayList<OutputData_ddlFormat> tempList = null, branchlist = null;

					// Only builds the city adapter. The branch list is filled in case 2, once a
					// city position exists.
					if (intVal == 1) {
						cityAdapter = new GarsaRexSpinnerAdapter(CalsaFenActivity.this, cityNames);

						cityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						cityAdapter.coloredText = false;
						citySpinner.setAdapter(cityAdapter);
					} else if (intVal == 2) {
						// Spinner position indexes the cached "city" list, so this relies on
						// cityNames being built from that same list in the same order. The branch
						// list can arrive before the city spinner has its adapter; the city's
						// first selection then posts this message again.
						if (cityNames.size() > 0 && citySpinner.getSelectedItemPosition() >= 0) {

							tempList = DdlCache.getList("city");
							String sTempItemValue = tempList.get(citySpinner.getSelectedItemPosition()).DDL_KEY;

							if (sTempItemValue != null) {
								if (DdlCache.branchesByParent.containsKey(sTempItemValue))
									branchlist = DdlCache.branchesByParent.get(sTempItemValue);

								if (branchlist != null) {

									branchNames.clear();
									for (int i = 0; i < branchlist.size(); i++) {
										// Labels read "value-item". For example, DDL_VALUE "101"
										// and DDL_ITEM "A" give "101-A".
										branchNames.add(branchlist.get(i).DDL_VALUE + "-" + branchlist.get(i).DDL_ITEM);
									}
								}
							}

							// The adapter is bound even when the city has no entry in
							// branchesByParent. In that case branchNames keeps whatever it held
							// before.
							branchBranchAdapter = new GarsaRexSpinnerAdapter(CalsaFenActivity.this, branchNames);

							branchBranchAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							branchBranchAdapter.coloredText = false;
							branchSpinner.setAdapter(branchBranchAdapter);

							// Selecting the branch only after the new adapter is bound lets the
							// selection index into the list that was just built.
							if (selectedBranchName != null) {
								runOnUiThread(new SpinnerSelectRunnable(CalsaFenActivity.this));
							}
						}
					} else if (intVal == 3) {
								// Case 3 uses the visit-time pair list built by loadOptions("3").
								visitTimeAdapter = new GarsaRexSpinnerAdapter(CalsaFenActivity.this, visitTimeOptions.keys);

								visitTimeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

								visitTimeAdapter.coloredText = false;

								// errorCode picks the target spinner: 0 binds the page-3
								// visit-time spinner and 1 binds the branch-section one. Any other
								// value builds the adapter but binds it nowhere.
								if (accountInfo.errorCode == 0) {
									visitTimeSpinner.setAdapter(visitTimeAdapter);
								} else if (accountInfo.errorCode == 1) {

									branchVisitTimeSpinner.setAdapter(visitTimeAdapter);
								}
					}
					break;
				case 9002:
					// Lists not loaded yet: post the message again until they are
					if (cityNames.size() == 0 || branchNames.size() == 0) {


						// Re-posts the same array without any delay, so the handler keeps cycling
						// this message until both name lists have entries.
						Message uiMsg_400 = handler.obtainMessage(9002, msg.obj);
						handler.sendMessage(uiMsg_400);
					} else {


						final OutputData_securitiesFormat[] securityList = (OutputData_securitiesFormat[]) msg.obj;

						// One extra slot holds the trailing "other" row. With 2 records the dialog
						// has 3 rows, and index 2 is "other".
						String[] securitiesNames = new String[securityList.length + 1];

						for (int i = 0; i < securityList.length; i++) {
							securitiesNames[i] = securityList[i].UnitName + " " + securityList[i].SellerName;
						}
						securitiesNames[securitiesNames.length - 1] = ("其他");

						// Several records open a chooser. Exactly one record goes straight to
						// 9003. An empty array does nothing, because neither branch runs.
						if (securityList.length > 1) {
									AlertDialog.Builder builder = new AlertDialog.Builder(CalsaFenActivity.this);
									builder.setTitle("請選擇期貨開戶分公司及營業員")
											.setSingleChoiceItems(securitiesNames, 0, new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int which) {
													selectedSalesIndex = which;
												}
											});

									builder.setPositiveButton(R.string.btn_confirm, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											// The "other" row has index == securityList.length, so
											// choosing it posts nothing and leaves the branch
											// fields as they are.
											if (selectedSalesIndex < securityList.length) {
												Message msgSecurities = handler.obtainMessage(9003, securityList[selectedSalesIndex]);
												handler.sendMessage(msgSecurities);
											}
										}
									});

									builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
										}
									});

									builder.create();

									// Showing a dialog on an activity that is finishing is
									// skipped.
									if (!isFinishing())
										builder.show();
						} else if (securityList.length == 1) {
							Message msgSecurities = handler.obtainMessage(9003, securityList[0]);
							handler.sendMessage(msgSecurities);
						}
					}

					break;
				// Maps the chosen record's UnitName to a cached branch by DDL_ITEM, then the
				// branch's DDL_PARENT to a city through cityByKey, then the city name to a city
				// spinner position.
				case 9003:
					OutputData_securitiesFormat selectedSecurityBranch = (OutputData_securitiesFormat) msg.obj;


				selectedBranchName = selectedSecurityBranch.UnitName;

				String sTempCityName = null;

				tempList = DdlCache.getList("branch");

				if (tempList != null) {
					for (int i = 0; i < tempList.size(); i++) {
						// The first branch whose parent city is known ends the search. A matching
						// branch with an unknown city is skipped and the search continues.
						if (tempList.get(i).DDL_ITEM.equals(selectedBranchName)) {
							String sTempAreaID = tempList.get(i).DDL_PARENT;

							OutputData_ddlFormat city = null;
							if (DdlCache.cityByKey.containsKey(sTempAreaID))
								city = DdlCache.cityByKey.get(sTempAreaID);

							if (city != null) {
								sTempCityName = city.DDL_ITEM;
								break;
							}
						}
					}
				}

				// If no city was found, sTempCityName stays null. equals then never matches, so
				// the city spinner is left unchanged.
				for (int i = 0; i < cityNames.size(); i++) {
					if (cityNames.get(i).equals(sTempCityName)) {
						// Spinner.setSelection on the position already selected does not report a
						// new selection, so the branch is selected directly here. A different city
						// goes through the spinner's listener and the branch rebuild in 9001 case
						// 2.
						if (i == citySpinner.getSelectedItemPosition()) {
							runOnUiThread(new SpinnerSelectRunnable(CalsaFenActivity.this));
						} else {
							citySpinner.setSelection(i);
						}
						break;
					}
				}

					// The seller name from the chosen record fills the branch remark field.
					branchRemarkEditText.setText(selectedSecurityBranch.SellerName);


					break;
				// Closes any visible progress dialog, then opens FutureOpeningActivity with
				// request code 0.
				case 9004:
					if (!(progressDialog == null)) {
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
					}
					Intent intent = new Intent(CalsaFenActivity.this, FutureOpeningActivity.class);
					startActivityForResult(intent, 0);
					break;
				// Sent once the SMS code request has finished, so the code-check button becomes
				// usable again.
				case 9005:

					authCheckButton.setEnabled(true);
					break;

			}
		}
	};

	/**
	 * Takes the ID from ServiceData, not from the edit box, and sends function "4" to sub-service
	 * 6. OnlineIdFetchCallback receives the activity and the exact JSON body that was sent.
	 */
	public static void requestOnlineId(CalsaFenActivity openActivity) {
		InputData tempInputData = new InputData();
		tempInputData.idno = openActivity.accountInfo.getID();

		tempInputData.function = "4";
		String encodedJsonStr = StringHelpers.inputDataToJson(tempInputData);
		String serviceUrl = openActivity.appSettings.getSubServiceUrl(6);

		HttpRequest serviceRequest = StringHelpers.createItemAfterCall(openActivity.logger, "CalsaFenActivity", "getOnlineID", "---取得OnlineID Request---", "CalsaFenActivity");

		serviceRequest.useBig5 = true;
		serviceRequest.setPostRequest(serviceUrl, encodedJsonStr);
		serviceRequest.stringCallback = new OnlineIdFetchCallback(openActivity, encodedJsonStr);
		serviceRequest.start();
	}

	/**
	 * Reads the config and the online ID from the singletons rather than from the activity's
	 * fields. The status is sent as decimal text, so 3 becomes "3". Posts to sub-service 24.
	 */
	public static void updateAccountStatus(CalsaFenActivity openActivity, int intUserStatus) {

		String strServiceName = AppConfig.getInstance().getSubServiceUrl(24);
		InputData inputData = new InputData();
		inputData.onlineid = ServiceData.getInstance().getOnlineID();
		inputData.status = String.valueOf(intUserStatus);
		String strJsonStr = StringHelpers.inputDataToJson(inputData);

		HttpRequest serviceRequest = StringHelpers.createItemAfterCall(openActivity.logger, "CalsaFenActivity", "updateStatus", "---更新狀態 Request---", "CalsaFenActivity");
		serviceRequest.useBig5 = true;
		serviceRequest.setPostRequest(strServiceName, strJsonStr);
		serviceRequest.stringCallback = new CalsaFenActivityStatusUpdateCallback(openActivity, intUserStatus, strJsonStr);
		serviceRequest.start();
	}

	/**
	 * Sends the typed ID, upper-cased, to sub-service 3. OpenPasswordCallback gets the body for
	 * its own handling.
	 */
	public static void checkOnlinePassword(CalsaFenActivity openActivity) {
		InputData tempInputData = new InputData();
		tempInputData.idno = openActivity.accountIdEditText.getText().toString().toUpperCase();


		String inputDataStringValue = StringHelpers.inputDataToJson(tempInputData);
		String serviceUrl = openActivity.appSettings.getSubServiceUrl(3);
		HttpRequest serviceRequest = StringHelpers.createItemAfterCall(openActivity.logger, "CalsaFenActivity", "queryIsAlreadyHaveOnlinePW", "---查詢是否有線上開戶密碼 Request---", "CalsaFenActivity");
		serviceRequest.useBig5 = true;
		serviceRequest.setPostRequest(serviceUrl, inputDataStringValue);
		serviceRequest.stringCallback = new OpenPasswordCallback(openActivity, inputDataStringValue);
		serviceRequest.start();
	}

	/**
	 * Sends the upper-cased ID and the phone number to sub-service 4. The country code is added
	 * only when its field exists and is not empty; otherwise InputData keeps its default for that
	 * field.
	 */
	public static void requestSecurityCode(CalsaFenActivity activity) {
		InputData tempInputData = new InputData();
		tempInputData.idno = activity.accountIdEditText.getText().toString().toUpperCase();


		tempInputData.mobile = activity.cellphoneEditText.getText().toString();


		if (activity.countryCodeEdit != null) {
			if (activity.countryCodeEdit.getText().length() != 0) {
				tempInputData.mobileCode = activity.countryCodeEdit.getText().toString();
			}
		}
		String inputDataStringValue = StringHelpers.inputDataToJson(tempInputData);
		String serviceUrl = activity.appSettings.getSubServiceUrl(4);
		HttpRequest serviceRequest = StringHelpers.createItemAfterCall(activity.logger, "CalsaFenActivity", "getSecurityCode", "---取得手機認證碼 Request---", "CalsaFenActivity");
		serviceRequest.useBig5 = true;
		serviceRequest.setPostRequest(serviceUrl, inputDataStringValue);
		serviceRequest.stringCallback = new VerifyCodeCallback(activity, inputDataStringValue);
		serviceRequest.start();
	}

	/**
	 * The function code picks the list: "1" city, "2" branch, "3" visit time. A cache hit fills
	 * the matching names and posts 9001 with the same number, then returns. A miss sends the same
	 * code to sub-service 21, and DropdownResponseCallback handles the reply.
	 */
	public static void loadOptions(final CalsaFenActivity openActivity, String sTempFunction) {
		if (sTempFunction.equals("1")) {
			if (DdlCache.listsByCategory.containsKey("city")) {
				ArrayList<OutputData_ddlFormat> tempList = DdlCache.listsByCategory.get("city");

				if (tempList != null) {

					openActivity.cityNames.clear();
					for (int i = 0; i < tempList.size(); i++) {
						openActivity.cityNames.add(tempList.get(i).DDL_ITEM);
					}

					StringHelpers.sendIntMessage(1, openActivity.handler, 9001);

					return;
				}
			}
		} else if (sTempFunction.equals("2")) {
			// For branches, having the "branch" key is enough. The per-city list is resolved later
			// in 9001 case 2.
			if (DdlCache.listsByCategory.containsKey("branch")) {
				StringHelpers.sendIntMessage(2, openActivity.handler, 9001);

				return;
			}
		} else if (sTempFunction.equals("3")) {


			ArrayList<OutputData_ddlFormat> tempList = DdlCache.listsByCategory.get("visittime");

			if (tempList != null) {
				// A new StringPairList is created instead of clearing the old one, so an adapter
				// built earlier keeps its old key list.
				openActivity.visitTimeOptions = new StringPairList();
				for (int i = 0; i < tempList.size(); i++) {
					openActivity.visitTimeOptions.add(tempList.get(i).DDL_ITEM, tempList.get(i).DDL_VALUE);
				}
				StringHelpers.sendIntMessage(3, openActivity.handler, 9001);

				return;
			}
		}

		// Not cached yet: query the server
		InputData data = new InputData();
		data.function = sTempFunction;
		String encodedJsonStr = StringHelpers.inputDataToJson(data);
		String serviceUrl = openActivity.appSettings.getSubServiceUrl(21);

		HttpRequest serviceRequest = StringHelpers.createItemAfterCall(openActivity.logger, "CalsaFenActivity", "querySpinnerData", "---查詢下拉選單 Request---", "CalsaFenActivity");

		serviceRequest.useBig5 = true;
		serviceRequest.setPostRequest(serviceUrl, encodedJsonStr);
		serviceRequest.stringCallback = new DropdownResponseCallback(openActivity, sTempFunction, encodedJsonStr);
		serviceRequest.start();
	}

	/**
	 * A dropdown list ("1" city, "2" branch) could not be loaded: alert through message 2001.
	 */
	public static void reportDropdownFailure(CalsaFenActivity openActivity, String sTempFunction) {
		// Any code other than "1" gets the branch wording.
		String sListName = sTempFunction.equals("1") ? "城市" : "分公司";
		openActivity.handler.sendMessage(openActivity.handler.obtainMessage(2001, 1, 0, "查詢" + sListName + "下拉選單失敗，請稍候再試。"));
	}

	/**
	 * Shows a dialog that cannot be cancelled. Its confirm button does nothing beyond closing it.
	 */
	public void showMessageDialog(int intTitleID, int intMsgId) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setTitle(intTitleID)
				.setMessage(intMsgId)
				.setIcon(R.drawable.ic_dialog_alert)
				.setCancelable(false);

		builder.create();

		builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.show();
	}

	/**
	 * The hint is hidden only when the password is valid and both entries match. It needs
	 * passwordHintText, so it works only on page 1.
	 */
	public static void updateWarningVisibility(CalsaFenActivity activity) {
		if (activity.passwordValid && activity.passwordsMatch) {
			activity.passwordHintText.setVisibility(View.GONE);
		} else {
			activity.passwordHintText.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(getIntent() != null){
			if(getIntent().hasExtra("PageIndex")){
				// getExtras is read only after hasExtra has confirmed the key exists.
				pageIndex = getIntent().getExtras().getInt("PageIndex");
			}
		}

		// A pageIndex outside 0 to 3 sets no layout, and the view lookups that follow would then
		// find nothing.
		if (pageIndex == 0) {
			setContentView(R.layout.layout_future_set_account);
		} else if (pageIndex == 1) {
			setContentView(R.layout.layout_newopen_set_pw_future);
		} else if (pageIndex == 2) {
			setContentView(R.layout.activity_future_open);
		}  else if (pageIndex == 3) {
			setContentView(R.layout.layout_newopen_set_sales);
		}

		appSettings = AppConfig.getInstance();
		accountInfo = ServiceData.getInstance();
		logger = LogCenter.getInstance();
		toolbar = (Toolbar) findViewById(R.id.toolbar);

		if (pageIndex == 0) {
			RelativeLayout accountIdMainLayout = (RelativeLayout) findViewById(R.id.oopen_mainLayout_setID);
			agelimitText = (TextView) findViewById(R.id.oopen_txt_agelimit);
			agelimitText.setText(this.getResources().getString(R.string.furtue_open_agelimit));

			agelimitText.setVisibility(View.VISIBLE);

			accountIdEditText = (EditText) findViewById(R.id.oopen_editText_accoountId);
			cellphoneEditText = (EditText) findViewById(R.id.oopen_editText_cellphone);
			countryCodeEdit = (EditText) findViewById(R.id.oopen_editText_mobileCode);
			mobileCodePlusText = (TextView) findViewById(R.id.oopen_mobileCode_plus);
			sendVerifyButton = (Button) findViewById(R.id.oopen_btn_sendVerify);
			authCodeEditText = (EditText) findViewById(R.id.oopen_editText_AuthenticationCheck);
			authCheckButton = (Button) findViewById(R.id.oopen_btn_AuthenticationCheck);
			// Starts disabled. Other listeners decide when sending the SMS code becomes possible.
			sendVerifyButton.setEnabled(false);
			crsInfoText = (TextView) findViewById(R.id.open_identify_crs_text_info);

			crsRadioGroup = (RadioGroup) findViewById(R.id.open_identify_crs_radio);
			// Both CRS options start disabled until other listeners enable them.
			crsRadioGroup.getChildAt(0).setEnabled(false);
			crsRadioGroup.getChildAt(1).setEnabled(false);
			mobileCodeRadioGroup = (RadioGroup) findViewById(R.id.open_identify_mobile_code_radio_group);
			mobileCodeRadioGroup.setVisibility(View.VISIBLE);
			taiwanRadio = (RadioButton) findViewById(R.id.open_identify_mobile_code_radio_taiwan);
		} else if (pageIndex == 1) {
			ScrollView passwordMainLayout = (ScrollView) findViewById(R.id.fopen_mainLayout_setPW);
			accountPasswordEditText = (EditText) findViewById(R.id.editText_accoountPw);
			passwordConfirmEditText = (EditText) findViewById(R.id.editText_accountPwConfirm);
			passwordHintText = (TextView) findViewById(R.id.textView_accountPwPrompt);
			startOpenButton = (Button) findViewById(R.id.btn_startCalsaFen);
		}else if (pageIndex == 2) {
			chooseLayout = (RelativeLayout) findViewById(R.id.rl_future_open_choose);
			chooseHeadButton = (Button) findViewById(R.id.button_future_open_choose_head);
			chooseBranchButton = (Button) findViewById(R.id.button_future_open_choose_branch);
			statementLayout = (LinearLayout) findViewById(R.id.ll_future_open_statement);
			statementConditionText = (TextView) findViewById(R.id.txt_future_open_statement_condition);
			statementAgreeCheckBox = (CheckBox) findViewById(R.id.checkBox_future_open_statement_agree);
			RadioButton yesRadioButton = (RadioButton) findViewById(R.id.radioButton_future_open_statement_american_yes);
			RadioButton noRadioButton = (RadioButton) findViewById(R.id.radioButton_future_open_statement_american_no);
			confirmOpenButton = (Button) findViewById(R.id.button_future_open_confirm_open);
			userInfoAgreeCheckBox = (CheckBox) findViewById(R.id.checkBox_future_open_userinfo_agree);

			chooseBranchButton.setText(Html.fromHtml("範例公司 <br> <small><small><small>( 期貨交易輔助人 )</small></small></small>"));

			WebView agreeWebView = (WebView) findViewById(R.id.webView_future_open_agree);
			WebSettings webSettings = agreeWebView.getSettings();
			webSettings.setSupportZoom(false);
			webSettings.setBuiltInZoomControls(false);
			webSettings.setJavaScriptEnabled(true);
			webSettings.setAppCacheEnabled(false);
			webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

			agreeWebView.setVerticalScrollBarEnabled(true);
			agreeWebView.setHorizontalScrollBarEnabled(true);
			agreeWebView.loadUrl(AppConfig.getInstance().getBaseUrl() + "Form/Futures/AgreeInfo.html");

		} else if (pageIndex == 3) {
			salesScrollView = (ScrollView) findViewById(R.id.fopen_mainLayout_setSales);
			headLayout = (RelativeLayout) findViewById(R.id.rl_head);
			assignRadioGroup = (RadioGroup) findViewById(R.id.rg_assign);
			companyRadioGroup = (RadioGroup) findViewById(R.id.rg_company);
			designateSellerCheckBox = (RadioButton) findViewById(R.id.rb_assign_yes);
			RadioButton assignNoRadio = (RadioButton) findViewById(R.id.rb_assign_no);
			salesIdEditText = (EditText) findViewById(R.id.editText_salesid);
			salesNicknameEditText = (EditText) findViewById(R.id.editText_salesnickname);
			salesTitleText = (TextView) findViewById(R.id.txt_setsalestitle);
			visitTimeSpinner = (Spinner) findViewById(R.id.spinner_visittime);
			firstBranchButton = (RadioButton) findViewById(R.id.rb_company_taipei);
			secondBranchButton = (RadioButton) findViewById(R.id.rb_company_taichung);
			nextPageButton = (Button) findViewById(R.id.btn_setSales_NextPage);

			branchLayout = (RelativeLayout) findViewById(R.id.rl_branch);
			citySpinner = (Spinner) findViewById(R.id.spinner_branch_city);
			branchSpinner = (Spinner) findViewById(R.id.spinner_branch_branch);
			branchRemarkEditText = (EditText) findViewById(R.id.editText_branch_remark);
			branchVisitTimeSpinner = (Spinner) findViewById(R.id.spinner_branch_visittime);
		}

		if (pageIndex == 0) {
			// AllCaps upper-cases the typed ID and LengthFilter limits it to 10 characters.
			accountIdEditText.setFilters(new InputFilter[]{new InputFilter.AllCaps(), new InputFilter.LengthFilter(10)});
			cellphoneEditText.setOnKeyListener(new EnterKeyListener(CalsaFenActivity.this));
			authCodeEditText.setOnKeyListener(new OnEnterKeyListener(CalsaFenActivity.this));
			accountIdEditText.addTextChangedListener(new IdInputWatcher(CalsaFenActivity.this));
			mobileCodeRadioGroup.setOnCheckedChangeListener(new MobileCodeRadioListener(CalsaFenActivity.this));
			cellphoneEditText.addTextChangedListener(new CellphoneWatcher(CalsaFenActivity.this));
			crsInfoText.setOnClickListener(new CrsDefinitionClickListener(CalsaFenActivity.this));
			sendVerifyButton.setOnClickListener(new QueryQualificationClickListener(CalsaFenActivity.this));
			authCheckButton.setOnClickListener(new SecurityCodeClickListener(CalsaFenActivity.this));
			// Stays disabled until message 9005 enables it.
			authCheckButton.setEnabled(false);
			crsRadioGroup.setOnCheckedChangeListener(crsCheckedListener);
		} else if (pageIndex == 1) {
			accountPasswordEditText.addTextChangedListener(new PasswordTextWatcher(CalsaFenActivity.this));
			passwordConfirmEditText.addTextChangedListener(new PasswordConfirmWatcher(CalsaFenActivity.this));
			startOpenButton.setOnClickListener(new AddOnlinePasswordClickListener(CalsaFenActivity.this));
		} else if (pageIndex == 2) {
			chooseHeadButton.setOnClickListener(new ShowTabZeroListener(CalsaFenActivity.this));
			chooseBranchButton.setOnClickListener(new ShowTabOneListener(CalsaFenActivity.this));
			confirmOpenButton.setOnClickListener(new ConfirmNextClickListener(CalsaFenActivity.this));
		} else if (pageIndex == 3) {
			// runOnUiThread runs this at once because onCreate is already on the UI thread, so it
			// runs before the page-3 listeners below are attached.
			runOnUiThread(new ShowSecuritiesRunnable(CalsaFenActivity.this));
			assignRadioGroup.setOnCheckedChangeListener(new RadioEnableListener(CalsaFenActivity.this));
			citySpinner.setOnItemSelectedListener(new CalsaFenSpinnerListener(CalsaFenActivity.this));
			salesNicknameEditText.addTextChangedListener(new CompanyTextWatcher(CalsaFenActivity.this));
			nextPageButton.setOnClickListener(new OpenAccountClickListener(CalsaFenActivity.this));
		}

		setSupportActionBar(toolbar);

		// The up arrow is handled in onOptionsItemSelected through the android.R.id.home branch.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle("期貨線上開戶");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return super.onCreateOptionsMenu(menu);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// Goes back to the parent activity declared for this one and ends this task entry.
		if (id == android.R.id.home) {
			NavUtils.navigateUpFromSameTask(this);
			return true;
		} else if (id == R.id.action_call) {
			// Shows the call dialog for the action_call menu entry and consumes the event.
			CommonUtils.showCallDialog(this);


			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		// Only forwards the result to the superclass.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}


}
