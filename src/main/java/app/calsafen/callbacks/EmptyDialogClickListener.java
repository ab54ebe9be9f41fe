/*
 * A dialog button listener that does nothing, so the button press only closes the dialog; the
 * activity argument is not stored.
 */
package app.calsafen.callbacks;

import android.content.DialogInterface;

import com.velrilio.capitalmobiwizard.calsafen.CalsaFenActivity;

public class EmptyDialogClickListener implements DialogInterface.OnClickListener {
   public EmptyDialogClickListener(CalsaFenActivity calsaFenActivity) {
   }

   @Override
   public void onClick(DialogInterface dialogInterface, int n) {
   }
}
