/*
 * Keeps the introducer fields of TrustProfileFragment in step with its two radio buttons: one
 * records relation type 5 and enables the fields, the other clears the fields, restores the
 * placeholder nationality label, empties the relation type and disables them.
 */
package app.trust.ui;

import android.widget.RadioGroup;

import com.velrilio.capitalmobiwizard.R;

public class TrustProfileCheckListener implements RadioGroup.OnCheckedChangeListener{
    public final TrustProfileFragment fragment;

    public TrustProfileCheckListener(TrustProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.trust_profile_rb_have) {
            fragment.custData.relation_type5_ = "5";
            fragment.setIntroducerEnabled(true);
            return;
        }
        // Any other checked id leaves the data and the fields as they are.
        if (checkedId == R.id.trust_profile_rb_none) {
            TrustProfileFragment fragment = this.fragment;
            fragment.introducerNameEdit.setText("");
            fragment.introducerHomeAreaEdit.setText("");
            fragment.introducerHomeEdit.setText("");
            fragment.introducerMobileEdit.setText("");
            fragment.introducerNationalityText.setText("請選擇");
            fragment.custData.relation_type5_ = "";
            fragment.setIntroducerEnabled(false);
        }

    }
}
