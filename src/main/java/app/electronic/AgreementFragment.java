/*
 * Shows one pager page per agreement section and runs the query and upload of the user's agreement
 * marks. queryAgreement posts to the gateway and, in its HTTP callback, prunes tags and rewrites
 * the AppState stepFlags, then sends message 9001 to handler, which rebuilds pageMap and the
 * pager. The sign button's listener checks those flags and either calls uploadSignedAgreement
 * directly or signs first; onCertResult takes a signing result and, on success, passes its code on
 * to the upload. Errors from either request reach the user as message 2001, and a successful
 * upload sends 2003, which re-queries status on ElectronicDataConfirmTabsFragment.
 */
package app.electronic;

import android.app.ProgressDialog;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.cert.AppConfig;
import app.cert.CertCenter;
import app.cert.LogCenter;
import app.cert.TwidWebHelper;
import app.http.AppState;
import app.http.CommonUtils;
import app.http.HttpRequest;
import app.strings.StringHelpers;

import com.velrilio.capitalmobiwizard.JsonFormat.Outputdata2;
import com.velrilio.capitalmobiwizard.R;
import com.velrilio.capitalmobiwizard.electronicDataFormat.AgreementData;
import com.velrilio.capitalmobiwizard.electronicDataFormat.RequestSendData;
import com.velrilio.capitalmobiwizard.electronicOpen.ElectronicOpenActivity;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class AgreementFragment extends Fragment {

    public static AgreementFragment instance;

    public View rootView;
    public ProgressDialog progressDialog;
    public RelativeLayout hintLayout;
    public ViewPager pager;
    public AgreementPagerAdapter adapter;
    public Button signButton;

    /**
     * Set by SignClickListener just before it starts a PKCS#7 signature; this class does not read
     * it.
     */
    public TwidWebHelper requester;

    /**
     * Section keys in page order, loaded once in onCreate; queryAgreement removes keys for
     * sections the server does not offer, and since nothing here re-adds them they stay removed
     * for the life of this fragment. The adapter and SignClickListener both map page positions to
     * sections through this list.
     */
    public List<String> tags;

    /**
     * Moves results from the HTTP callbacks into UI work: a Handler built with no arguments runs
     * handleMessage on the Looper of the thread that created the fragment. Each branch dismisses
     * and nulls the progress dialog first, so the next request creates a fresh one.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            int what = msg.what;

            if (what == 9001) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }

                // Clearing the map and bumping pageGeneration together give every page a new item
                // id in getItemId, so FragmentPagerAdapter builds fresh fragments instead of
                // reattaching ones cached under the old ids.
                pageMap.clear();
                pageGeneration++;

                if (tags.size() != 0) {
                    hintLayout.setVisibility(View.GONE);
                    pager.setVisibility(View.VISIBLE);

                    for (int i = 0; i < tags.size(); i++) {
                        pageMap.put(tags.get(i), new ElectronicAgreementFragment());
                    }

                    // msg.obj must be a Boolean; both 9001 senders in queryAgreement pass one. It
                    // is read only when at least one tag remains.
                    boolean allChecked = (Boolean) msg.obj;

                    if (allChecked) {
                        signButton.setText("同意書已簽署完畢");
                    } else {
                        signButton.setText("確認送出");
                    }
                } else {
                    // With no tags left the hint replaces the pager and the button text is left
                    // unchanged.
                    hintLayout.setVisibility(View.VISIBLE);
                    pager.setVisibility(View.GONE);
                }

                // Hand the new pages to the adapter and tell the pager they changed
                adapter.pages = pageMap;

                // Because getItemPosition returns POSITION_NONE, this makes the pager drop every
                // current page and call getItem again for each position.
                adapter.notifyDataSetChanged();
            } else if (what == 2001) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }

                // arg1 is passed straight through as the first argument of the alert: the signing
                // failures pass 1, the HTTP error paths pass 0.
                String errStr = (String) msg.obj;
                CommonUtils.showAlertDialog(msg.arg1, null, errStr, getActivity());
            } else if (what == 2003) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }

                // Relies on ElectronicDataConfirmTabsFragment.instance being set, so the status there
                // is re-queried once the upload succeeds.
                ElectronicDataConfirmTabsFragment.instance.queryStatus();
            }
        }
    };

    /**
     * Last selected page, written by the page listener and reapplied to the pager each time the
     * view is recreated.
     */
    public int pageIndex = 0;

    /**
     * Replaced whole by each successful query, filled with identity and signature fields by
     * uploadSignedAgreement, and given "1"/"0" marks by SignClickListener before the upload.
     */
    public AgreementData agreementData = new AgreementData();

    /**
     * Tag to page fragment. The adapter holds this same map instance and reports its size as the
     * page count, so its keys must match the entries of tags for getItem to find a fragment.
     */
    public HashMap<String, ElectronicAgreementFragment> pageMap = new HashMap<>();

    /**
     * Counts page rebuilds in the 9001 branch; getItemId shifts it into the high bits of every
     * item id.
     */
    private long pageGeneration = 0;

    public LogCenter logger = LogCenter.getInstance();

    /**
     * The dialog is dismissed before branching; on success the returned code becomes the signature
     * for uploadSignedAgreement, which opens its own dialog. On failure the code is appended to
     * the failure text and shown through message 2001 with arg1 1.
     */
    public void onCertResult(boolean isOK, String code) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        if (isOK) {
            uploadSignedAgreement(code);
        } else {
            Message msg = handler.obtainMessage(2001, 1, 0, StringHelpers.concatTwo("壓簽失敗！", code));
            handler.sendMessage(msg);
        }
    }

    /**
     * Builds and posts the upload (account path 14). condition is used only when loginName is not
     * "Y", as b64p7sig; with "Y", CertCenter builds the whole JSON from agreementData and the raw
     * text userId + ":Agreement". If building that JSON throws, the method reports 2001 and
     * returns without sending anything.
     */
    public final void uploadSignedAgreement(String condition) {
        // Reuses a dialog already on screen by changing its text; otherwise creates a
        // non-cancelable one and shows it only while the activity is not finishing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.setMessage("資料上傳中，請稍候");
        } else {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("資料上傳中，請稍候");
            progressDialog.setCancelable(false);

            if (!getActivity().isFinishing()) {
                progressDialog.show();
            }
        }

        String errorMessage = null;
        String jsonString = "";

        String host = AppConfig.getInstance().getGatewayAshxUrl();

        // Identity and token are read from AppState at call time, overwriting whatever the last
        // query stored in agreementData.
        agreementData.idno = AppState.getInstance().userId;
        agreementData.onlineID = AppState.getInstance().onlineId;
        agreementData.token = AppState.getInstance().token;
        agreementData.Program = AppConfig.getInstance().getAccountPath(14);//同意書上傳

        if (AppState.getInstance().loginName.equals("Y")) {
            try {
                jsonString = CertCenter.getInstance().toAgreementJson(agreementData, AppState.getInstance().userId + ":Agreement");
            } catch (Exception e) {
                errorMessage = "壓簽失敗";
            }
        } else {
            // Without the "Y" login the signature fields are filled here: rawdata is the same
            // userId + ":Agreement" text that SignClickListener signs, and b64p7sig carries the
            // signature handed in.
            agreementData.certtype = "";
            agreementData.trantype = "76";
            agreementData.certid = "";
            agreementData.cn = AppState.getInstance().userId;

            agreementData.clientip = AppConfig.getInstance().getLocalIp();
            agreementData.rawdata = StringHelpers.buildTwoStrings(new StringBuilder(), AppState.getInstance().userId, ":Agreement");
            agreementData.b64p7sig = condition;

            jsonString = new Gson().toJson(agreementData);
        }

        if (errorMessage != null) {
            logger.logError("ElectronicAgreementFragment", "requestProgress", "error message:" + errorMessage);
            Message msg = handler.obtainMessage(2001, 1, 0, errorMessage);
            handler.sendMessage(msg);
            return;
        }

        final String finalJsonString = jsonString;

        HttpRequest httpRequest = StringHelpers.createItemAfterCall(logger, "ElectronicAgreementFragment", "SignAgreement", "---上傳同意書 Request---", "ElectronicAgreementFragment");

        httpRequest.setPostRequest(host, finalJsonString);
        httpRequest.stringCallback = new HttpRequest.StringCallback() {
            @Override
            public void onStringResult(long identifier, String strData) {
                String errorMessage = null;
                String errContent = "";

                try {
                    if (strData != null) {
                        Gson gson = new Gson();
                        Outputdata2 data = gson.fromJson(strData, Outputdata2.class);

                        if (data != null) {
                            String code = data.Code;

                            // Only Code "000" counts as success; it sets AppState.marketFlag to
                            // "Y" before sending 2003.
                            if (code.equals("000")) {
                                logger.logInfo("ElectronicAgreementFragment", "SignAgreement", "---上傳同意書 Success---");

                                AppState.getInstance().marketFlag = "Y";
                                Message msg = handler.obtainMessage(2003);
                                handler.sendMessage(msg);
                            } else {
                                errContent = data.Message;

                                // Any other code shows the server's Message, or the generic
                                // connection text when Message is null.
                                if (errContent != null) {
                                    errorMessage = errContent;
                                } else {
                                    errorMessage = "連線失敗，請稍後再試";
                                }
                            }
                        } else {
                            errorMessage = "連線失敗，請稍後再試";
                        }
                    } else {
                        errorMessage = "連線失敗，請稍後再試";
                    }
                } catch (Exception ex) {
                    errorMessage = ex.getMessage();
                }

                if (errorMessage != null) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("error message:");
                    sb.append(errorMessage);

                    logger.logError("ElectronicAgreementFragment", "SignAgreement failed", sb.toString());

                    // Reply and parse errors use arg1 0, unlike the signing failures above, which
                    // use 1.
                    Message msg = handler.obtainMessage(2001, 0, 0, errorMessage);
                    handler.sendMessage(msg);
                }
            }
        };

        httpRequest.start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Copied into an ArrayList because Arrays.asList returns a fixed-size list, and
        // queryAgreement later removes and clears entries.
        tags = new ArrayList<>(Arrays.asList(getActivity().getResources()
                .getStringArray(R.array.electronic_agreement_tag)));
    }

    @Override
    public View onCreateView(LayoutInflater inflator, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflator.inflate(R.layout.fragment_electronic_agreement, container, false);

        logger = LogCenter.getInstance();

        pager = (ViewPager) rootView.findViewById(R.id.electronic_agreement_pager);
        hintLayout = (RelativeLayout) rootView.findViewById(R.id.electronic_layout_hint);

        // The adapter starts on the still-empty pageMap, so the pager shows no pages until a 9001
        // message fills it.
        adapter = new AgreementPagerAdapter(getChildFragmentManager(), pageMap);
        pager.setAdapter(adapter);

        pager.setCurrentItem(pageIndex);

        // Action of Sign Button
        signButton = (Button) rootView.findViewById(R.id.electronic_agreement_btn_sign);
        signButton.setOnClickListener(new SignClickListener(this));

        // 4dp converted to pixels for the screen density, e.g. 8 px at density 2.0.
        int pageMargin = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4f,
                getResources().getDisplayMetrics()));
        pager.setPageMargin(pageMargin);

        // Pages up to three positions away from the current one stay created, so their state
        // survives swiping.
        pager.setOffscreenPageLimit(3);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            // Remember the page the user is on
            @Override
            public void onPageSelected(int arg0) {
                pageIndex = arg0;
            }
        });

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // The cast requires the host to be ElectronicOpenActivity; its tags and viewPager tell
        // whether the Agreement tab is the one on screen.
        ElectronicOpenActivity parent = (ElectronicOpenActivity) getActivity();

        // pageMap stays empty until a 9001 message has built pages, so onStart refreshes only
        // after a query has already filled the pager, and only while the Agreement tab is current.
        if (pageMap.size() > 0 && parent.tags.get(parent.viewPager.getCurrentItem()).equals("Agreement")) {
            queryAgreement();
        }
    }

    /**
     * Posts the query (account path 13). On "000", data.Message is parsed as a JSON array and only
     * its first element is read. An empty array is handled as no section offered.
     */
    public void queryAgreement() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.setMessage("資料查詢中，請稍候");
        } else {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("資料查詢中，請稍候");
            progressDialog.setCancelable(false);

            if (!getActivity().isFinishing()) {
                progressDialog.show();
            }
        }

        String jsonString = "";

        String host = AppConfig.getInstance().getGatewayAshxUrl();

        /****************************  Create object to post  ****************************/

        RequestSendData transferData = new RequestSendData();
        transferData.IDNO = AppState.getInstance().userId;
        transferData.OnlineID = AppState.getInstance().onlineId;
        transferData.token = AppState.getInstance().token;
        transferData.clientip = AppConfig.getInstance().getLocalIp();
        transferData.Program = AppConfig.getInstance().getAccountPath(13);//同意書查詢

        Gson gson = new Gson();
        jsonString = gson.toJson(transferData);

        final String finalJsonString = jsonString;
        HttpRequest httpRequest = new HttpRequest("ElectronicAgreementFragment");

        logger.logInfo("ElectronicAgreementFragment", "requestAgreement", "---查詢同意書 Request---");
        httpRequest.setPostRequest(host, finalJsonString);
        httpRequest.stringCallback = new HttpRequest.StringCallback() {
            @Override
            public void onStringResult(long identifier, String strData) {
                String errorMessage = null;
                String errContent = "";

                try {
                    if (strData != null) {
                        Gson gson = new Gson();
                        Outputdata2 data = gson.fromJson(strData, Outputdata2.class);

                        if (data != null) {
                            String code = data.Code;

                            if (code.equals("000")) {
                                logger.logInfo("ElectronicAgreementFragment", "requestAgreement", "---查詢同意書 Success---");

                                JsonParser parser = new JsonParser();
                                // parse throws if Message is not JSON, and getAsJsonArray throws
                                // if it is not an array; both end in the catch below and are
                                // reported as 2001.
                                JsonArray jsonArray = parser.parse(data.Message).getAsJsonArray();

                                if (jsonArray.size() > 0) {
                                    JsonElement jsonFund= jsonArray.get(0);
                                    // The element is re-serialized and read back so Gson maps it
                                    // onto AgreementData; this replaces agreementData entirely,
                                    // dropping any fields set by an earlier upload.
                                    String result = gson.toJson(jsonFund);

                                    agreementData = gson.fromJson(result, AgreementData.class);

                                    // Flags 0-2 belong to Stock (IS marks), 3-4 to Trust (IG
                                    // marks) and 5-6 to SubBrokerage (IT marks). A section whose
                                    // marks are all empty is not offered: its tag is removed and
                                    // its flags stay false. All marks "0" means unsigned; any
                                    // other mix counts as signed, e.g. Stock marks "1","0","0" set
                                    // flags 0-2 true.
                                    boolean[] tempFlags = new boolean[7];
                                    boolean allChecked = true;
                                    // Signed state of the last section seen that has marks
                                    boolean sectionChecked;

                                    if (agreementData.IS_Mark.isEmpty() && agreementData.IS_BillMark.isEmpty() && agreementData.IS_CustodyMark.isEmpty()) {
                                        if (tags.contains("Stock")) {
                                            tags.remove("Stock");
                                        }

                                        sectionChecked = false;
                                    } else {
                                        if (agreementData.IS_Mark.equals("0") && agreementData.IS_BillMark.equals("0") && agreementData.IS_CustodyMark.equals("0")) {
                                            sectionChecked = false;
                                            allChecked = false;

                                            for (int i = 0; i < 3; i++) {
                                                tempFlags[i] = false;
                                            }
                                        } else {
                                            sectionChecked = true;

                                            for (int i = 0; i < 3; i++) {
                                                tempFlags[i] = true;
                                            }
                                        }
                                    }

                                    // Unlike Stock, an absent Trust section leaves sectionChecked
                                    // as Stock set it.
                                    if (agreementData.IG_Mark.isEmpty() && agreementData.IG_BillMark.isEmpty()) {
                                        if (tags.contains("Trust")) {
                                            tags.remove("Trust");
                                        }
                                    } else {
                                        if (agreementData.IG_Mark.equals("0") && agreementData.IG_BillMark.equals("0")) {
                                            sectionChecked = false;
                                            allChecked = false;

                                            for (int i = 3; i < 5; i++) {
                                                tempFlags[i] = false;
                                            }
                                        } else {
                                            sectionChecked = true;

                                            for (int i = 3; i < 5; i++) {
                                                tempFlags[i] = true;
                                            }
                                        }
                                    }

                                    // Any unsigned present section makes allChecked false. If
                                    // SubBrokerage is absent, the last present section must also be
                                    // signed. Example: Stock all "0", Trust "1","0", no SubBrokerage
                                    // gives false. If SubBrokerage is present and not all "0",
                                    // allChecked keeps the value from the earlier sections.
                                    if (agreementData.IT_Mark.isEmpty() && agreementData.IT_BillMark.isEmpty()) {
                                        if (tags.contains("SubBrokerage")) {
                                            tags.remove("SubBrokerage");
                                        }

                                        allChecked = allChecked && sectionChecked;
                                    } else {
                                        if (agreementData.IT_Mark.equals("0") && agreementData.IT_BillMark.equals("0")) {
                                            allChecked = false;

                                            for (int i = 5; i < 7; i++) {
                                                tempFlags[i] = false;
                                            }
                                        } else {
                                            for (int i = 5; i < 7; i++) {
                                                tempFlags[i] = true;
                                            }
                                        }
                                    }

                                    // Written into the AppState array in place; SignClickListener
                                    // reads these flags to find a section that is still unsigned.
                                    boolean[] stepFlags = AppState.getInstance().stepFlags;

                                    for (int i = 0; i < 7; i++) {
                                        stepFlags[i] = tempFlags[i];
                                    }

                                    // Sent only after tags has been pruned, so the 9001 branch
                                    // builds pages for the offered sections only.
                                    Message msg = handler.obtainMessage(9001, allChecked);
                                    handler.sendMessage(msg);
                                } else {
                                    // No section is offered, so every tag is dropped.
                                    tags.clear();
                                    Message msg = handler.obtainMessage(9001, false);
                                    handler.sendMessage(msg);
                                }
                            } else {
                                errContent = data.Message;

                                if (errContent != null) {
                                    errorMessage = errContent;
                                } else {
                                    errorMessage = "網路連線失敗，請稍後再試";
                                }
                            }
                        } else {
                            errorMessage = "網路連線失敗，請稍後再試";
                        }
                    } else {
                        errorMessage = "網路連線失敗，請稍後再試";
                    }
                } catch (Exception ex) {
                    errorMessage = ex.getMessage();
                }

                if (errorMessage != null) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("error message:");
                    sb.append(errorMessage);

                    logger.logError("ElectronicAgreementFragment", "requestAgreement failed", sb.toString());

                    Message msg = handler.obtainMessage(2001, 0, 0, errorMessage);
                    handler.sendMessage(msg);
                }
            }
        };

        httpRequest.start();
    }

    /**
     * Resolves each position through tags and then pages, so both must hold the same keys.
     */
    public class AgreementPagerAdapter extends FragmentPagerAdapter {

        public HashMap<String, ElectronicAgreementFragment> pages;

        public AgreementPagerAdapter(FragmentManager fm, HashMap<String, ElectronicAgreementFragment> pages) {
            super(fm);
            this.pages = pages;
        }

        @Override
        public Fragment getItem(int position) {
            ElectronicAgreementFragment fragment = pages.get(tags.get(position));

            // Each page is given its position, the page count and, under "AgreementPage", its tag
            // before being returned.
            fragment.pageCount = pages.size();
            fragment.currentPage = position;

            Bundle args = new Bundle();
            args.putString("AgreementPage", tags.get(position));
            fragment.setArguments(args);

            return fragment;
        }

        @Override
        public long getItemId(int position) {
            // Item ids combine the rebuild generation and the position, e.g. generation 1,
            // position 2 gives 256 + 2 = 258; positions must stay below 256 or they would collide
            // with the next generation's ids.
            return (pageGeneration << 8) + position;
        }

        @Override
        public int getItemPosition(Object object) {
            // -2 is PagerAdapter.POSITION_NONE, so every existing page counts as removed when
            // notifyDataSetChanged runs.
            return -2;
        }

        @Override
        public int getCount() {
            return pages.size();
        }
    }

}
