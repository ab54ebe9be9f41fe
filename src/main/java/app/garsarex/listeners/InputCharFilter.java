/*
 * Drops a single entered character other than an ASCII letter or digit by returning an empty
 * string; returning null keeps the input unchanged.
 */
package app.garsarex.listeners;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InputCharFilter implements InputFilter {
    public InputCharFilter(AccountFormFragment owner) {
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String specialChars = "[(?!.*[\\W｜\\-|\\_])]";
        Pattern pattern = Pattern.compile(specialChars);
        Matcher matcher = pattern.matcher(source.toString());
        // matches() needs the whole source to be one such character, so multi-character input
        // passes.
        return matcher.matches() ? "" : null;
    }
}
