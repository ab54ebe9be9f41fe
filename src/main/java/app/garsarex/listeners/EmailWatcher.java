/*
 * Mirrors the email text into page.userData.email on every change and, after each edit, checks the
 * trimmed text with CommonUtils.isValidEmail. Invalid text sets an error and page.isOtherFilled to
 * true; valid text sets it to false.
 */
package app.garsarex.listeners;

import android.text.Editable;
import android.text.TextWatcher;

import app.http.CommonUtils;

public class EmailWatcher implements TextWatcher {
    public final AccountFormFragment page;

    public EmailWatcher(final AccountFormFragment page) {
        this.page = page;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // do nothing here
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The raw text is stored as typed; only the check below trims it.
        page.userData.email = s.toString();
    }

    @Override
    public void afterTextChanged(Editable s) {
        String text = s.toString().trim();
        // check if the email is a correct format
        boolean isValid = CommonUtils.isValidEmail(text);
        if (!isValid) {
            page.emailEdit.setError("請輸入正確 EMail");
            page.isOtherFilled = true;
        } else {
            page.isOtherFilled = false;
        }
    }
}
