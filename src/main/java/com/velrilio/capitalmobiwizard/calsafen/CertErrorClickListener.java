package com.velrilio.capitalmobiwizard.calsafen;

import android.content.DialogInterface;

// Closes the activity after the certificate error dialog is confirmed
public class CertErrorClickListener implements DialogInterface.OnClickListener{

    public final CertResultHandler resultHandler ;

    public CertErrorClickListener( CertResultHandler resultHandler ) {
        this.resultHandler = resultHandler ;
    }

    @Override
    public void onClick( DialogInterface dialog, int which ) {

        // Any button finishes the activity, whatever the value of which.
        resultHandler.activity.finish() ;

    }
}
