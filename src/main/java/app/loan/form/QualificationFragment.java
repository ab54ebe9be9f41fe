/*
 * Shows the first step of a loan-account application: it fetches the customer's qualifications,
 * existing account status and branch list, then fills in a checkbox and radio form. `loadData`
 * starts the first gateway request, and `messageHandler` moves the flow on by message code: 9001
 * starts the status query, 9002 starts the branch query, and 9003 fills the form. When the next
 * button is pressed, 9004 leads to `updateStatus`, 9005 rebuilds the fragment, and 9006 moves the
 * pager to page 1. The listeners store the user's choices in string code fields. The static
 * `dataLoaded` flag and `LoanSession`'s `stepAmounts[0]` stop the queries and the branch setup
 * from running again.
 */
package app.loan.form;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import com.velrilio.capitalmobiwizard.R;
import com.velrilio.capitalmobiwizard.loanJsonFormat.LoanSendData;
import com.velrilio.capitalmobiwizard.loanopen.LoanOpenActivity;

import app.cert.AppConfig;
import app.cert.LogCenter;
import app.cert.SessionManager;
import app.http.CommonUtils;
import app.http.HttpRequest;
import app.http.LoanSession;
import app.strings.StringHelpers;

import java.util.HashMap;

/**
 * Every gateway request goes to `gatewayUrl` as a JSON `LoanSendData` body carrying the session
 * account, local IP and session token; only the `Program` path and, for `S0001`, the status fields
 * differ between requests.
 */
public class QualificationFragment extends BaseFragment {
	// 是否已載入資料 0:未載入 1:已載入
	public static int dataLoaded = 0;
	// FragmentBodyContent
	public View rootView;
	/**
	 * Assigned in `onCreateView` and handed to `StringHelpers.createItemAfterCall` for each
	 * request, so requests need the view to exist first.
	 */
	public LogCenter session;
	/**
	 * Created in `loadData` and nulled by whichever handler case dismisses it, so every dismiss is
	 * guarded by a null and `isShowing` check.
	 */
	public ProgressDialog progressDialog;
	// 確認鍵
	public Button nextButton;
	// 融資條件
	public CheckBox creditCheckBox;
	/**
	 * Read-only mirrors of the three trading qualifications; 9003 sets them from the flags, and
	 * `open3MonthSecondCheckBox` mirrors the same three-month flag.
	 */
	public CheckBox openOver3MonthCheckBox;
	public CheckBox over10OrdersCheckBox;
	public CheckBox tradeOver250kCheckBox;
	public CheckBox sblAccountCheckBox;
	public CheckBox unlimitedAccountCheckBox;
	
	/**
	 * Index 0 holds the three-month flag, index 1 the over-10-orders flag and index 2 the
	 * over-250k flag, each true only when the matching flag string is "1".
	 */
	public boolean[] checkedStates = new boolean[3];
	
	public CheckBox open3MonthSecondCheckBox;
	// 方便聯絡時間
	public RadioGroup contactTimeRadioGroup;
	/**
	 * Clicks on these are routed to `radioListener` only after 9003 succeeds.
	 */
	public RadioButton morningRadio;
	public RadioButton afternoonRadio;
	public RadioButton anytimeRadio;
	// 合作分公司
	public RadioGroup branchRadioGroup;
	/**
	 * Built in 9003; each button's view id equals its row index, so a checked id of 2 refers to
	 * row 2 of the branch arrays, and -1 marks the disabled placeholder.
	 */
	public RadioButton[] branchButtons;
	// 已開通融資帳戶狀態text
	public TextView creditStatusText;
	// 已開通股票借券帳戶狀態text
	public TextView sblStatusText;
	// 已開通任一狀態text
	public TextView anyStatusText;
	/**
	 * Hidden in 9003 when the status list shows the matching account is already open.
	 */
	public LinearLayout creditConditionLayout;
	public LinearLayout sblConditionLayout;
	// 交易資格
	public String openOver3MonthFlag;
	public String over10OrdersFlag;
    public String tradeOver250kFlag;
    // 既有客戶狀態燈狀態flag
    public String[] statusValues;
	
	public String gatewayUrl;
	
	/**
	 * Multi-row branch source: label, id and extra value at the same index describe one branch,
	 * and all three arrays must be at least as long as `branchIds`.
	 */
	public String[] branchLabels;
	public String[] branchIds;
	public String[] branchExtraValues;
    /**
     * "Unit0" maps a branch display name to its code, and "Unit1" maps that code to its extra
     * value; both maps are filled only when a branch source is valid.
     */
    public HashMap<String,HashMap<String,String>> unitMap = new HashMap<String, HashMap<String,String>>();

    public String unusedText = "N";
	public String emptyDate = "00000000";

    /**
     * Single-branch source; only index 0 is read, and it takes priority over the multi-row arrays
     * when present.
     */
    public String[] branchNames;
    public String[] branchCodes;
    public String[] branchExtras;
    public String[] statusList;
	
	public String extraText;
	public String yesNoFlag = "";
	
	// 融資條件
	public String creditAccountCode = "0";
	/**
	 * "1" means the user asked to open that account and "0" means not; 9003 forces "0" for
	 * accounts that are already open, even though their boxes are shown checked.
	 */
	public String sblAccountCode = "0";
	public String unlimitedAccountCode = "0";
	// 方便聯絡時間有值(不可為null)
	public String contactTime = "";

	/**
	 * Resets the shared load flags so a new instance queries again, and builds the gateway URL
	 * from the configured base.
	 */
	public QualificationFragment() {
		dataLoaded = 0;
		LoanSession.getInstance().stepAmounts[0] = 0;
		gatewayUrl = AppConfig.getInstance().getGoPlusBaseUrl() + "GatewayASHX.ashx";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// `session` and all the views are bound here, and the message handler later relies on
		// them, so the handler cases must not run before this method.
		rootView = inflater.inflate(R.layout.fragment_loan_qualification, container, false);
		session = LogCenter.getInstance();
		
		creditCheckBox = (CheckBox)rootView.findViewById(R.id.loan_qualification_checkBoxCreditAccount);
		openOver3MonthCheckBox = (CheckBox)rootView.findViewById(R.id.loan_qualification_checkBoxOpenOvered3month);
		over10OrdersCheckBox = (CheckBox)rootView.findViewById(R.id.loan_qualification_checkBoxOvered10orders);
		tradeOver250kCheckBox = (CheckBox)rootView.findViewById(R.id.loan_qualification_checkBoxTradeOvered250thousand);
		sblAccountCheckBox = (CheckBox)rootView.findViewById(R.id.loan_qualification_checkBoxSBLAccount);
		unlimitedAccountCheckBox = (CheckBox)rootView.findViewById(R.id.loan_qualification_checkBoxUnlimitedAccount);
		open3MonthSecondCheckBox = (CheckBox)rootView.findViewById(R.id.loan_qualification_checkBoxOpenOvered3month_1);
		
		contactTimeRadioGroup = (RadioGroup)rootView.findViewById(R.id.loan_qualification_radioBtnContactTime);
		morningRadio = (RadioButton)rootView.findViewById(R.id.loan_qualification_contacttime_morning);
		afternoonRadio = (RadioButton)rootView.findViewById(R.id.loan_qualification_contacttime_afternoon);
		anytimeRadio = (RadioButton)rootView.findViewById(R.id.loan_qualification_contacttime_anytime);
		
		branchRadioGroup = (RadioGroup)rootView.findViewById(R.id.loan_qualification_radioBtnBranchCompany);
		
		creditStatusText = (TextView)rootView.findViewById(R.id.loan_qualification_txt_isAlreadyCreidt);
		sblStatusText = (TextView)rootView.findViewById(R.id.loan_qualification_txt_isAlreadySBL);
		anyStatusText = (TextView)rootView.findViewById(R.id.loan_qualification_txt_isAlreadyAny);

		creditConditionLayout = (LinearLayout)rootView.findViewById(R.id.loan_qualification_layout_CreditCondition);
		sblConditionLayout = (LinearLayout)rootView.findViewById(R.id.loan_qualification_layout_SBLCondition);
		// 送出電子聲請鍵
		nextButton = (Button)rootView.findViewById(R.id.loan_qualification_btn_next);
		
		// 分公司RadioButton事件
		branchRadioGroup.setOnCheckedChangeListener(new UnitCheckedListener(this));
		// The branch listener is attached now, but the account checkbox and contact-time listeners
		// are attached only in 9003, after the data arrives.
		nextButton.setOnClickListener(new QualificationSubmitListener(this));
		
		return rootView;
	}

	@Override
	public void loadData() {
		// `stepAmounts[0]` becomes 1 in 9006, so once this step is finished, later calls neither
		// show the dialog nor query again.
		if (LoanSession.getInstance().stepAmounts[0] == 0) {
			if (getActivity() != null) {
				this.progressDialog = new ProgressDialog(getActivity());
				this.progressDialog.setMessage("資料載入中，請稍候");
				// The progress dialog is shown only while the activity is alive, but it is still
				// created so the handler can dismiss it.
				if (!getActivity().isFinishing()) {
					this.progressDialog.show();
				}
			}
			// 從webservice獲得交易資格資料
			if(dataLoaded == 0) {
				// 初始化req json
				LoanSendData loanSendData = new LoanSendData();
				loanSendData.Program = "/OpenAccount/Credit/S0002";
				loanSendData.idno = SessionManager.getInstance().userAccount;
				loanSendData.clientip = AppConfig.getInstance().getLocalIp();
				loanSendData.token = SessionManager.getInstance().getSessionId();
				//準備送出查詢交易電子資格資訊
				String reqJson = StringHelpers.loanDataToJson(loanSendData);
				// The returned request's `stringCallback` is replaced with
				// `QualificationCallback`, which takes this fragment and the request JSON.
				HttpRequest httpRequest = StringHelpers.createItemAfterCall(session, "QualificationFragment", "queryQualifications", "---查詢交易資格 Request---", "QualificationFragment");
				httpRequest.setPostRequest(gatewayUrl, reqJson);
				httpRequest.stringCallback = new QualificationCallback(this, reqJson);
				httpRequest.start();
			}
		}
	}
	
	// 融資條件checkbox event
	public View.OnClickListener checkBoxListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Maps each checkbox to its code field: checked gives "1" and unchecked gives "0"; for
			// example, ticking SBL sets `sblAccountCode` to "1", and unticking it sets the code
			// back to "0".
			boolean checked = ((CheckBox)v).isChecked();
			switch(v.getId()) {
			case R.id.loan_qualification_checkBoxCreditAccount:
				if(checked) creditAccountCode = "1";
				else creditAccountCode = "0";
				break;
			case R.id.loan_qualification_checkBoxSBLAccount:
				if(checked) sblAccountCode = "1";
				else sblAccountCode = "0";
				break;
			case R.id.loan_qualification_checkBoxUnlimitedAccount:
				if(checked) unlimitedAccountCode = "1";
				else unlimitedAccountCode = "0";
				break;
			}
		}
	};
	
	// 方便聯絡時間radiobutton click event
	public View.OnClickListener radioListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Sets `contactTime` to "0" for morning, "1" for afternoon and "4" for any time; an
			// unchecked click leaves it unchanged, so it stays "" until the user picks one.
			boolean checked = ((RadioButton)v).isChecked();
			// Check which radio button was clicked
			switch(v.getId()) {
			case R.id.loan_qualification_contacttime_morning:
				if(checked) contactTime = "0";
				break;
			case R.id.loan_qualification_contacttime_afternoon:
				if(checked) contactTime = "1";
				break;
			case R.id.loan_qualification_contacttime_anytime:
				if(checked) contactTime = "4";
				break;
			}
		}
	};
	
	// 處理回傳值Handler
	public Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// For codes 9001–9005, `arg1` of 0 means the step failed and `obj` holds the message
			// to toast; any other value lets the flow go on.
			switch(msg.what) {
			// Generic error path: it closes the dialog and shows an alert built from the error
			// code in `arg1` and the text in `obj`.
			case 2001:
				// 將dialog關閉
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				int errorCode = msg.arg1;
				String errorMessage = (String)msg.obj;
				CommonUtils.showAlertDialog(errorCode, null, errorMessage, getActivity());
				break;
				
			case 9001:
				// On success this sends `S0003` with `CreditInfoCallback`, but only while
				// `dataLoaded` is 0; the dialog stays open for the next request.
				int isSuccess = msg.arg1;
				String message = (String)msg.obj;
				if(isSuccess == 0) {
					// 將dialog關閉
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
						progressDialog = null;
					}
					Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
				}
				else {
					if(dataLoaded == 0) {
						LoanSendData loanSendData = new LoanSendData();
						loanSendData.Program = "/OpenAccount/Credit/S0003";	
						loanSendData.idno = SessionManager.getInstance().userAccount;
						loanSendData.clientip = AppConfig.getInstance().getLocalIp();
						loanSendData.token = SessionManager.getInstance().getSessionId();
						//準備查詢客戶狀態資訊
						String reqJson = StringHelpers.loanDataToJson(loanSendData);
						HttpRequest httpRequest = StringHelpers.createItemAfterCall(session, "QualificationFragment", "queryCustCreditInfo", "---查詢信用戶資訊 Request---", "QualificationFragment");
						httpRequest.setPostRequest(gatewayUrl, reqJson);
						httpRequest.stringCallback = new CreditInfoCallback(QualificationFragment.this, reqJson);
						httpRequest.start();
					}
				}
				break;
			
			case 9002:
				// On success this sends `S0004` with `BranchCompanyCallback` under the same
				// `dataLoaded` guard, and the dialog still stays open.
				isSuccess = msg.arg1;
				message = (String)msg.obj;
				if(isSuccess == 0) {
					// 將dialog關閉
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
						progressDialog = null;
					}
					Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
				}
				else {
					if(dataLoaded == 0) {
						LoanSendData loanSendData = new LoanSendData();
						loanSendData.Program = "/OpenAccount/Credit/S0004";	
						loanSendData.idno = SessionManager.getInstance().userAccount;
						loanSendData.clientip = AppConfig.getInstance().getLocalIp();
						loanSendData.token = SessionManager.getInstance().getSessionId();
						//準備查詢分公司資訊
						String reqJson = StringHelpers.loanDataToJson(loanSendData);
						HttpRequest httpRequest = StringHelpers.createItemAfterCall(session, "QualificationFragment", "queryCustBranchInfo", "---查證券分公司 Request---", "QualificationFragment");
						httpRequest.setPostRequest(gatewayUrl, reqJson);
						httpRequest.stringCallback = new BranchCompanyCallback(QualificationFragment.this, reqJson);
						httpRequest.start();
					}
				}
				break;
				
			case 9003:
				// Last query step, so the dialog is closed whether the query succeeded or failed.
				isSuccess = msg.arg1;
				message = (String)msg.obj;
				// 將dialog關閉
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				if(isSuccess == 0) {
					Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
				}
				else {
					// 設定點擊事件
					creditCheckBox.setOnClickListener(checkBoxListener);
					sblAccountCheckBox.setOnClickListener(checkBoxListener);
					unlimitedAccountCheckBox.setOnClickListener(checkBoxListener);
					
					morningRadio.setOnClickListener(radioListener);
					afternoonRadio.setOnClickListener(radioListener);
					anytimeRadio.setOnClickListener(radioListener);
					
					// A three-month flag other than "1" disables both the credit and SBL boxes;
					// the other two flags disable only the credit box, so credit needs all three
					// flags set to "1".
					if(openOver3MonthFlag.equals("1")){
						openOver3MonthCheckBox.setChecked(true);
						open3MonthSecondCheckBox.setChecked(true);
						checkedStates[0] = true;
					}else {
						openOver3MonthCheckBox.setChecked(false);
						open3MonthSecondCheckBox.setChecked(false);
						checkedStates[0] = false;
						creditCheckBox.setEnabled(false);
						sblAccountCheckBox.setEnabled(false);
					}
					
					if(over10OrdersFlag.equals("1")) {
						over10OrdersCheckBox.setChecked(true);
						checkedStates[1] = true;
					}
				    else{
				    	over10OrdersCheckBox.setChecked(false);
				    	checkedStates[1] = false;
				    	creditCheckBox.setEnabled(false);
				    }
					
					if(tradeOver250kFlag.equals("1")) {
						tradeOver250kCheckBox.setChecked(true);
						checkedStates[2] = true;
					}
				    else{
				    	tradeOver250kCheckBox.setChecked(false);
				    	checkedStates[2] = false;
				    	creditCheckBox.setEnabled(false);
				    }
					
					// 設定狀態check
					if(LoanSession.getInstance().amount.equals("1")){
						creditAccountCode = "0";
						creditCheckBox.setChecked(true);
						creditCheckBox.setEnabled(false);
					}
					
					if(LoanSession.getInstance().term.equals("1")) {
						sblAccountCode = "0";
						sblAccountCheckBox.setChecked(true);
						sblAccountCheckBox.setEnabled(false);
					}
					
					if(LoanSession.getInstance().rate.equals("1")) {
						unlimitedAccountCode = "0";
						unlimitedAccountCheckBox.setChecked(true);
						unlimitedAccountCheckBox.setEnabled(false);
					}
					
					// 設定狀態燈告示及枉為disable告示
					if(statusList.length > 0){
						for(int i=0; i<statusList.length; i++){
							if (statusValues[i].equals("1")){
								creditAccountCode = "0";
								creditCheckBox.setChecked(true);
								creditCheckBox.setEnabled(false);
								creditStatusText.setVisibility(View.VISIBLE);
								creditConditionLayout.setVisibility(View.GONE);
							}else if (statusValues[i].equals("2")){
								sblAccountCode = "0";
								sblAccountCheckBox.setChecked(true);
								sblAccountCheckBox.setEnabled(false);
								sblStatusText.setVisibility(View.VISIBLE);
								sblConditionLayout.setVisibility(View.GONE);
							}else if (statusValues[i].equals("3")){
								unlimitedAccountCode = "0";
								unlimitedAccountCheckBox.setChecked(true);
								unlimitedAccountCheckBox.setEnabled(false);
								anyStatusText.setText("已開立股票便利金帳戶");
							}
						}
					}
					
					// 設定分公司
					if(dataLoaded == 0) {
						// Values are checked both for null and for the literal text "null"; a
						// valid single-branch source gives exactly one button with id 0.
						if(branchCodes[0] != null && branchNames[0] != null && !branchCodes[0].equals("null") && !branchNames[0].equals("null")){
							HashMap<String, String> unit0 = new HashMap<String, String>();
							HashMap<String, String> unit1 = new HashMap<String, String>();
							
							unit0.put(branchNames[0], branchCodes[0]);
							unit1.put(branchCodes[0], branchExtras[0]);
							
							branchButtons = new RadioButton[1];
							
							unitMap.put("Unit0", unit0);
							unitMap.put("Unit1", unit1);
							
							branchButtons[0] = new RadioButton(getActivity());
							branchButtons[0].setId(0);
							branchButtons[0].setText(branchNames[0]);
							branchButtons[0].setVisibility(View.VISIBLE);
							branchButtons[0].setTextColor(Color.BLACK);
							branchRadioGroup.addView(branchButtons[0]);
						}else if(branchIds[0] != null && branchLabels[0] != null && !branchIds[0].equals("null") && !branchLabels[0].equals("null")){
							branchButtons = new RadioButton[1];
							
							// Builds one button per row; for example, with three `branchIds`,
							// buttons get ids 0, 1 and 2, and both maps get three entries.
							int totalRows = branchIds.length;
							branchButtons = new RadioButton[totalRows];
							HashMap<String, String> unit0 = new HashMap<String, String>();
							HashMap<String, String> unit1 = new HashMap<String, String>();
							for(int i=0; i<totalRows; i++) {
								unit0.put(branchLabels[i], branchIds[i]);
								unit1.put(branchIds[i], branchExtraValues[i]);
								branchButtons[i] = new RadioButton(getActivity());
								branchButtons[i].setId(i);
								branchButtons[i].setText(branchLabels[i]);
								branchButtons[i].setVisibility(View.VISIBLE);
								branchButtons[i].setTextColor(Color.BLACK);
								branchRadioGroup.addView(branchButtons[i]);
							}
							unitMap.put("Unit0", unit0);
							unitMap.put("Unit1", unit1);
						}else{
							// With neither source valid, a single disabled button with id -1 is
							// shown and `unitMap` stays empty.
							branchButtons = new RadioButton[1];
							branchButtons[0] = new RadioButton(getActivity());
							branchButtons[0].setId(-1);
							branchButtons[0].setText("查無分公司");
							branchButtons[0].setVisibility(View.VISIBLE);
							branchButtons[0].setTextColor(Color.BLACK);
							branchButtons[0].setEnabled(false);
							branchRadioGroup.addView(branchButtons[0]);
						}
						// From here on, the query chain and the branch setup are skipped for every
						// instance, because the flag is static.
						dataLoaded = 1;
					}
				}
				break;
				
			case 9004:
				isSuccess = msg.arg1;
				message = (String)msg.obj;
				if(isSuccess == 0) {
					// 將dialog關閉
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
						progressDialog = null;
					}
					Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
				}
				else { 
					// 更新狀態
					updateStatus(dataLoaded);
				}
				break;
				
			case 9005:
				isSuccess = msg.arg1;
				message = (String)msg.obj;
				if(isSuccess == 0) {
					// 將dialog關閉
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
						progressDialog = null;
					}
					Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
				}
				else { 
					// Detaching and attaching the fragment makes `onCreateView` run again, which
					// rebuilds the views and listeners, and then 9006 is queued.
					FragmentTransaction ft = getParentFragmentManager().beginTransaction();
					// 重新整理此Fragment
					ft.detach(QualificationFragment.this);
					ft.attach(QualificationFragment.this);
					ft.commit();
					messageHandler.sendMessage(messageHandler.obtainMessage(9006));
				}
				break;
			case 9006:	
				// 將dialog關閉
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				
				// Setting `stepAmounts[0]` to 1 marks this step as done, which makes later
				// `loadData` calls do nothing; the cast requires the host activity to be
				// `LoanOpenActivity`.
				LoanSession.getInstance().currentStep = 1;
				LoanSession.getInstance().stepAmounts[0] = 1;
				((LoanOpenActivity)getActivity()).viewPager.setCurrentItem(1);
				break;
			}
		}
	};
	
	// 送出Step1 / 更新狀態
	private void updateStatus(int dataFlag) {
		
		// Sends the step-one completion with status "1" and the current `loanId` from
		// `LoanSession`; `dataFlag` is not read, and the callback is given only the fragment.
		LoanSendData loanSendData = new LoanSendData();
		loanSendData.Program = "/OpenAccount/Credit/S0001";	
		loanSendData.idno = SessionManager.getInstance().userAccount;
		loanSendData.onlineid = LoanSession.getInstance().loanId;
		loanSendData.status = "1";
		loanSendData.clientip = AppConfig.getInstance().getLocalIp();
		loanSendData.token = SessionManager.getInstance().getSessionId();
		
		String loanReqJson = StringHelpers.loanDataToJson(loanSendData);
		
		HttpRequest httpRequest = StringHelpers.createItemAfterCall(session, "QualificationFragment", "updateStatus", 
				"---更新狀態 Request---", "QualificationFragment");
		httpRequest.setPostRequest(gatewayUrl, loanReqJson);
		httpRequest.stringCallback = new StatusUpdateCallback(this);
		httpRequest.start();
	}
	
}
