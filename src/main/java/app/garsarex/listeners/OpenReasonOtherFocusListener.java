/*
 * When the attached field loses focus while the "other" open-reason field is empty, shows the
 * string resource oopening_investment_openreason_other_hint as that field's error and sets
 * page.isOtherFilled to true. Any other focus change sets the flag to false.
 */
package app.garsarex.listeners;

import android.view.View;

import app.strings.StringHelpers;
import com.velrilio.capitalmobiwizard.R;

public class OpenReasonOtherFocusListener implements View.OnFocusChangeListener {
    public final AccountFormFragment page;

    public OpenReasonOtherFocusListener(
            final AccountFormFragment page) {
        this.page = page;
    }

    @Override
    public void onFocusChange(final View v, final boolean hasFocus) {
        if (!hasFocus && StringHelpers.isTextEmpty(page.openReasonOtherEdit)) {
            page.openReasonOtherEdit.setError(
                    page.getResources().getString(
                            R.string.oopening_investment_openreason_other_hint));
            page.isOtherFilled = true;
        } else {
            page.isOtherFilled = false;
        }
    }
}
