/*
 * Handles the next-step button on CalsaFenActivity. It first requires the statement checkbox and
 * then the personal-data checkbox, and posts a 2001 message with arg1 1 for the first one left
 * unchecked. When both are checked, it restarts the activity on page 3.
 */
package app.calsafen.callbacks;

import android.content.Intent;
import android.view.View;

import com.velrilio.capitalmobiwizard.calsafen.CalsaFenActivity;

public class ConfirmNextClickListener implements View.OnClickListener {
    public final CalsaFenActivity activity;

    public ConfirmNextClickListener(CalsaFenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {

        // The checks run in this order, so only the first unmet consent is reported. The return
        // keeps the page from advancing.
        if (!activity.statementAgreeCheckBox.isChecked()) {
            activity.handler.sendMessage(
                    activity.handler.obtainMessage(2001, 1, 0,
                            "請確實閱讀開戶條件聲明內容，並勾選同意"));
            return;
        }

        if (!activity.userInfoAgreeCheckBox.isChecked()) {

            activity.handler.sendMessage(
                    activity.handler.obtainMessage(2001, 1, 0,
                            "請確實閱讀個資蒐集、確認事項，並勾選同意"));
            return;
        }


        // Reuses the activity's own intent; putExtra replaces any earlier PageIndex. Calling
        // finish and then startActivity relaunches the same activity at page 3.
        Intent intent = activity.getIntent();
        intent.putExtra("PageIndex", 3);
        activity.finish();
        activity.startActivity(intent);

    }
}
