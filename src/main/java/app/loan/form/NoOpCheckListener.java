/*
 * Check-change listener that ignores every event; its constructor takes a LoanEngagementFragment
 * but keeps nothing.
 */
package app.loan.form;

import android.widget.CompoundButton;

public class NoOpCheckListener implements CompoundButton.OnCheckedChangeListener {

    public NoOpCheckListener(LoanEngagementFragment parent) {
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    }
}
