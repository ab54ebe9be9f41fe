/*
 * Hosts a WebView page for certificate checks and signing and routes native results back into it.
 * onCreate builds the page URL from the shared AppConfig and SessionManager instances and loads it
 * with JavaScript enabled. messageHandler, a public field other code can post to, turns incoming
 * Message codes into alert dialogs, a finish, or calls to onResult. onResult dismisses any showing
 * progressDialog, then either shows a failure dialog or runs a javascript: call built from
 * callbackPrefix on the page. The back key walks the WebView history before closing the activity.
 */
package com.velrilio.capitalmobiwizard.valvobex;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import app.valvobex.CertWebViewClient;
import app.valvobex.MessageClickListener;
import app.http.CommonUtils;
import app.cert.AppConfig;
import app.cert.SessionManager;

import com.velrilio.capitalmobiwizard.R;
import com.velrilio.capitalmobiwizard.view.CapToolBar;

public class ValvoBexActivity extends AppCompatActivity {
    public CapToolBar toolbar;
    public ProgressDialog progressDialog;
    public String valvoBexUrl;
    public String callbackPrefix;
    public WebView webView;

    public SessionManager userInfo;
    public AppConfig clientInfo;

    //Handler Client Response
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int type;
            boolean success;
            String responseJson;

            type = msg.what;

            switch (type) {
                // sign result
                case 1003:
                    // Any nonzero arg1 counts as success and becomes result 0, and zero becomes
                    // 999, the code onResult treats as failure; for example arg1 = 1 with a JSON
                    // string calls onResult("Sign", 0, that string).
                    success = msg.arg1 != 0;
                    responseJson = (String) msg.obj;
                    onResult("Sign", success ? 0 : 999, responseJson);
                    break;
                // certificate check result
                case 1002:
                    success = msg.arg1 != 0;
                    responseJson = (String) msg.obj;
                    onResult("Check", success ? 0 : 999, responseJson);
                    break;
                // alert with level in arg1
                case 2001:
                    int level = msg.arg1;
                    String message = (String) msg.obj;

                    // The level is passed on to showAlertDialog with a matching title; levels
                    // outside 0 to 2 show nothing.
                    if (level == 0) {
                        CommonUtils.showAlertDialog(0, "Warning", message, ValvoBexActivity.this);
                    } else if (level == 1) {
                        CommonUtils.showAlertDialog(1, "Error", message, ValvoBexActivity.this);
                    } else if (level == 2) {
                        CommonUtils.showAlertDialog(2, "Success", message, ValvoBexActivity.this);
                    }
                    break;
                // close the page
                case 9001:
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_unlimited_credit);

        clientInfo = AppConfig.getInstance();
        userInfo = SessionManager.getInstance();

        // The result has the form base URL + ValvoBex/index.aspx?source=android&token=<session
        // id>&idno=<userAccount>&clientip=<local ip>, so the session must already be set up before
        // this activity starts.
        String url = AppConfig.getInstance().getGoPlusBaseUrl() + "ValvoBex/index.aspx";
        valvoBexUrl = url + "?source=android&token=" + userInfo.getSessionId() + "&idno=" + userInfo.userAccount + "&clientip=" + this.clientInfo.getLocalIp();

        toolbar = (CapToolBar)findViewById(R.id.toolbar);
        toolbar.setDisplayBackButton(true);
        toolbar.setButtonBackOnOnClickListener(new MessageClickListener(this));

        webView = (WebView)findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        // Must stay enabled because onResult delivers results by loading javascript: URLs into
        // this WebView.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDisplayZoomControls(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setAppCacheEnabled(false);
        // LOAD_NO_CACHE makes every load come from the network instead of a cached copy.
        webSettings.setCacheMode(webSettings.LOAD_NO_CACHE);

        webView.loadUrl(valvoBexUrl);
        webView.setWebViewClient(new CertWebViewClient(this));

        toolbar.setTitle(getResources().getString(R.string.title_activity_valvobex));
    }

    /**
     * Back key goes back in web history when possible, otherwise closes the activity; returning
     * true consumes the event so the default back handling does not also run.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
            if (this.webView.canGoBack()){
                this.webView.goBack();
            }
            else{
                this.finish();
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * messageHandler calls this with action "Sign" or "Check" and result 0 or 999; any result
     * other than 999 is handled as success and forwarded to the page.
     */
    public void onResult(final String action, final int result, final String response) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        // 999 marks a failed result
        if (result == 999) {
            // The dialog text is built from a fixed prefix, a middle part chosen by whether the
            // action is Check, and a fixed suffix.
            String title = "憑證";

            if (action.equals("Check")) {
                title = title + "取得";
            } else {
                title = title + "壓簽";
            }

            title = title + "失敗";

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(title);
            builder.setPositiveButton(R.string.btn_confirm, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // A failed Check closes the activity once confirmed, while a failed Sign still
                    // reports 999 to the page so its script can react.
                    if (action.equals("Check")) {
                        finish();
                    } else {
                        // For a failed Sign this gives ('Sign','999','<response>'); and the loaded
                        // URL becomes javascript: + callbackPrefix + that argument list, calling
                        // the page function with three string arguments.
                        String rtnValue = String.format("('%s','%s','%s');", action, String.valueOf(result), response);
                        webView.loadUrl(new StringBuilder("javascript:").append(callbackPrefix).append(rtnValue).toString());
                    }
                }
            });
            // Not cancelable, so the dialog can only be closed through the confirm button, and its
            // handler runs every time the dialog is closed.
            builder.setCancelable(false);

            // Skips the dialog while the activity is closing, because showing one on a finishing
            // activity can fail; the result is then not reported anywhere.
            if (!isFinishing()) {
                builder.show();
            }
        } else {
            // Success path with no dialog, for example action Check with result 0 loads
            // javascript:<callbackPrefix>('Check','0','<response>');
            String rtnValue = String.format("('%s','%s','%s');", action, String.valueOf(result), response);
            webView.loadUrl(new StringBuilder("javascript:").append(callbackPrefix).append(rtnValue).toString());
        }
    }
}
