/*
 * Reacts to the photo source dialog opened by PhotoPickerClickListener, whose items take photo,
 * choose photo and cancel sit at indexes 0, 1 and 2. Index 0 launches the camera once permission
 * is held and index 1 opens an image picker. Index 2, or any other index, falls to the default
 * branch and dismisses the dialog.
 */
package app.calsafen.callbacks;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.MediaStore;
import androidx.core.content.ContextCompat;

import app.http.CommonUtils;

import com.velrilio.capitalmobiwizard.R;

public class IdPhotoSourceListener implements DialogInterface.OnClickListener {

	public final FutureAuthorizationFragment owner;

	public IdPhotoSourceListener(FutureAuthorizationFragment sender) {
		this.owner = sender;
	}
	
	/**
	 * The "multiple choice" listener.
	 * user was asked to choose the source of the authorization photo
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
			case 0:
				// 現拍
				if (ContextCompat.checkSelfPermission(owner.getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
					Activity activity = owner.getActivity();
					if (!activity.shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
						CommonUtils.showPermissionDialog(owner.getActivity(),
								owner.getResources().getString(R.string.ask_permission_camera_identifyAuthorization),
								6002);
					} else {
						owner.requestPermissions(new String[]{Manifest.permission.CAMERA},
								6002);
					}
				} else {
					// 除權限外的前置作業OK
					owner.launchCamera();
				}
				break;

			case 1:
				// 從相簿中選取
				Intent galleryIntent = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				galleryIntent.setType("image/*");
				// Launched through the fragment so the chosen image comes back to its
				// onActivityResult under request code 1.
				owner.startActivityForResult(Intent.createChooser(galleryIntent, "選擇照片"),
						1);
				break;

			default:
				dialog.dismiss();
		} // end of Switch Statement
	} // end of onClick()

}
