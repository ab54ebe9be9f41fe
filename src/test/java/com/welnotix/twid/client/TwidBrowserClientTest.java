package com.welnotix.twid.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velrilio.capitalmobiwizard.FakeAndroidKeyStore;
import com.velrilio.capitalmobiwizard.edda.EddaGetCertActivity;
import com.welnotix.twid.component.Twid;
import com.welnotix.twid.core.R;

import app.cert.TwidWebHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;
import org.spongycastle.asn1.x500.X500Name;
import org.spongycastle.asn1.x500.style.BCStyle;
import org.spongycastle.cert.X509CertificateHolder;
import org.spongycastle.cert.X509v3CertificateBuilder;
import org.spongycastle.cert.jcajce.JcaX509CertificateConverter;
import org.spongycastle.cms.CMSSignedData;
import org.spongycastle.cms.SignerInformation;
import org.spongycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.spongycastle.operator.jcajce.JcaContentSignerBuilder;
import org.spongycastle.pkcs.PKCS10CertificationRequest;
import org.spongycastle.pkcs.jcajce.JcaPKCS10CertificationRequest;

import java.lang.reflect.Field;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The TWID JavaScript bridge ("mobile"/"twidMobile") as a certificate page drives it inside
 * EddaGetCertActivity: each call names a JS callback, and the answer is the callback JS the bridge
 * evaluates in the WebView.
 */
@RunWith(RobolectricTestRunner.class)
public class TwidBrowserClientTest {
    private static final String COM = "YOUR_TWID_ID";      // the app's TWID company id (TwidWebHelper)
    private static final String ID = "A123456789";
    private static final String PIN = "123456";
    private static final Pattern ANSWER = Pattern.compile(
            "^(\\w+)\\((\"(?:[^\"\\\\]|\\\\.)*\"),(\"(?:[^\"\\\\]|\\\\.)*\"),\"(?:[^\"\\\\]|\\\\.)*\",(.*)\\)$", Pattern.DOTALL);
    private static KeyPair caKey;
    private static int serials;

    private TwidBrowserClient mobile;
    private ShadowWebView web;
    private int calls;

    /** What a callback received: code, message and the JSON argument (null when '' was passed). */
    static final class Answer {
        String code;
        String msg;
        JSONObject json;
    }

    @Before
    public void openCertificatePage() throws Exception {
        FakeAndroidKeyStore.install();
        // the SDK keeps its component, database and web row in statics: start each test afresh
        TwidWebHelper.instance = null;
        Field twid = Twid.class.getDeclaredField("instance");
        twid.setAccessible(true);
        twid.set(null, null);
        ClientSession.getInstance().expiresAt = null;

        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(context, EddaGetCertActivity.class).putExtra("ID", ID);
        EddaGetCertActivity page = Robolectric.buildActivity(EddaGetCertActivity.class, intent).setup().get();
        mobile = page.certHelper.browserClient;
        web = shadowOf(page.webView);
        assertEquals(mobile, web.getJavascriptInterface("mobile"));
        assertEquals(mobile, web.getJavascriptInterface("twidMobile"));
        if (caKey == null) {
            KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
            gen.initialize(2048);
            caKey = gen.generateKeyPair();
        }
    }

    // ---- the jobs ----

    @Test
    public void makeCsrGivesCsrForTheUsersNewKey() throws Exception {
        Answer a = call(cb -> mobile.MakeCSR(2048, COM, ID, PIN, 0, cb));
        assertEquals("0", a.code);
        PKCS10CertificationRequest csr = new PKCS10CertificationRequest(Base64.getDecoder().decode(a.json.getString("csr")));
        assertEquals(ID, csr.getSubject().getRDNs(BCStyle.CN)[0].getFirst().getValue().toString());
        assertEquals(2048, ((java.security.interfaces.RSAPublicKey) new JcaPKCS10CertificationRequest(csr).getPublicKey()).getModulus().bitLength());
    }

    @Test
    public void importCertAcceptsTheCertificateIssuedForThatCsrAndListCertsShowsIt() throws Exception {
        X509Certificate cert = issue(makeCsr(PIN));
        Answer imported = call(cb -> mobile.ImportCert(COM, ID, PIN, b64(cert.getEncoded()), cb));
        assertEquals(imported.msg, "0", imported.code);
        assertEquals(cert.getSerialNumber().toString(16).toUpperCase(), imported.json.getString("sn"));
        assertEquals(ID, imported.json.getString("cn"));
        assertEquals(b64(cert.getEncoded()), imported.json.getString("certb64"));

        Answer list = call(cb -> mobile.ListCerts(COM, ID, cb));
        assertEquals("0", list.code);
        JSONArray certs = list.json.getJSONArray("certs");
        assertEquals(1, certs.length());
        assertEquals(imported.json.getString("sn"), certs.getJSONObject(0).getString("sn"));
    }

    @Test
    public void selectSignerExThenSignPkcs7GivesVerifiableSignedData() throws Exception {
        X509Certificate cert = enrol(PIN);
        Answer signer = selectSigner(PIN);
        assertEquals(signer.msg, "0", signer.code);
        assertEquals(b64(cert.getEncoded()), signer.json.getString("certb64"));

        Answer signed = call(cb -> mobile.SignPkcs7("轉帳授權 1000", 0x2000L, cb));
        assertEquals(signed.msg, "0", signed.code);
        CMSSignedData p7 = new CMSSignedData(Base64.getDecoder().decode(signed.json.getString("signature")));
        assertEquals("轉帳授權 1000", new String((byte[]) p7.getSignedContent().getContent(), StandardCharsets.UTF_8));
        SignerInformation si = p7.getSignerInfos().getSigners().iterator().next();
        assertTrue(si.verify(new JcaSimpleSignerInfoVerifierBuilder().build(cert)));
        X509CertificateHolder inside = (X509CertificateHolder) p7.getCertificates().getMatches(null).iterator().next();
        assertEquals(cert.getSerialNumber(), inside.getSerialNumber());
    }

    @Test
    public void signPkcs1GivesSignatureVerifiedByTheCertificate() throws Exception {
        X509Certificate cert = enrol(PIN);
        assertEquals("0", selectSigner(PIN).code);
        // 0x2000 SHA-256, 0x100 Base64, 1 UTF-8
        Answer signed = call(cb -> mobile.SignPkcs1("login 2026", 0x2101L, cb));
        assertEquals(signed.msg, "0", signed.code);
        assertTrue(verify(cert.getPublicKey(), "SHA256withRSA", "login 2026", signed.json.getString("signature")));
    }

    @Test
    public void changePinRefusesTheOldPinAfterwards() throws Exception {
        X509Certificate cert = enrol(PIN);
        String webSn = String.valueOf(mobile.webInfo.accountId);
        Answer changed = call(cb -> mobile.ChangePIN(webSn, issuerDn(cert), cert.getSerialNumber().toString(16), PIN, "654321", cb));
        assertEquals(changed.msg, "0", changed.code);

        assertEquals(WebClientError.PASSWORD_INVALID.code, code(selectSigner(PIN)));
        assertEquals("0", selectSigner("654321").code);
        Answer signed = call(cb -> mobile.SignPkcs1("after change", 0x2101L, cb));
        assertTrue(verify(cert.getPublicKey(), "SHA256withRSA", "after change", signed.json.getString("signature")));
    }

    @Test
    public void deleteCertRemovesTheUsersCertificates() throws Exception {
        enrol(PIN);
        assertEquals("0", call(cb -> mobile.DeleteCert(COM, ID, cb)).code);
        assertEquals(WebClientError.CERT_NOT_FOUND.code, code(call(cb -> mobile.ListCerts(COM, ID, cb))));
        assertEquals(WebClientError.CERT_NOT_FOUND.code, code(selectSigner(PIN)));
    }

    // ---- rules and error paths ----

    @Test
    public void wrongPinIsRefusedAndNothingIsSigned() throws Exception {
        X509Certificate cert = issue(makeCsr(PIN));
        assertEquals(WebClientError.PASSWORD_INVALID.code, code(call(cb -> mobile.ImportCert(COM, ID, "999999", b64(cert.getEncoded()), cb))));
        assertEquals("0", call(cb -> mobile.ImportCert(COM, ID, PIN, b64(cert.getEncoded()), cb)).code);

        assertEquals(WebClientError.PASSWORD_INVALID.code, code(selectSigner("999999")));
        assertEquals(WebClientError.SIGNER_NOT_SELECTED.code, code(call(cb -> mobile.SignPkcs7("data", 0x2000L, cb))));
        String webSn = String.valueOf(mobile.webInfo.accountId);
        assertEquals(WebClientError.PASSWORD_INVALID.code,
                code(call(cb -> mobile.ChangePIN(webSn, issuerDn(cert), cert.getSerialNumber().toString(16), "999999", "654321", cb))));
        assertEquals("0", selectSigner(PIN).code);
    }

    @Test
    public void unknownKeyCertOrSignerIsRefused() throws Exception {
        assertEquals(WebClientError.SIGNER_NOT_SELECTED.code, code(call(cb -> mobile.SignPkcs1("data", 0x2101L, cb))));
        assertEquals(WebClientError.CERT_NOT_FOUND.code, code(call(cb -> mobile.ListCerts(COM, ID, cb))));
        assertEquals(WebClientError.CERT_NOT_FOUND.code, code(selectSigner(PIN)));

        // a certificate for a key this device never made
        makeCsr(PIN);
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(2048);
        X509Certificate foreign = issue(ID, gen.generateKeyPair().getPublic());
        assertEquals(WebClientError.UNMATCHED_KEY.code, code(call(cb -> mobile.ImportCert(COM, ID, PIN, b64(foreign.getEncoded()), cb))));

        X509Certificate cert = enrol(PIN);
        String webSn = String.valueOf(mobile.webInfo.accountId);
        assertEquals(WebClientError.CERT_NOT_FOUND.code,
                code(call(cb -> mobile.ChangePIN(webSn, issuerDn(cert), "ABCDEF", PIN, "654321", cb))));
        assertEquals(WebClientError.CERT_NOT_FOUND.code, code(call(cb -> mobile.ListCerts(COM, "B223456789", cb))));
    }

    @Test
    public void badInputIsRefused() throws Exception {
        assertEquals(WebClientError.INVALID_KEY_BITS.code, code(call(cb -> mobile.MakeCSR(1500, COM, ID, PIN, 0, cb))));
        assertEquals(WebClientError.INVALID_PARAM.code, code(call(cb -> mobile.MakeCSR(2048, COM, "null", PIN, 0, cb))));
        assertEquals(WebClientError.INVALID_PARAM.code, code(call(cb -> mobile.MakeCSREx(2048, COM, ID, PIN, 0, "{not json", cb))));
        assertEquals(WebClientError.UNAUTHORIZED_WEBCOM.code, code(call(cb -> mobile.MakeCSR(2048, "OTHER_COM", ID, PIN, 0, cb))));
        assertEquals(WebClientError.UNAUTHORIZED_WEBCOM.code, code(call(cb -> mobile.ListCerts("OTHER_COM", ID, cb))));
        assertEquals(WebClientError.UNAUTHORIZED_WEBCOM.code, code(call(cb -> mobile.DeleteCert("OTHER_COM", ID, cb))));
        assertEquals(WebClientError.INVALID_CERT.code, code(call(cb -> mobile.ImportCert(COM, ID, PIN, "bm90IGEgY2VydA==", cb))));
        assertEquals(WebClientError.UNAUTHORIZED_WEBCOM.code,
                code(call(cb -> mobile.ChangePIN("999", "C=TW,CN=Test CA", "01", PIN, "654321", cb))));
    }

    @Test
    public void pinDialogsAskForTheKeyPasswordWhenThePageGivesNone() throws Exception {
        // MakeCSR without a password: the set dialog
        String cb = start(cb1 -> mobile.MakeCSR(2048, COM, ID, null, 0, cb1));
        AlertDialog set = awaitDialog(null);
        type(set, PIN, PIN);
        Answer made = answer(cb);
        assertEquals(made.msg, "0", made.code);
        X509Certificate cert = issue(new PKCS10CertificationRequest(Base64.getDecoder().decode(made.json.getString("csr"))));

        // ImportCert without a password: the verify dialog
        cb = start(cb1 -> mobile.ImportCert(COM, ID, null, b64(cert.getEncoded()), cb1));
        AlertDialog verify = awaitDialog(set);
        type(verify, PIN);
        assertEquals("0", answer(cb).code);

        // SelectSignerEx without a password: the verify dialog shows which certificate
        cb = start(cb1 -> mobile.SelectSignerEx("//S_C=TW,S_CN=" + ID, "", "", "", "", 12L, 0L, "", cb1));
        AlertDialog signer = awaitDialog(verify);
        assertEquals(ID, ((TextView) signer.findViewById(android.R.id.text2)).getText().toString());
        type(signer, PIN);
        Answer selected = answer(cb);
        assertEquals(selected.msg, "0", selected.code);
        assertEquals(b64(cert.getEncoded()), selected.json.getString("certb64"));

        // ChangePIN without passwords: the change dialog refuses a new PIN shorter than 6, then takes one
        String webSn = String.valueOf(mobile.webInfo.accountId);
        cb = start(cb1 -> mobile.ChangePIN(webSn, issuerDn(cert), cert.getSerialNumber().toString(16), "", "", cb1));
        AlertDialog change = awaitDialog(signer);
        ((EditText) change.findViewById(R.id.dialog_edit_oldpw)).setText(PIN);
        type(change, "123", "123");
        AlertDialog warning = awaitDialog(change);
        assertTrue(shadowOf(warning).getMessage().toString().contains("6"));
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AlertDialog again = awaitDialog(warning);
        ((EditText) again.findViewById(R.id.dialog_edit_oldpw)).setText(PIN);
        type(again, "654321", "654321");
        assertEquals("0", answer(cb).code);
        assertEquals("0", selectSigner("654321").code);
    }

    @Test
    public void twoCertificatesLetTheUserChooseTheSigner() throws Exception {
        enrol(PIN, "{\"csrCn\":\"" + ID + "-1\"}");
        enrol(PIN, "{\"csrCn\":\"" + ID + "-2\"}");
        String cb = start(cb1 -> mobile.SelectSignerEx("//S_C=TW,S_CN=" + ID, "", "", PIN, "", 12L, 0L, "", cb1));
        AlertDialog chooser = awaitDialog(null);
        ListView list = find(chooser.getWindow().getDecorView(), ListView.class);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        String cn = ((TextView) row.findViewById(android.R.id.text2)).getText().toString();
        assertTrue(cn, cn.startsWith(ID + "-"));
        // a row scrolled out of sight is handed back for reuse
        View reused = list.getAdapter().getView(0, row, list);
        assertTrue(((TextView) reused.findViewById(android.R.id.text2)).getText().toString().startsWith(ID + "-"));
        list.performItemClick(row, 1, list.getAdapter().getItemId(1));
        Answer selected = answer(cb);
        assertEquals(selected.msg, "0", selected.code);
        assertTrue(selected.json.getString("subdn"), selected.json.getString("subdn").contains("CN=" + cn));
    }

    @Test
    public void rememberedPinIsNotAskedAndCachedPinOnlyUntilClearPwdCache() throws Exception {
        // store option 2 REMEMBER: signing needs no PIN from the page or the user
        enrol("B123456789", PIN, 2, "");
        Answer remembered = call(cb -> mobile.SelectSignerEx("//S_C=TW,S_CN=B123456789", "", "", "", "", 12L, 0L, "", cb));
        assertEquals(remembered.msg, "0", remembered.code);
        assertEquals(null, ShadowDialog.getLatestDialog());

        // store option 1 CACHE: the PIN is kept in memory after one use, until the app clears it
        enrol(ID, PIN, 1, "");
        assertEquals("0", selectSigner(PIN).code);
        assertEquals("0", selectSigner("").code);
        assertEquals(null, ShadowDialog.getLatestDialog());
        com.welnotix.twid.TwidWebCrypto.clearPwdCache();
        ShadowLooper.idleMainLooper();
        String cb = start(cb1 -> mobile.SelectSignerEx("//S_C=TW,S_CN=" + ID, "", "", "", "", 12L, 0L, "", cb1));
        AlertDialog asked = awaitDialog(null);
        assertNotNull(asked.findViewById(R.id.dialog_edit_pw));
        asked.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(WebClientError.OPERATION_CANCELED.code, code(answer(cb)));
    }

    @Test
    public void errLimitLocksTheKeyAfterThatManyWrongPins() throws Exception {
        enrol(PIN, "{\"errLimit\":2}");
        assertEquals(WebClientError.PASSWORD_INVALID.code, code(selectSigner("111111")));
        assertEquals(WebClientError.KEY_LOCKED.code, code(selectSigner("222222")));
        assertEquals(WebClientError.CERT_NOT_FOUND.code, code(selectSigner(PIN)));
        Answer list = call(cb -> mobile.ListCerts(COM, ID, cb));
        assertEquals(String.valueOf(com.welnotix.twid.database.type.CertState.LOCKED.value),
                list.json.getJSONArray("certs").getJSONObject(0).getString("state"));
    }

    // ---- the page side ----

    interface PageCall {
        void run(String callbackName) throws Exception;
    }

    /** Calls the bridge as the page's script would and waits for the callback it evaluates. */
    private Answer call(PageCall page) throws Exception {
        return answer(start(page));
    }

    private String start(PageCall page) throws Exception {
        String cb = "onTwid" + (++calls);
        page.run(cb);
        return cb;
    }

    private Answer answer(String cb) throws Exception {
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

    /** Waits for the SDK to show a dialog other than the given one. */
    private static AlertDialog awaitDialog(AlertDialog previous) throws Exception {
        long end = System.currentTimeMillis() + 60_000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Dialog d = ShadowDialog.getLatestDialog();
            if (d != null && d != previous && d.isShowing()) {
                return (AlertDialog) d;
            }
            Thread.sleep(5);
        }
        fail("no dialog");
        return null;
    }

    /** Types the PIN (and its confirmation) into a password dialog and confirms it. */
    private static void type(AlertDialog dialog, String pin, String... confirm) {
        ((EditText) dialog.findViewById(R.id.dialog_edit_pw)).setText(pin);
        if (confirm.length > 0) {
            ((EditText) dialog.findViewById(R.id.dialog_edit_confirmpw)).setText(confirm[0]);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), type);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    private static int code(Answer a) {
        return Integer.parseInt(a.code);
    }

    private Answer selectSigner(String pin) throws Exception {
        // filter, -, -, key password, valid-until, flags (0x04 valid only, 0x08 any filter), key usage, token
        return call(cb -> mobile.SelectSignerEx("//S_C=TW,S_CN=" + ID, "", "", pin, "", 12L, 0L, "", cb));
    }

    private PKCS10CertificationRequest makeCsr(String pin) throws Exception {
        Answer a = call(cb -> mobile.MakeCSR(2048, COM, ID, pin, 0, cb));
        assertEquals(a.msg, "0", a.code);
        return new PKCS10CertificationRequest(Base64.getDecoder().decode(a.json.getString("csr")));
    }

    private X509Certificate enrol(String pin) throws Exception {
        return enrol(pin, "");
    }

    private X509Certificate enrol(String pin, String options) throws Exception {
        return enrol(ID, pin, 0, options);
    }

    private X509Certificate enrol(String id, String pin, int storeOption, String options) throws Exception {
        Answer made = call(cb -> mobile.MakeCSREx(2048, COM, id, pin, storeOption, options, cb));
        assertEquals(made.msg, "0", made.code);
        X509Certificate cert = issue(new PKCS10CertificationRequest(Base64.getDecoder().decode(made.json.getString("csr"))));
        Answer a = call(cb -> mobile.ImportCert(COM, id, pin, b64(cert.getEncoded()), cb));
        assertEquals(a.msg, "0", a.code);
        return cert;
    }

    // ---- the CA ----

    private static X509Certificate issue(PKCS10CertificationRequest csr) throws Exception {
        JcaPKCS10CertificationRequest req = new JcaPKCS10CertificationRequest(csr);
        assertTrue(req.isSignatureValid(new org.spongycastle.operator.jcajce.JcaContentVerifierProviderBuilder().build(req.getPublicKey())));
        return issue(csr.getSubject().getRDNs(BCStyle.CN)[0].getFirst().getValue().toString(), req.getPublicKey());
    }

    private static X509Certificate issue(String cn, PublicKey key) throws Exception {
        long now = System.currentTimeMillis();
        X509v3CertificateBuilder b = new X509v3CertificateBuilder(new X500Name("C=TW,O=Test,CN=Test CA"),
                BigInteger.valueOf((now & 0xFFFFFFFL) * 16 + (++serials)), new Date(now - 60_000), new Date(now + 365L * 86_400_000),
                new X500Name("C=TW,CN=" + cn),
                org.spongycastle.asn1.x509.SubjectPublicKeyInfo.getInstance(key.getEncoded()));
        X509CertificateHolder h = b.build(new JcaContentSignerBuilder("SHA256withRSA").build(caKey.getPrivate()));
        return new JcaX509CertificateConverter().getCertificate(h);
    }

    private static String issuerDn(X509Certificate cert) {
        return cert.getIssuerX500Principal().getName();
    }

    private static String b64(byte[] der) {
        return Base64.getEncoder().encodeToString(der);
    }

    private static boolean verify(PublicKey key, String alg, String text, String sigB64) throws Exception {
        assertNotNull(sigB64);
        Signature s = Signature.getInstance(alg);
        s.initVerify(key);
        s.update(text.getBytes(StandardCharsets.UTF_8));
        return s.verify(Base64.getDecoder().decode(sigB64));
    }
}
