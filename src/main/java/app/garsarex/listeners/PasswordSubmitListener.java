/*
 * Checks the password in pwEditText in three steps, and each failing step sends message 2001 with
 * arg1 1 and a prompt. The steps require a length of 8 to 12, not wholly repeated or stepping
 * characters, and letters and digits only. A password that passes all three sends message 9004.
 */
package app.garsarex.listeners;

import android.view.View;

import com.velrilio.capitalmobiwizard.garsarex.GarsaRexActivity;

import java.nio.charset.StandardCharsets;
import java.util.regex.Pattern;

import app.http.CommonUtils;
import app.strings.StringHelpers;

/**
 * Validates the entered password before moving on.
 */

public class PasswordSubmitListener implements View.OnClickListener {
    public final GarsaRexActivity activity;

    public PasswordSubmitListener(GarsaRexActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        String txtPassword = StringHelpers.getTrimmedText(activity.pwEditText);
        String regex = "^[A-Za-z0-9]+$";
        if (txtPassword.length() < 8 || txtPassword.length() > 12) {
            activity.handler.sendMessage(activity.handler.obtainMessage(2001,
                    1, 0, "密碼請輸入8-12個字元英數字"));
            return;
        }
        boolean passwordConsecutive = false;
        char[] hexDigits = CommonUtils.HEX_DIGITS;
        if (!txtPassword.equals("")) {
            // Rejected when every character repeats the previous one or differs from it by one
            passwordConsecutive = true;
            // psw tracks the run type: -1 undecided, 0 repeats, 1 steps of one. The first pair
            // fixes the type, so repeats and steps cannot mix.
            int psw = -1;
            byte[] pswArrays = txtPassword.getBytes(StandardCharsets.US_ASCII);
            for (int i = 1; i < pswArrays.length; i++) {
                // Example: "12345678" stays at 1 and "aaaaaaaa" at 0, and both are rejected;
                // "11223344" reaches 0 and then meets a step, so it passes. Steps may change
                // direction, so "12121212" is rejected too.
                if ((psw == -1 || psw == 0) && pswArrays[i] == pswArrays[i - 1]) {
                    psw = 0;
                } else if ((psw == 1 || psw == -1)
                        && (pswArrays[i] == pswArrays[i - 1] + 1 || pswArrays[i] == pswArrays[i - 1] - 1)) {
                    psw = 1;
                } else {
                    passwordConsecutive = false;
                    break;
                }
            }
        }

        if (passwordConsecutive) {
            activity.handler.sendMessage(activity.handler.obtainMessage(2001,
                    1, 0, "密碼不可使用連續數字或字元，例如：1234、5678、abcd、efgh、1111、aaaa"));
            return;
        }

        // The symbol check runs after the run check, so eight repeated symbols get the run message
        // instead.
        if (!Pattern.compile(regex).matcher(txtPassword).matches()) {
            activity.handler.sendMessage(activity.handler.obtainMessage(2001,
                    1, 0, "密碼不可輸入符號"));
            return;
        }

        activity.handler.sendMessage(activity.handler.obtainMessage(9004));
    }
}
