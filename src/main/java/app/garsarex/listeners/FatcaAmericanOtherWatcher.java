/*
 * Copies the whole current text of the field into form.userData.ConFatcaAmericanOther on every
 * edit.
 */
package app.garsarex.listeners;

import android.text.Editable;
import android.text.TextWatcher;

public class FatcaAmericanOtherWatcher implements TextWatcher {
    public final AccountFormFragment form;
    public FatcaAmericanOtherWatcher(AccountFormFragment form) { this.form = form; }
    /**
     * s holds the field's full text, not just the changed range, so overwriting works the same for
     * inserts and deletions.
     */
    @Override public void onTextChanged(CharSequence s, int start, int before, int count) { form.userData.ConFatcaAmericanOther = s.toString(); }
    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
    @Override public void afterTextChanged(Editable s) {}
}
