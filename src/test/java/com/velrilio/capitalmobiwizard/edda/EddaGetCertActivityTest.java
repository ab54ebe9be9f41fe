package com.velrilio.capitalmobiwizard.edda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import app.cert.TwidWebHelper;

import broker.BrokerServer;
import broker.CertificateAuthority;

import com.velrilio.capitalmobiwizard.FakeAndroidKeyStore;
import com.welnotix.twid.client.TwidCrypto;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.Broker;
import testsupport.TwidPage;

/**
 * The TWID certificate page (EddaGetCertActivity). Its WebView runs no page here, so the tests do
 * the page's part as its script would: the bridge's own MakeCSR, the page's server (the broker's
 * CA) signing the CSR, the bridge's own ImportCert; then the app's TwidWebHelper finds the signer.
 */
@RunWith(RobolectricTestRunner.class)
public class EddaGetCertActivityTest {

    public static final String PIN = "246810";

    @Before
    public void fresh() throws Exception {
        FakeAndroidKeyStore.install();
    }

    /** What a TwidCrypto.ResultHandler received. */
    static final class Result implements TwidCrypto.ResultHandler {
        volatile String code;
        Map<String, String> values;

        @Override
        public void onResult(String code, String message, Map<String, String> values) {
            this.values = values;
            this.code = code;
        }
    }

    @Test
    public void thePagesCsrIsSignedByTheBrokersCaImportedAndThenFoundAsSigner() throws Exception {
        try (BrokerServer broker = Broker.start()) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), EddaGetCertActivity.class).putExtra("ID", "F223456786");
            EddaGetCertActivity page = Robolectric.buildActivity(EddaGetCertActivity.class, intent).setup().get();
            assertEquals("https://test-eddaidm.example/WebForm1.aspx?idno=F223456786", shadowOf(page.webView).getLastLoadedUrl());

            // A PIN other than the key's: the bridge refuses the import.
            TwidPage twid = new TwidPage(page);
            String first = TwidPage.webForm1(broker, "F223456786", twid.csr("F223456786", PIN, 2, ""));
            TwidPage.Answer refused = twid.importCert("F223456786", "999999", first);
            assertTrue(refused.msg, !refused.code.equals("0"));

            String second = TwidPage.webForm1(broker, "F223456786", twid.csr("F223456786", PIN, 2, ""));
            TwidPage.Answer imported = twid.importCert("F223456786", PIN, second);
            assertEquals(imported.msg, "0", imported.code);
            String serial = imported.json.getString("sn");
            assertEquals("F223456786", CertificateAuthority.commonName(broker.ca.find(serial)));

            // Back to the flow that opened the page: result 4001; then the signer is found.
            page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            assertEquals(4001, shadowOf(page).getResultCode());
            assertTrue(page.isFinishing());
            Result found = new Result();
            TwidWebHelper.getInstance(page).selectSigner("F223456786", page, found);
            Broker.await(() -> found.code != null);
            assertEquals("0", found.code);
        }
    }
}
