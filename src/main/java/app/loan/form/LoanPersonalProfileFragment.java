/*
 * Fragment for the personal-profile step of the online loan flow. onCreateView binds the form
 * fields and requests the occupation choices. loadData requests the customer's stored profile, but
 * only while LoanSession.stepAmounts[1] is 0. Both requests hand this fragment to their callback
 * classes. messageHandler then reads custData and occupationDictionary to fill the form or show
 * alerts, and on 9002 it marks step 1 done and moves the activity's pager to page 2.
 */
package app.loan.form;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.velrilio.capitalmobiwizard.R;
import com.velrilio.capitalmobiwizard.eddaJsonFormat.EddaInputData;
import com.velrilio.capitalmobiwizard.loanJsonFormat.LoanCustData;
import com.velrilio.capitalmobiwizard.loanJsonFormat.LoanSendData;
import com.velrilio.capitalmobiwizard.loanopen.LoanOpenActivity;

import app.strings.StringHelpers;
import app.cert.AppConfig;
import app.cert.LogCenter;
import app.cert.SessionManager;
import app.ddl.StringPairList;
import app.http.CommonUtils;
import app.http.HttpRequest;
import app.http.LoanSession;

public class LoanPersonalProfileFragment extends BaseFragment {
	public View rootView;
	public EditText nameEdit;
	public EditText cellPhoneEdit;
	public EditText homePhoneAddrEdit;
	public EditText homePhoneEdit;
	public EditText emailEdit;
	public TextView occupationText;
	public EditText companyPhoneAddrEdit;
	public EditText companyPhoneEdit;
	public EditText companyPhoneExtEdit;
	public EditText emergencyNameEdit;
	public EditText emergencyPhoneAddrEdit;
	public EditText emergencyPhoneEdit;
	public EditText zipEdit;
	public EditText addressEdit;
	public Button nextButton;

	/**
	 * Gateway URL for the profile query, set once in the constructor from the configured base URL.
	 */
	public String baseUrl;
	public AppConfig appConfig;
	public LogCenter requestLogger;
	public ProgressDialog queryDialog;
	public ProgressDialog loadingDialog;
	/**
	 * Maps occupation display text (the key) to its code (the value). Each handler branch that
	 * uses it does nothing while it is null.
	 */
	public StringPairList occupationDictionary;

	/**
	 * Customer profile read by the handler branches. It starts empty, so any read before the
	 * profile is filled sees null fields.
	 */
	public LoanCustData custData = new LoanCustData();

	/**
	 * Setting stepAmounts[1] to 0 on construction makes the next loadData fetch the profile again.
	 */
	public LoanPersonalProfileFragment() {
		LoanSession loanSession = LoanSession.getInstance();
		loanSession.stepAmounts[1] = 0;
		baseUrl = AppConfig.getInstance().getGoPlusBaseUrl() + "GatewayASHX.ashx";
	}

	@Override
	public void loadData() {
		LoanSession loanSession = LoanSession.getInstance();
		// The profile is fetched only while step 1 is unfinished. Case 9002 sets the flag to 1,
		// after which loadData does nothing.
		if (loanSession.stepAmounts[1] == 0) {
			// Without a live activity the loading dialog is skipped, but the request is still
			// sent.
			if (getActivity() != null && !getActivity().isFinishing()) {
				loadingDialog = ProgressDialog.show(getActivity(), null, "資料載入中，請稍候");
			}
			LoanSendData profileData = new LoanSendData();
			profileData.Program = "/OpenAccount/Credit/S0006";
			profileData.idno = SessionManager.getInstance().userAccount;
			profileData.onlineid = loanSession.loanId;
			// appConfig and requestLogger are assigned in onCreate, so loadData must not run
			// before onCreate.
			profileData.clientip = appConfig.getLocalIp();
			profileData.token = SessionManager.getInstance().getSessionId();
			String gatewayJson = StringHelpers.loanDataToJson(profileData);
			HttpRequest request = StringHelpers.createItemAfterCall(requestLogger, "LoanCustProfileFragment",
					"queryCustProfile", "---線上變更基本資料查詢 Request---", "LoanCustProfileFragment");
			request.setPostRequest(baseUrl, gatewayJson);
			request.stringCallback = new CustProfileCallback(this, gatewayJson);
			request.start();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appConfig = AppConfig.getInstance();
		requestLogger = LogCenter.getInstance();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_loan_personal_profile, container, false);
		nameEdit = (EditText) rootView.findViewById(R.id.oopening_profile_edit_name);
		cellPhoneEdit = (EditText) rootView.findViewById(R.id.oopening_profile_edit_cellPhone);
		homePhoneEdit = (EditText) rootView.findViewById(R.id.oopening_profile_edit_homePhone);
		homePhoneAddrEdit = (EditText) rootView.findViewById(R.id.oopening_profile_edit_homePhoneAddr);
		emailEdit = (EditText) rootView.findViewById(R.id.oopening_profile_edit_email);
		zipEdit = (EditText) rootView.findViewById(R.id.oopening_profile_edit_communicationNo);
		addressEdit = (EditText) rootView.findViewById(R.id.oopening_profile_edit_communicationAddress);
		CheckBox rcSameCb = (CheckBox) rootView.findViewById(R.id.oopening_profile_cb_rcSame);
		rcSameCb.setVisibility(View.INVISIBLE);
		occupationText = (TextView) rootView.findViewById(R.id.oopening_profile_txt_occupation_value);
		occupationText.setText("請選擇");
		companyPhoneEdit = (EditText) rootView.findViewById(R.id.oopening_profile_edit_companyPhone);
		companyPhoneAddrEdit = (EditText) rootView.findViewById(R.id.oopening_profile_edit_companyPhoneAddr);
		companyPhoneExtEdit = (EditText) rootView.findViewById(R.id.oopening_profile_edit_companyPhoneExtension);
		emergencyNameEdit = (EditText) rootView.findViewById(R.id.oopening_profile_edit_emergencyContactName);
		emergencyPhoneEdit = (EditText) rootView.findViewById(R.id.oopening_profile_edit_emergencyContactHomePhone);
		emergencyPhoneAddrEdit = (EditText) rootView.findViewById(R.id.oopening_profile_edit_emergencyContactHomePhoneAddr);
		// The emergency phone area code is capped at 4 characters and the number at 8.
		emergencyPhoneAddrEdit.setFilters(new InputFilter[] {new InputFilter.LengthFilter(4)});
		emergencyPhoneEdit.setFilters(new InputFilter[] {new InputFilter.LengthFilter(8)});
		nextButton = (Button) rootView.findViewById(R.id.oopening_profile_btn_next);
		occupationText.setOnClickListener(new OccupationClickListener(this));
		nextButton.setOnClickListener(new SubmitInfoClickListener(this));
		// Shown before the choices request; in this class only the 2001 branch dismisses it.
		queryDialog = ProgressDialog.show(getActivity(), "", "查詢資料，請稍後...");
		// Index 28 selects both the gateway URL and the program path for the choices query.
		String eddaUrl = appConfig.getGatewayUrl(28);
		EddaInputData queryData = new EddaInputData();
		queryData.Program = appConfig.getEddaPath(28);
		queryData.IDNO = SessionManager.getInstance().userAccount;
		queryData.ClientIP = appConfig.getLocalIp();
		String eddaJson = StringHelpers.eddaDataToJson(queryData);
		HttpRequest request = StringHelpers.createItemAfterCall(requestLogger, "LoanCustProfileFragment",
				"querySpinnerData",
				"---取得國籍、職業類別、職務類別選項 Request---", "LoanCustProfileFragment");
		request.setPostRequest(eddaUrl, eddaJson);
		request.stringCallback = new ProfileDropdownCallback(this, eddaJson);
		request.start();
		return rootView;
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the fragment, and
	 * message.what selects the branch.
	 */
	public Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
				// Closes the query dialog if it is showing, then shows an alert built from arg1
				// and the message text.
				case 2001: {
					int code = message.arg1;
					String messageText = (String) message.obj;
					if (queryDialog != null && queryDialog.isShowing()) {
						queryDialog.dismiss();
						queryDialog = null;
					}
					CommonUtils.showAlertDialog(code, null, messageText, getActivity());
					break;
				}
				// The message carries an occupation display text, and its mapped code goes into
				// custData.job. For code "22", a non-empty jobOther is appended after a full-width
				// colon before the text is displayed.
				case 5001:
					String valueKey = (String) message.obj;
					if (valueKey != null) {
						if (occupationDictionary != null) {
							String value = occupationDictionary.getValueByKey(valueKey);
							custData.job = value;
							if (custData.job != null && custData.job.equals("22")) {
								String occuDeatil = custData.jobOther;
								if (occuDeatil != null && occuDeatil.length() > 0) {
									valueKey = StringHelpers.newBuilderWithPair(valueKey, "：").append(custData.jobOther).toString();
								}
							}
							occupationText.setText(valueKey);
						}
					}
					break;
				// Closes the loading dialog. arg1 0 shows the text as a toast. Any other value
				// copies each non-empty custData field into its form field and leaves fields
				// without a stored value unchanged.
				case 9001: {
					int code = message.arg1;
					String messageText = (String) message.obj;
					if (loadingDialog != null) {
						if (loadingDialog.isShowing()) {
							loadingDialog.dismiss();
							loadingDialog = null;
						}
					}
					if (code == 0) {
						if (getActivity() != null) {
							Toast.makeText(getActivity(), messageText, Toast.LENGTH_LONG).show();
						}
					} else {
						String cn = custData.name;
						if (cn != null && !cn.equals("")) {
							nameEdit.setText(custData.name);
						}
						String cellPhone = custData.mobile;
						if (cellPhone != null && !cellPhone.equals("")) {
							cellPhoneEdit.setText(custData.mobile);
						}
						String homePhoneAddr = custData.homecode;
						if (homePhoneAddr != null && !homePhoneAddr.equals("")) {
							homePhoneAddrEdit.setText(custData.homecode);
						}
						String homePhone = custData.home;
						if (homePhone != null && !homePhone.equals("")) {
							homePhoneEdit.setText(custData.home);
						}
						String email = custData.email;
						if (email != null && !email.equals("")) {
							emailEdit.setText(custData.email);
						}
						String cpa = custData.officecode;
						if (cpa != null && !cpa.equals("")) {
							companyPhoneAddrEdit.setText(custData.officecode);
						}
						String cp = custData.office;
						if (cp != null && !cp.equals("")) {
							companyPhoneEdit.setText(custData.office);
						}
						String cpe = custData.officeext;
						if (cpe != null && !cpe.equals("")) {
							companyPhoneExtEdit.setText(custData.officeext);
						}
						String zc = custData.zip;
						if (zc != null && !zc.equals("")) {
							zipEdit.setText(custData.zip);
						}
						String ca = custData.address;
						if (ca != null && !ca.equals("")) {
							addressEdit.setText(custData.address);
						}
						String job = custData.job;
						// The occupation is shown only for a numeric code of at least 11 that the
						// dictionary knows. Job "22" with jobOther "X" shows the key, a colon and
						// "X", while codes "5" or "abc" leave the label as it was.
						if (job != null && !job.equals("") && occupationDictionary != null
								&& CommonUtils.isNumeric(custData.job)
								&& Integer.valueOf(custData.job) >= 11) {
							String value = occupationDictionary.getKeyByValue(custData.job);
							if (value != null) {
								if (custData.job.equals("22")) {
									String occuDeatil = custData.jobOther;
									if (occuDeatil != null && occuDeatil.length() > 0) {
										value = StringHelpers.newBuilderWithPair(value, "：").append(custData.jobOther).toString();
									}
								}
								occupationText.setText(value);
							}
						}
						String econct = custData.emgname;
						if (econct != null && !econct.equals("")) {
							emergencyNameEdit.setText(custData.emgname);
						}
						String ecpa = custData.emgtelcode;
						if (ecpa != null && !ecpa.equals("")) {
							emergencyPhoneAddrEdit.setText(custData.emgtelcode);
						}
						String ecp = custData.emgtel;
						if (ecp != null && !ecp.equals("")) {
							emergencyPhoneEdit.setText(custData.emgtel);
						}
					}
					break;
				}
				// Marks step 1 finished so that loadData will not fetch again, then moves the
				// pager to page 2. The cast requires the host activity to be a LoanOpenActivity.
				case 9002:
					LoanSession.getInstance().stepAmounts[1] = 1;
					((LoanOpenActivity) getActivity()).viewPager.setCurrentItem(2);
					break;
				// Repeats the occupation display of 9001, but appends jobOther whenever it is
				// non-null, so an empty jobOther still adds the colon.
				case 9003: {
					String job = custData.job;
					if (job != null && occupationDictionary != null
							&& CommonUtils.isNumeric(custData.job)
							&& Integer.valueOf(custData.job) >= 11) {
						String value = occupationDictionary.getKeyByValue(custData.job);
						if (value != null) {
							if (custData.job.equals("22")) {
								String occuDeatil = custData.jobOther;
								if (occuDeatil != null) {
									value = StringHelpers.newBuilderWithPair(value, "：").append(custData.jobOther).toString();
								}
							}
							occupationText.setText(value);
						}
					}
					break;
				}
			}
		}
	};
}
