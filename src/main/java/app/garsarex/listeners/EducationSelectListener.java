/*
 * Keeps userData.education in step with the education spinner: on each selection it looks up the
 * spinner's current position in educateValues and stores that value unless it is null.
 */
package app.garsarex.listeners;

import android.view.View;
import android.widget.AdapterView;

public class EducationSelectListener implements AdapterView.OnItemSelectedListener {

    public final AccountFormFragment fragment;

    public EducationSelectListener(AccountFormFragment paramAccountFormFragment) {
        this.fragment = paramAccountFormFragment;
    }

    @Override
    public void onItemSelected(AdapterView<?> paramAdapterView, View paramView, int paramInt,
                               long paramLong) {
        // Reads the spinner's own position rather than paramInt, so educateValues needs an entry
        // for every spinner row.
        final String str = this.fragment.educateValues.get(this.fragment.educateSpinner.getSelectedItemPosition());
        if (str != null)  {
            this.fragment.userData.education = str;
        }
    }

    /**
     * Nothing selected keeps the last stored education.
     */
    @Override
    public void onNothingSelected(AdapterView<?> paramAdapterView) {
    }
}
