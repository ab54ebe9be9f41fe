/*
 * Dialog button handler that closes the login fragment's progress dialog if one is showing, opens
 * the change-password URL from AppConfig through a browser view intent with Custom Tabs extras,
 * and then dismisses the clicked dialog. Toolbar and secondary toolbar colours come from the
 * fragment's context, and the share state is fixed at 0.
 */
package app.login.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.util.SparseArray;

import com.velrilio.capitalmobiwizard.R;
import com.velrilio.capitalmobiwizard.navigation.LoginContentFragment.LoginCallback;

import app.cert.AppConfig;

public final class OpenBrowserListener implements DialogInterface.OnClickListener {
    public final LoginCallback holder;

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        LoginCallback holder = this.holder;
        ProgressDialog progressDialog = holder.fragment.progressDialog;
        // Nulling the field after dismissing keeps later null checks from seeing a closed dialog.
        if (progressDialog != null && progressDialog.isShowing()) {
            holder.fragment.progressDialog.dismiss();
            holder.fragment.progressDialog = null;
        }
        int shareState = 0;
        // -16777216 is 0xff000000; OR-ing it sets full alpha on the toolbar colour.
        Integer toolbarColor = holder.fragment.context.getColor(R.color.primaryColor) | -16777216;
        Integer secondaryToolbarColor = holder.fragment.context.getColor(R.color.primaryDarkColor);
        Intent intent = new Intent("android.intent.action.VIEW");
        SparseArray sparseArray = new SparseArray();
        Bundle bundle = new Bundle();
        if (toolbarColor != null) {
            bundle.putInt("android.support.customtabs.extra.TOOLBAR_COLOR", toolbarColor.intValue());
        }
        if (secondaryToolbarColor != null) {
            bundle.putInt("android.support.customtabs.extra.SECONDARY_TOOLBAR_COLOR", secondaryToolbarColor.intValue());
        }
        sparseArray.put(2, bundle);
        // A fresh intent has no SESSION extra, so the key is always added, even with a null
        // binder, since its presence marks a Custom Tab request.
        if (!intent.hasExtra("android.support.customtabs.extra.SESSION")) {
            Bundle bundle2 = new Bundle();
            bundle2.putBinder("android.support.customtabs.extra.SESSION", (IBinder) null);
            intent.putExtras(bundle2);
        }
        intent.putExtra("android.support.customtabs.extra.EXTRA_ENABLE_INSTANT_APPS", true);
        intent.putExtras(new Bundle());
        Bundle bundle3 = new Bundle();
        bundle3.putSparseParcelableArray("androidx.browser.customtabs.extra.COLOR_SCHEME_PARAMS", sparseArray);
        intent.putExtras(bundle3);
        intent.putExtra("androidx.browser.customtabs.extra.SHARE_STATE", shareState);
        Context context = holder.fragment.context;
        // The URL is read at click time, so it follows the current AppConfig state.
        intent.setData(Uri.parse(AppConfig.getInstance().getChangePasswordUrl()));
        context.startActivity(intent, (Bundle) null);
        dialogInterface.dismiss();
    }

    public OpenBrowserListener(LoginCallback holder) {
        this.holder = holder;
    }
}
