/*
 * Handles the new-user button. It first turns off bind-only mode on the open-account service. A
 * saved account with retryCount 1 then posts 9003 with arg1 0, and any other saved account is
 * offered a log-out. An unsaved session opens the choice dialog with mode 1 and true.
 */
package app.openaccount.click;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.cert.SessionManager;

import com.velrilio.capitalmobiwizard.OpenOptionActivity;
import com.velrilio.capitalmobiwizard.R;

public class NewUserClickListener implements View.OnClickListener {

    public final OpenOptionActivity activity;

    public NewUserClickListener(OpenOptionActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // This runs before the branch, so bind-only stays cleared even when the user cancels the
        // log-out prompt.
        activity.openAccountService.setOnlyBind(false);

        if(activity.userInfo.autoSaveEnabled && activity.userInfo.retryCount == 1) {
            activity.handler.sendMessage(activity.handler.obtainMessage(9003, 0, 0));
        } else if(activity.userInfo.autoSaveEnabled && activity.userInfo.retryCount != 1){
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);//得到builder
            builder.setTitle("警告")//設置標題
                    .setMessage("抱歉，該功能限制新戶使用，是否登出？")//設置顯示的內容
                    .setPositiveButton(R.string.btn_confirm,new DialogInterface.OnClickListener() {//添加確定按鈕

                        @Override
                        public void onClick(DialogInterface dialog, int which){


                            // Confirming swaps in a fresh SessionManager instance as userInfo
                            // before opening the same choice dialog as the last branch.
                            SessionManager.clearInstance();
                            activity.userInfo = SessionManager.getInstance();
                            activity.showOpenChoiceDialog(1, true);
                        }
                    })
                    .setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {//添加取消按鈕

                        @Override
                        public void onClick(DialogInterface dialog, int which) {


                        }

                    }).show();//在按鍵響應事件中顯示此對話框
        } else {
            activity.showOpenChoiceDialog(1, true);
        }
    }
}
