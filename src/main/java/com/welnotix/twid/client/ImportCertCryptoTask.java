/*
 * Imports a base64 certificate for a user and key name, after matching it to a temporary private
 * key already stored, then replies with the stored certificate's details as JSON. execute
 * normalises the inputs and derives the certificate's public key hash. It uses that hash, with the
 * account, user and key name, to find the temporary key in outer.certRepository and to check
 * device binding and password. Only then does outer.dataStore.importCert do the import. Each
 * failed check calls fail with one WebClientError and returns, so reply is reached only on an OK
 * import status.
 */
package com.welnotix.twid.client;

import android.content.Context;
import android.text.TextUtils;

import com.welnotix.util.Codecs;
import com.welnotix.crypto.CryptoException;
import com.welnotix.crypto.CryptoUtil;
import com.welnotix.twid.database.DatabaseException;
import com.welnotix.twid.database.model.CertRecord;
import com.welnotix.twid.crypto.PkiHelper;
import com.welnotix.twid.cert.CertService;

public final class ImportCertCryptoTask 
extends TwidCrypto.StringTask
{
	public final TwidCrypto outer;
	public final String userIdRaw;
	public final String keyNameRaw;
	public final String passwordRaw;
	public final String certRaw;
	public final Context context;
	
	public ImportCertCryptoTask(TwidCrypto outer, TwidCrypto.ResultHandler handler, String userIdRaw, String keyNameRaw, String passwordRaw, String certRaw, Context context)
	{
		// outer.super(handler) is required because StringTask is an inner class of TwidCrypto; it
		// binds the handler that reply and fail report to.
		outer.super(handler);
		this.outer = outer;
		this.userIdRaw = userIdRaw;
		this.keyNameRaw = keyNameRaw;
		this.passwordRaw = passwordRaw;
		this.certRaw = certRaw;
		this.context = context;
	}
	
	@Override
	public final void execute()
	{
		TwidCrypto.getLogger().debug("ImportCert: {}, {}, {}, {}", userIdRaw, keyNameRaw, "***", certRaw);
		// Null inputs become empty strings so one isEmpty test covers both null and empty; the
		// password is not required at this point.
		final String userId = TwidCrypto.nullToEmpty(userIdRaw);
		final String keyName = TwidCrypto.nullToEmpty(keyNameRaw);
		final String certBase64 = TwidCrypto.nullToEmpty(certRaw);
		final String password = TwidCrypto.nullToEmpty(passwordRaw);
		
		if (TextUtils.isEmpty(userId) ||
				TextUtils.isEmpty(keyName) ||
				TextUtils.isEmpty(certBase64)) {
			fail(WebClientError.INVALID_PARAM);
			return;
		}
		
		// get cert public key hash
		final String publicKeyHash;
		try {
			// The hash taken from the certificate is what ties it to its pre-generated private
			// key; any CryptoException here is reported as INVALID_CERT.
			publicKeyHash = PkiHelper.getCertPublicKeyHash(Codecs.fromBase64(certBase64));
		} catch (CryptoException e) {
			fail(WebClientError.INVALID_CERT);
			return;
		}
		
		// check if private key is prepared with the same INFO and pair-wise key
		if (!outer.certRepository.hasTempKey(outer.certState != null ? outer.certState.accountId : 1, userId, keyName, publicKeyHash)) {
			fail(WebClientError.UNMATCHED_KEY);
			return;
		}
		
		try {
			// check if phone permission granted
			if (outer.certRepository.checkTempKeyIsDeviceBound(outer.certState != null ? outer.certState.accountId : 1, userId, keyName, publicKeyHash)) {
				WebClientError status;
				if ((status = outer.checkPhonePermission(this.context)) != WebClientError.OK) {
					fail(status);
					return;
				}
			}
			
			// check if private key password correct
			boolean hasPassword = outer.certRepository.hasTempKeyPwd(outer.certState != null ? outer.certState.accountId : 1, userId, keyName, publicKeyHash);
			// An empty password is rejected up front only when the key has one; with no stored
			// password the empty string still goes to checkTempKeyPwd below, which decides.
			if (TextUtils.isEmpty(password) && hasPassword) {
				fail(WebClientError.PASSWORD_INVALID);
				return;
			}
			if (!outer.certRepository.checkTempKeyPwd(outer.certState != null ? outer.certState.accountId : 1, userId, keyName, publicKeyHash, password)) {
				fail(WebClientError.PASSWORD_INVALID);
				return;
			}
		} catch (DatabaseException e) {
			TwidCrypto.getLogger().error("ImportCert error", e);
			fail(WebClientError.ERROR);
			return;
		}
		
		// import the cert with its matching private key
		CertService.Result result = outer.dataStore
				.importCert(outer.certState != null ? outer.certState.accountId : 1, userId, keyName, certBase64, password);
		TwidCrypto.getLogger().debug("import MyWeb cert Complete");
		switch (result.status) {
		case OK:
			final CertRecord cert = (CertRecord) result.value;
		
			// compute cert hash
			String certHash = null;
			try {
				// If SHA-1 fails, the error is only logged and the reply still goes out with a
				// null fingerprint.
				certHash = Codecs.toHexString(CryptoUtil.sha1(cert.cert));
			} catch (CryptoException e) {
				TwidCrypto.getLogger().error("cert import error: ", e);
			}
			
			reply(JsonBuilder.certBuilder()
					.setSerialNumber(cert.sn)
					.setState(cert.state)
					.setIssuerDn(cert.issuerDn)
					.setSubjectDn(cert.subjectDn)
					.setCommonName(cert.cn)
					.setNotBefore(cert.notBefore)
					.setNotAfter(cert.notAfter)
					.setCertBase64(Codecs.toBase64(cert.cert))
					.setCertName(cert.certName)
					.setCertFingerprint(certHash));
			break;
		// Each remaining import status maps to its own WebClientError; any status not listed gives
		// ERROR.
		case PERMISSION: fail(WebClientError.PHONE_PERMISSION_NOT_GRANTED); break;
		case LOAD_KEY: fail(WebClientError.LOAD_KEY_ERROR); break;
		case IMPORT_CERT: fail(WebClientError.IMPORT_CERT_ERROR); break;
		case PARSE_CERT: fail(WebClientError.INVALID_CERT); break;
		case STORE_CERT: fail(WebClientError.STORE_CERT_ERROR); break;
		default: fail(WebClientError.ERROR);
		}
	}
}
