/*
 * Click handler that sets accountInfo.errorCode to 1 and then passes a new ShowConditionsRunnable
 * to runOnUiThread, so errorCode is already 1 when the runnable runs.
 */
package app.calsafen.callbacks;

import android.view.View;

import com.velrilio.capitalmobiwizard.calsafen.CalsaFenActivity;

public class ShowTabOneListener implements View.OnClickListener {

    public final CalsaFenActivity activity;

    public ShowTabOneListener(CalsaFenActivity sourceActivity) {
        activity = sourceActivity;
    }

    @Override
    public void onClick(View v) {
        activity.accountInfo.errorCode = 1;
        activity.runOnUiThread(new ShowConditionsRunnable(activity));
    }

}
