package com.welnotix.twid.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Process;

/**
 * Device values read by the SDK.
 */
public final class DeviceInfo {

    /**
     * Returns PackageManager.PERMISSION_GRANTED (0) when the app holds the permission.
     */
    public static int checkPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }

    @SuppressLint("HardwareIds")
    public static String getSerial(Context context) {
        return Build.SERIAL;
    }
}
