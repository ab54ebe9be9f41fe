/*
 * Starts GarsaRexIdentifyActivity from OpenOptionActivity after switching the shared
 * openAccountService into bind-only mode.
 */
package app.openaccount.click;

import android.content.Intent;
import android.view.View;

import com.velrilio.capitalmobiwizard.OpenOptionActivity;
import com.velrilio.capitalmobiwizard.garsarex.GarsaRexIdentifyActivity;

/**
 * Listener of identifying for online account opening.
 */

public class GarsaRexIdentifyListener implements View.OnClickListener {
    public final OpenOptionActivity activity;

    public GarsaRexIdentifyListener(OpenOptionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The flag is set before startActivity, so it is already in place when the identify screen
        // starts.
        activity.openAccountService.setOnlyBind(true);
        Intent intent = new Intent(activity, GarsaRexIdentifyActivity.class);
        activity.startActivity(intent);
    }
}
