/*
 * Click handler that sets accountInfo.errorCode to 0 and then passes a new ShowConditionsRunnable
 * to runOnUiThread, so errorCode is already 0 when the runnable runs.
 */
package app.calsafen.callbacks;

import android.view.View;

import com.velrilio.capitalmobiwizard.calsafen.CalsaFenActivity;

public class ShowTabZeroListener implements View.OnClickListener {

    public final CalsaFenActivity activity;

    public ShowTabZeroListener(CalsaFenActivity sourceActivity) {
        activity = sourceActivity;
    }

    @Override
    public void onClick(View v) {
        activity.accountInfo.errorCode = 0;
        activity.runOnUiThread(new ShowConditionsRunnable(activity));
    }

}
