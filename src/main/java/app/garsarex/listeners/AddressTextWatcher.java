/*
 * Validates residenceNoEdit on every edit and copies the raw text into owner.userData.nativezip. A
 * blank or invalid zip code sets an error and sets isOtherFilled true; a valid one only sets the
 * flag false.
 */
package app.garsarex.listeners;

import android.text.Editable;
import android.text.TextWatcher;

import app.http.CommonUtils;

public class AddressTextWatcher implements TextWatcher {
    public final AccountFormFragment owner;

    public AddressTextWatcher(AccountFormFragment owner) {
        this.owner = owner;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // The text is trimmed before testing, so input of only spaces counts as blank.
        if (editable.toString().trim().equals("")) {
            owner.residenceNoEdit.setError("請輸入戶籍地址郵遞區號");
            owner.isOtherFilled = true;
        } else if (!CommonUtils.isValidZipCode(editable.toString().trim())) {
            owner.residenceNoEdit.setError("戶籍地址郵遞區號請輸入 3(+2)碼 數字");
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
        // Stores the untrimmed text, unlike the trimmed checks in afterTextChanged.
        owner.userData.nativezip = s.toString();
    }
}
