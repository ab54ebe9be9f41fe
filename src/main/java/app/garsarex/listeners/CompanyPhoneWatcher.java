/*
 * After each edit of the company phone text, checks whether it is made only of zeros; if so it
 * sets an error and page.isOtherFilled to true, otherwise it sets the flag to false.
 */
package app.garsarex.listeners;

import android.text.Editable;
import android.text.TextWatcher;

public class CompanyPhoneWatcher implements TextWatcher {
    public final AccountFormFragment page;

    public CompanyPhoneWatcher(final AccountFormFragment page) {
        this.page = page;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // do nothing here
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // do nothing here
    }

    @Override
    public void afterTextChanged(Editable s) {
        String text = s.toString().trim();
        // the input text is '0' ONLY
        for (int i = 0; i < text.length(); i++) {
            String y = text.substring(i, i + 1);
            if (!y.equals("0")) {
                page.isOtherFilled = false;
                break;
            } else if (i == text.length() - 1) {
                page.companyPhoneEdit.setError("公司電話不可皆為0");
                page.isOtherFilled = true;
            }
        }
    }
}
