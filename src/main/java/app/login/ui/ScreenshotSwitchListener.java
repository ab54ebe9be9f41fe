/*
 * Applies and saves the settings screen's screenshot switch. On clears FLAG_SECURE from the host
 * window so screenshots are allowed, off sets it to block them, and either way the choice is
 * stored under "screenShot".
 */
package app.login.ui;

import android.view.WindowManager;
import android.widget.CompoundButton;

import java.util.Objects;

import app.cert.AppConfig;

public class ScreenshotSwitchListener implements CompoundButton.OnCheckedChangeListener {

    public final SettingsFragment settings;

    public ScreenshotSwitchListener(SettingsFragment settings) {
        this.settings = settings;
    }

    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {

            // requireNonNull throws if the fragment is no longer attached to an activity.
            Objects.requireNonNull(settings.getActivity()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
            AppConfig.getInstance().putBoolean("screenShot", true, false);
        } else {
            Objects.requireNonNull(settings.getActivity()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
            AppConfig.getInstance().putBoolean("screenShot", false, false);
        }
    }
}
