/*
 * Handles a choice in a photo source dialog for UploadCredentialsFragment. Item 0 launches the
 * camera if camera permission is held, and otherwise asks for it under request code 6002. Item 1
 * opens a gallery chooser under request code 1. Any other item dismisses the dialog.
 */
package app.calsafen.callbacks;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;
import androidx.core.content.ContextCompat;

import app.http.CommonUtils;

import com.velrilio.capitalmobiwizard.R;

public class PhotoPickerClick implements DialogInterface.OnClickListener {
    public final UploadCredentialsFragment fragment;

    public PhotoPickerClick(UploadCredentialsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == 0) {
            // 0 is PackageManager.PERMISSION_GRANTED, so any non-zero result means the camera
            // permission is not held yet.
            if (ContextCompat.checkSelfPermission(this.fragment.getActivity(), "android.permission.CAMERA") != 0) {
                Activity activity = this.fragment.getActivity();
                // When the system reports that a rationale should be shown, the permission is
                // requested directly; otherwise CommonUtils shows a dialog with the camera text
                // and the same code 6002.
                if (activity.shouldShowRequestPermissionRationale("android.permission.CAMERA")) {
                    this.fragment.requestPermissions(new String[]{"android.permission.CAMERA"}, 6002);
                } else {
                    CommonUtils.showPermissionDialog(this.fragment.getActivity(), this.fragment.getResources().getString(R.string.ask_permission_camera_identify), 6002);
                }
            } else {
                this.fragment.launchCamera();
            }
        } else if (which != 1) {
            dialog.dismiss();
        } else {
            Intent intent = new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            Intent wrapperIntent = Intent.createChooser(intent, "選擇照片");
            // The picked image comes back to the fragment's onActivityResult under request code 1.
            this.fragment.startActivityForResult(wrapperIntent, 1);
        }
    }
}
