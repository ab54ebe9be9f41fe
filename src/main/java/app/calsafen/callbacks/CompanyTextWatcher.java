/*
 * Text watcher that shows the activity's company radio group and its txt_company label while the
 * watched text is non-empty. When the text becomes empty it hides both with GONE, so they also
 * give up their layout space.
 */
package app.calsafen.callbacks;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.velrilio.capitalmobiwizard.R;
import com.velrilio.capitalmobiwizard.calsafen.CalsaFenActivity;

public class CompanyTextWatcher implements TextWatcher {
    private final CalsaFenActivity activity;

    public CompanyTextWatcher(CalsaFenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Runs on every edit, so deleting the last character hides the views again. The before and
        // after callbacks are left empty.
        if (!s.toString().equals("")) {
            activity.companyRadioGroup.setVisibility(View.VISIBLE);
            ((TextView) activity.findViewById(R.id.txt_company)).setVisibility(View.VISIBLE);
        } else {
            activity.companyRadioGroup.setVisibility(View.GONE);
            ((TextView) activity.findViewById(R.id.txt_company)).setVisibility(View.GONE);
        }
    }
}
