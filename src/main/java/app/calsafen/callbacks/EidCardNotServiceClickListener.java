/*
 * On click, starts no upload and only posts message 2001 to the fragment's handler, carrying the
 * text of the string resource oopening_upload_btn_new_eid_card_certificate_not_service_hint.
 */
package app.calsafen.callbacks;

import android.view.View;

import com.velrilio.capitalmobiwizard.R;

public class EidCardNotServiceClickListener implements View.OnClickListener {
    public final UploadCredentialsFragment fragment;

    public EidCardNotServiceClickListener(UploadCredentialsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        UploadCredentialsFragment uploadCredentialsFragment = this.fragment;
        // Both args are 0, as in the activity's password prompt.
        uploadCredentialsFragment.handler.sendMessage(uploadCredentialsFragment.handler.obtainMessage(2001, 0, 0, uploadCredentialsFragment.getString(R.string.oopening_upload_btn_new_eid_card_certificate_not_service_hint)));
    }
}
