package com.welnotix.twid.component;

import android.content.Context;
import android.content.pm.PackageManager;

import com.welnotix.twid.core.R;

public class AppInfoImpl implements AppInfo {

    private static final i.a.b_2 logger = i.a.c_2.c(AppInfoImpl.class);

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
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            throw new AssertionError("Could not getV1 package name: " + e);
        }

        webViewVersion = "3.5.4.1";

        vendorCode = context.getString(R.string.twid_app_vendor_code);
        serverAuthCode = context.getString(R.string.twid_app_server_auth_code);
        certPwMinLength = context.getResources().getInteger(R.integer.twid_setting_cert_pw_length_min);

        logger.q("System Info: ");
        logger.d("\tVERSION NAME: {}", versionName);
        logger.d("\tWEBVIEW VERSION NAME: {}", webViewVersion);
        logger.d("\tVENDOR CODE: {}", vendorCode);
        logger.d("\tCERT PW LENGTH MIN: {}", certPwMinLength);
    }

    @Override
    public final String getWebViewVersion() {
        return webViewVersion;
    }

    @Override
    public final void setVendorCode(String vendorCode) {
        this.vendorCode = vendorCode;
        logger.d("change VENDOR CODE: {}", vendorCode);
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

}
