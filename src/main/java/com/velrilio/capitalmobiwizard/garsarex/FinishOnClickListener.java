/*
 * Dialog click listener that finishes the OnlineOpeningActivity held by the given
 * CertResultHandler, ignoring which button was pressed.
 */
package com.velrilio.capitalmobiwizard.garsarex;

import android.content.DialogInterface;

public class FinishOnClickListener implements DialogInterface.OnClickListener
{
    public final CertResultHandler certResultHandler;

    public FinishOnClickListener(CertResultHandler certResultHandler)
    {
        this.certResultHandler = certResultHandler;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        this.certResultHandler.activity.finish();
    }
}
