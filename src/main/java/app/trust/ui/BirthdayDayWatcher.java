/*
 * Rebuilds owner.custData.birthday_ as year-month-day each time the day field changes, reading the
 * year and month from the owner's other two edit fields.
 */
package app.trust.ui;

import android.text.Editable;
import android.text.TextWatcher;

public class BirthdayDayWatcher implements TextWatcher {

    public final TrustProfileFragment owner;

    public BirthdayDayWatcher(TrustProfileFragment owner) {
        this.owner = owner;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        try {
            // The parts are joined as typed, with no padding: year "1990", month "5" and day "7"
            // give "1990-5-7", and an empty month gives "1990--7". Any exception is dropped and
            // birthday_ keeps its old value.
            owner.custData.birthday_ = owner.birthYearEdit.getText().toString() + "-" + owner.birthMonthEdit.getText().toString() + "-" + s.toString();
        } catch (Exception e) {
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
