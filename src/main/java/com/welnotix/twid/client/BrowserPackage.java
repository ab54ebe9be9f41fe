/*
 * Pairs each of two browsers with its Android package name and exposes the package names as one
 * read-only list.
 */
package com.welnotix.twid.client;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public enum BrowserPackage {
    CHROME("chrome", "com.android.chrome"),
    ANDROID("android", "com.android.browser");

    /**
     * Enum constants are created before this static field, so their package names are ready here.
     * The list puts ANDROID before CHROME, and callers cannot change it.
     */
    private static List<String> packageNames = Collections.unmodifiableList(Arrays.asList(ANDROID.packageName, CHROME.packageName));
    private final String browserName;
    private final String packageName;

    private BrowserPackage(String str, String str2) {
        this.browserName = str;
        this.packageName = str2;
    }

    public static List<String> getPackageNames() {
        return packageNames;
    }
}
