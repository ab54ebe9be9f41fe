/*
 * Prepares the authorization photo slot and opens the photo source dialog. It sets the owner's
 * function to 6 and its fileName to the user account followed by _6.jpg, then shows three items
 * handled by IdPhotoSourceListener.
 */
package app.calsafen.callbacks;

import android.app.AlertDialog;
import android.view.View;

import app.cert.SessionManager;
import app.strings.StringHelpers;

import java.util.Objects;

public class PhotoPickerClickListener implements View.OnClickListener {

	public final FutureAuthorizationFragment owner;

	public PhotoPickerClickListener(FutureAuthorizationFragment sender) {
		this.owner = sender;
	}
	// 設定照片編號與檔名後，顯示照片來源選單：按鈕事件
	@Override
	public void onClick(View v) {
		owner.function = 6;
		owner.fileName = StringHelpers.buildTwoStrings(new StringBuilder(), SessionManager.getInstance().userAccount, "_6.jpg");
		Objects.requireNonNull(owner);
		CharSequence[] items = {"拍攝照片", "選擇照片", "取消"};
		AlertDialog.Builder builder = new AlertDialog.Builder(owner.getActivity());
		builder.setItems(items, new IdPhotoSourceListener(owner));
		// The dialog is skipped while the activity is finishing, so a click during teardown only
		// sets function and fileName.
		if (!owner.getActivity().isFinishing()) {
			builder.show();
		}
	}
}
