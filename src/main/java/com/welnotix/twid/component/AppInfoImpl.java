/*
 * Builds the app's settings once from an Android Context. The package version name comes from
 * PackageManager, while the vendor code, server auth code and minimum certificate PIN length come
 * from app resources, and all of these are logged at debug level. Getters return those stored
 * values. getDeviceId reads the Android secure setting on every call, and getDeviceKey hashes that
 * id together with the package name. The two setters overwrite the resource values for the rest of
 * this object's life, and getAppId returns whichever vendor code is current.
 */
package com.welnotix.twid.component;

import android.content.Context;
import android.content.pm.PackageManager;

import com.welnotix.twid.core.R;

public class AppInfoImpl implements AppInfo {

    private static final org.slf4j.Logger logger = org.slf4j.LoggerFactory.getLogger(AppInfoImpl.class);

    /**
     * Kept so the device id lookups can query the content resolver on every call.
     */
    public Context context;

    public String versionName;
    public String webViewVersion;
    public String vendorCode;
    public String serverAuthCode;
    public int certPwMinLength;
    public String sessionId;

    public AppInfoImpl(Context context) {
        this.context = context;
        try {
            // The app looks up its own package, so the checked exception is turned into an
            // AssertionError rather than declared.
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            throw new AssertionError("Could not getV1 package name: " + e);
        }

        webViewVersion = "3.5.4.1";

        vendorCode = context.getString(R.string.twid_app_vendor_code);
        serverAuthCode = context.getString(R.string.twid_app_server_auth_code);
        certPwMinLength = context.getResources().getInteger(R.integer.twid_setting_cert_pw_length_min);

        logger.debug("System Info: ");
        logger.debug("\tVERSION NAME: {}", versionName);
        logger.debug("\tWEBVIEW VERSION NAME: {}", webViewVersion);
        logger.debug("\tVENDOR CODE: {}", vendorCode);
        logger.debug("\tCERT PW LENGTH MIN: {}", certPwMinLength);
    }

    @Override
    public final String getWebViewVersion() {
        return webViewVersion;
    }

    @Override
    public final void setVendorCode(String vendorCode) {
        this.vendorCode = vendorCode;
        logger.debug("change VENDOR CODE: {}", vendorCode);
    }

    @Override
    public final String getPlatform() {
        return "GP";
    }

	@Override
	public final void setServerAuthCode(String serverAuthCode)
	{
		this.serverAuthCode = serverAuthCode;
	}

    @Override
    public final String getVendorCode() {
        return vendorCode;
    }

	@Override
	public final String getServerAuthCode() {
		return serverAuthCode;
	}

    @Override
    public final int getCertPwMinLength() {
        return certPwMinLength;
    }

    @Override
    public final String getSessionId() {
        return sessionId;
    }

    /**
     * The Android id of this device for this app signing key.
     */
    @Override
    public final String getDeviceId() {
        return android.provider.Settings.Secure.getString(context.getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);
    }

    /**
     * SHA-256 (Base64) of the device id and the package name: one value per app install.
     */
    @Override
    public final String getDeviceKey() {
        String deviceId = getDeviceId();
        try {
            // A null id is hashed as the empty string, so the key then depends only on the package
            // name. A CryptoException is logged and makes this method return null.
            return com.welnotix.util.Codecs.toBase64(com.welnotix.crypto.CryptoUtil.sha256(
                    com.welnotix.util.Codecs.utf8ToBytes((deviceId == null ? "" : deviceId) + context.getPackageName())));
        } catch (com.welnotix.crypto.CryptoException e) {
            logger.error("device key error", e);
            return null;
        }
    }

    @Override
    public final String getAppVersion() {
        return versionName;
    }

    @Override
    public final String getAppId() {
        // The app id is the current vendor code, so setVendorCode changes it too.
        return vendorCode;
    }

}
