/*
 * Maps the checked radio button's position within its group to custData.sex_. The first child
 * gives "1" and the second gives "2". Any other index, including -1 when the id matches no child,
 * stores "". Exceptions are ignored.
 */
package app.trust.ui;

import android.view.View;
import android.widget.RadioGroup;

public class SexRadioListener implements RadioGroup.OnCheckedChangeListener {
    public final TrustProfileFragment form;

    public SexRadioListener(TrustProfileFragment form) {
        this.form = form;
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {

        View btn = radioGroup.findViewById(i);
        int index = radioGroup.indexOfChild(btn);

        try {

            String sex = "";

            if (index == 0) {
                sex = "1";
            } else if (index == 1) {
                sex = "2";
            }

            form.custData.sex_ = sex;

        } catch (Exception e) {

        }
    }
}
