/*
 * Rebuilds owner.custData.birthday_ as year-month-day each time the year field changes. The day
 * and month watchers do the same, so an edit to any of the three rewrites the whole string.
 */
package app.trust.ui;

import android.text.Editable;
import android.text.TextWatcher;

public class BirthdayYearWatcher implements TextWatcher {

    public final TrustProfileFragment owner;

    public BirthdayYearWatcher(TrustProfileFragment owner) {
        this.owner = owner;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        try {
            // The new year text comes first and the other two fields are read as they stand. An
            // empty year gives "-5-7". Any exception is dropped.
            owner.custData.birthday_ = s.toString() + "-" + owner.birthMonthEdit.getText().toString() + "-" + owner.birthDayEdit.getText().toString();
        } catch (Exception e) {
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
