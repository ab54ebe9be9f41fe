/*
 * Dialog button listener that does nothing: the constructor keeps no reference to the fragment,
 * and onClick is empty.
 */
package app.garsarex.listeners;

import android.content.DialogInterface;

public class EmptyDialogClickListener implements android.content.DialogInterface.OnClickListener {

    public EmptyDialogClickListener(GarsaRexIdentifyFragment paramGarsaRexIdentifyFragment) {
    }

    @Override
    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
    }
}
