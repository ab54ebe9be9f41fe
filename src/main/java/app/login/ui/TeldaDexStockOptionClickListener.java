/*
 * Decides what a tap on the stock-option entry does, using session state held by the
 * SessionManager singleton. Each tap first logs an analytics event. When auto-save is off, the tap
 * either stores a pending TeldadexActivity intent and starts biometric login, or asks the user to
 * log in and switches the drawer to item 2. When auto-save is on, TeldadexActivity opens with
 * UrlType 5 only if retryCount is 2 and CommonUtils reports orders; every other case shows a
 * message.
 */
package app.login.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import app.cert.SessionManager;
import app.http.CommonUtils;
import app.strings.StringHelpers;

import com.velrilio.capitalmobiwizard.MainActivity;
import com.velrilio.capitalmobiwizard.R;
import com.velrilio.capitalmobiwizard.teldadex.TeldadexActivity;

/**
 * Handles button click for online bill feature.
 */
public class TeldaDexStockOptionClickListener implements View.OnClickListener {

    private final HomeFragment fragment;

    public TeldaDexStockOptionClickListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        Bundle bundle = new Bundle();
        bundle.putString("stockOption", "1");
        fragment.analytics.logEvent("android_股票選擇權", bundle);
        if (!SessionManager.getInstance().autoSaveEnabled) {
            if (fragment.bioLoginActive) {
                // The intent is only stored on the fragment here, and this method never starts it.
                fragment.homeIntent = new Intent(fragment.getActivity(), TeldadexActivity.class);
                fragment.homeIntent.putExtra("UrlType", 5);
                HomeFragment.initBiometric(fragment);
            } else {
                StringHelpers.showToast(fragment, "請先登入示範會員帳號", 0);
                MainActivity.instance.drawerAdapter.selectItem(2);
            }
        } else if (SessionManager.getInstance().retryCount != 2) {
            StringHelpers.showToast(fragment, "抱歉，該功能限制舊戶使用", 0);
        } else if (CommonUtils.hasOrders()) {
            Intent onlineIntent = new Intent(fragment.getActivity(), TeldadexActivity.class);
            onlineIntent.putExtra("UrlType", 5);
            fragment.startActivityForResult(onlineIntent, 0);
        } else {
            Handler handler = fragment.handler;
            // Passes the No_Token_info text to the fragment's handler as message 2001 with arg1
            // set to 1. How the text is shown depends on that handler.
            handler.sendMessage(
                    handler.obtainMessage(2001, 1, 0, fragment.getString(R.string.No_Token_info)));
        }
    }
}
