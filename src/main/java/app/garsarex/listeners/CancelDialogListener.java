/*
 * Dialog button handler that stops the identify fragment's SMS receiver from getting more local
 * broadcasts once the dialog is answered.
 */
package app.garsarex.listeners;

import android.content.DialogInterface;

public class CancelDialogListener implements DialogInterface.OnClickListener {
    public final GarsaRexIdentifyFragment fragment;

    public CancelDialogListener(GarsaRexIdentifyFragment garsaRexIdentifyFragment) {
        this.fragment = garsaRexIdentifyFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Runs the same way for every button, since which is ignored, and needs the fragment to
        // still have an activity.
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this.fragment.getActivity()).unregisterReceiver(this.fragment.smsReceiver);
    }
}
