/*
 * Signs a member in with a BrokerServer, opens drawer item 2, and checks the member area of
 * LoginFragment. One test logs out and expects a new SessionManager instance, the login tab back
 * and one drawer row fewer. The other turns on biometric login with an accepted-finger result fed
 * to the callback, then logs out. It logs in again through the child login page's biometric
 * button. The server must then hold one more session, its last password login must carry code
 * "000", and the session must have the same ID.
 */
package app.login.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.hardware.biometrics.BiometricManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.biometric.BiometricPrompt;
import androidx.fragment.app.Fragment;

import app.cert.AppConfig;
import app.cert.SessionManager;

import broker.BrokerServer;

import com.velrilio.capitalmobiwizard.MainActivity;
import com.velrilio.capitalmobiwizard.R;
import com.velrilio.capitalmobiwizard.navigation.LoginContentFragment;

import javax.crypto.Cipher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import testsupport.Broker;

/** The member area of the drawer's login screen: the masked ID, biometric login on and off, logout. */
@RunWith(RobolectricTestRunner.class)
public class LoginFragmentTest {

    /**
     * Recreated by start() before each test. screen() reads whichever fragment is in its
     * container.
     */
    MainActivity activity;

    @Before
    public void start() throws Exception {
        Broker.processStart();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    LoginFragment screen() {
        return (LoginFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** What the device's sensor hands back when the finger is accepted: the prompt's own cipher. */
    static BiometricPrompt.AuthenticationResult finger(int mode) {
        // The result is built by reflection around a CryptoObject that wraps the app's cipher in
        // the given mode. Enrolling passes encrypt mode and logging in passes decrypt mode.
        return ReflectionHelpers.callConstructor(BiometricPrompt.AuthenticationResult.class,
                ClassParameter.from(BiometricPrompt.CryptoObject.class, new BiometricPrompt.CryptoObject(app.util.CommonUtils.getCipher(mode))),
                ClassParameter.from(int.class, BiometricPrompt.AUTHENTICATION_RESULT_TYPE_BIOMETRIC));
    }

    @Test
    public void logoutDropsTheSessionAndGivesBackTheLoggedOutDrawer() throws Exception {
        try (BrokerServer broker = Broker.start()) {
            Broker.signIn(activity, "A123456789", "pw1234", "1980", "1", "2");
            SessionManager member = SessionManager.getInstance();
            // Counted while logged in, so logout can be shown to remove exactly one row.
            int memberRows = activity.drawerAdapter.getItemCount();
            activity.drawerAdapter.selectItem(2);
            ShadowLooper.idleMainLooper();
            LoginFragment fragment = screen();
            // Only the first six characters of the ID are shown, and the rest are masked.
            assertEquals("A12345****", ((TextView) fragment.getView().findViewById(R.id.login_txt_login_id)).getText().toString());

            fragment.logoutButton.performClick();
            ShadowLooper.idleMainLooper();
            // Logout replaces the SessionManager singleton, so the reference held before it must
            // differ.
            assertNotSame(member, SessionManager.getInstance());
            assertFalse(SessionManager.getInstance().autoSaveEnabled);
            assertEquals(View.GONE, fragment.logoutLayout.getVisibility());
            assertEquals(View.VISIBLE, fragment.loginTab.getVisibility());
            assertEquals(memberRows - 1, activity.drawerAdapter.getItemCount());
        }
    }

    @Test
    public void biometricLoginIsSetUpWithTheSensorThenLogsInAgainSigned() throws Exception {
        ((ShadowBiometricManager) Shadow.extract(activity.getSystemService(BiometricManager.class))).setCanAuthenticate(true);
        try (BrokerServer broker = Broker.start()) {
            Broker.signIn(activity, "A123456789", "pw1234", "1980", "1", "2");
            activity.drawerAdapter.selectItem(2);
            ShadowLooper.idleMainLooper();
            LoginFragment fragment = screen();
            // Visible because the shadow biometric manager reports that the device can
            // authenticate.
            assertEquals(View.VISIBLE, fragment.bioSwitch.getVisibility());

            // The ID is not saved yet: the app asks to save it, then the sensor takes the finger.
            fragment.bioSwitch.setChecked(true);
            AlertDialog save = (AlertDialog) ShadowDialog.getLatestDialog();
            save.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            // Calls the callback with an accepted finger in encrypt mode. The saved ID is checked
            // below through getBioLoginId.
            fragment.authCallback.onAuthenticationSucceeded(finger(Cipher.ENCRYPT_MODE));
            ShadowLooper.idleMainLooper();
            assertTrue(AppConfig.getInstance().isBioLogin());
            assertFalse(AppConfig.getInstance().getBioLoginId("A123456789").isEmpty());

            fragment.logoutButton.performClick();
            ShadowLooper.idleMainLooper();
            // Sessions already on the server, to show that the biometric login adds one.
            int logins = broker.store.sessions.size();
            LoginContentFragment member = null;
            // Picks the child login page whose loginType is 2. If none has that type, member stays
            // null and the next lines fail.
            for (Fragment page : fragment.getChildFragmentManager().getFragments()) {
                if (page instanceof LoginContentFragment && ((LoginContentFragment) page).loginType == 2) {
                    member = (LoginContentFragment) page;
                }
            }
            LoginContentFragment login = member;
            assertEquals(View.VISIBLE, login.bioButton.getVisibility());
            login.bioButton.performClick();
            ShadowLooper.idleMainLooper();
            // Decrypt mode reads the saved ID back for the login, so the session's userAccount
            // below must equal it.
            login.biometricCallback.onAuthenticationSucceeded(finger(Cipher.DECRYPT_MODE));
            // autoSaveEnabled is false right after logout, so its turning true marks the end of
            // the new login.
            Broker.await(() -> SessionManager.getInstance().autoSaveEnabled);
            assertEquals(logins + 1, broker.store.sessions.size());
            assertTrue(broker.lastLog("/Common/Login/Password").contains("\"Code\":\"000\""));
            assertEquals("A123456789", SessionManager.getInstance().userAccount);
        }
    }
}
