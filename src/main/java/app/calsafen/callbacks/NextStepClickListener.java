/*
 * Decides what the next-step button does from the user's status. At 5 or below it needs a photo
 * and then moves the status to 10; status 18 posts 9003, and every other status posts 9004.
 */
package app.calsafen.callbacks;

import android.view.View;

public class NextStepClickListener implements View.OnClickListener {

	public final FutureAuthorizationFragment owner;

	public NextStepClickListener(FutureAuthorizationFragment sender) {
		this.owner = sender;
	}
	// 決定後面的步驟：按鈕事件
	@Override
	public void onClick(View view) {
		// 檢查userInfo
		if (owner.userInfo.getStatus() <= 5) {
			// photoButton上要有照片
			if (owner.photoButton.getDrawable() == null) {
				// 提示先上傳照片
				owner.messageHandler.sendMessage(owner.messageHandler.obtainMessage(2001, 1, 0,"請先完成照片上傳，再進行下一步驟。"));
				return;
			} else {
				FutureAuthorizationFragment.updateStatus(owner, 10);
				owner.messageHandler.sendMessage(owner.messageHandler.obtainMessage(9004));
			}
		} else if (owner.userInfo.getStatus() == 18) {
			owner.messageHandler.sendMessage(owner.messageHandler.obtainMessage(9003));
		} else {
			owner.messageHandler.sendMessage(owner.messageHandler.obtainMessage(9004));
		}
	}

}
