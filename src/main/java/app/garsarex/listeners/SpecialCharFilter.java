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
        // matches() needs the whole source to fit this single character class, so only
        // one-character input can be dropped.
        if (Pattern.compile("[(?!.*[\\W｜\\-|\\_])]").matcher(src.toString()).matches()) {
            return "";
        }
        return null;
    }
}
