/*
 * Closes the given DetailNavigationActivity by calling finish on it for every tap, ignoring which
 * view was tapped.
 */
package app.notification.ui;

import android.view.View;

import com.velrilio.capitalmobiwizard.notification.DetailNavigationActivity;

/**
 * Closes the detail activity when clicked.
 */
public class DetailFinishClickListener implements View.OnClickListener {

    private final DetailNavigationActivity activity;

    public DetailFinishClickListener(DetailNavigationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
