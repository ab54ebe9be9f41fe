/*
 * Asks for confirmation before bio login is turned off. Turning the switch off opens a dialog that
 * cannot be dismissed by tapping outside it. Cancel goes to CheckBoxListener, and confirm goes to
 * ConfirmClearListener, which clears the bio login and the saved login ID.
 */
package app.login.ui;

import android.widget.CompoundButton;

import androidx.appcompat.app.AlertDialog;

import com.velrilio.capitalmobiwizard.R;
import com.velrilio.capitalmobiwizard.navigation.LoginContentFragment;

public final class BioSwitchListener implements CompoundButton.OnCheckedChangeListener {
    public final LoginContentFragment fragment;

    public BioSwitchListener(LoginContentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onCheckedChanged(CompoundButton view, boolean z) {
        LoginContentFragment fragment = this.fragment;
        // Only the off transition acts; turning the switch on does nothing here.
        if (!z) {
            AlertDialog.Builder alert = new AlertDialog.Builder(fragment.requireContext());
            String string = fragment.getString(R.string.hint);
            alert.setTitle(string);
            alert.setMessage(fragment.getString(R.string.login_bio_remove_saved_id_hint));
            alert.setCancelable(false);
            alert.setNegativeButton(fragment.getString(R.string.btn_cancel), new CheckBoxListener(fragment));
            alert.setPositiveButton(fragment.getString(R.string.btn_confirm), new ConfirmClearListener(fragment));
            alert.show();
        }
    }
}
