package util.crypto.cert;

import org.spongycastle.asn1.pkcs.RSAPrivateKey;
import org.spongycastle.asn1.x500.X500Name;
import org.spongycastle.asn1.x509.Certificate;
import org.spongycastle.operator.ContentSigner;
import org.spongycastle.operator.jcajce.JcaContentSignerBuilder;
import org.spongycastle.pkcs.PKCS10CertificationRequest;
import org.spongycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;
import org.spongycastle.util.encoders.Hex;
import org.spongycastle.util.io.pem.PemHeader;
import org.spongycastle.util.io.pem.PemObject;
import org.spongycastle.util.io.pem.PemReader;
import org.spongycastle.util.io.pem.PemWriter;

import java.io.StringReader;
import java.io.StringWriter;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import util.base64.Base642;
import util.crypto.key.RsaKeyPair;

/**
 * The app's own RSA key and certificate: the key is kept as an encrypted PEM
 * ("RSA PRIVATE KEY" with Proc-Type/DEK-Info headers, key derived from the password as OpenSSL
 * does), the CSR is PKCS#10, and certificates arrive as Base64 DER.
 */
public class CertCrypto {

    public CertCrypto() {
    }

    /**
     * Serial number of a Base64 DER certificate as upper-case hex; "" when it cannot be read.
     */
    public String getSerial(String certB64) {
        try {
            BigInteger serial = Certificate.getInstance(Base642.decode(certB64)).getSerialNumber().getValue();
            return serial.toString(16).toUpperCase();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Encrypts a PKCS#1 key with the named cipher ("DES-EDE3-CBC") and returns it as PEM.
     */
    public static String encryptPrivateKey(String algorithm, byte[] keyDer, byte[] iv, byte[] password) throws Exception {
        Cipher cipher = newCipher(algorithm, Cipher.ENCRYPT_MODE, password, iv);
        byte[] encrypted = cipher.doFinal(keyDer);
        List<PemHeader> headers = new ArrayList<>();
        headers.add(new PemHeader("Proc-Type", "4,ENCRYPTED"));
        headers.add(new PemHeader("DEK-Info", algorithm + "," + Hex.toHexString(iv).toUpperCase()));
        StringWriter out = new StringWriter();
        PemWriter writer = new PemWriter(out);
        writer.writeObject(new PemObject("RSA PRIVATE KEY", headers, encrypted));
        writer.close();
        return out.toString();
    }

    /**
     * Decrypts a key written by encryptPrivateKey; null when the text or password does not fit.
     */
    public RsaKeyPair loadKeyPair(String encryptedKey, String password) {
        try {
            PemReader reader = new PemReader(new StringReader(encryptedKey));
            PemObject pem = reader.readPemObject();
            reader.close();
            if (pem == null) {
                return null;
            }
            byte[] keyDer = pem.getContent();
            for (Object h : pem.getHeaders()) {
                PemHeader header = (PemHeader) h;
                if (header.getName().equals("DEK-Info")) {
                    String[] info = header.getValue().split(",");
                    Cipher cipher = newCipher(info[0].trim(), Cipher.DECRYPT_MODE, password.getBytes(), Hex.decode(info[1].trim()));
                    keyDer = cipher.doFinal(keyDer);
                }
            }
            RSAPrivateKey key = RSAPrivateKey.getInstance(keyDer);
            return new RsaKeyPair(key.getModulus(), key.getPublicExponent(), key.getPrivateExponent(),
                    key.getPrime1(), key.getPrime2(), key.getExponent1(), key.getExponent2(), key.getCoefficient());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public PrivateKey toPrivateKey(RsaKeyPair keyPair) {
        try {
            return KeyFactory.getInstance("RSA").generatePrivate(new RSAPrivateCrtKeySpec(keyPair.modulus,
                    keyPair.publicExponent, keyPair.privateExponent, keyPair.primeP, keyPair.primeQ,
                    keyPair.primeExponentP, keyPair.primeExponentQ, keyPair.crtCoefficient));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * PKCS#10 request for the subject, signed with the stored key. Format 0 gives PEM text, any
     * other value the bare Base64 DER. "" when the key cannot be used.
     */
    public String buildCsr(String encryptedKey, String password, String subject, int hashType, int format) {
        try {
            RsaKeyPair keyPair = loadKeyPair(encryptedKey, password);
            if (keyPair == null) {
                return "";
            }
            PrivateKey privateKey = toPrivateKey(keyPair);
            PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(
                    new RSAPublicKeySpec(keyPair.modulus, keyPair.publicExponent));
            ContentSigner signer = new JcaContentSignerBuilder(getAlgorithm(hashType)).build(privateKey);
            PKCS10CertificationRequest csr = new JcaPKCS10CertificationRequestBuilder(new X500Name(subject), publicKey).build(signer);
            if (format != 0) {
                return new String(Base642.encode(csr.getEncoded(), false));
            }
            StringWriter out = new StringWriter();
            PemWriter writer = new PemWriter(out);
            writer.writeObject(new PemObject("CERTIFICATE REQUEST", csr.getEncoded()));
            writer.close();
            return out.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * JCA signature name for a hash type: 1 MD5, 2 SHA-1, 3 SHA-224, 4 SHA-256, 5 SHA-384,
     * 6 SHA-512; anything else SHA-1.
     */
    public static String getAlgorithm(int hashType) {
        switch (hashType) {
            case 1:
                return "MD5withRSA";
            case 3:
                return "SHA224withRSA";
            case 4:
                return "SHA256withRSA";
            case 5:
                return "SHA384withRSA";
            case 6:
                return "SHA512withRSA";
            case 2:
            default:
                return "SHA1withRSA";
        }
    }

    /**
     * OpenSSL's EVP_BytesToKey with MD5 and the first 8 IV bytes as salt, as used by encrypted
     * PEM keys.
     */
    public static Cipher newCipher(String algorithm, int mode, byte[] password, byte[] iv) throws Exception {
        if (!algorithm.equals("DES-EDE3-CBC")) {
            throw new IllegalArgumentException("unsupported key cipher: " + algorithm);
        }
        byte[] key = new byte[24];
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        byte[] block = new byte[0];
        int filled = 0;
        while (filled < key.length) {
            md5.update(block);
            md5.update(password);
            md5.update(iv, 0, 8);
            block = md5.digest();
            int n = Math.min(block.length, key.length - filled);
            System.arraycopy(block, 0, key, filled, n);
            filled += n;
        }
        Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "DESede"), new IvParameterSpec(iv));
        return cipher;
    }
}
