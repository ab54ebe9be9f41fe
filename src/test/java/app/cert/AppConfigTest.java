/*
 * Checks under Robolectric that setting up MainActivity moves the login id and the per-user
 * biometric entries from the default preferences into AppConfig's encrypted store, marks the move
 * with NewSharedPreferences, and that later writes never show up as plain text in the encrypted
 * file. FakeAndroidKeyStore.install() runs before the activity is built, since the move happens
 * during its setup.
 */
package app.cert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.velrilio.capitalmobiwizard.FakeAndroidKeyStore;
import com.velrilio.capitalmobiwizard.MainActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/** The app's own rule at start: the account keys move from the plain into the encrypted preferences, once. */
@RunWith(RobolectricTestRunner.class)
public class AppConfigTest {

    @Test
    public void startupMovesAccountKeysIntoEncryptedPreferences() throws Exception {
        FakeAndroidKeyStore.install();
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences plain = PreferenceManager.getDefaultSharedPreferences(context);
        // Seeds the old plain layout; commit() rather than apply() makes the writes land before
        // the activity starts.
        plain.edit().putString("loginID", "A123456789").putString("bioLoginIDA123456789", "B-TOKEN")
                .putBoolean("bioHintA123456789", true).putBoolean("bioLogin", true).commit();

        Robolectric.buildActivity(MainActivity.class).setup();
        AppConfig config = AppConfig.getInstance();

        assertEquals("A123456789", config.getLoginId());
        assertEquals("B-TOKEN", config.getBioLoginId("A123456789"));
        assertTrue(config.getBoolean2("bioHintA123456789", false, true));
        assertTrue(config.isBioLogin());
        // The moved keys must be gone from the plain store, not just copied.
        assertFalse(plain.contains("loginID"));
        assertFalse(plain.contains("bioLoginIDA123456789"));
        assertFalse(plain.contains("bioHintA123456789"));
        assertTrue(plain.getBoolean("NewSharedPreferences", false));

        // After the move, updates and removals go through AppConfig only.
        config.setLoginId("Z987654321");
        config.removeBioLoginId("A123456789");
        assertEquals("Z987654321", config.getLoginId());
        assertEquals("", config.getBioLoginId("A123456789"));
        // The old loginID key must stay absent from the store getPref reads with false, even after
        // setLoginId.
        assertNull(config.getPref("loginID", null, false));
        File stored = new File(context.getApplicationInfo().dataDir, "shared_prefs/com.velrilio.capitalmobiwizard.new.xml");
        // Writing a throwaway key with commit() forces the encrypted file onto disk before it is
        // read as text.
        config.encryptedPrefs.edit().putBoolean("flush", true).commit();
        String file = new String(Files.readAllBytes(stored.toPath()), StandardCharsets.UTF_8);
        // Neither the new id nor the key name may appear in plain form in the encrypted
        // preferences file.
        assertFalse(file.contains("Z987654321"));
        assertFalse(file.contains("loginID"));
    }
}
