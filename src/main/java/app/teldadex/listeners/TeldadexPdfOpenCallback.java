/*
 * Opens a downloaded PDF once a binary request finishes. On success it wraps pdfFile in a
 * FileProvider content URI and starts a view intent for application/pdf. On failure, or when no
 * app can show the PDF, it posts message 2001 with arg1 1 and an error text to the activity's
 * messageHandler.
 */
package app.teldadex.listeners;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import app.cert.LogCenter;
import app.http.HttpRequest;

import com.velrilio.capitalmobiwizard.teldadex.TeldadexActivity;

import java.io.File;

public class TeldadexPdfOpenCallback implements HttpRequest.BinaryCallback {
    public final TeldadexActivity activity;
    public final File pdfFile;

    public TeldadexPdfOpenCallback(TeldadexActivity activity, File pdfFile) {
        this.activity = activity;
        this.pdfFile = pdfFile;
    }

    @Override
    public void onBinaryResult(long httpRequestHash, boolean allSucceeded) {
        if (allSucceeded) {
            try {
                // A content URI is used instead of a file path so the viewer app can read the file
                // through the permission granted on the intent.
                Uri uri = FileProvider.getUriForFile(activity, "com.velrilio.capitalmobiwizard.fileprovider", pdfFile);
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setDataAndType(uri, "application/pdf");
                // 3: grant read and write URI permission
                intent.setFlags(3);
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                activity.messageHandler.sendMessage(activity.messageHandler.obtainMessage(2001, 1, 0, "找不到可開啟PDF的應用程式"));
            }
        } else {
            // A failed download is logged and reported with the same connection-failure text.
            LogCenter.getInstance().logError("TeldadexActivity", "crmpdfdownload.onCallback ", "error message: " + "下載pdf連線失敗，請稍後再試");
            activity.messageHandler.sendMessage(activity.messageHandler.obtainMessage(2001, 1, 0, "下載pdf連線失敗，請稍後再試"));
        }
    }
}
