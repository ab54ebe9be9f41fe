package broker;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.spongycastle.asn1.x500.X500Name;
import org.spongycastle.asn1.x500.style.BCStyle;
import org.spongycastle.asn1.x500.style.IETFUtils;
import org.spongycastle.cert.X509CertificateHolder;
import org.spongycastle.cert.X509v3CertificateBuilder;
import org.spongycastle.cms.CMSProcessableByteArray;
import org.spongycastle.cms.CMSSignedData;
import org.spongycastle.cms.SignerInformation;
import org.spongycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.spongycastle.operator.jcajce.JcaContentSignerBuilder;
import org.spongycastle.pkcs.PKCS10CertificationRequest;
import org.spongycastle.util.io.pem.PemReader;

/**
 * Part of the broker's stand-in (see {@link BrokerServer}): a certificate authority of its own. It
 * signs the CSRs of the app's own key (mobile gateway) and of the TWID key, keeps every
 * certificate it issued by serial, and checks the PKCS#1 and PKCS#7 signatures the app submits
 * against those certificates.
 */
public final class CertificateAuthority {

    /** Serials of eight hex digits whose first byte is below 0x80, so they read the same as hex of their DER bytes. */
    private static final AtomicLong SERIALS = new AtomicLong(0x10000000L + new java.util.Random().nextInt(0x100000) * 0x100L);
    private static KeyPair key;
    private static final X500Name NAME = new X500Name("CN=Broker Test CA");

    /** Issued certificates by serial (upper-case hex). */
    public final Map<String, X509Certificate> issued = new ConcurrentHashMap<>();

    CertificateAuthority() {
        synchronized (CertificateAuthority.class) {
            if (key == null) {
                try {
                    KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                    generator.initialize(2048);
                    key = generator.generateKeyPair();
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    public static String serial(X509Certificate cert) {
        return cert.getSerialNumber().toString(16).toUpperCase(Locale.ROOT);
    }

    /** The CN of a certificate's subject. */
    public static String commonName(X509Certificate cert) {
        X500Name subject = X500Name.getInstance(cert.getSubjectX500Principal().getEncoded());
        return subject.getRDNs(BCStyle.CN).length == 0 ? "" : IETFUtils.valueToString(subject.getRDNs(BCStyle.CN)[0].getFirst().getValue());
    }

    /**
     * Signs a PKCS#10 request (PEM, or base64 DER) for the given days when its subject's CN is the
     * given name; null when the request does not parse, is not self-signed by its key or names another.
     */
    public X509Certificate sign(String csr, String commonName, int days) {
        return sign(csr, commonName, days, null);
    }

    /** As {@link #sign(String, String, int)} for a year, for the TWID page: the subject is C=TW with the CN, as the TWID signer filter ("S_C=TW,S_CN=") looks for. */
    public X509Certificate signTwid(String csr, String commonName) {
        return sign(csr, commonName, 365, new X500Name("C=TW,CN=" + commonName));
    }

    private X509Certificate sign(String csr, String commonName, int days, X500Name subject) {
        try {
            byte[] der;
            if (csr.contains("-----BEGIN")) {
                der = new PemReader(new StringReader(csr)).readPemObject().getContent();
            } else {
                der = Base64.getMimeDecoder().decode(csr.trim());
            }
            PKCS10CertificationRequest request = new PKCS10CertificationRequest(der);
            if (!request.isSignatureValid(new org.spongycastle.operator.jcajce.JcaContentVerifierProviderBuilder()
                    .build(request.getSubjectPublicKeyInfo()))) {
                return null;
            }
            String cn = request.getSubject().getRDNs(BCStyle.CN).length == 0 ? ""
                    : IETFUtils.valueToString(request.getSubject().getRDNs(BCStyle.CN)[0].getFirst().getValue());
            if (!cn.equalsIgnoreCase(commonName)) {
                return null;
            }
            long now = System.currentTimeMillis();
            X509v3CertificateBuilder builder = new X509v3CertificateBuilder(NAME, BigInteger.valueOf(SERIALS.getAndIncrement()),
                    new Date(now - 60000), new Date(now + days * 86400000L), subject == null ? request.getSubject() : subject,
                    request.getSubjectPublicKeyInfo());
            byte[] cert = builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(key.getPrivate())).getEncoded();
            X509Certificate issuedCert = (X509Certificate) CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(cert));
            issued.put(serial(issuedCert), issuedCert);
            return issuedCert;
        } catch (Exception e) {
            return null;
        }
    }

    /** Whether two serials in hex are the same number (the app may write a leading zero). */
    public static boolean sameSerial(String a, String b) {
        try {
            return new BigInteger(a.trim(), 16).equals(new BigInteger(b.trim(), 16));
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** The issued certificate with this serial (any case, leading zeros allowed), or null. */
    public X509Certificate find(String serial) {
        try {
            return issued.get(new BigInteger(serial.trim(), 16).toString(16).toUpperCase(Locale.ROOT));
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Whether the base64 PKCS#1 SHA256withRSA signature of the data verifies with the issued certificate of this serial. */
    public boolean verify(String serial, String data, String signature) {
        X509Certificate cert = find(serial == null ? "" : serial);
        if (cert == null || signature == null || data == null) {
            return false;
        }
        try {
            Signature verifier = Signature.getInstance("SHA256withRSA");
            verifier.initVerify(cert.getPublicKey());
            verifier.update(data.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(Base64.getMimeDecoder().decode(signature));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The signer's certificate of a base64 PKCS#7 signature over the data (attached, as UTF-8 or
     * UTF-16LE text, or detached and given here), when the signature verifies and the certificate is the one this authority issued under its serial; else null.
     */
    public X509Certificate verifyPkcs7(String pkcs7, String data) {
        try {
            CMSSignedData signed = new CMSSignedData(Base64.getMimeDecoder().decode(pkcs7));
            if (signed.getSignedContent() == null) {
                signed = new CMSSignedData(new CMSProcessableByteArray(data.getBytes(StandardCharsets.UTF_8)), signed.getEncoded());
            } else if (data != null && !data.equals(new String((byte[]) signed.getSignedContent().getContent(), StandardCharsets.UTF_8))
                    && !data.equals(new String((byte[]) signed.getSignedContent().getContent(), StandardCharsets.UTF_16LE))) {
                // The TWID SDK signs text as UTF-8 or, without its UTF-8 flag, as UTF-16LE.
                return null;
            }
            for (SignerInformation signer : signed.getSignerInfos().getSigners()) {
                for (Object holder : signed.getCertificates().getMatches(signer.getSID())) {
                    X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
                            .generateCertificate(new ByteArrayInputStream(((X509CertificateHolder) holder).getEncoded()));
                    if (cert.equals(issued.get(serial(cert)))
                            && signer.verify(new JcaSimpleSignerInfoVerifierBuilder().build(cert))) {
                        return cert;
                    }
                }
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }
}
