/*
 * A click opens a date picker that starts at 1 January 1970 each time and passes the chosen date
 * back to the DateDisplayPicker it was built with.
 */
package app.http;

import android.app.DatePickerDialog;
import android.view.View;

import com.velrilio.capitalmobiwizard.include.DateDisplayPicker;

import java.util.Calendar;

public class DatePickerClickListener implements View.OnClickListener {
    public final DateDisplayPicker picker;

    public DatePickerClickListener(DateDisplayPicker picker) {
        this.picker = picker;
    }

    @Override
    public void onClick(View v) {
        Calendar calendar = Calendar.getInstance();
        // Calendar months start at 0, so month 0 is January.
        calendar.set(1970, 0, 1);
        new DatePickerDialog(picker.context, picker, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)).show();
    }
}
