/*
 * Handles the login button on the open-option screen by branching on the saved session. A saved
 * account whose retryCount is 3 goes straight on. Any other saved account is asked to log out
 * first. An unsaved session gets the open-choice dialog with mode 3.
 */
package app.openaccount.click;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.cert.SessionManager;
import app.http.ServiceData;

import com.velrilio.capitalmobiwizard.OpenOptionActivity;
import com.velrilio.capitalmobiwizard.R;

public class LoginClickListener implements View.OnClickListener {

    public final OpenOptionActivity activity;

    public LoginClickListener(OpenOptionActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {

        if(activity.userInfo.autoSaveEnabled && activity.userInfo.retryCount == 3) {

            // sendMessage only queues 9002 with arg1 0, so when the handler runs on this thread
            // the ID and password stored just after are already in ServiceData when it handles the
            // message.
            activity.handler.sendMessage(activity.handler.obtainMessage(9002, 0, 0));
            ServiceData.getInstance().setID(activity.userInfo.userAccount);
            ServiceData.getInstance().setPW(activity.userInfo.userPassword);
        } else if(activity.userInfo.autoSaveEnabled && activity.userInfo.retryCount != 3){
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);//得到builder
            builder.setTitle("警告")//設置標題
                    .setMessage("抱歉，該功能限制新戶使用，是否登出？")//設置顯示的內容
                    .setPositiveButton(R.string.btn_confirm,new DialogInterface.OnClickListener() {//添加確定按鈕

                        @Override
                        public void onClick(DialogInterface dialog, int which){

                            // Logging out replaces the SessionManager singleton and points
                            // activity.userInfo at the new instance before the choice dialog
                            // opens.
                            SessionManager.clearInstance();
                            activity.userInfo = SessionManager.getInstance();
                            activity.showOpenChoiceDialog(3, false);
                        }
                    })
                    .setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {//添加取消按鈕

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }

                    }).show();//在按鍵響應事件中顯示此對話框
        } else {
            activity.showOpenChoiceDialog(3, false);
        }
    }
}
