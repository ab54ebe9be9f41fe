/*
 * Copies each change of the registered address field into custData.reg_addr_, storing the whole
 * current text each time.
 */
package app.trust.ui;

import android.text.Editable;
import android.text.TextWatcher;

public class RegAddressWatcher implements TextWatcher {
    private final TrustProfileFragment form;

    public RegAddressWatcher(TrustProfileFragment form) {
        this.form = form;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Any exception, such as custData still being null, is swallowed and the edit is then not
        // stored.
        try{
            form.custData.reg_addr_ = s.toString();
        }catch (Exception e){}
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
