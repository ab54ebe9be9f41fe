/*
 * Handles clicks in a choice dialog by item index. Item 0 opens the camera through the fragment
 * once the camera permission is granted, and otherwise asks for it. Item 1 opens an image picker,
 * and any other index only closes the dialog. Results go back to the fragment's permission and
 * activity-result callbacks under request codes 6002 and 1.
 */
package app.trust.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;

import app.http.CommonUtils;

import com.velrilio.capitalmobiwizard.R;

import androidx.core.content.ContextCompat;

public class CertPhotoPickDialogListener implements DialogInterface.OnClickListener {
    public final CertUploadFragment fragment;

    public CertPhotoPickDialogListener(CertUploadFragment f) {
        fragment = f;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch ( which ) {
            case 0: {
                // a non-zero result means the camera permission is not granted yet
                if (ContextCompat.checkSelfPermission(fragment.getActivity(), "android.permission.CAMERA") != 0) {
                    Activity activity = fragment.getActivity();
                    int requestPermissionsRequestCode = 6002;
                    // shouldShowRequestPermissionRationale is false before the first request and
                    // after the user has chosen not to be asked again. In that case the app's own
                    // permission dialog is shown with code 6002. Otherwise the runtime request is
                    // made directly.
                    if (!activity.shouldShowRequestPermissionRationale("android.permission.CAMERA")) {
                        CommonUtils.showPermissionDialog(fragment.getActivity(), fragment.getResources().getString(R.string.ask_permission_camera_identify), 6002);
                    } else {
                        // Android hands code 6002 back with the result to the fragment's
                        // onRequestPermissionsResult.
                        fragment.requestPermissions(new String[]{"android.permission.CAMERA"}, 6002);
                    }
                } else {
                    fragment.launchCamera();
                }
            } break;
            case 1: {
                Intent i = new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                i.setType("image/*");
                fragment.startActivityForResult(Intent.createChooser(i, "選擇照片"), 1);
            } break;
            default: {
                dialog.dismiss();
            } break;
        }
    }
}
