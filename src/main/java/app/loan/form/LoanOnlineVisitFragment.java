/*
 * Shows the status of an online account-opening application. loadData posts a status query to the
 * gateway with a progress dialog showing, and the reply arrives through messageHandler, which
 * fills the case fields and credit limits from queryStatus. For statuses 30, 40 and 41 it also
 * reveals up to three PDF links and attaches listeners that carry each file number. downloadPdf
 * builds a binary-gateway URL, and DownloadTask fetches the file into downloadDir on a worker
 * thread, then hands it to openPdf, which opens it in a viewer through a FileProvider URI. Results
 * from background work come back to messageHandler as numbered messages, so toasts, dialogs and
 * view changes run on the handler's thread.
 */
package app.loan.form;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.velrilio.capitalmobiwizard.R;
import com.velrilio.capitalmobiwizard.loanJsonFormat.LoanJsonForQueryStatus;
import com.velrilio.capitalmobiwizard.loanJsonFormat.LoanSendData;
import com.velrilio.capitalmobiwizard.loanopen.LoanOpenActivity;

import app.cert.AppConfig;
import app.cert.LogCenter;
import app.cert.SessionManager;
import app.http.CommonUtils;
import app.http.HttpRequest;
import app.http.LoanSession;
import app.strings.StringHelpers;

import java.io.File;
import java.io.IOException;

/**
 * 申辦進度流程查詢
 */
public class LoanOnlineVisitFragment extends BaseFragment {

    //region 前置宣告
    /** 預設編號 */
    public static final int DEFAULT_VALUE = 0x0;
    //endregion

    public View rootView;

    /** 記錄log */
    public LogCenter sessionInfo;

    //region 案件資訊(主投保人、申請日期、經辦單位、案件狀態)
    public TextView nameText; //姓名
    public TextView idNoText; //身分證字號
    public TextView createDateText; //申請日期
    public TextView unitNameText; //經辦單位
    public TextView statusText; //案件狀態
    //endregion

    //region 額度
    public TextView creditLimitText; //信用帳戶額度
    public TextView sblLimitText; //有價證券借貸帳戶額度
    public TextView anyLimitText; //不限用途借貸帳戶額度
    //endregion

    //region 下載檔案
    public LinearLayout fileDownloadLayout;

    public TextView pdfCreditText;
    public TextView pdfSblText;
    public TextView pdfUnlimitedText;
    //endregion

    //region 新申辦
    public Button newProgressButton; //申辦進度查詢
    public LinearLayout newProgressLayout; //新申辦
    public LinearLayout nowProgressLayout; //現有申辦
    //endregion

    public ProgressDialog progressDialog; //申辦進度查詢會顯示

    /**
     * Set once in the constructor from the configured base URL; loadData posts every status query
     * to this address.
     */
    public String gatewayUrl; //http通訊網址

    /**
     * Folder DownloadTask writes PDFs into; it is created with a single-level mkdir, so
     * AppConfig.storageDir itself has to exist for the download to succeed.
     */
    public String downloadDir; //檔案下載目錄


    /**由Json字串來解析查詢的資料*/
    public LoanJsonForQueryStatus queryStatus = new LoanJsonForQueryStatus(); //狀態查詢



    //region 基本方法
    public LoanOnlineVisitFragment() {
        // Clears slot 6 of the shared LoanSession step table when the fragment object is built;
        // the successful 9001 branch and downloadPdf set it back to 1.
        LoanSession.getInstance().stepAmounts[6] = 0; //進度設為0

        // Runs in the constructor, before the fragment is attached, so it depends only on the
        // AppConfig singleton and not on any Context.
        gatewayUrl = AppConfig.getInstance().getGoPlusBaseUrl() + "GatewayASHX.ashx"; //連接gatewayASHX
        downloadDir = AppConfig.storageDir + "/Download"; //檔案會儲存在這個目錄底下
    }



    @Override
    /**
     * fragment建立時會執行
     */
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
    @Override
    /**
     * 初始化完成
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    /**
     * 該layout初始化
     * 印出xml檔案呈現
     * @param inflater LayoutInflater
     * @param container 群組
     * @param savedInstanceState 包裹
     * @return rootView
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; inflating with true would add it twice.
        rootView = inflater.inflate(R.layout.fragment_loan_onlinevisit, container, false);

        // loadData passes this LogCenter to createItemAfterCall, so it relies on it having been
        // set here.
        sessionInfo = LogCenter.getInstance();

        //抓取控制項
        {
            //帳戶基本資料
            nameText = (TextView) rootView.findViewById(R.id.loan_onlinevisit_txt_principalName); //抓取主投保人控制項
            idNoText = (TextView) rootView.findViewById(R.id.loan_onlinevisit_txt_principalId); //身分證字號控制項
            createDateText = (TextView) rootView.findViewById(R.id.loan_onlinevisit_txt_createdate); //申請日期控制項
            unitNameText = (TextView) rootView.findViewById(R.id.loan_onlinevisit_txt_branchcompany); //經辦單位控制項
            statusText = (TextView) rootView.findViewById(R.id.loan_onlinevisit_txt_accountstate); //案件狀態控制項

            //帳戶額度
            creditLimitText = (TextView) rootView.findViewById(R.id.loan_onlinevisit_txt_creditlimit); //信用帳戶額度
            sblLimitText = (TextView) rootView.findViewById(R.id.loan_onlinevisit_txt_sbllimit); //有價證券借貸帳戶額度
            anyLimitText = (TextView) rootView.findViewById(R.id.loan_onlinevisit_txt_anylimit); //不限用途借貸帳戶額度

            //下載檔案
            fileDownloadLayout = (LinearLayout) rootView.findViewById(R.id.loan_onlinevisit_layout_filedownload);
            pdfCreditText = (TextView) rootView.findViewById(R.id.loan_onlinevisit_txt_filedownload_pdfCreditLimit);
            pdfSblText = (TextView) rootView.findViewById(R.id.loan_onlinevisit_txt_filedownload_pdfSBLLimit);
            pdfUnlimitedText = (TextView) rootView.findViewById(R.id.loan_onlinevisit_txt_filedownload_pdfAnyLimit);





            //申辦點選新進度查詢會出現/隱藏
            newProgressButton = (Button) rootView.findViewById(R.id.loan_onlinevisit_btnNewProgress);
            newProgressLayout = (LinearLayout) rootView.findViewById(R.id.loan_onlinevisit_layout_newProgress);
            nowProgressLayout = (LinearLayout) rootView.findViewById(R.id.loan_onlinevisit_layout_nowProgress);


            //狀況設定
            fileDownloadLayout.setVisibility(View.GONE); //檔案路徑一開始不會出現
            nowProgressLayout.setVisibility(View.GONE); //現有申辦流程一開始不會出現
            newProgressLayout.setVisibility(View.VISIBLE); //新申辦一開始會出現


            //檔案文字不顯示
            pdfCreditText.setVisibility(View.GONE);
            pdfSblText.setVisibility(View.GONE);
            pdfUnlimitedText.setVisibility(View.GONE);
        }

        return rootView;

    }

    /**
     * 更新資訊
     */
    @Override
    public void loadData() {
        // The dialog is skipped when getActivity() is null or finishing; every close path below checks
        // progressDialog for null first, so a skipped dialog is harmless.
        if (getActivity() != null && !getActivity().isFinishing())
            progressDialog = ProgressDialog.show(getActivity(), null, "申辦進度流程查詢中....");

        //建立傳到後面的資料
        LoanSendData senddata = new LoanSendData();
        // Program selects the gateway operation; onlineid comes from LoanSession.loanId, which
        // LoanOpenOnlineIdCallback stores on a successful ID lookup, so that lookup has to have
        // happened first or an empty ID is sent.
        senddata.Program = "/OpenAccount/Credit/S0014";
        senddata.idno = SessionManager.getInstance().userAccount;
        senddata.onlineid = LoanSession.getInstance().loanId;
        senddata.token = SessionManager.getInstance().getSessionId();
        senddata.clientip = AppConfig.getInstance().getLocalIp();

        // The same JSON string is both the POST body and the text given to QueryStatusCallback for
        // failure logging.
        String requestJson = StringHelpers.loanDataToJson(senddata); //轉換成json字串

        //開一個request
        HttpRequest request = StringHelpers.createItemAfterCall(sessionInfo
                , "LoanOnlineVistFragment"
                , "queryCustStatusInfo"
                , "---查詢開戶狀態 Request---"
                , "LoanOnlineVistFragment");

        // A POST to the single gateway URL; the Program field inside the JSON, not the URL,
        // chooses the operation.
        request.setPostRequest(gatewayUrl, //設定request
                                requestJson); //請求網址與json
        //http狀態回復
        request.stringCallback = new QueryStatusCallback(this, requestJson); //http回復
        // The response is handled by QueryStatusCallback, built with the request JSON so it
        // can be logged on failure.
        request.start(); //開始requset

    }

    //endregion

    //region 訊息溝通Handler
    /**
     * 訊息溝通Handler
     */
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.what picks the branch; in 9001 and 9002, arg1 0 marks failure and any other
            // value success, with msg.obj holding the text to show.
            switch (msg.what) {
                // Reply to loadData's status query; it closes the dialog first so that both the
                // failure toast and the success update run with it gone.
                case 9001: { //查詢狀態成功

                    String message = (String) msg.obj;

                    //progressDialog還開著要關閉
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        // Nulled after dismissing so later branches, which check for null, do not
                        // dismiss the same dialog again.
                        progressDialog = null;
                    }

                    //查詢狀態失敗
                    if (msg.arg1 == 0) {
                        // The break skips the end of this case, so on failure stepAmounts[6] stays
                        // 0.
                        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                        break;
                    }
                    //查詢狀態成功
                    else {

                        //----------------------------------------------基本資訊----------------------------------------------
                        //----------------------------------------------基本資訊----------------------------------------------
                        //----------------------------------------------基本資訊----------------------------------------------

                        //Name主投保人姓名
                        if (queryStatus.Name != null && !queryStatus.Name.equals(""))
                            nameText.setText(queryStatus.Name);

                        //IDNO
                        if (queryStatus.IDNO != null && !queryStatus.IDNO.equals(""))
                            idNoText.setText(queryStatus.IDNO);

                        //CreateDate申請日期
                        if (queryStatus.CreateDate != null && !queryStatus.CreateDate.equals("")) {
                            //去除時分秒，只留日期
                            String dataStr = queryStatus.CreateDate.substring(0, 10);
                            // Keeps the first ten characters, the date part of a date-time string;
                            // a value shorter than ten characters makes substring throw
                            // StringIndexOutOfBoundsException.
                            createDateText.setText(dataStr);
                        }

                        //STATUS_NAME案件狀態
                        if (queryStatus.STATUS_NAME != null && !queryStatus.STATUS_NAME.equals("")) {
                            // Each field is written only when non-null and non-empty, so a blank
                            // value leaves the view's previous or layout text in place.
                            statusText.setText(queryStatus.STATUS_NAME);
                        }

                        //分公司
                        if (queryStatus.UNIT_NAME != null && !queryStatus.UNIT_NAME.equals("")) {
                            unitNameText.setText(queryStatus.UNIT_NAME);
                        }

                        //CreditLimit信用帳戶額度
                        if (queryStatus.CreditLimit != null && !queryStatus.CreditLimit.equals(""))
                            creditLimitText.setText(new StringBuilder().append("信用帳戶額度： ").append(queryStatus.CreditLimit).append("萬元").toString());

                        //SBLLimit有價證券借貸帳戶額度
                        if (queryStatus.SBLLimit != null && !queryStatus.SBLLimit.equals(""))
                            sblLimitText.setText(new StringBuilder().append("有價證券借貸帳戶額度： ").append(queryStatus.SBLLimit).append("萬元").toString());

                        //AnyLimit不限用途借貸帳戶額度
                        if (queryStatus.AnyLimit != null && !queryStatus.AnyLimit.equals(""))
                            anyLimitText.setText(new StringBuilder().append("不限用途借貸帳戶額度： ").append(queryStatus.AnyLimit).append("萬元").toString());


                        //----------------------------------------------狀態顯示----------------------------------------------
                        //----------------------------------------------狀態顯示----------------------------------------------
                        //----------------------------------------------狀態顯示----------------------------------------------

                        //由成功判斷狀態
                        if (queryStatus.OnlineStatus != null && !queryStatus.OnlineStatus.equals("")) {
                            // OnlineStatus must be a decimal integer string such as "30";
                            // Integer.valueOf throws NumberFormatException on anything else.
                            int statusInt = Integer.valueOf(queryStatus.OnlineStatus);

                            //狀態資訊
                            timber.log.Timber.d("OnlineStatus" + statusInt, new Object[0]);

                            //只有30、40、41會處理下載檔案
                            if (statusInt == 30 || statusInt == 40 || statusInt == 41) {

                                // Only status 30 shows the download container; for 40 and 41 the
                                // links and listeners are still prepared, but the container keeps
                                // its current visibility, which starts as GONE.
                                if (statusInt == 30) {
                                    fileDownloadLayout.setVisibility(View.VISIBLE); //會出現下載檔案
                                }

                                //----------------------------------------------信用帳戶額度(Credit)----------------------------------------------
                                //----------------------------------------------信用帳戶額度(Credit)----------------------------------------------
                                //格式：是否出現下載檔案;檔案編號
                                String[] datas = queryStatus.pdfCredit.split(";");

                                //判斷是否出現下載檔案
                                if (datas[0].equals("Y")) {
                                    final String filePath = datas[1];

                                    // Sets the shared LoanSession.amount to "1" only when the
                                    // credit PDF is offered; the SBL and unlimited blocks below do
                                    // the same with term and rate.
                                    LoanSession.getInstance().amount = "1";

                                    //畫面顯示
                                    pdfCreditText.setVisibility(View.VISIBLE); //畫面更新
                                    // The resource text is wrapped in underline, bold and italic
                                    // tags so the TextView looks like a link; Html.fromHtml turns
                                    // the tags into spans.
                                    pdfCreditText.setText(Html.fromHtml("<u><b><i>" + getResources().getString(R.string.string_pdfCredit) + "</i></b></u>"));


                                    //檔案點擊事件
                                    pdfCreditText.setOnClickListener(new CreditPdfClickListener(LoanOnlineVisitFragment.this, filePath));

                                }



                                //----------------------------------------------證券借貸帳戶額度(SBL)----------------------------------------------
                                //----------------------------------------------證券借貸帳戶額度(SBL)----------------------------------------------
                                //格式：是否出現下載檔案;檔案編號
                                datas = queryStatus.pdfSBL.split(";");

                                //判斷是否出現下載檔案
                                if (datas[0].equals("Y")) {
                                    LoanSession.getInstance().term = "1";

                                    final String filePath = datas[1];

                                    //畫面顯示
                                    pdfSblText.setVisibility(View.VISIBLE); //啟用
                                    pdfSblText.setText(Html.fromHtml("<u><b><i>" + getResources().getString(R.string.string_pdfSBL) + "</i></b></u>"));

                                    //檔案點擊事件
                                    pdfSblText.setOnClickListener(new SblPdfClickListener(LoanOnlineVisitFragment.this, filePath));
                                }



                                //----------------------------------------------不限用途帳戶額度(Unlimited)----------------------------------------------
                                //----------------------------------------------不限用途帳戶額度(Unlimited)----------------------------------------------
                                //格式：是否出現下載檔案;檔案編號
                                datas = queryStatus.pdfUnlimited.split(";");

                                //判斷是否出現下載檔案
                                if (datas[0].equals("Y")) {
                                    LoanSession.getInstance().rate = "1";

                                    final String filePath = datas[1];

                                    //畫面顯示
                                    pdfUnlimitedText.setVisibility(View.VISIBLE); //啟用
                                    //檔案內容
                                    pdfUnlimitedText.setText(Html.fromHtml("<u><b><i>" + getResources().getString(R.string.string_pdfUnlimited) + "</i></b></u>"));

                                    //檔案點擊事件
                                    pdfUnlimitedText.setOnClickListener(new UnlimitedPdfClickListener(LoanOnlineVisitFragment.this, filePath));
                                }



                                //新申辦按鈕點擊事件
                                newProgressButton.setOnClickListener(new OpenAccountClickListener(LoanOnlineVisitFragment.this));



                            }


                        }


                    } //查詢狀態成功


                    // Reached only on success (arg1 not 0), including replies whose OnlineStatus
                    // is empty or outside 30, 40 and 41.
                    LoanSession.getInstance().stepAmounts[6] = 1; //進度完成

                    break;
                } //查詢狀態成功

                // On success this rebuilds the page and then moves the pager back to the first
                // page through 9003; on failure it only closes the dialog and toasts.
                case 9002: { //伺服器狀態回復判斷
                    //取得訊息展現
                    String message = (String) msg.obj;

                    //查詢狀態失敗
                    if (msg.arg1 == 0) {
                        //progressDialog還開著要關閉
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }

                        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                        break;
                    }

                    //以Fragment交易重新載入本頁
                    FragmentManager fragmentManager = getParentFragmentManager();
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    // Detaching and reattaching in one transaction destroys and recreates this
                    // fragment's view, so onCreateView runs again and every field and link returns
                    // to its starting state.
                    transaction.detach(LoanOnlineVisitFragment.this);
                    transaction.attach(LoanOnlineVisitFragment.this);
                    transaction.commit();

                    //跳回第一頁
                    Handler handler = messageHandler;
                    // Queued as a new message instead of being handled inline, so the page change
                    // runs after this handleMessage call returns.
                    handler.sendMessage(handler.obtainMessage(9003)); //頁面轉換

                    break;
                }   //伺服器狀態回復判斷

                // The cast needs getActivity() to return a LoanOpenActivity; any other host throws
                // ClassCastException.
                case 9003: { //跳回第一頁
                    //progressDialog還開著要關閉
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }

                    ((LoanOpenActivity) getActivity()).viewPager.setCurrentItem(0);

                    break;
                } //跳回第一頁

                // Result of DownloadTask; arg1 is 2 on success and 0 on failure, but both only
                // show msg.obj as a toast.
                case 9005: { //下載檔案
                    String message = (String) msg.obj;

                    //progressDialog還開著要關閉
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }

                    Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();

                    break;

                } //下載檔案

                // Used when no app can open the PDF; the text includes the file path so the user
                // can find the file. The callbacks' 2001 errors are shown the same way.
                case 2001:
                case 9006: { //顯示錯誤訊息
                    String message = (String) msg.obj;

                    //progressDialog還開著要關閉
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }

                    //顯示錯誤訊息
                    CommonUtils.showAlertDialog(0, "", message, getActivity());

                    break;
                } //顯示錯誤訊息

                default:
                    break;
            }

        }
    };
    //endregion

    //region 下載PDF檔
    /**
     * 組出下載網址並下載PDF檔
     *
     * @param onlineId 申辦編號
     * @param fileType 1為信用、2為有價證券借貸、3為不限用途借貸
     */
    public void downloadPdf(String onlineId, int fileType) {
        // The session token goes into the query string because the download is a plain GET on the
        // binary gateway, with no JSON body.
        String token = SessionManager.getInstance().getSessionId();

        //組出下載網址
        StringBuilder builder = new StringBuilder();
        builder.append(AppConfig.getInstance().getGoPlusBaseUrl() + "GatewayBinaryASHX.ashx");
        builder.append("?Program=/OpenAccount/S0018&idno=");
        builder.append(SessionManager.getInstance().userAccount).append("&onlineid=").append(onlineId).append("&filetype=");
        // Every parameter is appended unencoded, so values containing & or = would change the
        // query.
        String fileUrl = builder.append(fileType).append("&module=").append(5).append("&token=").append(token)
                .append("&clientip=").append(AppConfig.getInstance().getLocalIp())
                .append("&source=android&System=OpenAccount").toString();

        // fileType picks the file-name suffix; for example onlineId "A1" with fileType 2 saves
        // A1SBL.pdf. Any other value starts no download but still marks the step done below.
        if (fileType == 1) {
            // execute runs doInBackground on a worker thread with [url, fileName] and then
            // onPostExecute on the main thread; each task instance can be executed only once,
            // hence the new object.
            new DownloadTask().execute(fileUrl, onlineId + "Credit.pdf");
        } else if (fileType == 2) {
            new DownloadTask().execute(fileUrl, onlineId + "SBL.pdf");
        } else if (fileType == 3) {
            new DownloadTask().execute(fileUrl, onlineId + "Unlimited.pdf");
        }

        LoanSession.getInstance().stepAmounts[6] = 1; //進度完成
    }
    //endregion

    //region 檔案下載開啟
    /**
     * 檔案下載開啟
     */
    public class DownloadTask extends AsyncTask<String, Void, Void> {

        /** 輸出檔案 */
        public File outputFile;

        /**
         * Runs on the main thread after doInBackground; outputFile is set there before any
         * download attempt.
         */
        @Override
        public void onPostExecute(Void args) {
            super.onPostExecute(args);

            //檔案儲存存在
            if (outputFile.exists()) {

                //開啟pdf
                openPdf(outputFile);

            }
        }

        @Override
        public Void doInBackground(String... args) {
            // args[0] is the full download URL and args[1] the bare file name, as passed by
            // downloadPdf.
            String fileUrl = args[0];
            String fileName = args[1];
            File pdfDir = new File(downloadDir);
            // The boolean result is ignored; it is false when the folder already exists, which is
            // the normal case after the first download.
            pdfDir.mkdir();

            // The name depends only on onlineId and type, so a repeat download of the same PDF
            // reuses the same path.
            outputFile = new File(pdfDir, fileName);

            try {
                // Runs inside the try so that an IOException here, such as a missing folder, takes
                // the same failure path as a failed download.
                outputFile.createNewFile();

                //下載檔案
                app.util.CommonUtils.downloadToFile(fileUrl, outputFile);
                // downloadToFile throws on a failed download; an empty file is a failed one too.
                if (outputFile.length() == 0) {
                    throw new IOException("下載失敗");
                }

                //下載成功
                Handler handler = messageHandler;
                // Sent from the worker thread; the Handler delivers it on its own thread, where
                // the toast can be shown.
                handler.sendMessage(handler.obtainMessage(9005, 2, 0, "下載成功"));
            }
            //下載失敗
            catch (IOException e) {
                //下載失敗
                Handler handler = messageHandler;
                // Queued before the delete, so the failure toast does not depend on whether the
                // partial file could be removed.
                handler.sendMessage(handler.obtainMessage(9005, 0, 0, "下載失敗"));

                //刪除空白或不完整的檔案
                outputFile.delete();

                e.printStackTrace();
            }

            return null;
        }


    }
    //endregion

    //region 開啟PDF檔
    /**
     * 開啟PDF檔
     *
     * @param outputFile 輸出檔案
     */
    public void openPdf(File outputFile) {
        try {
            // requireContext throws IllegalStateException if the fragment has been detached by the
            // time the download finishes.
            Context context = requireContext();

            // The authority must match a FileProvider declared in the app manifest whose paths
            // cover downloadDir; otherwise getUriForFile throws IllegalArgumentException.
            Uri filePath = FileProvider.getUriForFile(context, "com.velrilio.capitalmobiwizard.fileprovider", outputFile);

            Intent pdfReadIntent = new Intent(Intent.ACTION_VIEW);
            pdfReadIntent.setDataAndType(filePath, "application/pdf");
            // The grant flags let the chosen viewer read the content URI even though the file
            // lives in this app's storage.
            pdfReadIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            // Throws ActivityNotFoundException when no installed app handles application/pdf,
            // which the catch below turns into an alert.
            startActivity(pdfReadIntent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();

            //找不到讀取pdf檔軟體
            Handler handler = messageHandler;
            // Routed through messageHandler as 9006, so the alert goes through the same path that
            // closes any open progress dialog.
            handler.sendMessage(handler.obtainMessage(9006, 0, 0, new StringBuilder().append("找不到可以開啟pdf的軟體,如欲查看請前往:\n").append(outputFile.getAbsolutePath()).toString()));

        }
    }
    //endregion

}
