package com.welnotix.twid.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TwidPage.COM;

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

import broker.BrokerServer;
import broker.CertificateAuthority;

import com.velrilio.capitalmobiwizard.FakeAndroidKeyStore;
import com.velrilio.capitalmobiwizard.edda.EddaGetCertActivity;
import com.welnotix.twid.core.R;

import app.cert.TwidWebHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.spongycastle.asn1.x500.X500Name;
import org.spongycastle.operator.jcajce.JcaContentSignerBuilder;
import org.spongycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;

import java.io.ByteArrayInputStream;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;

import testsupport.Broker;
import testsupport.TwidPage;
import testsupport.TwidPage.Answer;

/**
 * The TWID JavaScript bridge ("mobile"/"twidMobile") as the certificate page drives it inside
 * EddaGetCertActivity: each call names a JS callback, and the answer is the callback JS the bridge
 * evaluates in the WebView. The WebView runs no page here, so the test does the page's part: the
 * bridge's own MakeCSR, the page's POST of the CSR to its server (the broker's stand-in, whose CA
 * signs it), then the bridge's own ImportCert.
 */
@RunWith(RobolectricTestRunner.class)
public class TwidBrowserClientTest {
    /**
     * The ID is both the subject CN the server checks in a CSR and the CN in every SelectSignerEx
     * filter here; PIN is six digits, the length the change dialog's warning mentions.
     */
    private static final String ID = "A123456789";
    private static final String PIN = "123456";

    /**
     * A fresh server per test, started in setup and closed after it, so no issued certificate or
     * log carries over between tests.
     */
    private BrokerServer broker;
    private TwidPage page;
    private TwidBrowserClient mobile;

    /**
     * Runs before each test: the key store, then the server, then the activity, so the app's host
     * settings already point at the server when the activity is built.
     */
    @Before
    public void openCertificatePage() throws Exception {
        FakeAndroidKeyStore.install();
        // Broker.start also writes the server's URL into AppConfig and the default preferences and
        // turns test mode on.
        broker = Broker.start();

        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(context, EddaGetCertActivity.class).putExtra("ID", ID);
        // setup() takes the activity through create, start and resume. TwidPage then exposes its
        // WebView as `web` and its bridge as `mobile`.
        page = new TwidPage(Robolectric.buildActivity(EddaGetCertActivity.class, intent).setup().get());
        mobile = page.mobile;
        // Pages may use either JS name, so both must be the same instance; otherwise state set
        // through one name would be missing through the other.
        assertEquals(mobile, page.web.getJavascriptInterface("mobile"));
        assertEquals(mobile, page.web.getJavascriptInterface("twidMobile"));
    }

    @After
    public void closeServer() {
        // Stops the server started in setup so the next test's server gets a new port.
        broker.close();
    }

    // ---- the jobs ----

    @Test
    public void certificateTheServerIssuedForTheCsrIsImportedListedSelectedAndSignsWhatTheServerVerifies() throws Exception {
        // A CSR for another person's ID is refused by the page's server.
        String other = page.csr("F223456786", PIN, 0, "");
        // The server compares the CSR's CN with the form's ID and answers with this error text
        // instead of a certificate.
        assertEquals("ERROR|CSR ERROR", TwidPage.webForm1(broker, ID, other));

        // On success webForm1 returns the issued certificate as Base64 DER, which certificate()
        // decodes.
        String certB64 = TwidPage.webForm1(broker, ID, page.csr(ID, PIN, 0, ""));
        X509Certificate cert = certificate(certB64);
        // The CA keeps every certificate it issued under its serial, so this proves the server,
        // not the device, made it.
        assertEquals(cert, broker.ca.find(CertificateAuthority.serial(cert)));
        Answer imported = call(cb -> mobile.ImportCert(COM, ID, PIN, certB64, cb));
        // The bridge's msg is the assertion message, so a failing code shows the bridge's own
        // explanation.
        assertEquals(imported.msg, "0", imported.code);
        assertEquals(CertificateAuthority.serial(cert), imported.json.getString("sn"));
        assertEquals(ID, imported.json.getString("cn"));
        Answer list = call(cb -> mobile.ListCerts(COM, ID, cb));
        assertEquals("0", list.code);
        // Only one entry: the CSR the server refused for the other ID left nothing in the list.
        assertEquals(1, list.json.getJSONArray("certs").length());
        assertEquals(imported.json.getString("sn"), list.json.getJSONArray("certs").getJSONObject(0).getString("sn"));

        // Signing needs a selected signer; the selected signer's answer carries the same
        // certificate that was imported.
        Answer signer = selectSigner(PIN);
        assertEquals(signer.msg, "0", signer.code);
        assertEquals(certB64, signer.json.getString("certb64"));
        // The flags 0x2000 ask for SHA-256, as in the PKCS#1 test. The server then checks the
        // signature against the exact text.
        Answer signed = call(cb -> mobile.SignPkcs7("轉帳授權 1000", 0x2000L, cb));
        assertEquals(signed.msg, "0", signed.code);
        assertEquals(cert, broker.ca.verifyPkcs7(signed.json.getString("signature"), "轉帳授權 1000"));
        // The same signature over a different amount verifies to no certificate.
        assertEquals(null, broker.ca.verifyPkcs7(signed.json.getString("signature"), "轉帳授權 9000"));
    }

    @Test
    public void theAppsSelectSignerAndSignPkcs7SignWithTheCertificateThePageEnrolled() throws Exception {
        // The app's own entry point reaches the same key store as the bridge; appCall turns its
        // result handler into an Answer.
        TwidWebHelper helper = TwidWebHelper.getInstance(RuntimeEnvironment.getApplication());
        // Before any certificate: the signer is not found.
        assertEquals(String.valueOf(WebClientError.CERT_NOT_FOUND.code), appCall(got -> helper.selectSigner(ID, RuntimeEnvironment.getApplication(), got)).code);

        // Store option 2 remembers the PIN, so the app's selectSigner, which is given no PIN, can
        // open the key.
        X509Certificate cert = certificate(page.enrol(broker, ID, PIN, 2));
        assertEquals("0", appCall(got -> helper.selectSigner(ID, RuntimeEnvironment.getApplication(), got)).code);
        Answer signed = appCall(got -> helper.signPkcs7(ID + ":Agreement", got));
        assertEquals(signed.msg, "0", signed.code);
        assertEquals(ID, signed.json.getString("cn"));
        assertEquals(cert, broker.ca.verifyPkcs7(signed.json.getString("signature"), ID + ":Agreement"));
    }

    @Test
    public void signPkcs1GivesSignatureTheServerVerifiesWithTheCertificate() throws Exception {
        X509Certificate cert = certificate(page.enrol(broker, ID, PIN, 0));
        assertEquals("0", selectSigner(PIN).code);
        // 0x2000 SHA-256, 0x100 Base64, 1 UTF-8
        Answer signed = call(cb -> mobile.SignPkcs1("login 2026", 0x2101L, cb));
        assertEquals(signed.msg, "0", signed.code);
        // The CA looks the certificate up by serial and checks the Base64 signature over the UTF-8
        // text with its public key.
        assertTrue(broker.ca.verify(CertificateAuthority.serial(cert), "login 2026", signed.json.getString("signature")));
    }

    @Test
    public void changePinRefusesTheOldPinAfterwards() throws Exception {
        X509Certificate cert = certificate(page.enrol(broker, ID, PIN, 0));
        // ChangePIN takes the web account id as text, the issuer DN and the serial in hex, the
        // form the tests below also use.
        String webSn = String.valueOf(mobile.webInfo.accountId);
        Answer changed = call(cb -> mobile.ChangePIN(webSn, issuerDn(cert), cert.getSerialNumber().toString(16), PIN, "654321", cb));
        assertEquals(changed.msg, "0", changed.code);

        // After the change only the new PIN opens the key; the old one gets PASSWORD_INVALID.
        assertEquals(WebClientError.PASSWORD_INVALID.code, code(selectSigner(PIN)));
        assertEquals("0", selectSigner("654321").code);
        Answer signed = call(cb -> mobile.SignPkcs1("after change", 0x2101L, cb));
        assertTrue(broker.ca.verify(CertificateAuthority.serial(cert), "after change", signed.json.getString("signature")));
    }

    @Test
    public void deleteCertRemovesTheUsersCertificates() throws Exception {
        page.enrol(broker, ID, PIN, 0);
        // After DeleteCert neither listing nor selection finds a certificate for the ID.
        assertEquals("0", call(cb -> mobile.DeleteCert(COM, ID, cb)).code);
        assertEquals(WebClientError.CERT_NOT_FOUND.code, code(call(cb -> mobile.ListCerts(COM, ID, cb))));
        assertEquals(WebClientError.CERT_NOT_FOUND.code, code(selectSigner(PIN)));
    }

    // ---- rules and error paths ----

    @Test
    public void wrongPinIsRefusedAndNothingIsSigned() throws Exception {
        String certB64 = TwidPage.webForm1(broker, ID, page.csr(ID, PIN, 0, ""));
        X509Certificate cert = certificate(certB64);
        // The refused import does not consume the certificate: the same Base64 imports with the
        // right PIN on the next line.
        assertEquals(WebClientError.PASSWORD_INVALID.code, code(call(cb -> mobile.ImportCert(COM, ID, "999999", certB64, cb))));
        assertEquals("0", call(cb -> mobile.ImportCert(COM, ID, PIN, certB64, cb)).code);

        assertEquals(WebClientError.PASSWORD_INVALID.code, code(selectSigner("999999")));
        // A failed selection leaves no signer behind, so signing is refused rather than done with
        // an earlier key.
        assertEquals(WebClientError.SIGNER_NOT_SELECTED.code, code(call(cb -> mobile.SignPkcs7("data", 0x2000L, cb))));
        String webSn = String.valueOf(mobile.webInfo.accountId);
        assertEquals(WebClientError.PASSWORD_INVALID.code,
                code(call(cb -> mobile.ChangePIN(webSn, issuerDn(cert), cert.getSerialNumber().toString(16), "999999", "654321", cb))));
        // Three wrong PINs (import, select, change) have come before this, and the right PIN still
        // opens the key.
        assertEquals("0", selectSigner(PIN).code);
    }

    @Test
    public void unknownKeyCertOrSignerIsRefused() throws Exception {
        // On a fresh store nothing is selected or listed, and each refusal has its own code.
        assertEquals(WebClientError.SIGNER_NOT_SELECTED.code, code(call(cb -> mobile.SignPkcs1("data", 0x2101L, cb))));
        assertEquals(WebClientError.CERT_NOT_FOUND.code, code(call(cb -> mobile.ListCerts(COM, ID, cb))));
        assertEquals(WebClientError.CERT_NOT_FOUND.code, code(selectSigner(PIN)));

        // a certificate the server issued for a key this device never made
        page.csr(ID, PIN, 0, "");
        // A key pair made outside the device. The server still issues a certificate for its CSR
        // because the CN matches ID, but no device key matches the certificate's public key.
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(2048);
        KeyPair other = gen.generateKeyPair();
        String foreignCsr = b64(new JcaPKCS10CertificationRequestBuilder(new X500Name("C=TW,CN=" + ID), other.getPublic())
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(other.getPrivate())).getEncoded());
        String foreign = TwidPage.webForm1(broker, ID, foreignCsr);
        assertEquals(WebClientError.UNMATCHED_KEY.code, code(call(cb -> mobile.ImportCert(COM, ID, PIN, foreign, cb))));

        X509Certificate cert = certificate(page.enrol(broker, ID, PIN, 0));
        String webSn = String.valueOf(mobile.webInfo.accountId);
        // The serial "ABCDEF" names no stored certificate, so the lookup fails before any PIN
        // check.
        assertEquals(WebClientError.CERT_NOT_FOUND.code,
                code(call(cb -> mobile.ChangePIN(webSn, issuerDn(cert), "ABCDEF", PIN, "654321", cb))));
        // A different ID has no certificates even though ID has one.
        assertEquals(WebClientError.CERT_NOT_FOUND.code, code(call(cb -> mobile.ListCerts(COM, "B223456789", cb))));
    }

    @Test
    public void badInputIsRefused() throws Exception {
        // 1500 is refused as a key size while 2048 is accepted elsewhere. The next lines show that
        // the literal text "null" as ID and unparsable extra JSON are both INVALID_PARAM.
        assertEquals(WebClientError.INVALID_KEY_BITS.code, code(call(cb -> mobile.MakeCSR(1500, COM, ID, PIN, 0, cb))));
        assertEquals(WebClientError.INVALID_PARAM.code, code(call(cb -> mobile.MakeCSR(2048, COM, "null", PIN, 0, cb))));
        assertEquals(WebClientError.INVALID_PARAM.code, code(call(cb -> mobile.MakeCSREx(2048, COM, ID, PIN, 0, "{not json", cb))));
        // A company name other than COM is refused for MakeCSR, ListCerts and DeleteCert alike.
        assertEquals(WebClientError.UNAUTHORIZED_WEBCOM.code, code(call(cb -> mobile.MakeCSR(2048, "OTHER_COM", ID, PIN, 0, cb))));
        assertEquals(WebClientError.UNAUTHORIZED_WEBCOM.code, code(call(cb -> mobile.ListCerts("OTHER_COM", ID, cb))));
        assertEquals(WebClientError.UNAUTHORIZED_WEBCOM.code, code(call(cb -> mobile.DeleteCert("OTHER_COM", ID, cb))));
        // Valid Base64 whose bytes are not a certificate gives INVALID_CERT, not a decoding error.
        assertEquals(WebClientError.INVALID_CERT.code, code(call(cb -> mobile.ImportCert(COM, ID, PIN, "bm90IGEgY2VydA==", cb))));
        // An unknown web account id is refused with UNAUTHORIZED_WEBCOM before the issuer or
        // serial are looked at.
        assertEquals(WebClientError.UNAUTHORIZED_WEBCOM.code,
                code(call(cb -> mobile.ChangePIN("999", "C=TW,CN=Test CA", "01", PIN, "654321", cb))));
    }

    @Test
    public void pinDialogsAskForTheKeyPasswordWhenThePageGivesNone() throws Exception {
        // MakeCSR without a password: the set dialog
        String cb = start(cb1 -> mobile.MakeCSR(2048, COM, ID, null, 0, cb1));
        // null accepts any showing dialog, since none came before in this test.
        AlertDialog set = awaitDialog(null);
        type(set, PIN, PIN);
        Answer made = answer(cb);
        assertEquals(made.msg, "0", made.code);
        // The CSR made behind the dialog is posted to the server like one from a given PIN.
        X509Certificate cert = certificate(TwidPage.webForm1(broker, ID, made.json.getString("csr")));

        // ImportCert without a password: the verify dialog
        cb = start(cb1 -> mobile.ImportCert(COM, ID, null, b64(cert.getEncoded()), cb1));
        // Each wait passes the previous dialog because getLatestDialog still returns it until a
        // new one is shown.
        AlertDialog verify = awaitDialog(set);
        type(verify, PIN);
        assertEquals("0", answer(cb).code);

        // SelectSignerEx without a password: the verify dialog shows which certificate
        cb = start(cb1 -> mobile.SelectSignerEx("//S_C=TW,S_CN=" + ID, "", "", "", "", 12L, 0L, "", cb1));
        AlertDialog signer = awaitDialog(verify);
        // The verify dialog names the certificate by its CN in text2.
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
        // "123" is shorter than six, so a warning dialog appears instead of an answer. After
        // dismissing it the change dialog comes back empty and the old PIN must be entered again.
        type(change, "123", "123");
        AlertDialog warning = awaitDialog(change);
        assertTrue(shadowOf(warning).getMessage().toString().contains("6"));
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AlertDialog again = awaitDialog(warning);
        ((EditText) again.findViewById(R.id.dialog_edit_oldpw)).setText(PIN);
        type(again, "654321", "654321");
        // The new PIN is now the one that opens the key.
        assertEquals("0", answer(cb).code);
        assertEquals("0", selectSigner("654321").code);
    }

    @Test
    public void twoCertificatesLetTheUserChooseTheSigner() throws Exception {
        X509Certificate first = certificate(page.enrol(broker, ID, PIN, 0));
        X509Certificate second = certificate(page.enrol(broker, ID, PIN, 0));
        // The PIN is given, so the only dialog is the chooser between the two certificates with
        // this CN.
        String cb = start(cb1 -> mobile.SelectSignerEx("//S_C=TW,S_CN=" + ID, "", "", PIN, "", 12L, 0L, "", cb1));
        AlertDialog chooser = awaitDialog(null);
        ListView list = find(chooser.getWindow().getDecorView(), ListView.class);
        assertEquals(2, list.getAdapter().getCount());
        // Passing null as convertView makes the adapter build a new row.
        View row = list.getAdapter().getView(1, null, list);
        String cn = ((TextView) row.findViewById(android.R.id.text2)).getText().toString();
        assertEquals(ID, cn);
        // a row scrolled out of sight is handed back for reuse
        View reused = list.getAdapter().getView(0, row, list);
        assertEquals(ID, ((TextView) reused.findViewById(android.R.id.text2)).getText().toString());
        list.performItemClick(row, 1, list.getAdapter().getItemId(1));
        Answer selected = answer(cb);
        assertEquals(selected.msg, "0", selected.code);
        // Either certificate is accepted because the test does not pin down which one the adapter
        // puts at position 1.
        assertTrue(selected.json.getString("certb64").equals(b64(first.getEncoded())) || selected.json.getString("certb64").equals(b64(second.getEncoded())));
    }

    @Test
    public void rememberedPinIsNotAskedAndCachedPinOnlyUntilClearPwdCache() throws Exception {
        // store option 2 REMEMBER: signing needs no PIN from the page or the user
        page.enrol(broker, "B120000008", PIN, 2);
        // Store option 2, with an empty PIN from the page: the answer is "0".
        Answer remembered = call(cb -> mobile.SelectSignerEx("//S_C=TW,S_CN=B120000008", "", "", "", "", 12L, 0L, "", cb));
        assertEquals(remembered.msg, "0", remembered.code);
        // No dialog was shown at all.
        assertEquals(null, ShadowDialog.getLatestDialog());

        // store option 1 CACHE: the PIN is kept in memory after one use, until the app clears it
        page.enrol(broker, ID, PIN, 1);
        // Store option 1: the first select with the PIN caches it, so the next select with ""
        // succeeds without a dialog.
        assertEquals("0", selectSigner(PIN).code);
        assertEquals("0", selectSigner("").code);
        assertEquals(null, ShadowDialog.getLatestDialog());
        com.welnotix.twid.TwidWebCrypto.clearPwdCache();
        // Lets whatever the cache clear posted to the main looper run before the next call.
        ShadowLooper.idleMainLooper();
        String cb = start(cb1 -> mobile.SelectSignerEx("//S_C=TW,S_CN=" + ID, "", "", "", "", 12L, 0L, "", cb1));
        // With the cache empty the same call asks for the PIN again. Cancelling that dialog
        // answers OPERATION_CANCELED.
        AlertDialog asked = awaitDialog(null);
        assertNotNull(asked.findViewById(R.id.dialog_edit_pw));
        asked.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(WebClientError.OPERATION_CANCELED.code, code(answer(cb)));
    }

    @Test
    public void errLimitLocksTheKeyAfterThatManyWrongPins() throws Exception {
        // The extra JSON of the CSR sets errLimit to 2, and lastCsr keeps that CSR for posting.
        page.csr(ID, PIN, 0, "{\"errLimit\":2}");
        assertEquals("0", call(cb -> mobile.ImportCert(COM, ID, PIN, TwidPage.webForm1(broker, ID, page.lastCsr), cb)).code);
        // First wrong PIN: PASSWORD_INVALID. Second: the limit of 2 is reached and the key is
        // locked.
        assertEquals(WebClientError.PASSWORD_INVALID.code, code(selectSigner("111111")));
        assertEquals(WebClientError.KEY_LOCKED.code, code(selectSigner("222222")));
        // Once locked, even the right PIN finds no selectable certificate, yet ListCerts still
        // lists it with the LOCKED state value.
        assertEquals(WebClientError.CERT_NOT_FOUND.code, code(selectSigner(PIN)));
        Answer list = call(cb -> mobile.ListCerts(COM, ID, cb));
        assertEquals(String.valueOf(com.welnotix.twid.database.type.CertState.LOCKED.value),
                list.json.getJSONArray("certs").getJSONObject(0).getString("state"));
    }

    /**
     * Starts a bridge call and waits for its callback's Answer.
     */
    private Answer call(TwidPage.Call call) throws Exception {
        return page.call(call);
    }

    /**
     * Starts a bridge call and returns its callback name without waiting, for calls that stop on a
     * dialog.
     */
    private String start(TwidPage.Call call) throws Exception {
        return page.start(call);
    }

    /**
     * Waits for the Answer of a call begun with start.
     */
    private Answer answer(String cb) throws Exception {
        return page.answer(cb);
    }

    /** A call of the app's own door (TwidWebHelper): what its result handler received. */
    private static Answer appCall(java.util.function.Consumer<TwidCrypto.ResultHandler> request) throws Exception {
        Answer got = new Answer();
        String[] done = new String[1];
        // done[0] is set after msg, json and code, so when the await sees it the Answer is
        // complete; values are parsed only when not null.
        request.accept((code, msg, values) -> {
            got.msg = msg;
            got.json = values == null ? null : new JSONObject(values);
            got.code = code;
            done[0] = code;
        });
        // Broker.await runs the main looper until the handler has run and fails after 20 s.
        Broker.await(() -> done[0] != null);
        return got;
    }

    /** Waits for the SDK to show a dialog other than the given one. */
    private static AlertDialog awaitDialog(AlertDialog previous) throws Exception {
        // Polls for up to 60 s, running the main looper each round so a dialog posted from another
        // thread gets shown.
        long end = System.currentTimeMillis() + 60_000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Dialog d = ShadowDialog.getLatestDialog();
            if (d != null && d != previous && d.isShowing()) {
                return (AlertDialog) d;
            }
            Thread.sleep(5);
        }
        // fail throws, so the return after it is only for the compiler.
        fail("no dialog");
        return null;
    }

    /** Types the PIN (and its confirmation) into a password dialog and confirms it. */
    private static void type(AlertDialog dialog, String pin, String... confirm) {
        ((EditText) dialog.findViewById(R.id.dialog_edit_pw)).setText(pin);
        // Only the set and change dialogs have a confirm field; verify dialogs are typed with the
        // PIN alone.
        if (confirm.length > 0) {
            ((EditText) dialog.findViewById(R.id.dialog_edit_confirmpw)).setText(confirm[0]);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Depth-first search of the view tree; returns the first view of the type, or null if none.
     */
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
        // Error codes come back as decimal text; parsing them lets them be compared with the int
        // codes of WebClientError.
        return Integer.parseInt(a.code);
    }

    private Answer selectSigner(String pin) throws Exception {
        // filter, -, -, key password, valid-until, flags (0x04 valid only, 0x08 any filter), key usage, token
        return call(cb -> mobile.SelectSignerEx("//S_C=TW,S_CN=" + ID, "", "", pin, "", 12L, 0L, "", cb));
    }

    private static X509Certificate certificate(String b64) throws Exception {
        // Decodes the Base64 DER the server or bridge returned into a certificate, so it can be
        // compared with the CA's.
        return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(Base64.getDecoder().decode(b64)));
    }

    private static String issuerDn(X509Certificate cert) {
        // getName gives the RFC 2253 form, e.g. CN=...,C=TW, which ChangePIN receives as the
        // issuer.
        return cert.getIssuerX500Principal().getName();
    }

    private static String b64(byte[] der) {
        // The basic java.util encoder writes no line breaks, so results compare equal to the
        // bridge's certb64.
        return Base64.getEncoder().encodeToString(der);
    }
}
