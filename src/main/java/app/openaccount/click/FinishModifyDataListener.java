/*
 * Closes ModifyOpenDataActivity when the attached view is clicked, leaving the user on whichever
 * screen lies below it on the back stack.
 */
package app.openaccount.click;

import android.view.View;

import com.velrilio.capitalmobiwizard.ModifyOpenDataActivity;

/**
 * Finishes the action of modifying data.
 */

public class FinishModifyDataListener implements View.OnClickListener {
    public final ModifyOpenDataActivity activity;

    public FinishModifyDataListener(ModifyOpenDataActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
