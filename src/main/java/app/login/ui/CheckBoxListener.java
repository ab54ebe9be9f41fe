/*
 * Dialog button handler that closes the dialog and then ticks the login fragment's remember
 * checkbox, so choosing that button opts the user in.
 */
package app.login.ui;

import android.content.DialogInterface;

import com.velrilio.capitalmobiwizard.navigation.LoginContentFragment;

import java.util.Objects;

public final class CheckBoxListener implements DialogInterface.OnClickListener {
    public final LoginContentFragment fragment;

    public CheckBoxListener(LoginContentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        LoginContentFragment fragment = this.fragment;
        // Throws NullPointerException if built with a null fragment.
        Objects.requireNonNull(fragment);
        dialogInterface.dismiss();
        fragment.rememberCheckBox.setChecked(true);
    }
}
