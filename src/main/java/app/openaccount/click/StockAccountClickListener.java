/*
 * Decides what the stock account edit button does, and reports it to ModifyOpenDataActivity's
 * message handler. Having no stock account, being ready, and lacking token info each post a
 * different message.
 */
package app.openaccount.click;

import android.view.View;

import app.cert.SessionManager;
import app.http.CommonUtils;

import com.velrilio.capitalmobiwizard.ModifyOpenDataActivity;
import com.velrilio.capitalmobiwizard.R;

/**
 * Listener of modifying stock account.
 */

public class StockAccountClickListener implements View.OnClickListener {
    public final ModifyOpenDataActivity activity;

    public StockAccountClickListener(ModifyOpenDataActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Stock uses tsOrders where the futures listener uses tfOrders. The combined account list
        // counts for both.
        if (SessionManager.getInstance().httpSettings.tsOrders.isEmpty()
                && SessionManager.getInstance().httpSettings.combinedAccount.isEmpty()) {
            activity.messageHandler.sendMessage(
                    activity.messageHandler.obtainMessage(0x7d1,
                            0,
                            0,
                            activity.getString(R.string.no_stock_account)));
        } else if (CommonUtils.hasOrders()) {
            // 0x7d3 with arg1 0 is the stock case. The futures listener sends arg1 1.
            activity.messageHandler.sendMessage(activity.messageHandler.obtainMessage(0x7d3, 0, 0));
        } else {
            // Accounts exist but CommonUtils.hasOrders() is false, so the missing token info text
            // is posted with arg1 1.
            activity.messageHandler.sendMessage(
                    activity.messageHandler.obtainMessage(0x7d1,
                            1,
                            0,
                            activity.getString(R.string.No_Token_info)));
        }
    }
}
