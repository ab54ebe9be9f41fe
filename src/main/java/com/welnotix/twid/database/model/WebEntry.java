/*
 * Carries one webs row to insert, keeping state, kind and every flag as raw ints and the icon as
 * bytes, while the two levels are already CertLevel objects.
 */
package com.welnotix.twid.database.model;

import com.welnotix.twid.database.type.CertLevel;

/**
 * A row of the webs table to insert.
 */
public class WebEntry {
    public long sn;
    public String url;
    public String desc;
    public String com;
    public String comNo;
    /**
     * Holds a WebState value, 0 or 1, as kind holds a WebKind value.
     */
    public int state;
    public int kind;
    public CertLevel certLevel;
    public CertLevel authLevel;
    public String businessCode;
    public String twidRule;
    public String outerRule;
    public byte[] icon;
    public int webView;
    public String allowWebSn;
    public String authIv;
    public int autoApplyCert;
    public int loading;
    public int deviceBound;
    public int needPwd;
    public int showPartnerList;

    @Override
    public String toString() {
        return "WebEntry{sn=" + sn + ", url=" + url + ", com=" + com + ", comNo=" + comNo
                + ", state=" + state + ", kind=" + kind + "}";
    }
}
