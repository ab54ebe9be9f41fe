/*
 * Routes taps on the info fragment's menu list by row position. Row 3 counts taps and on the fifth
 * offers to switch into test mode, or says test mode is already on and resets the count. Row 4
 * opens the customer-service page, test or production, through a Custom Tabs view intent. Row 5
 * opens the app's store listing, and rows 7 to 9 hand off to InfoFragment.onCertItemClicked; other
 * positions do nothing. The tap counter lives on the InfoFragment, so it persists across clicks
 * while that fragment lives.
 */
package app.login.ui;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.velrilio.capitalmobiwizard.R;

import app.cert.AppConfig;
import app.cert.CertCenter;
import app.http.CommonUtils;

public class MenuItemClickListener implements AdapterView.OnItemClickListener {
    public final InfoFragment owner;

    public MenuItemClickListener(InfoFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (position) {
            case 3:
                owner.retryCount++;
                // Only the exact fifth tap opens a dialog; after confirming, the count stays at 5,
                // so further taps go past it without another dialog.
                if (owner.retryCount == 5) {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(owner.getContext());
                    if (AppConfig.testMode) {
                        // Resetting lets five more taps show the message again.
                        owner.retryCount = 0;
                        CommonUtils.showAlertDialog(0,
                                "Warnning",
                                "目前您已經在測試區，若要切回正式區請關閉重開",
                                owner.getActivity());
                    } else {
                        builder.setTitle("提示");
                        builder.setMessage("是否啟用測試環境？")
                                .setCancelable(false)
                                .setPositiveButton("確認", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        dialog.cancel();
                                        Toast.makeText(owner.getActivity(),
                                                "進入測試區囉～", Toast.LENGTH_LONG).show();

                                        // Set test mode
                                        AppConfig.testMode = true;

                                        // Cleared after the flag is set, so whatever gets a
                                        // CertCenter next does so with testMode already true.
                                        CertCenter.clearInstance();

                                        final FragmentManager fragmentManager = owner.getActivity().getSupportFragmentManager();
                                        final FragmentTransaction transaction = fragmentManager.beginTransaction();
                                        // Swaps the activity's container content to
                                        // TestUrlFragment.
                                        transaction.replace(R.id.container, new TestUrlFragment());
                                        transaction.commit();

                                    }

                                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.cancel();
                                // Cancelling restarts the five-tap count.
                                owner.retryCount = 0;
                            }
                        });

                        final AlertDialog alert = builder.create();

                        // Showing a dialog on a finishing activity can fail with a window error,
                        // so the show is skipped then.
                        if (!owner.getActivity().isFinishing())
                            alert.show();
                    }

                }
                break;

            case 4:
                final Intent intent = new Intent("android.intent.action.VIEW");
                intent.putExtra("android.support.customtabs.extra.TITLE_VISIBILITY", 1);
                intent.putExtra("android.support.customtabs.extra.SHARE_MENU_ITEM", false);
                final Context colorContext = owner.getContext();
                // OR-ing 0xff000000 forces full alpha, so a translucent colour such as 0x80336699
                // becomes 0xff336699.
                final Integer toolbarColor = colorContext.getColor(R.color.primaryColor) | 0xff000000;
                final SparseArray<Bundle> colorSchemes = new SparseArray<>();
                final Bundle colorBundle = new Bundle();
                if (toolbarColor != null) {
                    colorBundle.putInt("android.support.customtabs.extra.TOOLBAR_COLOR", toolbarColor);
                }
                colorSchemes.put(2, colorBundle);
                // A null SESSION binder is still added, because Custom Tabs browsers treat the
                // presence of this key as a Custom Tab request.
                if (!intent.hasExtra("android.support.customtabs.extra.SESSION")) {
                    final Bundle sessionBundle = new Bundle();
                    sessionBundle.putBinder("android.support.customtabs.extra.SESSION", null);
                    intent.putExtras(sessionBundle);
                }
                intent.putExtra("android.support.customtabs.extra.EXTRA_ENABLE_INSTANT_APPS", true);
                final Bundle schemeBundle = new Bundle();
                schemeBundle.putSparseParcelableArray("androidx.browser.customtabs.extra.COLOR_SCHEME_PARAMS", colorSchemes);
                intent.putExtras(schemeBundle);
                intent.putExtra("androidx.browser.customtabs.extra.SHARE_STATE", 2);
                final Context context = owner.getContext();
                final AppConfig appConfig = AppConfig.getInstance();
                // testMode is a static flag read through the instance; it picks the dev host over
                // the production host.
                intent.setData(Uri.parse(appConfig.testMode
                        ? "https://dev.service.example/accstatus/cust-service"
                        : "https://service.example/accstatus/cust-service"));
                context.startActivity(intent, null);
                break;

            case 5:
                final String appPackageName = owner.getActivity().getPackageName(); // getPackageName() from Context or Activity object
                try {
                    // Tries the store app's market: scheme first; if no app handles it, falls back
                    // to the web listing for the same package.
                    owner.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    owner.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
                }
                break;

            case 7:
                // Rows 7 to 9 share one handler that receives the row position to choose its
                // action.
                InfoFragment.onCertItemClicked(owner, 7);

                break;
            case 8:
                InfoFragment.onCertItemClicked(owner, 8);
                break;
            case 9:
                InfoFragment.onCertItemClicked(owner, 9);
                break;

        }
    }
}
