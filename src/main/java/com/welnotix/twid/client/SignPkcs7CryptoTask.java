/*
 * Signs the given text as a PKCS#7 structure with the certificate selected earlier in
 * outer.currentCert, and replies with the signature plus that certificate's details. The text is
 * encoded to bytes according to flags before outer.certRepository.signPkcs7 signs it.
 */
package com.welnotix.twid.client;

import android.text.TextUtils;

import com.welnotix.util.Codecs;
import com.welnotix.crypto.CryptoException;
import com.welnotix.crypto.CryptoUtil;

public final class SignPkcs7CryptoTask 
extends TwidCrypto.StringTask
{
	public final TwidCrypto outer;
	public final String dataRaw;
	public final long flags;
	
	public SignPkcs7CryptoTask(TwidCrypto outer, TwidCrypto.ResultHandler handler, String dataRaw, long flags)
	{
		outer.super(handler);
		this.outer = outer;
		this.dataRaw = dataRaw;
		this.flags = flags;
	}
	
	@Override
	public final void execute()
	{
		TwidCrypto.getLogger().debug("signPkcs7: {}", dataRaw);
		final String data = TwidCrypto.nullToEmpty(dataRaw);
		if (TextUtils.isEmpty(data)) {
			fail(WebClientError.INVALID_PARAM);
			return;
		}
		// A signer must have been selected first; without one, nothing is encoded or signed.
		if (outer.currentCert == null) {
			fail(WebClientError.SIGNER_NOT_SELECTED);
			return;
		}
		// convert data to bytes
		final byte[] dataBytes;
		// Bit 1 picks UTF-8 and is tested first, so flags 3 gives UTF-8; bit 2 alone gives Big5;
		// anything else, e.g. 0 or 4, gives UTF-16LE. The full flags value is still passed to
		// signPkcs7.
		if ((flags & 1L) == 1L) {
			dataBytes = Codecs.utf8ToBytes(data);
		} else if ((flags & 2L) == 2L) {
			dataBytes = Codecs.toBig5Bytes(data);
		} else {
			dataBytes = Codecs.toUtf16LeBytes(data);
		}
		
		// sign PKCS#7 structure
		final String signedData = outer.certRepository.signPkcs7(outer.currentCert, dataBytes, this.flags);
		// A null result from signPkcs7 is the only signing failure reported, as SIGN_ERROR.
		if (signedData == null) {
			fail(WebClientError.SIGN_ERROR);
			return;
		}
		
		// compute cert hash
		String certHash = null;
		try {
			// A SHA-1 failure is only logged, and the reply then carries a null fingerprint.
			certHash = Codecs.toHexString(CryptoUtil.sha1(outer.currentCert.cert));
		} catch (CryptoException e) {
			TwidCrypto.getLogger().error("signPkcs7 calculate cert hash error: ", e);
		}				
		
		reply(JsonBuilder.signatureBuilder()
				.setSignature(signedData)
				.setSerialNumber(outer.currentCert.sn)
				.setState(outer.currentCert.state)
				.setCommonName(outer.currentCert.cn)				
				.setIssuerDn(outer.currentCert.issuerDn)
				.setSubjectDn(outer.currentCert.subjectDn)
				.setNotBefore(outer.currentCert.notBefore)
				.setNotAfter(outer.currentCert.notAfter)
				.setCertBase64(Codecs.toBase64(outer.currentCert.cert))
				.setCertName(outer.currentCert.certName)
				.setCertFingerprint(certHash));
	}
}
