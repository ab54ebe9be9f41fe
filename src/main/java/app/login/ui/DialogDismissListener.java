/*
 * Dialog button listener that only dismisses the dialog. The fragment passed to the constructor is
 * not stored.
 */
package app.login.ui;

import android.content.DialogInterface;

import com.velrilio.capitalmobiwizard.navigation.LoginContentFragment;

/**
 * OnClickListener that only dismisses the dialog.
 */
public class DialogDismissListener implements DialogInterface.OnClickListener {

   public DialogDismissListener(LoginContentFragment frag) {
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      dialog.dismiss();
   }
}
