/*
 * Handles the new eID certificate button. It shows the string resource hint by posting 2001 with
 * arg1 0 to the cert upload fragment's handler, and no upload or dialog starts.
 */
package app.trust.ui;

import android.view.View;

import com.velrilio.capitalmobiwizard.R;

public class EidNotServiceClickListener implements View.OnClickListener{
    public final CertUploadFragment certUploadFragment;

    public EidNotServiceClickListener(CertUploadFragment certUploadFragment) {
        this.certUploadFragment = certUploadFragment;
    }

    public void onClick(View view) {
        certUploadFragment.handler.sendMessage(certUploadFragment.handler.obtainMessage(2001, 0, 0
                , certUploadFragment.getString(R.string.oopening_upload_btn_new_eid_card_certificate_not_service_hint)));
    }
}
