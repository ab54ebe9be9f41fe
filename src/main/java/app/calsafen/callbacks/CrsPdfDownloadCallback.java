/*
 * Handles the end of the CRS PDF download that ElectronicDataConfirmFragment.downloadPdf starts.
 * Whatever the outcome, it closes and clears the fragment's progress dialog; only on success does
 * it post message 9002, which makes the fragment open the saved PDF.
 */
package app.calsafen.callbacks;

import app.http.HttpRequest;

/** CRS文件檔案下載完成後，回呼此類別 */
public class CrsPdfDownloadCallback implements HttpRequest.FileCallback {
    public final ElectronicDataConfirmFragment fragment;

    public CrsPdfDownloadCallback(ElectronicDataConfirmFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFileResult(long id, boolean success, String path) {
        if (success == true) {
            if (fragment.progressDialog != null && fragment.progressDialog.isShowing()) {
                fragment.progressDialog.dismiss();
                fragment.progressDialog = null;
            }
            // The dialog is closed first, so the PDF viewer opens with no dialog left on screen.
            fragment.handler.sendMessage(fragment.handler.obtainMessage(9002));
        } else {
            if (fragment.progressDialog != null && fragment.progressDialog.isShowing()) {
                fragment.progressDialog.dismiss();
                fragment.progressDialog = null;
            }
        }
    }
}
