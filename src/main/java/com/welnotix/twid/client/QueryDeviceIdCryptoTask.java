/*
 * Returns a JSON device profile once a token is derived from the account and secret. The profile
 * holds the device id and key, the token, the serial, the OS and app versions, the package name,
 * the app id and the model. Both inputs must be non-empty, and a null token from
 * outer.tokenManager.encrypt stops with ERROR before any device data is read.
 */
package com.welnotix.twid.client;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.welnotix.twid.util.DeviceInfo;

public final class QueryDeviceIdCryptoTask 
extends TwidCrypto.StringTask
{
	public final TwidCrypto outer;
	public final String accountRaw;
	public final String secretRaw;
	public final Context context;
	
	public QueryDeviceIdCryptoTask(TwidCrypto outer, TwidCrypto.ResultHandler handler, String accountRaw, String secretRaw, Context context)
	{
		outer.super(handler);
		this.outer = outer;
		this.accountRaw = accountRaw;
		this.secretRaw = secretRaw;
		this.context = context;
	}
	
	@Override
	public final void execute()
	{
		TwidCrypto.getLogger().debug("queryDeviceID: {}, {}", accountRaw, "***");
		final String account = TwidCrypto.nullToEmpty(accountRaw);
		final String secret = TwidCrypto.nullToEmpty(secretRaw);
		
		if (TextUtils.isEmpty(account) || TextUtils.isEmpty(secret)) {
			fail(WebClientError.INVALID_PARAM);
			return;
		}
		// retrieve the token
		final String token = outer.tokenManager.encrypt(account, secret);
		if (token == null) {
			fail(WebClientError.ERROR);
			return;
		}
		
		// return profile
		final String deviceSerial = DeviceInfo.getSerial(this.context);
		// Device id, device key, app version and app id come from outer.keyStore; the package name
		// comes from the Context passed in.
		final String deviceId = outer.keyStore.getDeviceId();
		final String deviceKey = outer.keyStore.getDeviceKey();
		// String.valueOf turns a null RELEASE into the text "null" rather than a null value.
		final String osVersion = String.valueOf(Build.VERSION.RELEASE);
		final String appVersion = outer.keyStore.getAppVersion();
		final String packageName = this.context.getPackageName();
		final String appId = outer.keyStore.getAppId();
		final String deviceName = TwidBrowserClient.getDeviceName();
		
		reply(JsonBuilder.deviceInfoBuilder()
			.setDeviceId(deviceId)
			.setDeviceKey(deviceKey)
			.setToken(token)
			.setDeviceSerial(deviceSerial)
			.setOsVersion(osVersion)
			.setAppVersion(appVersion)
			.setBundleId(packageName)
			.setAppId(appId)
			.setDeviceModel(deviceName));
	}
}
