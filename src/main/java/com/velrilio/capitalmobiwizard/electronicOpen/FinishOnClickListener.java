/*
 * Finishes the CertResultHandler's activity when the user confirms the certificate error dialog,
 * whatever button index is passed.
 */
package com.velrilio.capitalmobiwizard.electronicOpen;

import android.content.DialogInterface;

/*
* 點選Confirm 呼叫handler關閉Activity
* */
public class FinishOnClickListener implements DialogInterface.OnClickListener {
    private final CertResultHandler handler;
    public FinishOnClickListener(CertResultHandler certResultHandler){
        this.handler = certResultHandler;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        handler.activity.finish();
    }
}
