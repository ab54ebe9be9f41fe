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

import javax.crypto.Cipher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.LocalGateway;

/** J2 URL catalogue with its test-mode host settings; J3 plain and encrypted preferences. */
@RunWith(RobolectricTestRunner.class)
public class AppConfigTest {

    @Test
    public void urlCatalogueFollowsTestModeHostSettings() throws Exception {
        AppConfig config = AppConfig.getInstance();
        config.prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        AppConfig.testMode = false;
        assertEquals("https://apgateway.broker.example/Service/S0001.ashx", config.getServiceUrl(1));
        assertEquals("https://apgateway.broker.example/Service/S06001.ashx", config.getSubServiceUrl(33));
        assertEquals("https://goplus.broker.example/EStock/ashx/GatewayASHXIDImg.ashx", config.getGatewayUrl(7));
        assertEquals("https://goplus.broker.example/SRVGWPortal.ashx", app.strings.StringHelpers.appendFieldValue(config, new StringBuilder(), "SRVGWPortal.ashx"));

        AppConfig.testMode = true;
        assertEquals("https://test-apgateway.broker.example/Service/S0023.ashx", config.getServiceUrl(23));
        assertEquals("https://dev-goplus.broker.example/Form/Credit/risk2.html", config.getRiskUrl(2));

        try (LocalGateway gw = new LocalGateway().point()) {
            String host = gw.url();
            assertEquals(host + "Service/S0001.ashx", config.getServiceUrl(1));
            assertEquals(host + "Service/S0022.ashx", config.getServiceUrl(22));
            assertEquals(host + "Service/S0039.ashx", config.getSubServiceUrl(15));
            assertEquals(host + "E-Account/ashx/GatewayBinaryIDASHX.ashx", config.getGatewayIdUrl(0));
        }
        assertFalse(AppConfig.testMode);
    }

    @Test
    public void startupMovesAccountKeysIntoEncryptedPreferences() throws Exception {
        FakeAndroidKeyStore.install();
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences plain = PreferenceManager.getDefaultSharedPreferences(context);
        plain.edit().putString("loginID", "A123456789").putString("bioLoginIDA123456789", "B-TOKEN")
                .putBoolean("bioHintA123456789", true).putBoolean("bioLogin", true).commit();

        Robolectric.buildActivity(MainActivity.class).setup();
        AppConfig config = AppConfig.getInstance();

        assertEquals("A123456789", config.getLoginId());
        assertEquals("B-TOKEN", config.getBioLoginId("A123456789"));
        assertTrue(config.getBoolean2("bioHintA123456789", false, true));
        assertTrue(config.isBioLogin());
        assertFalse(plain.contains("loginID"));
        assertFalse(plain.contains("bioLoginIDA123456789"));
        assertFalse(plain.contains("bioHintA123456789"));
        assertTrue(plain.getBoolean("NewSharedPreferences", false));

        config.setLoginId("Z987654321");
        config.removeBioLoginId("A123456789");
        assertEquals("Z987654321", config.getLoginId());
        assertEquals("", config.getBioLoginId("A123456789"));
        assertNull(config.getPref("loginID", null, false));
        File stored = new File(context.getApplicationInfo().dataDir, "shared_prefs/com.velrilio.capitalmobiwizard.new.xml");
        config.encryptedPrefs.edit().putBoolean("flush", true).commit();
        String file = new String(Files.readAllBytes(stored.toPath()), StandardCharsets.UTF_8);
        assertFalse(file.contains("Z987654321"));
        assertFalse(file.contains("loginID"));
    }

    @Test
    public void biometricPasswordCipherKeepsItsIvInPlainPreferences() throws Exception {
        FakeAndroidKeyStore.install();
        AppConfig config = AppConfig.getInstance();
        config.prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

        byte[] sealed = app.util.CommonUtils.getCipher(Cipher.ENCRYPT_MODE).doFinal("p@ss 1".getBytes(StandardCharsets.UTF_8));
        assertFalse(config.getPasswordIv().isEmpty());
        byte[] opened = app.util.CommonUtils.getCipher(Cipher.DECRYPT_MODE).doFinal(sealed);
        assertEquals("p@ss 1", new String(opened, StandardCharsets.UTF_8));
    }
}
