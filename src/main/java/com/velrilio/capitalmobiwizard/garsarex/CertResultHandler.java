/*
 * Handles the outcome of certificate signer selection for OnlineOpeningActivity. Any result code
 * other than "0" relaunches certificate retrieval up to three times. After that it shows a
 * non-cancellable dialog whose confirm button closes the activity.
 */
package com.velrilio.capitalmobiwizard.garsarex;

import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.velrilio.capitalmobiwizard.R;
import com.velrilio.capitalmobiwizard.edda.EddaGetCertActivity;
import com.velrilio.capitalmobiwizard.include.GarsaRexAccount;
import com.welnotix.twid.client.TwidCrypto;

import java.util.Map;

public class CertResultHandler implements TwidCrypto.ResultHandler
{
    public final OnlineOpeningActivity activity;

    public CertResultHandler(OnlineOpeningActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onResult(String s, String s1, Map<String, String> map)
    {
        if(!s.equals("0"))
        {
            // retryCount is static and reset to 0 in the activity's onCreate, so counts 0, 1 and 2
            // retry and the fourth failure reaches the dialog.
            if(activity.retryCount < 3)
            {
                activity.retryCount++;
                Intent eddaIntent = new Intent();

                eddaIntent.setClass(activity, EddaGetCertActivity.class);
                eddaIntent.putExtra("ID", GarsaRexAccount.getInstance().getOOID());
                // onActivityResult checks for request code 4001 and then runs signer selection
                // again with this same handler, which closes the retry loop.
                activity.startActivityForResult(eddaIntent,4001);

            }
            else
            {
                AlertDialog.Builder builder=new AlertDialog.Builder(activity);
                builder.setIcon(R.drawable.ic_dialog_error) ;            // 圖示
                builder.setMessage("憑證取得失敗") ;            //標題
                builder.setCancelable(false) ;            // 不可取消
                builder.setPositiveButton(R.string.btn_confirm, new FinishOnClickListener(this));

                if (!activity.isFinishing()) {
                    builder.create().show();
                }
            }
        }
    }
}
