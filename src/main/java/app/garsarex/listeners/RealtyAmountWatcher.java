/*
 * Copies every change of the real-estate amount field into creditData.IsCopOpenRealtyAmout as raw
 * text.
 */
package app.garsarex.listeners;

import android.text.Editable;
import android.text.TextWatcher;

public class RealtyAmountWatcher implements TextWatcher {

    public final AccountFormFragment owner;

    public RealtyAmountWatcher(AccountFormFragment owner) {
        this.owner = owner;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // nothing to do
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The text is stored unparsed and untrimmed, so empty or non-numeric input is kept exactly
        // as typed.
        owner.creditData.IsCopOpenRealtyAmout = s.toString();
    }

    @Override
    public void afterTextChanged(Editable s) {
        // nothing to do
    }

}
