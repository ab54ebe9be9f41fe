/*
 * Copies the checked state of a compound button onto fragment.nextButton. Checking enables the
 * button and unchecking disables it, so the next button can be used only while the box is checked.
 */
package app.garsarex.listeners;

import android.widget.CompoundButton;

public class ToggleEnableCheckListener implements CompoundButton.OnCheckedChangeListener {

    public final AccountFormFragment fragment;

    public ToggleEnableCheckListener(AccountFormFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            fragment.nextButton.setEnabled(true);
        } else {
            fragment.nextButton.setEnabled(false);
        }
    }
}
