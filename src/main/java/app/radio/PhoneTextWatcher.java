/*
 * Copies a row's phone text into its LogConfig when it passes the mobile-number or phone-number
 * check. Other text is ignored, so the item keeps the last valid number.
 */
package app.radio;

import android.text.Editable;
import android.text.TextWatcher;

import app.http.CommonUtils;

public class PhoneTextWatcher implements TextWatcher {

    public final int position;
    public final OpenAccountAdapter adapter;

    public PhoneTextWatcher(OpenAccountAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Text is stored untrimmed, exactly as typed.
        if (CommonUtils.isValidMobileNumber(s.toString())) {
            adapter.items.get(position).text = s.toString();
        } else if (CommonUtils.isValidPhoneNumber(s.toString())) {
            adapter.items.get(position).text = s.toString();
        }
    }
}
