/*
 * Clicking the EID certificate button only posts message 2001, with arg1 0 and a string-resource
 * hint, to the upload fragment's handler; no upload or certificate work starts from here.
 */
package app.garsarex.listeners;

import android.view.View;

import com.velrilio.capitalmobiwizard.R;

public class EidCertClickListener implements View.OnClickListener {

    public final UploadCredentialsFragment owner;

    public EidCertClickListener(UploadCredentialsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.handler.sendMessage(owner.handler.obtainMessage(2001, 0, 0,
                owner.getString(R.string.oopening_upload_btn_new_eid_card_certificate_not_service_hint)));
    }
}
