/*
 * A TextView that writes a picked date as yyyy-MM-dd and, when a listener is set, checks that date
 * against the birthday held in AppState. Taps go to a DatePickerClickListener that is given this
 * view, and the dialog result comes back through onDateSet. On a match the fragment's
 * birthdayPicker turns black and its birthdayValid flag is set true; on a mismatch the text turns
 * red and the flag false, and the send button is refreshed in both cases.
 */
package com.velrilio.capitalmobiwizard.include;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.DatePicker;
import android.widget.TextView;

import app.electronic.DatePickerListener;
import app.electronic.IdentifyFragment;
import app.http.AppState;
import app.http.DatePickerClickListener;
import app.strings.StringHelpers;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DateDisplayPicker extends TextView implements
        DatePickerDialog.OnDateSetListener{
    public Context context;
    public static final int DEFAULT_FLAG = 0;

    public OnDateChangeListener dateListener;

    /**
     * Has no methods; onDateSet casts any listener set here to DatePickerListener to reach that
     * listener's fragment.
     */
    public interface OnDateChangeListener {
    }

    /**
     * Sets up the click listener at construction, so every instance inflated from a layout has it
     * without further setup.
     */
    public DateDisplayPicker(final Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        this.setOnClickListener(new DatePickerClickListener(this));

    }

    /**
     * Sets the listener that is told when a date has been picked.
     *
     * @param dateListener the listener, or null
     */
    public void setOnDateChangeListener(OnDateChangeListener dateListener) {
        this.dateListener = dateListener;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear,
                          int dayOfMonth) {
        // Does nothing when the picker view is not on screen.
        if (view.isShown()) {
            Calendar newDate = Calendar.getInstance();
            // monthOfYear is zero-based, as Calendar expects, so 0 is written as month 01.
            newDate.set(year, monthOfYear, dayOfMonth);
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

            this.setText(format.format(newDate.getTime()));

            // With no listener, only the text changes and no birthday check runs.
            if (dateListener != null) {

                    // 文本框转变为通常颜色
                    ((DatePickerListener)dateListener).fragment.birthdayPicker.setTextColor(Color.BLACK);

                    // 判斷輸入的日期是否是數據庫的日期
                    if (((DatePickerListener)dateListener).fragment.birthdayPicker.getText().toString() != null) {
                        // Dashes are stripped before comparing, so the stored birthday must be
                        // eight plain digits in year-month-day order to match.
                        if (((DatePickerListener)dateListener).fragment.birthdayPicker.getText().toString().replace("-", "").equals(AppState.getInstance().birthday)) {
                            ((DatePickerListener)dateListener).fragment.birthdayValid = true;
                        }else {
                            ((DatePickerListener)dateListener).fragment.birthdayPicker.setText("您所輸入的出生年月日與分公司基本資料不符");
                            // On a mismatch the stored birthday is passed to
                            // StringHelpers.appendAndSend under a CRM birthday label, together
                            // with the fragment's request manager and two caller names.
                            StringHelpers.appendAndSend(StringHelpers.newBuilderWith("CRM生日"), AppState.getInstance().birthday, ((DatePickerListener)dateListener).fragment.requestManager, "ElectronicAuthenticateFragment", "setListener");

                            // 文本框轉變為紅色
                            ((DatePickerListener)dateListener).fragment.birthdayPicker.setTextColor(Color.RED);
                            ((DatePickerListener)dateListener).fragment.birthdayValid = false;
                        }
                    }else {
                        ((DatePickerListener)dateListener).fragment.birthdayValid = false;
                    }

                    // Runs after every check, match or not, so the send button reflects the new
                    // birthdayValid value.
                    IdentifyFragment.refreshSendButton(((DatePickerListener)dateListener).fragment);
            }
        }
    }

}
