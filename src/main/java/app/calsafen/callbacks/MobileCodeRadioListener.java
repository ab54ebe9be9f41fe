/*
 * Keeps the activity's phone-number fields in step with the chosen radio button. The international
 * choice clears isTaiwanMobile, then enables and shows the country code field and its plus sign.
 * The Taiwan choice sets the flag, empties and disables the code field, and hides both views.
 */
package app.calsafen.callbacks;

import android.view.View;
import android.widget.RadioGroup;

import com.velrilio.capitalmobiwizard.R;
import com.velrilio.capitalmobiwizard.calsafen.CalsaFenActivity;

public class MobileCodeRadioListener implements RadioGroup.OnCheckedChangeListener {
    public final CalsaFenActivity activity;

    public MobileCodeRadioListener(CalsaFenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any other checked id, including -1 when the group is cleared, changes nothing.
        switch (checkedId) {
            case R.id.open_identify_mobile_code_radio_international: {
                this.activity.isTaiwanMobile = false;
                this.activity.countryCodeEdit.setEnabled(true);
                this.activity.countryCodeEdit.setVisibility(View.VISIBLE);
                this.activity.mobileCodePlusText.setVisibility(View.VISIBLE);
                break;
            }
            case R.id.open_identify_mobile_code_radio_taiwan: {
                this.activity.isTaiwanMobile = true;
                // Emptied so a code typed before switching is not left in the hidden field.
                this.activity.countryCodeEdit.setText("");
                this.activity.countryCodeEdit.setEnabled(false);
                this.activity.countryCodeEdit.setVisibility(View.GONE);
                this.activity.mobileCodePlusText.setVisibility(View.GONE);
                break;
            }
        }
    }
}
