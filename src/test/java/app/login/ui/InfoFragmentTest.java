package app.login.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.ListView;

import app.cert.AppConfig;
import app.cert.SessionManager;

import com.google.firebase.provider.FirebaseInitProvider;
import com.velrilio.capitalmobiwizard.FakeAndroidKeyStore;
import com.velrilio.capitalmobiwizard.MainActivity;
import com.velrilio.capitalmobiwizard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** About: five taps on the version row ask to turn on test mode, which then shows the test URL screen. */
@RunWith(RobolectricTestRunner.class)
public class InfoFragmentTest {

    @Test
    public void fiveTapsOnTheVersionRowTurnOnTestMode() {
        FakeAndroidKeyStore.install();
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        SessionManager.clearInstance();
        AppConfig.testMode = false;
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            activity.drawerAdapter.selectItem(3);
            ShadowLooper.idleMainLooper();
            InfoFragment fragment = (InfoFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
            ListView list = fragment.getView().findViewById(R.id.info_listView);
            Dialog before = ShadowDialog.getLatestDialog();
            for (int tap = 1; tap <= 4; tap++) {
                list.performItemClick(null, 3, 3);
            }
            assertEquals(before, ShadowDialog.getLatestDialog());

            list.performItemClick(null, 3, 3);
            AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(ask.isShowing());
            assertFalse(AppConfig.testMode);
            ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            assertTrue(AppConfig.testMode);
            assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof TestUrlFragment);
        } finally {
            AppConfig.testMode = false;
        }
    }
}
