/*
 * Shows and edits a trust customer's basic profile form. onCreateView binds the widgets, hides
 * rows the form does not use, and fills the education, marriage and company-area spinners from
 * paired string-array resources into lookupTables. It attaches a watcher or listener to most
 * inputs and posts a request for the nationality, occupation and job-position options. The rest of
 * the work runs through handler, keyed by message code: filling the form from TrustSession's
 * customer data, showing alerts, posting a consent status update, moving the host pager, and
 * applying picker results. custData holds the values that pickers write, and progressDialog is
 * shared between showProgress and dismissProgress.
 */
package app.trust.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.velrilio.capitalmobiwizard.R;
import com.velrilio.capitalmobiwizard.futureJsonFormat.InputData;
import com.velrilio.capitalmobiwizard.trustjsonFormat.SendData;
import com.velrilio.capitalmobiwizard.trustjsonFormat.SendResult;
import com.velrilio.capitalmobiwizard.trustjsonFormat.TrustCustData;
import com.velrilio.capitalmobiwizard.trustopen.TrustOpenActivity;
import com.google.gson.Gson;

import app.cert.AppConfig;
import app.cert.LogCenter;
import app.cert.SessionManager;
import app.ddl.StringPairList;
import app.http.CommonUtils;
import app.http.HttpRequest;
import app.http.TrustSession;
import app.radio.GarsaRexSpinnerAdapter;
import app.radio.RadioGroupAdapter;
import app.strings.StringHelpers;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 信託資料 -> 客戶基本資料
 */
public class TrustProfileFragment extends Fragment {

	public static TrustProfileFragment instance;

	public View rootView = null;

	/**
	 * Display names backing the education spinner adapter. They are appended in resource order, so
	 * a list position equals a spinner position.
	 */
	public ArrayList<String> educationNames = new ArrayList<String>(); // 教育程度Spinner
	public ArrayList<String> marriageNames = new ArrayList<String>();// 婚姻狀況Spinner
	public ArrayList<String> companyAreaNames = new ArrayList<String>();// 公司地址區Spinner
	/**
	 * These widgets are bound in onCreateView, and handler writes to them directly, so any handler
	 * message that touches them must arrive after the view exists.
	 */
	public EditText nameEdit, englishNameEdit, idEdit, birthYearEdit, birthMonthEdit, birthDayEdit,
			cellPhoneEdit, homePhoneAreaEdit, homePhoneEdit, homeFaxAreaEdit, homeFaxEdit, emailEdit,
			residenceZipEdit, residenceAddressEdit, communicationZipEdit, communicationAddressEdit,
			companyEdit, companyPhoneAreaEdit, companyPhoneEdit, companyPhoneExtensionEdit,
			emergencyNameEdit, emergencyMobileEdit, emergencyPhoneAreaEdit, emergencyPhoneEdit,
			introducerNameEdit, introducerHomeAreaEdit, introducerHomeEdit, introducerMobileEdit;
	public Spinner educationSpinner, marriageSpinner, companyAreaSpinner;
	public RadioGroup sexGroup, introducerGroup;

	public RadioButton maleRadio, femaleRadio;
	public CheckBox nationalityCheck, sameAddressCheck, electronicStatementCheck;
	public TextView introducerNameTitle, introducerNationalityTitle, introducerNationalityText,
			introducerHomeTitle, introducerMobileTitle, occupationText, officePostText;

	public LogCenter logger;

	public Button nextButton;// 下一步按鈕

	public ProgressDialog progressDialog;

	/**
	 * Dismisses only a dialog that is currently showing, then clears the field so a second call
	 * does nothing. A dialog that was created but never shown keeps its reference.
	 */
	public static void dismissProgress(TrustProfileFragment fragment) {
		if (fragment.progressDialog != null
				&& fragment.progressDialog.isShowing()) {
			fragment.progressDialog.dismiss();
			fragment.progressDialog = null;
		}
	}

	// 國籍的list
	public StringPairList relationCountryList;
	// 職業選項的list
	public StringPairList workTypeList;
	// 服務單位的list
	public StringPairList workSubtypeList;

	/**
	 * lookupTables keys are a category prefix plus one of these suffixes: "education", "Marriage"
	 * (capital M) or "companyArea". The keyMap entry maps a display name to its code value. The
	 * indexMap entry maps a code value to a spinner position stored as a string, which handler
	 * parses back with Integer.valueOf or parseInt.
	 */
	public String keyMapSuffix = "keyMap";
	public String indexMapSuffix = "indexMap";
	public HashMap<String, HashMap<String, String>> lookupTables = new HashMap<String, HashMap<String, String>>();

	/**
	 * Scratch references that onCreateView reassigns for each category in turn. After onCreateView
	 * finishes, they point at the company-area maps.
	 */
	public HashMap<String, String> nameToValue;
	public HashMap<String, String> valueToIndex;

	/**
	 * The working values that picker results (5001), the refresh cases 9005–9007 and
	 * showSelectionDialog read and write. Case 9001 instead reads the customer held by
	 * TrustSession into a local variable.
	 */
	public TrustCustData custData = new TrustCustData();

	public TrustProfileFragment() {

	}

	/**
	 * 處理顯示訊息的dialog、載入客戶資料、選項結果與跳頁
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Closes any progress dialog and shows obj as the alert text, with arg1 passed through
			// as the dialog's first argument. The status callback below sends 2 on success and 1
			// on failure.
			case 2001:
				dismissProgress(TrustProfileFragment.this);
				// 顯示訊息的dialog
				CommonUtils.showAlertDialog(msg.arg1, null, (String) msg.obj,
						getActivity());
				break;
			// Copies the session customer into the form. If TrustSession holds no customer,
			// nothing changes.
			case 9001: {
				TrustCustData cust = TrustSession.getInstance().custData;
				if (cust != null) {
					nameEdit.setText(cust.cbrief_);

					englishNameEdit.setText(cust.ename_.toUpperCase());

					// 英文姓名
					String engName = TrustSession.getInstance().errorMsg;
					if (engName != null && !engName.equals("")) {
						englishNameEdit.setText(engName.toUpperCase());
					}

					// The ID box shows the session account, and sex_ is overwritten with the
					// account's second character. For an account like "A1…", sex_ becomes "1",
					// which checks the male radio below.
					if (cust.id_ != null && !cust.id_.equals("")
							&& SessionManager.getInstance().userAccount != null) {
						idEdit.setText(SessionManager.getInstance().userAccount);
						cust.sex_ = SessionManager.getInstance().userAccount
								.substring(1, 2);
					}

					// Needs at least three "-" parts and a day part of two or more characters, or
					// this throws out of handleMessage. For example, "1980-05-17T00:00:00" fills
					// 1980, 05 and 17.
					String mingdate[] = cust.birthday_.split("-");
					birthYearEdit.setText(mingdate[0]);
					birthMonthEdit.setText(mingdate[1]);
					birthDayEdit.setText(mingdate[2].substring(0, 2));

					cellPhoneEdit.setText(cust.cellphone_);

					// 性別
					try {
						// Only "1" and "2" pick a radio. Any other value leaves both radios as
						// they were.
						if (cust.sex_ != null)
							if (cust.sex_.equals("1"))
								maleRadio.setChecked(true);
							else if (cust.sex_.equals("2"))
								femaleRadio.setChecked(true);
					} catch (Exception e) {
						e.printStackTrace();
					}

					// 連絡電話
					String area = "";
					String tel = "";
					try {
						area = cust.con_tel_.substring(0,
								cust.con_tel_.indexOf("-"));
						tel = cust.con_tel_.substring(
								cust.con_tel_.indexOf("-") + 1,
								cust.con_tel_.length());
					} catch (Exception e) {
						area = cust.con_tel_;
						tel = "";
					}
					homePhoneAreaEdit.setText(area);
					homePhoneEdit.setText(tel);

					// 傳真
					area = "";
					tel = "";
					try {
						area = cust.con_fax_.substring(0,
								cust.con_fax_.indexOf("-"));
						tel = cust.con_fax_.substring(
								cust.con_fax_.indexOf("-") + 1,
								cust.con_fax_.length());
					} catch (Exception e) {
						area = cust.con_fax_;
						tel = "";
					}
					homeFaxAreaEdit.setText(area);
					homeFaxEdit.setText(tel);

					emailEdit.setText(cust.email_);

					// 國籍
					if (cust.country_ == null || cust.country_.equals("")) {
						cust.country_ = "";
						nationalityCheck.setChecked(false);
					} else {
						cust.country_ = "TW";
						nationalityCheck.setChecked(true);
					}

					// 戶籍郵遞區號
					residenceZipEdit.setText(cust.reg_zip_);
					// 戶籍地址
					residenceAddressEdit.setText(cust.reg_addr_);
					// 通訊郵遞區號
					communicationZipEdit.setText(cust.con_zip_);
					// 通訊地址
					communicationAddressEdit.setText(cust.con_addr_);

					// 檢查戶籍地址與通訊地址是否相同
					if (cust.reg_zip_.equals(cust.con_zip_)
							&& cust.reg_addr_.equals(cust.con_addr_)) {
						sameAddressCheck.setChecked(true);
					}
					// 婚姻狀況
					if (cust.marry_ != -1)
						if (lookupTables.get("Marriage" + indexMapSuffix)
								.containsKey(String.valueOf(cust.marry_))) {
							int marrySpinnerIndex = Integer
									.valueOf(lookupTables.get("Marriage"
											+ indexMapSuffix).get(
											String.valueOf(cust.marry_)));
							marriageSpinner.setSelection(marrySpinnerIndex, true);
						} else {
							cust.marry_ = -1;
						}

					// 教育程度
					if (cust.edu_ != -1)
						if (lookupTables.get("education" + indexMapSuffix)
								.containsKey(String.valueOf(cust.edu_))) {
							int eduSpinnerIndex = Integer.valueOf(lookupTables
									.get("education" + indexMapSuffix).get(
											String.valueOf(cust.edu_)));
							educationSpinner.setSelection(eduSpinnerIndex, true);
						} else {
							cust.edu_ = -1;
						}

					// 職業類別
					if (workTypeList != null && workTypeList.size() > 0) {
						if (cust.worktp_ != -1 && workTypeList.indexOfValue(String.valueOf(cust.worktp_)) >= 0) {
							String key = workTypeList.getKeyByValue(String.valueOf(cust.worktp_));
							if (custData.worktp_ == 22 && custData.worktp_other_ != null
									&& custData.worktp_other_.length() > 0)
								occupationText.setText(StringHelpers.newBuilderWithPair(key, "：").append(custData.worktp_other_).toString());
							else {
								occupationText.setText(key);
							}
						} else {
							cust.worktp_ = -1;
						}
					}

					// 服務單位
					if (workSubtypeList != null && workSubtypeList.size() > 0) {
						if (cust.work_subtp_ != null && cust.work_subtp_.length() > 0) {
							if (workSubtypeList.values.indexOf(String.valueOf(cust.work_subtp_)) >= 0) {
								officePostText.setText(workSubtypeList.getKeyByValue(String.valueOf(cust.work_subtp_)));
							} else {
								cust.work_subtp_ = "";
							}
						} else {
							cust.work_subtp_ = "";
						}
					}

					// 公司名稱
					companyEdit.setText(cust.serv_);
					// 公司電話
					area = "";
					tel = "";
					String cos_tel = "";
					try {
						if (cust.office_tel_.contains("(")
								&& cust.office_tel_.contains(")")) {
							area = cust.office_tel_.substring(
									cust.office_tel_.indexOf("(") + 1,
									cust.office_tel_.indexOf(")"));
							tel = cust.office_tel_.substring(
									cust.office_tel_.indexOf(")") + 1,
									cust.office_tel_.length());
						} else if (cust.office_tel_.contains("-")) {
							area = cust.office_tel_.substring(0,
									cust.office_tel_.indexOf("-"));
							tel = cust.office_tel_.substring(
									cust.office_tel_.indexOf("-") + 1,
									cust.office_tel_.length());
						}
						if (tel.contains("#")) {
							cos_tel = tel.substring(
									tel.indexOf("#") + 1, tel.length());
							tel = tel.substring(0, tel.indexOf("#"));
						}
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					companyPhoneAreaEdit.setText(area);
					companyPhoneEdit.setText(tel);
					companyPhoneExtensionEdit.setText(cos_tel);

					// 公司地址區
					if (cust.office_addr_ != null)
						if (lookupTables.get("companyArea" + indexMapSuffix)
								.containsKey(cust.office_addr_)) {
							int companySpinnerIndex = Integer.parseInt(lookupTables.get("companyArea"
									+ indexMapSuffix).get(cust.office_addr_));
							companyAreaSpinner.setSelection(companySpinnerIndex, true);
						} else {
							cust.office_addr_ = "";
						}

					// 初始化聯絡人
					if (cust.relation_cname5_ != null
							&& cust.relation_cname5_.length() > 0) {
						if (introducerGroup.getCheckedRadioButtonId() != R.id.fopen_profile_rb_have) {
							((RadioButton) introducerGroup.getChildAt(0))
									.setChecked(true);
							setIntroducerEnabled(true);
						}
						introducerNameEdit.setText(cust.relation_cname5_);
					}

					// 聯絡人電話
					if (cust.relation_con_tel5_ != null) {
						area = "";
						tel = "";
						try {
							if (cust.relation_con_tel5_.contains("(")
									&& cust.relation_con_tel5_.contains(")")) {
								area = cust.relation_con_tel5_.substring(
										cust.relation_con_tel5_.indexOf("(") + 1,
										cust.relation_con_tel5_.indexOf(")"));
								tel = cust.relation_con_tel5_.substring(
										cust.relation_con_tel5_.indexOf(")") + 1,
										cust.relation_con_tel5_.length());
							} else if (cust.relation_con_tel5_.contains("-")) {
								area = cust.relation_con_tel5_.substring(0,
										cust.relation_con_tel5_.indexOf("-"));
								tel = cust.relation_con_tel5_.substring(cust.relation_con_tel5_.indexOf("-") + 1,
										cust.relation_con_tel5_.length());
							}
							if (tel.contains("#")) {
								tel = tel.substring(0, tel.indexOf("#"));
							}
							if (introducerGroup.getCheckedRadioButtonId() != R.id.fopen_profile_rb_have) {
								((RadioButton) introducerGroup
										.getChildAt(0)).setChecked(true);
								setIntroducerEnabled(true);
							}
							introducerHomeAreaEdit.setText(area);
							introducerHomeEdit.setText(tel);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// 初始化聯絡人手機
					if (cust.relation_mobile5_ != null
							&& cust.relation_mobile5_.length() > 0) {
						if (introducerGroup.getCheckedRadioButtonId() != R.id.fopen_profile_rb_have) {
							((RadioButton) introducerGroup.getChildAt(0))
									.setChecked(true);
							setIntroducerEnabled(true);
						}
						introducerMobileEdit.setText(cust.relation_mobile5_);
					}
					// 初始化聯絡人國籍
					if (relationCountryList != null
							&& relationCountryList.size() > 0) {
						if (cust.relation_country5_ != null
								&& cust.relation_country5_.length() > 0) {
							if (introducerGroup.getCheckedRadioButtonId() != R.id.fopen_profile_rb_have) {
								((RadioButton) introducerGroup
										.getChildAt(0))
										.setChecked(true);
								setIntroducerEnabled(true);
							}
							String strCountry = relationCountryList.getKeyByValue(custData.relation_country5_);
							if (strCountry != null)
								introducerNationalityText.setText(strCountry);
						}
					}

					// Unlike the home phone, a number with no "-" throws before area is assigned,
					// so both emergency phone boxes end up empty.
					emergencyNameEdit.setText(cust.relation_cname_);
					emergencyMobileEdit.setText(cust.relation_mobile_);
					area = "";
					tel = "";
					try {
						area = cust.relation_con_tel_.substring(0, cust.relation_con_tel_.indexOf("-"));
						tel = cust.relation_con_tel_.substring(cust.relation_con_tel_.indexOf("-") + 1,
								cust.relation_con_tel_.length());
					} catch (Exception e) {
						e.printStackTrace();
					}
					emergencyPhoneAreaEdit.setText(area);
					emergencyPhoneEdit.setText(tel);
				}
				break;
			}
			// Moves the host TrustOpenActivity's pager to index 4. The cast assumes that activity
			// is the host, and the move is skipped once the fragment is detached.
			case 9002: {
					dismissProgress(TrustProfileFragment.this);
					if (getActivity() != null)
					((TrustOpenActivity) getActivity()).viewPager
							.setCurrentItem(4);
				}
				break;
			// obj carries the status string to post, together with the session token and source
			// "app". The request goes to service URL slot 11 with Big5 enabled. The result comes
			// back through message 2001 instead of touching views here.
			case 9003: {
				String status = (String)msg.obj;

				TrustSession session = TrustSession.getInstance();
				String url = AppConfig.getInstance().getServiceUrl(11);

				SendData data = new SendData();

				data.goplusid = session.token;
				data.source = "app";

				data.status = status;

				// Kept final so the failure branch of the callback can log the exact body that was
				// sent.
				final String json = StringHelpers.sendDataToJson(data);

				HttpRequest request = StringHelpers.createItemAfterCall(logger, "TrustCustDataFragment",
						"mHandler.handleMessage.Msg_Format03",
						"---同意書簽署 Request---",
						"TrustCustDataFragment");
				request.useBig5 = true;

				request.setPostRequest(url, json);

				request.stringCallback = new HttpRequest.StringCallback() {

					@Override
					public void onStringResult(long id, String result) {
						String error = null;
						if (result != null) {
							try {
								// A response whose Rcode is "000" advances the session stage to 4.
								// Any other code reports Meg. A body that fails to parse, or lacks
								// Rcode, falls into the catch with the same error prefix.
								SendResult res = (new Gson()).fromJson(result, SendResult.class);
								if (res.Rcode.equals("000")) {
									logger.logInfo("TrustCustDataFragment", "Request result", "---同意書簽署 success---");
									TrustSession.getInstance().stage = 4;
								} else {
									error = "更新狀態失敗：" + res.Meg;
								}
							} catch (Exception e) {
								error = StringHelpers.appendExceptionMessage(e,
										StringHelpers.printStackTraceAndStart(e, "更新狀態失敗："));
							}
						} else {
							error = "更新狀態連線失敗，請稍候再試。";
						}

						if (error == null) {
							handler.sendMessage(handler.obtainMessage(
									2001,
									2,
									0,
									"更新狀態成功！"
									));
						} else {
							StringHelpers.appendAndSend(
									StringHelpers.newBuilderWithTriple("error message:", error, ", json:"),
									json,
									logger, "TrustCustDataFragment", "HttpRequest fail"
									);

							handler.sendMessage(handler.obtainMessage(
									2001,
									1,
									0,
									error
									));
						}
					}
				};
				request.start();
				break;
			}
			// After the notice is confirmed, 9003 with status "4" is queued before 9002. The queue
			// handles them in that order, so the request starts before the page switch, but the
			// switch does not wait for its result.
			case 9004:
				dismissProgress(TrustProfileFragment.this);
				CommonUtils.showDialogWithListener(0, "提示", "提醒您，由於您之前的狀態為缺資料待補件，將會由此步驟重新Review",
						getActivity(), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						handler.sendMessage(handler.obtainMessage(9003, "4"));
						dialog.dismiss();
						handler.sendMessage(handler.obtainMessage(9002));
					}
				});
				break;
			// Refreshes the introducer nationality label only while the group's checked id is
			// R.id.trust_profile_rb_have and the options are loaded.
			case 9005:
				if (custData.relation_country5_ != null
						&& relationCountryList != null
						&& introducerGroup.getCheckedRadioButtonId() == R.id.trust_profile_rb_have) {
					String strCountry = relationCountryList.getKeyByValue(custData.relation_country5_);
					if (strCountry != null)
						introducerNationalityText.setText(strCountry);
				}
				break;
			// Codes below 11, a missing list or a code with no option all reset worktp_ to -1. For
			// example, worktp_ 5 becomes -1 and the label is left unchanged.
			case 9006: {
				if (custData.worktp_ >= 11 && workTypeList != null) {
					String strWorkTp = workTypeList.getKeyByValue(String.valueOf(custData.worktp_));
					if (strWorkTp != null) {
						if (custData.worktp_ == 22 && custData.worktp_other_ != null
								&& custData.worktp_other_.length() > 0) {
							occupationText.setText(StringHelpers.newBuilderWithPair(strWorkTp, "：").append(custData.worktp_other_).toString());
						} else {
							occupationText.setText(strWorkTp);
						}
					}
					else
						custData.worktp_ = -1;
				}
				else
					custData.worktp_ = -1;
			}
				break;
			// Refreshes the job-position label when a sub-type is set. The progress dialog is
			// closed on every path through this case.
			case 9007: {
				if (custData.work_subtp_ != null && custData.work_subtp_.length() > 0) {
					if (workSubtypeList != null) {
						String strWorkSubTp = workSubtypeList.getKeyByValue(String.valueOf(custData.work_subtp_));
						if (strWorkSubTp != null)
							officePostText.setText(strWorkSubTp);
					}
				}

				dismissProgress(TrustProfileFragment.this);
				break;
			}
			// 選擇視窗的結果：0=國籍、1=職業類別、2=職務類別
			case 5001:
				int button = msg.arg2;
				String alertMsg = (String ) msg.obj;
				if(alertMsg!=null){
					if(button == 0 && relationCountryList != null){
						introducerNationalityText.setText(alertMsg);
						custData.relation_country5_ = relationCountryList.getValueByKey(alertMsg);
					}
					if(button == 1 && workTypeList != null){
						// parseInt of the value mapped to the chosen key. A key with no mapping
						// makes parseInt throw.
						custData.worktp_ = Integer.parseInt(workTypeList.getValueByKey(alertMsg));
						if(custData.worktp_==22&&custData.worktp_other_!=null&&custData.worktp_other_.length()>0)
							alertMsg = StringHelpers.newBuilderWithPair(alertMsg, "：").append(custData.worktp_other_).toString();
					    occupationText.setText(alertMsg);
					    // Codes 35 and 21 fill company with "無" and lock it. If the sub-type
					    // options contain "無", they also select it and lock that label. Any other
					    // code clears those "無" placeholders back to "" and "請選擇" and unlocks both
					    // fields.
					    if(custData.worktp_ == 35 || custData.worktp_ == 21){
					    	String spinner = workSubtypeList.keys.indexOf("無") >= 0 ?"無" :null;
					    	if(spinner!=null){
								officePostText.setText(spinner);
								custData.work_subtp_ = workSubtypeList
										.getValueByKey(spinner);
								officePostText.setEnabled(false);
							}
					    	companyEdit.setText("無");
						    companyEdit.setEnabled(false);
					    }
					    else{
					    	if (StringHelpers.textEquals(companyEdit, "無"))
					    		companyEdit.setText("");
							if (officePostText.getText().toString().equals("無"))
								officePostText.setText("請選擇");

				    		companyEdit.setEnabled(true);
				    		officePostText.setEnabled(true);
					    }
					}
					if(button == 2 && workSubtypeList != null){
						officePostText.setText(alertMsg);
						custData.work_subtp_ = workSubtypeList.getValueByKey(alertMsg);
					}
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 顯示選擇視窗：0=國籍、1=職業類別、2=職務類別
	 */
	public static void showSelectionDialog(TrustProfileFragment fragment, String title, int type) {
		AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getContext());
		View view = fragment.getActivity().getLayoutInflater().inflate(R.layout.dialog_radio_list, null);
		builder.setView(view);
		ListView listView = (ListView) view.findViewById(R.id.listView);
		ArrayList<String> list = new ArrayList<String>();
		HashMap<String, String> otherMap = new HashMap<String, String>();
		int selectedIndex = -1;
		if (type == 0 && fragment.relationCountryList != null) {
			list = fragment.relationCountryList.keys;
			if (fragment.custData.relation_country5_ != null && fragment.custData.relation_country5_.length() > 0) {
				selectedIndex = fragment.relationCountryList.indexOfValue(fragment.custData.relation_country5_);
			}
		} else if (type == 1 && fragment.workTypeList != null) {
			list = fragment.workTypeList.keys;
			if (fragment.custData.worktp_ != -1) {
				selectedIndex = fragment.workTypeList.indexOfValue(String.valueOf(fragment.custData.worktp_));
			}
			// 職業類別「其他」的輸入內容
			if (fragment.workTypeList.getKeyByValue("22") != null) {
				otherMap.put(fragment.workTypeList.getKeyByValue("22"), "");
				if (fragment.custData.worktp_other_ != null && fragment.custData.worktp_other_.length() > 0) {
					otherMap.put(fragment.workTypeList.getKeyByValue("22"), fragment.custData.worktp_other_);
				} else {
					otherMap.put(fragment.workTypeList.getKeyByValue("22"), "");
				}
			}
		} else if (type == 2) {
			if (fragment.workSubtypeList != null) {
				list = fragment.workSubtypeList.keys;
				if (fragment.custData.work_subtp_ != null && fragment.custData.work_subtp_.length() > 0) {
					selectedIndex = fragment.workSubtypeList.values.indexOf(String.valueOf(fragment.custData.work_subtp_));
				}
			}
		}
		RadioGroupAdapter adapter = new RadioGroupAdapter(fragment.getContext(), list, otherMap, selectedIndex, 10);
		listView.setAdapter(adapter);
		builder.setTitle(title);
		builder.setPositiveButton(R.string.btn_confirm, new PickerItemClickListener(fragment, adapter, type));
		// When the nationality picker already has a value, the negative button becomes a clear
		// action. Otherwise it only cancels.
		if (type == 0 && fragment.custData.relation_country5_ != null && fragment.custData.relation_country5_.length() > 0) {
			builder.setNegativeButton(R.string.btn_clear, new RelationResetListener(fragment));
		} else {
			builder.setNegativeButton(R.string.btn_cancel, new DismissDialogListener(fragment));
		}
		AlertDialog dialog = builder.create();
		// The dialog is not shown while the activity is finishing. The window settings below are
		// still applied to the created dialog.
		if (!fragment.getActivity().isFinishing()) {
			dialog.show();
		}
		dialog.getWindow().clearFlags(131080);
		dialog.getWindow().setSoftInputMode(4);
	}

	/**
	 * Enables or disables the introducer inputs and recolours their titles: dark red when enabled,
	 * gray when disabled. The nationality value itself turns black or gray. getResources needs the
	 * fragment to be attached.
	 */
	public final void setIntroducerEnabled(boolean enable) {
		introducerNameEdit.setEnabled(enable);
		introducerNationalityText.setEnabled(enable);
		introducerHomeAreaEdit.setEnabled(enable);
		introducerHomeEdit.setEnabled(enable);
		introducerMobileEdit.setEnabled(enable);
		if(enable){
			introducerNameTitle.setTextColor(getResources().getColor(R.color.dark_red));
			introducerNationalityTitle.setTextColor(getResources().getColor(R.color.dark_red));
			introducerNationalityText.setTextColor(getResources().getColor(R.color.black));
			introducerHomeTitle.setTextColor(getResources().getColor(R.color.dark_red));
			introducerMobileTitle.setTextColor(getResources().getColor(R.color.dark_red));
		}else{
			introducerNameTitle.setTextColor(getResources().getColor(R.color.gray));
			introducerNationalityTitle.setTextColor(getResources().getColor(R.color.gray));
			introducerNationalityText.setTextColor(getResources().getColor(R.color.gray));
			introducerHomeTitle.setTextColor(getResources().getColor(R.color.gray));
			introducerMobileTitle.setTextColor(getResources().getColor(R.color.gray));
		}
	}

	/**
	 * 功能: 顯示等待中的dialog
	 * 說明：傳入string message
	 */
	public final void showProgress(String message) {
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setTitle("請稍候");
		progressDialog.setMessage(message);
		progressDialog.setCanceledOnTouchOutside(false);
		if (!getActivity().isFinishing())
			progressDialog.show();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The phone-style rows hidden below exist in the shared layout but this form does not use
		// them.
		rootView = inflater.inflate(R.layout.fragment_trust_personal_profile, container, false);
		logger = LogCenter.getInstance();
		AppConfig.getInstance();
		((TextView) rootView.findViewById(R.id.trust_profile_txt_fb)).setVisibility(View.GONE);
		((EditText) rootView.findViewById(R.id.trust_profile_edit_fb)).setVisibility(View.GONE);
		((TextView) rootView.findViewById(R.id.trust_profile_txt_line)).setVisibility(View.GONE);
		((EditText) rootView.findViewById(R.id.trust_profile_edit_line)).setVisibility(View.GONE);
		((TextView) rootView.findViewById(R.id.trust_profile_txt_isUSA)).setVisibility(View.GONE);
		((RadioGroup) rootView.findViewById(R.id.trust_profile_rdo_USA)).setVisibility(View.GONE);
		((TextView) rootView.findViewById(R.id.trust_profile_txt_emergencycompanyPhone)).setVisibility(View.GONE);
		((LinearLayout) rootView.findViewById(R.id.trust_profile_ll_emergencycompanyPhone)).setVisibility(View.GONE);
		((TextView) rootView.findViewById(R.id.trust_profile_txt_bil)).setVisibility(View.GONE);
		((Spinner) rootView.findViewById(R.id.trust_profile_spinner_bill)).setVisibility(View.GONE);
		// Name, ID and cellphone are display-only; handler fills them from session data.
		nameEdit = (EditText) rootView.findViewById(R.id.trust_profile_edit_name);
		nameEdit.setEnabled(false);
		englishNameEdit = (EditText) rootView.findViewById(R.id.trust_profile_edit_ename);
		idEdit = (EditText) rootView.findViewById(R.id.trust_profile_edit_id);
		idEdit.setEnabled(false);
		sexGroup = (RadioGroup) rootView.findViewById(R.id.trust_profile_rdo_sex);
		maleRadio = (RadioButton) rootView.findViewById(R.id.trust_profile_rdo_male);
		femaleRadio = (RadioButton) rootView.findViewById(R.id.trust_profile_rdo_female);
		introducerGroup = (RadioGroup) rootView.findViewById(R.id.trust_profile_rdo_Introducer);
		((TextView) rootView.findViewById(R.id.trust_profile_txt_birthday)).setText("生日(西元)");
		birthYearEdit = (EditText) rootView.findViewById(R.id.trust_profile_edit_birthday_Y);
		birthMonthEdit = (EditText) rootView.findViewById(R.id.trust_profile_edit_birthday_M);
		birthDayEdit = (EditText) rootView.findViewById(R.id.trust_profile_edit_birthday_D);
		introducerNameTitle = (TextView) rootView.findViewById(R.id.trust_profile_txt_introducerName_Title);
		introducerNameEdit = (EditText) rootView.findViewById(R.id.trust_profile_edit_IntroducerName);
		introducerNationalityTitle = (TextView) rootView.findViewById(R.id.trust_profile_txt_introducerNationality_Title);
		introducerNationalityText = (TextView) rootView.findViewById(R.id.trust_profile_txt_introducerNationality);
		// The placeholder text that the 5001 branch restores when a "無" job position is undone.
		introducerNationalityText.setText("請選擇");
		introducerHomeTitle = (TextView) rootView.findViewById(R.id.trust_profile_txt_IntroducerHome_Title);
		introducerHomeAreaEdit = (EditText) rootView.findViewById(R.id.trust_profile_edit_IntroducerHomeCode);
		introducerHomeEdit = (EditText) rootView.findViewById(R.id.trust_profile_edit_IntroducerHome);
		introducerMobileTitle = (TextView) rootView.findViewById(R.id.trust_profile_txt_IntroducerMobile_Title);
		introducerMobileEdit = (EditText) rootView.findViewById(R.id.trust_profile_edit_IntroducerMobile);
		// Introducer fields start disabled until handler or the radio listener enables them.
		setIntroducerEnabled(false);
		educationSpinner = (Spinner) rootView.findViewById(R.id.trust_profile_spinner_educate);
		marriageSpinner = (Spinner) rootView.findViewById(R.id.trust_profile_spinner_marry);
		cellPhoneEdit = (EditText) rootView.findViewById(R.id.trust_profile_edit_cellPhone);
		cellPhoneEdit.setEnabled(false);
		homePhoneAreaEdit = (EditText) rootView.findViewById(R.id.trust_profile_edit_homePhoneAddr);
		homePhoneEdit = (EditText) rootView.findViewById(R.id.trust_profile_edit_homePhone);
		homeFaxAreaEdit = (EditText) rootView.findViewById(R.id.trust_profile_edit_homeFaxCode);
		homeFaxEdit = (EditText) rootView.findViewById(R.id.trust_profile_edit_homeFax);
		emailEdit = (EditText) rootView.findViewById(R.id.trust_profile_edit_email);
		residenceZipEdit = (EditText) rootView.findViewById(R.id.trust_profile_edit_redidenceNo);
		residenceAddressEdit = (EditText) rootView.findViewById(R.id.trust_profile_edit_redidenceAddress);
		communicationZipEdit = (EditText) rootView.findViewById(R.id.trust_profile_edit_communicationNo);
		communicationAddressEdit = (EditText) rootView.findViewById(R.id.trust_profile_edit_communicationAddress);
		nationalityCheck = (CheckBox) rootView.findViewById(R.id.trust_profile_chk_nationality);
		sameAddressCheck = (CheckBox) rootView.findViewById(R.id.trust_profile_cb_rcSame);
		electronicStatementCheck = (CheckBox) rootView.findViewById(R.id.checkBox_Electronic_statement);
		occupationText = (TextView) rootView.findViewById(R.id.trust_profile_txt_occupation_value);
		officePostText = (TextView) rootView.findViewById(R.id.trust_profile_txt_office_post);
		companyEdit = (EditText) rootView.findViewById(R.id.trust_profile_edit_company);
		companyPhoneAreaEdit = (EditText) rootView.findViewById(R.id.trust_profile_edit_companyPhoneAddr);
		companyPhoneEdit = (EditText) rootView.findViewById(R.id.trust_profile_edit_companyPhone);
		companyPhoneExtensionEdit = (EditText) rootView.findViewById(R.id.trust_profile_edit_companyPhoneExtension);
		companyAreaSpinner = (Spinner) rootView.findViewById(R.id.trust_profile_edit_companyAddress);
		emergencyNameEdit = (EditText) rootView.findViewById(R.id.trust_profile_edit_emergencyContactName);
		emergencyMobileEdit = (EditText) rootView.findViewById(R.id.trust_profile_edit_emergencyContactCellPhone);
		emergencyPhoneAreaEdit = (EditText) rootView.findViewById(R.id.trust_profile_edit_emergencyContactHomePhoneAddr);
		emergencyPhoneEdit = (EditText) rootView.findViewById(R.id.trust_profile_edit_emergencyContactHomePhone);
		nextButton = (Button) rootView.findViewById(R.id.trust_profile_btn_next);

		// 教育程度
		nameToValue = StringHelpers.clearToNewMap(educationNames);
		valueToIndex = new HashMap<String, String>();
		String[] educationNameArray = getResources().getStringArray(R.array.trust_education_name);
		String[] educationValueArray = getResources().getStringArray(R.array.trust_education_value);
		for (int i = 0; i < educationNameArray.length; i++) {
			nameToValue.put(educationNameArray[i], educationValueArray[i]);
			StringHelpers.putConcatenated("", i, valueToIndex, educationValueArray[i]);
			educationNames.add(educationNameArray[i]);
		}
		// These keys must match the strings handler looks up, including the capital M in
		// "Marriage".
		lookupTables.put("education" + keyMapSuffix, nameToValue);
		lookupTables.put("education" + indexMapSuffix, valueToIndex);
		GarsaRexSpinnerAdapter educationAdapter = new GarsaRexSpinnerAdapter(getActivity().getApplicationContext(), educationNames);
		educationAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		educationAdapter.coloredText = false;
		educationSpinner.setAdapter(educationAdapter);
		educationAdapter.notifyDataSetChanged();

		// 婚姻狀況
		nameToValue = StringHelpers.clearToNewMap(marriageNames);
		valueToIndex = new HashMap<String, String>();
		String[] marriageNameArray = getResources().getStringArray(R.array.trust_marry_name);
		String[] marriageValueArray = getResources().getStringArray(R.array.trust_marry_value);
		for (int i = 0; i < marriageNameArray.length; i++) {
			nameToValue.put(marriageNameArray[i], marriageValueArray[i]);
			StringHelpers.putConcatenated("", i, valueToIndex, marriageValueArray[i]);
			marriageNames.add(marriageNameArray[i]);
		}
		lookupTables.put("Marriage" + keyMapSuffix, nameToValue);
		lookupTables.put("Marriage" + indexMapSuffix, valueToIndex);
		GarsaRexSpinnerAdapter marriageAdapter = new GarsaRexSpinnerAdapter(getActivity().getApplicationContext(), marriageNames);
		marriageAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		marriageAdapter.coloredText = false;
		marriageSpinner.setAdapter(marriageAdapter);
		marriageAdapter.notifyDataSetChanged();

		// 公司地址區
		nameToValue = StringHelpers.clearToNewMap(companyAreaNames);
		valueToIndex = new HashMap<String, String>();
		String[] companyAreaNameArray = getResources().getStringArray(R.array.trust_work_address);
		String[] companyAreaValueArray = getResources().getStringArray(R.array.trust_work_address_value);
		for (int i = 0; i < companyAreaNameArray.length; i++) {
			nameToValue.put(companyAreaNameArray[i], companyAreaValueArray[i]);
			StringHelpers.putConcatenated("", i, valueToIndex, companyAreaValueArray[i]);
			companyAreaNames.add(companyAreaNameArray[i]);
		}
		lookupTables.put("companyArea" + keyMapSuffix, nameToValue);
		lookupTables.put("companyArea" + indexMapSuffix, valueToIndex);
		GarsaRexSpinnerAdapter companyAreaAdapter = new GarsaRexSpinnerAdapter(getActivity().getApplicationContext(), companyAreaNames);
		companyAreaAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		companyAreaAdapter.coloredText = false;
		companyAreaSpinner.setAdapter(companyAreaAdapter);
		companyAreaAdapter.notifyDataSetChanged();

		// Forces upper case on typed input, matching the upper-cased text handler writes.
		englishNameEdit.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
		sameAddressCheck.setOnCheckedChangeListener(new SameAddressCheckListener(this));
		sexGroup.setOnCheckedChangeListener(new SexRadioListener(this));
		birthYearEdit.addTextChangedListener(new BirthdayYearWatcher(this));
		birthMonthEdit.addTextChangedListener(new BirthdayMonthWatcher(this));
		birthDayEdit.addTextChangedListener(new BirthdayDayWatcher(this));
		emailEdit.addTextChangedListener(new EmailTextWatcher(this));
		homePhoneAreaEdit.addTextChangedListener(new ConTelTextWatcher(this));
		homePhoneEdit.addTextChangedListener(new ConTelPrefixWatcher(this));
		homeFaxAreaEdit.addTextChangedListener(new ConFaxWatcher(this));
		homeFaxEdit.addTextChangedListener(new FaxWatcher(this));
		residenceZipEdit.addTextChangedListener(new ZipCodeWatcher(this));
		residenceAddressEdit.addTextChangedListener(new RegAddressWatcher(this));
		communicationZipEdit.addTextChangedListener(new ConZipCodeWatcher(this));
		communicationAddressEdit.addTextChangedListener(new ShortAddressWatcher(this));
		educationSpinner.setOnItemSelectedListener(new EducationSpinnerListener(this));
		marriageSpinner.setOnItemSelectedListener(new MarriageSpinnerListener(this));
		occupationText.setOnClickListener(new OccupationPickListener(this));
		officePostText.setOnClickListener(new JobPositionPickListener(this));
		introducerNationalityText.setOnClickListener(new NationalityPickListener(this));
		nationalityCheck.setOnClickListener(new CountryCheckListener(this));
		companyEdit.addTextChangedListener(new ServTextWatcher(this));
		companyAreaSpinner.setOnItemSelectedListener(new OfficeAreaSelectedListener(this));
		companyPhoneAreaEdit.addTextChangedListener(new OfficeTelWatcher(this));
		companyPhoneEdit.addTextChangedListener(new OfficeTelNumberWatcher(this));
		companyPhoneExtensionEdit.addTextChangedListener(new OfficeTelExtensionWatcher(this));
		introducerGroup.setOnCheckedChangeListener(new TrustProfileCheckListener(this));
		introducerNameEdit.addTextChangedListener(new RelationNameWatcher(this));
		introducerHomeAreaEdit.addTextChangedListener(new RelationPhoneWatcher(this));
		introducerHomeEdit.addTextChangedListener(new RelationPhoneReverseWatcher(this));
		introducerMobileEdit.addTextChangedListener(new RelationMobile5Watcher(this));
		emergencyNameEdit.addTextChangedListener(new RelationCnameWatcher(this));
		emergencyMobileEdit.addTextChangedListener(new RelationMobileWatcher(this));
		emergencyPhoneAreaEdit.addTextChangedListener(new RelationConTelWatcher(this));
		emergencyPhoneEdit.addTextChangedListener(new RelationConTelPrefixWatcher(this));
		// The electronic statement option is always on and cannot be changed.
		electronicStatementCheck.setChecked(true);
		electronicStatementCheck.setEnabled(false);
		nextButton.setOnClickListener(new NextButtonListener(this));

		// 查詢國籍、職業類別、職務類別選項
		InputData input = new InputData();
		input.idno = SessionManager.getInstance().userAccount;
		input.function = "3";
		input.ip = AppConfig.getInstance().getLocalIp();
		String json = StringHelpers.inputDataToJson(input);
		String url = AppConfig.getInstance().getSubServiceUrl(33);
		HttpRequest request = StringHelpers.createItemAfterCall(logger, "TrustCustDataFragment", "querySpinnerData",
				"---取得國籍、職業類別、職務類別選項 Request---",
				"TrustCustDataFragment");
		request.useBig5 = true;
		request.setPostRequest(url, json);
		request.stringCallback = new TrustCustOptionsCallback(this, json);
		request.start();
		return rootView;
	}

}
