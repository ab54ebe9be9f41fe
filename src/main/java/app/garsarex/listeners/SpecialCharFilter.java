package app.garsarex.listeners;

import android.text.InputFilter;
import android.text.Spanned;

import com.velrilio.capitalmobiwizard.garsarex.GarsaRexActivity;

import java.util.regex.Pattern;

/**
 * Returning "" drops the typed text. Returning null keeps it unchanged.
 */
public class SpecialCharFilter implements InputFilter {

    public SpecialCharFilter(GarsaRexActivity activity) {
    }

    @Override
    public CharSequence filter(CharSequence src, int start, int end, Spanned dst, int dstart, int dend) {
        // find() looks for any character of this class in the new text, so input of any
        // length that contains one is dropped.
        if (Pattern.compile("[(?!.*[\\W｜\\-|\\_])]").matcher(src.subSequence(start, end).toString()).find()) {
            return "";
        }
        return null;
    }
}
