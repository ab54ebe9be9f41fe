/*
 * Decides what the futures account edit button does, and reports the result to
 * ModifyOpenDataActivity's message handler instead of acting itself. Having no futures account,
 * being ready to go on, and lacking token info each post a different message.
 */
package app.openaccount.click;

import android.view.View;

import app.cert.SessionManager;
import app.http.CommonUtils;

import com.velrilio.capitalmobiwizard.ModifyOpenDataActivity;
import com.velrilio.capitalmobiwizard.R;

/**
 * Listener of modifying future account.
 */

public class FutureAccountClickListener implements View.OnClickListener {
    public final ModifyOpenDataActivity activity;

    public FutureAccountClickListener(ModifyOpenDataActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Both the futures order list and the combined account list must be empty to count as
        // having no futures account. Either list having entries is enough to continue.
        if (SessionManager.getInstance().httpSettings.tfOrders.isEmpty()
                && SessionManager.getInstance().httpSettings.combinedAccount.isEmpty()) {
            activity.messageHandler.sendMessage(
                    activity.messageHandler.obtainMessage(0x7d1,
                            0,
                            0,
                            activity.getString(R.string.no_future_account)));
        } else if (CommonUtils.hasOrders()) {
            // 0x7d3 with arg1 1 is the futures case. StockAccountClickListener posts the same what
            // with arg1 0.
            activity.messageHandler.sendMessage(activity.messageHandler.obtainMessage(0x7d3, 1, 0));
        } else {
            // Accounts exist but CommonUtils.hasOrders() is false, so the missing token info text
            // is shown with arg1 1.
            activity.messageHandler.sendMessage(
                    activity.messageHandler.obtainMessage(0x7d1,
                            1,
                            0,
                            activity.getString(R.string.No_Token_info)));
        }
    }
}
