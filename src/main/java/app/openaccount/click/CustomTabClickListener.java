/*
 * Opens the account confirmation page in a browser custom tab by building a plain VIEW intent and
 * adding the custom tab extras itself: a toolbar color inside the color scheme params, a session
 * entry, instant apps enabled and a share state. The target page depends on AppConfig.testMode.
 */
package app.openaccount.click;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;

import app.cert.AppConfig;

import com.velrilio.capitalmobiwizard.OpenOptionActivity;
import com.velrilio.capitalmobiwizard.R;

import java.util.Objects;

/**
 * Opens the account confirmation page in a custom tab.
 */

public class CustomTabClickListener implements View.OnClickListener {
    public final OpenOptionActivity activity;

    public CustomTabClickListener(OpenOptionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Context context = activity;

        // Pick the test or the production page.
        Objects.requireNonNull(AppConfig.getInstance());
        // testMode is read as a static field. The instance lookup before it only checks that
        // AppConfig exists.
        String targetUrl = AppConfig.testMode ?
                "https://dev-portal.example/ExtProduct/Program_test/OpenAccount_EXT/Confirm.html" :
                "https://portal.example/ExtProduct/Program/OpenAccount_EXT/Confirm.html";

        int DEFAULT_INDEX = OpenOptionActivity.DEFAULT_INDEX;
        Objects.requireNonNull(context);
        Intent intent = new Intent("android.intent.action.VIEW");
        // OR with 0xFF000000 forces full alpha, so a color resource stored with transparency still
        // gives an opaque toolbar. For example, 0x00336699 becomes 0xFF336699.
        Integer color = context.getColor(R.color.primaryColor) | 0xFF000000;

        SparseArray<Bundle> sparseArray = new SparseArray<>();
        Bundle bundle = new Bundle();
        if (color != null) {
            bundle.putInt("android.support.customtabs.extra.TOOLBAR_COLOR", color);
        }
        sparseArray.put(2, bundle);

        // The session key must be present, even with a null binder, for a browser to treat this
        // VIEW intent as a custom tab rather than a normal page.
        if (!intent.hasExtra("android.support.customtabs.extra.SESSION")) {
            Bundle bundle1 = new Bundle();
            bundle1.putBinder("android.support.customtabs.extra.SESSION", null);
            intent.putExtras(bundle1);
        }
        intent.putExtra("android.support.customtabs.extra.EXTRA_ENABLE_INSTANT_APPS", true);

        bundle = new Bundle();
        intent.putExtras(bundle);
        bundle = new Bundle();
        // The toolbar color bundle reaches the browser only inside this sparse array of color
        // scheme params.
        bundle.putSparseParcelableArray("androidx.browser.customtabs.extra.COLOR_SCHEME_PARAMS",
                sparseArray);
        intent.putExtras(bundle);
        intent.putExtra("androidx.browser.customtabs.extra.SHARE_STATE", 0);
        // The URL is attached last as the intent data, and the browser opens it in the tab.
        intent.setData(Uri.parse(targetUrl));
        context.startActivity(intent, null);
    }
}
