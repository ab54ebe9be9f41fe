/*
 * Opens the portrait billing screen TeldadexActivity from TeldadexOptionActivity when
 * CommonUtils.hasOrders() is true. Otherwise it posts the missing token message.
 */
package app.openaccount.click;

import android.content.Intent;
import android.view.View;

import app.http.CommonUtils;

import com.velrilio.capitalmobiwizard.TeldadexOptionActivity;
import com.velrilio.capitalmobiwizard.R;
import com.velrilio.capitalmobiwizard.teldadex.TeldadexActivity;

/**
 * Listener of online billing.
 */

public class TeldaDexOptionListener implements View.OnClickListener {
    public final TeldadexOptionActivity activity;

    public TeldaDexOptionListener(TeldadexOptionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (CommonUtils.hasOrders()) {
            Intent intent = new Intent(activity, TeldadexActivity.class);
            // UrlType 0x00 is this option's value. OpenOptionTeldaDexListener uses 0x01 and the
            // landscape listener uses 0x03.
            intent.putExtra("UrlType", 0x00);
            activity.startActivityForResult(intent, 0);
        } else {
            // Nothing starts in this branch, and only the message handler tells the user why.
            activity.messageHandler.sendMessage(
                    activity.messageHandler.obtainMessage(0x7d1,
                            0x01,
                            0x00,
                            activity.getString(R.string.No_Token_info)));
        }
    }
}
