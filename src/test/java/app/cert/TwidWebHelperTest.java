package app.cert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import com.velrilio.capitalmobiwizard.FakeAndroidKeyStore;
import com.welnotix.twid.TwidWebCrypto;
import com.welnotix.twid.client.TwidCrypto;
import com.welnotix.twid.component.Twid;

import java.lang.reflect.Field;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.Date;
import java.util.Map;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.spongycastle.asn1.x500.X500Name;
import org.spongycastle.cert.X509v3CertificateBuilder;
import org.spongycastle.cms.CMSSignedData;
import org.spongycastle.operator.jcajce.JcaContentSignerBuilder;
import org.spongycastle.pkcs.PKCS10CertificationRequest;

import testsupport.LocalGateway;

/** J10: the TWID calls the app makes through TwidWebHelper (open, selectSigner, signPkcs7). */
@RunWith(RobolectricTestRunner.class)
public class TwidWebHelperTest {

    static final String COM = "YOUR_TWID_ID";
    static final String ID = "A123456789";

    /** What a ResultHandler received: code, message, values. */
    static final class Got implements TwidCrypto.ResultHandler {
        volatile String code;
        String msg;
        Map<String, String> values;

        @Override
        public void onResult(String code, String msg, Map<String, String> values) {
            this.msg = msg;
            this.values = values;
            this.code = code;
        }
    }

    static Got call(Consumer<Got> request) {
        Got got = new Got();
        request.accept(got);
        LocalGateway.await(() -> got.code != null);
        return got;
    }

    @Test
    public void signsAgreementTextWithTheSelectedCertificate() throws Exception {
        FakeAndroidKeyStore.install();
        Field twid = Twid.class.getDeclaredField("instance");
        twid.setAccessible(true);
        twid.set(null, null);
        TwidWebHelper.instance = null;
        Context context = RuntimeEnvironment.getApplication();

        TwidWebHelper helper = TwidWebHelper.getInstance(context);
        assertTrue(TwidWebCrypto.isInitialized());
        assertTrue(context.getDatabasePath("twidcert2.db").exists());
        try (Cursor webs = Twid.getInstance().getCoreSettings().db.query("webs", new String[] {"comno"}, null, null, null, null, null)) {
            assertTrue(webs.moveToFirst());
            assertEquals(COM, webs.getString(0));
        }
        helper.initCrypto();
        assertEquals("5067", call(got -> helper.signPkcs7(ID + ":Agreement", got)).code);

        Got csr = call(got -> helper.crypto.makeCSREx(context, 2048, COM, ID, "123456", 2, "", got));
        assertEquals(csr.msg, "0", csr.code);
        PKCS10CertificationRequest request = new PKCS10CertificationRequest(Base64.getDecoder().decode(csr.values.get("csr")));
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair ca = generator.generateKeyPair();
        byte[] cert = new X509v3CertificateBuilder(new X500Name("C=TW,O=TWCA,CN=Test CA"), BigInteger.valueOf(0x7001),
                new Date(System.currentTimeMillis() - 60000), new Date(System.currentTimeMillis() + 86400000L * 365),
                new X500Name("C=TW,CN=" + ID), request.getSubjectPublicKeyInfo())
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(ca.getPrivate())).getEncoded();
        Got imported = call(got -> helper.crypto.importCert(context, COM, ID, "123456", Base64.getEncoder().encodeToString(cert), got));
        assertEquals(imported.msg, "0", imported.code);

        Got signer = call(got -> helper.selectSigner(ID, context, got));
        assertEquals(signer.msg, "0", signer.code);
        Got signed = call(got -> helper.signPkcs7(ID + ":Agreement", got));
        assertEquals(signed.msg, "0", signed.code);
        assertEquals(ID, signed.values.get("cn"));
        CMSSignedData p7 = new CMSSignedData(Base64.getDecoder().decode(signed.values.get("signature")));
        assertNotNull(p7.getSignedContent());
        assertEquals(ID + ":Agreement", new String((byte[]) p7.getSignedContent().getContent(), StandardCharsets.UTF_16LE));
        assertEquals(1, p7.getSignerInfos().size());
    }
}
