/*
 * Sets custData.country_ on each click: TW when the box is checked, the empty string when
 * unchecked. The clicked view must be a CheckBox, or the cast throws.
 */
package app.trust.ui;

import android.view.View;
import android.widget.CheckBox;

public class CountryCheckListener implements View.OnClickListener {
    public final TrustProfileFragment form;

    public CountryCheckListener(TrustProfileFragment form) {
        this.form = form;
    }

    @Override
    public void onClick(View view) {
        if (((CheckBox) view).isChecked()) {
            form.custData.country_ = "TW";
        } else {
            form.custData.country_ = "";
        }
    }
}
