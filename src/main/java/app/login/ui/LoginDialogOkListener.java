/*
 * OK-button listener for the login dialog. It closes the dialog, records the biometric hint flag
 * for the current userAccount, and selects drawer item 2 on the given MainActivity.
 */
package app.login.ui;

import android.content.DialogInterface;

import com.velrilio.capitalmobiwizard.MainActivity;
import com.velrilio.capitalmobiwizard.navigation.LoginContentFragment;
import app.cert.SessionManager;

/**
 * OnClickListener for login dialog OK.
 * Saves biometric hint flag and switches the main navigation to tab 2.
 */
public class LoginDialogOkListener implements DialogInterface.OnClickListener {

   public final LoginContentFragment fragment;
   public final MainActivity activity;

   public LoginDialogOkListener(LoginContentFragment fragment, MainActivity activity) {
      this.fragment = fragment;
      this.activity = activity;
   }

   @Override
   public void onClick(DialogInterface di, int which) {
      di.dismiss();
      fragment.settings.setBioHint(SessionManager.getInstance().userAccount, true);
      // This uses the activity passed in, not MainActivity.instance as the home buttons do.
      activity.drawerAdapter.selectItem(2);
   }
}
