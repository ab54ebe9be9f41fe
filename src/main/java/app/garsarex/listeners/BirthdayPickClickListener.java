/*
 * Opens a date picker for the account form's birthday, starting at the stored date or at
 * 1970-01-01 when none is stored, and on confirmation writes the chosen date back to
 * userData.birthday and birthdayText.
 */
package app.garsarex.listeners;

import android.app.DatePickerDialog;
import android.view.View;
import android.widget.DatePicker;

public class BirthdayPickClickListener implements View.OnClickListener {

    public final AccountFormFragment owner;

    public BirthdayPickClickListener(AccountFormFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        int dialogYear = 1970;
        int dialogMonth = 0;
        int dialogDay = 1;
        // The stored text is split on "/" as year/month/day, a year below 1911 gets 1911 added,
        // and the month is made zero-based for the dialog. Example: "110/3/5" opens at year 2021,
        // month index 2, day 5; fewer than three parts or non-numeric parts throw here.
        if (owner.userData.birthday != null && !owner.userData.birthday.isEmpty()) {
            String[] ds = owner.userData.birthday.split("/");
            int y = Integer.parseInt(ds[0]);
            dialogYear = (y < 1911) ? (y + 1911) : y;
            dialogMonth = Integer.parseInt(ds[1]) - 1;
            dialogDay = Integer.parseInt(ds[2]);
        }
        new DatePickerDialog(owner.getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                // The stored value keeps the full year and a one-based month, while the shown text
                // subtracts 1911; picking 2021, month index 2, day 5 stores "2021/3/5" and shows
                // "110/3/5".
                owner.userData.birthday = year + "/" + (month + 1) + "/" + day;
                owner.birthdayText.setText((year - 1911) + "/" + (month + 1) + "/" + day);
            }
        }, dialogYear, dialogMonth, dialogDay).show();
    }

}
