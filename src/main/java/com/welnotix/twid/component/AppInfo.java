/*
 * Exposes app and device identity, the vendor and server codes, and the minimum certificate PIN
 * length; only the two codes have setters.
 */
package com.welnotix.twid.component;

public interface AppInfo {

	String getWebViewVersion();
	String getPlatform();

	String getVendorCode();
	void setVendorCode(String vendorCode);

	String getServerAuthCode();
	void setServerAuthCode(String serverAuthCode);

	int getCertPwMinLength();

    String getSessionId();

    String getDeviceId();

    String getDeviceKey();

    String getAppVersion();

    String getAppId();
}
