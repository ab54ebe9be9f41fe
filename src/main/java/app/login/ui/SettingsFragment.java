/*
 * Shows the settings screen, whose single switch is restored from the stored "screenShot" value;
 * ScreenshotSwitchListener applies each change to the window and saves it.
 */
package app.login.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;

import androidx.fragment.app.Fragment;

import com.velrilio.capitalmobiwizard.R;

import app.cert.AppConfig;
import app.cert.SessionManager;

public class SettingsFragment extends Fragment {
    public View rootView;
    public Switch screenshotSwitch;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SessionManager.getInstance();

        getActivity().setTitle("設定");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_settings, container, false);
        this.screenshotSwitch = (Switch) this.rootView.findViewById(R.id.AccountManagement_switch_screenshot);
        // The listener is attached before the saved value is applied, so a saved true fires it at
        // once and clears FLAG_SECURE. A saved false on the still unchecked switch is no change,
        // so nothing fires and the window flags stay as they were.
        this.screenshotSwitch.setOnCheckedChangeListener(new ScreenshotSwitchListener(this));

        boolean screenshot = AppConfig.getInstance().getBoolean2("screenShot", false, false);
        this.screenshotSwitch.setChecked(screenshot);

        return this.rootView;
    }
}
