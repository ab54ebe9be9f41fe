/*
 * Opens the screen for changing account-opening data, gated on session state. Without
 * autoSaveEnabled, an active biometric login stores the intent in fragment.homeIntent and calls
 * HomeFragment.initBiometric instead of starting the activity; otherwise a toast asks the user to
 * log in and drawer entry 2 is selected. With autoSaveEnabled, retryCount must be 2 before the
 * activity starts for result.
 */
package app.login.ui;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import app.cert.SessionManager;
import app.strings.StringHelpers;

import com.velrilio.capitalmobiwizard.MainActivity;
import com.velrilio.capitalmobiwizard.ModifyOpenDataActivity;

public class ModifyOpenDataListener implements View.OnClickListener {

    public final HomeFragment fragment;

    public ModifyOpenDataListener(HomeFragment fragment) {

        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (!SessionManager.getInstance().autoSaveEnabled) {
            if (fragment.bioLoginActive) {
                fragment.homeIntent = new Intent(fragment.getActivity(), ModifyOpenDataActivity.class);
                HomeFragment.initBiometric(fragment);
            } else {
                StringHelpers.showToast(fragment, "請先登入範例會員帳號", Toast.LENGTH_SHORT);
                MainActivity.instance.drawerAdapter.selectItem(2);
            }
        } else if (SessionManager.getInstance().retryCount != 2) {
            StringHelpers.showToast(fragment, "抱歉，該功能限制舊戶使用", Toast.LENGTH_SHORT);
        } else {
            Intent it = new Intent(fragment.getActivity(), ModifyOpenDataActivity.class);
            fragment.startActivityForResult(it, 0);
        }
    }


}
