/*
 * Forwards a tap on the landscape send button to the activity's handler as a message with what
 * 9002, so the work runs in the handler rather than in the click callback.
 */
package app.teldadex.listeners;

import android.view.View;

import com.velrilio.capitalmobiwizard.teldadex.TeldadexLandscapeActivity;

public class TeldadexLandscapeSendClickListener implements View.OnClickListener {
    public final TeldadexLandscapeActivity activity;
    public TeldadexLandscapeSendClickListener(TeldadexLandscapeActivity activity) { this.activity = activity; }
    @Override public void onClick(View v) { activity.handler.sendMessage(activity.handler.obtainMessage(9002)); }
}
