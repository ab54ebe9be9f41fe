/*
 * Asks the DetailNavigationActivity to move to the next message by calling navigate with "next" on
 * each tap.
 */
package app.notification.ui;

import android.view.View;

import com.velrilio.capitalmobiwizard.notification.DetailNavigationActivity;

/**
 * Handles the next navigation button.
 */
public class NextClickListener implements View.OnClickListener {

    private final DetailNavigationActivity activity;

    public NextClickListener(DetailNavigationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.navigate("next");
    }
}
