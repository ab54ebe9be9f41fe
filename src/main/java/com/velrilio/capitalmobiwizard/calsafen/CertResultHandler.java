/*
 * Handles the certificate lookup result for FutureOpeningActivity. Any result code other than "0"
 * sends the user to EddaGetCertActivity with request code 4001, and when that activity returns,
 * the activity checks again. After three such retries, a further failure shows an error dialog
 * whose button finishes the activity. The activity's progress dialog is closed on every result,
 * success or failure.
 */
package com.velrilio.capitalmobiwizard.calsafen;

import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import app.cert.SessionManager;
import app.http.ServiceData;

import com.velrilio.capitalmobiwizard.R;
import com.velrilio.capitalmobiwizard.edda.EddaGetCertActivity;
import com.welnotix.twid.client.TwidCrypto;

import java.util.Map;

// Requests the certificate again on failure, up to three times, then reports the error
public class CertResultHandler implements TwidCrypto.ResultHandler {
    public final FutureOpeningActivity activity;

    public CertResultHandler(FutureOpeningActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(String errCode, String errMsg, Map<String, String> mapData) {

        // The dialog is dismissed and the field nulled so that onActivityResult can create a fresh
        // dialog for the next check.
        if( activity.progressDialog != null && activity.progressDialog.isShowing() ) {
            activity.progressDialog.dismiss();
            activity.progressDialog = null;
        }

        if( !errCode.equals("0") ) {

            // retryCount is set to 0 in onCreate, so counts 0, 1 and 2 each relaunch the
            // certificate activity and the fourth failure reaches the dialog.
            if( activity.retryCount < 3 ) {
                activity.retryCount++;

                Intent intent = new Intent();
                intent.setClass(activity, EddaGetCertActivity.class);
                String certId = ServiceData.getInstance().getID();
                if (certId == null || certId.equals("")) certId = SessionManager.getInstance().userAccount;
                intent.putExtra("ID", certId);
                activity.startActivityForResult(intent, 4001);

            } else {

                AlertDialog.Builder builder = new AlertDialog.Builder(activity) ;
                builder.setIcon(R.drawable.ic_dialog_error) ;
                builder.setMessage("憑證取得失敗") ;
                builder.setPositiveButton(R.string.btn_confirm, new CertErrorClickListener(this));

                if( !activity.isFinishing() ) {
                    builder.create().show();
                }
            }
        }
    }

}
