/*
 * Hosts a web page for one of four URL types in a WebView and bridges it to native features.
 * onCreate builds the URL from the intent's UrlType, the session and the local IP, configures
 * JavaScript and storage, and posts the load. Results from native steps arrive on handler, which
 * either shows an alert or reports back to the page through callJs. FileChooserChromeClient and
 * onActivityResult share filePathCallback and cameraImagePath to answer the page's file inputs
 * with a picked or newly taken image. DownloadPdfTask writes a Base64 PDF to storage and opens it
 * in a viewer.
 */
package com.velrilio.capitalmobiwizard.teldadex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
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

import androidx.core.content.FileProvider;

import androidx.appcompat.app.AppCompatActivity;

import app.http.CommonUtils;
import app.cert.AppConfig;
import app.cert.LogCenter;
import app.cert.SessionManager;
import app.teldadex.listeners.TeldadexLandscapeSendClickListener;
import app.teldadex.listeners.TeldadexLandscapeWebViewClient;

import com.velrilio.capitalmobiwizard.R;
import com.velrilio.capitalmobiwizard.view.CapToolBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import timber.log.Timber;

/**
 * 電子服務(電子對帳單,MT5開戶,CBAS)頁面Landscape
 */
@SuppressLint("SetJavaScriptEnabled")
public class TeldadexLandscapeActivity extends AppCompatActivity {

    public CapToolBar toolBar;
    public WebView webView;
    /**
     * url is read by LoadUrlRunnable when it runs, so it must be set before the posted runnable
     * executes.
     */
    public String title, url, unusedText;
    /**
     * callJs puts this name before its argument list, so it must hold a callable page function
     * before any result is reported.
     */
    public String jsFunctionName; // web teldadex js name
    /**
     * Dismissed by callJs, the 9001 case and onDestroy whenever it is showing.
     */
    public ProgressDialog progressDialog;
    public AppConfig appSettings;
    public SessionManager userSession;
    public LogCenter dataStore;

    // Web 選取檔案 or 拍照
    public ValueCallback<Uri[]> filePathCallback;
    /**
     * Absolute path of the temp file the camera was told to write; onActivityResult turns it back
     * into a content URI when the result carries no data.
     */
    public String cameraImagePath;

    /**
     * A no-arg Handler created on the main thread during construction, so messages sent from
     * DownloadPdfTask's background thread are handled on the UI thread.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 1002: // onlineBilling
                    // arg1 is a success flag: any nonzero value becomes code 0 and zero becomes
                    // 999, so arg1 1 yields callJs("Check", 0, obj).
                    final int firmVerifyResultCode = msg.arg1 != 0 ? 0 : 999;
                    final String firmVerifyMessage = (String) msg.obj;
                    callJs("Check", firmVerifyResultCode, firmVerifyMessage);
                    break;
                case 1003: // onlineBilling
                    // Same mapping as 1002, reported to the page under the key "Sign".
                    final int firmSignResultCode = msg.arg1 != 0 ? 0 : 999;
                    final String firmSignMessage = (String) msg.obj;
                    callJs("Sign", firmSignResultCode, firmSignMessage);
                    break;
                case 2001: // onlineBilling
                    // arg1 picks the dialog: 0 is a warning, 1 an error and 2 a success, and any
                    // other value shows nothing. DownloadPdfTask sends 2 or 1 for its result and 0
                    // when no PDF viewer exists.
                    final int alertType = msg.arg1;
                    final String alertMsg = (String) msg.obj;
                    if (alertType == 0) {
                        CommonUtils.showAlertDialog(0, "Warning", alertMsg, TeldadexLandscapeActivity.this);
                    } else if (alertType == 1) {
                        CommonUtils.showAlertDialog(1, "Error", alertMsg, TeldadexLandscapeActivity.this);
                    } else if (alertType == 2) {
                        CommonUtils.showAlertDialog(2, "Success", alertMsg, TeldadexLandscapeActivity.this);
                    }
                    break;
                case 9001: // verifyResult
                    // Closes any progress dialog before reporting; callJs would also do so.
                    if(progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    final int resultCode = msg.arg1 != 0 ? 0 : 999;
                    final String resultMessage = (String) msg.obj;
                    callJs("Check", resultCode, resultMessage);
                    break;
                case 9002: // auto logout
                    // Closes the screen without reporting anything to the page.
                    finish();
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unlimited_credit);

        appSettings = AppConfig.getInstance();
        userSession = SessionManager.getInstance();
        dataStore = LogCenter.getInstance();

        // load parameter
        final int urlType = getIntent().getIntExtra("UrlType", 0);
        title = "";

        // A missing extra means type 0; a value outside 0 to 3 leaves url unset and the title
        // empty.
        switch (urlType) {
            case 0: // 衍生性商品電子對帳單
                title = "衍生性商品電子對帳單";
                // Types 0, 2 and 3 pass the session token, the account id and the local IP as
                // query parameters, giving base?source=android&token=T&idno=A&clientip=IP.
                url = appSettings.getEBillUrl() + "?source=android"
                        + "&token=" + userSession.getSessionId()
                        + "&idno=" + userSession.userAccount
                        + "&clientip=" + appSettings.getLocalIp();
                break;
            case 1: // MT5開戶
                title = "外匯王線上開戶";
                // Type 1 carries no session parameters; test mode only switches the host.
                url = AppConfig.testMode ?
                        "https://test-mt5.broker.example/Account/Index?source=android" :
                        "https://mt5.broker.example/Account/Index?source=android";
                break;
            case 2: // CBAS
                title = "可轉債選擇權";
                String cbasUrl = "https://www.broker.example/ExtProduct/Program/Warrant/CBAS_APP/Index.html";
                // In test mode the configured cbasUrl replaces the fixed address; the same query
                // string is appended either way.
                if (AppConfig.testMode) {
                    cbasUrl = appSettings.cbasUrl;
                }
                url = cbasUrl + "?source=android&token=" + userSession.getSessionId() + "&idno=" + userSession.userAccount + "&clientip=" + appSettings.getLocalIp();
                break;
            case 3: // 綜合電子對帳單
                title = "綜合電子對帳單";
                // Built on getGoPlusBaseUrl with the same three session parameters as type 0.
                url = appSettings.getGoPlusBaseUrl() + "Ebill/index.aspx?source=android"
                        + "&token=" + userSession.getSessionId()
                        + "&idno=" + userSession.userAccount
                        + "&clientip=" + appSettings.getLocalIp();
                break;
        }

        // toolbar setting
        toolBar = findViewById(R.id.toolbar);
        toolBar.setDisplayBackButton(true);
        // The toolbar back button goes to its own listener, while the hardware back key is handled
        // in onKeyDown.
        toolBar.setButtonBackOnOnClickListener(new TeldadexLandscapeSendClickListener(TeldadexLandscapeActivity.this));

        // Web setting
        webView = findViewById(R.id.webView);
        final WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true); // 支援js
        webSettings.setSupportZoom(true); //允許縮放
        webSettings.setDisplayZoomControls(true); // 可區別是否顯示縮放按鈕
        webSettings.setDomStorageEnabled(true); // 啟用DOM儲存
        webSettings.setDatabaseEnabled(true);
        webSettings.setLoadWithOverviewMode(true); // 自適應螢幕
        webSettings.setAllowFileAccess(true); // 可以讀取本機檔案
        webSettings.setDefaultTextEncodingName("utf-8"); // 設置預設字符集為utf-8
        webSettings.setAppCacheEnabled(false); // 關閉網頁自動緩存
        // LOAD_NO_CACHE requests every page from the network, and the app cache is off as well.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE); // 設置緩存模式
        toolBar.setTitle(title);
        // The WebViewClient receives this activity; the chrome client answers the page's file
        // inputs.
        webView.setWebViewClient(new TeldadexLandscapeWebViewClient(TeldadexLandscapeActivity.this));
        webView.setWebChromeClient(new FileChooserChromeClient());
        // post queues the load for the UI thread instead of starting it inside onCreate; url is
        // read at the moment the runnable runs.
        webView.post(new LoadUrlRunnable(TeldadexLandscapeActivity.this));
        // storage
        CommonUtils.requestStoragePermission(this);
    }

    /**
     * Reports a native result to the page by loading a javascript: URL that calls jsFunctionName
     * with three quoted string arguments; any showing progress dialog is closed first.
     */
    public void callJs(final String key, final int code, final String message) {
        if(progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Key "Check", code 0 and message "OK" give ('Check','0','OK');.
        String params = String.format("('%s','%s','%s');", key, String.valueOf(code), message);
        try {
            // URLEncoder turns spaces into '+', so those are rewritten as %20, the form that
            // percent-decoding turns back into a space.
            params = URLEncoder.encode(params, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException ex) {
            // Java always supports UTF-8, so this path is not expected; if it ran, params would be
            // sent unencoded.
            Timber.d(new StringBuilder("Exception:").append(ex.getMessage()).toString(), new Object[0]);
        }
        webView.loadUrl(new StringBuilder("javascript:")
                .append(jsFunctionName)
                .append(params)
                .toString());
    }

    @Override
    public void onDestroy() {
        // Dismissing before super.onDestroy keeps the dialog's window from outliving the activity.
        if(progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * 處理返回鍵
     * @param keyCode key code
     * @param event key event
     * @return handled
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the page's own history first and closes the activity only when there is no
        // history left; the key is consumed either way.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
                return true; // do not super.onKeyDown
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // When granted, 6001 only touches the SessionManager singleton; 6002 and any other code
        // take no action.
        switch (requestCode) {
            case 6001:
            {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    SessionManager.getInstance();
                }
                break;
            }
            case 6002:
            {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                }
                break;
            }
        }
    }

    /**
     * Web 選擇檔案 or 拍照
     */
    public class FileChooserChromeClient extends WebChromeClient {

        /**
         * Called by the WebView for a page file input. It offers an image picker plus the camera
         * when possible, and returns true because the callback will be answered in
         * onActivityResult.
         */
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // A still-pending callback is answered with null first, cancelling the earlier input
            // before the new callback is stored.
            if (TeldadexLandscapeActivity.this.filePathCallback != null) {
                TeldadexLandscapeActivity.this.filePathCallback.onReceiveValue(null);
            }
            TeldadexLandscapeActivity.this.filePathCallback = filePathCallback;

            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera option is built only if some app can handle image capture.
            if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                File photoFile = null;
                try {
                    // The photo goes to a new temp file; if that fails the camera option is
                    // dropped and only the picker remains.
                    photoFile = createImageFile();
                    takePictureIntent.putExtra("PhotoPath", photoFile.getAbsolutePath());
                } catch (IOException ex) {
                    Timber.tag("TeldadexActivity").d("Unable to create Image File" + ex);
                }

                // Continue only if the File was successfully created
                if (photoFile != null) {
                    // Kept so onActivityResult can locate the photo when the result comes back
                    // without data.
                    cameraImagePath = photoFile.getAbsolutePath();
                    // The camera writes through a FileProvider content URI under the app's
                    // authority rather than a raw file path.
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                            FileProvider.getUriForFile(TeldadexLandscapeActivity.this,
                                    "com.velrilio.capitalmobiwizard.fileprovider",
                                    photoFile));
                } else {
                    takePictureIntent = null;
                }
            }

            Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
            contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
            contentSelectionIntent.setType("image/*");

            Intent[] intentArray;
            if (takePictureIntent != null) {
                intentArray = new Intent[]{takePictureIntent};
            } else {
                // An empty array lets the chooser show the picker alone.
                intentArray = new Intent[0];
            }

            Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
            chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
            chooserIntent.putExtra(Intent.EXTRA_TITLE, "選擇照片");
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

            // Request code 1 is the code onActivityResult checks for.
            startActivityForResult(chooserIntent, 1);

            return true;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Other request codes, or having no pending web callback, go to the default handling.
        if (requestCode != 1 || filePathCallback == null) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        Uri[] results = null;

        // Check that the response is a good one
        if (resultCode == Activity.RESULT_OK) {
            // RESULT_OK with no data means the camera photo is used; otherwise the returned data
            // URI is used. A cancel or an unusable result leaves null, which tells the page
            // nothing was chosen.
            if (data == null) {
                // If there is not data, then we may have taken a photo
                if (cameraImagePath != null) {
                    results = new Uri[]{FileProvider.getUriForFile(TeldadexLandscapeActivity.this,
                            "com.velrilio.capitalmobiwizard.fileprovider", new File(cameraImagePath))};
                }
            } else {
                final String dataString = data.getDataString();
                if (dataString != null) {
                    results = new Uri[]{Uri.parse(dataString)};
                }
            }
        }
        // The callback is answered here and then cleared, so the next file input starts fresh.
        filePathCallback.onReceiveValue(results);
        filePathCallback = null;
    }

    /**
     * Creates an empty JPEG temp file in the public Pictures directory, named JPEG_ plus a
     * yyyyMMdd_HHmmss stamp and an underscore; createTempFile adds random characters before .jpg.
     * It throws IOException if the file cannot be created.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = new StringBuilder("JPEG_")
                .append(timeStamp)
                .append("_").toString();
        File imageFile = File.createTempFile(imageFileName, ".jpg",
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
        return imageFile;
    }

    /**
     * Writes a Base64 PDF into the Download folder under storageDir in the background, reports
     * success or failure as a 2001 alert, then opens the file in a viewer on the UI thread.
     * pdfFile carries the written file from doInBackground to onPostExecute and is null after a
     * failure.
     */
    public class DownloadPdfTask extends AsyncTask<String, Void, Void> {

        public File pdfFile;

        @Override
        public Void doInBackground(String... strings) {
            // Expects two arguments: the file name first, then the Base64 content.
            final String fileName = strings[0];
            final String pdfContent = strings[1];
            // create folder
            File folder = new File(AppConfig.storageDir + "/Download");
            if (!folder.exists()){
                // mkdir creates only the last level, so storageDir must already exist; the result
                // is only logged.
                boolean mkRet = folder.mkdir(); //create folder
                Timber.tag("Test for make dir").d(String.valueOf(mkRet));
            }
            // create pdf file
            final File targetFile = new File(folder, fileName);
            // subscribe message for the results
            Message msg = null;

            try {
                // Canonical paths resolve ".." and links, so a name like "../x.pdf" lands outside
                // the folder, fails this prefix check and is reported as a failed download.
                final String folderPath = folder.getCanonicalPath() + File.separator;
                if (!targetFile.getCanonicalPath().startsWith(folderPath)) {
                    throw new IOException("Invalid file name: " + fileName);
                }
                pdfFile = targetFile;
                // createNewFile keeps any existing file, but the stream below opens without append
                // and overwrites it.
                pdfFile.createNewFile();
                // Flag 0 is Base64.DEFAULT.
                final byte[] pdfAsBytes = Base64.decode(pdfContent, 0);
                final FileOutputStream os = new FileOutputStream(pdfFile, false);
                try {
                    os.write(pdfAsBytes);
                    os.flush();
                } finally {
                    // Closing in finally releases the file even when the write throws.
                    os.close();
                }
                msg = handler.obtainMessage(2001, 2, 0, "下載成功");
            } catch (IOException e) {
                pdfFile = null;
                msg = handler.obtainMessage(2001, 1, 0, "下載失敗"); // error.
                e.printStackTrace();
            }
            if (msg != null) {
                handler.sendMessage(msg);
            }

            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Runs on the UI thread and is skipped when the write failed and pdfFile was cleared.
            if (pdfFile != null && pdfFile.exists()) {
                //launch PDF viewer
                try {
                    Intent pdfIntent = new Intent(Intent.ACTION_VIEW);

                    // The viewer receives a FileProvider content URI under the app's authority
                    // rather than a file path.
                    Uri fileUri = FileProvider.getUriForFile(TeldadexLandscapeActivity.this,
                            "com.velrilio.capitalmobiwizard.fileprovider", pdfFile);

                    pdfIntent.setDataAndType(fileUri, "application/pdf");
                    pdfIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); // Grant temporary read permission to the content URI
                    pdfIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY); // Remove back to Prev Activity
                    startActivity(pdfIntent);

                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    // When no app can show PDFs, a warning alert (type 0) gives the saved file's
                    // path instead.
                    final String message = new StringBuilder("找不到可以開啟pdf的軟體,如欲查看請前往:\n")
                            .append(pdfFile.getAbsolutePath())
                            .toString();
                    handler.sendMessage(handler.obtainMessage(2001, 0, 0, message));
                }
            }
        }
    }
}
