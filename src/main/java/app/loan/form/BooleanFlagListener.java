/*
 * Click listener that copies a CheckBox's checked state into the owning LoanEngagementFragment's
 * agreed flag after each click; it casts the clicked view, so it must be attached only to a
 * CheckBox.
 */
package app.loan.form;

import android.view.View;
import android.widget.CheckBox;

/**
 * 布林旗標
 */
public class BooleanFlagListener implements View.OnClickListener {

    public final LoanEngagementFragment owner;

    public BooleanFlagListener(LoanEngagementFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void onClick(View v) {
        if (((CheckBox) v).isChecked())
            owner.agreed = true;
        else
            owner.agreed = false;
    }
}
