/*
 * Shows the credit web page in a WebView and passes native certificate results back to it.
 * onCreate builds the start URL from the configured base URL plus session token, account and local
 * IP, then loads it. Messages sent to messageHandler drive the native side. Check and sign results
 * go through showResultDialog, which either shows a failure dialog or calls the page function
 * named by jsCallbackName. The back key walks WebView history, except on the loan index page.
 */
package com.velrilio.capitalmobiwizard.unlimitedCredit;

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

import app.http.CommonUtils;
import app.cert.SessionManager;
import app.cert.AppConfig;
import app.strings.StringHelpers;
import app.ui.listener.UnlimitedCreditClickListener;
import app.ui.listener.CertWebViewClient;

import com.velrilio.capitalmobiwizard.R;
import com.velrilio.capitalmobiwizard.view.CapToolBar;

public class UnlimitedCreditActivity extends AppCompatActivity
{
    public String url;

    public CapToolBar toolBar;
    public WebView    webView ;

    /**
     * Prefixed directly to the argument list in showResultDialog. For example, the value cb yields
     * javascript:cb('Sign','0','...');.
     */
    public String jsCallbackName ;

    public AppConfig userSession;
    public SessionManager userAccount ;

    public ProgressDialog progressDialog ;


    @Override
    public void onCreate (Bundle bundle)
    {
        super.onCreate( bundle );
        setContentView( R.layout.activity_unlimited_credit );

        userSession = AppConfig.getInstance() ;
        userAccount = SessionManager.getInstance() ;

        // Example: with base B the page loaded is B +
        // UnlimitedCredit/credit_index.aspx?source=Android&token=...&idno=...&clientip=..., with
        // the values appended as they are.
        String creditUrl = userSession.getGoPlusBaseUrl() + "UnlimitedCredit/credit_index.aspx";
        url = creditUrl + "?source=Android" +
                "&token=" + userAccount.getSessionId()+
                "&idno="  + userAccount.userAccount +
                "&clientip="+ userSession.getLocalIp()  ;

        toolBar = findViewById( R.id.toolbar );
        toolBar.setDisplayBackButton( true );
        toolBar.setButtonBackOnOnClickListener( new UnlimitedCreditClickListener(UnlimitedCreditActivity.this));

        webView = findViewById( R.id.webView);
        WebSettings webSettings = webView.getSettings();
        // JavaScript must be on for the page itself and for the javascript: URLs that
        // showResultDialog loads to deliver results.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true); // 开启 DOM storage
        webSettings.setDatabaseEnabled(true); // 开启 database storage 缓存机制
        webSettings.setDefaultTextEncodingName("utf-8");

        // Caching is off, so each load fetches the page from the server.
        webSettings.setAppCacheEnabled(false);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        webView.loadUrl(url);
        webView.setWebViewClient(new CertWebViewClient(this));


        CommonUtils.requestStoragePermission( this ) ;
        toolBar.setTitle( "股票便利金" );
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if(event.getAction() == KeyEvent.ACTION_DOWN)
        {
            if(keyCode == KeyEvent.KEYCODE_BACK)
            {
                String currentUrl = webView.getUrl();

                // On the loan index page the activity closes at once instead of returning to
                // earlier pages. Elsewhere it steps back through history and closes when none is
                // left.
                if(currentUrl != null && currentUrl.startsWith(userSession.getGoPlusBaseUrl() + "UnlimitedCredit/loan_index.aspx"))
                    finish();
                else if( webView.canGoBack() )
                    webView.goBack();
                else
                    finish( );

                // Returning true marks the key as handled, so the superclass does not act on it as
                // well.
                return true ;
            }
        }

        return super.onKeyDown( keyCode, event );
    }

    public Handler messageHandler = new Handler (  )
    {
        @Override
        public void handleMessage( Message msg )
        {
            // rc starts at 999, the failure value showResultDialog tests for. A nonzero arg1 turns
            // it into 0.
            int rc = 999;
            String rd = "";            // msg.arg1 == 0 表示錯誤
            switch(msg.what)
            {
                // error or warning message
                case 2001:
                    String errorDescription = ( String ) msg.obj ;

                    // Any arg1 other than 0 or 1 shows nothing.
                    if ( msg.arg1 == 0 )
                        CommonUtils.showAlertDialog( 0,"Warning", errorDescription, UnlimitedCreditActivity.this );
                    else if ( msg.arg1 == 1)
                        CommonUtils.showAlertDialog( 2,"Error", errorDescription, UnlimitedCreditActivity.this );

                    break;
                // certificate check result
                case 1002:
                    // Example: arg1 = 1 gives rc 0, and the result goes straight to the page. arg1
                    // = 0 gives rc 999 and a failure dialog.
                    rc = msg.arg1 != 0 ? 0:999;
                    rd = ( String ) msg.obj;
                    showResultDialog("Check" , rc , rd );
                    break;

                // certificate sign result
                case 1003:
                    rc = msg.arg1 != 0 ? 0:999;
                    rd = (String) msg.obj;
                    showResultDialog("Sign" , rc , rd);
                    break;
                case 9001:
                    finish();
                    break;
            }
        }
    };

    public void showResultDialog(final String jsEventName, int rc, String rd){
        // A pending progress dialog is dismissed first, so it does not stay over the result.
        if (progressDialog != null){
            if (progressDialog.isShowing()){
                progressDialog.dismiss();
            }
        }
        // On failure, a Check result ends the activity once the user confirms. A Sign failure is
        // still reported to the page with rc 999 after confirmation.
        if (rc == 999){
            AlertDialog.Builder builder = new AlertDialog.Builder(UnlimitedCreditActivity.this);
            String tmpstr =    jsEventName.equals("Check") ? "取得":"壓簽";
            String message = StringHelpers.concatThree("憑證",tmpstr,"失敗");

            builder.setMessage(message);
            builder.setPositiveButton(R.string.btn_confirm,new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (jsEventName.equals("Check")){
                        UnlimitedCreditActivity.this.finish();
                    } else {
                        String param = String.format("('%s','%s','%s');", escapeJsString(jsEventName), String.valueOf(rc), escapeJsString(rd));
                        webView.loadUrl(StringHelpers.newBuilderWith("javascript:").append(jsCallbackName).append(param).toString());
                    }
                }
            });
            // Not cancelable, so the confirm button is the only way out and its finish or callback
            // always runs.
            builder.setCancelable(false);
            // Skipped once the activity is finishing, since its window may already be gone.
            if(!isFinishing())
                builder.show();
        }
        else {
            String param = String.format("('%s','%s','%s');", escapeJsString(jsEventName) , String.valueOf(rc), escapeJsString(rd));
            webView.loadUrl(StringHelpers.newBuilderWith("javascript:").append(jsCallbackName).append(param).toString());
        }

    }

    private static String escapeJsString(String value) {
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

}
