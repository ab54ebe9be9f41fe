/*
 * Reacts to the introducer yes/no radio group on a CalsaFenFragment. The "have" choice enables the
 * introducer fields, while "none" clears the name, resets the nationality selector's text and
 * disables them.
 */
package app.calsafen.callbacks;

import android.widget.RadioGroup;

import com.velrilio.capitalmobiwizard.R;

public class ProfileRadioListener implements RadioGroup.OnCheckedChangeListener {
    public final CalsaFenFragment fragment;

    public ProfileRadioListener(CalsaFenFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // Any other checked ID, including -1 when the group is cleared, changes nothing.
        if (checkedId == R.id.fopen_profile_rb_have) {
            this.fragment.setIntroducerEnabled(true);
        } else if (checkedId == R.id.fopen_profile_rb_none) {
            this.fragment.introducerNameEdit.setText("");
            this.fragment.introducerNationalitySelect.setText("請選擇");
            this.fragment.setIntroducerEnabled(false);
        }
    }
}
