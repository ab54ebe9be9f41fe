/*
 * Click handler for a dialog list that starts ElectronicIdentifyActivity for result with request
 * code 1, but only when the listener was built with request code 4; with any other code a click
 * does nothing.
 */
package app.openaccount.click;

import android.content.DialogInterface;
import android.content.Intent;

import app.http.AppState;

import com.velrilio.capitalmobiwizard.OpenOptionActivity;
import com.velrilio.capitalmobiwizard.electronicOpen.ElectronicIdentifyActivity;

public class ElectronicIdentifyDialogListener implements DialogInterface.OnClickListener {

    public final OpenOptionActivity activity;
    /**
     * Only the value 4 enables either branch below, and it is not passed on to the started
     * activity.
     */
    public final int requestCode;

    public ElectronicIdentifyDialogListener(OpenOptionActivity activity, int requestCode)
    {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent innerIntent;
        // which is the index of the chosen list item
        switch (which){
            case 0:
                if(requestCode == 4) {
                    innerIntent = new Intent(activity, ElectronicIdentifyActivity.class);
                    activity.startActivityForResult(innerIntent, 1);
                }
                break;

            // The second item differs from the first only in setting the shared AppState login
            // step to 2 and adding login_type 0 to the intent.
            case 1:
                if(requestCode == 4) {
                    AppState.getInstance();
                    AppState.getInstance().loginStep = 2;

                    innerIntent = new Intent(activity, ElectronicIdentifyActivity.class);
                    innerIntent.putExtra("login_type", 0);
                    activity.startActivityForResult(innerIntent, 1);
                }
                break;
            default:
                break;
        }
    }
}
