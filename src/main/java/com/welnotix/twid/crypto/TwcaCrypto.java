/*
 * Implements CryptoOperations over one native twcalib object whose state carries across calls. The
 * constructor loads the library and sets hash type 1. Each operation turns nonzero native result
 * codes into exceptions and reads outputs such as the key set, CSR or signature from the object
 * right after the call that produced them. Signing and key checks release the loaded key with
 * ResetKey, and operations that change the hash type set it back to 1.
 */
package com.welnotix.twid.crypto;

import android.content.Context;

import com.welnotix.crypto.CryptoException;
import com.welnotix.crypto.twcalib;
import com.welnotix.twid.TwidRuntimeException;

public class TwcaCrypto implements CryptoOperations {
    private static final org.slf4j.Logger logger = org.slf4j.LoggerFactory.getLogger(TwcaCrypto.class);

	/**
	 * Holds native state between a call and the getter that reads its output, for example MakeCSR
	 * and then getCSR.
	 */
	private twcalib nativeLib;

	public TwcaCrypto(Context context) {
        nativeLib = new twcalib();

        // A load failure throws TwidRuntimeException from the constructor, and the DoubleCheck
        // provider passes it on to the first caller.
        int result = nativeLib.Load(context);

		if (result != 0)
			throw new TwidRuntimeException("twca lib Load 失敗: " + result);

        result = nativeLib.setHashType(1);

        if (result != 0)
            throw new TwidRuntimeException("twca lib default setHashType 失敗" + result);

        logger.debug("default hash type: {}", nativeLib.getHashType());
    }

    /**
     * Restores hash type 1 so that later calls start from the default.
     */
    private void resetHashType() throws CryptoException {
        int result = nativeLib.setHashType(1);

        if (result != 0)
            throw new CryptoException("twca lib setHashType 失敗", result);
    }

	@Override
    public CsrResult generateCsr(int keyLen, String commonName, String pin) throws CryptoException {

        if (nativeLib == null)
            throw new IllegalStateException("twca lib 未初始化");

        // Sets the type explicitly so that MakeCSR always runs with type 1, whatever an earlier
        // call left.
        int result = nativeLib.setHashType(1);

        if (result != 0)
            throw new CryptoException("twca lib setHashType 失敗", result);

        // The subject is passed as the string CN= followed by commonName, without escaping.
        result = nativeLib.MakeCSR(keyLen, "CN=" + commonName, pin);

        if (result != 0) {
            // Resets before throwing so that a failed MakeCSR still leaves type 1 in place; if the
            // reset itself fails, its CryptoException is thrown instead.
            resetHashType();
            throw new CryptoException("twca lib MakeCSR 失敗", result);
        }

        CsrResult out = new CsrResult();
        out.csr = nativeLib.getCSR();
        out.keySet = nativeLib.getKeySet();

        resetHashType();

		return out;
	}

	@Override
    public String importCert(String keySet, String pin, String certificate) throws CryptoException {

        if (nativeLib == null)
            throw new IllegalStateException("twca lib 未初始化");

        int result = nativeLib.ImportCert(keySet, certificate, pin, 4096);

        if (result != 0)
            throw new CryptoException("twca lib ImportCert 失敗", result);

        // Returns the key set the native object holds after the import, not the input key set.
        return nativeLib.getKeySet();
	}

	@Override
	public String signHash(String keySet, String pin, byte[] data) throws CryptoException {

        if (nativeLib == null)
            throw new IllegalStateException("twca lib 未初始化");

        int result = nativeLib.LoadRSAKey(keySet, pin);

        if (result != 0)
            throw new CryptoException("twca lib LoadRSAKey 失敗", result);

        // The bytes are signed as an already computed hash. The hash type is not set here, so the
        // current one, normally 1, applies.
        result = nativeLib.PKCS1SignFromHash(data);

        if (result != 0) {
            // ResetKey runs on both failure and success, so the loaded key does not stay in the
            // shared native object.
            nativeLib.ResetKey();
            throw new CryptoException("twca lib PKCS1SignFromHash 失敗", result);
        }

        String signature = nativeLib.getSignature();

        nativeLib.ResetKey();

        return signature;
	}

	@Override
	public boolean checkKeyPair(String keySet, String pin) {

        if (nativeLib == null)
            throw new IllegalStateException("twca lib 未初始化");

        // A PIN check is a key load: result 0 means the key set opened, and any nonzero code
        // returns false.
        int result = nativeLib.LoadRSAKey(keySet, pin);

        if (result == 0) {
            nativeLib.ResetKey();
            return true;
        }

        return false;
	}

	/**
	 * 驗證簽章
     *
     * @throws CryptoException
     *            執行失敗
	 */
    @Override
    public boolean verifySignature(String certificate, byte[] data, String signature, HashOptions options)
            throws CryptoException {

        if (nativeLib == null)
            throw new IllegalStateException("twca lib 未初始化");

        // Null options become new HashOptions, which means hashType 1.
        if (options == null)
            options = new HashOptions();

        int result = nativeLib.setHashType(options.hashType);

        if (result != 0)
            throw new CryptoException("twca lib setHashType 失敗", result);

        // A nonzero verify result is reported as false rather than as an exception; only hash type
        // failures throw.
        result = nativeLib.PKCS1Verify(data, signature, certificate);

        if (result == 0) {
            nativeLib.ResetKey();

            resetHashType();

            return true;
        }

        resetHashType();
        return false;
	}

	@Override
    public String changePin(String keySet, String oldPin, String pin) throws CryptoException {

        if (nativeLib == null)
            throw new IllegalStateException("twca lib 未初始化");

        int result = nativeLib.ChangePIN(keySet, oldPin, pin);

        // 0 成功，取得更新後的 keyset
        if (result == 0)
            return nativeLib.getKeySet();

		// Result code 28687 returns the original keySet unchanged instead of throwing; any other
		// nonzero code throws.
		if (result == 28687)
			return keySet;

		throw new CryptoException("twca lib ChangePIN 失敗", result);
	}
}
