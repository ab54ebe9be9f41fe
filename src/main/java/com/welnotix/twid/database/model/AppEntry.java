/*
 * Plain mutable holder with public fields and no validation; certLevel and authLevel hold
 * CertLevel values and stay null until set.
 */
package com.welnotix.twid.database.model;

import com.welnotix.twid.database.type.CertLevel;

/**
 * A row of the apps table.
 */
public class AppEntry {
    public long sn;
    public String appName;
    public String appId;
    public String appCom;
    public String appComNo;
    public String desc;
    public int state;
    public int kind;
    public CertLevel certLevel;
    public CertLevel authLevel;
    public String businessCode;
    public String twidRule;
    public String outerRule;
    public String urlScheme;
    public String authIv;

    /**
     * Only sn, appName, appId and appComNo appear in the text, so a logged entry leaves out the
     * other fields, such as authIv.
     */
    @Override
    public String toString() {
        return "AppEntry{sn=" + sn + ", appName=" + appName + ", appId=" + appId + ", appComNo=" + appComNo + "}";
    }
}
