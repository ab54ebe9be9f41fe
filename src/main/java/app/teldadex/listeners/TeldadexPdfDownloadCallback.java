/*
 * Handles the text reply of a statement PDF request for TeldadexActivity. It parses the Table
 * array out of the JSON, takes PdfFileBinary from the first row, and starts DownloadPdfTask with a
 * file name built from fileNamePrefix. A null reply, an empty file and a parse failure each set an
 * error text, and the one error is sent to messageHandler at the end.
 */
package app.teldadex.listeners;

import app.cert.LogCenter;
import app.http.HttpRequest;

import com.velrilio.capitalmobiwizard.teldadex.TeldadexActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class TeldadexPdfDownloadCallback implements HttpRequest.StringCallback {
    public final TeldadexActivity activity;
    public final String fileNamePrefix;
    public TeldadexPdfDownloadCallback(TeldadexActivity activity, String fileNamePrefix) { this.activity = activity; this.fileNamePrefix = fileNamePrefix; }

    @Override
    public void onStringResult(long httpRequestHash, String sResult) {
        // error stays null only when the download task was started, so at most one message is
        // sent.
        String error = null;
        if(sResult != null) {
            try {
                sResult = sResult.replace("\n ", "");
                JSONObject jsonObj = new JSONObject(sResult);
                String table = jsonObj.getString("Table");
                // Table is read as a string and parsed again as an array; an empty array makes
                // getJSONObject(0) throw and lands in the catch.
                JSONArray jArray = new JSONArray(table);
                String pdffile = jArray.getJSONObject(0).getString("PdfFileBinary");
                if (!pdffile.equals("")) {
                    activity.new DownloadPdfTask().execute(fileNamePrefix + "電子對帳單.pdf", pdffile);
                } else {
                    // An empty file gets the same text as a parse failure, but only the parse
                    // failure is logged, with the exception message.
                    error = "下載pdf發生錯誤，請稍後再試";
                }
            } catch (Exception e) {
                error = "下載pdf發生錯誤，請稍後再試";
                LogCenter.getInstance().logError("TeldadexActivity", "pdfdownload.HttpRequest fail",
                        "error message:" + error + ", " + e.getMessage());
            }
        } else {
            // A null reply is treated as a connection failure and gets its own text.
            error = "下載pdf連線失敗，請稍後再試";
            LogCenter.getInstance().logError("TeldadexActivity", "pdfdownload.HttpRequest fail",
                    "error message:" + error);
        }
        if(error != null) {
            activity.messageHandler.sendMessage(activity.messageHandler.obtainMessage(2001, 1, 0, error));
        }
    }
}
