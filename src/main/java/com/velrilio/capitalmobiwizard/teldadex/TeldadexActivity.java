/*
 * Shows one web page inside a WebView, chosen by the integer "UrlType" intent extra, with a URL
 * built from the session token, account and local IP. The page drives native work by loading
 * command URLs that carry markers such as "!!checkCert!!" or "!!pdfdownload!!". handleUrlCommand
 * parses these and starts certificate checks, signing, PDF downloads, logout or navigation.
 * Certificate results come back as Messages on messageHandler, which answers the page through
 * callbackToWeb by running the stored callbackFunc in a javascript: URL. File inputs on the page
 * go through FileChooserClient, the camera permission request, dispatchTakePicture, a system
 * chooser and onActivityResult, and end up in the pending filePathCallback.
 */
package com.velrilio.capitalmobiwizard.teldadex;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.KeyEvent;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import androidx.appcompat.app.AppCompatActivity;

import app.cert.CertCenter;
import app.cert.AppConfig;
import app.cert.LogCenter;
import app.cert.SessionManager;
import app.cert.TwidWebHelper;
import app.http.CommonUtils;
import app.http.HttpRequest;
import app.http.LoanSession;
import app.http.ServiceData;
import app.http.TrustSession;
import app.teldadex.listeners.TeldadexCertificateCallback;
import app.teldadex.listeners.TeldadexPdfDownloadCallback;
import app.teldadex.listeners.TeldadexPdfOpenCallback;
import app.teldadex.listeners.TeldadexSendClickListener;
import app.teldadex.listeners.TeldadexWebViewClient;
import app.strings.StringHelpers;

import com.velrilio.capitalmobiwizard.JsonFormat.PDFDownloadData;
import com.velrilio.capitalmobiwizard.MainActivity;
import com.velrilio.capitalmobiwizard.OpenOptionActivity;
import com.velrilio.capitalmobiwizard.R;
import com.velrilio.capitalmobiwizard.include.GarsaRexAccount;
import com.velrilio.capitalmobiwizard.view.CapToolBar;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import timber.log.Timber;

/**
 * Fields are public and the static helpers take the activity as a host argument, so state such as
 * certId, callbackFunc and progressDialog is read and written outside the instance methods too.
 */
public class TeldadexActivity extends AppCompatActivity {

    public AppConfig appConfig;
    public LogCenter logger;
    public SessionManager userSession;

    public static final int STATUS_NONE = 0;

    public WebView webView;
    public String url;

    /**
     * Both are set by handleUrlCommand. callbackToWeb consumes callbackFunc and then sets it to
     * null, so each command gets a single reply.
     */
    public String certId, callbackFunc;

    public CapToolBar toolBar;
    /**
     * Holds the UrlType extra, or 0 when it is absent. onCreate uses it to pick the title and URL,
     * and the posted loader uses it again to choose how to load.
     */
    public int type;
    public String pageTitle;

    /**
     * Shown during certificate checks and signing. It is dismissed by callbackToWeb, by handler
     * cases 2001 and 9001, and by onDestroy.
     */
    public ProgressDialog progressDialog;


    /**
     * Set only for types 1 and 7. When it is non-null it configures the WebView in place of the
     * default settings in onCreate.
     */
    public TwidWebHelper twidHelper;

    public String cameraImagePath;// 拍照檔案路徑
    /**
     * Stays null when no camera app resolves or the photo file could not be created. The chooser
     * in case 9002 then offers only the gallery.
     */
    public Intent cameraIntent = null;
    /**
     * Holds the WebView's pending file-chooser callback. Each assigned callback is answered once,
     * either with URIs or with null, and then cleared.
     */
    public ValueCallback<Uri[]> filePathCallback;

    /**
     * Resets the session, account, loan, service, trust and certificate singletons, then starts
     * MainActivity with extra IPAECtoken = 999. The host activity is not finished here.
     */
    public static void logoutToMain(TeldadexActivity host)  {
        SessionManager.clearInstance();
        GarsaRexAccount.freeInstance();
        LoanSession.renewInstance();
        ServiceData.instance = null;
        TrustSession.instance = null;
        CertCenter.clearInstance();
        //回到主畫面
        Intent intent;
        intent = new Intent(host, com.velrilio.capitalmobiwizard.MainActivity.class);
        intent.putExtra("IPAECtoken", 999);
        host.startActivity(intent);
    }

    // 處理網頁傳來的指令網址，回傳 true 表示已處理
    public static boolean handleUrlCommand(TeldadexActivity host, String url) {
        // Stays false for logOut, close and URLs with no marker, so only those cases report the
        // URL as not handled.
        boolean result = false;
        if(url != null) {
            // 憑證檢查
            if (url.contains("!!checkCert!!")) {
                // Parameters are read by position, so they must appear in the order id, broker,
                // account, callbackFunc. The contains checks only prove each one appears somewhere
                // in the URL. Example: "x!!checkCert!!id=A1&broker=B&account=C&callbackFunc=cb"
                // splits into value = ["id=A1","broker=B","account=C","callbackFunc=cb"].
                // substring(3) gives "A1", and value[3].substring(13) gives "cb".
                String[] temp = url.split("!!checkCert!!");
                String[] value;
                if (temp.length >= 2 && url.contains("id=") && url.contains("&broker=") && url.contains("&account=") && url.contains("&callbackFunc=")) {
                    value = temp[1].split("&");
                    host.certId = value[0].substring(3);
                    // Passes the certificate id to the logger's configLog before the request is
                    // logged.
                    host.logger.configLog(host.certId);
                    host.logger.logInfo("TeldadexActivity", "shouldOverrideUrlLoading.checkCert", "url:" + url);
                    //取出callbackFunc
                    host.callbackFunc = value[3].substring(13);
                    if (host.certId != null) {
                        host.progressDialog = new ProgressDialog(host);
                        host.progressDialog.setCancelable(false);
                        host.progressDialog.setCanceledOnTouchOutside(false);
                        host.progressDialog.setMessage("檢查憑證中...");
                        if (!host.isFinishing())
                            host.progressDialog.show();
                        // CertCenter gets the activity and messageHandler. The handler's "Check"
                        // cases (9001 and 1002) turn its messages into callbackToWeb replies.
                        CertCenter.getInstance().init(host.certId, host, host.messageHandler);
                        CertCenter.getInstance().host = new TeldadexCertificateCallback(host);
                    } else {//種類,code,string
                        host.callbackToWeb("Check",
                                999,
                                "憑證檢查失敗(id = null)");
                    }
                } else {
                    // Missing or misplaced parameters still reply to the page with code 999.
                    // callbackFunc may still hold the value from an earlier command at this point.
                    host.callbackToWeb("Check",
                            999,
                            "憑證檢查失敗(Values長度不夠,參數缺少)");
                }
                result = true;
            }

            // 憑證壓簽
            else if (url.contains("!!signCert!!")) {
                String[] temp = url.split("!!signCert!!");
                String[] value;
                // The sign command expects the order id, rawdata, callbackFunc. Example:
                // "id=A1&rawdata=XYZ&callbackFunc=cb" gives certId "A1", dataVer "XYZ" (after the
                // 8-character "rawdata=") and callbackFunc "cb".
                if (temp.length >= 2 && url.contains("id=") && url.contains("&rawdata=") && url.contains("&callbackFunc=")) {
                    value = temp[1].split("&");
                    host.certId = value[0].substring(3);//id=
                    host.certId = value[0].substring(3);//id=
                    // A failure in configLog is swallowed, so renaming the log cannot stop the
                    // signing flow.
                    try{host.logger.configLog(host.certId);}catch (Exception e) {} //更改log名稱
                    host.logger.logInfo("TeldadexActivity", "shouldOverrideUrlLoading.signCert", "url:" + url);

                    String dataVer = value[1].substring(8);//rawdata=
                    //取出callbackFunc
                    host.callbackFunc = value[2].substring(13);
                    if (host.certId != null) {
                        host.progressDialog = new ProgressDialog(host);
                        host.progressDialog.setCancelable(false);
                        host.progressDialog.setCanceledOnTouchOutside(false);
                        host.progressDialog.setMessage("壓簽中...");
                        if (!host.isFinishing())
                            host.progressDialog.show();
                        // The signing result arrives as handler case 1003, which replies to the
                        // page with op "Sign".
                        CertCenter.getInstance().sendVerifyP7(host.certId, dataVer, host, host.messageHandler);
                    } else {
                        host.callbackToWeb("Sign",
                                999,
                                "壓簽錯誤(id = null)");
                    }
                } else {
                    host.callbackToWeb("Sign",
                            999,
                            "壓簽錯誤(Values長度不夠,參數缺少)"+url);
                }
                result = true;
            }
            // PDF下載
            else if (url.contains("!!pdfdownload!!")) {
                String[] temp = url.split("!!pdfdownload!!");
                // When the parameters are missing, nothing is downloaded and no reply is sent, yet
                // result is still true.
                if (temp.length >= 2 && url.contains("id=") && url.contains("&strUrl=")) {
                    // The id is the text between "id=" and "&strUrl=". strUrl is everything after
                    // "&strUrl=", so it may carry its own query. Example:
                    // "id=A1&strUrl=s/p?x=1&y=2" gives certId "A1" and strUrl "s/p?x=1&y=2". This
                    // id stays local and does not change host.certId.
                    String certId = temp[1].substring(temp[1].indexOf("id=") + 3, temp[1].indexOf("&strUrl="));
                    String strUrl = temp[1].substring(temp[1].indexOf("&strUrl=") + 8);
                    try{host.logger.configLog(certId);}catch (Exception e) {} //更改log名稱
                    host.logger.logInfo("TeldadexActivity", "shouldOverrideUrlLoading.signTempCert", "pdfdownload" + url);
                    // 使用 HttpRequest 下載 PDF，結果交給 TeldadexPdfDownloadCallback
                    HttpRequest request = new HttpRequest("TeldadexActivity");
                    request.setGetRequest(strUrl);
                    // The string response, together with the id, is handed to
                    // TeldadexPdfDownloadCallback.
                    request.stringCallback = new TeldadexPdfDownloadCallback(host, certId);
                    request.start();
                }
                result = true;
            }
            // CRM PDF下載
            else if (url.contains("!!crmpdfdownload!!")) {
                String[] temp = url.split("!!crmpdfdownload!!");
                if (temp.length >= 2 && url.contains("id=") && url.contains("&strUrl=") && url.contains("&postData")) {
                    host.certId = temp[1].substring(temp[1].indexOf("id=") + 3, temp[1].indexOf("&strUrl="));
                    // strUrl is cut between "&strUrl=" and "&postData=", and postData is the rest
                    // of the string. postData is URL-decoded and then parsed by Gson into
                    // PDFDownloadData.
                    String strUrl = temp[1].substring(temp[1].indexOf("&strUrl=") + 8,temp[1].indexOf("&postData="));
                    String postDataTR = temp[1].substring(temp[1].indexOf("&postData=") + 10);

                    String postData = postDataTR;
                    // If decoding fails, the raw text is logged as an error and parsed as it is.
                    try {
                        postData = URLDecoder.decode(postDataTR, StandardCharsets.UTF_8.displayName());
                    }catch (UnsupportedEncodingException e) {
                        LogCenter.getInstance().logError("TeldadexActivity", "crmpdfdownload.decode fail", "error message:"+e.getMessage());
                    }
                    PDFDownloadData pdfdownload = new Gson().fromJson(postData, PDFDownloadData.class);
                    String token = SessionManager.getInstance().getSessionId();
                    // Builds a GET URL from the JSON fields plus the session token and local IP.
                    // Values are appended without encoding, so the fields must already be
                    // URL-safe.
                    String postData2 = strUrl+"?Program="+pdfdownload.Program+"&idno="+pdfdownload.idno+"&onlineid="+pdfdownload.onlineid+"&filetype="+pdfdownload.filetype+"&module="+pdfdownload.module+"&token="+token
                            +"&clientip="+AppConfig.getInstance().getLocalIp()+"&System="+pdfdownload.System+"&source=android";

                    // 使用 HttpRequest 下載 PDF，結果交給 TeldadexPdfOpenCallback
                    HttpRequest request = new HttpRequest("TeldadexActivity");
                    // The name depends only on the account, so repeated downloads overwrite the
                    // same file in the cache's userTemp folder.
                    String fileName = SessionManager.getInstance().userAccount + "_範例一戶通.pdf";
                    String saveDir = host.getCacheDir() + "/userTemp/";
                    File pdfFile = new File(saveDir, fileName);
                    request.url = postData2;
                    request.saveDir = saveDir;
                    request.fileName = fileName;
                    request.requestType = 11;
                    // 設置回調
                    request.binaryCallback = new TeldadexPdfOpenCallback(host, pdfFile);
                    request.start();
                }
                result = true;
            }
            // logOut
            else if (url.contains("!!logOut!!")) {
                // Codes 999 and 998 go to case 200, which shows a timeout dialog and logs out
                // after confirmation. Code 0 goes to case 201, which logs out at once. These are
                // substring tests, so the 999/998 branch is checked first.
                if (url.contains("msgNo=999")
                        || url.contains("msgNo=998")) {//登入逾時
                    host.messageHandler.sendMessage(host.messageHandler.obtainMessage(200));
                }else if (url.contains("msgNo=0")) {//登出
                    host.messageHandler.sendMessage(host.messageHandler.obtainMessage(201));
                }
            }
            //跳轉原生Login
            else if (url.contains("!!jumpToLogin!!")) {
                String[] temp = url.split("!!jumpToLogin!!");
                if (temp.length >= 2) {
                    // Everything after "pageName=" becomes pendingSession, which the type 6 loader
                    // later uses once as the page URL. If "pageName=" is absent, indexOf returns
                    // -1 and the substring starts at index 8 of temp[1].
                    String sesstion = temp[1].substring(temp[1].indexOf("pageName=") + 9);
                    AppConfig.getInstance().pendingSession = sesstion;
                }
                // MainActivity tells this case apart by the action string and the extra
                // JumpToLogin = 2. The activity is finished so Back does not return here.
                Intent intent = new Intent("JumpToLogin");
                intent.setClass(host, com.velrilio.capitalmobiwizard.MainActivity.class);
                intent.putExtra("JumpToLogin",  2);
                host.startActivity(intent);
                host.finish();
                result = true;
            }
            //跳轉股票頁面
            else if (url.contains("!!jumpToStock!!")) {
                // The stock and credit commands both open OpenOptionActivity. They differ only in
                // the intent action string.
                Intent intent = new Intent("JumpToStock");
                intent.setClass(host, com.velrilio.capitalmobiwizard.OpenOptionActivity.class);
                host.startActivity(intent);
                host.finish();
                result = true;
            }
            //跳轉信用交易頁面
            else if (url.contains("!!jumpToCredit!!")) {
                Intent intent = new Intent("JumpToCredit");
                intent.setClass(host, com.velrilio.capitalmobiwizard.OpenOptionActivity.class);

                host.startActivity(intent);
                host.finish();
                result = true;
            }
            //關閉頁面
            else if (url.contains("!!close!!")) {
                // Finishes the activity but leaves result false.
                host.finish();
            }
        }
        return result;
    }


    /**
     * The name prefix is "JPEG_" plus a yyyyMMdd_HHmmss timestamp and "_". createTempFile adds a
     * unique part before ".jpg". If getExternalFilesDir returns null, createTempFile falls back to
     * the system temp directory. Failure to create the file is thrown to the caller as
     * IOException.
     */
    public final File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.TAIWAN).format(new Date());
        String imageFileName = StringHelpers.concatThree("JPEG_", timeStamp, "_");
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File imageFile = File.createTempFile(
                imageFileName,/* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
        return imageFile;
    }

    // 回傳結果給網頁的 callbackFunc
    public void callbackToWeb(String op,int no ,String message){
        // The progress dialog is dismissed first, so every reply also ends the waiting state.
        if(this.progressDialog != null && this.progressDialog.isShowing())
            this.progressDialog.dismiss();
        // Failure replies (code 999) get the Android release and device model prefixed for
        // diagnosis.
        if(no == 999) {
            message = StringHelpers.buildThreeStrings(new StringBuilder().append("AndroidVersion ").append(android.os.Build.VERSION.RELEASE).append(" 手機型號: "), android.os.Build.MODEL, " ", message);
        }
        // Builds the argument list "('op','no','message');". Example: op "Check", no 0, message
        // "OK" gives "('Check','0','OK');", which is appended to callbackFunc.
        message = String.format("('%s','%s','%s');",op,String.valueOf(no),message);
        try {
            // URLEncoder turns spaces into "+". These are replaced with "%20" because the WebView
            // percent-decodes javascript: URLs and would leave a "+" in the script text.
            message = java.net.URLEncoder.encode(message, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        this.logger.logInfo("TeldadexActivity", "returnMsgToWeb", StringHelpers.buildThreeStrings(StringHelpers.newBuilderWith("callbackFunc"), this.callbackFunc,": ", message));
        this.webView.loadUrl(StringHelpers.newBuilderWith("javascript:").append(this.callbackFunc).append(message).toString());
        // Cleared so the stored function is used for one reply only.
        this.callbackFunc = null;
    }

    /**
     * Always posts message 9002 so the chooser opens, with or without a camera option. The photo
     * is written to a FileProvider URI through EXTRA_OUTPUT. The camera's result then carries no
     * data, which onActivityResult covers through cameraImagePath.
     */
    public final void dispatchTakePicture() {
        cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (cameraIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
                cameraIntent.putExtra("PhotoPath", photoFile.getAbsolutePath());
            } catch (IOException ex) {
                // Error occurred while creating the File
                ex.printStackTrace();
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                cameraImagePath = photoFile.getAbsolutePath();
                Uri photoURI = FileProvider.getUriForFile(this, "com.velrilio.capitalmobiwizard.fileprovider", photoFile);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                Message m = messageHandler.obtainMessage(9002, "");
                messageHandler.sendMessage(m);

            }else { cameraIntent = null; messageHandler.sendMessage(messageHandler.obtainMessage(9002, "")); }
        } else { cameraIntent = null; messageHandler.sendMessage(messageHandler.obtainMessage(9002, "")); }
    }

    // 檔案選擇結果回傳給網頁
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 matches the chooser started in case 9002. A cancelled chooser leaves
        // results null, and the page receives no file.
        if (requestCode == 1 && this.filePathCallback != null) {//網頁上傳
            Uri[] results = null;
            if (resultCode == Activity.RESULT_OK) {
                // A null Intent means the camera wrote to EXTRA_OUTPUT. The stored path is turned
                // back into a FileProvider URI.
                if (data == null) {
                    //取得相機拍攝的圖片
                    if (cameraImagePath!= null) {
                        Uri photoURI = FileProvider.getUriForFile(this, "com.velrilio.capitalmobiwizard.fileprovider", new File(cameraImagePath));
                        results = new Uri[]{photoURI};
                    }
                } else {
                    //取得相簿選取的圖片
                    String dataString = data.getDataString();
                    // A gallery pick returns its URI as the data string. Without one, the code
                    // falls back to the camera file.
                    if (dataString != null) {
                        results = new Uri[]{Uri.parse(dataString)};
                    } else {
                        if (cameraImagePath!= null) {
                            Uri photoURI = FileProvider.getUriForFile(this, "com.velrilio.capitalmobiwizard.fileprovider", new File(cameraImagePath));
                            results = new Uri[]{photoURI};
                        }
                    }
                }
            }
            // Answering and clearing the callback lets the WebView accept the next file-input
            // click.
            filePathCallback.onReceiveValue(results);
            filePathCallback = null;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    //<input type="file" accept="image/*">
    public class FileChooserClient extends WebChromeClient {
        /**
         * Every file input gets this image chooser, whatever accept types are in
         * fileChooserParams. An earlier unanswered callback is answered with null before it is
         * replaced.
         */
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                         WebChromeClient.FileChooserParams fileChooserParams) {
            // Callback used for camera
            if (TeldadexActivity.this.filePathCallback != null) {
                TeldadexActivity.this.filePathCallback.onReceiveValue(null);
            }

            TeldadexActivity.this.filePathCallback = filePathCallback;
            // Prepare camera
            if (ContextCompat.checkSelfPermission(TeldadexActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                // The answer arrives in onRequestPermissionsResult under the same code 6002.
                requestPermissions(new String[]{Manifest.permission.CAMERA}, 6002);
            } else {
                dispatchTakePicture();
            }
            // Returning true tells the WebView that the app will answer filePathCallback itself.
            return true;
        }
    }

    /**
     * Types 4, 6 and 7 build their final URL inside the posted loader below instead of using url.
     * Type 11 sets no title, so the title stays empty.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unlimited_credit);
        appConfig = AppConfig.getInstance();
        userSession = SessionManager.getInstance();
        logger = LogCenter.getInstance();

        // 根據URL類型設置對應的URL
        type = getIntent().getIntExtra("UrlType", 0);
        pageTitle = "";
        switch (type) {
            case 0:
                pageTitle = "衍生性商品電子對帳單";
                // Query layout shared by several types: "?source=android&token=<session
                // id>&idno=<account>&clientip=<local ip>".
                url = appConfig.getEBillUrl() + "?source=android&token=" + userSession.getSessionId() + "&idno=" + userSession.userAccount + "&clientip=" + appConfig.getLocalIp();
                break;
            case 1:
                pageTitle = "外匯王線上開戶";
                String mt5url = appConfig.testMode ? "https://test-mt5.broker.example/Account/Index?source=android" : "https://mt5.broker.example/Account/Index?source=android";
                url = mt5url;
                twidHelper = TwidWebHelper.getInstance(this);
                break;
            case 2:
                pageTitle = "可轉債選擇權";
                String targetOpUrl = "https://www.broker.example/ExtProduct/Program/Warrant/CBAS_APP/Index.html";//正式 URL
                String targetOpUrl2 = appConfig.cbasUrl;//測試 URL
                // In test mode the URL comes from AppConfig.cbasUrl instead of the fixed address.
                if (appConfig.testMode)
                    targetOpUrl = targetOpUrl2;
                url = targetOpUrl + "?source=android&token=" + userSession.getSessionId() + "&idno=" + userSession.userAccount + "&clientip=" + appConfig.getLocalIp();
                break;
            case 3:
                pageTitle = "綜合電子對帳單";
                String eBillPageUrl = appConfig.getGoPlusBaseUrl() + "Ebill/index.aspx";
                url = eBillPageUrl + "?source=android&token=" + userSession.getSessionId() + "&idno=" + userSession.userAccount + "&clientip=" + appConfig.getLocalIp();
                break;
            case 4:
                pageTitle = "範例一戶通";
                break;
            case 5:
                pageTitle = "股票選擇權";
                String optUrl = "https://www.broker.example/ExtProduct/Program/OPT_APP/Index.html";//正式 URL
                String optUrl2 = appConfig.optAppUrl;//測試 URL
                if (appConfig.testMode)
                    optUrl = optUrl2;
                url =    optUrl +"?source=android&token=" + userSession.getSessionId() + "&idno=" + userSession.userAccount + "&clientip=" + appConfig.getLocalIp();
                break;
            case 6:
                pageTitle = "借券專區";
                break;
            case 7:
                pageTitle = "CBAS線上開戶";
                url =  appConfig.getOpenAccountUrl();
                twidHelper = TwidWebHelper.getInstance(this);
                break;
            case 8:
                pageTitle = "密碼專區";
                String psdUrl = appConfig.testMode ? "https://dev-www.broker.example/Mobile/Mitake/Drive2.asp?Source=R" :
                        "https://www.broker.example/Mobile/Mitake/Drive2.asp?Source=R";
                url = psdUrl;
                break;
            case 9:
                pageTitle = "證券基本資料變更";

                break;
            case 10:
                pageTitle = "期貨基本資料變更";
                url = appConfig.getTradeWebUrl() + "/Login.aspx?IDNO=" + userSession.userAccount +
                        "&SessionID=" + userSession.getSessionId() +
                        "&MobileCert=Y" +
                        "&Source=GOA" +
                        "&Action=Service/FutureChange.aspx";
                break;
            case 11:
                url = appConfig.getTradeWebUrl() + "?IDNO=" + SessionManager.getInstance().userAccount + "&SessionID=" + userSession.getSessionId() +
                        "&Source=R&Action=Service/Msg.aspx";
                break;
        }
        toolBar = findViewById(R.id.toolbar);
        toolBar.setDisplayBackButton(true);
        toolBar.setButtonBackOnOnClickListener(new TeldadexSendClickListener(this));
        // 初始化 WebView
        webView = findViewById(R.id.webView);

        // Remote debugging of web contents is turned on only when test mode is on and the build is
        // debuggable.
        if (AppConfig.getInstance().testMode) {
            if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)
                WebView.setWebContentsDebuggingEnabled(true);
        }
        // Types 1 and 7 hand configuration to twidHelper. All other types get JavaScript, zoom,
        // DOM storage, database and file access, and no caching.
        if(twidHelper != null) {
            //CBAS與外匯王需要
            twidHelper.setupWebView(this, webView);
        }else {
            WebSettings set = webView.getSettings();
            // 啟用 JavaScript
            set.setJavaScriptEnabled(true);
            // 啟用 WebView 的縮放支持
            set.setSupportZoom(true);
            // 顯示原生縮放控制按鈕
            set.setDisplayZoomControls(true);
            set.setDomStorageEnabled(true);
            set.setDatabaseEnabled(true);
            set.setLoadWithOverviewMode(true);
            set.setAllowFileAccess(true);

            set.setDefaultTextEncodingName("utf-8");
            set.setAppCacheEnabled(false);
            // LOAD_NO_CACHE: 不使用緩存，每次都向遠程服務器請求數據
            set.setCacheMode(WebSettings.LOAD_NO_CACHE);
        }

        toolBar.setTitle(pageTitle);
        // The runnable runs on the UI thread after onCreate returns. By then the WebViewClient and
        // FileChooserClient set below are installed, so the first page already routes its command
        // URLs.
        webView.post(new Runnable() {
            @Override
            public void run() {
                // 加載 URL
                if (type == 4 || type == 6 || type == 7 || type == 9) {
                    if(type == 4) {
                        String targetLoginIpaecUrl = appConfig.testMode ? "https://dev-ipaec.broker.example" : "https://ipaec.broker.example";
                        String targetLoginIpaecPage = targetLoginIpaecUrl + "/TokenLogin";
                        // Type 4 logs in through a TokenLogin page with the account, session token
                        // and source=5.
                        String targetLoginParams = "?cId=" + userSession.userAccount + "&token=" + userSession.getSessionId() + "&source=5";
                        webView.loadUrl(targetLoginIpaecPage+targetLoginParams);
                    }else if(type == 6) {//借券專區
                        String targetLendPageUrl = appConfig.testMode ? StringHelpers.buildTwoStrings(new StringBuilder(), appConfig.goPlusUrl, "SecurityLending/index.aspx") :
                                StringHelpers.concatTwo("https://goplus.broker.example/", "SecurityLending/index.aspx");

                        String lendPage = targetLendPageUrl;
                        // A page name stored by a jumpToLogin command replaces the default lending
                        // page once and is then cleared.
                        if(!AppConfig.getInstance().pendingSession.equals("")) {
                            lendPage = AppConfig.getInstance().pendingSession;
                            AppConfig.getInstance().pendingSession = "";
                        }
                        String lendTempUrl;
                        // When autoSaveEnabled is false, the idno parameter is sent empty.
                        if(!SessionManager.getInstance().autoSaveEnabled)
                            lendTempUrl = StringHelpers.newBuilderWith("?token=").append(userSession.getSessionId()).append("&idno=&source=GOA").toString();
                        else
                            lendTempUrl = StringHelpers.buildTwoStrings(StringHelpers.newBuilderWith("?token=").append(userSession.getSessionId()).append("&idno="), userSession.userAccount, "&source=GOA");
                        webView.loadUrl(lendPage+lendTempUrl);
                        // A text zoom of 100 keeps page text from scaling with the system font
                        // size.
                        webView.getSettings().setTextZoom(100);
                    } else if(type == 7) {//CBAS線上開戶
                        String targetCbasOpenPageUrl = appConfig.getOpenAccountUrl();
                        String targetCbasOpenParams = StringHelpers.buildTwoStrings(StringHelpers.newBuilderWith("?Token=").append(userSession.getSessionId()).append("&ID="), userSession.userAccount, "&Source=android");
                        webView.loadUrl(targetCbasOpenPageUrl+targetCbasOpenParams);
                    }
                } else {
                    webView.loadUrl(url);
                }
            }
        });

        webView.setWebViewClient(new TeldadexWebViewClient(this));
        webView.setWebChromeClient(new FileChooserClient());//<input type="file" accept="image/*">開文件選擇視窗

    }

    @Override
    public void onDestroy() {
        // Dismissing here keeps the dialog window from outliving the activity.
        if(this.progressDialog != null && this.progressDialog.isShowing())
            this.progressDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {//監聽返回鍵
        // Back first walks the WebView history and closes the activity only when there is no
        // earlier page. The key is consumed in both cases.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
            // 如果 WebView 可以返回上一頁，則返回上一頁
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                // 如果 WebView 無歷史記錄，直接關閉頁面
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * params[0] is the file name and params[1] is Base64 content. The decoded bytes overwrite
     * AppConfig.storageDir + "/Download/" + name. The outcome is posted as message 2001: arg1 2
     * means success, arg1 1 means an IOException.
     */
    public class DownloadPdfTask extends AsyncTask<String, Integer, String> {
        public File pdfFile; //下載目的檔

        @Override
        protected String doInBackground(String... params) {
            String fileName = params[0];
            Message callBack = null;

            String fileContent = params[1];
            File filePath = new File(StringHelpers.buildTwoStrings(new StringBuilder(), AppConfig.storageDir, "/Download"));
            if (!filePath.exists()) {
                // mkdir creates only the last folder level, so storageDir itself must already
                // exist.
                boolean mk = filePath.mkdir();
                Timber.tag("Test for make dir").d(String.valueOf(mk));
            }

            pdfFile = new File(filePath, fileName);
            try {
                pdfFile.createNewFile();
                byte[] decoded = Base64.decode(fileContent, Base64.DEFAULT);
                FileOutputStream fos = new FileOutputStream(pdfFile, false);
                fos.write(decoded);
                fos.flush();
                fos.close();
                callBack = messageHandler.obtainMessage(2001, 2, 0,  "下載成功");
            } catch (IOException e) {
                callBack = messageHandler.obtainMessage(2001, 1, 0, "下載失敗");
                logger.logInfo("TeldadexActivity", "DownloadFile", StringHelpers.newBuilderWith("error message PDF 下載失敗 : ").append(e.getMessage()).toString());
                e.printStackTrace();
            }
            if (callBack != null) {
                // doInBackground runs off the UI thread. Posting to messageHandler moves the
                // dialog work to the main thread.
                messageHandler.sendMessage(callBack);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Runs on the UI thread and opens the file in a PDF viewer through a FileProvider URI
            // with read permission granted.
            if (pdfFile.exists()) {
                try {
                    // 使用 FileProvider 獲取可共享的文件 Uri
                    Uri fileUri = FileProvider.getUriForFile(TeldadexActivity.this, "com.velrilio.capitalmobiwizard.fileprovider", pdfFile);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(fileUri, "application/pdf");
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // 顯示無法找到打開 PDF 的應用程式的訊息
                    e.printStackTrace();
                    // If no app can view PDFs, a warning dialog (arg1 0) shows the file's path
                    // instead.
                    Message message = messageHandler.obtainMessage(2001, 0, 0, StringHelpers.newBuilderWith("找不到可以開啟pdf的軟體,如欲查看請前往:\n").append(pdfFile.getAbsolutePath()).toString());
                    messageHandler.sendMessage(message);
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Check if this is the result of a permission request dialog
        if (requestCode == 6002) {
            // Check if the permission was granted
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission granted, proceed with taking a picture
                dispatchTakePicture();
            } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                // If shouldShowRequestPermissionRationale is false after a denial, a permission
                // dialog from CommonUtils is shown. Every denial still answers the file chooser
                // with null.
                if(!shouldShowRequestPermissionRationale(
                        Manifest.permission.CAMERA)) {

                    CommonUtils.showPermissionDialog(
                            this,
                            getResources().getString(R.string.ask_permission_camera_identify) , 6002);
                }
                if (filePathCallback != null) {
                    filePathCallback.onReceiveValue(null);
                    filePathCallback = null;
                }
            } else {
                // Permission denied, handle the failure case
                if (filePathCallback != null) {
                    filePathCallback.onReceiveValue(null);
                    filePathCallback = null;
                }
            }
        }
    }


    @SuppressLint("HandlerLeak")
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                // 取得相機權限後開啟選擇器
                case 9002:
                    Intent chooserIntent = new Intent(Intent.ACTION_GET_CONTENT);
                    chooserIntent.addCategory(Intent.CATEGORY_OPENABLE);
                    chooserIntent.setType("image/*");
                    Intent[] intentArray;
                    if (cameraIntent != null) {
                        intentArray = new Intent[]{cameraIntent};
                    } else {
                        intentArray = new Intent[0];
                    }
                    Intent chooserIntent2 = new Intent(Intent.ACTION_CHOOSER);
                    chooserIntent2.putExtra(Intent.EXTRA_INTENT, chooserIntent);
                    chooserIntent2.putExtra(Intent.EXTRA_TITLE, "選擇照片");
                    chooserIntent2.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);
                    startActivityForResult(chooserIntent2, 1);
                    break;
                // PDF 下載結果
                case 2001:
                    int arg1 = msg.arg1;
                    String data = "";
                    if(msg.obj != null) {
                        data = (String) msg.obj;
                    }
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    // arg1 chooses the dialog: 0 is a warning, 1 an error and 2 a success. Other
                    // values show nothing.
                    if (arg1 == 0) {
                        CommonUtils.showAlertDialog(0, "Warning", data, TeldadexActivity.this);
                    } else if (arg1 == 1) {
                        CommonUtils.showAlertDialog(1, "Error", data, TeldadexActivity.this);
                    } else if (arg1 == 2) {
                        CommonUtils.showAlertDialog(2, "Success", data, TeldadexActivity.this);
                    }
                    break;
                case 200:
                    // 顯示登入逾時訊息，用戶確認後返回主畫面
                    CommonUtils.showDialogWithListener(0, "提示", "登入逾時請重新登入",
                            TeldadexActivity.this, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    TeldadexActivity.logoutToMain(TeldadexActivity.this);
                                }
                            });
                    break;
                case 201:
                    TeldadexActivity.logoutToMain(TeldadexActivity.this);
                    break;
                case 9003:
                    finish();
                    break;
                case 9001:
                    if(progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                    // arg1 0 means failure and maps to code 999, which gets a failure prefix. Any
                    // other arg1 maps to 0.
                    int msgType  = msg.arg1==0? 999: 0;
                    String msgString = (String)msg.obj;
                    logger.logInfo("TeldadexActivity", "returnMsgToWeb", "Msg_Format01"+msgString);
                    if (msgType == 999)  {
                        msgString = StringHelpers.concatTwo("憑證檢驗失敗: ", msgString);
                    }
                    callbackToWeb("Check",
                            msgType,
                            msgString);
                    break;
                // 壓簽結果
                case 1003:
                    // Same mapping as 9001, but the reply goes out with op "Sign". callbackToWeb
                    // dismisses the dialog.
                    int msgType2  = msg.arg1==0? 999: 0;
                    String msgString2= (String)msg.obj;
                    logger.logInfo("TeldadexActivity", "returnMsgToWeb", "Msg_CertSign"+msgString2);
                    if (msgType2 == 999) {
                        msgString2 = StringHelpers.concatTwo("壓簽失敗: ", msgString2);
                    }
                    callbackToWeb("Sign",
                            msgType2,
                            msgString2);
                    break;
                // 憑證檢查結果
                case 1002:
                    int msgType3  = msg.arg1==0? 999: 0;

                    String msgString3= (String)msg.obj;
                    logger.logInfo("TeldadexActivity", "returnMsgToWeb", "Msg_CertCheck"+msgString3);
                    // When CertCenter.state is 2, 3 or 4, the page receives code 0 with a fixed
                    // completion message, whatever arg1 was.
                    if(CertCenter.getInstance().state == 2 || CertCenter.getInstance().state == 3 || CertCenter.getInstance().state == 4) {
                        msgString3 = "完成憑證作業(憑證主機異常)";
                        msgType3 = 0;
                    } else {if (msgType3 == 999)  {
                        msgString3 = StringHelpers.concatTwo("憑證檢驗失敗: ", msgString3);
                        }
                    }
                    callbackToWeb("Check",
                            msgType3,
                            msgString3);
                    break;
                default:
                    break;
            }
        }
    };

}
