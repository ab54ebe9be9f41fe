/*
 * Asks the user to confirm leaving for the trade website. On confirm it logs an analytics event
 * and opens the trade web URL from AppConfig with an ACTION_VIEW intent, so the system chooses the
 * viewer. Cancel only closes the dialog.
 */
package app.login.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.velrilio.capitalmobiwizard.R;

public class InternetFortuneClickListener implements View.OnClickListener {
    public final HomeFragment homeFragment;

    public InternetFortuneClickListener(HomeFragment fragment) {
        this.homeFragment = fragment;
    }

    @Override
    public void onClick(View v) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(homeFragment.context);
        dialog.setTitle(R.string.hint);
        dialog.setMessage(R.string.mind_to_go_to_trade_web);
        dialog.setPositiveButton(R.string.btn_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Bundle bundle = new Bundle();
                bundle.putString("Internet_fortune", "1");
                // The analytics event is logged before the intent is started, so it is recorded
                // for each confirmation.
                homeFragment.analytics.logEvent("android_新網上發", bundle);

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(homeFragment.appConfig.getTradeWebUrl()));
                homeFragment.startActivity(intent);
            }
        });
        dialog.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        // The dialog is shown only while the hosting activity is not finishing.
        if (!homeFragment.getActivity().isFinishing()) {
            dialog.show();
        }
    }
}
