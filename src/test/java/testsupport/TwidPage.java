package testsupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import broker.BrokerServer;

import com.velrilio.capitalmobiwizard.edda.EddaGetCertActivity;
import com.welnotix.twid.client.TwidBrowserClient;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

/**
 * A TWID certificate page (EddaGetCertActivity's, or another page's TWID bridge) as its script
 * drives the bridge ("mobile"/"twidMobile"): each call names a JS callback, and the answer is the
 * callback JS the bridge evaluates in the WebView. The WebView runs no page here, so this is the
 * page's part: the bridge's own MakeCSREx, the page's POST of the CSR to its server (the broker's
 * stand-in, whose CA signs it), then the bridge's own ImportCert.
 */
public final class TwidPage {

    /** The app's TWID company id (TwidWebHelper). */
    public static final String COM = "YOUR_TWID_ID";
    private static final Pattern ANSWER = Pattern.compile(
            "^(\\w+)\\((\"(?:[^\"\\\\]|\\\\.)*\"),(\"(?:[^\"\\\\]|\\\\.)*\"),\"(?:[^\"\\\\]|\\\\.)*\",(.*)\\)$", Pattern.DOTALL);
    private static int calls;

    public final TwidBrowserClient mobile;
    public final ShadowWebView web;
    public String lastCsr;

    public TwidPage(EddaGetCertActivity activity) {
        this(activity.certHelper.browserClient, shadowOf(activity.webView));
    }

    public TwidPage(TwidBrowserClient mobile, ShadowWebView web) {
        this.mobile = mobile;
        this.web = web;
    }

    public interface Call {
        void run(String callbackName) throws Exception;
    }

    /** What a callback received: code, message and the JSON argument (null when '' was passed). */
    public static final class Answer {
        public String code;
        public String msg;
        public JSONObject json;
    }

    /** Calls the bridge as the page's script would: the callback's answer. */
    public Answer call(Call call) throws Exception {
        return answer(start(call));
    }

    /** Calls the bridge and leaves the answer to answer(cb) (a dialog may come first): the callback's name. */
    public String start(Call call) throws Exception {
        String cb = "onTwid" + (++calls);
        call.run(cb);
        return cb;
    }

    /** Waits for the callback JS the bridge evaluates for this call. */
    public Answer answer(String cb) throws Exception {
        long end = System.currentTimeMillis() + 60_000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            String js = web.getLastEvaluatedJavascript();
            if (js != null && js.startsWith(cb + "(")) {
                Matcher m = ANSWER.matcher(js);
                assertTrue(js, m.matches());
                Answer a = new Answer();
                a.code = new JSONArray("[" + m.group(2) + "]").getString(0);
                a.msg = new JSONArray("[" + m.group(3) + "]").getString(0);
                String arg = m.group(4);
                if (arg.startsWith("JSON.stringify(")) {
                    a.json = new JSONObject(arg.substring("JSON.stringify(".length(), arg.length() - 1));
                }
                return a;
            }
            Thread.sleep(5);
        }
        fail("no answer to " + cb);
        return null;
    }

    /** MakeCSREx for the ID (store option 0 ask, 1 cache, 2 remember the PIN): the CSR in base64. */
    public String csr(String id, String pin, int storeOption, String options) throws Exception {
        Answer made = call(cb -> mobile.MakeCSREx(2048, COM, id, pin, storeOption, options, cb));
        assertEquals(made.msg, "0", made.code);
        return lastCsr = made.json.getString("csr");
    }

    /** ImportCert of a certificate (base64) for the ID: the bridge's answer. */
    public Answer importCert(String id, String pin, String cert) throws Exception {
        return call(cb -> mobile.ImportCert(COM, id, pin, cert, cb));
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
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The page's POST of the CSR to its server, as WebForm1 does: the certificate (base64) or the server's error. */
    public static String webForm1(BrokerServer broker, String id, String csr) throws Exception {
        return post(broker, "WebForm1.aspx", "idno", id, "csr", csr);
    }

    /** The page's whole part for an ID: a new key's CSR, the certificate its server signs, imported. The certificate in base64. */
    public String enrol(BrokerServer broker, String id, String pin, int storeOption) throws Exception {
        String cert = webForm1(broker, id, csr(id, pin, storeOption, ""));
        Answer imported = importCert(id, pin, cert);
        assertEquals(imported.msg, "0", imported.code);
        return cert;
    }

    /**
     * The certificate page a screen opened for its result, as the user goes through it: the screen
     * stopped, the page's part for its ID (the PIN remembered), back, and the page's result to the
     * screen, which resumes.
     */
    public static void enrolFrom(ActivityController<? extends Activity> screen, Intent intent, BrokerServer broker, String pin) throws Exception {
        screen.pause().stop();
        EddaGetCertActivity page = Robolectric.buildActivity(EddaGetCertActivity.class, intent).setup().get();
        new TwidPage(page).enrol(broker, page.idNo, pin, 2);
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.restart().start();
        shadowOf(screen.get()).receiveResult(intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        screen.resume();
    }
}
