/*
 * Handles the choice made in the photo-source dialog on the upload screen. Item 0 takes a picture
 * with the camera after checking or requesting camera permission. Item 1 opens an image picker
 * from the gallery. Any other index just dismisses the dialog.
 */
package app.electronic;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.MediaStore;

import androidx.core.app.ActivityCompat;

import app.http.CommonUtils;

import com.velrilio.capitalmobiwizard.R;

public class PhotoPickerDialogListener implements DialogInterface.OnClickListener {
    public final UploadIdentifyFragment fragment;
    public PhotoPickerDialogListener(UploadIdentifyFragment f) {
        fragment = f;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case 0: // take photo
                // 6002: camera permission request code
                if (ActivityCompat.checkSelfPermission(fragment.getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    // Android reports no rationale both on the first request and after "don't ask
                    // again". In that case the app shows its own permission dialog with the
                    // identify-camera text; otherwise it asks the system directly.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(fragment.getActivity(), Manifest.permission.CAMERA)) {
                        CommonUtils.showPermissionDialog(fragment.getActivity(), fragment.getResources().getString(R.string.ask_permission_camera_identify), 6002);
                    } else fragment.requestPermissions(new String[]{ Manifest.permission.CAMERA }, 6002);
                } else fragment.launchCamera();
                break;
            case 1: // select photo from gallery
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                // The chooser is started from the fragment, so the result, with request code 1, is
                // delivered back to the fragment.
                fragment.startActivityForResult(Intent.createChooser(intent, "選擇照片"), 1);
                break;
            default:
                dialog.dismiss();
        }
    }
}
