/*
 * Gates login on storage write permission. When it is granted, the click logs in at once.
 * Otherwise the click either requests the permission or shows a rationale dialog, both with
 * request code 6001, and does not log in.
 */
package app.login.ui;

import android.view.View;

import androidx.core.content.ContextCompat;

import com.velrilio.capitalmobiwizard.R;
import com.velrilio.capitalmobiwizard.navigation.LoginContentFragment;

import app.http.CommonUtils;

public class LogPermissionListener implements View.OnClickListener {
    public final LoginContentFragment fragment;

    public LogPermissionListener(LoginContentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // checkSelfPermission returns 0, PERMISSION_GRANTED, only when access is already given.
        if (ContextCompat.checkSelfPermission(this.fragment.getActivity(), "android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
            boolean shouldShowPermissionRationale = this.fragment.getActivity().shouldShowRequestPermissionRationale("android.permission.WRITE_EXTERNAL_STORAGE");
            // Without a rationale to show, the system prompt is requested directly; its result
            // returns to the fragment under code 6001.
            if (!shouldShowPermissionRationale) {
                this.fragment.requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 6001);
            } else {
                CommonUtils.showPermissionDialog(this.fragment.getActivity(),
                        this.fragment.getResources().getString(R.string.ask_permission_storage_log), 6001);
            }
        } else {
            this.fragment.doLogin();
        }
    }
}
