package app.calsafen.callbacks;

import android.text.Editable;
import android.text.TextWatcher;

import app.http.CommonUtils;
import com.velrilio.capitalmobiwizard.calsafen.CalsaFenActivity;

/**
 * Send stays enabled only while the ID is valid and the phone passes the check the send button
 * makes (10 digits for a Taiwan number).
 */
public class CellphoneWatcher implements TextWatcher {
    public final CalsaFenActivity activity;

    public CellphoneWatcher(CalsaFenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        boolean phoneValid = CommonUtils.isValidOptionalPhone(s.toString(), activity.taiwanRadio.isChecked());
        activity.sendVerifyButton.setEnabled(activity.idValid && phoneValid);
    }
}
