/*
 * Opens the landscape billing screen from TeldadexOptionActivity when CommonUtils.hasOrders() is
 * true. Otherwise it posts the missing token message to the activity's messageHandler.
 */
package app.openaccount.click;

import android.content.Intent;
import android.view.View;

import app.http.CommonUtils;

import com.velrilio.capitalmobiwizard.TeldadexOptionActivity;
import com.velrilio.capitalmobiwizard.R;
import com.velrilio.capitalmobiwizard.teldadex.TeldadexLandscapeActivity;

/**
 * Listener of online billing when in landscape.
 */

public class TeldaDexLandscapeListener implements View.OnClickListener {
    public final TeldadexOptionActivity activity;

    public TeldaDexLandscapeListener(TeldadexOptionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // No screen is started without the check, so the user always gets either the page or a
        // message.
        if (CommonUtils.hasOrders()) {
            Intent intent = new Intent(activity, TeldadexLandscapeActivity.class);
            // UrlType 0x03 is the landscape value. The portrait option listener sends 0x00.
            intent.putExtra("UrlType", 0x03);
            activity.startActivityForResult(intent, 0);
        } else {
            // arg1 0x01 with the token info text follows the same pattern as the other missing
            // token messages.
            activity.messageHandler.sendMessage(
                    activity.messageHandler.obtainMessage(0x7d1,
                            0x01,
                            0x00,
                            activity.getString(R.string.No_Token_info)));
        }
    }
}
