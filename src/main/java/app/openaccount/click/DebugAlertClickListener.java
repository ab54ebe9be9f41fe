/*
 * Turns off the debug alert when its dialog button is clicked by writing showDebugAlert as false
 * to AppConfig, then closes the dialog. The activity passed in is not kept.
 */
package app.openaccount.click;

import android.content.DialogInterface;

import app.cert.AppConfig;

import com.velrilio.capitalmobiwizard.MainActivity;

/**
 * Click listener of debug dialog.
 */

public class DebugAlertClickListener implements DialogInterface.OnClickListener {

    public DebugAlertClickListener(MainActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AppConfig instance = AppConfig.getInstance();
        instance.putBoolean("showDebugAlert", false, false);
        dialog.dismiss();
    }
}
