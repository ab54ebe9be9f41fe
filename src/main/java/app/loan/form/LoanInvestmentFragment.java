/*
 * Shows a loan applicant's answers on income, assets, investment experience and holdings in one
 * Android fragment, and keeps a String code for each answer. The constructor resets two step flags
 * in the shared LoanSession. loadData posts a JSON query to the gateway unless step flag 3 is
 * already set, and messageHandler takes the query and submit outcomes, calling populateViews to
 * copy investmentData into the widgets. onCreateView binds the views and builds five spinners from
 * paired name/value string arrays, registering in optionMaps the lookups that populateViews later
 * uses to turn server codes into spinner positions. Click listeners keep the code fields in step
 * with the radio buttons and checkboxes. After a 9002 message with a nonzero arg1, the fragment
 * sets step flag 3 and moves the host activity's pager to page 4.
 */
package app.loan.form;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.velrilio.capitalmobiwizard.R;
import com.velrilio.capitalmobiwizard.loanJsonFormat.LoanJsonDataForCustInvestment;
import com.velrilio.capitalmobiwizard.loanJsonFormat.LoanSendData;
import com.velrilio.capitalmobiwizard.loanopen.LoanOpenActivity;
import com.velrilio.capitalmobiwizard.view.FlowLayout;

import app.cert.AppConfig;
import app.cert.LogCenter;
import app.cert.SessionManager;
import app.http.CommonUtils;
import app.http.HttpRequest;
import app.http.LoanSession;
import app.radio.GarsaRexSpinnerAdapter;
import app.strings.StringHelpers;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds each answer twice: once as a widget and once as a String field such as incomeReasonValue
 * or moveBankValue. The fields start at defaults ("2" for the radio pairs, "0" for checkboxes and
 * the account count, empty for free text). The click listeners and populateViews rewrite them. All
 * fields and methods are public, and onCreateView hands this fragment to separate listener objects
 * such as InvestmentSubmitListener and ChoiceVisibilityWatcher.
 */
public class LoanInvestmentFragment extends BaseFragment {
    /**
     * Inflated in onCreateView; every findViewById lookup runs against it. It is replaced whenever
     * the view is rebuilt, for example after the detach/attach in messageHandler.
     */
    public View rootView;
    /**
     * Set from LogCenter.getInstance() in onCreateView, so it stays null until the view exists;
     * loadData passes it to the request helper.
     */
    public LogCenter logger;
    /**
     * Loading dialog opened by loadData. Each messageHandler branch that dismisses it also sets it
     * to null, so the isShowing guard stops a second dismiss on the same dialog.
     */
    public ProgressDialog progressDialog;
    /**
     * Built once in the constructor; each query from loadData is posted to this address.
     */
    public String gatewayUrl;

    /**
     * Source of the values that populateViews copies into the widgets and code fields; any of its
     * fields that is null or empty is skipped.
     */
    public LoanJsonDataForCustInvestment investmentData = new LoanJsonDataForCustInvestment();

    /**
     * Suffix added to a spinner prefix to form an optionMaps key; for example, the prefix
     * "assetTotal" gives "assetTotalkeyMap" for the name-to-value map.
     */
    public String keyMapName = "keyMap";
    /**
     * Suffix for the second map of each spinner; for example, "assetTotal" gives
     * "assetTotalindexMap", the map populateViews reads to turn a server code into a spinner
     * position.
     */
    public String indexMapName = "indexMap";

    /**
     * Ten entries, two per spinner, filled in onCreateView under the prefixes incomePersonal,
     * assetTotal, experience, explimit and expfrequency. If populateViews runs before these exist,
     * its get returns null, and the resulting exception is caught, so the spinner falls back to
     * position 0.
     */
    public HashMap<String, HashMap<String, String>> optionMaps = new HashMap<String, HashMap<String, String>>();

    /**
     * Scratch slot reused by each of the five spinner blocks in onCreateView. Every block assigns
     * a fresh map before storing it in optionMaps, so after onCreateView this field still points
     * at the expfrequency name-to-value map.
     */
    public HashMap<String, String> valueByNameMap;
    /**
     * populateViews reads this map as option value to position, parsing each entry with
     * Integer.parseInt, so its entries must be numeric position text.
     */
    public HashMap<String, String> indexByNameMap;
    /**
     * optionNames[i] and optionValues[i] must describe the same option. The fill loops run to
     * optionNames.length, so a value array shorter than the name array throws
     * ArrayIndexOutOfBoundsException.
     */
    public String[] optionNames;
    public String[] optionValues;

    // 收入原因
    public RadioGroup incomeReasonGroup;
    public RadioButton incomeReasonInvestRadio;
    public RadioButton incomeReasonOtherRadio;
    /**
     * Starts at "2", the code the second radio button writes. populateViews checks the first
     * button only for "1"; any other non-empty code checks the second button and is stored as
     * received.
     */
    public String incomeReasonValue = "2";
    // 收入狀況
    public RadioGroup incomeConditionGroup;
    public RadioButton incomeConditionHaveRadio;
    public RadioButton incomeConditionNoneRadio;
    /**
     * Same "1"/"2" scheme as incomeReasonValue, written by incomeRadioListener and populateViews.
     */
    public String incomeConditionValue = "2";

    public RadioGroup incomeRetureGroup;
    public RadioButton incomeRetureHaveRadio;
    public RadioButton incomeRetureNoneRadio;
    /**
     * Same "1"/"2" scheme; the have button writes "1" and the none button writes "2".
     */
    public String incomeRetureValue = "2";
    // 它行帳戶
    public RadioGroup incomeOtherOpenGroup;
    public RadioButton incomeOtherOpenHaveRadio;
    public RadioButton incomeOtherOpenNoneRadio;
    /**
     * Only "1" shows otherOpenLayout. Choosing the none button also resets the count and both
     * name/account pairs.
     */
    public String incomeOtherOpenValue = "2";
    public EditText incomeOpenCountEdit;
    /**
     * Kept as text. populateViews shows a stored "0" as an empty edit box, while this field still
     * holds "0".
     */
    public String incomeOpenCountValue = "0";

    /**
     * Hidden with GONE, so it takes no space, whenever the other-bank answer is switched off.
     */
    public LinearLayout otherOpenLayout;
    public FlowLayout incomeOtherName1Layout;
    public EditText incomeOtherName1Edit;
    public EditText incomeOtherAcno1Edit;
    public FlowLayout incomeOtherName2Layout;
    public EditText incomeOtherName2Edit;
    public EditText incomeOtherAcno2Edit;
    /**
     * Cleared together with their edits whenever the other-bank answer is switched off, so stale
     * account details are not kept.
     */
    public String incomeOtherName1Value = "";
    public String incomeOtherName2Value = "";
    public String incomeOtherAcno1Value = "";
    public String incomeOtherAcno2Value = "";

    /**
     * Each spinner shows one of the label lists below and gets its own selection listener at the
     * end of onCreateView.
     */
    public Spinner assetYearSpinner;
    public Spinner assetTotalSpinner;
    public Spinner experienceSpinner;     // 投資經驗
    public Spinner expLimitSpinner;
    public Spinner expFrequencySpinner;   // 投資頻率
    public Button nextButton;

    /**
     * Appended in string-array order, so position i shows optionNames[i], whose code is
     * optionValues[i].
     */
    public ArrayList<String> assetYearLabels = new ArrayList<String>();
    public ArrayList<String> assetTotalLabels = new ArrayList<String>();
    public ArrayList<String> experienceLabels = new ArrayList<String>();
    public ArrayList<String> expLimitLabels = new ArrayList<String>();
    public ArrayList<String> expFrequencyLabels = new ArrayList<String>();
    /**
     * Current spinner codes. populateViews stores the server code here even when that code is not
     * among the options and the spinner falls back to position 0.
     */
    public String assetYearValue;
    public String assetTotalValue;
    public String experienceValue;
    public String expLimitValue;
    public String expFrequencyValue;

    public CheckBox moveBankCheckBox;
    public CheckBox moveDepositCheckBox;
    public CheckBox moveStockCheckBox;
    public CheckBox moveOtherCheckBox;
    public EditText moveOtherContentEdit;
    public CheckBox unmoveLandCheckBox;
    public CheckBox unmoveBuildCheckBox;
    public CheckBox unmoveOtherCheckBox;
    public EditText unmoveOtherContentEdit;
    public CheckBox unmoveShiftCheckBox;
    public CheckBox unmoveUnshiftCheckBox;
    public CheckBox unmoveRightCheckBox;

    /**
     * Each is "1" when its checkbox is ticked and "0" otherwise. moveCheckListener flips them on
     * each click; populateViews copies the raw server code and ticks the box only for "1".
     */
    public String moveBankValue = "0";
    public String moveDepositValue = "0";
    public String moveStockValue = "0";
    public String moveOtherValue = "0";
    /**
     * Emptied whenever the matching Other box is unticked, in moveCheckListener and in
     * populateViews.
     */
    public String moveOtherContent = "";
    public String unmoveLandValue = "0";
    public String unmoveBuildValue = "0";
    public String unmoveOtherValue = "0";
    public String unmoveOtherContent = "";
    public String unmoveShiftValue = "0";
    public String unmoveUnshiftValue = "0";
    public String unmoveRightValue = "0";

    public LoanInvestmentFragment() {
        // Clears step flags 2 and 3 on the shared LoanSession singleton. The stepAmounts[3] == 0
        // check in loadData then passes, so a new instance of this fragment queries again.
        LoanSession.getInstance().stepAmounts[2] = 0;
        LoanSession.getInstance().stepAmounts[3] = 0;

        // No separator is added between the configured base URL and the handler name, so the base
        // must already end with one.
        gatewayUrl = AppConfig.getInstance().getGoPlusBaseUrl() + "GatewayASHX.ashx";
    }

    @Override
    public void loadData() {
        // The query runs only while flag 3 is 0. Once case 9003 of messageHandler sets it to 1,
        // later calls do nothing until a new instance resets it.
        if(LoanSession.getInstance().stepAmounts[3] == 0) {
            // ProgressDialog.show needs a live activity, so the dialog is skipped when the
            // fragment is detached or the activity is finishing. The request still goes out, and
            // every messageHandler branch checks progressDialog for null.
            if(this.getActivity() != null && ! this.getActivity().isFinishing()) {
                progressDialog = ProgressDialog.show(this.getActivity(), "", "\u8cc7\u6599\u8f09\u5165\u4e2d\uff0c\u8acb\u7a0d\u5019...");
            }
            // The request carries a program path, the user's id number from SessionManager, the
            // loan's online id, the device's local IP and the session id as token.
            LoanSendData jsonData = new LoanSendData();
            jsonData.Program = "/OpenAccount/Credit/S0008";
            jsonData.idno = SessionManager.getInstance().userAccount;
            jsonData.onlineid = LoanSession.getInstance().loanId;
            jsonData.clientip = AppConfig.getInstance().getLocalIp();
            jsonData.token = SessionManager.getInstance().getSessionId();
            // Serialized once; the same text is posted and also handed to the callback.
            String jsonStr = StringHelpers.loanDataToJson(jsonData);
            HttpRequest client = StringHelpers.createItemAfterCall(logger, "LoanCustInvestmentFragment", "queryCustInvestment", "---查詢徵信資料 Request---", "LoanCustInvestmentFragment");
            client.setPostRequest(gatewayUrl, jsonStr);
            // The callback is set before start(), so it is in place before any response can
            // arrive.
            client.stringCallback = new InvestmentQueryCallback(this, jsonStr);
            client.start();
        }
    }

    /**
     * Precondition: onCreateView must have run, because every widget is used directly. Every block
     * is guarded by a null/empty check, so missing data leaves both the widget and its code field
     * unchanged. Radio pairs tick the first button only for "1". Spinners map codes to positions
     * through optionMaps. Checkboxes tick only for "1", while their field takes the raw code.
     */
    public final void populateViews() {
        if(investmentData.IncomeReason != null && ! investmentData.IncomeReason.equals("")) {
            if(investmentData.IncomeReason.equals("1")) {
                incomeReasonInvestRadio.setChecked(true);
            }
            else {
                incomeReasonOtherRadio.setChecked(true);
            }
            incomeReasonValue = investmentData.IncomeReason;
        }
        if(investmentData.IncomeCondition != null && ! investmentData.IncomeCondition.equals("")) {
            if(investmentData.IncomeCondition.equals("1")) {
                incomeConditionHaveRadio.setChecked(true);
            }
            else {
                incomeConditionNoneRadio.setChecked(true);
            }
            incomeConditionValue = investmentData.IncomeCondition;
        }
        if(investmentData.IncomeReture != null && ! investmentData.IncomeReture.equals("")) {
            if(investmentData.IncomeReture.equals("1")) {
                incomeRetureHaveRadio.setChecked(true);
            }
            else {
                incomeRetureNoneRadio.setChecked(true);
            }
            incomeRetureValue = investmentData.IncomeReture;
        }
        if(investmentData.IncomeOtherOpen != null && ! investmentData.IncomeOtherOpen.equals("")) {
            // The count and name/account blocks below run after this one. Any non-empty server
            // name, account or count is therefore written back even after the else branch has
            // cleared it.
            if(investmentData.IncomeOtherOpen.equals("1")) {
                incomeOtherOpenHaveRadio.setChecked(true);
                incomeOtherOpenValue = investmentData.IncomeOtherOpen;
                otherOpenLayout.setVisibility(View.VISIBLE);
            }
            else {
                // Any value other than "1" clears the count and both name/account pairs and hides
                // their layout; incomeOtherOpenValue takes the server value here.
                incomeOtherOpenNoneRadio.setChecked(true);
                incomeOtherOpenValue = investmentData.IncomeOtherOpen;
                incomeOpenCountValue = "0";
                incomeOtherName1Value = "";
                incomeOtherAcno1Value = "";
                incomeOtherName2Value = "";
                incomeOtherAcno2Value = "";
                incomeOtherName1Edit.setText(incomeOtherName1Value);
                incomeOtherAcno1Edit.setText(incomeOtherAcno1Value);
                incomeOtherName2Edit.setText(incomeOtherName2Value);
                incomeOtherAcno2Edit.setText(incomeOtherAcno2Value);

                incomeOtherOpenNoneRadio.setChecked(true);
                otherOpenLayout.setVisibility(View.GONE);
            }
        }
        // A stored count of "0" shows as an empty box. Any other code, for example "2", is shown
        // as is.
        if(investmentData.IncomeOpenCount != null && ! investmentData.IncomeOpenCount.equals("")) {
            if(investmentData.IncomeOpenCount.equals("0")) {
                incomeOpenCountEdit.setText("");
            }
            else {
                incomeOpenCountEdit.setText(investmentData.IncomeOpenCount);
            }
            incomeOpenCountValue = investmentData.IncomeOpenCount;
        }
        if(investmentData.IncomeOtherName1 != null && ! investmentData.IncomeOtherName1.equals("")) {
            incomeOtherName1Value = investmentData.IncomeOtherName1;
            incomeOtherName1Edit.setText(incomeOtherName1Value);
        }
        if(investmentData.IncomeOtherAcno1 != null && ! investmentData.IncomeOtherAcno1.equals("")) {
            incomeOtherAcno1Value = investmentData.IncomeOtherAcno1;
            incomeOtherAcno1Edit.setText(incomeOtherAcno1Value);
        }
        if(investmentData.IncomeOtherName2 != null && ! investmentData.IncomeOtherName2.equals("")) {
            incomeOtherName2Value = investmentData.IncomeOtherName2;
            incomeOtherName2Edit.setText(incomeOtherName2Value);
        }
        if(investmentData.IncomeOtherAcno2 != null && ! investmentData.IncomeOtherAcno2.equals("")) {
            incomeOtherAcno2Value = investmentData.IncomeOtherAcno2;
            incomeOtherAcno2Edit.setText(incomeOtherAcno2Value);
        }

        // Server code to position. If the third entry of AssetYear_value equals the code, the
        // incomePersonalindexMap entry for it must read "2", and the spinner selects position 2.
        // An unknown code, a missing map or non-numeric text leaves yearIndex at 0. In every case
        // the finally block applies the selection and stores the raw code.
        if(investmentData.AssetYear != null && ! investmentData.AssetYear.equals("")) {
            int yearIndex = 0;
            try {
                if(optionMaps.get("incomePersonal" + indexMapName).containsKey(investmentData.AssetYear)) {
                    yearIndex = Integer.parseInt(optionMaps.get("incomePersonal" + indexMapName).get(investmentData.AssetYear));
                }
            }
            catch (Exception e) {
                LogCenter.getInstance().logError("LoanCustInvestmentFragment", "setViewData", e.getMessage());
            }
            finally {
                assetYearSpinner.setSelection(yearIndex);
                assetYearValue = investmentData.AssetYear;
            }
        }
        // Same lookup as the asset-year block, through assetTotalindexMap, with position 0 as the
        // fallback.
        if(investmentData.AssetAll != null && ! investmentData.AssetAll.equals("")) {
            int totalIndex = 0;
            try {
                if(optionMaps.get("assetTotal" + indexMapName).containsKey(investmentData.AssetAll)) {
                    totalIndex = Integer.parseInt(optionMaps.get("assetTotal" + indexMapName).get(investmentData.AssetAll));
                }
            }
            catch (Exception e) {
                LogCenter.getInstance().logError("LoanCustInvestmentFragment", "setViewData", e.getMessage());
            }
            finally {
                assetTotalSpinner.setSelection(totalIndex);
                assetTotalValue = investmentData.AssetAll;
            }
        }
        // Same lookup through experienceindexMap; an unmatched code selects position 0 but is
        // still stored in experienceValue.
        if(investmentData.ExpExperience != null && ! investmentData.ExpExperience.equals("")) {
            int expIndex = 0;
            try {
                if(optionMaps.get("experience" + indexMapName).containsKey(investmentData.ExpExperience)) {
                    expIndex = Integer.parseInt(optionMaps.get("experience" + indexMapName).get(investmentData.ExpExperience));
                }
            }
            catch (Exception e) {
                LogCenter.getInstance().logError("LoanCustInvestmentFragment", "setViewData", e.getMessage());
            }
            finally {
                experienceSpinner.setSelection(expIndex);
                experienceValue = investmentData.ExpExperience;
            }
        }
        // Same lookup through explimitindexMap, with position 0 as the fallback.
        if(investmentData.ExpLimit != null && ! investmentData.ExpLimit.equals("")) {
            int limitIndex = 0;
            try {
                if(optionMaps.get("explimit" + indexMapName).containsKey(investmentData.ExpLimit)) {
                    limitIndex = Integer.parseInt(optionMaps.get("explimit" + indexMapName).get(investmentData.ExpLimit));
                }
            }
            catch (Exception e) {
                LogCenter.getInstance().logError("LoanCustInvestmentFragment", "setViewData", e.getMessage());
            }
            finally {
                expLimitSpinner.setSelection(limitIndex);
                expLimitValue = investmentData.ExpLimit;
            }
        }
        // Same lookup through expfrequencyindexMap, with position 0 as the fallback.
        if(investmentData.ExpFrequency != null && ! investmentData.ExpFrequency.equals("")) {
            int freqIndex = 0;
            try {
                if(optionMaps.get("expfrequency" + indexMapName).containsKey(investmentData.ExpFrequency)) {
                    freqIndex = Integer.parseInt(optionMaps.get("expfrequency" + indexMapName).get(investmentData.ExpFrequency));
                }
            }
            catch (Exception e) {
                LogCenter.getInstance().logError("LoanCustInvestmentFragment", "setViewData", e.getMessage());
            }
            finally {
                expFrequencySpinner.setSelection(freqIndex);
                expFrequencyValue = investmentData.ExpFrequency;
            }
        }

        if(investmentData.StatusMoveBank != null && ! investmentData.StatusMoveBank.equals("")) {
            // Ticks only for "1" but stores whatever code arrived; for example, "0" unticks the
            // box and the field stays "0".
            moveBankCheckBox.setChecked(investmentData.StatusMoveBank.equals("1"));
            moveBankValue = investmentData.StatusMoveBank;
        }
        if(investmentData.StatusMoveDeposit != null && ! investmentData.StatusMoveDeposit.equals("")) {
            moveDepositCheckBox.setChecked(investmentData.StatusMoveDeposit.equals("1"));
            moveDepositValue = investmentData.StatusMoveDeposit;
        }
        if(investmentData.StatusMoveStock != null && ! investmentData.StatusMoveStock.equals("")) {
            moveStockCheckBox.setChecked(investmentData.StatusMoveStock.equals("1"));
            moveStockValue = investmentData.StatusMoveStock;
        }

        if(investmentData.StatusMoveOther != null && ! investmentData.StatusMoveOther.equals("")) {
            // Only "1" shows the edit and loads the server text. Any other code hides the edit
            // with INVISIBLE, which keeps its space, and empties the stored content.
            if(investmentData.StatusMoveOther.equals("1")) {
                moveOtherCheckBox.setChecked(true);
                moveOtherContentEdit.setVisibility(View.VISIBLE);

                moveOtherContent = investmentData.StatusMoveOtherContent;
                moveOtherContentEdit.setText(moveOtherContent);
            }
            else {
                moveOtherContentEdit.setVisibility(View.INVISIBLE);
                moveOtherCheckBox.setChecked(false);

                moveOtherContent = "";
            }
            moveOtherValue = investmentData.StatusMoveOther;
        }
        if(investmentData.StatusUnmoveLand != null && ! investmentData.StatusUnmoveLand.equals("")) {
            unmoveLandCheckBox.setChecked(investmentData.StatusUnmoveLand.equals("1"));
            unmoveLandValue = investmentData.StatusUnmoveLand;
        }
        if(investmentData.StatusUnmoveBuild != null && ! investmentData.StatusUnmoveBuild.equals("")) {
            unmoveBuildCheckBox.setChecked(investmentData.StatusUnmoveBuild.equals("1"));
            unmoveBuildValue = investmentData.StatusUnmoveBuild;
        }

        if(investmentData.StatusUnmoveOther != null && ! investmentData.StatusUnmoveOther.equals("")) {
            // Same handling as the movable Other box: "1" shows the edit with the server text, and
            // any other code hides it and empties unmoveOtherContent.
            if(investmentData.StatusUnmoveOther.equals("1")) {
                unmoveOtherCheckBox.setChecked(true);
                unmoveOtherContentEdit.setVisibility(View.VISIBLE);

                unmoveOtherContent = investmentData.StatusUnmoveOtherContent;
                unmoveOtherContentEdit.setText(unmoveOtherContent);
            }
            else {
                unmoveOtherContentEdit.setVisibility(View.INVISIBLE);
                unmoveOtherCheckBox.setChecked(false);

                unmoveOtherContent = "";
            }
            unmoveOtherValue = investmentData.StatusUnmoveOther;
        }
        if(investmentData.StatusUnmoveShift != null && ! investmentData.StatusUnmoveShift.equals("")) {
            unmoveShiftCheckBox.setChecked(investmentData.StatusUnmoveShift.equals("1"));
            unmoveShiftValue = investmentData.StatusUnmoveShift;
        }
        if(investmentData.StatusUnmoveUnshift != null && ! investmentData.StatusUnmoveUnshift.equals("")) {
            unmoveUnshiftCheckBox.setChecked(investmentData.StatusUnmoveUnshift.equals("1"));
            unmoveUnshiftValue = investmentData.StatusUnmoveUnshift;
        }
        if(investmentData.StatusUnmoveRight != null && ! investmentData.StatusUnmoveRight.equals("")) {
            unmoveRightCheckBox.setChecked(investmentData.StatusUnmoveRight.equals("1"));
            unmoveRightValue = investmentData.StatusUnmoveRight;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout, binds the views, wires the listeners and builds the spinners. Each
        // spinner block follows one pattern: fresh name-to-value and value-to-position maps, a
        // loop over the name array that also appends the labels, two optionMaps entries, then an
        // adapter over the label list with the platform dropdown item layout.
        rootView = inflater.inflate(R.layout.fragment_loan_investment, container, false);

        logger = LogCenter.getInstance();

        incomeReasonGroup = (RadioGroup)rootView.findViewById(R.id.loan_investment_IncomeReason_radioGroup);
        incomeReasonInvestRadio = (RadioButton)rootView.findViewById(R.id.loan_investment_IncomeReason_radioButton_invest);
        incomeReasonOtherRadio = (RadioButton)rootView.findViewById(R.id.loan_investment_IncomeReason_radioButton_other);

        incomeConditionGroup = (RadioGroup)rootView.findViewById(R.id.loan_investment_IncomeCondition_radioGroup);
        incomeConditionHaveRadio = (RadioButton)rootView.findViewById(R.id.loan_investment_IncomeCondition_radioButton_have);
        incomeConditionNoneRadio = (RadioButton)rootView.findViewById(R.id.loan_investment_IncomeCondition_radioButton_none);

        incomeRetureGroup = (RadioGroup)rootView.findViewById(R.id.loan_investment_IncomeReture_radioGroup);
        incomeRetureHaveRadio = (RadioButton)rootView.findViewById(R.id.loan_investment_IncomeReture_radioButton_have);
        incomeRetureNoneRadio = (RadioButton)rootView.findViewById(R.id.loan_investment_IncomeReture_radioButton_none);

        incomeOtherOpenGroup = (RadioGroup)rootView.findViewById(R.id.loan_investment_IncomeOtherOpen_radioGroup);
        incomeOtherOpenHaveRadio = (RadioButton)rootView.findViewById(R.id.loan_investment_IncomeOtherOpen_radioButton_have);
        incomeOtherOpenNoneRadio = (RadioButton)rootView.findViewById(R.id.loan_investment_IncomeOtherOpen_radioButton_none);

        otherOpenLayout = (LinearLayout)rootView.findViewById(R.id.loan_investment_layout_OtherOpen);
        incomeOpenCountEdit = (EditText)rootView.findViewById(R.id.loan_investment_editText_IncomeOtherCount);

        incomeOtherName1Layout = (FlowLayout)rootView.findViewById(R.id.loan_investment_layout_IncomeOtherName1);
        incomeOtherName1Edit = (EditText)rootView.findViewById(R.id.loan_investment_editText_IncomeOtherName1);
        incomeOtherAcno1Edit = (EditText)rootView.findViewById(R.id.loan_investment_editText_IncomeOtherAcno1);

        incomeOtherName2Layout = (FlowLayout)rootView.findViewById(R.id.loan_investment_layout_IncomeOtherName2);
        incomeOtherName2Edit = (EditText)rootView.findViewById(R.id.loan_investment_editText_IncomeOtherName2);
        incomeOtherAcno2Edit = (EditText)rootView.findViewById(R.id.loan_investment_editText_IncomeOtherAcno2);

        assetYearSpinner = (Spinner)rootView.findViewById(R.id.loan_investment_spinner_AssetYear);
        assetTotalSpinner = (Spinner)rootView.findViewById(R.id.loan_investment_spinner_AssetAll);
        experienceSpinner = (Spinner)rootView.findViewById(R.id.loan_investment_spinner_ExpExperience);
        expLimitSpinner = (Spinner)rootView.findViewById(R.id.loan_investment_spinner_ExpLimit);
        expFrequencySpinner = (Spinner)rootView.findViewById(R.id.loan_investment_spinner_ExpFrequency);

        moveBankCheckBox = (CheckBox)rootView.findViewById(R.id.loan_investment_move_checkBox_Bank);
        moveDepositCheckBox = (CheckBox)rootView.findViewById(R.id.loan_investment_move_checkBox_Deposit);
        moveStockCheckBox = (CheckBox)rootView.findViewById(R.id.loan_investment_move_checkBox_Stock);
        moveOtherCheckBox = (CheckBox)rootView.findViewById(R.id.loan_investment_move_checkBox_Other);
        moveOtherContentEdit = (EditText)rootView.findViewById(R.id.loan_investment_move_editText_OtherContent);

        unmoveLandCheckBox = (CheckBox)rootView.findViewById(R.id.loan_investment_unmove_checkBox_Land);
        unmoveBuildCheckBox = (CheckBox)rootView.findViewById(R.id.loan_investment_unmove_checkBox_Build);
        unmoveOtherCheckBox = (CheckBox)rootView.findViewById(R.id.loan_investment_unmove_checkBox_Other);
        unmoveOtherContentEdit = (EditText)rootView.findViewById(R.id.loan_investment_unmove_editText_OtherContent);

        unmoveShiftCheckBox = (CheckBox)rootView.findViewById(R.id.loan_investment_unmove_checkBox_Shift);
        unmoveUnshiftCheckBox = (CheckBox)rootView.findViewById(R.id.loan_investment_unmove_checkBox_Unshift);
        unmoveRightCheckBox = (CheckBox)rootView.findViewById(R.id.loan_investment_unmove_checkBox_Right);

        nextButton = (Button)rootView.findViewById(R.id.loan_investment_btn_next);

        // All eight radio buttons share incomeRadioListener, which tells them apart by view id.
        incomeReasonInvestRadio.setOnClickListener(incomeRadioListener);
        incomeReasonOtherRadio.setOnClickListener(incomeRadioListener);

        incomeConditionHaveRadio.setOnClickListener(incomeRadioListener);
        incomeConditionNoneRadio.setOnClickListener(incomeRadioListener);

        incomeRetureHaveRadio.setOnClickListener(incomeRadioListener);
        incomeRetureNoneRadio.setOnClickListener(incomeRadioListener);

        incomeOtherOpenHaveRadio.setOnClickListener(incomeRadioListener);
        incomeOtherOpenNoneRadio.setOnClickListener(incomeRadioListener);

        // All ten checkboxes share moveCheckListener, which switches on the view id.
        moveBankCheckBox.setOnClickListener(moveCheckListener);
        moveDepositCheckBox.setOnClickListener(moveCheckListener);
        moveStockCheckBox.setOnClickListener(moveCheckListener);
        moveOtherCheckBox.setOnClickListener(moveCheckListener);
        unmoveLandCheckBox.setOnClickListener(moveCheckListener);
        unmoveBuildCheckBox.setOnClickListener(moveCheckListener);
        unmoveOtherCheckBox.setOnClickListener(moveCheckListener);
        unmoveShiftCheckBox.setOnClickListener(moveCheckListener);
        unmoveUnshiftCheckBox.setOnClickListener(moveCheckListener);
        unmoveRightCheckBox.setOnClickListener(moveCheckListener);

        // 資產狀況下拉選單
        valueByNameMap = StringHelpers.clearToNewMap(assetYearLabels);
        // A new map for each spinner, so the five index maps never share entries.
        indexByNameMap = new HashMap<String, String>();
        optionNames = getResources().getStringArray(R.array.AssetYear_name);
        optionValues = getResources().getStringArray(R.array.AssetYear_value);
        // The loop bound is optionNames.length, so the value array must be at least as long.
        for(int i = 0; i < optionNames.length; i++) {
            valueByNameMap.put(optionNames[i], optionValues[i]);
            StringHelpers.putConcatenated("", i, indexByNameMap, optionValues[i]);
            assetYearLabels.add(optionNames[i]);
        }
        // Stored as "incomePersonalkeyMap" and "incomePersonalindexMap". The asset-year spinner
        // uses the incomePersonal prefix, and populateViews must look it up under the same one.
        optionMaps.put(StringHelpers.newBuilderWith("incomePersonal").append(keyMapName).toString(), valueByNameMap);
        optionMaps.put(StringHelpers.newBuilderWith("incomePersonal").append(indexMapName).toString(), indexByNameMap);

        // getActivity() must return non-null here, since each adapter is built on the activity's
        // application context.
        GarsaRexSpinnerAdapter assetYearAdapter = new GarsaRexSpinnerAdapter(getActivity().getApplicationContext(), assetYearLabels);
        assetYearAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        assetYearAdapter.coloredText = false;
        assetYearSpinner.setAdapter(assetYearAdapter);

        // Same pattern for the total-asset spinner; its maps go under the assetTotal prefix.
        valueByNameMap = StringHelpers.clearToNewMap(assetTotalLabels);
        indexByNameMap = new HashMap<String, String>();
        optionNames = getResources().getStringArray(R.array.AssetAll_name);
        optionValues = getResources().getStringArray(R.array.AssetAll_value);
        for(int i = 0; i < optionNames.length; i++) {
            valueByNameMap.put(optionNames[i], optionValues[i]);
            StringHelpers.putConcatenated("", i, indexByNameMap, optionValues[i]);
            assetTotalLabels.add(optionNames[i]);
        }
        optionMaps.put(StringHelpers.newBuilderWith("assetTotal").append(keyMapName).toString(), valueByNameMap);
        optionMaps.put(StringHelpers.newBuilderWith("assetTotal").append(indexMapName).toString(), indexByNameMap);

        GarsaRexSpinnerAdapter assetAllAdapter = new GarsaRexSpinnerAdapter(getActivity().getApplicationContext(), assetTotalLabels);
        assetAllAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        assetAllAdapter.coloredText = false;
        assetTotalSpinner.setAdapter(assetAllAdapter);

        // Same pattern for the experience spinner, under the experience prefix.
        valueByNameMap = StringHelpers.clearToNewMap(experienceLabels);
        indexByNameMap = new HashMap<String, String>();
        optionNames = getResources().getStringArray(R.array.experience_name);
        optionValues = getResources().getStringArray(R.array.experience_value);
        for(int i = 0; i < optionNames.length; i++) {
            valueByNameMap.put(optionNames[i], optionValues[i]);
            StringHelpers.putConcatenated("", i, indexByNameMap, optionValues[i]);
            experienceLabels.add(optionNames[i]);
        }
        optionMaps.put(StringHelpers.newBuilderWith("experience").append(keyMapName).toString(), valueByNameMap);
        optionMaps.put(StringHelpers.newBuilderWith("experience").append(indexMapName).toString(), indexByNameMap);

        GarsaRexSpinnerAdapter experienceAdapter = new GarsaRexSpinnerAdapter(getActivity().getApplicationContext(), experienceLabels);
        experienceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        experienceAdapter.coloredText = false;
        experienceSpinner.setAdapter(experienceAdapter);

        // Same pattern for the explimit spinner, under the explimit prefix.
        valueByNameMap = StringHelpers.clearToNewMap(expLimitLabels);
        indexByNameMap = new HashMap<String, String>();
        optionNames = getResources().getStringArray(R.array.explimit_name);
        optionValues = getResources().getStringArray(R.array.explimit_value);
        for(int i = 0; i < optionNames.length; i++) {
            valueByNameMap.put(optionNames[i], optionValues[i]);
            StringHelpers.putConcatenated("", i, indexByNameMap, optionValues[i]);
            expLimitLabels.add(optionNames[i]);
        }
        optionMaps.put(StringHelpers.newBuilderWith("explimit").append(keyMapName).toString(), valueByNameMap);
        optionMaps.put(StringHelpers.newBuilderWith("explimit").append(indexMapName).toString(), indexByNameMap);

        GarsaRexSpinnerAdapter expLimitAdapter = new GarsaRexSpinnerAdapter(getActivity().getApplicationContext(), expLimitLabels);
        expLimitAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        expLimitAdapter.coloredText = false;
        expLimitSpinner.setAdapter(expLimitAdapter);

        // Same pattern for the expfrequency spinner; this block's maps and arrays are the last
        // ones left in the scratch fields.
        valueByNameMap = StringHelpers.clearToNewMap(expFrequencyLabels);
        indexByNameMap = new HashMap<String, String>();
        optionNames = getResources().getStringArray(R.array.expfrequency_name);
        optionValues = getResources().getStringArray(R.array.expfrequency_value);
        for(int i = 0; i < optionNames.length; i++) {
            valueByNameMap.put(optionNames[i], optionValues[i]);
            StringHelpers.putConcatenated("", i, indexByNameMap, optionValues[i]);
            expFrequencyLabels.add(optionNames[i]);
        }
        optionMaps.put(StringHelpers.newBuilderWith("expfrequency").append(keyMapName).toString(), valueByNameMap);
        optionMaps.put(StringHelpers.newBuilderWith("expfrequency").append(indexMapName).toString(), indexByNameMap);

        GarsaRexSpinnerAdapter expFrequencyAdapter = new GarsaRexSpinnerAdapter(getActivity().getApplicationContext(), expFrequencyLabels);
        expFrequencyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        expFrequencyAdapter.coloredText = false;
        expFrequencySpinner.setAdapter(expFrequencyAdapter);

        // Listener
        incomeOpenCountEdit.addTextChangedListener(new ChoiceVisibilityWatcher(this));
        // Each listener object is created with this fragment and added after the adapters and
        // optionMaps are complete.
        assetYearSpinner.setOnItemSelectedListener(new IncomePersonalListener(this));
        assetTotalSpinner.setOnItemSelectedListener(new AssetSpinnerListener(this));
        experienceSpinner.setOnItemSelectedListener(new ExperienceSelectListener(this));
        expLimitSpinner.setOnItemSelectedListener(new ExplimitSelectListener(this));
        expFrequencySpinner.setOnItemSelectedListener(new ExpFrequencySelectListener(this));

        // The next button's handler is InvestmentSubmitListener, built with this fragment.
        nextButton.setOnClickListener(new InvestmentSubmitListener(this));

        return rootView;
    }

    /**
     * Runs super.onResume and then reapplies investmentData to the widgets, so answers from the
     * last query are shown again.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Also runs when the view is rebuilt after the detach/attach in messageHandler, so the new
        // widgets are filled from investmentData again.
        populateViews();
    }

    public View.OnClickListener moveCheckListener = new View.OnClickListener() {
        public void onClick(View v)
        {
            // The click has already toggled the box, so isChecked() gives the new state. Each case
            // maps it to "1" or "0"; ids not listed leave every field unchanged.
            boolean checked = ((CheckBox)v).isChecked();

            switch(v.getId()) {
                case R.id.loan_investment_move_checkBox_Bank :
                    if(checked) { moveBankValue = "1"; }
                    else { moveBankValue = "0"; }
                    break;
                case R.id.loan_investment_move_checkBox_Deposit :
                    if(checked) {
                        moveDepositValue = "1";
                    }
                    else {
                        moveDepositValue = "0";
                    }
                    break;
                case R.id.loan_investment_move_checkBox_Stock :
                    if(checked) {
                        moveStockValue = "1";
                    }
                    else {
                        moveStockValue = "0";
                    }
                    break;
                case R.id.loan_investment_move_checkBox_Other :
                    // Unticking Other clears both the stored content and the edit before hiding
                    // the edit with INVISIBLE.
                    if(checked) {
                        moveOtherValue = "1";
                        moveOtherContentEdit.setVisibility(View.VISIBLE);
                    }
                    else {
                        moveOtherValue = "0";
                        moveOtherContent = "";
                        moveOtherContentEdit.setText(moveOtherContent);
                        moveOtherContentEdit.setVisibility(View.INVISIBLE);
                    }
                    break;
                case R.id.loan_investment_unmove_checkBox_Land :
                    if(checked) {
                        unmoveLandValue = "1";
                    }
                    else {
                        unmoveLandValue = "0";
                    }
                    break;
                case R.id.loan_investment_unmove_checkBox_Build :
                    if(checked) {
                        unmoveBuildValue = "1";
                    }
                    else {
                        unmoveBuildValue = "0";
                    }
                    break;
                case R.id.loan_investment_unmove_checkBox_Other :
                    // Same as the movable Other case: unticking clears unmoveOtherContent and the
                    // edit, then hides the edit.
                    if(checked) {
                        unmoveOtherValue = "1";
                        unmoveOtherContentEdit.setVisibility(View.VISIBLE);
                    }
                    else {
                        unmoveOtherValue = "0";
                        unmoveOtherContent = "";
                        unmoveOtherContentEdit.setText(unmoveOtherContent);
                        unmoveOtherContentEdit.setVisibility(View.INVISIBLE);
                    }
                    break;
                case R.id.loan_investment_unmove_checkBox_Shift :
                    if(checked) {
                        unmoveShiftValue = "1";
                    }
                    else {
                        unmoveShiftValue = "0";
                    }
                    break;
                case R.id.loan_investment_unmove_checkBox_Unshift :
                    if(checked) {
                        unmoveUnshiftValue = "1";
                    }
                    else {
                        unmoveUnshiftValue = "0";
                    }
                    break;
                case R.id.loan_investment_unmove_checkBox_Right :
                    if(checked) {
                        unmoveRightValue = "1";
                    }
                    else {
                        unmoveRightValue = "0";
                    }
                    break;
            }
        }
    };

    public View.OnClickListener incomeRadioListener = new View.OnClickListener() {
        public void onClick(View v)
        {
            // A clicked radio button stays checked, so each "if(checked)" guard normally passes
            // and writes the code of the button pressed.
            boolean checked = ((RadioButton)v).isChecked();

            switch(v.getId()) {
                case R.id.loan_investment_IncomeReason_radioButton_invest :
                    if(checked) {
                        incomeReasonValue = "1";
                    }
                    break;
                case R.id.loan_investment_IncomeReason_radioButton_other :
                    if(checked) {
                        incomeReasonValue = "2";
                    }
                    break;
                case R.id.loan_investment_IncomeCondition_radioButton_have :
                    if(checked) { incomeConditionValue = "1"; }
                    break;
                case R.id.loan_investment_IncomeCondition_radioButton_none :
                    if(checked) { incomeConditionValue = "2"; }
                    break;
                case R.id.loan_investment_IncomeReture_radioButton_have :
                    if(checked) { incomeRetureValue = "1"; }
                    break;
                case R.id.loan_investment_IncomeReture_radioButton_none :
                    if(checked) { incomeRetureValue = "2"; }
                    break;
                case R.id.loan_investment_IncomeOtherOpen_radioButton_have :
                    // Ticking have shows otherOpenLayout. Its else branch repeats the reset done
                    // for the none button.
                    if(checked) {
                        incomeOtherOpenValue = "1";
                        otherOpenLayout.setVisibility(View.VISIBLE);
                    }
                    else {
                        incomeOtherOpenValue = "2";
                        incomeOpenCountValue = "0";
                        incomeOtherName1Value = "";
                        incomeOtherAcno1Value = "";
                        incomeOtherName2Value = "";
                        incomeOtherAcno2Value = "";
                        incomeOtherName1Edit.setText(incomeOtherName1Value);
                        incomeOtherAcno1Edit.setText(incomeOtherAcno1Value);
                        incomeOtherName2Edit.setText(incomeOtherName2Value);
                        incomeOtherAcno2Edit.setText(incomeOtherAcno2Value);
                        otherOpenLayout.setVisibility(View.GONE);
                    }
                    break;
                case R.id.loan_investment_IncomeOtherOpen_radioButton_none :
                    // The none button resets without checking isChecked: the count goes back to
                    // "0", both name/account pairs are emptied in their fields and edits, and the
                    // section is removed with GONE.
                    incomeOtherOpenValue = "2";
                    incomeOpenCountValue = "0";
                    incomeOtherName1Value = "";
                    incomeOtherAcno1Value = "";
                    incomeOtherName2Value = "";
                    incomeOtherAcno2Value = "";
                    incomeOtherName1Edit.setText(incomeOtherName1Value);
                    incomeOtherAcno1Edit.setText(incomeOtherAcno1Value);
                    incomeOtherName2Edit.setText(incomeOtherName2Value);
                    incomeOtherAcno2Edit.setText(incomeOtherAcno2Value);
                    otherOpenLayout.setVisibility(View.GONE);
                    break;
            }
        }
    };

    /**
     * Built with the no-argument Handler constructor, so messages run on the Looper of the thread
     * that constructs the fragment. In every case, msg.obj is read as a String, and arg1 as a
     * status or error code.
     */
    public Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            String jsonMsg = null;
            int what = msg.what;

            switch(what)
            {
                // query result
                case 9001:
                    // An arg1 of 0 only shows msg.obj as a toast and leaves the form as it is; any
                    // other value calls populateViews.
                    int resultIndicator = msg.arg1;
                    jsonMsg = (String)msg.obj;
                    if(progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }

                    if(resultIndicator == 0) {
                        Toast.makeText(LoanInvestmentFragment.this.getActivity(), jsonMsg, Toast.LENGTH_LONG).show();
                    } else {
                        populateViews();
                    }
                    break;

                // request error
                case 2001:
                    // The error code and text go to CommonUtils.showAlertDialog after the dialog
                    // is closed.
                    int errCode = msg.arg1;
                    jsonMsg = (String)msg.obj;
                    if(progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    CommonUtils.showAlertDialog(errCode, null, jsonMsg, LoanInvestmentFragment.this.getActivity());
                    break;

                // submit result
                case 9002:
                    // A toast shows msg.obj for both outcomes. For 0, only the dialog is closed
                    // and the page stays as it is.
                    resultIndicator = msg.arg1;
                    jsonMsg = (String)msg.obj;
                    Toast.makeText(LoanInvestmentFragment.this.getActivity(), jsonMsg, Toast.LENGTH_LONG).show();
                    if(resultIndicator == 0) {
                        if(progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                    }
                    else {
                        // A nonzero arg1 detaches and reattaches this fragment, which rebuilds its
                        // view through onCreateView and onResume, then queues 9003. commit() is
                        // asynchronous and sendMessage puts 9003 behind the current message, so
                        // the page switch happens in a later pass of the message loop, and the
                        // dialog stays up until then.
                        FragmentManager rtManager = LoanInvestmentFragment.this.getParentFragmentManager();
                        FragmentTransaction rtTransition = rtManager.beginTransaction();
                        rtTransition.detach(LoanInvestmentFragment.this);
                        rtTransition.attach(LoanInvestmentFragment.this);
                        rtTransition.commit();

                        messageHandler.sendMessage(messageHandler.obtainMessage(9003));
                    }
                    break;

                // move on to the next page
                case 9003:
                    // Closes any dialog still open, sets step flag 3 so loadData stops querying,
                    // and moves the pager to page 4.
                    if(progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }

                    LoanSession.getInstance().stepAmounts[3] = 1;
                    // The cast requires the host to be LoanOpenActivity; any other host activity
                    // throws ClassCastException here.
                    LoanOpenActivity activity = (LoanOpenActivity) LoanInvestmentFragment.this.getActivity();
                    activity.viewPager.setCurrentItem(4);
                    break;
            }
        }
    };
}
