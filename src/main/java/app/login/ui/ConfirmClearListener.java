package app.login.ui;

import android.content.DialogInterface;
import android.view.View;

import com.velrilio.capitalmobiwizard.navigation.LoginContentFragment;

import app.cert.SessionManager;

public final class ConfirmClearListener implements DialogInterface.OnClickListener {
    public final LoginContentFragment fragment;

    public ConfirmClearListener(LoginContentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Turns off bio login and removes the bio ID and hint for the session account, hides the
        // button, then forgets the saved login ID and empties the ID field.
        this.fragment.settings.setBioLogin(false);
        this.fragment.settings.removeBioLoginId(SessionManager.getInstance().userAccount);
        this.fragment.settings.setBioHint(SessionManager.getInstance().userAccount, false);
        this.fragment.bioButton.setVisibility(View.GONE);

        this.fragment.settings.setLoginId(null);
        this.fragment.userIdEdit.setText("");
        this.fragment.hasSavedId = false;
    }
}
