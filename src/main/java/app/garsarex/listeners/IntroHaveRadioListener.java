/*
 * Reacts to the introducer yes/no radio group on the account form. The "have" button enables the
 * introducer fields. The "none" button clears the introducer inputs, resets nationality to 請選擇 on
 * white, clears three field errors, blanks the matching userData fields, resets isOtherFilled and
 * disables the fields. Any other id, such as the -1 a cleared group reports, does nothing.
 */
package app.garsarex.listeners;

import android.widget.RadioGroup;

import com.velrilio.capitalmobiwizard.R;

public class IntroHaveRadioListener implements RadioGroup.OnCheckedChangeListener {

    public final AccountFormFragment fragment;

    public IntroHaveRadioListener(AccountFormFragment paramAccountFormFragment) {
        this.fragment = paramAccountFormFragment;
    }

    @Override
    public void onCheckedChanged(RadioGroup paramRadioGroup, int paramInt) {
        if (paramInt == R.id.oopening_profile_rb_have) {
            this.fragment.setIntroducerEnabled(true);
            return;
        }
        if (paramInt == R.id.oopening_profile_rb_none) {
            this.fragment.introducerNameEdit.setText("");
            this.fragment.introducerNationalityText.setText(
                    "請選擇"
            );
            this.fragment.introducerNationalityText
                    .setBackgroundColor(
                            this.fragment
                                    .getResources()
                                    .getColor(
                                            R.color.white));

            this.fragment.introducerPhoneAreaEdit.setText("");
            this.fragment.introducerPhoneEdit.setText("");
            this.fragment.introducerAccountEdit.setText("");
            this.fragment.introducerAddrEdit.setText("");
            this.fragment.introducerNameEdit.setError(null);
            // Clears marks that IntroTelAreaFocusListener may have set on the area code field.
            this.fragment.introducerPhoneAreaEdit.setError(null);
            this.fragment.introducerPhoneEdit.setError(null);
            this.fragment.userData.IntroName = "";
            this.fragment.userData.IntroCountryMark = "";
            this.fragment.userData.IntroCountryName = "";
            this.fragment.userData.IntroTelCode = "";
            this.fragment.userData.IntroTel = "";
            this.fragment.userData.IntroAcno = "";
            this.fragment.userData.IntroAddr = "";
            // isOtherFilled is shared with the focus listeners that set it true for an empty
            // field, so clearing it here also drops a flag set by the other-property field.
            this.fragment.isOtherFilled = false;
            // Disabled only after every value has been cleared.
            this.fragment.setIntroducerEnabled(false);
        }
    }
}
