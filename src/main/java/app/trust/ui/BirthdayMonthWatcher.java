/*
 * Rebuilds owner.custData.birthday_ as year-month-day each time the month field changes, reading
 * the year and day from the owner's other two edit fields.
 */
package app.trust.ui;

import android.text.Editable;
import android.text.TextWatcher;

public class BirthdayMonthWatcher implements TextWatcher {

    public final TrustProfileFragment owner;

    public BirthdayMonthWatcher(TrustProfileFragment owner) {
        this.owner = owner;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        try {
            // The month is placed in the middle slot as typed: year "1990", month "12" and day "3"
            // give "1990-12-3". Any exception is dropped and birthday_ is left as it was.
            owner.custData.birthday_ = owner.birthYearEdit.getText().toString() + "-" + s.toString() + "-" + owner.birthDayEdit.getText().toString();
        } catch (Exception e) {
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
