/*
 * Dialog button handler that dismisses the dialog and re-runs the login completion on the fragment
 * held by the given LoginCallback.
 */
package app.login.ui;

import android.content.DialogInterface;

import com.velrilio.capitalmobiwizard.navigation.LoginContentFragment;
import com.velrilio.capitalmobiwizard.navigation.LoginContentFragment.LoginCallback;

import java.util.Objects;

public final class LoginRetryListener implements DialogInterface.OnClickListener {
    public final LoginCallback holder;

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        LoginCallback holder = this.holder;
        // Throws NullPointerException for a null callback before the dialog is touched.
        Objects.requireNonNull(holder);
        dialogInterface.dismiss();
        LoginContentFragment.completeLogin(holder.fragment);
    }

    public LoginRetryListener(LoginCallback holder) {
        this.holder = holder;
    }
}
