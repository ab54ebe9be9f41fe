/*
 * Handles the choice in the settlement bank photo source dialog. Item 0 takes a photo: with camera
 * permission it launches the camera, otherwise it asks with request code 6002. Item 1 opens an
 * image picker on external media with request code 1. Any other index only dismisses the dialog.
 */
package app.garsarex.listeners;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;

import androidx.core.content.ContextCompat;

import app.http.CommonUtils;

import com.velrilio.capitalmobiwizard.R;

public class PhotoSourceDialogClickListener implements android.content.DialogInterface.OnClickListener {

    public final SettlementBankFragment fragment;

    public PhotoSourceDialogClickListener(SettlementBankFragment paramSettlementBankFragment) {
        this.fragment = paramSettlementBankFragment;
    }

    @Override
    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
        switch (paramInt) {
            default:
                paramDialogInterface.dismiss();
                return;
            case 0:
                // A result other than 0 (PERMISSION_GRANTED) means the camera may not be used yet.
                if (ContextCompat.checkSelfPermission(this.fragment.requireActivity(),
                        "android.permission.CAMERA") != 0) {
                    // No rationale is due both before the first request and after a permanent
                    // denial; in both cases the app's own permission dialog is shown.
                    if (!this.fragment
                            .getActivity().shouldShowRequestPermissionRationale("android.permission.CAMERA")) {
                        CommonUtils.showPermissionDialog(this.fragment.requireActivity(),
                                this.fragment
                                        .getResources()
                                        .getString(R.string.ask_permission_camera_bankbook),
                                6002);
                        return;
                    }
                    this.fragment.requestPermissions(new String[]{"android.permission.CAMERA"}, 6002);
                    return;
                }
                this.fragment.launchCamera();
                return;
            // case 1 has no body and falls out of the switch into the picker code below; case 0
            // and default return first.
            case 1:
        }
        Intent localIntent = new Intent("android.intent.action.PICK");
        localIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        this.fragment.startActivityForResult(Intent.createChooser(localIntent, "選擇照片"), 1);
    }
}
