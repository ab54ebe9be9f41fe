/*
 * Handles the three choices of an upload slot's photo dialog: take a photo, pick one from the
 * gallery, or upload the image shown on the slot's button. It relies on imgUploadType and
 * imageFileName, which the ImageSlot listeners set on the fragment before the dialog opens.
 */
package app.trust.ui;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.widget.ImageButton;

import com.velrilio.capitalmobiwizard.R;

import app.http.CommonUtils;

public class PhotoPickDialogListener implements DialogInterface.OnClickListener {

    public final UploadBankBookFragment fragment;
    public final ImageButton button;

    public PhotoPickDialogListener(UploadBankBookFragment fragment, ImageButton button) {
        this.fragment = fragment;
        this.button = button;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case 0: // 拍攝照片
                if (androidx.core.content.ContextCompat.checkSelfPermission(fragment.getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    fragment.openCamera();
                } else if (!fragment.getActivity().shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                    CommonUtils.showPermissionDialog(fragment.getActivity(), fragment.getResources().getString(R.string.ask_permission_camera_bankbook), 6002);
                } else {
                    fragment.requestPermissions(new String[]{Manifest.permission.CAMERA}, 6002);
                }
                break;
            case 1: // 瀏覽相簿
                Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                photoPickerIntent.setType("image/*");
                // Request code 1 marks this gallery pick in the fragment's activity result.
                fragment.startActivityForResult(Intent.createChooser(photoPickerIntent, "選擇照片"), 1);
                break;
            case 2: // 上傳
                // A button with no image, or the ibtnProfOfRes1 slot, only closes the dialog and
                // nothing is uploaded.
                if (button.getDrawable() == null || button.equals(fragment.ibtnProfOfRes1)) {
                    dialog.dismiss();
                } else {
                    // The slot type is copied into uploadingImageType before the upload starts.
                    // The drawable must be a BitmapDrawable, or the cast throws.
                    fragment.uploadingImageType = fragment.imgUploadType;
                    fragment.uploadImage(fragment.imageFileName, ((BitmapDrawable) button.getDrawable()).getBitmap(), true);
                }
                break;
            default:
                dialog.dismiss();
                break;
        }
    }
}
