/*
 * Runs a three-step form for opening an account: step 0 is the basic profile, step 1 is income,
 * assets and investment experience, and step 2 is a read-only confirmation page. The step field
 * decides which layout onCreateView inflates, which views it binds and which listeners it
 * attaches; populateFields then copies basicData and assetData into those views. Drop-down lists
 * come either from the static DdlCache or from a POST to sub-service 21, and each result reaches
 * the UI through handler messages. In those messages 9001 binds a list, 5001 applies a choice from
 * a picker dialog, 9002 to 9005 drive the save-and-advance flow, and 2001 reports an error. The
 * static helpers showOptionDialog, updateStatus and reloadFragment work on the fragment passed to
 * them, and the handler branches only touch views that are bound for the step that made the
 * request.
 */
package app.calsafen.callbacks;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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

import app.cert.AppConfig;
import app.cert.LogCenter;
import app.cert.TwidWebHelper;
import app.ddl.DdlCache;
import app.ddl.StringPairList;
import app.http.CommonUtils;
import app.http.HttpRequest;
import app.http.ServiceData;
import app.radio.GarsaRexSpinnerAdapter;
import app.radio.RadioGroupAdapter;
import app.strings.StringHelpers;

import com.velrilio.capitalmobiwizard.R;
import com.velrilio.capitalmobiwizard.futureJsonFormat.InputData;
import com.velrilio.capitalmobiwizard.futureJsonFormat.OutputData_custAssetData;
import com.velrilio.capitalmobiwizard.futureJsonFormat.OutputData_custBasicData;
import com.velrilio.capitalmobiwizard.futureJsonFormat.OutputData_ddlFormat;
import com.velrilio.capitalmobiwizard.calsafen.FutureOpeningActivity;
import com.velrilio.capitalmobiwizard.trustjsonFormat.SendResult;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

public class CalsaFenFragment extends Fragment {
	public static CalsaFenFragment instance;

	public AppConfig config;
	/**
	 * The ServiceData singleton picked up in onCreate; it supplies the ID, phone, online ID and
	 * workflow status used here.
	 */
	public ServiceData accountInfo;
	/**
	 * Taken from accountInfo in onCreate and read again in step 0 of populateFields. Handler cases
	 * and dialog choices write codes straight into it, so picked values are kept in this object
	 * rather than read back from the views.
	 */
	public OutputData_custBasicData basicData;
	/**
	 * Taken from accountInfo in onCreate; it supplies every step 1 field and most of the lower
	 * half of the confirmation page.
	 */
	public OutputData_custAssetData assetData;
	public LogCenter logger;
	/**
	 * Only dismissed in this class, in cases 9003 and 2001, and only when it is non-null and
	 * showing.
	 */
	public ProgressDialog progressDialog;

	public TwidWebHelper requestHelper;
	/**
	 * Built with the no-argument constructor, so it is tied to the looper of the thread that
	 * constructs the fragment. Request callbacks post here so that all view changes happen inside
	 * handleMessage.
	 */
	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			int category;
			String value;
			switch (msg.what) {
				// msg.obj is an Integer category. Values 4 to 8 match the function codes of
				// querySpinnerData; 9 to 11 restore the picked text for nationality, occupation
				// and job title. Each branch checks that its list is non-null before it touches
				// any view.
				case 9001:
					category = (Integer) msg.obj;

					// The adapter shows relationOptions.keys, and index 0 there is the placeholder
					// with value "-1". Because of that, indexOf on values gives the matching
					// spinner row: with keys [請選擇, A, B] and values [-1, x, y], a saved "y"
					// selects row 2.
					if (category == 4
							&& relationOptions != null) {
						relationAdapter = new GarsaRexSpinnerAdapter(getActivity(),
								relationOptions.keys);
						relationAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						relationAdapter.coloredText = false;
						urgentRelationSpinner.setAdapter(relationAdapter);

						String existingRelation = basicData.UrgentContactRelation;
						// A saved relation that is not in the list gives -1 and leaves the spinner
						// on its default row.
						if(existingRelation != null) {
							int position = relationOptions.values.indexOf(existingRelation);
							if(position >= 0)
							urgentRelationSpinner.setSelection(position);
						}
					}
					if (category == 5
							&& openReasonList != null) {
						openReasonAdapter = new GarsaRexSpinnerAdapter(getActivity(),
								openReasonList);
						openReasonAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						openReasonAdapter.coloredText = false;
						openReasonSpinner.setAdapter(openReasonAdapter);
						// The saved code is turned into its display text and then into a row index
						// through DdlCache. The row is only right if the DdlCache index for
						// "openReason" follows the order of openReasonList; querySpinnerData
						// builds both from the same ddl list.
						String openReason = basicData.OpenReason;
						if(openReason != null) {
							openReason = DdlCache.getKeyByValue("openReason", openReason);
							int position = DdlCache.getIndex("openReason", openReason);
							openReasonSpinner.setSelection(position);
						}
					}
					if (category == 6
							&& incomePersonalList != null) {
						incomePersonalAdapter = new GarsaRexSpinnerAdapter(getActivity(),
								incomePersonalList);
						incomePersonalAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						incomePersonalAdapter.coloredText = false;
						incomePersonalSpinner.setAdapter(incomePersonalAdapter);
						// Same lookup as category 5, using the "incomePersonal" cache and the
						// IncomeYear code.
						String incomePersonal = assetData.IncomeYear;
						if(incomePersonal != null) {
							incomePersonal = DdlCache.getKeyByValue("incomePersonal", incomePersonal);
							int position = DdlCache.getIndex("incomePersonal", incomePersonal);
							incomePersonalSpinner.setSelection(position);
						}
					}
					if (category == 7
							&& incomeFamilyList != null) {
						incomeFamilyAdapter = new GarsaRexSpinnerAdapter(getActivity(),
								incomeFamilyList);
						incomeFamilyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						incomeFamilyAdapter.coloredText = false;
						incomeFamilySpinner.setAdapter(incomeFamilyAdapter);
						// Same lookup as category 5, using the "incomeFamily" cache and the
						// IncomeYearHome code.
						String incomeFamily = assetData.IncomeYearHome;
						if(incomeFamily != null) {
							incomeFamily = DdlCache.getKeyByValue("incomeFamily", incomeFamily);
							int position = DdlCache.getIndex("incomeFamily", incomeFamily);
							incomeFamilySpinner.setSelection(position);
						}
					}
					if (category == 8
							&& assetTotalList != null) {
						assetTotalAdapter = new GarsaRexSpinnerAdapter(getActivity(),
								assetTotalList);
						assetTotalAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						assetTotalAdapter.coloredText = false;
						assetTotalSpinner.setAdapter(assetTotalAdapter);
						// Same lookup as category 5, using the "assetTotal" cache and the
						// AssetTotalAmt code.
						String assetTotal = assetData.AssetTotalAmt;
						if(assetTotal != null) {
							assetTotal = DdlCache.getKeyByValue("assetTotal", assetTotal);
							int position = DdlCache.getIndex("assetTotal", assetTotal);
							assetTotalSpinner.setSelection(position);
						}
					}

					// The saved nationality is only shown when the "have introducer" radio is
					// checked. An ID with no display text leaves the current label unchanged.
					if (category == 9
							&& introducerCountries != null
							&& introducerGroup.getCheckedRadioButtonId() == R.id.fopen_profile_rb_have) {
						value = basicData.IntroCountryID;
						if(value != null) {
							value = introducerCountries.getKeyByValue(value);
							if(value != null)
								introducerNationalitySelect.setText(value);
						}
					}
					// Occupation codes are numeric strings, and only codes 11 and up are shown
					// here: "5" is skipped and "22" is shown. For code "22", a non-empty
					// OccupationOther is added after a full-width colon, giving "<name>：<detail>".
					if (category == 10
							&& occupations != null) {
						value = basicData.Occupation;
						if (value != null && CommonUtils.isNumeric(value)) {
							int intValue = Integer.valueOf(value);
							if (intValue >= 11) {
								value = basicData.Occupation;
								value = occupations.getKeyByValue(value);
								if (value != null) {
									if (basicData.Occupation.equals("22")) {
										String description = basicData.OccupationOther;
										if (description != null && description.length() > 0)
											value = StringHelpers.newBuilderWithPair(value, "：").append(basicData.OccupationOther).toString();
									}
									occupationSelect.setText(value);
								}
							}
						}
					}
					// Turns the saved JobTitle code into its display text; an unknown code leaves
					// the "請選擇" label.
					if (category == 11
							&& jobTitles != null) {
						value = basicData.JobTitle;
						if(value != null) {
							value = jobTitles.getKeyByValue(value);
							if(value != null)
								officePostSelect.setText(value);
						}
					}
					break;
				// Save succeeded. On OK the next step depends on accountInfo's status. A status of
				// 3 or less is moved to 4 through updateStatus. Status 18 first shows the 9004
				// notice, which also updates to 4. Any other status goes straight to 9003.
				case 9002:
					CommonUtils.showDialogWithListener(2, null, "資料更新成功！", getActivity(), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (accountInfo.getStatus() <= 3)
								updateStatus(CalsaFenFragment.this, 4);
							else if (accountInfo.getStatus() == 18)
								handler.sendMessage(handler.obtainMessage(9004));
							else
								handler.sendMessage(handler.obtainMessage(9003));

							dialog.dismiss();
						}
					});
					break;

				// Closes any progress dialog and moves the pager to item 3. The cast means this
				// fragment must be hosted by FutureOpeningActivity.
				case 9003:
					if (progressDialog != null
							&& progressDialog.isShowing())
						progressDialog.dismiss();

					FutureOpeningActivity activity = (FutureOpeningActivity) getActivity();
					activity.viewPager.setCurrentItem(3);
					break;

				// Tells the user that a case waiting for missing documents will be reviewed again
				// from this step, then sets status 4 once the user confirms.
				case 9004:
					CommonUtils.showDialogWithListener(0, "提示", "提醒您，由於您之前的狀態為缺資料待補件，將會由此步驟重新Review", getActivity(), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							updateStatus(CalsaFenFragment.this, 4);
							dialog.dismiss();
						}
					});
					break;

				// Refills the views of the current step from basicData and assetData.
				case 9005:
					populateFields();
					break;

				// A choice from a picker: obj holds the chosen display text and arg2 holds the
				// picker category (0 nationality, 1 occupation, 2 job title), the same codes
				// showOptionDialog uses. A null obj is ignored.
				case 5001:
					String status = (String)msg.obj;
					category = msg.arg2;

					if(status != null) {
						if (category == 0
								&& introducerCountries != null) {
							introducerNationalitySelect.setText(status);

							// The display text is turned back into its code, and the code is what
							// is stored in basicData.
							String key = introducerCountries.getValueByKey(status);
							basicData.IntroCountryID = key;
						}
						if (category == 1
								&& occupations != null) {
							basicData.Occupation = occupations.getValueByKey(status);

							// For code "22" the free-text detail is added to the label in the same
							// "<name>：<detail>" form that case 9001 uses.
							if(basicData.Occupation.equals("22")) {
								String description = basicData.OccupationOther;
								if(description != null && description.length() > 0)
									status = StringHelpers.newBuilderWithPair(status, "：").append(basicData.OccupationOther).toString();
							}
							occupationSelect.setText(status);

							// For occupation codes "35" and "21", job title and office name are
							// forced to "無" and locked. The job title is only forced when
							// jobTitles contains "無". For any other code, a "無" left over from
							// such a choice is reset to empty or "請選擇" and both fields are
							// unlocked again.
							if(basicData.Occupation.equals("35")
									|| basicData.Occupation.equals("21")) {
								if (jobTitles.keys.indexOf("無") >= 0) {
									officePostSelect.setText("無");
									basicData.JobTitle = jobTitles.getValueByKey("無");
									officePostSelect.setEnabled(false);
								}

								officeNameEdit.setText("無");
								officeNameEdit.setEnabled(false);
							}
							else {
								if (StringHelpers.textEquals(officeNameEdit, "無"))
									officeNameEdit.setText("");

								if (officePostSelect.getText().toString().equals("無"))
									officePostSelect.setText("請選擇");

								officeNameEdit.setEnabled(true);
								officePostSelect.setEnabled(true);
							}
						}
						// Job title choice: shows the text and stores its code in
						// basicData.JobTitle.
						if (category == 2
								&& jobTitles != null) {
							officePostSelect.setText(status);

							String key = jobTitles.getValueByKey(status);
							basicData.JobTitle = key;
						}
					}
					break;

				// Error path: arg1 is passed through as the dialog type and obj as the message
				// text. querySpinnerData sends arg1 = 1.
				case 2001:
					if (progressDialog != null
							&& progressDialog.isShowing())
						progressDialog.dismiss();

					String message = (String) msg.obj;

					CommonUtils.showAlertDialog(msg.arg1, null, message, getActivity());
					break;
			}
		}
	};

	/**
	 * These three lists hold the DDL_ITEM display texts for the step 1 spinners. querySpinnerData
	 * refills them for categories 6, 7 and 8.
	 */
	public ArrayList<String> incomePersonalList = new ArrayList<>(); //年收入(個人)
	public ArrayList<String> incomeFamilyList = new ArrayList<>(); //前一年家庭年收入
	public ArrayList<String> assetTotalList = new ArrayList<>(); //總資產
	/**
	 * 0 is basic data, 1 is investment and 2 is confirmation. It is read by onCreateView,
	 * populateFields and reloadFragment, so it must be set before the view is rebuilt.
	 */
	public int step = 0;
	public int unusedCount = 0;

	/**
	 * Builds a single-choice list dialog for category 0 (countries), 1 (occupations) or 2 (job
	 * titles). numActive is the row of the saved code, or -1 when nothing is saved. OK hands the
	 * adapter and category to ItemDialogClickListener.
	 */
	public static void showOptionDialog(final CalsaFenFragment fragment, String title, final int category) {

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(fragment.getContext());
		LayoutInflater inflater = fragment.getActivity().getLayoutInflater();
		final View dialogView = inflater.inflate(R.layout.dialog_radio_list, null);
		alertDialog.setView(dialogView);

		final ListView list = (ListView) dialogView.findViewById(R.id.listView);
		// If the list for the category is null, or the category is something else, the dialog
		// opens with no rows.
		ArrayList<String> listData = new ArrayList<>();
		HashMap<String, String> initialText = new HashMap<>();
		int numActive = -1;
		if(category == 0
				&& fragment.introducerCountries != null) {
			listData = fragment.introducerCountries.keys;
			if(fragment.basicData.IntroCountryID != null
					&& fragment.basicData.IntroCountryID.length() > 0)
				numActive = fragment.introducerCountries.indexOfValue(fragment.basicData.IntroCountryID);
		}
		else if(category == 1
				&& fragment.occupations != null) {
			listData = fragment.occupations.keys;
			if(fragment.basicData.Occupation != null
					&& fragment.basicData.Occupation.length() > 0)
				numActive = fragment.occupations.indexOfValue(fragment.basicData.Occupation);
			// Adds an entry keyed by the display text of occupation code "22" to the adapter's
			// initial-text map. It holds the saved OccupationOther, or "" when there is none, so
			// that row starts with the earlier detail text.
			if(fragment.basicData.OccupationOther != null
					&& fragment.basicData.OccupationOther.length() > 0)
				initialText.put(fragment.occupations.getKeyByValue("22"), fragment.basicData.OccupationOther);
			else
				initialText.put(fragment.occupations.getKeyByValue("22"), "");
		}
		else if(category == 2
				&& fragment.jobTitles != null) {
			listData = fragment.jobTitles.keys;
			if(fragment.basicData.JobTitle != null
					&& fragment.basicData.JobTitle.length() > 0)
				numActive = fragment.jobTitles.indexOfValue(fragment.basicData.JobTitle);
		}
		RadioGroupAdapter adapter = new RadioGroupAdapter(fragment.getContext(), listData, initialText, numActive, -1);
		list.setAdapter(adapter);

		alertDialog.setTitle(title);
		alertDialog.setPositiveButton(R.string.btn_confirm, new ItemDialogClickListener(fragment, adapter, category));
		// When a country is already saved, the negative button becomes "clear" and removes it; in
		// every other case it is a plain cancel.
		if(category == 0 && fragment.basicData.IntroCountryID != null
				&& fragment.basicData.IntroCountryID.length() > 0)
			alertDialog.setNegativeButton(R.string.btn_clear, new ClearCountryListener(fragment));
		else
			alertDialog.setNegativeButton(R.string.btn_cancel, new DismissDialogListener(fragment));


		AlertDialog dialog = alertDialog.create();
		// The dialog is only shown while the activity is not finishing, but the window changes
		// below run on the created dialog in either case.
		if (!fragment.getActivity().isFinishing())
			dialog.show();
		// Clearing FLAG_NOT_FOCUSABLE and FLAG_ALT_FOCUSABLE_IM lets views inside the dialog take
		// focus and receive soft-keyboard input, and SOFT_INPUT_STATE_VISIBLE asks for the
		// keyboard when the window gains focus.
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	}

	/**
	 * Posts the online ID and the new status as JSON to sub-service 24. CalsaFenFragmentStatusUpdateCallback
	 * receives the status and the request JSON to handle the reply.
	 */
	public static void updateStatus(final CalsaFenFragment fragment, int newStatus) {
		String url_setData = AppConfig.getInstance().getSubServiceUrl(24);

		InputData inputData = new InputData();

		inputData.onlineid = fragment.accountInfo.getOnlineID();
		// The status travels as its decimal text, so newStatus 4 is sent as "4".
		inputData.status = String.valueOf(newStatus);

		final String json = StringHelpers.inputDataToJson(inputData);
		// Log entries for this request are tagged FuturePresonalProfileFragment, not with this
		// class name.
		HttpRequest request = StringHelpers.createItemAfterCall(fragment.logger, "FuturePresonalProfileFragment", "updateStatus", "---更新狀態 Request---", "FuturePresonalProfileFragment");
		request.useBig5 = true;
		request.setPostRequest(url_setData, json);
		request.stringCallback = new CalsaFenFragmentStatusUpdateCallback(fragment, newStatus, json);

		request.start();
	}

	/**
	 * Called by populateFields with true when a saved IntroName exists. It enables or disables
	 * both introducer inputs and colours the labels dark red (enabled) or gray (disabled).
	 */
	public final void setIntroducerEnabled(boolean enabled) {

		introducerNameEdit.setEnabled(enabled);
		introducerNationalitySelect.setEnabled(enabled);

		if(enabled) {
			introducerNameTitle.setTextColor(getResources().getColor(R.color.dark_red));
			introducerNationalityTitle.setTextColor(getResources().getColor(R.color.dark_red));
			introducerNationalitySelect.setTextColor(getResources().getColor(R.color.black));
		}
		else {
			introducerNameTitle.setTextColor(getResources().getColor(R.color.gray));
			introducerNationalityTitle.setTextColor(getResources().getColor(R.color.gray));
			introducerNationalitySelect.setTextColor(getResources().getColor(R.color.gray));
		}
	}

	/**
	 * Takes a category from "4" to "8". On a cache hit it fills the matching list from DdlCache,
	 * posts 9001 at once and sends no request. On a cache miss, or for any other category, it
	 * POSTs function = category to sub-service 21 and fills the list from the reply.
	 */
	public final void querySpinnerData(final String category) {

		if(category.equals("4")) {
			// shouldQuery only turns false when the cached list is present and non-null; a key
			// mapped to null still falls through to the network call.
			boolean shouldQuery = true;
			if(DdlCache.listsByCategory.containsKey("relation")) {
				ArrayList<OutputData_ddlFormat> ddl = DdlCache.listsByCategory.get("relation");
				if(ddl != null) {
					shouldQuery = false;
					relationOptions = new StringPairList();
					// Only the relation list gets a placeholder row, "請選擇" with value "-1", at
					// index 0. Lists 5 to 8 start directly with real items.
					relationOptions.keys.add("請選擇");
					relationOptions.values.add("-1");
					for (int i = 0; i < ddl.size(); i++) {
						relationOptions.add(ddl.get(i).DDL_ITEM, ddl.get(i).DDL_VALUE);
					}
					StringHelpers.sendIntMessage(4, handler, 9001);
				}
			}
			if(!shouldQuery) return;
		}
		else if(category.equals("5")) {
			boolean shouldQuery = true;
			if(DdlCache.listsByCategory.containsKey("openReason")) {
				ArrayList<OutputData_ddlFormat> ddl = DdlCache.listsByCategory.get("openReason");
				if(ddl != null) {
					shouldQuery = false;
					// Clearing before refilling keeps repeated calls (one per onCreateView) from
					// adding the same entries twice.
					openReasonList.clear();
					for (int i = 0; i < ddl.size(); i++) {
						openReasonList.add(ddl.get(i).DDL_ITEM);
					}
					StringHelpers.sendIntMessage(5, handler, 9001);
				}
			}
			if(!shouldQuery) return;
		}

		else if(category.equals("6")) {
			boolean shouldQuery = true;
			if(DdlCache.listsByCategory.containsKey("incomePersonal")) {
				ArrayList<OutputData_ddlFormat> ddl = DdlCache.listsByCategory.get("incomePersonal");
				if(ddl != null) {
					shouldQuery = false;
					incomePersonalList.clear();
					for (int i = 0; i < ddl.size(); i++) {
						incomePersonalList.add(ddl.get(i).DDL_ITEM);
					}
					StringHelpers.sendIntMessage(6, handler, 9001);
				}
			}
			if(!shouldQuery) return;
		}
		else if(category.equals("7")) {
			boolean shouldQuery = true;
			if(DdlCache.listsByCategory.containsKey("incomeFamily")) {
				ArrayList<OutputData_ddlFormat> ddl = DdlCache.listsByCategory.get("incomeFamily");
				if(ddl != null) {
					shouldQuery = false;
					incomeFamilyList.clear();
					for (int i = 0; i < ddl.size(); i++) {
						incomeFamilyList.add(ddl.get(i).DDL_ITEM);
					}
					StringHelpers.sendIntMessage(7, handler, 9001);
				}
			}
			if(!shouldQuery) return;
		}
		else if(category.equals("8")) {
			boolean shouldQuery = true;
			if(DdlCache.listsByCategory.containsKey("assetTotal")) {
				ArrayList<OutputData_ddlFormat> ddl = DdlCache.listsByCategory.get("assetTotal");
				if(ddl != null) {
					shouldQuery = false;
					assetTotalList.clear();
					for (int i = 0; i < ddl.size(); i++) {
						assetTotalList.add(ddl.get(i).DDL_ITEM);
					}
					StringHelpers.sendIntMessage(8, handler, 9001);
				}
			}
			if(!shouldQuery) return;
		}

		// Reached on a cache miss for 4 to 8, or for any category string that none of the branches
		// above handles.
		String url_setData = AppConfig.getInstance().getSubServiceUrl(21);

		InputData inputData = new InputData();
		inputData.function = category;
		final String json = StringHelpers.inputDataToJson(inputData);
		HttpRequest request = StringHelpers.createItemAfterCall(logger, "FuturePresonalProfileFragment", "querySpinnerData", "---查詢下拉選單 Request---", "FuturePresonalProfileFragment");
		request.useBig5 = true;
		request.setPostRequest(url_setData, json);
		request.stringCallback = new HttpRequest.StringCallback() {
			@Override
			public void onStringResult(long millis, String result) {
				String errorMessage = null;

				if (result != null) {
					boolean success = false;
					// Any failure here, whether a missing Rcode, bad JSON or a null Meg, is caught
					// and leaves success false, so the category's error message is sent.
					try {
						Gson gson = new Gson();
						SendResult sendResult = gson.fromJson(result, SendResult.class);
						// Rcode "000" means success. Meg then holds a JSON array of ddl items,
						// which is stored in DdlCache under the category name so that later calls
						// take the cache path.
						if (sendResult.Rcode.equals("000")) {
							logger.logInfo("FuturePresonalProfileFragment", "Request result", "---查詢下拉選單 success---");

							OutputData_ddlFormat[] ddl = gson.fromJson(sendResult.Meg, OutputData_ddlFormat[].class);
							ArrayList<OutputData_ddlFormat> arrayList = new ArrayList<>();
							for (int i = 0; i < ddl.length; i++)
								arrayList.add(ddl[i]);

							if (category.equals("4")) {
								DdlCache.putCategory("relation", arrayList);
								// Rebuilds the relation list with the same placeholder row as the
								// cache path, so row indexes match in both paths.
								relationOptions = new StringPairList();
								relationOptions.keys.add("請選擇");
								relationOptions.values.add("-1");
								for (int i = 0; i < arrayList.size(); i++)
									relationOptions.add(arrayList.get(i).DDL_ITEM, arrayList.get(i).DDL_VALUE);
							} else if (category.equals("5")) {
								DdlCache.putCategory("openReason", arrayList);
								openReasonList.clear();
								for (int i = 0; i < arrayList.size(); i++)
									openReasonList.add(arrayList.get(i).DDL_ITEM);
							} else if (category.equals("6")) {
								DdlCache.putCategory("incomePersonal", arrayList);
								incomePersonalList.clear();
								for (int i = 0; i < arrayList.size(); i++)
									incomePersonalList.add(arrayList.get(i).DDL_ITEM);
							} else if (category.equals("7")) {
								DdlCache.putCategory("incomeFamily", arrayList);
								incomeFamilyList.clear();
								for (int i = 0; i < arrayList.size(); i++)
									incomeFamilyList.add(arrayList.get(i).DDL_ITEM);
							} else if (category.equals("8")) {
								DdlCache.putCategory("assetTotal", arrayList);
								assetTotalList.clear();
								for (int i = 0; i < arrayList.size(); i++)
									assetTotalList.add(arrayList.get(i).DDL_ITEM);
							}
							success = true;
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					// Both success and a non-empty list are needed before 9001 is posted;
					// otherwise the error text, such as "4選單查詢失敗，請稍候再試。", names the category
					// number.
					if (category.equals("4")) {
						if (success
								&& relationOptions != null
								&& relationOptions.size() != 0) {
							StringHelpers.sendIntMessage(4, handler, 9001);
						} else {
							errorMessage = "4選單查詢失敗，請稍候再試。";
						}
					} else if (category.equals("5")) {
						if (success
								&& openReasonList.size() != 0) {
							StringHelpers.sendIntMessage(5, handler, 9001);
						} else {
							errorMessage = "5選單查詢失敗，請稍候再試。";
						}
					} else if (category.equals("6")) {
						if (success
								&& incomePersonalList.size() != 0) {
							StringHelpers.sendIntMessage(6, handler, 9001);
						} else {
							errorMessage = "6選單查詢失敗，請稍候再試。";
						}
					} else if (category.equals("7")) {
						if (success
								&& incomeFamilyList.size() != 0) {
							StringHelpers.sendIntMessage(7, handler, 9001);
						} else {
							errorMessage = "7選單查詢失敗，請稍候再試。";
						}
					} else if (category.equals("8")) {
						if (success
								&& assetTotalList.size() != 0) {
							StringHelpers.sendIntMessage(8, handler, 9001);
						} else {
							errorMessage = "8選單查詢失敗，請稍候再試。";
						}
					}
				} else
					errorMessage = "查詢下拉選單連線失敗，請稍候再試。";

				// Every failure is logged together with the request JSON and then posted as 2001
				// with arg1 = 1, which closes the progress dialog and shows the message.
				if (errorMessage != null) {
					StringBuilder messageBuilder = StringHelpers.newBuilderWithTriple("error message:", errorMessage, ", json:");
					StringHelpers.appendAndSend(messageBuilder, json, logger, "FuturePresonalProfileFragment", "HttpRequest fail");
					handler.sendMessage(handler.obtainMessage(2001, 1, 0, errorMessage));
				}
			}
		};
		request.start();
	}

	/**
	 * Fills the views of the current step. The whole body sits in one try, so a bad value stops
	 * the rest of that step from being filled but does not crash the fragment.
	 */
	public void populateFields() {
		String value;
		try {


			if(step == 0) {
				// Step 0 takes basicData again from accountInfo.getCustBasicData(), replacing the
				// object set in onCreate with whatever that call returns.
				basicData = accountInfo.getCustBasicData();

				//基本資料
				nameEdit.setText(basicData.Name);
				idEdit.setText(accountInfo.getID());
				if (accountInfo.getID() != null) {
					// The second character of the ID picks the sex radio: "1" checks child 0 and
					// "2" checks child 1, and both radios are then locked. Any other character
					// leaves them unchanged and editable.
					String sex = accountInfo.getID().substring(1, 2);
					if (sex.equals("1") || sex.equals("2")) {
						if (sex.equals("1"))
							((RadioButton) sexGroup.getChildAt(0)).setChecked(true);
						else
							((RadioButton) sexGroup.getChildAt(1)).setChecked(true);
						((RadioButton) sexGroup.getChildAt(0)).setEnabled(false);
						((RadioButton) sexGroup.getChildAt(1)).setEnabled(false);
					}
				}
				else if (basicData.Gender != null //填補補件的性別
						&& !basicData.Gender.equals("")) {

					try {
						int value_sex;
						if(!basicData.Gender.trim().equals("")) {
							value_sex = Integer.valueOf(basicData.Gender);
							switch (value_sex) {
								case 0:
									value_sex = 2;
									break;
								case 1:
								case -1:
									value_sex = 0;
									break;
								case 2:
									value_sex = 1;
									break;
							}
						}
						else
							value_sex = 0;
						((RadioButton) sexGroup.getChildAt(value_sex)).setChecked(true);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				// Birthday is read as yyyyMMdd. "19850314" gives year 1985, month "03" (spinner
				// row 2) and day "14" (row 13). Non-digit year text throws to the outer catch.
				if (basicData.Birthday != null
						&& !basicData.Birthday.equals("")
						&& basicData.Birthday.length() >= 8) {
					int value_y = Integer.valueOf(basicData.Birthday.substring(0, 4));
					birthYearEdit.setText(String.valueOf(value_y));
					birthMonthEdit.setText(basicData.Birthday.substring(4, 6));
					birthDayEdit.setText(basicData.Birthday.substring(6, 8));
					for (int i = 0; i < birthdayMonths.size(); i++) {
						if (birthdayMonths.get(i).equals(basicData.Birthday.substring(4, 6))) {
							birthMonthSpinner.setSelection(i);
							break;
						}
					}
					// Day entries are unique, so this loop selects the single match even though it
					// does not stop early.
					for (int i = 0; i < birthdayDays.size(); i++) {
						if (birthdayDays.get(i).equals(basicData.Birthday.substring(6, 8))) {
							birthDaySpinner.setSelection(i);
						}
					}
				}
				mobileEdit.setText(accountInfo.getPhone());
				// Accepts "(02)12345678" (area "02", number "12345678"), "02-12345678" (same
				// split), or a bare number that goes whole into the number field. The bracket form
				// assumes "(" is the first character.
				if (basicData.HomeTEL != null
						&& !basicData.HomeTEL.equals("")) {
					try {
						if (basicData.HomeTEL.contains(")")) {
							homeTelAreaEdit.setText(basicData.HomeTEL.substring(1, basicData.HomeTEL.indexOf(")")));
							homeTelEdit.setText(basicData.HomeTEL.substring(basicData.HomeTEL.indexOf(")") + 1, basicData.HomeTEL.length()));
						} else if (basicData.HomeTEL.contains("-")) {
							homeTelAreaEdit.setText(basicData.HomeTEL.substring(0, basicData.HomeTEL.indexOf("-")));
							homeTelEdit.setText(basicData.HomeTEL.substring(basicData.HomeTEL.indexOf("-") + 1, basicData.HomeTEL.length()));
						} else {
							homeTelEdit.setText(basicData.HomeTEL);
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				emailEdit.setText(basicData.Email);
				nativeAddrEdit.setText(basicData.NativeADDR);
				nativeZipEdit.setText(basicData.NativeZIP);
				// The checkbox is only ticked when both the address and the ZIP match exactly and
				// the native values are non-null.
				if (basicData.NativeADDR != null
						&& basicData.NativeADDR.equals(basicData.MailADDR)
						&& basicData.NativeZIP != null
						&& basicData.NativeZIP.equals(basicData.MailZIP))
					sameAddressCheck.setChecked(true);
				else
					sameAddressCheck.setChecked(false);
				mailAddrEdit.setText(basicData.MailADDR);
				mailZipEdit.setText(basicData.MailZIP);
				officeNameEdit.setText(basicData.OfficeName);
				// An extension follows "#": "(02)1234567#89" gives area "02", number "1234567" and
				// extension "89". Because the test is indexOf > 0, a "#" in the first position
				// counts as no extension.
				if (basicData.OfficeTEL != null
						&& !basicData.OfficeTEL.equals("")) {

					try {
						if (basicData.OfficeTEL.indexOf("#") > 0) {
							if (basicData.OfficeTEL.contains(")")) {
								officeTelAreaEdit.setText(basicData.OfficeTEL.substring(1, basicData.OfficeTEL.indexOf(")")));
								officeTelEdit.setText(basicData.OfficeTEL.substring(basicData.OfficeTEL.indexOf(")") + 1, basicData.OfficeTEL.indexOf("#")));
								officeTelExtEdit.setText(basicData.OfficeTEL.substring(basicData.OfficeTEL.indexOf("#") + 1, basicData.OfficeTEL.length()));
							} else if (basicData.OfficeTEL.contains("-")) {
								officeTelAreaEdit.setText(basicData.OfficeTEL.substring(0, basicData.OfficeTEL.indexOf("-")));
								officeTelEdit.setText(basicData.OfficeTEL.substring(basicData.OfficeTEL.indexOf("-") + 1, basicData.OfficeTEL.indexOf("#")));
								officeTelExtEdit.setText(basicData.OfficeTEL.substring(basicData.OfficeTEL.indexOf("#") + 1, basicData.OfficeTEL.length()));
							} else {
								officeTelEdit.setText(basicData.OfficeTEL.substring(0, basicData.OfficeTEL.indexOf("#")));
								officeTelExtEdit.setText(basicData.OfficeTEL.substring(basicData.OfficeTEL.indexOf("#") + 1, basicData.OfficeTEL.length()));
							}
						} else {
							if (basicData.OfficeTEL.contains(")")) {
								officeTelAreaEdit.setText(basicData.OfficeTEL.substring(1, basicData.OfficeTEL.indexOf(")")));
								officeTelEdit.setText(basicData.OfficeTEL.substring(basicData.OfficeTEL.indexOf(")") + 1, basicData.OfficeTEL.length()));
							} else if (basicData.OfficeTEL.contains("-")) {
								officeTelAreaEdit.setText(basicData.OfficeTEL.substring(0, basicData.OfficeTEL.indexOf("-")));
								officeTelEdit.setText(basicData.OfficeTEL.substring(basicData.OfficeTEL.indexOf("-") + 1, basicData.OfficeTEL.length()));
							} else {
								officeTelEdit.setText(basicData.OfficeTEL);
							}
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				urgentNameEdit.setText(basicData.UrgentContact);
				urgentMobileEdit.setText(basicData.UrgentContactMobile);
				// Split the same way as the home number, but without its own try, so a malformed
				// value here ends filling for the rest of step 0 through the outer catch.
				if (basicData.UrgentContactTEL != null
						&& !basicData.UrgentContactTEL.equals("")) {
					if (basicData.UrgentContactTEL.contains(")")) {
						urgentTelAreaEdit.setText(basicData.UrgentContactTEL.substring(1, basicData.UrgentContactTEL.indexOf(")")));
						urgentTelEdit.setText(basicData.UrgentContactTEL.substring(basicData.UrgentContactTEL.indexOf(")") + 1, basicData.UrgentContactTEL.length()));
					} else if (basicData.UrgentContactTEL.contains("-")) {
						urgentTelAreaEdit.setText(basicData.UrgentContactTEL.substring(0, basicData.UrgentContactTEL.indexOf("-")));
						urgentTelEdit.setText(basicData.UrgentContactTEL.substring(basicData.UrgentContactTEL.indexOf("-") + 1, basicData.UrgentContactTEL.length()));
					} else {
						urgentTelEdit.setText(basicData.UrgentContactTEL);
					}
				}
				// A non-empty IntroName checks the first radio ("have") and enables the inputs;
				// otherwise the second radio is checked and the inputs are disabled.
				if (basicData.IntroName != null
						&& basicData.IntroName.length() > 0) {
					introducerNameEdit.setText(basicData.IntroName);
					((RadioButton) introducerGroup.getChildAt(0)).setChecked(true);
					setIntroducerEnabled(true);
				} else {
					((RadioButton) introducerGroup.getChildAt(1)).setChecked(true);
					setIntroducerEnabled(false);
				}
				// BillWayOther "1" to "3" checks radio child 0 to 2. Out-of-range or non-numeric
				// values fail inside the try and leave the group unchecked.
				if (basicData.BillWayOther != null
						&& !basicData.BillWayOther.equals("")) {
					try {
						int value_billWay = Integer.valueOf(basicData.BillWayOther) - 1;
						((RadioButton) billWayGroup.getChildAt(value_billWay)).setChecked(true);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				// WarnWay "2" checks the second radio and also restores the free-text reason from
				// WarnWayOther.
				if (basicData.WarnWay != null
						&& !basicData.WarnWay.equals("")) {
					try {
						int value_warnWay = Integer.valueOf(basicData.WarnWay) - 1;
						((RadioButton) warnWayGroup.getChildAt(value_warnWay)).setChecked(true);
						if (value_warnWay == 1) {
							warnOtherEdit.setText(basicData.WarnWayOther);
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}


			}


			//確認清單
			else if(step == 2) {

				value = basicData.Name;
				if (value != null)
					nameText.setText(value);
				if (accountInfo.getID() != null)
					idNoText.setText(accountInfo.getID());
				// Gender codes 0, 1 and 2 map to legal entity, male and female; anything else,
				// including null, shows blank.
				value = basicData.Gender;
				if (value != null) {
					if (value.equals("0"))
						value = "法人";
					else if (basicData.Gender.equals("1"))
						value = "男";
					else if (basicData.Gender.equals("2"))
						value = "女";
					else
						value = "";
				}
				else
					value = "";
				sexText.setText(value);
				value = basicData.Birthday;
				if (value != null)
					birthdayText.setText(value);
				// The phone text comes from accountInfo, but it is only shown when
				// basicData.Mobile is non-null.
				if (basicData.Mobile != null)
					mobileText.setText(accountInfo.getPhone());
				value = basicData.HomeTEL;
				if (value != null)
					homeTelText.setText(value);
				value = basicData.Email;
				if (value != null)
					emailText.setText(value);

				// The address is shown as "<zip> <address>", for example "100 X"; a null ZIP
				// leaves only the address and a null address leaves only "<zip> ".
				String address;
				if (basicData.NativeZIP != null)
					address = basicData.NativeZIP + " ";
				else
					address = "";
				if (basicData.NativeADDR != null)
					address += basicData.NativeADDR;
				nativeAddrText.setText(address);
				if (basicData.MailZIP != null)
					address = basicData.MailZIP + " ";
				else
					address = "";
				if (basicData.MailADDR != null)
					address += basicData.MailADDR;
				mailAddrText.setText(address);

				// The "education" maps are put into DdlCache by onCreateView during step 0, so
				// this lookup depends on that step having been built earlier.
				value = basicData.Education;
				if (value != null)
					educationText.setText(DdlCache.getKeyByValue("education", value));
				value = basicData.Occupation;
				if (value != null && occupations != null) {
					value = occupations.getKeyByValue(value);
					if (value != null) {
						if (basicData.Occupation.equals("22")
								&& basicData.OccupationOther != null
								&& basicData.OccupationOther.length() > 0)
							occupationText.setText(value + "：" + basicData.OccupationOther);
						else
							occupationText.setText(value);
					}
				}
				value = basicData.OfficeName;
				if (value != null)
					officeNameText.setText(value);
				value = basicData.JobTitle;
				if (value != null && jobTitles != null) {
					value = jobTitles.getKeyByValue(value);
					if (value != null)
						officePostText.setText(value);
				}
				value = basicData.OfficeTEL;
				if (value != null)
					officeTelText.setText(value);
				value = basicData.UrgentContact;
				if (value != null)
					urgentNameText.setText(value);
				value = basicData.UrgentContactRelation;
				if (value != null)
					urgentRelationText.setText(DdlCache.getKeyByValue("relation", value));
				value = basicData.UrgentContactMobile;
				if (value != null)
					urgentMobileText.setText(value);
				value = basicData.UrgentContactTEL;
				if (value != null)
					urgentTelText.setText(value);

				// The introducer counts as "有" only when both the name and the country ID are
				// non-empty.
				if (basicData.IntroName != null
						&& basicData.IntroName.length() > 0
						&& basicData.IntroCountryID != null
						&& basicData.IntroCountryID.length() > 0) {
					introducerHaveText.setText("有");
					introducerNameText.setText(basicData.IntroName);
					if (introducerCountries != null) {
						value = introducerCountries.getKeyByValue(basicData.IntroCountryID);
						if (value != null)
							introducerNationalityText.setText(value);
					}
				}
				else
					introducerHaveText.setText("無");

				// The statement line is always the same fixed text; BillWayOther "1" to "3"
				// chooses the mailing method, and any other value leaves that line untouched.
				billWayText.setText("申請電子對帳單");
				value = basicData.BillWayOther;
				if (value != null) {
					if (value.equals("1"))
						billWayOtherText.setText("郵寄戶籍");
					else if (basicData.BillWayOther.equals("2"))
						billWayOtherText.setText("郵寄通訊");
					else if (basicData.BillWayOther.equals("3"))
						billWayOtherText.setText("親自領取");
				}
				// WarnWay "1" shows the phone/SMS label, while "2" shows the user's own
				// WarnWayOther text.
				value = basicData.WarnWay;
				if (value != null) {
					if (value.equals("1"))
						warnWayText.setText("電話(簡訊)");
					else if (basicData.WarnWay.equals("2"))
						warnWayText.setText(basicData.WarnWayOther);
				}
				tradeAgreementText.setText("同意申請與使用");
				cashAgreementText.setText("同意申請與使用");

				//開戶原因
				value = basicData.OpenReason;
				if (value != null) {
					value = DdlCache.getKeyByValue("openReason", value);
					openReasonText.setText(value);
				}

				value = assetData.IncomeYear;
				if (value != null) {
					value = DdlCache.getKeyByValue("incomePersonal", value);
					incomePersonalText.setText(value);
				}
				value = assetData.IncomeYearHome;
				if (value != null) {
					value = DdlCache.getKeyByValue("incomeFamily", value);
					incomeFamilyText.setText(value);
				}

				// AssetLoan "1" shows "無". "2" shows "有,<amount>萬", for example "有,300萬", or just
				// "有" when the amount is empty. Other codes leave the text unchanged.
				value = assetData.AssetLoan;
				if (value != null) {
					if (value.equals("1"))
						assetLoanText.setText("無");
					else if (assetData.AssetLoan.equals("2")) {
						value = assetData.AssetLoanAmt;
						if (value != null && !value.equals(""))
							value = "有," + assetData.AssetLoanAmt + "萬";
						else
							value = "有";
						assetLoanText.setText(value);
					}
				}
				// Uses the same "1"/"2" rule and the same wording as the loan line above.
				value = assetData.AssetRealty;
				if (value != null) {
					if (value.equals("1"))
						assetRealtyText.setText("無");
					else if (assetData.AssetRealty.equals("2")) {
						value = assetData.AssetRealtyAmt;
						if (value != null && !value.equals(""))
							value = "有," + assetData.AssetRealtyAmt + "萬";
						else
							value = "有";
						assetRealtyText.setText(value);
					}
				}
				value = assetData.AssetBankAmt;
				if (value != null) {
					assetBankText.setText(value + "萬");
				}
				// AssetOther holds either the text "無" or the user's own description. A
				// description "car" with amount "50" shows "car,50萬".
				value = assetData.AssetOther;
				if (value != null) {
					if (value.equals("無"))
						assetOtherText.setText("無");
					else {
						String text = assetData.AssetOther;
						value = assetData.AssetOtherAmt;
						if (value != null && !value.equals(""))
							text += "," + assetData.AssetOtherAmt + "萬";
						assetOtherText.setText(text);
					}
				}
				value = assetData.AssetTotalAmt;
				if (value != null) {
					value = DdlCache.getKeyByValue("assetTotal", value);
					assetTotalText.setText(value);
				}

				// Invest "1" shows "無" and "2" shows "有"; no years are added for this item.
				value = assetData.Invest;
				if (value != null) {
					if (value.equals("1"))
						investExperienceText.setText("無");
					else if (assetData.Invest.equals("2")) {
						investExperienceText.setText("有");
					}
				}
				// Years are added in the form "有,3年", or the line shows just "有" when the year
				// field is empty.
				value = assetData.InvestFuture;
				if (value != null) {
					if (value.equals("1"))
						investFutureText.setText("無");
					else if (assetData.InvestFuture.equals("2")) {
						value = assetData.InvestFutureYear;
						if (value != null && !value.equals(""))
							value = "有," + assetData.InvestFutureYear + "年";
						else
							value = "有";
						investFutureText.setText(value);
					}
				}
				value = assetData.InvestStock;
				if (value != null) {
					if (value.equals("1"))
						investStockText.setText("無");
					else if (assetData.InvestStock.equals("2")) {
						value = assetData.InvestStockYear;
						if (value != null && !value.equals(""))
							value = "有," + assetData.InvestStockYear + "年";
						else
							value = "有";
						investStockText.setText(value);
					}
				}
				// Combines the description and the years: "有:bonds,5年". Each part is dropped when
				// its field is empty.
				value = assetData.InvestOther;
				if (value != null) {
					if (value.equals("1"))
						investOtherText.setText("無");
					else if (assetData.InvestOther.equals("2")) {
						value = assetData.InvestOtherDesc;
						if (value != null && !value.equals(""))
							value = "有:" + assetData.InvestOtherDesc;
						else
							value = "有";
						String text = value;
						value = assetData.InvestOtherYear;
						if (value != null && !value.equals(""))
							text += "," + assetData.InvestOtherYear + "年";
						investOtherText.setText(text);
					}
				}
				// Shows the display text for the source code. Code "4" with a non-empty
				// description is replaced by "其他:<description>".
				value = assetData.InvestSource;
				if (value != null) {
					value = DdlCache.getKeyByValue("investSource", value);
					investSourceText.setText(value);
					if(assetData.InvestSource.equals("4")) {
						value = assetData.InvestSourceOtherDesc;
						if (value != null && !value.equals(""))
							investSourceText.setText("其他:" + assetData.InvestSourceOtherDesc);
					}
				}

			}


			else if(step == 1) {
				//投資資訊
				value = assetData.AssetLoan;
				if (value != null) {
					if (value.equals("1")) {
						assetLoanNoRadio.setChecked(true);
						assetLoanEdit.setText("");
					} else if (assetData.AssetLoan.equals("2")) {
						assetLoanYesRadio.setChecked(true);
						assetLoanEdit.setText(assetData.AssetLoanAmt);
						assetLoanEdit.setVisibility(View.VISIBLE);
					}
				}
				value = assetData.AssetRealty;
				if (value != null) {
					if (value.equals("1")) {
						assetRealtyNoRadio.setChecked(true);
						assetRealtyEdit.setText("");
					} else if (assetData.AssetRealty.equals("2")) {
						assetRealtyYesRadio.setChecked(true);
						assetRealtyEdit.setText(assetData.AssetRealtyAmt);
						assetRealtyEdit.setVisibility(View.VISIBLE);
					}
				}
				value = assetData.AssetBankAmt;
				if (value != null) {
					assetBankEdit.setText(value);
				}
				// As on the confirmation page, "無" means none, and any other text is the
				// description, shown in assetOtherEdit.
				value = assetData.AssetOther;
				if (value != null) {
					if (value.equals("無")) {
						assetOtherNoRadio.setChecked(true);
						assetOtherAmtEdit.setText("");
						assetOtherEdit.setText("");
					} else {
						assetOtherYesRadio.setChecked(true);
						assetOtherAmtEdit.setText(assetData.AssetOtherAmt);
						assetOtherEdit.setText(assetData.AssetOther);
						assetOtherAmtEdit.setVisibility(View.VISIBLE);
						assetOtherEdit.setVisibility(View.VISIBLE);
						((TextView) rootView.findViewById(R.id.textView47)).setVisibility(View.VISIBLE);
					}
				}
				// Past investment "2" reveals the whole investment-detail layout.
				value = assetData.Invest;
				if (value != null) {
					if (value.equals("1")) {
						investNoRadio.setChecked(true);
					} else if (assetData.Invest.equals("2")) {
						investYesRadio.setChecked(true);
						((LinearLayout) rootView.findViewById(R.id.fopen_investment_linearLayout_invest)).setVisibility(View.VISIBLE);
					}
				}
				value = assetData.InvestFuture;
				if (value != null) {
					if (value.equals("1")) {
						investFutureNoRadio.setChecked(true);
						investFutureEdit.setText("");
					} else if (assetData.InvestFuture.equals("2")) {
						investFutureYesRadio.setChecked(true);
						investFutureEdit.setText(assetData.InvestFutureYear);
						investFutureEdit.setVisibility(View.VISIBLE);
						((TextView) rootView.findViewById(R.id.fopen_investment_txt_investFuture)).setVisibility(View.VISIBLE);
					}
				}
				value = assetData.InvestStock;
				if (value != null) {
					if (value.equals("1")) {
						investStockNoRadio.setChecked(true);
						investStockEdit.setText("");
					} else if (assetData.InvestStock.equals("2")) {
						investStockYesRadio.setChecked(true);
						investStockEdit.setText(assetData.InvestStockYear);
						investStockEdit.setVisibility(View.VISIBLE);
						((TextView) rootView.findViewById(R.id.fopen_investment_text_investStock)).setVisibility(View.VISIBLE);
					}
				}
				value = assetData.InvestOther;
				if (value != null) {
					if (value.equals("1")) {
						investOtherNoRadio.setChecked(true);
						investOtherDescEdit.setText("");
						investOtherYearEdit.setText("");
					} else if (assetData.InvestOther.equals("2")) {
						investOtherYesRadio.setChecked(true);
						investOtherDescEdit.setText(assetData.InvestOtherDesc);
						investOtherYearEdit.setText(assetData.InvestOtherYear);
						investOtherDescEdit.setVisibility(View.VISIBLE);
						((TextView) rootView.findViewById(R.id.fopen_investment_text_investOther_desc)).setVisibility(View.VISIBLE);
						investOtherYearEdit.setVisibility(View.VISIBLE);
						((TextView) rootView.findViewById(R.id.fopen_investment_text_investOther_year)).setVisibility(View.VISIBLE);
					}
				}
				// Source "4" reveals and fills the "other" description field; the spinner row
				// itself is set in onCreateView.
				value = assetData.InvestSource;
				if (value != null) {
					if (value.equals("4")) {
						investSourceOtherEdit.setVisibility(View.VISIBLE);
						investSourceOtherEdit.setText(assetData.InvestSourceOtherDesc);
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Picks up the shared singletons before any view exists, so onCreateView and populateFields
	 * can assume accountInfo, basicData and assetData are set.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		config = AppConfig.getInstance();
		accountInfo = ServiceData.getInstance();
		basicData = accountInfo.custBasicData;
		assetData = accountInfo.custAssetData;
		logger = LogCenter.getInstance();
		// When an ID is present it is used to configure logging, and any failure doing so is
		// ignored.
		String staffNo = accountInfo.getID();
		if(staffNo != null) {
			try {
				logger.configLog(staffNo);
			} catch (Exception ex) {

			}
		}
	}

	/**
	 * The root layout of the current step, replaced each time onCreateView runs.
	 */
	public View rootView;
	public EditText nameEdit; //姓名
	public EditText idEdit; //身分證字號
	public EditText birthYearEdit; //出生日期(年)
	public EditText birthMonthEdit; //出生日期(月)
	public EditText birthDayEdit; //出生日期(日)
	public EditText mobileEdit; //手機號碼
	public EditText homeTelEdit; //住家電話號碼
	/**
	 * Area codes are kept apart from the numbers and filled by splitting the stored phone strings
	 * in populateFields.
	 */
	public EditText homeTelAreaEdit;
	public EditText emailEdit; //電子信箱
	public EditText nativeAddrEdit; //戶籍地址
	public EditText nativeZipEdit; //戶籍郵遞區號
	public EditText mailAddrEdit; //通訊地址
	public EditText mailZipEdit; //通訊郵遞區號
	public EditText officeNameEdit; //服務單位名稱
	public TextView officePostSelect; //職務職稱
	public EditText officeTelEdit; //服務單位電話
	public EditText officeTelExtEdit; //服務單位電話分機
	public EditText officeTelAreaEdit;
	public EditText urgentNameEdit; //緊急連絡人
	public EditText urgentMobileEdit; //緊急連絡人行動電話
	public EditText urgentTelEdit; //緊急連絡人電話
	public EditText urgentTelAreaEdit;
	public TextView introducerNameTitle; //介紹人姓名
	public EditText introducerNameEdit; //介紹人姓名
	public TextView introducerNationalityTitle; //介紹人國籍
	public TextView introducerNationalitySelect; //介紹人國籍
	/**
	 * Keys are display texts and values are codes; the code in this class converts with
	 * getKeyByValue and getValueByKey.
	 */
	public StringPairList introducerCountries = new StringPairList(); //國籍選單
	public StringPairList occupations = new StringPairList(); //職業類別選單
	public StringPairList jobTitles = new StringPairList(); //職級選單
	public RadioGroup introducerGroup; //介紹人是否有無
	public RadioGroup sexGroup; //性別
	public RadioButton boyRadio; //性別(男)
	public RadioButton girlRadio; //性別(女)
	public RadioGroup billWayGroup; //其他申請說明(申請帳單方式)
	public RadioButton billWay1Radio; //其他申請說明(申請帳單方式)(郵寄戶籍)
	public RadioButton billWay2Radio; //其他申請說明(申請帳單方式)(郵寄通訊地址)
	public RadioButton billWay3Radio; //其他申請說明(申請帳單方式)(親自領取)
	public RadioGroup warnWayGroup; //其他申請說明(異常交易通知方式)
	public RadioButton warnSmsRadio; //其他申請說明(異常交易通知方式)(電話(簡訊))
	public RadioButton warnOtherRadio; //其他申請說明(異常交易通知方式)(其他)
	public EditText warnOtherEdit; //其他申請說明(異常交易通知方式)(事由:)
	public CheckBox sameAddressCheck; //通訊地址同戶籍地址
	public Spinner educationSpinner; //教育程度
	public TextView occupationSelect; //職業類別
	public Spinner urgentRelationSpinner; //緊急連絡人關係
	public Spinner openReasonSpinner; //開戶原因
	public Button nextButton; //下一步
	public Spinner birthMonthSpinner; //月份選擇
	public Spinner birthDaySpinner; //日期選擇
	public ArrayList<String> educationNames = new ArrayList<>(); //教育程度選單
	public ArrayList<String> openReasonList = new ArrayList<>(); //開戶原因
	/**
	 * Rebuilt by querySpinnerData with a placeholder row at index 0, unlike the plain ArrayList
	 * option lists.
	 */
	public StringPairList relationOptions = new StringPairList(); //緊急連絡人關係選單
	/**
	 * Both lists are rebuilt by onCreateView for step 0 and matched against Birthday substrings in
	 * populateFields.
	 */
	public ArrayList<String> birthdayMonths = new ArrayList<>(); //月份
	public ArrayList<String> birthdayDays = new ArrayList<>(); //日期
	public GarsaRexSpinnerAdapter educationAdapter; //教育程度Adapter
	public GarsaRexSpinnerAdapter openReasonAdapter; //開戶原因Adapter
	public GarsaRexSpinnerAdapter relationAdapter; //緊急連絡人關係Adapter
	/////////////////////////////////////////////////
	public TextView nameText; //姓名
	public TextView idNoText; //身分證字號
	public TextView sexText; //性別
	public TextView birthdayText; //出生年月日
	public TextView mobileText; //行動電話
	public TextView homeTelText; //住家電話
	public TextView emailText; //電子郵件
	public TextView nativeAddrText; //戶籍地址
	public TextView mailAddrText; //通訊地址
	public TextView educationText; //受教育程度
	public TextView occupationText; //職業
	public TextView officeNameText; //服務單位名稱
	public TextView officePostText; //職務職稱
	public TextView officeTelText; //服務單位電話
	public TextView urgentNameText; //緊急連絡人
	public TextView urgentRelationText; //緊急連絡人關係
	public TextView urgentMobileText; //緊急連絡人行動電話
	public TextView urgentTelText; //緊急連絡人電話
	public TextView introducerHaveText; //介紹人有無
	public TextView introducerNameText; //介紹人姓名
	public TextView introducerNationalityText; //介紹人國籍
	public TextView billWayText; //申請帳單對帳單
	public TextView billWayOtherText; //信件寄發方式
	public TextView warnWayText; //異常交易通知方式
	public TextView tradeAgreementText; //國內證券交易
	public TextView cashAgreementText; //台幣轉出款服務
	public TextView openReasonText; //開戶原因
	public TextView incomePersonalText; //年收入(個人)
	public TextView incomeFamilyText; //前一年家庭年收入
	public TextView assetLoanText; //貸款
	public TextView assetRealtyText; //不動產
	public TextView assetBankText; //銀行存款
	public TextView assetOtherText; //其他資產
	public TextView assetTotalText; //總資產
	public TextView investExperienceText; //過去投資經驗
	public TextView investFutureText; //未來有無投資其他金融商品之計畫
	public TextView investStockText; //其他股票投資年資
	public TextView investOtherText; //其他金融投資年資
	public TextView investSourceText; //資金來源
	/////////////////////////////////////////////////
	public Spinner incomePersonalSpinner; //年收入(個人)
	public Spinner incomeFamilySpinner; //前一年家庭年收入
	public RadioButton assetLoanYesRadio; //貸款(有)
	public RadioButton assetLoanNoRadio; //貸款(無)
	public EditText assetLoanEdit; //貸款(有，)(萬元)
	public RadioButton assetRealtyYesRadio; //不動產(有)
	public RadioButton assetRealtyNoRadio; //不動產(無)
	public EditText assetRealtyEdit; //不動產(有，)(萬元)
	public EditText assetBankEdit; //銀行存款(萬元)
	public RadioButton assetOtherYesRadio; //其他資產(有)
	public RadioButton assetOtherNoRadio; //其他資產(無)
	public EditText assetOtherAmtEdit; //其他資產金額(萬元)
	public EditText assetOtherEdit; //其他資產說明
	public Spinner assetTotalSpinner; //總資產
	public RadioButton investYesRadio; //過去投資經驗(有)
	public RadioButton investNoRadio; //過去投資經驗(無)
	public RadioButton investFutureYesRadio; //未來有無投資其他金融商品之計畫(有)
	public RadioButton investFutureNoRadio; //未來有無投資其他金融商品之計畫(無)
	public EditText investFutureEdit; //未來有無投資其他金融商品之計畫(年)
	public RadioButton investStockYesRadio; //其他股票投資年資(有)
	public RadioButton investStockNoRadio; //其他股票投資年資(無)
	public EditText investStockEdit; //其他股票投資年資(年)
	public RadioButton investOtherYesRadio; //其他金融投資年資（有）
	public RadioButton investOtherNoRadio; //其他金融投資年資（無）
	public EditText investOtherDescEdit; //其他金融投資年資(簡述投資商品工具:)
	public EditText investOtherYearEdit; //其他金融投資年資(年)
	public Spinner investSourceSpinner; //資金來源
	public ArrayList<String> investSourceNames = new ArrayList<>(); //資金來源選單
	public GarsaRexSpinnerAdapter incomePersonalAdapter; //年收入(個人)Adapter
	public GarsaRexSpinnerAdapter incomeFamilyAdapter; //前一年家庭年收入Adapter
	public GarsaRexSpinnerAdapter assetTotalAdapter; //總資產Adapter
	public GarsaRexSpinnerAdapter investSourceAdapter; //資金來源Adapter
	public EditText investSourceOtherEdit; //資金來源(其他:)
	public Button backButton; //返回上一頁

	/**
	 * All three steps run the same transaction sequence. A step outside 0 to 2 does nothing. The
	 * detach is committed before the attach: in one transaction the two cancel out and the view of
	 * the new step is never built.
	 */
	public static void reloadFragment(final CalsaFenFragment fragment) {
		// commitNow runs each transaction at once, so by the time this returns onCreateView has
		// already run again for the current step.
		final androidx.fragment.app.FragmentManager transaction = fragment.getParentFragmentManager();
		final androidx.fragment.app.FragmentTransaction ft = transaction.beginTransaction();
		if(fragment.step == 0) {
			ft.detach(fragment);
			ft.commitNow();
			transaction.beginTransaction().attach(fragment).commitNow();
		}
		else if(fragment.step == 1) {
			ft.detach(fragment);
			ft.commitNow();
			transaction.beginTransaction().attach(fragment).commitNow();
		}
		else if(fragment.step == 2) {
			ft.detach(fragment);
			ft.commitNow();
			transaction.beginTransaction().attach(fragment).commitNow();
		}
	}


	/**
	 * Inflates the layout for the step, binds its views, attaches listeners, sets up the
	 * resource-backed spinner, fills the fields, and finally starts the option requests whose
	 * results arrive later through handler.
	 */
	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		if(step == 0)
			rootView = inflater.inflate(R.layout.fragment_future_profile_basic, container, false);
		else if (step == 1)
			rootView = inflater.inflate(R.layout.fragment_future_profile_investment, container, false);
		else if (step == 2)
			rootView = inflater.inflate(R.layout.fragment_future_profile_confirm, container, false);

		// The same elevation is applied to whichever of the three layouts was inflated.
		rootView.setElevation(50.0F);

		if(step == 0) {
			//基本資料
			nameEdit = (EditText) rootView.findViewById(R.id.fopen_profile_edit_name); //姓名
			idEdit = (EditText) rootView.findViewById(R.id.fopen_profile_edit_id); //身分證字號
			birthYearEdit = (EditText) rootView.findViewById(R.id.fopen_profile_edit_birthday_y); //出生日期(年)
			birthMonthEdit = (EditText) rootView.findViewById(R.id.fopen_profile_edit_birthday_m); //出生日期(月)
			birthDayEdit = (EditText) rootView.findViewById(R.id.fopen_profile_edit_birthday_d); //出生日期(日)
			mobileEdit = (EditText) rootView.findViewById(R.id.fopen_profile_edit_mobile); //行動電話
			homeTelEdit = (EditText) rootView.findViewById(R.id.fopen_profile_edit_telephone); //住家電話
			homeTelAreaEdit = (EditText) rootView.findViewById(R.id.fopen_profile_edit_telephone_addr); //住家電話區碼
			emailEdit = (EditText) rootView.findViewById(R.id.fopen_profile_edit_email); //電子郵件
			nativeZipEdit = (EditText) rootView.findViewById(R.id.fopen_profile_edit_native_zip); //戶籍地址(郵遞區號)
			nativeAddrEdit = (EditText) rootView.findViewById(R.id.fopen_profile_edit_native_address); //戶籍地址(門牌號碼)
			mailZipEdit = (EditText) rootView.findViewById(R.id.fopen_profile_edit_mail_zip); //通訊地址(郵遞區號)
			mailAddrEdit = (EditText) rootView.findViewById(R.id.fopen_profile_edit_mail_address); //通訊地址(門牌號碼)
			officeNameEdit = (EditText) rootView.findViewById(R.id.fopen_profile_edit_office_name); //服務單位名稱
			officePostSelect = (TextView) rootView.findViewById(R.id.fopen_profile_txt_office_post); //職務職稱
			// "請選擇" is the starting label for the picker texts; populateFields and the 9001 and
			// 5001 handler cases replace it once a saved or picked value resolves.
			officePostSelect.setText("請選擇");
			officeTelEdit = (EditText) rootView.findViewById(R.id.fopen_profile_edit_office_tel); //服務單位電話
			officeTelAreaEdit = (EditText) rootView.findViewById(R.id.fopen_profile_edit_office_tel_addr);
			officeTelExtEdit = (EditText) rootView.findViewById(R.id.fopen_profile_edit_office_tel_extension); //服務單位電話分機
			urgentNameEdit = (EditText) rootView.findViewById(R.id.fopen_profile_edit_urgent_contact_name); //緊急連絡人
			urgentMobileEdit = (EditText) rootView.findViewById(R.id.fopen_profile_edit_urgent_contact_mobil); //緊急連絡人行動電話
			urgentTelEdit = (EditText) rootView.findViewById(R.id.fopen_profile_edit_urgent_contact_tel); //緊急連絡人電話
			urgentTelAreaEdit = (EditText) rootView.findViewById(R.id.fopen_profile_edit_urgent_contact_tel_addr);
			introducerNameTitle = (TextView) rootView.findViewById(R.id.fopen_profile_txt_introducer_name_title); //介紹人姓名
			introducerNameEdit = (EditText) rootView.findViewById(R.id.fopen_profile_edit_introducer_name); //介紹人姓名
			introducerNationalityTitle = (TextView) rootView.findViewById(R.id.fopen_profile_txt_introducer_nationality_title); //介紹人國籍
			introducerNationalitySelect = (TextView) rootView.findViewById(R.id.fopen_profile_txt_introducer_nationality); //介紹人國籍
			introducerNationalitySelect.setText("請選擇");
			introducerGroup = (RadioGroup) rootView.findViewById(R.id.fopen_profile_rg_introducer); //介紹人是否有無
			sexGroup = (RadioGroup) rootView.findViewById(R.id.fopen_profile_rg_sex); //性別
			boyRadio = (RadioButton) rootView.findViewById(R.id.fopen_profile_rb_boy); //性別(男)
			girlRadio = (RadioButton) rootView.findViewById(R.id.fopen_profile_rb_girl); //性別(女)
			billWayGroup = (RadioGroup) rootView.findViewById(R.id.fopen_profile_rg_billWayOther); //其他申請說明(申請帳單方式)
			billWay1Radio = (RadioButton) rootView.findViewById(R.id.fopen_profile_rb_billWayOther1); //其他申請說明(申請帳單方式)(郵寄戶籍)
			billWay2Radio = (RadioButton) rootView.findViewById(R.id.fopen_profile_rb_billWayOther2); //其他申請說明(申請帳單方式)(郵寄通訊地址)
			billWay3Radio = (RadioButton) rootView.findViewById(R.id.fopen_profile_rb_billWayOther3); //其他申請說明(申請帳單方式)(親自領取)
			warnWayGroup = (RadioGroup) rootView.findViewById(R.id.fopen_profile_rg_warn_way); //其他申請說明(異常交易通知方式)
			warnSmsRadio = (RadioButton) rootView.findViewById(R.id.fopen_profile_rb_warn_way_sms); //其他申請說明(異常交易通知方式)(電話(簡訊))
			warnOtherRadio = (RadioButton) rootView.findViewById(R.id.fopen_profile_rb_warn_way_other); //其他申請說明(異常交易通知方式)(其他)
			warnOtherEdit = (EditText) rootView.findViewById(R.id.fopen_profile_edit_warn_way_other); //其他申請說明(異常交易通知方式)(事由)
			sameAddressCheck = (CheckBox) rootView.findViewById(R.id.fopen_profile_cb_same_address); //通訊地址同戶籍地址
			educationSpinner = (Spinner) rootView.findViewById(R.id.fopen_profile_spinner_education); //教育程度
			occupationSelect = (TextView) rootView.findViewById(R.id.fopen_profile_txt_occupation_value); //職業類別
			occupationSelect.setText("請選擇");
			urgentRelationSpinner = (Spinner) rootView.findViewById(R.id.fopen_profile_spinner_urgent_contact_relation); //緊急連絡人關係
			openReasonSpinner = (Spinner) rootView.findViewById(R.id.fopen_profile_spinner_open_reason); //開戶原因
			nextButton = (Button) rootView.findViewById(R.id.fopen_profile_btn_next); //下一步(基本資料)
			birthMonthSpinner = (Spinner) rootView.findViewById(R.id.fopen_profile_spinner_birthday_m); //月份選擇
			birthDaySpinner = (Spinner) rootView.findViewById(R.id.fopen_profile_spinner_birthday_d); //日期選擇
			//初始化出生月份
			birthdayMonths.clear();
			birthdayMonths.add("01");
			birthdayMonths.add("02");
			birthdayMonths.add("03");
			birthdayMonths.add("04");
			birthdayMonths.add("05");
			birthdayMonths.add("06");
			birthdayMonths.add("07");
			birthdayMonths.add("08");
			birthdayMonths.add("09");
			birthdayMonths.add("10");
			birthdayMonths.add("11");
			birthdayMonths.add("12");
			GarsaRexSpinnerAdapter birthdayMonthAdapter = new GarsaRexSpinnerAdapter(getActivity().getApplicationContext(), birthdayMonths);
			birthdayMonthAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			birthdayMonthAdapter.coloredText = false;
			birthMonthSpinner.setAdapter(birthdayMonthAdapter);

			//初始化出生日
			birthdayDays.clear();
			// The loop i = 0..30 gives 31 entries, "01" to "31", whatever the month.
			for (int i = 0; i <= 30; i++) {
				birthdayDays.add(String.format("%02d", i + 1));
			}
			GarsaRexSpinnerAdapter birthdayDayAdapter = new GarsaRexSpinnerAdapter(getActivity().getApplicationContext(), birthdayDays);
			birthdayDayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			birthdayDayAdapter.coloredText = false;
			birthDaySpinner.setAdapter(birthdayDayAdapter);
		}
		//////////////////////////////////
		else if(step == 2) {
			nameText = (TextView) rootView.findViewById(R.id.fopen_confirm_txt_name); //姓名
			idNoText = (TextView) rootView.findViewById(R.id.fopen_confirm_txt_idno); //身分證字號
			sexText = (TextView) rootView.findViewById(R.id.fopen_confirm_txt_sex); //性別
			birthdayText = (TextView) rootView.findViewById(R.id.fopen_confirm_txt_birthday); //出生年月日
			mobileText = (TextView) rootView.findViewById(R.id.fopen_confirm_txt_moblie); //行動電話
			homeTelText = (TextView) rootView.findViewById(R.id.fopen_confirm_txt_homeTel); //住家電話
			emailText = (TextView) rootView.findViewById(R.id.fopen_confirm_txt_email); //電子郵件
			nativeAddrText = (TextView) rootView.findViewById(R.id.fopen_confirm_txt_nativeAddr); //戶籍地址
			mailAddrText = (TextView) rootView.findViewById(R.id.fopen_confirm_txt_mailAddr); //通訊地址
			educationText = (TextView) rootView.findViewById(R.id.fopen_confirm_txt_educate); //受教育程度
			occupationText = (TextView) rootView.findViewById(R.id.fopen_confirm_txt_occupation); //職業
			officeNameText = (TextView) rootView.findViewById(R.id.fopen_confirm_txt_officeName); //服務單位名稱
			officePostText = (TextView) rootView.findViewById(R.id.fopen_confirm_txt_officePost); //職務職稱
			officeTelText = (TextView) rootView.findViewById(R.id.fopen_confirm_txt_officeTel); //服務單位電話
			urgentNameText = (TextView) rootView.findViewById(R.id.fopen_confirm_txt_urgentName); //緊急連絡人
			urgentRelationText = (TextView) rootView.findViewById(R.id.fopen_confirm_txt_urgentRelation); //緊急連絡人關係
			urgentMobileText = (TextView) rootView.findViewById(R.id.fopen_confirm_txt_urgentMobile); //緊急連絡人行動電話
			urgentTelText = (TextView) rootView.findViewById(R.id.fopen_confirm_txt_urgentTel); //緊急連絡人電話
			introducerHaveText = (TextView) rootView.findViewById(R.id.fopen_confirm_txt_introducerHave); //介紹人有無
			introducerNameText = (TextView) rootView.findViewById(R.id.fopen_confirm_txt_introducerName); //介紹人姓名
			introducerNationalityText = (TextView) rootView.findViewById(R.id.fopen_confirm_txt_introducerNationality); //介紹人國籍
			billWayText = (TextView) rootView.findViewById(R.id.fopen_confirm_txt_billWay); //申請帳單對帳單
			billWayOtherText = (TextView) rootView.findViewById(R.id.fopen_confirm_txt_billWayOther); //信件寄發方式
			warnWayText = (TextView) rootView.findViewById(R.id.fopen_confirm_txt_warnWay); //異常交易通知方式
			tradeAgreementText = (TextView) rootView.findViewById(R.id.fopen_confirm_txt_etrade); //國內證券交易
			cashAgreementText = (TextView) rootView.findViewById(R.id.fopen_confirm_txt_eoutMoney); //台幣轉出款服務
			openReasonText = (TextView) rootView.findViewById(R.id.fopen_confirm_txt_openReason); //開戶原因
			incomePersonalText = (TextView) rootView.findViewById(R.id.fopen_confirm_txt_incomePersonal); //年收入(個人)
			incomeFamilyText = (TextView) rootView.findViewById(R.id.fopen_confirm_txt_incomeFamily); //前一年家庭年收入
			assetLoanText = (TextView) rootView.findViewById(R.id.fopen_confirm_txt_assetLoan); //貸款
			assetRealtyText = (TextView) rootView.findViewById(R.id.fopen_confirm_txt_assetRealty); //不動產
			assetBankText = (TextView) rootView.findViewById(R.id.fopen_confirm_txt_assetBank); //銀行存款
			assetOtherText = (TextView) rootView.findViewById(R.id.fopen_confirm_txt_assetOtherDesc); //其他資產
			assetTotalText = (TextView) rootView.findViewById(R.id.fopen_confirm_txt_assetTotal); //總資產
			investExperienceText = (TextView) rootView.findViewById(R.id.fopen_confirm_txt_investExperience); //過去投資經驗
			investFutureText = (TextView) rootView.findViewById(R.id.fopen_confirm_txt_investFuture); //未來有無投資其他金融商品之計畫
			investStockText = (TextView) rootView.findViewById(R.id.fopen_confirm_txt_investStock); //其他股票投資年資
			investOtherText = (TextView) rootView.findViewById(R.id.fopen_confirm_txt_investOther); //其他金融投資年資
			investSourceText = (TextView) rootView.findViewById(R.id.fopen_confirm_txt_investSource); //資金來源
			backButton = (Button) rootView.findViewById(R.id.fopen_confirm_btn_back); //返回上一頁(確認清單)
			nextButton = (Button) rootView.findViewById(R.id.fopen_confirm_btn_next); //上傳(確認清單)
		}
		else if (step == 1) {
			/////////////投資資訊
			incomePersonalSpinner = (Spinner) rootView.findViewById(R.id.fopen_investment_spinner_incomePersonal); //年收入(個人)
			incomeFamilySpinner = (Spinner) rootView.findViewById(R.id.fopen_investment_spinner_incomeFamily); //前一年家庭年收入
			assetLoanYesRadio = (RadioButton) rootView.findViewById(R.id.fopen_investment_rb_assetLoan_yes); //貸款(有)
			assetLoanNoRadio = (RadioButton) rootView.findViewById(R.id.fopen_investment_rb_assetLoan_no); //貸款(無)
			assetLoanEdit = (EditText) rootView.findViewById(R.id.fopen_investment_edit_assetLoan); //貸款(有，)(萬元)
			assetRealtyYesRadio = (RadioButton) rootView.findViewById(R.id.fopen_investment_rb_assetRealty_yes); //不動產(有)
			assetRealtyNoRadio = (RadioButton) rootView.findViewById(R.id.fopen_investment_rb_assetRealty_no); //不動產(無)
			assetRealtyEdit = (EditText) rootView.findViewById(R.id.fopen_investment_edit_assetRealty); //不動產(有，)(萬元)
			assetBankEdit = (EditText) rootView.findViewById(R.id.fopen_investment_edit_assetBank); //銀行存款(萬元)
			assetOtherYesRadio = (RadioButton) rootView.findViewById(R.id.fopen_investment_rb_assetOther_yes); //其他資產(有)
			assetOtherNoRadio = (RadioButton) rootView.findViewById(R.id.fopen_investment_rb_assetOther_no); //其他資產(無)
			assetOtherAmtEdit = (EditText) rootView.findViewById(R.id.fopen_investment_edit_assetOther_amt); //其他資產金額(萬元)
			assetOtherEdit = (EditText) rootView.findViewById(R.id.fopen_investment_edit_assetOther); //其他資產說明
			assetTotalSpinner = (Spinner) rootView.findViewById(R.id.fopen_investment_spinner_assetTotal); //總資產
			investYesRadio = (RadioButton) rootView.findViewById(R.id.fopen_investment_rb_invest_yes); //過去投資經驗(有)
			investNoRadio = (RadioButton) rootView.findViewById(R.id.fopen_investment_rb_invest_no); //過去投資經驗(無)
			investFutureYesRadio = (RadioButton) rootView.findViewById(R.id.fopen_investment_rb_investFuture_yes); //未來有無投資其他金融商品之計畫(有)
			investFutureNoRadio = (RadioButton) rootView.findViewById(R.id.fopen_investment_rb_investFuture_no); //未來有無投資其他金融商品之計畫(無)
			investFutureEdit = (EditText) rootView.findViewById(R.id.fopen_investment_edit_investFuture); //未來有無投資其他金融商品之計畫(年)
			investStockYesRadio = (RadioButton) rootView.findViewById(R.id.fopen_investment_rb_investStock_yes); //其他股票投資年資(有)
			investStockNoRadio = (RadioButton) rootView.findViewById(R.id.fopen_investment_rb_investStock_no); //其他股票投資年資(無)
			investStockEdit = (EditText) rootView.findViewById(R.id.fopen_investment_edit_investStock); //其他股票投資年資(年)
			investOtherYesRadio = (RadioButton) rootView.findViewById(R.id.fopen_investment_rb_investOther_yes); //其他金融投資年資（有）
			investOtherNoRadio = (RadioButton) rootView.findViewById(R.id.fopen_investment_rb_investOther_no); //其他金融投資年資（無）
			investOtherDescEdit = (EditText) rootView.findViewById(R.id.fopen_investment_edit_investOther_desc); //其他金融投資年資(簡述投資商品工具:)
			investOtherYearEdit = (EditText) rootView.findViewById(R.id.fopen_investment_edit_investOther_year); //其他金融投資年資(年)
			investSourceSpinner = (Spinner) rootView.findViewById(R.id.fopen_investment_spinner_investSource); //資金來源
			investSourceOtherEdit = (EditText) rootView.findViewById(R.id.fopen_investment_edit_investSourceOtherDesc); //資金來源(其他:)
			backButton = (Button) rootView.findViewById(R.id.fopen_investment_btn_back); //返回上一頁(投資資訊)
			nextButton = (Button) rootView.findViewById(R.id.fopen_investment_btn_next); //下一步(投資資訊)
		}

		// Every listener gets this fragment, and only the listeners for views bound in the current
		// step are attached.
		if(step == 0) {
			sameAddressCheck.setOnClickListener(new MailAddressCopyListener(this)); //通訊地址同戶籍地址
			// ID and mobile are locked because populateFields fills them from accountInfo rather
			// than from the form.
			idEdit.setEnabled(false);
			mobileEdit.setEnabled(false);
			warnWayGroup.setOnCheckedChangeListener(new OtherWayCheckListener(this));
			occupationSelect.setOnClickListener(new OccupationClick(this));
			officePostSelect.setOnClickListener(new JobPositionClickListener(this));
			introducerNationalitySelect.setOnClickListener(new NationalityClickListener(this));
			introducerGroup.setOnCheckedChangeListener(new ProfileRadioListener(this)); //介紹人是否有無
			nextButton.setOnClickListener(new RegisterClickListener(this)); //下一步(基本資料)
		}
		else if(step == 2) {
			backButton.setOnClickListener(new DraftSaveListener(this)); //返回上一頁(確認清單)
			nextButton.setOnClickListener(new UploadClickListener(this)); //上傳(確認清單)
		}
		else if (step == 1) {
			assetRealtyNoRadio.setOnClickListener(new Section41HideClickListener(this));
			assetRealtyYesRadio.setOnClickListener(new Section41ShowClickListener(this));
			assetLoanNoRadio.setOnClickListener(new HideAssetLoanClickListener(this));
			assetLoanYesRadio.setOnClickListener(new ShowAssetLoanClickListener(this));
			assetOtherNoRadio.setOnClickListener(new PersonalProfileShowClick(this));
			assetOtherYesRadio.setOnClickListener(new PersonalProfileHideClick(this));
			investFutureNoRadio.setOnClickListener(new HideInvestFutureListener(this));
			investFutureYesRadio.setOnClickListener(new ShowInvestFutureListener(this));
			investStockNoRadio.setOnClickListener(new HideInvestStockListener(this));
			investStockYesRadio.setOnClickListener(new InvestStockClickListener(this));
			investOtherNoRadio.setOnClickListener(new InvestOtherHideClickListener(this));
			investOtherYesRadio.setOnClickListener(new InvestOtherShowClickListener(this));
			investNoRadio.setOnClickListener(new InvestLayoutHideListener(this));
			investYesRadio.setOnClickListener(new InvestLayoutShowListener(this));
			investSourceSpinner.setOnItemSelectedListener(new SpinnerVisibilityListener(this));
			backButton.setOnClickListener(new ResetTabClickListener(this)); //返回上一頁(投資資訊)
			nextButton.setOnClickListener(new AssetSubmitListener(this)); //下一步(投資資訊)
		}

		// If the education reverse map is already cached, only the names are loaded. Otherwise the
		// name and value resource arrays are paired by index into name→value, value→name and
		// name→row maps and stored in DdlCache, so the two arrays must have the same length and
		// order.
		if(step == 0) {
			//初始化教育程度Spinner
			educationNames.clear();
			if (DdlCache.getReverseMap("education") != null) {
				String[] stringArray = getResources().getStringArray(R.array.education_name);
				for (int i = 0; i < stringArray.length; i++) {
					educationNames.add(stringArray[i]);
				}
			} else {
				String[] stringArray = getResources().getStringArray(R.array.education_name);
				String[] stringArray2 = getResources().getStringArray(R.array.education_value);

				HashMap<String, String> valuesMap = new HashMap<String, String>();
				HashMap<String, String> keysMap = new HashMap<String, String>();
				HashMap<String, Integer> indexesMap = new HashMap<String, Integer>();
				for (int i = 0; i < stringArray.length; i++) {
					valuesMap.put(stringArray[i], stringArray2[i]);
					keysMap.put(stringArray2[i], stringArray[i]);
					indexesMap.put(stringArray[i], i);
					educationNames.add(stringArray[i]);
				}

				DdlCache.valuesByKey.put("education", valuesMap);
				DdlCache.keysByValue.put("education", keysMap);
				DdlCache.indexesByCategory.put("education", indexesMap);
			}

			educationAdapter = new GarsaRexSpinnerAdapter(getActivity().getApplicationContext(), educationNames);
			educationAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			educationAdapter.coloredText = false;
			educationSpinner.setAdapter(educationAdapter);
			// Restores the saved education by turning code into name and name into row.
			String education = basicData.Education;
			if(education != null) {
				education = DdlCache.getKeyByValue("education", education);
				int position = DdlCache.getIndex("education", education);
				educationSpinner.setSelection(position);
			}
		}
		else if (step == 1) {
			//初始化資金來源Spinner
			investSourceNames.clear();
			// Same setup as education, using the investSource resource arrays and cache entries.
			if (DdlCache.getReverseMap("investSource") != null) {
				String[] stringArray = getResources().getStringArray(R.array.invest_source_name);
				for (int i = 0; i < stringArray.length; i++) {
					investSourceNames.add(stringArray[i]);
				}
			} else {
				String[] stringArray = getResources().getStringArray(R.array.invest_source_name);
				String[] stringArray2 = getResources().getStringArray(R.array.invest_source_value);

				HashMap<String, String> valuesMap = new HashMap<String, String>();
				HashMap<String, String> keysMap = new HashMap<String, String>();
				HashMap<String, Integer> indexesMap = new HashMap<String, Integer>();
				for (int i = 0; i < stringArray.length; i++) {
					valuesMap.put(stringArray[i], stringArray2[i]);
					keysMap.put(stringArray2[i], stringArray[i]);
					indexesMap.put(stringArray[i], i);
					investSourceNames.add(stringArray[i]);
				}

				DdlCache.valuesByKey.put("investSource", valuesMap);
				DdlCache.keysByValue.put("investSource", keysMap);
				DdlCache.indexesByCategory.put("investSource", indexesMap);
			}

			investSourceAdapter = new GarsaRexSpinnerAdapter(getActivity().getApplicationContext(), investSourceNames);
			investSourceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			investSourceAdapter.coloredText = false;
			investSourceSpinner.setAdapter(investSourceAdapter);
			// Restores the saved funding source by turning code into name and name into row.
			String investmentSource = assetData.InvestSource;
			if(investmentSource != null) {
				investmentSource = DdlCache.getKeyByValue("investSource", investmentSource);
				int position = DdlCache.getIndex("investSource", investmentSource);
				investSourceSpinner.setSelection(position);
			}
		}

		// Text fields are filled before the requests start; the spinners for lists 4 to 8 are only
		// set later, when their 9001 messages arrive.
		try {
			populateFields();
		}
		catch (Exception ex) {
		}

		// Step 0 loads the relation and open-reason lists. It also sends one request to
		// sub-service 33 with the ID, function "4" and the local IP, and
		// PersonalProfileOptionsCallback receives the reply together with the request JSON.
		if(step == 0) {
			//查詢下拉選單
			querySpinnerData("4");
			querySpinnerData("5");

			//查詢國籍、職業類別、職務選項
			InputData inputData = new InputData();
			inputData.idno = accountInfo.getID();
			inputData.function = "4";
			inputData.ip = AppConfig.getInstance().getLocalIp();
			final String json = StringHelpers.inputDataToJson(inputData);
			String url_setData = AppConfig.getInstance().getSubServiceUrl(33);
			HttpRequest request = StringHelpers.createItemAfterCall(logger, "FuturePresonalProfileFragment", "querySpinnerData", "---取得國籍、職業類別、職務類別選項 Request---", "FuturePresonalProfileFragment");
			request.useBig5 = true;
			request.setPostRequest(url_setData, json);
			request.stringCallback = new PersonalProfileOptionsCallback(this, json);
			request.start();
		}
		else if (step == 1) {
			// Step 1 requests its three asset lists; step 2 sends no requests and uses whatever
			// the lists and DdlCache already hold.
			querySpinnerData("6");
			querySpinnerData("7");
			querySpinnerData("8");
		}
		return rootView;
	}

}
