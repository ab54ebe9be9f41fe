/*
 * Tests the About screen of MainActivity, reached through drawer item 3. Tapping the version row
 * five times brings up a confirm dialog that switches AppConfig.testMode on and opens
 * TestUrlFragment. Its two URLs are saved one at a time, and with both set the screen moves on to
 * LoginFragment. The other tests sign a member in with a BrokerServer, then renew a near-expiry
 * certificate from About and upload the logs as a zip that the server keeps.
 */
package app.login.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.ListView;

import app.cert.AppConfig;
import app.cert.CertCenter;

import broker.BrokerServer;

import com.velrilio.capitalmobiwizard.MainActivity;
import com.velrilio.capitalmobiwizard.R;

import java.io.ByteArrayInputStream;
import java.util.zip.ZipInputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import testsupport.Broker;
import testsupport.Screens;

/** About: the test environment by five taps with its URLs, the certificate's state and renewal, the log upload. */
@RunWith(RobolectricTestRunner.class)
public class InfoFragmentTest {

    /**
     * Built fresh for each test by start(), and opened on About by about().
     */
    MainActivity activity;

    @Before
    public void start() throws Exception {
        Broker.processStart();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    InfoFragment about() {
        // Drawer item 3 puts About in the container. Idling the looper finishes the transaction
        // before the fragment is looked up.
        activity.drawerAdapter.selectItem(3);
        ShadowLooper.idleMainLooper();
        return (InfoFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void fiveTapsOnTheVersionRowTurnOnTestModeWhoseUrlsAreSaved() throws Exception {
        ListView list = about().getView().findViewById(R.id.info_listView);
        // Holds whatever dialog exists after startup, so the test can show that four taps open no
        // new one.
        Dialog before = ShadowDialog.getLatestDialog();
        for (int tap = 1; tap <= 4; tap++) {
            // Position and id 3 address the version row.
            list.performItemClick(null, 3, 3);
        }
        assertEquals(before, ShadowDialog.getLatestDialog());

        list.performItemClick(null, 3, 3);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        // Test mode changes only when the positive button is pressed, not on the fifth tap.
        assertFalse(AppConfig.testMode);
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(AppConfig.testMode);
        TestUrlFragment urls = (TestUrlFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);

        try (BrokerServer broker = BrokerServer.start()) {
            urls.apGatewayUrlInput.setText(broker.url());
            // An empty GoPlus URL is refused with an alert. The gateway URL entered with it is
            // still applied, as the next assertion shows.
            urls.goPlusUrlInput.setText("");
            urls.goToTestButton.performClick();
            ShadowLooper.idleMainLooper();
            assertEquals("請輸入GoPlus測試區網址", Screens.message());
            assertEquals(broker.url(), AppConfig.getInstance().getBaseUrl());

            urls.goPlusUrlInput.setText(broker.url());
            urls.goToTestButton.performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(broker.url(), AppConfig.getInstance().getGoPlusBaseUrl());
            // Once the GoPlus URL is saved too, the container shows the login fragment.
            assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof LoginFragment);
        }
    }

    @Test
    public void aCertificateNearItsEndIsShownAndRenewed() throws Exception {
        try (BrokerServer broker = Broker.start()) {
            // This member's certificates run 20 days (seed data), so About offers the renewal.
            Broker.signIn(activity, "D222222220", "ya8888", "1988", "8", "8");
            // The serial issued during sign-in, used later to tell that renewal gave a new
            // certificate.
            String first = broker.members.certificates.get("D222222220").get("serial").getAsString();
            InfoFragment info = about();
            // Waits until About has filled more than ten rows and CertCenter.state is 3, as the
            // row taps below need.
            Broker.await(() -> info.infoItems.size() > 10 && CertCenter.getInstance().state == 3);
            ListView list = info.getView().findViewById(R.id.info_listView);

            // Row 7 shows the message asking to renew, compared here with the app's own string
            // resource.
            list.performItemClick(null, 7, 7);
            ShadowLooper.idleMainLooper();
            assertEquals(activity.getString(R.string.Cert_WantRenewCert), Screens.message());

            // Row 9 starts the renewal. The wait ends only when the server has a new serial and
            // the device's serial matches it, ignoring case.
            list.performItemClick(null, 9, 9);
            Broker.await(() -> !first.equals(broker.members.certificates.get("D222222220").get("serial").getAsString())
                    && CertCenter.getInstance().getCertSerial().equalsIgnoreCase(
                            broker.members.certificates.get("D222222220").get("serial").getAsString()));
            assertNotEquals(first, CertCenter.getInstance().getCertSerial());
        }
    }

    @Test
    public void theMembersLogsAreUploadedAsAZip() throws Exception {
        try (BrokerServer broker = Broker.start()) {
            Broker.signIn(activity, "A123456789", "pw1234", "1980", "1", "2");
            InfoFragment info = about();
            info.uploadLogButton.performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The upload is done once the server store holds a file and the success alert is
            // showing.
            Broker.await(() -> !broker.store.uploads.isEmpty() && "上傳成功".equals(Screens.message()));
            byte[] zip = broker.store.uploads.values().iterator().next();
            try (ZipInputStream entries = new ZipInputStream(new ByteArrayInputStream(zip))) {
                // Only the first entry is checked, by its name prefix.
                assertTrue(entries.getNextEntry().getName().startsWith("GO_plus_v1_"));
            }
        }
    }
}
