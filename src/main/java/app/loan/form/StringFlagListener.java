/*
 * Click listener that writes a CheckBox's checked state into
 * LoanEngagementFragment.changeLimitMark as the string "1" when checked and "0" when not; it casts
 * the clicked view, so the view must be a CheckBox.
 */
package app.loan.form;

import android.view.View;
import android.widget.CheckBox;

/**
 * 字串旗標
 */
public class StringFlagListener implements View.OnClickListener {

    public final LoanEngagementFragment owner;

    public StringFlagListener(LoanEngagementFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void onClick(View v) {
        if (((CheckBox) v).isChecked())
            owner.changeLimitMark = "1";
        else
            owner.changeLimitMark = "0";
    }
}
