/*
 * Keeps userData.mailzip in step with the postal-code field and sets the field's error and the
 * shared flag after each edit.
 */
package app.garsarex.listeners;

import android.text.Editable;
import android.text.TextWatcher;

import app.http.CommonUtils;

public class MailZipWatcher implements TextWatcher {
    public final AccountFormFragment owner;

    public MailZipWatcher(AccountFormFragment owner) {
        this.owner = owner;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // The checks run in order, empty text first and then the zip format, and only text that
        // passes both clears isOtherFilled.
        if (editable.toString().trim().equals("")) {
            owner.communicationNoEdit.setError("請輸入通訊地址郵遞區號");
            owner.isOtherFilled = true;
        } else if (!CommonUtils.isValidZipCode(editable.toString().trim())) {
            owner.communicationNoEdit.setError("通訊地址郵遞區號請輸入 3(+2)碼 數字");
            owner.isOtherFilled = true;
        } else {
            owner.isOtherFilled = false;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The raw, untrimmed text is stored on every change, while the checks in afterTextChanged
        // work on trimmed text.
        owner.userData.mailzip = s.toString();
    }
}
