package app.garsarex.listeners;

import android.text.Editable;
import android.text.TextWatcher;

import app.http.CommonUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Records the name field into form.userData.name and validates it after each edit. onTextChanged
 * stores the text first. afterTextChanged then shows an error and sets isOtherFilled when the name
 * is shorter than two characters or contains an ASCII letter or digit, and clears the flag
 * otherwise.
 */
public class NameTextWatcher implements TextWatcher {
    public final AccountFormFragment form;

    public NameTextWatcher(AccountFormFragment personalProfileForm) {
        this.form = personalProfileForm;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The length counts UTF-16 chars, so the single character "王" fails this check and "王明"
        // passes it.
        if(s.toString().length() < 2) {
            this.form.nameEdit.setError("姓名需至少輸入兩個字");
            this.form.isOtherFilled = true;
        } else {
            // Matches any name containing an ASCII letter or digit anywhere, e.g. "王ab", "Ab1"
            // or "ab王".
            String namePattern = "^.*[A-Za-z0-9].*$";
            String userName = s.toString();
            char[] hexChar = CommonUtils.HEX_DIGITS;
            // The pattern is compiled again on every edit.
            Pattern pattern = Pattern.compile(namePattern);
            Matcher matcher = pattern.matcher(userName);
            if(matcher.matches()) {
                this.form.nameEdit.setError("姓名不接受英文字母或數字");
                this.form.isOtherFilled = true;
            } else {
                this.form.isOtherFilled = false;
            }
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Runs before afterTextChanged, so userData.name also takes text that the checks then
        // reject.
        this.form.userData.name = s.toString();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }
}
