/*
 * Click handler that shows a non-cancelable progress dialog, then starts a PKCS#7 signing of the
 * account ID joined with ":FutureCustData" through TwidWebHelper. The same text is passed to
 * SignedDataCallback.
 */
package app.calsafen.callbacks;

import android.app.ProgressDialog;
import android.view.View;

import app.cert.TwidWebHelper;

public class UploadClickListener implements View.OnClickListener {
    private final CalsaFenFragment fragment;
    public UploadClickListener(CalsaFenFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.progressDialog = new ProgressDialog(fragment.getActivity());
        fragment.progressDialog.setMessage("資料上傳中...");
        fragment.progressDialog.setCancelable(false);
        fragment.progressDialog.setCanceledOnTouchOutside(false);
        // show is skipped while the activity is finishing, but the dialog is still created and
        // stored on the fragment.
        if (!fragment.getActivity().isFinishing()) {
            fragment.progressDialog.show();
        }

        // For example, an ID of X gives "X:FutureCustData".
        String signedData = fragment.accountInfo.getID() + ":" + "FutureCustData";

        fragment.requestHelper = TwidWebHelper.getInstance(fragment.getActivity());
        fragment.requestHelper.signPkcs7(signedData, new SignedDataCallback(fragment, signedData));
    }
}
