/*
 * Posts message 2001, with arg1 0 and the string resource as its object, to the owning
 * UploadIdentifyFragment's messageHandler, so that fragment decides how the hint is shown.
 */
package app.electronic;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.velrilio.capitalmobiwizard.R;

//自然人憑證
public class EidCardUnavailableListener implements View.OnClickListener {
    public final UploadIdentifyFragment owner;

    public EidCardUnavailableListener(UploadIdentifyFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onClick(View v) {
        Handler statusHandler = owner.messageHandler;
        Message msg = statusHandler.obtainMessage(2001, 0, 0,
                owner.getString(R.string.oopening_upload_btn_new_eid_card_certificate_not_service_hint));
        statusHandler.sendMessage(msg);
    }
}
