/*
 * Reacts to the choice made in the bank-book photo source dialog. Item 0 starts the camera once
 * camera permission is held, item 1 opens an image picker, and any other item closes the dialog.
 * The permission request and the picker both report back to FutureUploadBankBooksFragment, under
 * request codes 6002 and 1.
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

public class BankbookPhotoSourceListener implements DialogInterface.OnClickListener {

	public final FutureUploadBankBooksFragment fragment;

	public BankbookPhotoSourceListener(FutureUploadBankBooksFragment fragment) {
		this.fragment = fragment;
	}
	
	/**
	 * The "multiple choice" listener.
     * @param dialog
     * @param which
     * user was asked to choose the source of bank-book photo
     *
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
			case 0:
				// 現拍
				if (ContextCompat.checkSelfPermission(fragment.getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
					Activity activity = fragment.getActivity();
					if (!activity.shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
						CommonUtils.showPermissionDialog(fragment.getActivity(),
								fragment.getResources().getString(R.string.ask_permission_camera_bankbook),
								6002);
					} else {
						fragment.requestPermissions(new String[]{Manifest.permission.CAMERA},
								6002);
					}
				} else {
					// 除權限外的前置作業OK
					fragment.launchCamera();
				}
				break;

			case 1:
				// 從相簿中選取
				Intent galleryIntent = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				galleryIntent.setType("image/*");
				// Started from the fragment rather than the activity, so the picked image arrives
				// in the fragment's onActivityResult under request code 1.
				fragment.startActivityForResult(Intent.createChooser(galleryIntent, "選擇照片"),
						1);
				break;

			default:
				dialog.dismiss();
		} // end of Switch Statement
	} // end of onClick()

}
