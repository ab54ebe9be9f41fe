/*
 * Date-change listener for DateDisplayPicker that keeps the identify fragment it was created for
 * in a final field.
 */
package app.electronic;

import com.velrilio.capitalmobiwizard.include.DateDisplayPicker;

public class DatePickerListener implements DateDisplayPicker.OnDateChangeListener {
    public final IdentifyFragment fragment;
    public DatePickerListener(IdentifyFragment i_) {
        fragment = i_;
    }
}
