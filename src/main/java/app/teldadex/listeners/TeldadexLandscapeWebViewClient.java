/*
 * Intercepts URLs from the landscape web page and treats three markers as commands: a certificate
 * check, signing of raw data, and a statement PDF fetch. For check and sign, the id, JavaScript
 * callback name and progress dialog are stored on the activity before the request goes to
 * CertCenter with the activity's handler. A malformed check or sign URL is answered at once
 * through callJs with code 999. Every command URL is consumed, and other URLs load normally.
 */
package app.teldadex.listeners;

import android.app.ProgressDialog;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.cert.CertCenter;
import app.cert.LogCenter;
import app.http.HttpRequest;

import com.velrilio.capitalmobiwizard.teldadex.TeldadexLandscapeActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class TeldadexLandscapeWebViewClient extends WebViewClient {
    public final TeldadexLandscapeActivity activity;
    public TeldadexLandscapeWebViewClient(TeldadexLandscapeActivity activity) { this.activity = activity; }

    // The page sends its commands as URLs: !!checkCert!!, !!signCert!! and !!pdfdownload!!
    @Override public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if(url.contains("!!checkCert!!")) {
            String[] strArray = url.split("!!checkCert!!");
            // The contains checks only test that each parameter appears somewhere; the parsing
            // below also needs them in the order id, broker, account, callbackFunc right after the
            // marker.
            if (strArray.length >= 2 && url.contains("id=") && url.contains("&broker=")
                    && url.contains("&account=") && url.contains("&callbackFunc=")) {
                strArray = strArray[1].split("&");
                // Example: the tail id=A1&broker=B&account=C&callbackFunc=cb splits on & into four
                // parts; substring(3) drops the id= prefix to give A1.
                activity.unusedText = strArray[0].substring(3);

                // A failure to configure logging is swallowed so the check still proceeds.
                try { activity.dataStore.configLog(activity.unusedText); } catch (Exception e) {}
                activity.dataStore.logInfo("TeldadexActivity", "shouldOverrideUrlLoading.checkCert", "url:" + url);

                // The fourth part, callbackFunc=cb, loses its 13-character prefix, giving cb,
                // which later callJs replies use.
                activity.jsFunctionName = strArray[3].substring(13);
                if(activity.unusedText != null) {
                    activity.progressDialog = new ProgressDialog(activity);
                    activity.progressDialog.setCancelable(false);
                    activity.progressDialog.setCanceledOnTouchOutside(false);
                    activity.progressDialog.setMessage("檢查憑證中...");
                    // show() is skipped while the activity is finishing, because showing a dialog
                    // on a finishing activity can fail with a window error.
                    if (!activity.isFinishing())
                        activity.progressDialog.show();
                    // The id, the activity and its handler go to CertCenter; the dialog stays on
                    // screen and cannot be cancelled.
                    CertCenter.getInstance().init(activity.unusedText, activity, activity.handler);
                } else {
                    activity.callJs("Check", 999, "資料錯誤");
                }
            } else {
                activity.callJs("Check", 999, "資料錯誤");
            }
            // Returning true keeps the WebView from loading the command URL, whether or not the
            // command was accepted.
            return true;
        }
        else if(url.contains("!!signCert!!")) {
            String[] strArray = url.split("!!signCert!!");
            // Signing needs id, rawdata and callbackFunc, in that order, after the marker.
            if (strArray.length >= 2 && url.contains("id=") && url.contains("&rawdata=") && url.contains("&callbackFunc=")) {
                strArray = strArray[1].split("&");
                activity.dataStore.logInfo("TeldadexActivity", "shouldOverrideUrlLoading.signCert", "url" + url);
                activity.unusedText = strArray[0].substring(3);
                // Example: id=A1&rawdata=XYZ&callbackFunc=cb gives three parts; substring(8)
                // removes rawdata= to give XYZ, and the callback sits at index 2 here. The raw
                // data must therefore contain no &.
                String rawData = strArray[1].substring(8);
                activity.jsFunctionName = strArray[2].substring(13);
                if (activity.unusedText != null) {
                    activity.progressDialog = new ProgressDialog(activity);
                    activity.progressDialog.setCancelable(false);
                    activity.progressDialog.setCanceledOnTouchOutside(false);
                    activity.progressDialog.setMessage("壓簽中...");
                    if (!activity.isFinishing())
                        activity.progressDialog.show();
                    CertCenter.getInstance().sendVerifyP7(activity.unusedText, rawData, activity, activity.handler);
                } else {
                    activity.callJs("Sign", 999, "資料錯誤");
                }
            } else {
                activity.callJs("Sign", 999, "資料錯誤");
            }
            return true;
        }
        else if (url.contains("!!pdfdownload!!")) {
            String[] strArray = url.split("!!pdfdownload!!");
            if (strArray.length >= 2 && url.contains("id=") && url.contains("&strUrl=")) {
                // Here id and strUrl are cut by position rather than split on &. id is the text
                // between id= and &strUrl=, and strUrl is everything after it, so strUrl may keep
                // its own & and = characters. Example: id=A1&strUrl=S?x=1&y=2 gives id A1 and
                // strUrl S?x=1&y=2.
                final String id = strArray[1].substring(strArray[1].indexOf("id=")+3, strArray[1].indexOf("&strUrl="));
                String strUrl = strArray[1].substring(strArray[1].indexOf("&strUrl=")+8);
                try { activity.dataStore.configLog(id); } catch (Exception e) {}
                activity.dataStore.logInfo("TeldadexActivity", "shouldOverrideUrlLoading.signTempCert", "pdfdownload" + url);
                HttpRequest pdfdownloadRequest = new HttpRequest("TeldadexActivity");
                pdfdownloadRequest.setGetRequest(strUrl);
                // Runs when the GET completes. It expects JSON whose Table field, read as a
                // string, parses into an array, and it takes PdfFileBinary from the first row.
                pdfdownloadRequest.stringCallback = new HttpRequest.StringCallback() {
                    @Override
                    public void onStringResult(long httpRequestHash, String sResult) {
                        if (sResult != null) {
                            try {
                                sResult = sResult.replace("\n ", "");
                                JSONObject jsonObj = new JSONObject(sResult);
                                String table = jsonObj.getString("Table");
                                JSONArray jArray = new JSONArray(table);
                                String pdffile = jArray.getJSONObject(0).getString("PdfFileBinary");
                                // A non-empty file goes to DownloadPdfTask under a name starting
                                // with the id. An empty file, a parse error or a null reply each
                                // send handler message 2001 with arg1 1 and the same
                                // connection-failure text; only the last two are logged.
                                if (!pdffile.equals("")) {
                                    activity.new DownloadPdfTask().execute(id + "電子對帳單.pdf", pdffile);
                                } else {
                                    activity.handler.sendMessage(activity.handler.obtainMessage(2001, 1, 0, "連線失敗，請稍後再試～"));
                                }
                            } catch (Exception e) {
                                LogCenter.getInstance().logError("TeldadexActivity", "pdfdownload.HttpRequest fail",
                                        "error message:連線失敗，請稍後再試～");
                                activity.handler.sendMessage(activity.handler.obtainMessage(2001, 1, 0, "連線失敗，請稍後再試～"));
                            }
                        } else {
                            LogCenter.getInstance().logError("TeldadexActivity", "pdfdownload.HttpRequest fail",
                                    "error message:連線失敗，請稍後再試～");
                            activity.handler.sendMessage(activity.handler.obtainMessage(2001, 1, 0, "連線失敗，請稍後再試～"));
                        }
                    }
                };
                pdfdownloadRequest.start();
            }
            return true;
        }
        // Non-command URLs return false so the WebView loads them itself.
        return false;
    }
}
