/*
 * Stands in for the vendor's JNI class com.welnotix.crypto.twcalib (native library "twcalib",
 * the TWCA mobile crypto library), which has no library in this build. This Java replacement
 * does the same work with JCA and spongycastle: RSA key generation with a PKCS#10 CSR, the
 * PIN-protected keyset (the "CATW" layout that KeySetLoader reads: DESede/CBC under
 * SHA-1(PIN) + the key id, IV = the seed, both from TWCANamingMembers), certificate import
 * against the key, PKCS#1 signing of a given hash, PKCS#1 verification and PIN change.
 * Every method returns 0 on success, else an error code; 28687 means the PIN is unchanged.
 */
package com.welnotix.crypto;

import android.content.Context;

import com.welnotix.TWCANamingMembers;

import org.spongycastle.asn1.x500.X500Name;
import org.spongycastle.operator.jcajce.JcaContentSignerBuilder;
import org.spongycastle.pkcs.PKCS10CertificationRequest;
import org.spongycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class twcalib {
    public static final int OK = 0;
    public static final int ERR_NOT_LOADED = 0x7001;
    public static final int ERR_PARAM = 0x7002;
    public static final int ERR_KEYSET = 0x7003;
    public static final int ERR_CERT = 0x7004;
    public static final int ERR_KEY_MISMATCH = 0x7005;
    public static final int ERR_NO_KEY = 0x7006;
    public static final int ERR_SIGN = 0x7007;
    public static final int ERR_VERIFY = 0x7008;
    public static final int PIN_UNCHANGED = 28687;

    private static final String HEADER = "CATW";
    private static final int PAD = 5;

    private boolean loaded;
    private int hashType = 1;
    private String csr;
    private String keySet;
    private String signature;
    private RSAPrivateCrtKey loadedKey;

    public int Load(Context context) {
        loaded = true;
        return OK;
    }

    public int setHashType(int type) {
        if (type != 0 && type != 1) return ERR_PARAM;
        hashType = type;
        return OK;
    }

    public int getHashType() {
        return hashType;
    }

    public String getCSR() {
        return csr;
    }

    public String getKeySet() {
        return keySet;
    }

    public String getSignature() {
        return signature;
    }

    /** Generates an RSA key of the given size and a CSR for the subject DN; the key goes into a keyset under pin. */
    public int MakeCSR(int bits, String subjectDn, String pin) {
        if (!loaded) return ERR_NOT_LOADED;
        if (bits < 512 || subjectDn == null) return ERR_PARAM;
        try {
            KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
            kpg.initialize(bits);
            KeyPair kp = kpg.generateKeyPair();
            PKCS10CertificationRequest req = new JcaPKCS10CertificationRequestBuilder(
                    new X500Name(subjectDn), kp.getPublic())
                    .build(new JcaContentSignerBuilder(hashType == 0 ? "SHA1withRSA" : "SHA256withRSA")
                            .build(kp.getPrivate()));
            csr = Base64.getEncoder().encodeToString(req.getEncoded());
            keySet = encodeKeySet((RSAPrivateCrtKey) kp.getPrivate(), pin);
            return OK;
        } catch (Exception e) {
            return ERR_SIGN;
        }
    }

    /** Checks that the certificate holds the public key of the keyset; the keyset stays valid for it. */
    public int ImportCert(String keySet, String certB64, String pin, int flags) {
        if (!loaded) return ERR_NOT_LOADED;
        RSAPrivateCrtKey key = decodeKeySet(keySet, pin);
        if (key == null) return ERR_KEYSET;
        X509Certificate cert = parseCert(certB64);
        if (cert == null) return ERR_CERT;
        PublicKey pub = cert.getPublicKey();
        if (!(pub instanceof RSAPublicKey)
                || !((RSAPublicKey) pub).getModulus().equals(key.getModulus())
                || !((RSAPublicKey) pub).getPublicExponent().equals(key.getPublicExponent())) {
            return ERR_KEY_MISMATCH;
        }
        this.keySet = keySet;
        return OK;
    }

    public int LoadRSAKey(String keySet, String pin) {
        if (!loaded) return ERR_NOT_LOADED;
        RSAPrivateCrtKey key = decodeKeySet(keySet, pin);
        if (key == null) return ERR_KEYSET;
        loadedKey = key;
        return OK;
    }

    /** PKCS#1 v1.5 signature of a hash that is already computed (DigestInfo by the hash length). */
    public int PKCS1SignFromHash(byte[] hash) {
        if (loadedKey == null) return ERR_NO_KEY;
        if (hash == null) return ERR_PARAM;
        try {
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(Cipher.ENCRYPT_MODE, loadedKey);
            signature = Base64.getEncoder().encodeToString(rsa.doFinal(digestInfo(hash)));
            return OK;
        } catch (Exception e) {
            return ERR_SIGN;
        }
    }

    public int ResetKey() {
        loadedKey = null;
        return OK;
    }

    /** Verifies a Base64 PKCS#1 signature of data against the Base64 certificate. */
    public int PKCS1Verify(byte[] data, String signatureB64, String certB64) {
        X509Certificate cert = parseCert(certB64);
        if (cert == null) return ERR_CERT;
        try {
            Signature sig = Signature.getInstance(hashType == 0 ? "SHA1withRSA" : "SHA256withRSA");
            sig.initVerify(cert.getPublicKey());
            sig.update(data);
            return sig.verify(Base64.getMimeDecoder().decode(signatureB64)) ? OK : ERR_VERIFY;
        } catch (Exception e) {
            return ERR_VERIFY;
        }
    }

    public int ChangePIN(String keySet, String oldPin, String newPin) {
        if (!loaded) return ERR_NOT_LOADED;
        RSAPrivateCrtKey key = decodeKeySet(keySet, oldPin);
        if (key == null) return ERR_KEYSET;
        if ((oldPin == null ? "" : oldPin).equals(newPin == null ? "" : newPin)) {
            return PIN_UNCHANGED;
        }
        try {
            this.keySet = encodeKeySet(key, newPin);
            return OK;
        } catch (Exception e) {
            return ERR_KEYSET;
        }
    }

    // ---- helpers ----

    private static byte[] digestInfo(byte[] hash) {
        byte[] prefix;
        switch (hash.length) {
            case 20: prefix = hex("3021300906052b0e03021a05000414"); break;
            case 32: prefix = hex("3031300d060960864801650304020105000420"); break;
            case 48: prefix = hex("3041300d060960864801650304020205000430"); break;
            case 64: prefix = hex("3051300d060960864801650304020305000440"); break;
            default: return hash;
        }
        byte[] out = Arrays.copyOf(prefix, prefix.length + hash.length);
        System.arraycopy(hash, 0, out, prefix.length, hash.length);
        return out;
    }

    private static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return b;
    }

    private static X509Certificate parseCert(String certB64) {
        if (certB64 == null) return null;
        try {
            String body = certB64.replaceAll("-----[A-Z ]+-----", "");
            byte[] der = Base64.getMimeDecoder().decode(body);
            return (X509Certificate) CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(der));
        } catch (Exception e) {
            return null;
        }
    }

    private static Cipher keySetCipher(int mode, String pin) throws Exception {
        TWCANamingMembers members = new TWCANamingMembers();
        byte[] key = new byte[24];
        byte[] pinHash = MessageDigest.getInstance("SHA-1")
                .digest((pin == null ? "" : pin).getBytes(StandardCharsets.UTF_8));
        System.arraycopy(pinHash, 0, key, 0, 20);
        System.arraycopy(members.getM3().getBytes(StandardCharsets.UTF_8), 0, key, 20, 4);
        Cipher c = Cipher.getInstance("DESede/CBC/NoPadding");
        c.init(mode, new SecretKeySpec(key, "DESede"), new IvParameterSpec(members.getM6(8)));
        return c;
    }

    private static void putField(ByteArrayOutputStream out, BigInteger v, int length) {
        byte[] mag = v.toByteArray();
        int start = (mag.length > 1 && mag[0] == 0) ? 1 : 0;
        int len = mag.length - start;
        byte[] field = new byte[length + PAD];
        System.arraycopy(mag, start, field, field.length - len, len);
        out.write(field, 0, field.length);
    }

    static String encodeKeySet(RSAPrivateCrtKey key, String pin) throws Exception {
        int bits = key.getModulus().bitLength();
        int capacity = (bits + 7) / 8;
        bits = capacity * 8;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(HEADER.getBytes(StandardCharsets.US_ASCII), 0, 4);
        out.write(new byte[]{(byte) (bits >>> 24), (byte) (bits >>> 16), (byte) (bits >>> 8), (byte) bits}, 0, 4);
        putField(out, key.getPublicExponent(), 4);
        putField(out, key.getModulus(), capacity);
        putField(out, key.getPrimeP(), capacity / 2);
        putField(out, key.getPrimeQ(), capacity / 2);
        putField(out, key.getPrimeExponentP(), capacity / 2);
        putField(out, key.getPrimeExponentQ(), capacity / 2);
        putField(out, key.getCrtCoefficient(), capacity / 2);
        putField(out, key.getPrivateExponent(), capacity);
        byte[] plain = out.toByteArray();
        plain = Arrays.copyOf(plain, (plain.length + 7) / 8 * 8);
        return Base64.getEncoder().encodeToString(keySetCipher(Cipher.ENCRYPT_MODE, pin).doFinal(plain));
    }

    static RSAPrivateCrtKey decodeKeySet(String keySet, String pin) {
        try {
            byte[] enc = Base64.getMimeDecoder().decode(keySet);
            byte[] plain = keySetCipher(Cipher.DECRYPT_MODE, pin).doFinal(enc);
            if (!HEADER.equals(new String(plain, 0, 4, StandardCharsets.US_ASCII))) return null;
            int bits = ((plain[4] & 0xff) << 24) | ((plain[5] & 0xff) << 16) | ((plain[6] & 0xff) << 8) | (plain[7] & 0xff);
            int capacity = bits / 8;
            int[] lengths = {4, capacity, capacity / 2, capacity / 2, capacity / 2, capacity / 2, capacity / 2, capacity};
            BigInteger[] v = new BigInteger[lengths.length];
            int pos = 8;
            for (int i = 0; i < lengths.length; i++) {
                int len = lengths[i] + PAD;
                v[i] = new BigInteger(1, Arrays.copyOfRange(plain, pos, pos + len));
                pos += len;
            }
            RSAPrivateCrtKeySpec spec = new RSAPrivateCrtKeySpec(v[1], v[0], v[7], v[2], v[3], v[4], v[5], v[6]);
            if (!v[2].multiply(v[3]).equals(v[1])) return null;
            RSAPrivateCrtKey key = (RSAPrivateCrtKey) KeyFactory.getInstance("RSA").generatePrivate(spec);
            KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(v[1], v[0]));
            return key;
        } catch (Exception e) {
            return null;
        }
    }
}
