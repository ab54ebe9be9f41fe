package app.teldadex.listeners;

import android.view.View;

import com.velrilio.capitalmobiwizard.teldadex.TeldadexActivity;

/**
 * Turns a tap on the send button into a message with what 9003 on the activity's messageHandler,
 * which then does the work.
 */
public class TeldadexSendClickListener implements View.OnClickListener {
    public final TeldadexActivity activity;
    public TeldadexSendClickListener(TeldadexActivity activity) { this.activity = activity; }
    @Override public void onClick(View v) { activity.messageHandler.sendMessage(activity.messageHandler.obtainMessage(9003)); }
}
