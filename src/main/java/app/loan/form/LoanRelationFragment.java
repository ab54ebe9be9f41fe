/*
 * Collects up to four related persons, each with a name, an ID number and a relation, for one
 * loan-application step. onCreateView builds the relation spinners and the label, code and
 * position maps. If the step is not yet loaded, loadData sends a query; its callback fills the
 * seqs, custNames, idNumbers and relations arrays and posts message 9001, and handleMessage copies
 * them into the inputs. Status changes go through updateStatus, whose callback posts 9003. On
 * success the handler rebuilds this fragment's view, marks the step loaded and moves the pager to
 * page 5. The shown callbacks never touch views; they report only through handler messages.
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
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.velrilio.capitalmobiwizard.R;
import com.velrilio.capitalmobiwizard.loanJsonFormat.LoanJsonDataForRelations;
import com.velrilio.capitalmobiwizard.loanJsonFormat.LoanRelationData;
import com.velrilio.capitalmobiwizard.loanJsonFormat.LoanSendData;
import com.velrilio.capitalmobiwizard.loanopen.LoanOpenActivity;

import java.util.ArrayList;
import java.util.HashMap;

import app.cert.AppConfig;
import app.cert.LogCenter;
import app.cert.SessionManager;
import app.http.CommonUtils;
import app.http.HttpRequest;
import app.http.LoanSession;
import app.radio.GarsaRexSpinnerAdapter;
import app.strings.StringHelpers;

public class LoanRelationFragment extends BaseFragment {

    public LogCenter logger;
    public LoanRelationData relationData;

    public EditText idInput1, idInput2, idInput3, idInput4;
    public Spinner relationSpinner1, relationSpinner2, relationSpinner3, relationSpinner4;
    public View rootView;
    /**
     * These are parallel arrays filled by QueryRelationsCallback, with one slot per returned
     * record, and index i of each array belongs to the same person. The handler reads at most the
     * first four.
     */
    public String[] seqs, custNames, idNumbers, relations;
    public EditText nameInput1, nameInput2, nameInput3, nameInput4;
    public Button nextButton;

    public ArrayList<String> relationNames = new ArrayList<>();
    public ArrayList<LoanJsonDataForRelations> relationList = new ArrayList<>();
    /**
     * The first map takes a relation label to its code. The second takes a code to its spinner
     * position as a numeric string. Both are built in onCreateView and registered in lookupMaps.
     */
    public HashMap<String, String> nameToValue;
    public HashMap<String, String> valueToIndex;

    /**
     * The dialog is opened by loadData and closed by whichever handler case ends the request. It
     * is set to null after dismissal, so a later case skips it.
     */
    public ProgressDialog progressDialog;

    /**
     * Each suffix is joined to a prefix such as "relation" to form a key of lookupMaps, and
     * lookups use the same prefix and suffix.
     */
    public String keyMapSuffix = "keyMap";
    public String indexMapSuffix = "indexMap";
    public HashMap<String, HashMap<String, String>> lookupMaps;

    public String gatewayUrl;
    public String spareText1, spareText2, spareText3, spareText4;

    /**
     * Does the view work for every request result. message.what selects the case and obj carries
     * the text to show. arg1 is 1 for success or 0 for failure, except in 2001, where it is the
     * alert flag passed to showAlertDialog.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            String query;
            int flag;
            switch (message.what) {
                case 2001:
                    // error message handling
                    flag = message.arg1;
                    String errorText = (String) message.obj;
                    // An error ends the request, so the loading dialog is closed before the alert
                    // appears.
                    if(progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    CommonUtils.showAlertDialog(flag, null, errorText, getActivity());
                    break;
                case 9001:
                    // Query customer relations
                    flag = message.arg1;
                    String queryInfo = (String)message.obj;
                    if(progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    if (flag == 0) {
                        // 查無資料或連線失敗
                        Toast.makeText(getActivity(), queryInfo, Toast.LENGTH_LONG).show();
                    } else {
                        // 查詢成功
                        // 將查得的連動人資料填入各欄
                        // a relation missing from the index map keeps the last index found
                        flag = 0;
                        // Row 1 falls back to position 0 when its relation code is unknown. A null
                        // or empty seq leaves the row untouched.
                        if (seqs[0] != null && ! seqs[0].equals("")) {
                            nameInput1.setText(custNames[0]);
                            idInput1.setText(idNumbers[0]);
                            query = relations[0];
                            if (((HashMap<String, String>) StringHelpers.lookupMapEntry(
                                    StringHelpers.newBuilderWith("relation"), indexMapSuffix, lookupMaps))
                                    .containsKey(query)) {
                                flag = Integer.valueOf(((HashMap<String, String>) StringHelpers.lookupMapEntry(
                                        StringHelpers.newBuilderWith("relation"), indexMapSuffix, lookupMaps))
                                        .get(query));
                                relationSpinner1.setSelection(flag);
                            } else {
                                relationSpinner1.setSelection(0);
                            }
                        }
                        // Rows 2 to 4 also test the length because the arrays are sized to the
                        // record count. With two records, seqs has length 2, so rows 3 and 4 are
                        // skipped.
                        if (seqs.length >= 2 && seqs[1] != null && ! seqs[1].equals("")) {
                            nameInput2.setText(custNames[1]);
                            idInput2.setText(idNumbers[1]);
                            query = relations[1];
                            if (((HashMap<String, String>) StringHelpers.lookupMapEntry(
                                    StringHelpers.newBuilderWith("relation"), indexMapSuffix, lookupMaps))
                                    .containsKey(query)) {
                                flag = Integer.valueOf(((HashMap<String, String>) StringHelpers.lookupMapEntry(
                                        StringHelpers.newBuilderWith("relation"), indexMapSuffix, lookupMaps))
                                        .get(query));
                                relationSpinner2.setSelection(flag);
                            } else {
                                relationSpinner2.setSelection(flag);
                            }
                        }
                        if (seqs.length >= 3 && seqs[2] != null && ! seqs[2].equals("")) {
                            nameInput3.setText(custNames[2]);
                            idInput3.setText(idNumbers[2]);
                            query = relations[2];
                            if (((HashMap<String, String>) StringHelpers.lookupMapEntry(
                                    StringHelpers.newBuilderWith("relation"), indexMapSuffix, lookupMaps))
                                    .containsKey(query)) {
                                flag = Integer.valueOf(((HashMap<String, String>) StringHelpers.lookupMapEntry(
                                        StringHelpers.newBuilderWith("relation"), indexMapSuffix, lookupMaps))
                                        .get(query));
                                relationSpinner3.setSelection(flag);
                            } else {
                                relationSpinner3.setSelection(flag);
                            }
                        }
                        if (seqs.length >= 4 && seqs[3] != null && ! seqs[3].equals("")) {
                            nameInput4.setText(custNames[3]);
                            idInput4.setText(idNumbers[3]);
                            query = relations[3];
                            if (((HashMap<String, String>) StringHelpers.lookupMapEntry(
                                    StringHelpers.newBuilderWith("relation"), indexMapSuffix, lookupMaps))
                                    .containsKey(query)) {
                                flag = Integer.valueOf(((HashMap<String, String>) StringHelpers.lookupMapEntry(
                                        StringHelpers.newBuilderWith("relation"), indexMapSuffix, lookupMaps))
                                        .get(query));
                                relationSpinner4.setSelection(flag);
                            } else {
                                relationSpinner4.setSelection(flag);
                            }
                        }
                    }
                    break;
                case 9002:
                    // On failure the dialog is closed and the text is shown. On success the text
                    // is shown and updateStatus is called with step 2, leaving any open dialog up
                    // until 9003 or 9004 closes it.
                    flag = message.arg1;
                    String updateInfo = (String)message.obj;
                    if (flag == 0) {
                        if(progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                        Toast.makeText(getActivity(), updateInfo, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getActivity(), updateInfo, Toast.LENGTH_LONG).show();
                        updateStatus(LoanRelationFragment.this, 2);
                    }
                    break;
                case 9003:
                    // Update status
                    flag = message.arg1;
                    String statusInfo = (String)message.obj;
                    if (flag == 0) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                        Toast.makeText(getActivity(), statusInfo, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getActivity(), statusInfo, Toast.LENGTH_LONG).show();
                        // Step 2 is recorded on the shared session before the view is rebuilt.
                        LoanSession.getInstance().currentStep = 2;
                        // fragment transaction on this fragment (op 7)
                        FragmentManager fragmentManager = LoanRelationFragment.this.getParentFragmentManager();
                        FragmentTransaction transaction = fragmentManager.beginTransaction();
                        // Detaching and then attaching in one transaction destroys and recreates
                        // this fragment's view. onCreateView therefore runs again and rebuilds the
                        // inputs, spinners and maps.
                        transaction.detach(LoanRelationFragment.this);
                        transaction.attach(LoanRelationFragment.this);
                        transaction.commit();
                        // The message is queued rather than handled inline, so the tab switch runs
                        // in its own handler pass after this case returns.
                        handler.sendMessage(handler.obtainMessage(9004));
                    }
                    break;
                case 9004:
                    // Move to the next tab
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    // Setting stepAmounts[4] to 1 makes loadData skip the query from now on.
                    // getActivity is cast to LoanOpenActivity, so this fragment must be hosted by
                    // that activity.
                    LoanSession.getInstance().stepAmounts[4] = 1;
                    ((LoanOpenActivity)getActivity()).viewPager.setCurrentItem(5);
                    break;
            }
        }
    };

    /**
     * The loaded mark for step 4 is cleared on construction, so the first loadData of each
     * instance sends the query. This includes instances the framework recreates through this
     * constructor.
     */
    public LoanRelationFragment() {
        // mark this step as not yet loaded
        LoanSession.getInstance().stepAmounts[4] = 0;
        lookupMaps = new HashMap<>();
        // Both updateStatus and loadData post their requests to this address.
        gatewayUrl =
                AppConfig.getInstance().getGoPlusBaseUrl() + "GatewayASHX.ashx";
    }

    /**
     * Builds the status request for the given step and posts it to the fragment's gatewayUrl. The
     * JSON body is handed to the callback so that failures can be logged with it. The 9002 success
     * path calls this with step 2.
     */
    public static void updateStatus(LoanRelationFragment fragment, int step) {
        String query = "";
        LoanSendData input = new LoanSendData();
        input.Program = "/OpenAccount/Credit/S0001";
        input.idno = SessionManager.getInstance().userAccount;
        input.onlineid = LoanSession.getInstance().loanId;
        // query is still empty at this point, and it is reused to hold the JSON body two lines
        // below.
        input.status = StringHelpers.concatWithInt(query, step);
        input.clientip = AppConfig.getInstance().getLocalIp();
        input.token = SessionManager.getInstance().getSessionId();
        query = StringHelpers.loanDataToJson(input);
        HttpRequest request = StringHelpers.createItemAfterCall(
                fragment.logger, "LoanRelationFragment", "updateStatus",
                "---更新狀態 Request---", "LoanRelationFragment");
        request.setPostRequest(fragment.gatewayUrl, query);
        request.stringCallback = new UpdateStatusCallback(fragment, query);
        // The result arrives in UpdateStatusCallback.onStringResult, which reports back through
        // the handler.
        request.start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        this.rootView = inflater.inflate(R.layout.fragment_loan_relation,
                container, false);
        logger = LogCenter.getInstance();

        nameInput1 = (EditText)rootView.findViewById(R.id.loan_relation_editText_name);
        nameInput2 = (EditText)rootView.findViewById(R.id.loan_relation_editText_name1);
        nameInput3 = (EditText)rootView.findViewById(R.id.loan_relation_editText_name2);
        nameInput4 = (EditText)rootView.findViewById(R.id.loan_relation_editText_name3);
        idInput1 = (EditText)rootView.findViewById(R.id.loan_relation_editText_Id);
        idInput2 = (EditText)rootView.findViewById(R.id.loan_relation_editText_Id1);
        idInput3 = (EditText)rootView.findViewById(R.id.loan_relation_editText_Id2);
        idInput4 = (EditText)rootView.findViewById(R.id.loan_relation_editText_Id3);
        relationSpinner1 = (Spinner)rootView.findViewById(R.id.loan_relation_spinner_relationship);
        relationSpinner2 = (Spinner)rootView.findViewById(R.id.loan_relation_spinner_relationship1);
        relationSpinner3 = (Spinner)rootView.findViewById(R.id.loan_relation_spinner_relationship2);
        relationSpinner4 = (Spinner)rootView.findViewById(R.id.loan_relation_spinner_relationship3);
        nextButton = (Button)rootView.findViewById(R.id.loan_relation_btn_next);

        // Initiating spinner
        nameToValue = StringHelpers.clearToNewMap(relationNames);
        valueToIndex = new HashMap<>();
        // The two resource arrays are parallel: name[i] is the shown label and value[i] its code,
        // so value needs at least as many entries as name. Each pass maps the label to its code,
        // records position i for the code, and appends the label to the spinner list. Spinner row
        // i therefore matches index i. For example, label X with code C at i = 2 gives X→C, C→"2",
        // and X on row 2.
        String name[] = getResources().getStringArray(R.array.relations_name);
        String value[] = getResources().getStringArray(R.array.relations_value);
        for (int i = 0; i < name.length; i++) {
            nameToValue.put(name[i], value[i]);
            StringHelpers.putConcatenated("", i, valueToIndex, value[i]);
            relationNames.add(name[i]);
        }
        // The maps are stored under prefix plus suffix so that StringHelpers.lookupMapEntry finds
        // them when handleMessage calls it with "relation" and indexMapSuffix.
        lookupMaps.put(StringHelpers.newBuilderWith("relation").append(keyMapSuffix).toString(), nameToValue);
        lookupMaps.put(StringHelpers.newBuilderWith("relation").append(indexMapSuffix).toString(), valueToIndex);

        // One adapter backs all four spinners, so they show the same list and positions mean the
        // same relation in every row.
        GarsaRexSpinnerAdapter spinnerAdapter = new GarsaRexSpinnerAdapter(getActivity().getApplicationContext(),
                relationNames);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerAdapter.coloredText = false;

        // Setting spinners
        relationSpinner1.setAdapter(spinnerAdapter);
        relationSpinner2.setAdapter(spinnerAdapter);
        relationSpinner3.setAdapter(spinnerAdapter);
        relationSpinner4.setAdapter(spinnerAdapter);

        // Installing action listeners
        relationSpinner1.setOnItemSelectedListener(new PrimaryRelationListener(this));

        relationSpinner2.setOnItemSelectedListener(new SecondaryRelationListener(this));

        relationSpinner3.setOnItemSelectedListener(new TertiaryRelationListener(this));

        relationSpinner4.setOnItemSelectedListener(new QuaternaryRelationListener(this));

        nextButton.setOnClickListener(new RelationSubmitListener(this));

        return rootView;
    }

    @Override
    public void loadData() {
        String query;
        LoanSendData input;
        HttpRequest r;

        // The query runs only while step 4 is marked not loaded. The 9004 case sets the mark to 1,
        // so later calls do nothing until a new instance clears it.
        if (LoanSession.getInstance().stepAmounts[4] == 0) {
            // No dialog is opened without a live activity, which is why every dismissal checks for
            // null first.
            if (getActivity() != null && !getActivity().isFinishing()) {
                progressDialog = ProgressDialog.show(getActivity(), null, "資料載入中，請稍候...");
            }

            input = new LoanSendData();
            input.Program = "/OpenAccount/Credit/S0010";
            input.idno = SessionManager.getInstance().userAccount;
            input.onlineid = LoanSession.getInstance().loanId;
            input.clientip = AppConfig.getInstance().getLocalIp();
            input.token = SessionManager.getInstance().getSessionId();
            query = StringHelpers.loanDataToJson(input);
            r = StringHelpers.createItemAfterCall(
                    logger, "LoanRelationFragment", "queryCustRelations",
                    "---查詢關係人資料 Request---", "LoanRelationFragment");
            r.setPostRequest(gatewayUrl, query);
            // The request JSON goes to the callback so that it can be logged if the call fails.
            r.stringCallback = new QueryRelationsCallback(this, query);
            r.start();
        }
    }
}
