/*
 * Watches page navigations for the checkCert and signCert markers and reads the values that follow
 * the marker. It then shows a non-cancellable progress dialog and hands the work to CertCenter,
 * passing the activity's messageHandler. A malformed request shows a result dialog with code 999
 * instead.
 */
package app.ui.listener;

import android.app.ProgressDialog;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.cert.CertCenter;

import com.velrilio.capitalmobiwizard.unlimitedCredit.UnlimitedCreditActivity;

/**
 * Intercepts the checkCert / signCert URLs loaded by the page, pulls out
 * their parameters and starts the certificate work.
 */
public class CertWebViewClient extends WebViewClient {

    public final UnlimitedCreditActivity activity;

    public CertWebViewClient(UnlimitedCreditActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning true for either marker keeps the WebView from loading that URL; any other URL
        // returns false and loads normally.
        if (url.contains("!!checkCert!!")) {
            String[] parts = url.split("!!checkCert!!");
            String[] params = parts.length >= 2 ? parts[1].split("&") : new String[0];
            // The contains checks look anywhere in the URL, but values are read by position, so
            // the order must be id, broker, account, callbackFunc. For example,
            // "…!!checkCert!!id=A1&broker=B&account=C&callbackFunc=cb" gives id A1 and callback
            // cb, because substring drops 3 and 13 prefix characters.
            if (parts.length >= 2 && url.contains("id=") && url.contains("&broker=") && url.contains("&account=") && url.contains("&callbackFunc=")
                    && hasParam(params, 0, 3) && hasParam(params, 3, 13)) {
                String id = params[0].substring(3);
                activity.jsCallbackName = params[3].substring(13);
                activity.progressDialog = new ProgressDialog(activity);
                activity.progressDialog.setCancelable(false);
                activity.progressDialog.setCanceledOnTouchOutside(false);
                activity.progressDialog.setMessage("檢查憑證中...");
                // The dialog is skipped on a finishing activity, but the certificate work still
                // starts.
                if(!activity.isFinishing())activity.progressDialog.show();
                CertCenter.getInstance().init(id, activity, activity.messageHandler);
            } else {
                activity.showResultDialog("Check", 999, "資料錯誤");
            }
            return true;
        } else if (url.contains("!!signCert!!")){
            String[] parts = url.split("!!signCert!!");
            String[] params = parts.length >= 2 ? parts[1].split("&") : new String[0];
            // Uses the same scheme with the order id, rawdata, callbackFunc; the 8 characters of
            // "rawdata=" are dropped.
            if(parts.length >= 2 && url.contains("id=") && url.contains("&rawdata=") && url.contains("&callbackFunc=")
                    && hasParam(params, 0, 3) && hasParam(params, 1, 8) && hasParam(params, 2, 13)) {
                String id = params[0].substring(3);
                String rawData = params[1].substring(8);
                activity.jsCallbackName = params[2].substring(13);
                activity.progressDialog = new ProgressDialog(activity);
                activity.progressDialog.setCancelable(false);
                activity.progressDialog.setCanceledOnTouchOutside(false);
                activity.progressDialog.setMessage("壓簽中...");
                if(!activity.isFinishing()) activity.progressDialog.show();
                CertCenter.getInstance().sendVerifyP7(id, rawData, activity, activity.messageHandler);
            } else {
                activity.showResultDialog("Sign", 999, "資料錯誤");
            }
            return true;
        }
        return false;
    }

    /**
     * Requires the parameter to exist and to be at least as long as its prefix, so the substring
     * stays in bounds; a parameter of exactly that length yields an empty value.
     */
    private static boolean hasParam(String[] params, int index, int prefixLength) {
        return index < params.length && params[index].length() >= prefixLength;
    }
}
