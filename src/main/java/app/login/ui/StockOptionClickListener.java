/*
 * Logs an analytics event and opens the stock option help page with an ACTION_VIEW intent.
 * AppConfig.testMode chooses between the development host and the production host.
 */
package app.login.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import app.cert.AppConfig;

public class StockOptionClickListener implements View.OnClickListener {
    public final HomeFragment homeFragment;

    public StockOptionClickListener(HomeFragment fragment) {
        this.homeFragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Bundle optionsType = new Bundle();
        optionsType.putString("stockOption", "1");
        homeFragment.analytics.logEvent("android_了解股權選擇權", optionsType);

        String url;
        // Only the host differs between the two URLs. Both keep the same path and the
        // source=android query.
        if (AppConfig.testMode) {
            url = "https://dev-www.broker.example/ExtProduct/Program/OPT/QA.html?source=android";
        } else {
            url = "https://www.broker.example/ExtProduct/Program/OPT/QA.html?source=android";
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        homeFragment.startActivity(intent);
    }
}
