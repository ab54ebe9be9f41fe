/*
 * Copies each change of the contact zip code field into custData.con_zip_, storing the whole
 * current text each time.
 */
package app.trust.ui;

import android.text.Editable;
import android.text.TextWatcher;

public class ConZipCodeWatcher implements TextWatcher {
    private final TrustProfileFragment form;

    public ConZipCodeWatcher(TrustProfileFragment form) {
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
            form.custData.con_zip_ = s.toString();
        }catch (Exception e){}
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
