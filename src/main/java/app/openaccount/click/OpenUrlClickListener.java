/*
 * Opens the account opening URL from openAccountService in an external viewer when
 * CommonUtils.hasOrders() is true. Otherwise it posts the missing token message to
 * OpenOptionActivity's handler.
 */
package app.openaccount.click;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.http.CommonUtils;

import com.velrilio.capitalmobiwizard.OpenOptionActivity;
import com.velrilio.capitalmobiwizard.R;

/**
 * This class can open a URL.
 */

public class OpenUrlClickListener implements View.OnClickListener {
    public final OpenOptionActivity activity;

    public OpenUrlClickListener(OpenOptionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (CommonUtils.hasOrders()) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            // The URL is read on each click, so it reflects the service's current value rather
            // than one captured when the listener was built.
            intent.setData(Uri.parse(activity.openAccountService.getOpenAccountUrl()));
            activity.startActivity(intent);
        } else {
            // arg1 0x01 goes with the token info message, matching the other listeners that report
            // missing token info.
            activity.handler.sendMessage(
                    activity.handler.obtainMessage(0x7d1,
                            0x01,
                            0x00,
                            activity.getString(R.string.No_Token_info)));
        }
    }
}
