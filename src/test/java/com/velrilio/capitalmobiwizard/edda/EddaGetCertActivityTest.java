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
import com.welnotix.twid.client.TwidBrowserClient;
import com.welnotix.twid.client.TwidCrypto;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import testsupport.Broker;

/**
 * The TWID certificate page (EddaGetCertActivity). Its WebView runs no page here, so the tests do
 * the page's part as its script would: the bridge's own MakeCSR, the page's server (the broker's
 * CA) signing the CSR, the bridge's own ImportCert; then the app's TwidWebHelper finds the signer.
 */
@RunWith(RobolectricTestRunner.class)
public class EddaGetCertActivityTest {

    public static final String COM = "YOUR_TWID_ID";
    public static final String PIN = "246810";
    private static final Pattern ANSWER = Pattern.compile(
            "^(\\w+)\\((\"(?:[^\"\\\\]|\\\\.)*\"),(\"(?:[^\"\\\\]|\\\\.)*\"),\"(?:[^\"\\\\]|\\\\.)*\",(.*)\\)$", Pattern.DOTALL);
    private static int calls;

    @Before
    public void fresh() throws Exception {
        FakeAndroidKeyStore.install();
    }

    public interface PageCall {
        void run(String callbackName) throws Exception;
    }

    /** Calls the bridge as the page's script would; the callback's code, message and JSON (code first, under "code"). */
    public static JSONObject bridge(ShadowWebView web, PageCall call) throws Exception {
        String cb = "onTwid" + (++calls);
        call.run(cb);
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            String js = web.getLastEvaluatedJavascript();
            if (js != null && js.startsWith(cb + "(")) {
                Matcher m = ANSWER.matcher(js);
                assertTrue(js, m.matches());
                String arg = m.group(4);
                JSONObject json = arg.startsWith("JSON.stringify(")
                        ? new JSONObject(arg.substring("JSON.stringify(".length(), arg.length() - 1)) : new JSONObject();
                json.put("code", new JSONArray("[" + m.group(2) + "]").getString(0));
                json.put("msg", new JSONArray("[" + m.group(3) + "]").getString(0));
                return json;
            }
            Thread.sleep(5);
        }
        throw new AssertionError("no answer to " + cb);
    }

    /** A form POST to the broker's server, as a page's script would send it; the reply text. */
    public static String post(BrokerServer broker, String path, String... fields) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i + 1 < fields.length; i += 2) {
            form.append(form.length() == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(broker.url() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            in.transferTo(body);
        }
        return body.toString("UTF-8");
    }

    /**
     * The certificate page's part for its ID: a new key's CSR (the PIN remembered on the device),
     * the certificate that the page's server has the broker's CA sign, imported; the bridge's
     * answer to ImportCert.
     */
    public static JSONObject enrol(BrokerServer broker, EddaGetCertActivity page, String pin) throws Exception {
        return enrol(broker, page.certHelper.browserClient, shadowOf(page.webView), page.idNo, pin);
    }

    /** The same through a page's TWID bridge and WebView. */
    public static JSONObject enrol(BrokerServer broker, TwidBrowserClient mobile, ShadowWebView web, String id, String pin) throws Exception {
        JSONObject made = bridge(web, cb -> mobile.MakeCSR(2048, COM, id, PIN, 2, cb));
        assertEquals(made.getString("msg"), "0", made.getString("code"));
        String cert = post(broker, "WebForm1.aspx", "idno", id, "csr", made.getString("csr"));
        return bridge(web, cb -> mobile.ImportCert(COM, id, pin, cert, cb));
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
            JSONObject refused = enrol(broker, page, "999999");
            assertTrue(refused.getString("msg"), !refused.getString("code").equals("0"));

            JSONObject imported = enrol(broker, page, PIN);
            assertEquals(imported.getString("msg"), "0", imported.getString("code"));
            String serial = imported.getString("sn");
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
