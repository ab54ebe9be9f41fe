/*
 * Positive-button listener for the biometric hint dialog. It records the hint flag for the current
 * session's userAccount and then closes the dialog.
 */
package app.login.ui;

import android.content.DialogInterface;

import app.cert.SessionManager;
import com.velrilio.capitalmobiwizard.navigation.LoginContentFragment;

/**
 * OnClickListener for the bio hint dialog: saves the hint flag and dismisses.
 */
public class DialogConfirmListener implements DialogInterface.OnClickListener {

   public final LoginContentFragment fragment;

   public DialogConfirmListener(LoginContentFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      // The flag is keyed by whichever userAccount SessionManager holds when the button is
      // pressed.
      fragment.settings.setBioHint(SessionManager.getInstance().userAccount, true);
      dialog.dismiss();
   }
}
