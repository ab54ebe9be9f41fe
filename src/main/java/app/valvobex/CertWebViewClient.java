/*
 * Turns two marker strings in WebView navigations into native certificate calls. A URL with
 * "!!checkCert!!" starts CertCenter.init, and one with "!!signCert!!" starts sendVerifyP7. Both
 * read positional query fields after the marker, store the page callback name in
 * activity.callbackPrefix, and show a progress dialog that cannot be cancelled. Results come back
 * through activity.messageHandler. Malformed marker URLs report code 999 through onResult, and any
 * other URL loads normally.
 */
package app.valvobex;

import android.app.ProgressDialog;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.cert.CertCenter;

import com.velrilio.capitalmobiwizard.valvobex.ValvoBexActivity;

public class CertWebViewClient extends WebViewClient {
    public final ValvoBexActivity activity;

    public CertWebViewClient(ValvoBexActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, final String url) {

        if (url.contains("!!checkCert!!")) {

            String[] urlParts = url.split("!!checkCert!!");

            // The contains checks only test that each key is present; the parsing below reads
            // fields by position, so the order must be id, broker, account, callbackFunc.
            if (urlParts.length >= 2 &&
                    url.contains("id=") &&
                    url.contains("&broker=") &&
                    url.contains("&account=") &&
                    url.contains("&callbackFunc=")) {

                String[] params = urlParts[1].split("&");
                // Strips the 3-character "id=" prefix, so "id=A123" gives "A123".
                final String cUserId = params[0].substring(3);
                // The fourth field "callbackFunc=cb" loses its 13-character prefix, giving "cb";
                // broker and account are checked for but never read.
                activity.callbackPrefix = params[3].substring(13);

                activity.progressDialog = new ProgressDialog(activity);
                // The dialog cannot be cancelled by the user, so it stays up until activity code
                // dismisses it.
                activity.progressDialog.setCancelable(false);
                activity.progressDialog.setCanceledOnTouchOutside(false);
                activity.progressDialog.setMessage("檢查憑證中...");
                // Showing a dialog on a finishing activity can throw, so the show is skipped, but
                // the certificate call below still runs.
                if(!activity.isFinishing()) {
                    activity.progressDialog.show();
                }
                CertCenter.getInstance().init(cUserId, activity, activity.messageHandler);

            } else {
                activity.onResult("Check", 999, "資料錯誤");
            }
            // Returning true stops the WebView from loading the marker URL itself, whether or not
            // the data was valid.
            return  true;
        } else if (url.contains("!!signCert!!")) {

            String[] urlParts = url.split("!!signCert!!");

            if (urlParts.length >= 2 &&
                    url.contains("id=") &&
                    url.contains("&rawdata=") &&
                    url.contains("&callbackFunc=")) {
                String[] params = urlParts[1].split("&");
                String cUserId = params[0].substring(3);
                // "rawdata=" is 8 characters, and the value is passed on as it appears in the URL,
                // with no decoding.
                String cRawData = params[1].substring(8);
                // Here callbackFunc is the third field, so the sign URL's order is id, rawdata,
                // callbackFunc.
                activity.callbackPrefix = params[2].substring(13);

                activity.progressDialog = new ProgressDialog(activity);
                activity.progressDialog.setCancelable(false);
                activity.progressDialog.setCanceledOnTouchOutside(false);
                activity.progressDialog.setMessage("壓簽中...");
                if(!activity.isFinishing()) {
                    activity.progressDialog.show();
                }
                CertCenter.getInstance().sendVerifyP7(cUserId, cRawData, activity, activity.messageHandler);
            } else {
                activity.onResult("Sign", 999, "資料錯誤");
            }
            return  true;
        } else {
            // Only URLs without either marker fall through to normal loading.
            return  false;
        }
    }
}
