/*
 * Generates a new private key and certificate signing request, storing the key through
 * outer.dataStore.makeCsr and replying with the CSR string. execute normalises the inputs and
 * parses the optional JSON options into a CertInfoResponse. It then checks key size, password and
 * phone permission in that order. Finally it maps the makeCsr status to a reply or a
 * WebClientError.
 */
package com.welnotix.twid.client;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;

import com.welnotix.twid.database.type.CsrOptions;
import com.welnotix.twid.cert.CertService;

public final class MakeCsrExTask 
extends TwidCrypto.StringTask
{
	public final TwidCrypto outer;
	public final int bits;
	public final String cnRaw;
	public final String dnRaw;
	public final String pwdRaw;
	public final int rememberMode;
	public final String optionsRaw;
	public final Context context;
	
	public MakeCsrExTask(TwidCrypto outer, TwidCrypto.ResultHandler handler, int bits, String cnRaw, String dnRaw, String pwdRaw, int rememberMode, String optionsRaw, Context context)
	{
		outer.super(handler);
		this.outer = outer;
		this.bits = bits;
		this.cnRaw = cnRaw;
		this.dnRaw = dnRaw;
		this.pwdRaw = pwdRaw;
		this.rememberMode = rememberMode;
		this.optionsRaw = optionsRaw;
		this.context = context;
	}
	
	@Override
	public final void execute()
	{
		TwidCrypto.getLogger().debug("MakeCSR: {}, {}, {}, {}, {}, {}", bits, cnRaw, dnRaw, "***", rememberMode, optionsRaw);
		final CsrOptions rememberMode0 = TwidCrypto.toRememberMode(rememberMode);
		final String commonName = TwidCrypto.nullToEmpty(cnRaw);
		final String title = TwidCrypto.nullToEmpty(dnRaw);
		// The password is kept only when toRememberMode gives a non-null mode; with a null mode it
		// stays null and reaches makeCsr as null.
		final String password = (rememberMode0 != null) ? TwidCrypto.nullToEmpty(pwdRaw) : null;
		final String options = TwidCrypto.nullToEmpty(optionsRaw);
		
		//not enter password : not error
		if (TextUtils.isEmpty(commonName) ||
				TextUtils.isEmpty(title) ||
				bits == 0) {
			fail(WebClientError.INVALID_PARAM);
			return;
		}
		
		final CertInfoResponse options0;
		// Empty options give a default CertInfoResponse, but malformed JSON is logged and reported
		// as INVALID_PARAM rather than defaulted.
		if (!TextUtils.isEmpty(options)) {
			try {
				options0 = CertInfoResponse.fromJson(options);
			} catch (JSONException e) {
				TwidCrypto.getLogger().warn("MakeCsr options parsing error", e);
				fail(WebClientError.INVALID_PARAM);
				return;
			}
		} else {
			options0 = new CertInfoResponse();
		}
		
		// Key size must be a whole multiple of 1024. For example, 2048 passes, while 1536 % 1024 =
		// 512 fails with INVALID_KEY_BITS; 0 was already rejected above as INVALID_PARAM.
		if (bits % 1024 != 0) {
			fail(WebClientError.INVALID_KEY_BITS);
			return;
		}
		
		if ((rememberMode0 != null) && TextUtils.isEmpty(password)) {
			fail(WebClientError.PASSWORD_INVALID);
			return;
		}
		
		WebClientError status;
		// Phone permission is checked only when the options ask for a device-bound key.
		if (options0.isDeviceBinding) {
			if ((status = outer.checkPhonePermission(this.context)) != WebClientError.OK) {
				fail(status);
				return;
			}
		}
		
		// make csr and save new private key into database
		CertService.Result result = outer.dataStore
				.makeCsr(outer.certState != null ? outer.certState.accountId : 1, bits, commonName, title, password, rememberMode0, options0.isDeviceBinding, options0.errLimit, options0.isEraseKey, options0.csrCn, options0.certName);
		TwidCrypto.getLogger().debug("make MyWeb csr Complete");
		switch (result.status) {
		case OK: reply(JsonBuilder.csrBuilder().setCsr((String) result.value)); break;
		case GEN_KEY: fail(WebClientError.GEN_KEY_ERROR); break;
		case STORE_KEY: fail(WebClientError.STORE_KEY_ERROR); break;
		case PERMISSION: fail(WebClientError.PHONE_PERMISSION_NOT_GRANTED); break;
		default: fail(WebClientError.ERROR);
			break;
		}
	}
}
