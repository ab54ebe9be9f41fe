/*
 * Drives the electronic account confirmation screen, which has three tabs and an agreement page.
 * The tabs list accounts that can be added ("可加開"), accounts already opened ("已開立") and
 * applications in progress ("申請中"); the agreement page is shown in a WebView. onStart shows the
 * chosen tab's child fragment and calls requestCustomerData. Each request method posts a JSON body
 * through HttpRequest, stores what it parsed in AppState and reports back by sending numbered
 * messages to handler, which dismisses the shared progressDialog and updates views. Customer data
 * (9002) is grouped into accountGroups and then either refreshes a list tab or chains into
 * requestProgress (9003); queryStatus leads to 9004, which rebuilds the pending order list and
 * runs a certificate or signer check, and a successful check (1002, then 2003) moves the host
 * activity to the page stored in AppState.page. Reported failures of any request end in 2001, an
 * alert dialog.
 */
package app.electronic;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.cert.AppConfig;
import app.cert.CertCenter;
import app.cert.LogCenter;
import app.cert.SessionManager;
import app.cert.TwidWebHelper;
import app.http.AppState;
import app.http.CommonUtils;
import app.http.HttpRequest;
import app.http.OrderCache;
import app.http.OrderRecord;
import app.model2.LogConfig;
import app.strings.StringHelpers;

import com.velrilio.capitalmobiwizard.JsonFormat.Outputdata2;
import com.velrilio.capitalmobiwizard.R;
import com.velrilio.capitalmobiwizard.electronicDataFormat.AccountData;
import com.velrilio.capitalmobiwizard.electronicDataFormat.AccountInfo;
import com.velrilio.capitalmobiwizard.electronicDataFormat.PageControlData;
import com.velrilio.capitalmobiwizard.electronicDataFormat.RequestSendData;
import com.velrilio.capitalmobiwizard.electronicOpen.ElectronicIdentifyActivity;
import com.velrilio.capitalmobiwizard.electronicOpen.ElectronicOpenActivity;
import com.velrilio.capitalmobiwizard.model.ElectronicStateListItem;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Vector;

import timber.log.Timber;

/**
 * Must be hosted by ElectronicOpenActivity: handler cases 2003 and 9004 cast getActivity() to it
 * and use its viewPager, broadcastAction and resultHandler.
 */
public class ElectronicDataConfirmTabsFragment extends Fragment {
    public View rootView;
    /**
     * One dialog shared by all requests. A request method reuses it while it is showing, and the
     * handler cases dismiss it and set it to null, so the next request builds a new one.
     */
    public ProgressDialog progressDialog = null;
    public Button nextButton;
    public Button agreeButton;
    public TabLayout tabLayout;  //Tabs
    public static ElectronicDataConfirmTabsFragment instance = null;
    public WebView webView;
    public RelativeLayout agreementLayout;
    public AppConfig config = AppConfig.getInstance();
    public LogCenter logger = LogCenter.getInstance();

    /**
     * Child fragments indexed like the tabs: 0 and 1 are ElectronicDataConfirmFragment and 2 is
     * OnlineProgressFragment. The casts in handler cases 9002 and 9003 and in onStart depend on
     * this order.
     */
    public Vector<Fragment> tabFragments = new Vector<Fragment>();
    /**
     * Index of the tab whose child fragment is shown; onCreateView and onStart only ever set it to
     * 0 or 2.
     */
    public int currentTab = 0;
    /**
     * Accounts from the latest customer data, keyed by the status label chosen in case 9002. An
     * account whose TradeMethod matches no case is stored under a null key, which HashMap accepts.
     */
    public HashMap<String, ArrayList<LogConfig>> accountGroups = new HashMap<String, ArrayList<LogConfig>>();
    public LinearLayout confirmLayout;
    /**
     * True when every progress item has status number 30, 40 or 41; onStart resets it for the
     * chosen tab and requestProgress recomputes it.
     */
    public boolean allStatusDone = false;

    /**
     * Signer helper used by case 9004 when the certificate flag is not "Y"; the field keeps the
     * instance after that message has been handled.
     */
    public TwidWebHelper electronicIdentifier;

    /**
     * Created with no Looper argument, so it uses the Looper of the thread that constructs the
     * fragment. Network callbacks only set shared state and send it message codes, and all dialog
     * and view work happens in this method.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                // certificate application result
                case 1002: {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }

                    // arg1 carries the result code and only 1 goes on to page routing via 2003, so
                    // any other code stops after the toast. msg.obj may be null, in which case
                    // only the log line is written and no toast is shown.
                    int resultCode = msg.arg1;
                    String errMessage = (String) msg.obj;

                    String msg_1 = StringHelpers.concatTwo("憑證申請狀態", errMessage);
                    Timber.d(msg_1, new Object[0]);

                    if (errMessage != null && getActivity() != null) {
                        Toast.makeText(getActivity(), errMessage, Toast.LENGTH_LONG).show();
                    }

                    if (resultCode == 1) {
                        handler.sendMessage(handler.obtainMessage(2003));
                    }

                    break;
                }
                // request failed
                case 2001: {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }

                    // arg1 is 0 for every failure posted in this file, because queryStatus and
                    // requestProgress use obtainMessage(what, obj) and requestCustomerData passes
                    // 0 explicitly.
                    CommonUtils.showAlertDialog(msg.arg1, null, (String) msg.obj, getActivity());
                    break;
                }
                // move to the page reported by the server
                case 2003: {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }

                    ElectronicOpenActivity activity = (ElectronicOpenActivity) getActivity();
                    // Page comes from the last queryStatus response; a value other than "1" to "5"
                    // does nothing beyond the dismissal above.
                    switch (AppState.getInstance().page) {
                        case "1":
                            // Page "1" drops the shared AppState instance and then closes the host
                            // activity.
                            AppState.instance = null;
                            activity.finish();
                            break;
                        case "2":
                            // Selecting a tab fires onTabSelected on the listeners registered on
                            // tabLayout, including the TabSelectedListener added in onCreateView.
                            tabLayout.getTabAt(0).select();
                            // The pager switch is posted to the viewPager, so it runs as a later
                            // message on the UI queue rather than inside this handler call.
                            activity.viewPager.post(new SelectTabRunnable(activity, "DataConfirm"));
                            activity.broadcastAction("DataConfirm");
                            break;
                        case "3":
                            // Pages "3" and "4" only switch and broadcast on the host activity;
                            // they leave this fragment's tabs as they are.
                            activity.viewPager.post(new SelectTabRunnable(activity, "UploadIdentify"));
                            activity.broadcastAction("UploadIdentify");
                            break;
                        case "4":
                            activity.viewPager.post(new SelectTabRunnable(activity, "Agreement"));
                            activity.broadcastAction("Agreement");
                            break;
                        case "5":
                            // Page "5" selects the progress tab and also reloads progress, whose
                            // result arrives as 9003.
                            tabLayout.getTabAt(2).select();
                            activity.viewPager.post(new SelectTabRunnable(activity, "DataConfirm"));
                            activity.broadcastAction("DataConfirm");
                            requestProgress();
                            break;
                        default:
                            break;
                    }
                    break;
                }
                case 9001: {
                    // Shows the agreement page in place of the confirmation list and loads
                    // AgreeInfo.html from the base URL that getGoPlusBaseUrl returns.
                    setAgreementVisible(true);
                    webView.loadUrl(config.getGoPlusBaseUrl() + "Form/Credit/AgreeInfo.html");
                    break;
                }
                // customer data loaded: group the accounts by status
                case 9002: {
                    // When the account list is empty nothing happens here, and the progress dialog
                    // is not dismissed either.
                    if (AppState.getInstance().accountInfos.size() > 0) {
                        Vector<AccountInfo> appStateInfos = AppState.getInstance().accountInfos;
                        AccountInfo item = new AccountInfo();

                        if (accountGroups != null) {
                            // Cleared first, so a repeated load replaces the groups instead of
                            // appending duplicate accounts.
                            accountGroups.clear();
                        }

                        for (int i = 0; i < appStateInfos.size(); i++) {
                            item = appStateInfos.get(i);
                            LogConfig account = new LogConfig();
                            account.title = item.MarketCode;
                            account.message = item.Market;
                            account.hint = item.UnitOut;
                            account.info = item.UnitName;
                            account.code = item.Acno;
                            account.folder = item.CustName;

                            String status = null;
                            // TradeMethod picks both the label and the group. "1" and "5" become
                            // enabled type "1" entries in "可加開", and "3" and "7" become type "0"
                            // entries in "已開立". For example, TradeMethod "5" gives status "語音",
                            // enabled true and group "可加開".
                            switch (item.TradeMethod) {
                                case "1":
                                    account.type = "1";
                                    account.status = "傳統";
                                    account.enabled = true;
                                    status = "可加開";
                                    break;
                                case "3":
                                    account.type = "0";
                                    account.status = "網路";
                                    status = "已開立";
                                    break;
                                case "5":
                                    account.type = "1";
                                    account.status = "語音";
                                    account.enabled = true;
                                    status = "可加開";
                                    break;
                                case "7":
                                    account.type = "0";
                                    account.status = "網路與語音皆可下單";
                                    status = "已開立";
                                    break;
                                default:
                                    break;
                            }

                            String processPhone = item.TELMobile;
                            // The phone is trimmed; a null phone leaves account.text as LogConfig
                            // set it.
                            if (processPhone != null) {
                                account.text = processPhone.trim();
                            }

                            if (item.EMail != null) {
                                // The rewritten value is stored back into the AccountInfo held by
                                // AppState, because get returns the shared object rather than a
                                // copy.
                                item.EMail = StringHelpers.buildTwoStrings(new StringBuilder(), item.EMail, ";");

                                // String.split drops trailing empty strings, so a value made only
                                // of semicolons, such as ";", yields an empty array and the check
                                // below adds one empty entry. A plain "" splits into one empty
                                // entry.
                                String[] emails = item.EMail.trim().split(";");
                                account.items = new ArrayList<String>(Arrays.asList(emails));
                                if (account.items.size() == 0) {
                                    account.items.add("");
                                }
                            } else {
                                account.items.add("");
                            }

                            // futures accounts are not offered for additional opening
                            if (status != null && status.equals("可加開") && account.message != null && account.message.contains("期貨")) {
                                // The check runs after the account is built, but continue skips
                                // the grouping, so such an account is never added to any group.
                                continue;
                            }

                            // Within each status the accounts keep the order in which AppState
                            // lists them.
                            if (!accountGroups.containsKey(status)) {
                                ArrayList<LogConfig> keyValues = new ArrayList<LogConfig>();
                                keyValues.add(account);
                                accountGroups.put(status, keyValues);
                            } else {
                                ArrayList<LogConfig> keyValues = accountGroups.get(status);
                                keyValues.add(account);
                            }
                        }

                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                        // On a list tab the fragment redraws from accountGroups. On the progress
                        // tab, requestProgress creates a new dialog in place of the one just
                        // dismissed, and the flow continues in 9003.
                        if (currentTab != 2) {
                            ElectronicDataConfirmFragment fragment = (ElectronicDataConfirmFragment) tabFragments.get(currentTab);
                            fragment.refreshList();
                        } else {
                            requestProgress();
                        }
                    }
                    break;
                }
                // progress loaded
                case 9003: {
                    // The 9001 message goes to the progress fragment's own handler only when the
                    // progress tab is current; otherwise only the dialog is dismissed.
                    if (currentTab == 2) {
                        OnlineProgressFragment fragment = (OnlineProgressFragment) tabFragments.get(currentTab);
                        fragment.handler.sendMessage(fragment.handler.obtainMessage(9001));
                    }

                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }

                    break;
                }
                // page status loaded: rebuild the order list and check the certificate
                case 9004: {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }

                    // Rebuilds the shared pendingOrders vector from the account list: it is
                    // cleared first, then one OrderRecord is added per account in the same order,
                    // with UnitOut passed as both the second and third argument.
                    Vector<AccountInfo> accountInfos = AppState.getInstance().accountInfos;
                    Vector<OrderRecord> nonEFs = SessionManager.getInstance().httpSettings.pendingOrders;

                    if (nonEFs != null)
                        nonEFs.clear();

                    if (accountInfos.size() != 0) {
                        for (int i = 0; i < accountInfos.size(); i++) {
                            OrderRecord order = new OrderRecord(
                                    accountInfos.elementAt(i).MarketCode,
                                    accountInfos.elementAt(i).UnitOut,
                                    accountInfos.elementAt(i).UnitOut,
                                    accountInfos.elementAt(i).Acno,
                                    AppState.getInstance().userId,
                                    AppState.getInstance().custName,
                                    accountInfos.elementAt(i).TradeMethod
                            );
                            OrderCache orderCache = SessionManager.getInstance().httpSettings;
                            // pendingOrders can be null here, and the clear above only runs on an
                            // existing vector, so the vector is created on first use.
                            if (orderCache.pendingOrders == null) {
                                orderCache.pendingOrders = new Vector<OrderRecord>();
                            }
                            orderCache.pendingOrders.add(order);
                        }
                    }

                    // loginName holds IsCert from queryStatus. "Y" runs the CertCenter check, any
                    // other non-null value runs the TwidWebHelper signer check, and null skips
                    // both and routes at once with 2003.
                    if (AppState.getInstance().loginName != null) {
                        // This replaces the reference after the dismissal above; the dialog is
                        // only shown while the activity is not finishing.
                        progressDialog = new ProgressDialog(getActivity());
                        progressDialog.setMessage("檢查憑證中...");
                        progressDialog.setCancelable(false);
                        progressDialog.setCanceledOnTouchOutside(false);
                        if (!getActivity().isFinishing()) {
                            progressDialog.show();
                        }

                        if (AppState.getInstance().loginName.equals("Y")) {
                            CertCenter certCenter = CertCenter.getInstance();
                            String idNo = AppState.getInstance().userId;
                            // This static handler receives the 1002 result, so the certificate
                            // outcome comes back to this fragment's handler. It must be set before
                            // checkCert and before the directory check below uses it. A member
                            // login's callback is dropped, as init does, so it is not signed in again.
                            CertCenter.uiHandler = handler;
                            certCenter.callback = null;
                            certCenter.context = getActivity();
                            certCenter.userId = idNo;
                            certCenter.fileStem = CommonUtils.sha256Hex(idNo);
                            CertCenter.useAltList = true;
                            // Context.getDir creates the directory when it is missing, so the
                            // check below is a fallback. If the directory still cannot be made,
                            // 1002 is posted with arg1 0: the dialog is dismissed and the toast
                            // shown, but no routing follows. The break leaves the switch, so
                            // processState is not called.
                            File dir = certCenter.context.getDir(CertCenter.certDirName, 0);
                            if (!dir.exists() && !dir.mkdirs() && !dir.isDirectory()) {
                                Handler resultHandler = CertCenter.uiHandler;
                                resultHandler.sendMessage(resultHandler.obtainMessage(1002, 0, 0, "目錄建立失敗 : Electronic"));
                                break;
                            }
                            certCenter.processState(-1);
                        } else {
                            ElectronicOpenActivity activity = (ElectronicOpenActivity) getActivity();
                            electronicIdentifier = TwidWebHelper.getInstance(activity);
                            // initCrypto runs before selectSigner on each 9004. The signer result
                            // goes to the host activity's resultHandler, not to this fragment's
                            // handler.
                            electronicIdentifier.initCrypto();

                            electronicIdentifier.selectSigner(AppState.getInstance().userId, requireContext(), activity.resultHandler);
                        }
                    } else {
                        handler.sendMessage(handler.obtainMessage(2003));
                    }

                    break;
                }
                case 9005: {
                    // Lets queryStatus be started by a message; its result comes back as 9004 or
                    // 2001.
                    queryStatus();

                    break;
                }
                case 9006: {
                    String errMessage2 = (String) msg.obj;
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("Warning");
                    // The server text from msg.obj comes first and is followed by a fixed hint
                    // that points to the status query page.
                    String dialogMessage = StringHelpers.concatTwo(errMessage2, "請前往『查詢狀態』頁面登入進行進度流程查詢");
                    builder.setMessage(dialogMessage);
                    DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent intent = new Intent(getActivity(), ElectronicIdentifyActivity.class);
                            // flowType 2 is set before the new activity starts; the same value
                            // makes this fragment open on the progress tab in onCreateView and
                            // onStart.
                            AppState.getInstance().flowType = 2;
                            if (app.electronic.ElectronicIdentifyFragment.instance != null) {
                                app.electronic.ElectronicIdentifyFragment.instance = null;
                            }
                            intent.putExtra("login_type", 0);
                            // CLEAR_TOP together with the finish below closes this screen as the
                            // identify screen opens.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            getActivity().startActivity(intent);
                            getActivity().finish();
                        }
                    };
                    builder.setPositiveButton("確認", positiveListener);
                    DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    };
                    builder.setNegativeButton("取消", negativeListener);
                    // The warning dialog is shown only while the activity is not finishing, the
                    // same check the progress dialogs use.
                    if (!getActivity().isFinishing()) {
                        builder.create().show();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Requests flow control data (Program path 11) and stores Page and IsCert in AppState. Success
     * posts 9004 and a failure posts 2001 with the error text.
     */
    public void queryStatus() {
        // A dialog already on screen is reused and only its text changes, so chained requests keep
        // a single dialog.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.setMessage("資料查詢中，請稍候...");
        } else {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("資料查詢中，請稍候...");
            progressDialog.setCancelable(false);
            if (!getActivity().isFinishing()) {
                progressDialog.show();
            }
        }


        final String url = config.getGatewayAshxUrl();
        RequestSendData SendData = new RequestSendData();
        SendData.IDNO = AppState.getInstance().userId;
        SendData.OnlineID = AppState.getInstance().onlineId;
        SendData.token = AppState.getInstance().token;
        SendData.clientip = AppConfig.getInstance().getLocalIp();
        SendData.Program = config.getAccountPath(11);
        final String json = new Gson().toJson(SendData);
        HttpRequest t = StringHelpers.createItemAfterCall(logger, "ElectronicDataConfirmFragment", "queryStaus", "---流程控制 Request---", "ElectronicDataConfirmFragment");
        t.setPostRequest(url, json);
        t.stringCallback = new HttpRequest.StringCallback() {
            @Override
            public void onStringResult(long UID, String strData) {
                String errMsg = null;

                // A null response counts as a connection failure. Parse errors, including a null
                // Code, are caught, and the exception's message becomes the error text.
                if (strData != null) {
                    try {
                        Gson gson = new Gson();
                        final Outputdata2 data = gson.fromJson(strData, Outputdata2.class);

                        if (data.Code.equals("000")) {
                            logger.logInfo("ElectronicDataConfirmFragment", "queryStaus", "---流程控制 Success---");
                            if (data.Message != null) {
                                // Message holds the page data as text with one extra character at
                                // each end, which substring removes before parsing. For example,
                                // "[{...}]" has length 7, and substring(1, 6) gives "{...}".
                                String m = data.Message.substring(1, data.Message.length() - 1);
                                PageControlData appStateData = gson.fromJson(m, PageControlData.class);
                                AppState.getInstance().page = appStateData.Page;
                                AppState.getInstance().loginName = appStateData.IsCert;

                                // Page "4" also marks the agreement as ready.
                                if (appStateData.Page.equals("4")) {
                                    AppState.getInstance().agreementReady = "Y";
                                }
                                // AppState is updated before 9004 is sent, so the handler reads
                                // the new page and login flag.
                                handler.sendMessage(handler.obtainMessage(9004));
                            }
                        } else {
                            if (data.Message != null) {
                                errMsg = data.Message;
                            } else {
                                errMsg = "網路連線失敗，請稍後再試";
                            }
                        }
                    } catch (Exception e) {
                        errMsg = e.getMessage();
                    }
                } else {
                    errMsg = "網路連線失敗，請稍後再試";
                }

                // Every error path ends here: the error is logged together with the raw response
                // and shown through 2001.
                if (errMsg != null) {
                    String errLogMessage = "error message:" + errMsg + ", strData :" + strData;
                    logger.logError("ElectronicDataConfirmFragment", "queryStaus", errLogMessage);
                    handler.sendMessage(handler.obtainMessage(2001, errMsg));
                }
            }
        };
        t.start();
    }

    /**
     * Loads the customer's accounts by ID number only. On Status "0" they are stored in AppState,
     * and 9002 then groups them.
     */
    public void requestCustomerData() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.setMessage("資料查詢中，請稍候...");
        } else {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("資料查詢中，請稍候...");
            progressDialog.setCancelable(false);
            if (!getActivity().isFinishing()) {
                progressDialog.show();
            }
        }

        final String url = StringHelpers.appendFieldValue(config, new StringBuilder(), "E-Account/ashx/GatewayASHXGetAccInfo.ashx");
        RequestSendData SendData = new RequestSendData();
        SendData.IDNO = AppState.getInstance().userId;
        final String json = new Gson().toJson(SendData);

        HttpRequest t = StringHelpers.createItemAfterCall(logger, "ElectronicDataConfirmFragment", "requestCustData", "---查詢客戶資料 Request---", "ElectronicDataConfirmFragment");
        t.setPostRequest(url, json);
        t.stringCallback = new HttpRequest.StringCallback() {
            @Override
            public void onStringResult(long UID, String strData) {
                String errMsg = null;

                // Unlike the other two requests, this one also treats an empty response as a
                // connection failure.
                if (strData != null && strData.length() > 0) {
                    try {
                        Gson gson = new Gson();
                        Outputdata2 customerDataJson = new Outputdata2();
                        customerDataJson = gson.fromJson(strData, Outputdata2.class);

                        if (customerDataJson.Code.equals("000")) {
                            logger.logInfo("ElectronicDataConfirmFragment", "requestCustData", "---查詢客戶資料 Success---");

                            // Message is parsed directly as AccountData, without the end trimming
                            // that queryStatus applies.
                            AccountData accountData = gson.fromJson(customerDataJson.Message, AccountData.class);
                            // A Status other than "0" reports accountData.Msg as the error when it
                            // is present.
                            if (accountData.Status.equals("0")) {
                                AppState.getInstance().loadAccountInfos(accountData);
                                handler.sendMessage(handler.obtainMessage(9002));
                            } else {
                                if (accountData.Msg != null) {
                                    errMsg = accountData.Msg;
                                }
                            }
                        } else {
                            if (customerDataJson.Message != null) {
                                errMsg = customerDataJson.Message;
                            } else {
                                errMsg = "網路連線失敗，請稍後再試";
                            }
                        }
                    } catch (Exception e) {
                        errMsg = e.getMessage();
                    }
                } else {
                    errMsg = "網路連線失敗，請稍後再試";
                }

                if (errMsg != null) {
                    String errLogMessage = "error message:" + errMsg + ", strData :" + strData;
                    logger.logError("ElectronicDataConfirmFragment", "requestCustData", errLogMessage);
                    handler.sendMessage(handler.obtainMessage(2001, 0, 0, errMsg));
                }
            }
        };
        t.start();
    }

    /**
     * Loads the online application progress (Program 15) into AppState.stateItems and then posts
     * 9003. An empty array clears the stored items and also posts 9003.
     */
    public void requestProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.setMessage("資料查詢中，請稍候...");
        } else {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("資料查詢中，請稍候...");
            progressDialog.setCancelable(false);
            if (!getActivity().isFinishing()) {
                progressDialog.show();
            }
        }


        String url;
        url = config.getGatewayAshxUrl();

        RequestSendData SendData = new RequestSendData();
        SendData.IDNO = AppState.getInstance().userId;
        SendData.OnlineID = AppState.getInstance().onlineId;
        SendData.clientip = config.getLocalIp();
        SendData.token = AppState.getInstance().token;
        SendData.Program = config.getAccountPath(15);

        final String json = new Gson().toJson(SendData);
        HttpRequest t = StringHelpers.createItemAfterCall(logger, "ElectronicDataConfirmFragment", "requestProgress", "---查詢進度流程 Request---", "ElectronicDataConfirmFragment");
        t.setPostRequest(url, json);
        t.stringCallback = new HttpRequest.StringCallback() {
            @Override
            public void onStringResult(long UID, String strData) {
                String errMsg = null;

                if (strData != null) {
                    try {
                        Gson gson = new Gson();
                        Outputdata2 queryBackJson = gson.fromJson(strData, Outputdata2.class);

                        if (queryBackJson.Code.equals("000")) {
                            logger.logInfo("ElectronicDataConfirmFragment", "requestProgress", "---查詢進度流程 Success---");

                            if (queryBackJson.Message != null) {
                                String result = queryBackJson.Message;
                                JsonParser parser = new JsonParser();
                                JsonArray stateJsonArray = parser.parse(result).getAsJsonArray();

                                if (stateJsonArray.size() > 0) {
                                    ArrayList<ElectronicStateListItem> stateItems = new ArrayList<ElectronicStateListItem>();
                                    boolean isModify = false;
                                    boolean allDone = true;
                                    // Each element is mapped to an ElectronicStateListItem, and
                                    // OnlineStatusNumber is then read as an int from the raw
                                    // object's "OnlineStatusNumner" key.
                                    for (int i = 0; i < stateJsonArray.size(); i++) {
                                        stateItems.add(gson.fromJson(stateJsonArray.get(i), ElectronicStateListItem.class));
                                        stateItems.get(i).OnlineStatusNumber = stateJsonArray.get(i).getAsJsonObject().get("OnlineStatusNumner").getAsInt();
                                        // isModify is reassigned on each pass, so stateReady ends
                                        // up taken from the last item's IsModify.
                                        isModify = stateItems.get(i).IsModify.equals("Y");
                                        // A single status outside 30, 40 and 41 clears allDone.
                                        // For example, numbers 30, 41 and 20 give false, while 30
                                        // and 40 give true.
                                        if (stateItems.get(i).OnlineStatusNumber != 30 && stateItems.get(i).OnlineStatusNumber != 40 && stateItems.get(i).OnlineStatusNumber != 41) {
                                            allDone = false;
                                        }
                                    }
                                    // These assignments happen before 9003 is sent, so the handler
                                    // and the progress fragment see the new items.
                                    allStatusDone = allDone;
                                    AppState.getInstance().stateReady = isModify;
                                    AppState.getInstance().stateItems = stateItems;
                                    handler.sendMessage(handler.obtainMessage(9003));
                                } else {
                                    // An empty array replaces stateItems with an empty list and
                                    // leaves allStatusDone and stateReady unchanged.
                                    AppState.getInstance().stateItems = new ArrayList<ElectronicStateListItem>();
                                    handler.sendMessage(handler.obtainMessage(9003));
                                }
                            }
                        } else {
                            if (queryBackJson.Message != null) {
                                errMsg = queryBackJson.Message;
                            } else {
                                errMsg = "網路連線失敗，請稍後再試";
                            }
                        }
                    } catch (Exception e) {
                        errMsg = e.getMessage();
                    }
                } else {
                    errMsg = "網路連線失敗，請稍後再試";
                }

                if (errMsg != null) {
                    String errLogMessage = "error message:" + errMsg + ", strData :" + strData;
                    logger.logError("ElectronicDataConfirmFragment", "requestProgress", errLogMessage);
                    handler.sendMessage(handler.obtainMessage(2001, errMsg));
                }
            }
        };
        t.start();
    }

    /**
     * After each call exactly one of the confirmation and agreement layouts is visible.
     */
    public void setAgreementVisible(boolean visibility) {
        if (visibility) {
            confirmLayout.setVisibility(View.GONE);
            agreementLayout.setVisibility(View.VISIBLE);
        } else {
            agreementLayout.setVisibility(View.GONE);
            confirmLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_electronic_data_confirm, container, false);
        HorizontalScrollView horizonScroView = (HorizontalScrollView) rootView.findViewById(R.id.electronic_OpenAccount_HorizontalScrollView);
        tabLayout = (TabLayout) rootView.findViewById(R.id.electronic_openAccount_tabs);
        FrameLayout container0 = (FrameLayout) rootView.findViewById(R.id.electronic_openAccount_container);
        nextButton = (Button) rootView.findViewById(R.id.electronic_OpenAccount_btn_NextPage);

        webView = (WebView) rootView.findViewById(R.id.loan_agreement_webview_agree);
        // Caching is turned off, so the agreement page is fetched from the network on each load.
        webView.getSettings().setAppCacheEnabled(false);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        CheckBox chkBox = (CheckBox) rootView.findViewById(R.id.loan_agreement_chk_agree);
        // The agreement checkbox is hidden; agreement is given through agreeButton, whose click
        // goes to UploadClickListener.
        chkBox.setVisibility(View.GONE);
        agreeButton = (Button) rootView.findViewById(R.id.loan_agreement_btn_next);
        agreementLayout = (RelativeLayout) rootView.findViewById(R.id.layout_loan_agreement);
        confirmLayout = (LinearLayout) rootView.findViewById(R.id.electronic_openAccount_certainView);

        agreeButton.setText("我同意");

        StringHelpers.addTab(tabLayout, "可加開");
        StringHelpers.addTab(tabLayout, "已開立");
        StringHelpers.addTab(tabLayout, "申請中");


        // Cleared so that a recreated view does not append a second set; one fragment is added per
        // tab, with the progress fragment at index 2.
        tabFragments.clear();
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            switch (i) {
                case 2:
                    tabFragments.add(new OnlineProgressFragment());
                    break;
                default:
                    tabFragments.add(new ElectronicDataConfirmFragment());
                    break;
            }
        }

        // Tab 2 is chosen when showProgress is "Y" or flowType is 2, so showProgress "N" with
        // flowType 2 still opens tab 2. onStart repeats this rule.
        if (!AppState.getInstance().showProgress.equals("Y") && AppState.getInstance().flowType != 2) {
            currentTab = 0;
        } else {
            currentTab = 2;
        }

        tabLayout.getTabAt(currentTab).select();
        tabLayout.setTabTextColors(ColorStateList.valueOf(getResources().getColor(R.color.grayDark)));
        tabLayout.setDrawingCacheBackgroundColor(getResources().getColor(R.color.grayDark));
        TabSelectedListener tabSelectedListener = new TabSelectedListener(this);
        // addOnTabSelectedListener skips a listener that is already registered.
        tabLayout.addOnTabSelectedListener(tabSelectedListener);

        nextButton.setOnClickListener(new SubmitClickListener(this));
        agreeButton.setOnClickListener(new UploadClickListener(this));

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Dismisses any request dialog still on screen so it does not outlive the fragment.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // tabFragments is filled in onCreateView, so this block runs only after the view exists.
        if (tabFragments.size() > 0) {
            if (!AppState.getInstance().showProgress.equals("Y") && AppState.getInstance().flowType != 2) {
                currentTab = 0;
                // allStatusDone is reset on each start: true for the list tab, and false for the
                // progress tab until requestProgress recomputes it.
                allStatusDone = true;
            } else {
                currentTab = 2;
                allStatusDone = false;
            }

            Fragment fragment = tabFragments.get(currentTab);

            FragmentManager fm = getChildFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.replace(R.id.electronic_openAccount_container, fragment);
            // commit is asynchronous, so the child fragment is attached after onStart returns and
            // after statusFilter below has been set.
            transaction.commit();

            // Customer data is reloaded on every start. Its 9002 result either refreshes the
            // current list tab or, on tab 2, chains into requestProgress.
            requestCustomerData();
            if (currentTab != 2) {
                ElectronicDataConfirmFragment f = (ElectronicDataConfirmFragment) fragment;
                String filterStatus;
                if (currentTab == 0) {
                    filterStatus = "可加開";
                } else {
                    filterStatus = "已開立";
                }
                // The filter matches one of the status keys used in accountGroups: "可加開" for tab 0
                // and "已開立" otherwise.
                f.statusFilter = filterStatus;
                // The next button appears only on the "可加開" tab.
                if (currentTab == 0)
                    nextButton.setVisibility(View.VISIBLE);
                else
                    nextButton.setVisibility(View.GONE);
            } else {
                nextButton.setVisibility(View.GONE);
            }
        }
    }
}
