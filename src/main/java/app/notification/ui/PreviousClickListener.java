/*
 * Asks the DetailNavigationActivity to move to the previous message by calling navigate with
 * "previous" on each tap.
 */
package app.notification.ui;

import android.view.View;

import com.velrilio.capitalmobiwizard.notification.DetailNavigationActivity;

/**
 * Handles the previous navigation button.
 */
public class PreviousClickListener implements View.OnClickListener {

    private final DetailNavigationActivity activity;

    public PreviousClickListener(DetailNavigationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.navigate("previous");
    }
}
