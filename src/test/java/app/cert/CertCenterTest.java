package app.cert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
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
import app.http.OrderRecord;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velrilio.capitalmobiwizard.R;
import com.velrilio.capitalmobiwizard.electronicDataFormat.AgreementData;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.StringReader;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.Deque;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.spongycastle.asn1.x500.X500Name;
import org.spongycastle.cert.X509v3CertificateBuilder;
import org.spongycastle.operator.jcajce.JcaContentSignerBuilder;
import org.spongycastle.pkcs.PKCS10CertificationRequest;
import org.spongycastle.util.io.pem.PemReader;

import testsupport.LocalGateway;

/**
 * J6/J7/J9: the app's own key and certificate through the mobile gateway (QUERY, APPLY with a
 * CSR, RENEW), the activation dialog with the chosen account, and signing with the stored key.
 */
@RunWith(RobolectricTestRunner.class)
public class CertCenterTest {

    static final String UID = "A123456789";
    static final String GW = "/Portal/SendMobileGW.ashx";
    static final String FLAG = "/vorderGW/NetCertCheckFlag.aspx";

    Activity activity;
    CertCenter center;
    final List<String> shown = Collections.synchronizedList(new ArrayList<>());
    final MessageSink sink = new MessageSink() {
        @Override public void showInfo(String uid) { shown.add("info:" + uid); }
        @Override public void showError(String uid) { shown.add("error:" + uid); }
        @Override public void showDialog(String uid, String text, boolean single) { shown.add("dialog:" + text); }
    };
    /** Replies of the gateway for QUERY, in order (fields after the open flag [7] as a real reply has); APPLY/RENEW get a certificate for their CSR. */
    final Deque<String> queries = new ArrayDeque<>();
    String applyReply;
    final List<X509Certificate> issued = new ArrayList<>();
    KeyPair ca;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        ca = generator.generateKeyPair();
        SessionManager.clearInstance();
        SessionManager.getInstance().httpSettings.allOrders.add(new OrderRecord("001", "9A00", "9A00", "1111111", UID, "", "1"));
        SessionManager.getInstance().httpSettings.allOrders.add(new OrderRecord("002", "F021", "F021", "2222222", UID, "", "3"));
    }

    @After
    public void tearDown() {
        CertCenter.clearInstance();
        SessionManager.clearInstance();
    }

    LocalGateway gateway() throws Exception {
        LocalGateway gw = new LocalGateway().point();
        gw.reply(GW, r -> {
            String status = LocalGateway.field(r.body, "STATUS");
            if (status.equals("QUERY")) {
                String reply = queries.poll();
                return reply == null || !reply.contains("CERT") ? reply : reply.replace("CERT", b64(issued.get(issued.size() - 1)));
            }
            if (applyReply != null) {
                return applyReply;
            }
            try {
                PKCS10CertificationRequest csr = new PKCS10CertificationRequest(new PemReader(new StringReader(
                        URLDecoder.decode(LocalGateway.field(r.body, "CSR"), "UTF-8"))).readPemObject().getContent());
                X509v3CertificateBuilder cert = new X509v3CertificateBuilder(new X500Name("CN=Test CA"),
                        BigInteger.valueOf(0x5A00 + issued.size()), new Date(), new Date(System.currentTimeMillis() + 86400000L * 365),
                        csr.getSubject(), csr.getSubjectPublicKeyInfo());
                byte[] der = cert.build(new JcaContentSignerBuilder("SHA256withRSA").build(ca.getPrivate())).getEncoded();
                issued.add((X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der)));
                return "0|" + b64(issued.get(issued.size() - 1));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        CertCenter.clearInstance();
        center = CertCenter.getInstance();
        return gw;
    }

    static String b64(X509Certificate cert) {
        try {
            return Base64.getEncoder().encodeToString(cert.getEncoded());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    File certFile(String ext) {
        return new File(activity.getDir(CertCenter.certDirName, Context.MODE_PRIVATE), CommonUtils.sha256Hex(UID) + ext);
    }

    /** No certificate yet: QUERY says 66521, the app APPLYs with a CSR, then QUERY says "not activated". */
    AlertDialog toActivationDialog(LocalGateway gw) {
        queries.add("66521|" + UID);
        queries.add("0|" + UID + "|CERT|0|x|x|x|0|-");
        center.startCertFlow(UID, activity, false, false, sink);
        LocalGateway.await(() -> gw.to(GW).size() == 3 && ShadowAlertDialog.getLatestAlertDialog() != null);
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    static void enterBirthdayAndConfirm(AlertDialog dialog, int account) {
        ((EditText) dialog.findViewById(R.id.certstartup_edit_Year)).setText("1980");
        ((EditText) dialog.findViewById(R.id.certstartup_edit_Month)).setText("1");
        ((EditText) dialog.findViewById(R.id.certstartup_edit_day)).setText("2");
        ((Spinner) dialog.findViewById(R.id.spinner_Accounts)).setSelection(account);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void appliesActivatesChosenAccountAndSigns() throws Exception {
        try (LocalGateway gw = gateway()) {
            gw.reply(FLAG, "0,開通成功");
            AlertDialog dialog = toActivationDialog(gw);

            JsonObject apply = JsonParser.parseString(gw.to(GW).get(1).body).getAsJsonObject();
            assertEquals("APPLY", apply.get("STATUS").getAsString());
            assertEquals(UID, apply.get("CN").getAsString());
            assertEquals("6b712da7b7ccf80851beb06de6c32e6c", apply.get("APPCODE").getAsString());
            X509Certificate cert = issued.get(0);
            assertEquals("CN=" + UID, cert.getSubjectX500Principal().getName());
            assertEquals("5A00", JsonParser.parseString(gw.to(GW).get(2).body).getAsJsonObject().get("SERIAL").getAsString());
            assertTrue(new String(Files.readAllBytes(certFile(".key").toPath()), StandardCharsets.UTF_8).contains("DEK-Info: DES-EDE3-CBC,"));
            assertEquals(1, center.state);

            enterBirthdayAndConfirm(dialog, 1);
            LocalGateway.await(() -> shown.contains("info:" + UID));
            String check = gw.to(FLAG).get(0).query;
            assertTrue(check, check.contains("&IDNO=" + UID + "&TYPE=02&CERTID=5A00&UDATA=" + UID + ",19800102,F021,2222222,OF"));
            assertEquals(2, center.state);

            String raw = "{\"Program\":\"/OpenAccount/PlusE/S00701\"}";
            JsonObject signed = JsonParser.parseString(center.toAgreementJson(new AgreementData(), raw)).getAsJsonObject();
            assertEquals(UID, signed.get("cn").getAsString());
            assertEquals("5A00", signed.get("certid").getAsString());
            Signature verify = Signature.getInstance("SHA256withRSA");
            verify.initVerify(cert.getPublicKey());
            verify.update(raw.getBytes());
            assertTrue(verify.verify(Base64.getDecoder().decode(signed.get("b64p7sig").getAsString())));
        }
    }

    @Test
    public void renewReplacesKeyAndCertificate() throws Exception {
        try (LocalGateway gw = gateway()) {
            toActivationDialog(gw).dismiss();
            String oldKey = CertCenter.encryptedKey;
            queries.add("0|" + UID + "|CERT|0|x|x|x|1|-");

            center.startCertFlow(UID, activity, true, true, sink);
            LocalGateway.await(() -> gw.to(GW).size() == 5 && shown.size() == 2);

            assertEquals("RENEW", LocalGateway.field(gw.to(GW).get(3).body, "STATUS"));
            assertEquals("5A01", LocalGateway.field(gw.to(GW).get(4).body, "SERIAL"));
            assertNotEquals(oldKey, CertCenter.encryptedKey);
            assertTrue(new String(Files.readAllBytes(certFile(".cert").toPath()), StandardCharsets.UTF_8).endsWith(b64(issued.get(1))));
            assertEquals(2, center.state);
            assertEquals("5A01", center.getCertSerial());
        }
    }

    @Test
    public void webPagesGetResultsAsMessagesAndSignedData() throws Exception {
        try (LocalGateway gw = gateway()) {
            queries.add("66521|" + UID);
            queries.add("0|" + UID + "|CERT|0|x|x|x|1|-");
            List<Message> got = Collections.synchronizedList(new ArrayList<>());
            Handler page = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message m) {
                    got.add(Message.obtain(m));
                }
            };
            center.init(UID, activity, page);
            LocalGateway.await(() -> !got.isEmpty());
            assertEquals(1002, got.get(0).what);
            assertEquals(1, got.get(0).arg1);
            assertEquals("完成憑證作業", got.get(0).obj);

            center.sendVerifyP7(UID, "{\"amount\":1000}", activity, page);
            LocalGateway.await(() -> got.size() == 2);
            assertEquals(1003, got.get(1).what);
            JsonObject p7 = JsonParser.parseString((String) got.get(1).obj).getAsJsonObject();
            assertEquals("5A00", p7.get("sn").getAsString());
            assertEquals(UID, p7.get("cn").getAsString());
            Signature verify = Signature.getInstance("SHA256withRSA");
            verify.initVerify(issued.get(0).getPublicKey());
            verify.update("{\"amount\":1000}".getBytes());
            assertTrue(verify.verify(Base64.getDecoder().decode(p7.get("verify_P7").getAsString())));
        }
    }

    @Test
    public void activationRefusesAccountWithoutRightsAndFailsOn999() throws Exception {
        try (LocalGateway gw = gateway()) {
            gw.reply(FLAG, "999,生日錯誤");
            AlertDialog startup = toActivationDialog(gw);
            enterBirthdayAndConfirm(startup, 0);
            AlertDialog refused = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("此帳號無電子交易權限", shadowOf(refused).getMessage().toString());
            assertTrue(gw.to(FLAG).isEmpty());

            refused.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            AlertDialog again = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            assertNotEquals(refused, again);
            enterBirthdayAndConfirm(again, 1);
            LocalGateway.await(() -> shown.contains("dialog:憑證開通失敗"));
            assertFalse(certFile(".cert").exists());
            assertFalse(certFile(".key").exists());
        }
    }

    @Test
    public void gatewayFailuresReachTheUser() throws Exception {
        try (LocalGateway gw = gateway()) {
            center.startCertFlow(UID, activity, false, false, sink);
            LocalGateway.await(() -> shown.contains("dialog:憑證取得失敗 strData = null"));

            queries.add("0|" + UID);
            center.startCertFlow(UID, activity, false, false, sink);
            LocalGateway.await(() -> shown.contains("dialog:憑證狀態查詢連線失敗"));

            queries.add("66521|" + UID);
            applyReply = "1|CSR ERROR";
            center.startCertFlow(UID, activity, false, false, sink);
            LocalGateway.await(() -> shown.contains("dialog:憑證申請失敗：1|CSR ERROR\n"));

            applyReply = null;
            queries.add("998|reset");
            queries.add("66521|" + UID);
            queries.add("0|" + UID + "|CERT|0|x|x|x|1|-");
            center.startCertFlow(UID, activity, false, false, sink);
            LocalGateway.await(() -> shown.contains("dialog:998") && shown.contains("info:" + UID));
            assertEquals(2, center.state);
        }
    }
}
