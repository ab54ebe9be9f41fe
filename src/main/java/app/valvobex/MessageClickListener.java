/*
 * Button handler that only posts message 9001 to the activity's messageHandler; what follows is
 * decided by that handler.
 */
package app.valvobex;

import android.view.View;

import com.velrilio.capitalmobiwizard.valvobex.ValvoBexActivity;

public class MessageClickListener implements View.OnClickListener {
    public final ValvoBexActivity activity;

    public MessageClickListener(ValvoBexActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.messageHandler.sendMessage(activity.messageHandler.obtainMessage(9001));
    }
}
