/*
 * Copies the edited text into page.creditData.OpenReason_Other on every change, without trimming
 * or checks; the other two callbacks do nothing.
 */
package app.garsarex.listeners;

import android.text.Editable;
import android.text.TextWatcher;

public class OtherReasonWatcher implements TextWatcher {
    public final AccountFormFragment page;

    public OtherReasonWatcher(final AccountFormFragment page) {
        this.page = page;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // do nothing here
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // creditData must already exist when the text first changes, or this throws.
        page.creditData.OpenReason_Other = s.toString();
    }

    @Override
    public void afterTextChanged(Editable s) {
        // do nothing here
    }
}
