/*
 * Maps the checked radio button's position in the gender group to the code stored in
 * userData.gender.
 */
package app.garsarex.listeners;

import android.widget.RadioGroup;

public class GenderCheckListener implements RadioGroup.OnCheckedChangeListener {

    public final AccountFormFragment owner;

    public GenderCheckListener(AccountFormFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The button's position among the group's children is used, not its id: child 0 stores
        // "1", child 1 stores "2", child 2 stores "0", and any other result, including -1, stores
        // an empty string.
        int index = group.indexOfChild(group.findViewById(checkedId));
        String value = "";
        if (index == 0) {
            value = "1";
        } else if (index == 1) {
            value = "2";
        } else if (index == 2) {
            value = "0";
        }
        owner.userData.gender = value;
    }

}
