package app.login.ui;

import android.content.DialogInterface;
import android.view.View;

import com.velrilio.capitalmobiwizard.navigation.LoginContentFragment;

public final class ConfirmClearListener implements DialogInterface.OnClickListener {
    public final LoginContentFragment fragment;

    public ConfirmClearListener(LoginContentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Turns off bio login and removes the bio ID and hint for the saved login ID, hides the
        // button, then forgets the saved login ID and empties the ID field.
        this.fragment.settings.setBioLogin(false);
        this.fragment.settings.removeBioLoginId(this.fragment.settings.getLoginId());
        this.fragment.settings.setBioHint(this.fragment.settings.getLoginId(), false);
        this.fragment.bioButton.setVisibility(View.GONE);

        this.fragment.settings.setLoginId(null);
        this.fragment.userIdEdit.setText("");
        this.fragment.hasSavedId = false;
    }
}
