/*
 * Switches LoginContentFragment to its change-password layout: the change-password section shows,
 * the new-password section hides, and loginType decides the mobile row, the country-code group and
 * the send button.
 */
package app.login.ui;

import android.view.View;
import android.widget.LinearLayout;

import com.velrilio.capitalmobiwizard.R;
import com.velrilio.capitalmobiwizard.navigation.LoginContentFragment;

public class ChangePasswordClickListener implements View.OnClickListener {

    public final LoginContentFragment fragment;

    public ChangePasswordClickListener(LoginContentFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(View v) {
        ((LinearLayout)fragment.rootView.findViewById(R.id.login_ll_ChangePW)).setVisibility(View.VISIBLE);
        ((LinearLayout)fragment.rootView.findViewById(R.id.login_ll_NewPW)).setVisibility(View.GONE);
        ((LinearLayout)fragment.rootView.findViewById(R.id.login_ll_UserMobile)).setVisibility(View.VISIBLE);
        // Only type 3 keeps the mobile row and code group visible and disables the send button;
        // any other type hides both and enables it. The VISIBLE set on the mobile row just above
        // is overridden in the else branch.
        if (fragment.loginType == 3) {
            ((LinearLayout)fragment.rootView.findViewById(R.id.login_ll_UserMobile)).setVisibility(View.VISIBLE);
            fragment.mobileCodeGroup.setVisibility(View.VISIBLE);
            fragment.sendCheckButton.setEnabled(false);
        } else {
            ((LinearLayout)fragment.rootView.findViewById(R.id.login_ll_UserMobile)).setVisibility(View.GONE);
            fragment.mobileCodeGroup.setVisibility(View.GONE);
            fragment.sendCheckButton.setEnabled(true);
        }
    }
}
