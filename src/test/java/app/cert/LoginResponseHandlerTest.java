/*
 * Runs LogInCenter.login against two servers and checks which LoginCallback method each reply
 * leads to. One is a full broker from Broker.start; the other is a LocalGateway that answers the
 * portal path with a canned JSON reply. The callback turns every call into a string that starts
 * with a code number and appends it to a synchronized list. Each check clears the list, starts a
 * login, polls until the list is non-empty and compares the first entry. Empty key and cert files
 * in the certificate directory stand for certificates on the device and change which callback the
 * same reply code leads to.
 */
package app.cert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.http.CommonUtils;
import app.http.OrderCache;

import com.velrilio.capitalmobiwizard.main.LogInCenter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import broker.BrokerServer;

import testsupport.Broker;
import testsupport.LocalGateway;

/** J5: the login reply codes as LogInCenter.login attaches LoginResponseHandler to its request. */
@RunWith(RobolectricTestRunner.class)
public class LoginResponseHandlerTest {

    /**
     * The path the gateway is armed to answer in login().
     */
    static final String PORTAL = "/SRVGWPortal.ashx";
    final Context context = RuntimeEnvironment.getApplication();
    /**
     * Synchronized so the callback and the polling in Broker.await can touch the list from
     * different threads.
     */
    final List<String> events = Collections.synchronizedList(new ArrayList<>());
    /**
     * onLoginRequest records the ID it is handed and the certificate flag; onWarning and
     * onLoginError record the error text, which the assertions compare word for word.
     */
    final LogInCenter.LoginCallback callback = new LogInCenter.LoginCallback() {
        @Override public void onWarning(String sessionId, String errors) { events.add("1001 " + errors); }
        @Override public void onLoginSuccess() { events.add("1000"); }
        @Override public void onLogout() { events.add("1007"); }
        @Override public void onLoginRequest(String id, String pwd, boolean cert) { events.add("1010 " + id + " " + cert); }
        @Override public void onLoginError(String sessionId, String errors) { events.add("1009 " + sessionId + " " + errors); }
        @Override public void onSessionTimeout() { events.add("1008"); }
    };

    @Before
    public void setUp() {
        AppConfig.getInstance().cacheFile = context.getFilesDir();
    }

    /**
     * Returns only the first callback. A null reply leaves the gateway unarmed for the portal
     * path, which reaches the failure branch.
     */
    String login(LocalGateway gw, String reply, boolean silent) {
        events.clear();
        if (reply != null) {
            gw.reply(PORTAL, reply);
        }
        // The ID goes in padded with spaces and in lower case; the checks below expect the
        // callback to see "a123456789" and the session to hold "A123456789".
        new LogInCenter(callback).login(silent, " a123456789 ", "p@ss 1", context);
        Broker.await(() -> !events.isEmpty());
        return events.get(0);
    }

    /**
     * SessionID is spliced in unquoted, so passing "null" yields a JSON null, and a string session
     * would need its own quotes. The three Authority entries carry market types 001, 010 and 002
     * with accounts 1111111, 2222222 and 3333333.
     */
    static String reply(String code, String message, String session) {
        return "{\"Code\":\"" + code + "\",\"Message\":\"" + message + "\",\"datas\":{\"CustClass\":\"A\",\"SessionID\":" + session
                + ",\"Authority\":[{\"MarketType\":\"001\",\"Unit\":\"9A00\",\"Acno\":\"1111111\",\"OrderType\":\"3\"},"
                + "{\"MarketType\":\"010\",\"Unit\":\"F021\",\"Acno\":\"2222222\",\"OrderType\":\"7\"},"
                + "{\"MarketType\":\"002\",\"Unit\":\"F001\",\"Acno\":\"3333333\",\"OrderType\":\"1\"}]}}";
    }

    /**
     * The file sits in the private directory named by CertCenter.certDirName. Its name is the
     * SHA-256 hex of the trimmed lower-case ID plus ext; these are the files whose presence the
     * tests toggle.
     */
    File certFile(String ext) {
        CertCenter.getInstance().context = context;
        return new File(context.getDir(CertCenter.certDirName, Context.MODE_PRIVATE), CommonUtils.sha256Hex("a123456789") + ext);
    }

    @Test
    public void theServersRepliesOpenTheSession() throws Exception {
        try (BrokerServer broker = Broker.start()) {
            // No certificate on the device: 508 opens the session and asks for the certificate flow.
            events.clear();
            new LogInCenter(callback).login(false, " a123456789 ", "pw1234", context);
            Broker.await(() -> !events.isEmpty());
            // The true flag asks the caller for the certificate flow.
            assertEquals("1010 a123456789 true", events.get(0));
            SessionManager session = SessionManager.getInstance();
            // The broker records the new session under the upper-cased ID, and the session
            // singleton keeps the same account.
            assertEquals("A123456789", broker.store.sessions.get(session.sessionId));
            assertEquals("A123456789", session.userAccount);
            OrderCache orders = session.httpSettings;
            // Two orders are kept from the broker's reply, one reaching tsOrders and one reaching
            // tfOrders, each checked by its account number.
            assertEquals(2, orders.allOrders.size());
            assertEquals("1111111", orders.tsOrders.get(0).accountNo);
            assertEquals("2222222", orders.tfOrders.get(0).accountNo);

            // Certificate files that can't sign: 508 again, which with files on the device logs in.
            certFile(".key").createNewFile();
            certFile(".cert").createNewFile();
            events.clear();
            new LogInCenter(callback).login(false, " a123456789 ", "pw1234", context);
            Broker.await(() -> !events.isEmpty());
            // With both files present, the same kind of reply ends in onLoginSuccess instead of a
            // certificate request.
            assertEquals("1000", events.get(0));
        }
    }

    @Test
    public void otherCodesEndInTheirMessages() throws Exception {
        try (LocalGateway gw = new LocalGateway().point()) {
            // Code 000 with a null SessionID is reported as a warning about the missing token, not
            // as a success.
            assertEquals("1001 密碼主機異常:無token資訊", login(gw, reply("000", "", "null"), false));
            // The files are created so the 602 reply can be seen removing them.
            certFile(".key").createNewFile();
            certFile(".cert").createNewFile();
            // 602 asks for the certificate flow with the flag false and deletes both certificate
            // files.
            assertEquals("1010 a123456789 false", login(gw, reply("602", "憑證已撤銷", "null"), false));
            assertFalse(certFile(".key").exists());
            assertFalse(certFile(".cert").exists());
            // The same 300 reply ends in onLogout on a silent login and in a warning carrying the
            // server's message otherwise.
            assertEquals("1007", login(gw, reply("300", "重複登入", "null"), true));
            assertEquals("1001 重複登入", login(gw, reply("300", "重複登入", "null"), false));
            // 002 maps to a session timeout; 105 passes the server's message through as a warning.
            assertEquals("1008", login(gw, reply("002", "逾時", "null"), false));
            assertEquals("1001 密碼錯誤", login(gw, reply("105", "密碼錯誤", "null"), false));
            // An empty code with no message gives the generic failure text.
            assertEquals("1001 登入失敗", login(gw, "{\"Code\":\"\"}", false));
        }
        // A fresh gateway given no reply: login falls back to the other generic text and reports
        // exactly once.
        try (LocalGateway gw = new LocalGateway().point()) {
            assertEquals("1001 登入失敗，請稍候再試。", login(gw, null, false));
            assertTrue(events.size() == 1);
        }
    }
}
