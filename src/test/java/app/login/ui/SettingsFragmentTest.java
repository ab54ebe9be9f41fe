/*
 * Checks that the settings screen's screenshot switch turns the window secure flag on and off,
 * both on the open main activity and on a newly built hub activity. The test installs the key
 * store and starts Firebase first. It stores the screenshot preference as false so the block is on
 * at start, then opens settings through drawer item 4. It clicks the switch twice, expecting the
 * flag cleared and then set again each time.
 */
package app.login.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.WindowManager;
import android.widget.CompoundButton;

import app.cert.AppConfig;

import com.google.firebase.provider.FirebaseInitProvider;
import com.velrilio.capitalmobiwizard.FakeAndroidKeyStore;
import com.velrilio.capitalmobiwizard.MainActivity;
import com.velrilio.capitalmobiwizard.OpenOptionActivity;
import com.velrilio.capitalmobiwizard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Settings: the screenshot switch lifts the screen block here and on every screen opened after it. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    /**
     * FLAG_SECURE is one bit in the window's flags, so masking it and comparing with zero reads
     * the block independently of every other flag.
     */
    private static boolean secure(Activity activity) {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0;
    }

    @Test
    public void screenshotSwitchAllowsOrBlocksScreenshots() {
        FakeAndroidKeyStore.install();
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Stored before settings opens so the switch starts off, the window starts secure, and the
        // first click is the one that lifts the block.
        AppConfig.getInstance().putBoolean("screenShot", false, false);
        activity.drawerAdapter.selectItem(4);
        // Drawer selection commits the fragment through the main looper; without idling,
        // findFragmentById would not yet return the settings fragment.
        ShadowLooper.idleMainLooper();
        SettingsFragment fragment = (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        CompoundButton screenshots = fragment.getView().findViewById(R.id.AccountManagement_switch_screenshot);
        assertTrue(secure(activity));

        screenshots.performClick();
        assertEquals(false, secure(activity));
        // An activity built after the click reads the setting as it starts, so this proves the
        // choice was kept and not only applied to the open window.
        assertEquals(false, secure(Robolectric.buildActivity(OpenOptionActivity.class).setup().get()));

        screenshots.performClick();
        assertTrue(secure(activity));
        assertTrue(secure(Robolectric.buildActivity(OpenOptionActivity.class).setup().get()));
    }
}
