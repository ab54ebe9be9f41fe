/*
 * Closes TeldadexOptionActivity when the attached view is clicked, leaving the user on whichever
 * screen lies below it on the back stack.
 */
package app.openaccount.click;

import android.view.View;

import com.velrilio.capitalmobiwizard.TeldadexOptionActivity;

/**
 * Finishes the action of online billing.
 */

public class FinishTeldaDexListener implements View.OnClickListener {
    public final TeldadexOptionActivity activity;

    public FinishTeldaDexListener(TeldadexOptionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
