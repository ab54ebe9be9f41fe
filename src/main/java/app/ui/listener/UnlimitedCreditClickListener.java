/*
 * Holds the activity and, whichever view was tapped, queues message 9001 on the activity's
 * messageHandler, which does all the handling.
 */
package app.ui.listener;

import android.view.View;

import com.velrilio.capitalmobiwizard.unlimitedCredit.UnlimitedCreditActivity;

/** Forwards taps to the activity's handler as message 9001. */
public class UnlimitedCreditClickListener implements View.OnClickListener {

    public final UnlimitedCreditActivity activity;

    public UnlimitedCreditClickListener(UnlimitedCreditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.messageHandler.sendMessage(activity.messageHandler.obtainMessage(9001));
    }
}
