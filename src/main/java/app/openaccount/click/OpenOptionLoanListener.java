/*
 * Routes the loan application button by login state. When autoSaveEnabled is false, it opens the
 * login screen. A logged-in user whose retryCount is not 2 gets a dialog offering to log out. Only
 * retryCount 2 opens LoanOpenActivity.
 */
package app.openaccount.click;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.cert.SessionManager;

import com.velrilio.capitalmobiwizard.OpenLoginActivity;
import com.velrilio.capitalmobiwizard.OpenOptionActivity;
import com.velrilio.capitalmobiwizard.R;
import com.velrilio.capitalmobiwizard.loanopen.LoanOpenActivity;

/**
 * Listener of loan application.
 */

public class OpenOptionLoanListener implements View.OnClickListener {
    public final OpenOptionActivity activity;

    public OpenOptionLoanListener(OpenOptionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        SessionManager userInfo = activity.userInfo;
        if (!userInfo.autoSaveEnabled) {
            Intent intent = new Intent(activity, OpenLoginActivity.class);
            // The same login_index 3003, login_type 2 and request code 1 are used here and in the
            // log-out path below, so both return to OpenOptionActivity the same way.
            intent.putExtra("login_index", 3003);
            intent.putExtra("login_type", 2);
            activity.startActivityForResult(intent, 1);
            // The toast uses the application context and is shown while the login screen starts.
            Toast.makeText(activity.getApplicationContext(),
                    "請先登入範例會員帳號", Toast.LENGTH_SHORT).show();
        } else if (userInfo.retryCount != 2) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("警告");
            builder.setMessage("抱歉，該功能限制舊戶加開，是否登出？");

            builder.setPositiveButton(R.string.btn_confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The session singleton is cleared first, then the activity's userInfo is
                    // replaced with the fresh instance, so the activity stops reading the old
                    // session before logging in again.
                    SessionManager.clearInstance();
                    activity.userInfo = SessionManager.getInstance();
                    Intent intent = new Intent(activity, OpenLoginActivity.class);
                    intent.putExtra("login_index", 3003);
                    intent.putExtra("login_type", 2);
                    activity.startActivityForResult(intent, 1);
                }
            });
            // Cancel only closes the dialog, which AlertDialog does by itself after any button.
            builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // do nothing
                }
            });
            // The dialog is skipped when the activity is already finishing, because it could not
            // be attached to a window.
            if (!activity.isFinishing()) {
                builder.create().show();
            }
        } else {
            Intent intent = new Intent(activity, LoanOpenActivity.class);
            // Request code 0 here versus 1 for the login screen, which lets onActivityResult tell
            // the two results apart.
            activity.startActivityForResult(intent, 0);
        }
    }
}
