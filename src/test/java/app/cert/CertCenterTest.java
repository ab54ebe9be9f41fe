/*
 * Drives CertCenter end to end under Robolectric against either a full BrokerServer, which issues,
 * records and verifies certificates, or a LocalGateway that answers the gateway path with queued
 * replies. setUp gives the user two orders in SessionManager, so the activation spinner offers two
 * accounts. Each helper clears and re-fetches the CertCenter singleton after its server starts, so
 * the instance is built against that server. Outcomes reach the test as prefixed strings in shown
 * through the MessageSink, or as Handler messages for the web-page calls.
 */
package app.cert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.EditText;
import android.widget.Spinner;

import app.http.CommonUtils;
import app.http.HttpRequest;
import app.http.OrderRecord;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velrilio.capitalmobiwizard.R;
import com.velrilio.capitalmobiwizard.electronicDataFormat.AgreementData;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import broker.BrokerServer;

import testsupport.Broker;
import testsupport.LocalGateway;

/**
 * The app's own key and certificate through the mobile gateway of the broker's server (QUERY,
 * APPLY with a CSR), the activation dialog with the chosen account, signing with the stored key
 * for the web pages, and the gateway's failures.
 */
@RunWith(RobolectricTestRunner.class)
public class CertCenterTest {

    /**
     * The login id used throughout; it is also the expected certificate CN and owns both orders.
     */
    static final String UID = "A123456789";
    /**
     * Path the LocalGateway answers; QUERY and APPLY calls both arrive here and are told apart by
     * the STATUS field.
     */
    static final String GW = "/Portal/SendMobileGW.ashx";
    static final String FLAG = "/vorderGW/NetCertCheckFlag.aspx";

    Activity activity;
    CertCenter center;
    /**
     * Synchronized because the sink may be called off the test thread while Broker.await polls the
     * list.
     */
    final List<String> shown = Collections.synchronizedList(new ArrayList<>());
    final MessageSink sink = new MessageSink() {
        // Prefixes keep the three outcomes apart; showDialog records only the text, so assertions
        // match the exact message, e.g. "dialog:998".
        @Override public void showInfo(String uid) { shown.add("info:" + uid); }
        @Override public void showError(String uid) { shown.add("error:" + uid); }
        @Override public void showDialog(String uid, String text, boolean single) { shown.add("dialog:" + text); }
    };
    /** Replies the broker's server can't be led to give: QUERY's in order, and APPLY's. */
    final Deque<String> queries = new ArrayDeque<>();
    /**
     * Reply to every call whose STATUS is not QUERY; stays null until a test sets it.
     */
    String applyReply;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Spinner index 0 is the account refused in
        // activationRefusesAccountWithoutRightsAndAWrongBirthday, index 1 the one activated in the
        // other tests.
        SessionManager.getInstance().httpSettings.allOrders.add(new OrderRecord("001", "9A00", "9A00", "1111111", UID, "", "1"));
        SessionManager.getInstance().httpSettings.allOrders.add(new OrderRecord("002", "F021", "F021", "2222222", UID, "", "3"));
    }

    LocalGateway gateway() throws Exception {
        LocalGateway gw = new LocalGateway().point();
        // QUERY takes the next queued reply and anything else gets applyReply.
        gw.reply(GW, r -> {
            String status = LocalGateway.field(r.body, "STATUS");
            if (status.equals("QUERY")) {
                // poll() gives null on an empty queue, which the first call in
                // gatewayFailuresReachTheUser needs for its "strData = null" dialog.
                return queries.poll();
            }
            return applyReply;
        });
        // Cleared after the gateway is set up so getInstance builds a fresh instance rather than
        // reusing one from an earlier test.
        CertCenter.clearInstance();
        center = CertCenter.getInstance();
        return gw;
    }

    BrokerServer broker() throws Exception {
        BrokerServer broker = Broker.start();
        CertCenter.clearInstance();
        center = CertCenter.getInstance();
        return broker;
    }

    File certFile(String ext) {
        // Files sit in CertCenter's private directory, named by the SHA-256 hex of the user id
        // plus ".key" or ".cert".
        return new File(activity.getDir(CertCenter.certDirName, Context.MODE_PRIVATE), CommonUtils.sha256Hex(UID) + ext);
    }

    /** No certificate yet: QUERY says 66521, the app APPLYs with a CSR, then QUERY says "not activated". */
    AlertDialog toActivationDialog(BrokerServer broker) {
        center.startCertFlow(UID, activity, false, false, sink);
        // Waits for both the server holding a certificate for UID, meaning APPLY went through, and
        // a dialog being up.
        Broker.await(() -> broker.members.certificates.containsKey(UID) && ShadowAlertDialog.getLatestAlertDialog() != null);
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    static void enterBirthdayAndConfirm(AlertDialog dialog, int account) {
        ((EditText) dialog.findViewById(R.id.certstartup_edit_Year)).setText("1980");
        ((EditText) dialog.findViewById(R.id.certstartup_edit_Month)).setText("1");
        ((EditText) dialog.findViewById(R.id.certstartup_edit_day)).setText("2");
        ((Spinner) dialog.findViewById(R.id.spinner_Accounts)).setSelection(account);
        // The click only queues work; idling the main looper runs it before the test goes on.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void appliesActivatesChosenAccountAndSigns() throws Exception {
        try (BrokerServer broker = broker()) {
            AlertDialog dialog = toActivationDialog(broker);
            String serial = broker.members.certificates.get(UID).get("serial").getAsString();
            // The serial the server recorded must match the one CertCenter reads from its stored
            // certificate.
            assertEquals(serial, center.getCertSerial());
            assertEquals("CN=" + UID, broker.ca.find(serial).getSubjectX500Principal().getName());
            // The key file must be the encrypted PEM written by CertCrypto.encryptPrivateKey,
            // hence the DES-EDE3-CBC DEK-Info header.
            assertTrue(new String(Files.readAllBytes(certFile(".key").toPath()), StandardCharsets.UTF_8).contains("DEK-Info: DES-EDE3-CBC,"));
            // State 1 after applying and before activation; confirming the dialog moves it to 2.
            assertEquals(1, center.state);

            enterBirthdayAndConfirm(dialog, 1);
            Broker.await(() -> shown.contains("info:" + UID));
            // The server's activated flag goes from "0" to "1" only for a permitted account and
            // the right birthday, as the refusal test shows.
            assertEquals("1", broker.members.certificates.get(UID).get("activated").getAsString());
            assertEquals(2, center.state);

            String raw = "{\"Program\":\"/OpenAccount/PlusE/S00701\"}";
            // toAgreementJson signs the raw text with the stored key and returns JSON with cn,
            // certid and b64p7sig.
            JsonObject signed = JsonParser.parseString(center.toAgreementJson(new AgreementData(), raw)).getAsJsonObject();
            assertEquals(UID, signed.get("cn").getAsString());
            assertEquals(serial, signed.get("certid").getAsString());
            // The server checks the signature over the exact raw string against the certificate
            // with that serial.
            assertTrue(broker.ca.verify(signed.get("certid").getAsString(), raw, signed.get("b64p7sig").getAsString()));
        }
    }

    @Test
    public void webPagesGetResultsAsMessagesAndSignedData() throws Exception {
        try (BrokerServer broker = broker()) {
            toActivationDialog(broker);
            enterBirthdayAndConfirm((AlertDialog) ShadowAlertDialog.getLatestAlertDialog(), 1);
            Broker.await(() -> shown.contains("info:" + UID));
            List<Message> got = Collections.synchronizedList(new ArrayList<>());
            // Stands in for the web page; Message.obtain copies each message because the looper
            // recycles the original after handleMessage returns.
            Handler page = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message m) {
                    got.add(Message.obtain(m));
                }
            };
            // init reports completion as what 1002 with arg1 1 and the completion text as obj.
            center.init(UID, activity, page);
            Broker.await(() -> !got.isEmpty());
            assertEquals(1002, got.get(0).what);
            assertEquals(1, got.get(0).arg1);
            assertEquals("完成憑證作業", got.get(0).obj);

            // sendVerifyP7 answers with what 1003 and a JSON string carrying cn, sn and verify_P7,
            // a signature over the given data.
            center.sendVerifyP7(UID, "{\"amount\":1000}", activity, page);
            Broker.await(() -> got.size() == 2);
            assertEquals(1003, got.get(1).what);
            JsonObject p7 = JsonParser.parseString((String) got.get(1).obj).getAsJsonObject();
            assertEquals(UID, p7.get("cn").getAsString());
            assertTrue(broker.ca.verify(p7.get("sn").getAsString(), "{\"amount\":1000}", p7.get("verify_P7").getAsString()));
        }
    }

    @Test
    public void activationRefusesAccountWithoutRightsAndAWrongBirthday() throws Exception {
        try (BrokerServer broker = broker()) {
            AlertDialog startup = toActivationDialog(broker);
            enterBirthdayAndConfirm(startup, 0);
            AlertDialog refused = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("此帳號無電子交易權限", shadowOf(refused).getMessage().toString());
            // Index 0 is refused in the app: the refusal dialog shows and no NetCertCheckFlag call
            // reaches the server.
            assertFalse(broker.log.stream().anyMatch(line -> line.contains("NetCertCheckFlag")));

            // Confirming the refusal opens a new activation dialog, not the old one again.
            refused.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            AlertDialog again = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            assertNotEquals(refused, again);
            ((EditText) again.findViewById(R.id.certstartup_edit_day)).setText("3");
            ((Spinner) again.findViewById(R.id.spinner_Accounts)).setSelection(1);
            ((EditText) again.findViewById(R.id.certstartup_edit_Year)).setText("1980");
            ((EditText) again.findViewById(R.id.certstartup_edit_Month)).setText("1");
            // Day 3 is the wrong birthday; the server keeps activated at "0", and the app deletes
            // both the .cert and the .key file, as asserted below.
            again.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            Broker.await(() -> shown.contains("dialog:憑證開通失敗"));
            assertEquals("0", broker.members.certificates.get(UID).get("activated").getAsString());
            assertFalse(certFile(".cert").exists());
            assertFalse(certFile(".key").exists());
        }
    }

    @Test
    public void aCertificateOnTheServerButNotOnThePhoneAsksForActivationOnce() throws Exception {
        try (BrokerServer broker = broker()) {
            // Dismissing leaves the certificate on the server, and deleting .cert leaves the phone
            // without it.
            toActivationDialog(broker).dismiss();
            assertTrue(certFile(".cert").delete());
            // Dialog count before the second flow, so the check below shows that exactly one new
            // dialog was shown.
            int shownBefore = ShadowDialog.getShownDialogs().size();

            center.startCertFlow(UID, activity, false, false, sink);
            // Waits until no HttpRequest thread is alive, i.e. every request of the flow has
            // finished.
            Broker.await(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof HttpRequest));
            // The flow fetched the certificate back from the server and asked for activation once
            // with the startup dialog.
            assertTrue(certFile(".cert").exists());
            assertEquals(shownBefore + 1, ShadowDialog.getShownDialogs().size());
            AlertDialog startup = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(startup.isShowing());
            assertNotNull(startup.findViewById(R.id.certstartup_edit_Year));
        }
    }

    @Test
    public void gatewayFailuresReachTheUser() throws Exception {
        try (LocalGateway gw = gateway()) {
            center.startCertFlow(UID, activity, false, false, sink);
            // With the queue empty the gateway replies null, and that shows in the dialog text.
            Broker.await(() -> shown.contains("dialog:憑證取得失敗 strData = null"));

            // A QUERY reply starting with 0 ends in the status-query failure dialog.
            queries.add("0|" + UID);
            center.startCertFlow(UID, activity, false, false, sink);
            Broker.await(() -> shown.contains("dialog:憑證狀態查詢連線失敗"));

            // 66521 leads to APPLY, whose failure reply is shown in full followed by a newline.
            queries.add("66521|" + UID);
            applyReply = "1|CSR ERROR";
            center.startCertFlow(UID, activity, false, false, sink);
            Broker.await(() -> shown.contains("dialog:憑證申請失敗：1|CSR ERROR\n"));

            // For 998 the dialog shows only the code before the bar.
            queries.add("998|reset");
            center.startCertFlow(UID, activity, false, false, sink);
            Broker.await(() -> shown.contains("dialog:998"));
        }
    }
}
