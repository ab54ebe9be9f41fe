/*
 * Receives the asynchronous result of the signer selection started in
 * ElectronicOpenActivity.onActivityResult and decides the next step of the certificate flow. It
 * first dismisses and clears the activity's progress dialog. On return code "0" it tells the
 * data-confirm fragment through that fragment's handler. On any other code it relaunches
 * EddaGetCertActivity with request code 4001, and that result re-enters onActivityResult and
 * starts another fetch. The shared static certRetryCount bounds this loop, and once it is used up
 * an error dialog lets the user close the activity.
 */
package com.velrilio.capitalmobiwizard.electronicOpen;

import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import app.http.AppState;
import app.electronic.ElectronicDataConfirmTabsFragment;

import com.velrilio.capitalmobiwizard.R;
import com.velrilio.capitalmobiwizard.edda.EddaGetCertActivity;
import com.welnotix.twid.client.TwidCrypto;

import java.util.Map;

/**
 * 憑證fetch完後會执行的Handler (自己會關掉ProgressDialog)
 * If getCert OK => 通知個資確認頁
 * else ReTry (最多3次), 之後顯示錯誤並關閉Activity
 * TwidCrypto.ResultHandler
 */
public class CertResultHandler implements TwidCrypto.ResultHandler{


    /**
     * Package-visible so FinishOnClickListener can finish this activity from the error dialog.
     */
    final  ElectronicOpenActivity activity;

    public CertResultHandler(ElectronicOpenActivity activity){
        this.activity = activity;
    }
    @Override
    public void onResult(String retCode, String msg, Map<String, String> result) {
        Map data = (Map) result;
        if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
            activity.progressDialog = null;
        }
        if (retCode.equals("0")) {
            //憑證製作成功，通知電子開戶
            if (ElectronicDataConfirmTabsFragment.instance.progressDialog != null) {
                ElectronicDataConfirmTabsFragment.instance.progressDialog.dismiss();
                ElectronicDataConfirmTabsFragment.instance.progressDialog = null;
            }
            ElectronicDataConfirmTabsFragment.instance.handler.sendMessage(ElectronicDataConfirmTabsFragment.instance.handler.obtainMessage(2003));
        } else {
            //憑證製作失敗 重新取得憑證
            if (ElectronicOpenActivity.certRetryCount < 3) {
                ElectronicOpenActivity.certRetryCount ++;
                Intent eddaIntent = new Intent();
                eddaIntent.setClass(activity, EddaGetCertActivity.class);
                eddaIntent.putExtra("ID", AppState.getInstance().userId);
                activity.startActivityForResult(eddaIntent, 4001);
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setIcon(R.drawable.ic_dialog_error);
                builder.setMessage("憑證取得失敗");
                builder.setPositiveButton(R.string.btn_confirm, new FinishOnClickListener(this));

                // When the activity is already finishing, no dialog is shown and nothing more
                // happens.
                if (!activity.isFinishing()) {
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            }
        }
    }
}
