/*
 * Runs the settlement-bank step of an account-opening flow: the user picks a bank and branch from
 * server lists, enters an account number, uploads a bankbook photo, and the details are then
 * posted with a signature. Each server call is an HttpRequest given a callback object. The public
 * handler field (a BankHandler) does the UI work for numbered messages and chains further
 * requests; this class itself sends it 9005 and 2001. A BankUploadReceiver is registered in
 * onResume and unregistered in onPause for "bankUpload" broadcasts, and it starts loading. The
 * handler, receiver and callbacks share state through public fields: bankList, branchList,
 * bindedBankData and progressDialog.
 */
package app.garsarex.listeners;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import app.cert.AppConfig;
import app.cert.LogCenter;
import app.cert.SessionManager;
import app.cert.TwidWebHelper;
import app.ddl.StringPairList;
import app.edda.agreement.EddaAgreementFragment;
import app.http.CommonUtils;
import app.http.HttpRequest;
import app.http.ImageUpload;
import app.radio.RadioGroupAdapter;
import app.strings.StringHelpers;

import com.velrilio.capitalmobiwizard.R;
import com.velrilio.capitalmobiwizard.eddaJsonFormat.EddaBindData;
import com.velrilio.capitalmobiwizard.eddaJsonFormat.EddaBindedBankData;
import com.velrilio.capitalmobiwizard.eddaJsonFormat.EddaInputData;
import com.velrilio.capitalmobiwizard.include.GarsaRexAccount;
import com.velrilio.capitalmobiwizard.garsarex.OnlineOpeningActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

public class SettlementBankFragment extends Fragment {
    public static final int DEFAULT_SELECTION = 0;
    public TwidWebHelper session;
    /**
     * At most one progress dialog is tracked here. dismissProgress always resets it to null.
     * loadBranchList and the receiver check it before showing another, so a dialog that is already
     * up gets reused.
     */
    public ProgressDialog progressDialog = null;
    public View rootView;
    public AppConfig appConfig;
    public GarsaRexAccount onlineAccount;
    public EditText accountIdEdit;
    public LinearLayout branchLayout;
    public ImageButton uploadButton;
    public Button nextButton;
    public TextView bankNameText;
    public TextView branchNameText;
    public DisplayMetrics displayMetrics;
    public String credentialsDir;
    public String photoFileName;
    public boolean imageLoaded = false;
    /**
     * In these lists the keys are display names and the values are codes. Prefilling maps a stored
     * code to its name with getKeyByValue. Submitting maps the shown name back to a code with
     * getValueByKey. All three lists are created empty in onCreate, and setupViews replaces
     * branchList with an empty list.
     */
    public StringPairList bankList, branchList, cachedBankList;
    /**
     * Holds the previously bound account. Bank, BankBranch and BankAccount prefill the form in
     * message 9005 and the 9007 branch step, and submitBankAccount overwrites Bank and BankBranch.
     */
    public EddaBindedBankData bindedBankData;
    public LogCenter logger;
    public String selectedBankTitle;
    /**
     * selectedBankIndex picks the bankList entry that message 9004 copies into the bind data, and
     * only while it is at most bankIndexLimit. onCreate sets bankIndexLimit to 0, so only index 0
     * passes unless something raises the limit.
     */
    public int selectedBankIndex = 0, bankIndexLimit, pendingBankIndex = 0;
    /**
     * Copied unchanged into the EddaBindData built in message 9004.
     */
    public String ibno, unit;

    /**
     * Handler's no-argument constructor runs through BankHandler's constructor, so messages are
     * handled on the Looper of the thread that constructs this fragment.
     */
    public final Handler handler = new SettlementBankFragment.BankHandler(this);
    public SettlementBankFragment.BankUploadReceiver uploadReceiver;

    //listen the action of bankupload
    public class BankUploadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A progress dialog that is still showing means a load is in flight, so repeated
            // broadcasts during that time do nothing.
            if (progressDialog == null || !progressDialog.isShowing()) {
                // An empty bankList means nothing has been fetched yet. The status query and the
                // image fetch both start here. When the list is already filled, only the picker
                // text and click handler are rebuilt.
                if (bankList.size() == 0) {
                    // The dialog text is built from selectedBankTitle, which setupViews sets, so
                    // the view must already be built before a broadcast arrives.
                    progressDialog = ProgressDialog.show(getActivity(), "", selectedBankTitle + "資料載入中...");
                    progressDialog.setCancelable(false);
                    progressDialog.setCanceledOnTouchOutside(false);
                    String url = appConfig.getGatewayUrl(14);
                    EddaInputData dataObject = new EddaInputData();
                    dataObject.Program = appConfig.getEddaPath(14);
                    dataObject.OnlineID = onlineAccount.getOnlineID();
                    dataObject.ClientIP = appConfig.getLocalIp();
                    dataObject.IDNO = SessionManager.getInstance().userAccount;
                    dataObject.HashKey = SessionManager.getInstance().extraInfo;
                    String inputStr = StringHelpers.eddaDataToJson(dataObject);
                    HttpRequest request = StringHelpers.createItemAfterCall(logger, "SettlementBankFragment", "queryOnlineStatus", "---eDDA開戶流程狀態查詢 Request---", "SettlementBankFragment");
                    request.setPostRequest(url, inputStr);
                    // The callback receives the request JSON as well as the fragment.
                    request.stringCallback = new EddaStatusQueryCallback(SettlementBankFragment.this, inputStr);
                    request.start();

                    // Fetching the saved bankbook image starts right after the status query
                    // without waiting for it. Any exception is only printed, so the status query
                    // still goes on.
                    try {
                        SettlementBankFragment.this.loadUploadedImage();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }else{
                    setupBankPicker();
                }
            }
        }
    }

    /**
     * Keeps only a WeakReference to the fragment, so pending messages do not hold a strong
     * reference to it. Each case reads the fragment's public fields directly.
     */
    public static class BankHandler extends Handler {
        public final WeakReference<SettlementBankFragment> fragmentRef;

        public BankHandler(SettlementBankFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            SettlementBankFragment fragment = this.fragmentRef.get();
            switch (msg.what) {
                // Closes any progress dialog, then shows msg.obj as the alert text, with msg.arg1
                // passed as the first argument. submitBankAccount sends arg1 = 1 with its
                // signing-failure text.
                case 2001:
                    dismissProgress(fragment, "MsgHandler Msg_AlertMsg");
                    CommonUtils.showAlertDialog(msg.arg1, null, (String) msg.obj, fragment.getActivity());
                    break;

                // Shows a toast only. Unlike the other cases, it leaves any progress dialog open.
                case 2002:
                    String toastMsg = (String) msg.obj;
                    CommonUtils.showToast(fragment.getActivity(), toastMsg, 0);
                    break;

                // Closes the dialog, then rebuilds the bank picker. That rebuild posts 9005 again
                // when bindedBankData holds a bank code.
                case 9002:
                    dismissProgress(fragment, "MsgHandler Msg_Format02");
                    fragment.setupBankPicker();
                    break;
                // Runs once branchList has been filled. If the list is empty, the branch row is
                // hidden. If not, the row is shown and the stored BankBranch code is matched to
                // its display name, falling back to the "請選擇" (please select) placeholder when
                // there is no stored code or no match. Example: with branches {"Main": "0010"} and
                // a stored code "0010", the row shows "Main".
                case 9007:
                    dismissProgress(fragment, "MsgHandler Msg_Format07");
                    try {
                        if (fragment.branchList.size() > 0) {
                            fragment.branchLayout.setVisibility(View.VISIBLE);
                            if (fragment.bindedBankData.BankBranch != null && !fragment.bindedBankData.BankBranch.isEmpty()) {
                                if (fragment.branchList.getKeyByValue(fragment.bindedBankData.BankBranch) != null)
                                    fragment.branchNameText.setText(fragment.branchList.getKeyByValue(fragment.bindedBankData.BankBranch));
                                else
                                    fragment.branchNameText.setText("請選擇");
                            } else {
                                fragment.branchNameText.setText("請選擇");
                            }
                            // A new click listener is set each time a list arrives, so the picker
                            // always works on the current branchList.
                            fragment.branchNameText.setOnClickListener(new BranchPickerClickListener(fragment));
                        } else {
                            fragment.branchLayout.setVisibility(View.GONE);
                        }
                    } catch (Exception ex) {
                        StringWriter errors = new StringWriter();
                        PrintWriter pw = new PrintWriter(errors);
                        ex.printStackTrace(pw);
                        LogCenter.getInstance().logError("SettlementBankFragment", "setBranchAdapter", errors.toString());

                    }
                    break;
                case 9003:
                    // The cast requires the host activity to be an OnlineOpeningActivity; any
                    // other host throws ClassCastException here.
                    OnlineOpeningActivity activity = (OnlineOpeningActivity) fragment.requireActivity();
                    StringHelpers.postToPager(activity, "onlineVisit", activity.viewPager, "onlineVisit");
                    break;
                case 9004:
                    dismissProgress(fragment, "MsgHandler Msg_Format04");
                    // Two paths. With bind type "F" or "N" and the index in range, the form is
                    // stored as bind data and the agreement screen may be pushed. Otherwise an
                    // open-status update with OnlineStatus "6" is posted instead.
                    if ((fragment.onlineAccount.getBindType().equals("F") || fragment.onlineAccount.getBindType().equals("N"))
                            && fragment.selectedBankIndex <= fragment.bankIndexLimit) {
                        EddaBindData data = new EddaBindData();
                        data.Name = fragment.onlineAccount.GetCustData().name;
                        data.BankAccount = fragment.accountIdEdit.getText().toString();
                        // The value at the index is the bank code, and the key is the display
                        // name.
                        data.BankUnit = fragment.bankList.getValueAt(fragment.selectedBankIndex);
                        data.BankName = fragment.bankList.getKeyAt(fragment.selectedBankIndex);
                        data.Unit = fragment.unit;
                        data.IBNO = fragment.ibno;
                        fragment.onlineAccount.setEddaBindData(data);

                        OnlineOpeningActivity.TabPagerAdapter adapter = OnlineOpeningActivity.adapter;
                        Fragment obtained = null;
                        // The pager position is compared with the position of each known tag in
                        // turn. indexOf returns -1 for an absent tag, which can never equal a
                        // pager position. Any position that matches no tag falls back to
                        // docUploadFragment.
                        int currentFragPosition = adapter.activity.viewPager.getCurrentItem();
                        if (currentFragPosition == adapter.activity.tags.indexOf("docUpload")) {
                            obtained = adapter.activity.docUploadFragment;
                        } else if (currentFragPosition == adapter.activity.tags.indexOf("personalData")) {
                            AccountFormFragment personalDataFragment = adapter.activity.personalDataFragment;
                            // The personal-data fragment's selfRef is created on first use, so
                            // obtained is never null on this branch.
                            if (personalDataFragment.selfRef == null) {
                                personalDataFragment.selfRef = new AccountFormFragment();
                            }
                            obtained = personalDataFragment.selfRef;
                        } else if (currentFragPosition == adapter.activity.tags.indexOf("agreement")) {
                            obtained = adapter.activity.agreementFragment;
                        } else if (currentFragPosition == adapter.activity.tags.indexOf("openCard")) {
                            // Throws NullPointerException when the activity has no open-card
                            // fragment yet, instead of going on with null.
                            Objects.requireNonNull(adapter.activity.openCardFragment);
                            obtained = adapter.activity.openCardFragment;
                        } else if (currentFragPosition == adapter.activity.tags.indexOf("bankUpload")) {
                            obtained = BindBankRootFragment.selfRef;
                        } else if (currentFragPosition == adapter.activity.tags.indexOf("onlineVisit")) {
                            obtained = adapter.activity.onlineVisitFragment;
                        } else if (currentFragPosition == adapter.activity.tags.indexOf("finish")) {
                            obtained = adapter.activity.finishFragment;
                        } else {
                            obtained = adapter.activity.docUploadFragment;
                        }
                        // The agreement fragment is pushed only when the object resolved for the
                        // current tab has the simple class name "BindBankRootFragment". The
                        // match is on the name string, so renaming that class silently stops this
                        // step.
                        if (obtained.getClass().getSimpleName().equals("BindBankRootFragment")) {
                            // The agreement screen replaces the content of root_frame inside
                            // BindBankRootFragment.selfRef's child fragment manager. Because of
                            // addToBackStack, Back returns to this bank form.
                            FragmentManager fragManager = BindBankRootFragment.selfRef.getChildFragmentManager();
                            FragmentTransaction transaction = fragManager.beginTransaction();
                            transaction.replace(R.id.root_frame, EddaAgreementFragment.newInstance(0));
                            transaction.setTransition(4097);
                            transaction.addToBackStack(null);
                            transaction.commit();
                        }
                    } else {


                        // The bind-type or index check failed, so no bind data is stored. Instead
                        // the server gets an open-status update to "6" for this OnlineID.
                        String url = fragment.appConfig.getGatewayUrl(13);
                        EddaInputData dataObject = new EddaInputData();
                        dataObject.Program = fragment.appConfig.getEddaPath(13);
                        dataObject.OnlineID = fragment.onlineAccount.getOnlineID();
                        dataObject.OnlineStatus = "6";
                        dataObject.ClientIP = fragment.appConfig.getLocalIp();
                        String inputStr = StringHelpers.eddaDataToJson(dataObject);
                        HttpRequest request = StringHelpers.createItemAfterCall(fragment.logger, "SettlementBankFragment", "changeOpenStatus(6)", "---開戶狀態更新 Request---", "SettlementBankFragment");
                        request.setPostRequest(url, inputStr);
                        request.stringCallback = new SettlementStatusCallback(fragment, inputStr);
                        request.start();
                    }
                    break;
                // Asks for the full bank list. The gateway and program under 29 are the same ones
                // loadBranchList uses; the difference is that Code is empty here, while
                // loadBranchList passes a bank code.
                case 9006:
                    String url = fragment.appConfig.getGatewayUrl(29);
                    EddaInputData inputData = new EddaInputData();
                    inputData.Program = fragment.appConfig.getEddaPath(29);
                    inputData.Code = "";
                    String inputStr = StringHelpers.eddaDataToJson(inputData);
                    HttpRequest request = StringHelpers.createItemAfterCall(fragment.logger, "SettlementBankFragment", "queryIpaBankData", "---取得範例一戶通銀行清單 Request---", "SettlementBankFragment");
                    request.setPostRequest(url, inputStr);
                    request.stringCallback = new SettlementFullBankCallback(fragment, inputStr);
                    request.start();
                    break;
                // Asks for the settlement-bank list of the account's unit. This callback, unlike
                // the others, gets no copy of the request JSON.
                case 9001:
                    String url1 = fragment.appConfig.getGatewayUrl(25);
                    EddaInputData inputData1 = new EddaInputData();
                    inputData1.Program = fragment.appConfig.getEddaPath(25);
                    inputData1.UNIT = fragment.onlineAccount.getUnit();
                    inputData1.ClientIP = fragment.appConfig.getLocalIp();
                    String inputStr1 = StringHelpers.eddaDataToJson(inputData1);
                    HttpRequest request1 = StringHelpers.createItemAfterCall(fragment.logger, "SettlementBankFragment", "queryEddaSpinnerData", "---查詢分公司交割銀行 Request---", "SettlementBankFragment");
                    request1.setPostRequest(url1, inputStr1);
                    request1.stringCallback = new SettlementBankCallback(fragment);
                    request1.start();
                    break;
                // Fills the form from bindedBankData. The account number is always set. The bank
                // name is resolved only when bankList is non-empty, and a match also starts
                // loadBranchList for that bank code.
                case 9005:
                    fragment.accountIdEdit.setText(fragment.bindedBankData.BankAccount);
                    if (fragment.bankList != null && fragment.bankList.size() > 0) {
                        String bankKey = fragment.bankList.getKeyByValue(fragment.bindedBankData.Bank);
                        if (bankKey != null) {
                            fragment.bankNameText.setText(bankKey);
                            fragment.loadBranchList(fragment,fragment.bindedBankData.Bank);
                            fragment.branchLayout.setVisibility(View.VISIBLE);
                        } else
                            fragment.bankNameText.setText("請選擇");
                    }
                    // Right after setupViews, branchList is still empty, so this block is skipped.
                    // The branch name is then set by message 9007 once loadBranchList's response
                    // arrives.
                    if (fragment.branchList != null && fragment.branchList.size() > 0) {
                        String branchKey = fragment.branchList.getKeyByValue(fragment.bindedBankData.BankBranch);
                        if (branchKey != null) {
                            fragment.branchNameText.setText(branchKey);
                        } else
                            fragment.branchNameText.setText("請選擇");
                    }
                    break;
                default:break;
            }
        }
    }
    /**
     *  出金帳戶的圖片刷新
     *  */
    public void loadUploadedImage() {
        String url = appConfig.getGatewayUrl(17);
        final String encodedString = "?Program=" + appConfig.getEddaPath(17) + "&OnlineID=" + onlineAccount.getOnlineID() +
                "&ClientIP=" + appConfig.getLocalIp() + "&Source=android&" +
                "IDNO=" + SessionManager.getInstance().userAccount + "&HashKey=" +
                SessionManager.getInstance().extraInfo;
        String fullUrl = url + encodedString;
        HttpRequest request = StringHelpers.createItemAfterCall(logger, "SettlementBankFragment", "getUploadedImage", "---取得已上傳存摺 Request---", "SettlementBankFragment");
        request.setPostRequestWithType(fullUrl, null, 3);
        request.imageCallback = new HttpRequest.ImageCallback() {
            @Override
            public void onImageResult(long createTime, Bitmap image) {
                // A null bitmap counts as failure: imageLoaded stays false and only the parameters
                // are logged.
                if (image != null) {
                    logger.logInfo("SettlementBankFragment", "Request result", "---取得已上傳存摺 success---");
                    imageLoaded = true;
                    // View.post queues the display on the UI thread, because the image callback is
                    // not assumed to run there.
                    uploadButton.post(new BitmapShowRunnable(SettlementBankFragment.this, image));
                } else {
                    // Leave the hash key out of the log
                    String loggedParams = encodedString.substring(0, encodedString.indexOf("&HashKey="));
                    StringHelpers.appendAndSend(StringHelpers.newBuilderWith("get uploaded image fail, params:"),
                            loggedParams, logger, "SettlementBankFragment", "HttpRequest fail");
                }
            }
        };
        request.start();
    }

    /**
     * Closes the tracked dialog if it is showing, and only logs an exception from dismiss. The
     * finally block clears the field on every path, so the next loader always creates a fresh
     * dialog.
     */
    public static void dismissProgress(SettlementBankFragment fragment, String functName) {
        try {
            if (fragment.progressDialog != null && fragment.progressDialog.isShowing()) {
                fragment.progressDialog.dismiss();
            }
        } catch (Exception e) {
            fragment.logger.logInfo("SettlementBankFragment", functName, "ProgressDialog.dismiss() Exception" +
                    e.getMessage());
        } finally {
            fragment.progressDialog = null;
        }
    }
    /**
     * Binds the view fields and fixes the layout for a domestic bank with no account-name row and
     * no foreign section. It must run after rootView is inflated and before setupBankPicker, which
     * uses bankNameText and branchLayout.
     */
    public final void setupViews(){
        // Title and type description
        TextView txtTW = (TextView) rootView.findViewById(R.id.upload_bankbook_txt_taiwan);
        TextView txtTW_title = (TextView) rootView.findViewById(R.id.upload_bankbook_taiwan_title);
        TextView txtTW_accountID_title = (TextView) rootView.findViewById(R.id.upload_bankbook_edit_taiwan_accountID_title);
        TextView txtWarning = (TextView) rootView.findViewById(R.id.upload_bankbook_txt_warning);
        txtWarning.setText(Html.fromHtml(getString(R.string.oopening_ipa_warning)));
        txtWarning.setVisibility(View.VISIBLE);
        // Branch name row
        branchLayout = (LinearLayout) rootView.findViewById(R.id.upload_bankbook_ll_taiwan_branchName);
        // The branch row starts hidden. It is shown only once a bank is matched (message 9005) or
        // a non-empty branch list arrives (message 9007).
        branchLayout.setVisibility(View.GONE);
        selectedBankTitle = "出金銀行";
        txtTW_accountID_title.setText("銀行帳戶");
        // Clears any branch list from an earlier view, so a new view never shows stale branches.
        branchList = new StringPairList();
        // The branch spinner stays hidden; branches are picked through the clickable
        // branchNameText instead.
        rootView.findViewById(R.id.upload_bankbook_spinner_taiwan_branchName).setVisibility(View.GONE);
        branchNameText = (TextView) rootView.findViewById(R.id.upload_bankbook_txt_taiwan_branchName);
        branchNameText.setVisibility(View.VISIBLE);
        bankNameText = (TextView) rootView.findViewById(R.id.upload_bankbook_txt_taiwan_bankName);
        txtTW.setText(StringHelpers.newBuilderWith("上傳")
                .append(selectedBankTitle)
                .append("存摺")
                .toString());
        txtTW_title.setText(selectedBankTitle);
        // Account id text
        rootView.findViewById(R.id.upload_bankbook_ll_taiwan_accountID).setVisibility(View.GONE);
        // Account name text
        rootView.findViewById(R.id.upload_bankbook_ll_taiwan_accountName).setVisibility(View.GONE);
        // Foreign container
        rootView.findViewById(R.id.upload_bankbook_cardView_foreign).setVisibility(View.GONE);
        rootView.findViewById(R.id.upload_bankbook_ll_foreign_bankName).setVisibility(View.GONE);
        rootView.findViewById(R.id.upload_bankbook_ll_foreign_branchName).setVisibility(View.GONE);
        rootView.findViewById(R.id.upload_bankbook_ll_foreign_accountID).setVisibility(View.GONE);
        rootView.findViewById(R.id.upload_bankbook_ll_foreign_accountName).setVisibility(View.GONE);
        // Upload and next buttons
        uploadButton = (ImageButton) rootView.findViewById(R.id.upload_bankbook_ibtn_taiwan);
        nextButton = (Button) rootView.findViewById(R.id.upload_bankbook_btn_next);
        nextButton.setText("下一頁");
        // Account id text
        rootView.findViewById(R.id.upload_bankbook_ll_taiwan_accountID).setVisibility(View.VISIBLE);
        accountIdEdit = ((EditText) rootView.findViewById(R.id.upload_bankbook_edit_taiwan_accountID));
        // Hides the soft keyboard when the account field loses focus (flag false).
        accountIdEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean flag) {
                if (!flag) {
                    CommonUtils.hideKeyboard(getActivity());
                }
            }
        });
    }

    /**
     * Shows either the stored binding or the placeholder, then sets the click listener that opens
     * a searchable radio-list dialog of bankList. Each call replaces the previous listener.
     */
    public final void setupBankPicker(){
        // When there is a stored, non-empty bank code, filling in the form goes through message
        // 9005, so it happens after this method returns. With no code, the placeholder shows and
        // the branch row is hidden.
        if (bindedBankData != null&&!bindedBankData.Bank.equals("")) {
            handler.sendMessage(handler.obtainMessage(9005));
        }else{
            bankNameText.setText("請選擇");
            branchLayout.setVisibility(View.GONE);
        }
        bankNameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    LayoutInflater inflater = requireActivity().getLayoutInflater();
                    View configurationView = inflater.inflate(R.layout.dialog_radio_list, null);
                    builder.setView(configurationView);

                    // -1 means no row is preselected. That stays so while the text is still the
                    // placeholder or bankList is null. Otherwise it is the index of the shown bank
                    // name among the keys.
                    int checkedPosition = -1;
                    final ListView listView = (ListView) configurationView.findViewById(R.id.listView);
                    final SearchView searchView = (SearchView) configurationView.findViewById(R.id.searchView);
                    searchView.setVisibility(View.VISIBLE);
                    ArrayList<String> listValues = new ArrayList<String>();
                    HashMap<String, String> listValuesHashMap = new HashMap<>();
                    if (bankList != null) {
                        // The adapter gets bankList's own keys list, and the HashMap passed with
                        // it is empty.
                        listValues = bankList.keys;
                        if (bankNameText.getText() != null && !bankNameText.getText().toString().equals("請選擇"))
                            checkedPosition = bankList.indexOfKey(bankNameText.getText().toString());
                    }
                    final RadioGroupAdapter adapter = new RadioGroupAdapter(requireContext(), listValues, listValuesHashMap, checkedPosition, 10);
                    listView.setAdapter(adapter);

                    builder.setTitle("出金銀行");
                    // Both the confirm button and the search box use the same adapter, so a
                    // filtered choice is what confirm reads.
                    builder.setPositiveButton(R.string.btn_confirm, new DialogChoiceListener(SettlementBankFragment.this,adapter));
                    searchView.setOnQueryTextListener(new SearchQueryListener(SettlementBankFragment.this,adapter));
                    builder.setNegativeButton(R.string.btn_cancel, new SettlementBankDismissDialogListener(SettlementBankFragment.this));
                    final AlertDialog dlg = builder.create();
                    dlg.show();

                    // An AlertDialog with an EditText-style view needs these flags cleared before
                    // the search field can take keyboard input. The second call makes the keyboard
                    // show when the dialog opens.
                    dlg.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                    dlg.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                } catch (Exception ex) {
                    StringWriter errors = new StringWriter();
                    PrintWriter pw = new PrintWriter(errors);
                    ex.printStackTrace(pw);
                    // Any failure while building the dialog is only logged; the tap then just does
                    // nothing.
                    LogCenter.getInstance().logError("SettlementBankFragment", "popUpRadioButtonDialogBank", errors.toString());
                }
            }
        });
    }

    /**
     * Asks for the branches of bankID by passing it as Code to the same gateway as the full bank
     * list. A new progress dialog is shown only when none is tracked, so when called during
     * another load the current dialog stays up until a dismissProgress call.
     */
    public static void loadBranchList(SettlementBankFragment fragment,String bankID){
        if (fragment.progressDialog == null) {
            fragment.progressDialog = ProgressDialog.show(fragment.getActivity(), "", "分行資訊載入中...");
            fragment.progressDialog.setCancelable(false);
            fragment.progressDialog.setCanceledOnTouchOutside(false);
        }
        String url = fragment.appConfig.getGatewayUrl(29);
        EddaInputData inputData2 = new EddaInputData();
        inputData2.Program = fragment.appConfig.getEddaPath(29);
        inputData2.Code = bankID;
        String inputStr2 = StringHelpers.eddaDataToJson(inputData2);
        HttpRequest request2 = StringHelpers.createItemAfterCall(fragment.logger, "SettlementBankFragment", "queryIpaBranchData", "---取得範例一戶通分行清單 Request---", "SettlementBankFragment");
        request2.setPostRequest(url, inputStr2);
        request2.stringCallback = new BranchListCallback(fragment, inputStr2);
        request2.start();
    }

    /**
     * result is the outcome of signing. On success, the form is posted together with signatureStr.
     * On failure, a 2001 message shows "壓簽失敗！" followed by signatureStr.
     */
    public void submitBankAccount(boolean result, final String signatureStr) {

        //拿簽名結果去call api
        if (result) {
            final String api = appConfig.getGatewayUrl(20);
            // The bank code is found by looking up the shown bank name, so the name must be a key
            // of bankList.
            bindedBankData.Bank = bankList.getValueByKey(bankNameText.getText().toString());
            EddaInputData inputData = new EddaInputData();

            inputData.Program = appConfig.getEddaPath(20);
            inputData.OnlineID = onlineAccount.getOnlineID();
            inputData.Bank = bindedBankData.Bank;
            // When branches exist, BankName carries the chosen branch's display text and
            // BankBranch its code. Without branches, BankName is the bank's display text.
            if (branchList != null && branchList.size() > 0) {
                inputData.BankName = branchNameText.getText().toString();
                bindedBankData.BankBranch = branchList.getValueByKey(branchNameText.getText().toString());
                inputData.BankBranch = bindedBankData.BankBranch;
            } else {
                // When there are no branches, bank code "700" always gets branch "0021" and every
                // other bank gets an empty branch. Example: Bank "700" with an empty branchList
                // sends BankBranch "0021".
                if (inputData.Bank.equals("700")) {
                    bindedBankData.BankBranch = "0021";
                    inputData.BankBranch = "0021";
                } else {
                    bindedBankData.BankBranch = "";
                    inputData.BankBranch = "";
                }
                inputData.BankName = bankNameText.getText().toString();
            }
            inputData.BankAccount = accountIdEdit.getText().toString();
            inputData.AccountName = GarsaRexAccount.getInstance().GetCustData().name;
            inputData.ClientIP = appConfig.getLocalIp();
            inputData.IDNO = onlineAccount.getOOID();
            // The signed plain text is built by appendAccountId with the suffix ":BankBook".
            inputData.plain = StringHelpers.appendAccountId(onlineAccount, new StringBuilder(), ":BankBook");
            inputData.sign = signatureStr;
            String inputJson = StringHelpers.eddaDataToJson(inputData);

            HttpRequest requestObject =  StringHelpers.createItemAfterCall(logger, "SettlementBankFragment", "EddaBindAccount", "---更新銀行帳號 Request---", "SettlementBankFragment");
            requestObject.setPostRequest(api, inputJson);
            // The response goes to BankAccountUpdateCallback together with the exact JSON sent.
            requestObject.stringCallback = new BankAccountUpdateCallback(SettlementBankFragment.this,inputJson);
            requestObject.start();

        } else {
            handler.sendMessage(handler.obtainMessage(2001, 1, 0, StringHelpers.concatTwo("壓簽失敗！",signatureStr)));
        }
    }

    /**
     * Sets up the photo directory under the external cache dir. The trailing slash lets
     * photoFileName be appended directly in launchCamera and onActivityResult.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        displayMetrics = new DisplayMetrics();
        Display display = requireActivity().getWindowManager().getDefaultDisplay();
        display.getMetrics(displayMetrics);
        credentialsDir = requireActivity().getExternalCacheDir().getAbsolutePath() + "/OnlineCredentials/";
        File file = new File(credentialsDir);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    /**
     * Asks the camera to write a JPEG to credentialsDir + photoFileName through a FileProvider
     * URI, using request code 0. photoFileName must already be set.
     */
    public final void launchCamera() {
        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            File file = new File(credentialsDir + photoFileName);
            // Any earlier photo is removed so that, in onActivityResult, an existing file can only
            // be the new capture.
            if (file.exists())
                file.delete();
            Uri photoURI = FileProvider.getUriForFile(requireContext(), "com.velrilio.capitalmobiwizard.fileprovider", file);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            startActivityForResult(intent, 0);
        } catch (Exception ex) {
            StringWriter errors = new StringWriter();
            PrintWriter pw = new PrintWriter(errors);
            ex.printStackTrace(pw);
            // Errors, such as a file outside the provider's paths, are only logged, and no camera
            // opens.
            LogCenter.getInstance().logError("SettlementBankFragment", "takePicture", errors.toString());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK (-1) with request code 0 (camera) or 1 (picked content) is handled. Any
        // other result is ignored without a log.
        if (resultCode == -1 && (requestCode == 1 || requestCode == 0)) {
            Bitmap bitmap = null;
            if (requestCode == 1) {
                if (data == null) {
                    logger.logError("SettlementBankFragment", "onActivityResult", "requestCode:" + requestCode + ",intent data=null");
                } else {
                    Uri uri = data.getData();
                    ContentResolver contentResolver = requireActivity().getContentResolver();
                    if (uri != null && contentResolver != null) {
                        String type = contentResolver.getType(uri);
                        // Only content whose MIME type starts with "image/" is decoded. Any other
                        // type gets an alert, and the null bitmap then leads to the failure log
                        // below.
                        if (type != null && type.startsWith("image/")) {
                            try (InputStream imageStream = contentResolver.openInputStream(uri)) {
                                bitmap = BitmapFactory.decodeStream(imageStream);
                            } catch (IOException ex) {
                                ex.printStackTrace();
                            }
                        } else {
                            CommonUtils.showAlertDialog(1, null, "請勿上傳非照片之檔案", getActivity());
                        }
                    }
                }
            } else if (requestCode == 0) {
                // For the camera path, the file launchCamera deleted beforehand exists only if the
                // camera wrote it.
                File file = new File(credentialsDir + photoFileName);
                if (file.exists()) {
                    bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                }
            }

            if (bitmap != null) {
                // The bitmap is shrunk first and then re-encoded as JPEG at quality 100. It is
                // sent as a single multipart part named "image" under photoFileName.
                bitmap = CommonUtils.shrinkBitmap(bitmap);

                String fileName = photoFileName;
                String url = appConfig.getGatewayUrl(16);
                HashMap<String, String> params = new HashMap<>();
                params.put("Program", appConfig.getEddaPath(16));
                params.put("OnlineID", onlineAccount.getOnlineID());
                params.put("ClientIP", appConfig.getLocalIp());
                params.put("Source", "android");

                ImageUpload[] images = new ImageUpload[1];
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                byte[] imgBytes = stream.toByteArray();
                images[0] = new ImageUpload(fileName, "image", "image/jpeg", imgBytes);

                // The dialog is skipped while the activity is finishing. Otherwise it replaces
                // whatever dialog reference was tracked before.
                if (!requireActivity().isFinishing()) {
                    progressDialog = ProgressDialog.show(getActivity(), "", "上傳存摺中，請稍候...");
                }

                HttpRequest request = StringHelpers.createItemAfterCall(logger, "SettlementBankFragment", "upLoadImage", "---上傳存摺 Request---", "SettlementBankFragment");
                request.setMultipartRequest(url, params, images);
                // The callback receives the shrunk bitmap, not the original.
                request.stringCallback = new ImageUploadCallback(SettlementBankFragment.this,bitmap);
                request.start();
            } else {
                logger.logError("SettlementBankFragment", "onActivityResult", "取得照片失敗");
            }
        }
    }

    /**
     * Creates the lists here, before any view or broadcast, so the receiver's bankList.size()
     * check always has a list. Sets bankIndexLimit to 0.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appConfig = AppConfig.getInstance();
        onlineAccount = GarsaRexAccount.getInstance();
        bankList = new StringPairList();
        cachedBankList = new StringPairList();
        bankIndexLimit = 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // Inflate the layout for this fragment
            rootView = inflater.inflate(R.layout.fragment_shared_upload_bankbook, container, false);
            logger = LogCenter.getInstance();

            //check
            if (onlineAccount.getAccountType() != 1) {
                LogCenter.getInstance().logError("SettlementBankFragment", "onCreateView", "account != Resources.bank_account_type_ipa");
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
                builder.setIcon(R.drawable.ic_dialog_error);
                builder.setTitle("錯誤");
                builder.setMessage("開戶資料異常");
                builder.setCancelable(false);
                builder.setPositiveButton(R.string.btn_confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        getActivity().onBackPressed();
                    }
                });
                builder.create().show();
            }
            // Order matters: setupViews binds uploadButton, nextButton and bankNameText before
            // they get listeners and before setupBankPicker uses them.
            setupViews();
            // Set button listeners
            uploadButton.setOnClickListener(new BankBookClickListener(SettlementBankFragment.this));
            nextButton.setOnClickListener(new SubmitBankBookListener(SettlementBankFragment.this));
            this.setupBankPicker();
        } catch (Exception ex) {
            StringWriter errors = new StringWriter();
            PrintWriter pw = new PrintWriter(errors);
            ex.printStackTrace(pw);
            LogCenter.getInstance().logError("SettlementBankFragment", "onCreateView", errors.toString());
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * This pairs with onResume, so broadcasts are received only while the fragment is resumed.
     */
    @Override
    public void onPause() {
        super.onPause();
        // Unregister the bank upload receiver
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(uploadReceiver);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // For permission request 6002, the camera opens only when the first permission in the
        // result is granted. An empty result or a denial does nothing.
        if (requestCode == 6002 && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                launchCamera();
            }
        }
    }

    /**
     * A new receiver is made on each resume, and onPause unregisters the same instance.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Create a new BroadcastReceiver to receive updates from the listeners
        uploadReceiver = new BankUploadReceiver();
        // Register to receive "bankUpload" messages
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(requireContext()).registerReceiver(uploadReceiver, new IntentFilter("bankUpload"));
    }

    @Override
    public void onStart() {
        super.onStart();
        session = TwidWebHelper.getInstance(getActivity());
    }
}
