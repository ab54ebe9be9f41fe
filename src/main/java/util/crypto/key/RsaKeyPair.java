/*
 * Holds the eight PKCS#1 integers of an RSA private key as final fields; CertCrypto.loadKeyPair
 * fills them from a decrypted PEM and toPrivateKey passes them to an RSAPrivateCrtKeySpec, while
 * encode() rebuilds the DER that encryptPrivateKey can encrypt again.
 */
package util.crypto.key;

import org.spongycastle.asn1.ASN1Encoding;
import org.spongycastle.asn1.pkcs.RSAPrivateKey;

import java.io.IOException;
import java.math.BigInteger;

import util.crypto.asn1.KeyEncoder;

/**
 * RSA private key with its CRT values; encode() gives the PKCS#1 RSAPrivateKey DER.
 */
public class RsaKeyPair implements KeyEncoder {

    public final BigInteger modulus;
    public final BigInteger publicExponent;
    public final BigInteger privateExponent;
    public final BigInteger primeP;
    public final BigInteger primeQ;
    public final BigInteger primeExponentP;
    public final BigInteger primeExponentQ;
    public final BigInteger crtCoefficient;

    public RsaKeyPair(BigInteger modulus, BigInteger publicExponent, BigInteger privateExponent,
                      BigInteger primeP, BigInteger primeQ, BigInteger primeExponentP,
                      BigInteger primeExponentQ, BigInteger crtCoefficient) {
        this.modulus = modulus;
        this.publicExponent = publicExponent;
        this.privateExponent = privateExponent;
        this.primeP = primeP;
        this.primeQ = primeQ;
        this.primeExponentP = primeExponentP;
        this.primeExponentQ = primeExponentQ;
        this.crtCoefficient = crtCoefficient;
    }

    @Override
    public byte[] encode() throws IOException {
        // Argument order must follow the RSAPrivateKey sequence n, e, d, p, q, dP, dQ, qInv;
        // swapping any two gives DER that decodes to a different key.
        return new RSAPrivateKey(modulus, publicExponent, privateExponent, primeP, primeQ,
                primeExponentP, primeExponentQ, crtCoefficient).getEncoded(ASN1Encoding.DER);
    }
}
