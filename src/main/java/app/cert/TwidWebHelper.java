/*
 * Wraps the TwidWebCrypto library around one shared WebView and crypto object: getInstance
 * initializes the library once per process, setupWebView configures the WebView and attaches the
 * library's browser client, and selectSigner and signPkcs7 pass requests to a lazily created
 * TwidCrypto that reports back through the given ResultHandler. Each crypto method creates the
 * TwidCrypto itself if initCrypto has not run, so initCrypto is optional.
 */
package app.cert;

import android.content.Context;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.strings.StringHelpers;

import com.welnotix.twid.TwidWebCrypto;
import com.welnotix.twid.client.TwidBrowserClient;
import com.welnotix.twid.client.TwidCrypto;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TwidWebHelper {

    public static TwidWebHelper instance;
    /**
     * Static, set on the first getInstance call together with the instance.
     */
    public static AppConfig config;

    public TwidCrypto crypto;
    public TwidBrowserClient browserClient;
    public WebView webView;

    /**
     * The context is used only on the first call, and only if the library is not already
     * initialized; later calls ignore it.
     */
    public static TwidWebHelper getInstance(Context context) {
        if (instance == null) {
            instance = new TwidWebHelper();

            if (!TwidWebCrypto.isInitialized()) {
                TwidWebCrypto.initWeb(context, "YOUR_TWID_ID", "Sample Securities", "E");
            }
            config = AppConfig.getInstance();
        }

        return instance;
    }

    public void initCrypto() {
        if (crypto == null) {
            crypto = TwidWebCrypto.newTwidCrypto();
        }
    }

    public void setupWebView(Context context, WebView view) {
        webView = view;
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setDomStorageEnabled(true);   // 開啟 DOM Storage
        settings.setDatabaseEnabled(true);     // 開啟 Database

        // No HTTP cache, so each load fetches pages again; cookies are kept separately through
        // CookieManager.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                CookieManager.getInstance().flush();    // 在網頁載入完成後立即保存Cookie
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load every link itself instead of handing it to
                // another app.
                return false;
            }
        });
        webView.setWebChromeClient(new WebChromeClient());
        browserClient = TwidWebCrypto.newTwidBrowserClient();
        browserClient.attach(context, webView);
        browserClient.setExitWebviewListener(new TwidBrowserClient.OnExitWebviewListener() {
            @Override
            public void onExitWebview(TwidBrowserClient twidBrowserClient, WebView webView) {
                // Hides the helper's stored webView, the one last passed to setupWebView, not
                // necessarily the view this callback receives.
                TwidWebHelper.this.webView.setVisibility(View.GONE);
            }
        });
    }

    public void selectSigner(String subject, Context context, TwidCrypto.ResultHandler resultHandler) {

        // Uses the device's default time zone; the validity string is today's date in yyyyMMdd
        // followed by 235959, the last second of the day.
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
        String now = df.format(new Date());
        subject = StringHelpers.concatTwo("//S_C=TW,S_CN=", subject);
        String ValidTime = StringHelpers.concatTwo(now, "235959");
        if (crypto == null) {
            crypto = TwidWebCrypto.newTwidCrypto();
        }
        // The outcome arrives through resultHandler rather than a return value.
        crypto.selectSignerEx(context, subject, null, ValidTime, 12L, 0L, resultHandler);
    }

    public void signPkcs7(String source, TwidCrypto.ResultHandler resultHandler) {
        if (crypto == null) {
            crypto = TwidWebCrypto.newTwidCrypto();
        }
        crypto.signPkcs7(source, 8448L, resultHandler);
    }

}
