package com.velrilio.capitalmobiwizard.garsarex;

import android.content.Intent;

import androidx.appcompat.app.AlertController;

import b.b.c.f_2;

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
    public void onResult(String s, String s1, Object o)
    {
        Map result1 = (Map) o;
        // Any code other than "0" is a failure. The first three failures relaunch
        // EddaGetCertActivity with the OOID under request code 4001, so onActivityResult retries
        // signer selection. The fourth failure shows an error dialog whose only way out is
        // confirming, which closes the activity.
        if(!s.equals("0"))
        {
            if(activity.retryCount < 3)
            {
                activity.retryCount++;
                Intent eddaIntent = new Intent();

                eddaIntent.setClass(activity, EddaGetCertActivity.class);
                eddaIntent.putExtra("ID", GarsaRexAccount.getInstance().getOOID());
                activity.startActivityForResult(eddaIntent,4001);

            }
            else
            {
                f_2.a_2 builder=new f_2.a_2(activity);
                AlertController.b_2 params = builder.a;
                params.c = R.drawable.ic_dialog_error ;            // 圖示
                params.g = "憑證取得失敗" ;            //標題
                params.n = false ;            // 不可取消
                builder.d(R.string.btn_confirm, new FinishOnClickListener(this));

                // Skipped while the activity is finishing, since a dialog cannot attach to a
                // window that is going away.
                if (!activity.isFinishing()) {
                    builder.a().show();
                }
            }
        }
    }

    /**
     * Map overload with the same retry and dialog logic as the Object one; keep both in step.
     */
    @Override
    public void onResult(String s, String s1, Map<String, String> map)
    {
        if(!s.equals("0"))
        {
            if(activity.retryCount < 3)
            {
                activity.retryCount++;
                Intent eddaIntent = new Intent();

                eddaIntent.setClass(activity, EddaGetCertActivity.class);
                eddaIntent.putExtra("ID", GarsaRexAccount.getInstance().getOOID());
                activity.startActivityForResult(eddaIntent,4001);

            }
            else
            {
                f_2.a_2 builder=new f_2.a_2(activity);
                AlertController.b_2 params = builder.a;
                params.c = R.drawable.ic_dialog_error ;            // 圖示
                params.g = "憑證取得失敗" ;            //標題
                params.n = false ;            // 不可取消
                builder.d(R.string.btn_confirm, new FinishOnClickListener(this));

                if (!activity.isFinishing()) {
                    builder.a().show();
                }
            }
        }
    }
}
