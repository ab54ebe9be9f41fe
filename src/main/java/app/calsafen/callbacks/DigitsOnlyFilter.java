/*
 * Input filter that lets text in only when every inserted character is a digit.
 */
package app.calsafen.callbacks;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * InputFilter that rejects non-digit characters.
 */
public class DigitsOnlyFilter implements InputFilter {

    public DigitsOnlyFilter(FutureUploadBankBooksFragment activity) {   }

    @Override
    public CharSequence filter(CharSequence source, int start, int end,
                               Spanned dest, int dstart, int dend) {
        // One non-digit makes the whole inserted span be dropped by returning an empty
        // replacement, so pasting "12a4" inserts nothing; returning null accepts the input
        // unchanged.
        for (int i = start; i < end; i++) {
            if (!Character.isDigit(source.charAt(i))) {
                return "";
            }
        }
        return null;
    }
}
