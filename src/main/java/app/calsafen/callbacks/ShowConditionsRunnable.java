/*
 * Runnable that switches CalsaFenActivity from the choose layout to the statement layout; when
 * accountInfo.errorCode is 1, it first sets the condition text to another string resource.
 */
package app.calsafen.callbacks;

import android.view.View;

import com.velrilio.capitalmobiwizard.R;
import com.velrilio.capitalmobiwizard.calsafen.CalsaFenActivity;

public class ShowConditionsRunnable implements Runnable {

    public ShowConditionsRunnable(CalsaFenActivity a){
        activity = a;
    }

    @Override
    public void run() {
        if (activity.accountInfo.errorCode == 1) {
            activity. statementConditionText.setText(R.string.future_open_txt_open_conditionS);
        }
        activity.chooseLayout.setVisibility(View.GONE);
        activity.statementLayout.setVisibility(View.VISIBLE);
    }

    public final CalsaFenActivity activity;
}
