/*
 * Checks the ID field after every edit and sets activity.idValid, which in turn enables or
 * disables the send-verify button. Text that passes isValidNationalId is valid and enables both
 * CRS radio options. Any other text is invalid. If it also fails isValidIdNumber, an error alert
 * with the foreign-opening hint is posted.
 */
package app.calsafen.callbacks;

import android.text.Editable;
import android.text.TextWatcher;

import app.http.CommonUtils;
import com.velrilio.capitalmobiwizard.R;
import com.velrilio.capitalmobiwizard.calsafen.CalsaFenActivity;

public class IdInputWatcher implements TextWatcher {
    public final CalsaFenActivity activity;

    public IdInputWatcher(CalsaFenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start,
                                  int count, int after) {
    }
    @Override
    public void onTextChanged(CharSequence s, int start,
                              int before, int count) {
    }
    @Override
    public void afterTextChanged(Editable s) {
        if(CommonUtils.isValidNationalId(s.toString()) == false) {
            if(CommonUtils.isValidIdNumber(s.toString()) == false) {
                // Waiting for 10 or more characters keeps the alert from appearing while the user
                // is still typing. The alert is posted again on every further edit while the ID
                // stays invalid.
                if (s.toString().length() >= 10) {
                    activity.handler.sendMessage(
                            activity.handler.obtainMessage(2001, 1, 0, activity.getResources().getString(R.string.foreign_open_hint)));
                }
            }
            activity.idValid = false;
        } else {
            activity.idValid = true;
            activity.crsRadioGroup.getChildAt(0).setEnabled(true);
            activity.crsRadioGroup.getChildAt(1).setEnabled(true);
        }
        if(activity.idValid) { // 身分證字號有效才能按確認
            activity.sendVerifyButton.setEnabled(true);
        } else {
            activity.sendVerifyButton.setEnabled(false);
        }
    }
}
