/*
 * Shows the profile fragment's free-text field for another warning method only while the "other"
 * radio is checked. Any other choice, including -1 when the group is cleared, sets it GONE so it
 * takes no layout space.
 */
package app.calsafen.callbacks;

import android.view.View;
import android.widget.RadioGroup;

import com.velrilio.capitalmobiwizard.R;

public class OtherWayCheckListener implements RadioGroup.OnCheckedChangeListener {
    public final CalsaFenFragment owner;

    public OtherWayCheckListener(CalsaFenFragment fragment)
    {
        owner = fragment;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.fopen_profile_rb_warn_way_other)
        {
            owner.warnOtherEdit.setVisibility(View.VISIBLE);
        }
        else
        {
            owner.warnOtherEdit.setVisibility(View.GONE);
        }
    }
}
