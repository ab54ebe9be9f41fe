/*
 * Handles the open-account button by gating on the saved session. With no saved login it sends the
 * user to OpenLoginActivity. A saved login whose retryCount is not 2 is offered a log-out that
 * leads to the same login screen. A saved login whose account fails the ID-number check is shown
 * the foreign-open hint. Only the remaining case starts TrustOpenActivity.
 */
package app.openaccount.click;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.cert.SessionManager;
import app.http.CommonUtils;

import com.velrilio.capitalmobiwizard.OpenLoginActivity;
import com.velrilio.capitalmobiwizard.OpenOptionActivity;
import com.velrilio.capitalmobiwizard.R;
import com.velrilio.capitalmobiwizard.trustopen.TrustOpenActivity;

public class OpenClickListener implements View.OnClickListener {

    public final OpenOptionActivity activity;

    public OpenClickListener(OpenOptionActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if(!activity.userInfo.autoSaveEnabled) {
            // login_index 3004, login_type 2 and request code 1 are the same here and in the
            // log-out branch below, so both paths come back to onActivityResult with request code
            // 1.
            Intent intent = new Intent(activity, OpenLoginActivity.class);
            intent.putExtra("login_index", 3004);
            intent.putExtra("login_type", 2);
            activity.startActivityForResult(intent, 1);
            Toast.makeText(activity.getApplicationContext(), "請先登入範例會員帳號", Toast.LENGTH_SHORT).show();
        } else if(activity.userInfo.autoSaveEnabled && activity.userInfo.retryCount != 2){
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);//得到builder
            builder.setTitle("警告")//設置標題
                    .setMessage("抱歉，該功能限制舊戶加開，是否登出？")//設置顯示的內容
                    .setPositiveButton(R.string.btn_confirm,new DialogInterface.OnClickListener() {//添加確定按鈕

                        @Override
                        public void onClick(DialogInterface dialog, int which){

                            SessionManager.clearInstance();
                            activity.userInfo = SessionManager.getInstance();
                            Intent intent = new Intent(activity, OpenLoginActivity.class);
                            intent.putExtra("login_index", 3004);
                            intent.putExtra("login_type", 2);
                            activity.startActivityForResult(intent, 1);
                        }
                    })
                    .setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {//添加取消按鈕

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }

                    });

            // Showing a dialog on an activity that is finishing can fail, so the dialog is only
            // shown while the activity is still alive.
            if(!activity.isFinishing())
                builder.show();//在按鍵響應事件中顯示此對話框
        } else if(activity.userInfo.autoSaveEnabled && !CommonUtils.isValidIdNumber(activity.userInfo.userAccount)){
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);

            builder.setTitle("警告")
                .setMessage(activity.getResources().getString(R.string.foreign_open_hint))
                .setPositiveButton(R.string.btn_confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        dialog.dismiss();
                    }
                });
            if(!activity.isFinishing())
                builder.show();
        } else {
            // Request code 0 separates the trust-open result from the login result, which uses 1.
            Intent intent = new Intent(activity, TrustOpenActivity.class);
            activity.startActivityForResult(intent, 0);
        }
    }
}
