/*
 * Handles the choice made in the photo source dialog of UploadCredentialsFragment. Item 0 opens
 * the camera once the CAMERA permission is granted, item 1 opens an image picker from external
 * media, and any other index only dismisses the dialog. The direct permission request and the
 * explanation dialog both pass request code 6002.
 */
package app.garsarex.listeners;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.MediaStore;

import androidx.core.content.ContextCompat;

import app.http.CommonUtils;
import com.velrilio.capitalmobiwizard.R;

public class PhotoSourceDialogListener implements DialogInterface.OnClickListener {

    public final UploadCredentialsFragment fragment;

    public PhotoSourceDialogListener(UploadCredentialsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case 0:
                // 檢查相機權限
                if (ContextCompat.checkSelfPermission(fragment.getActivity(), Manifest.permission.CAMERA) !=
                        PackageManager.PERMISSION_GRANTED) {
                    // 沒有權限
                    Activity activity = fragment.getActivity();
                    // shouldShowRequestPermissionRationale is false before the first request and
                    // after the user opts out of further prompts. In that case the system prompt
                    // is requested directly; otherwise an explanation dialog is shown first.
                    if (!activity.shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                        // 詢問權限
                        fragment.requestPermissions(new String[]{Manifest.permission.CAMERA}, 6002);
                    } else {
                        CommonUtils.showPermissionDialog(fragment.getActivity(), fragment.getResources().getString(R.string.ask_permission_camera_identify), 6002);
                    }
                } else {
                    fragment.launchCamera();
                }
                break;
            case 1:
                // The type restricts the picker to images, and createChooser lets the user choose
                // which app provides one.
                Intent choose = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                choose.setType("image/*");
                // The picked image is returned to the fragment's onActivityResult with request
                // code 1.
                fragment.startActivityForResult(Intent.createChooser(choose, "選擇照片"), 1);
                break;
            default:
                dialog.dismiss();
                break;
        }
    }
}
