/*
 * Routes every URL the Teldadex web view tries to load through TeldadexActivity.handleUrlCommand,
 * whose boolean decides whether the WebView skips the load.
 */
package app.teldadex.listeners;

import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velrilio.capitalmobiwizard.teldadex.TeldadexActivity;

public class TeldadexWebViewClient extends WebViewClient {
    public final TeldadexActivity activity;
    public TeldadexWebViewClient(TeldadexActivity activity) { this.activity = activity; }
    @Override public boolean shouldOverrideUrlLoading(WebView view, String url) { return TeldadexActivity.handleUrlCommand(activity, url); }
    /**
     * Newer WebView versions call this request-based overload instead of the string one; it
     * converts the request URL to a string and uses the same handler, so both paths behave alike.
     */
    @Override public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        Uri wrUrl = request.getUrl();
        String url = wrUrl.toString();
        return TeldadexActivity.handleUrlCommand(activity, url);
    }
}
