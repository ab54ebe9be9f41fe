/*
 * Holds one webs row as read, with state, kind and levels typed as WebState, WebKind and
 * CertLevel, the flags as booleans and the icon as a BitmapDrawable; WebEntry is the insert-side
 * form that keeps raw ints and icon bytes.
 */
package com.welnotix.twid.database.model;

import android.graphics.drawable.BitmapDrawable;

import com.welnotix.twid.database.type.CertLevel;
import com.welnotix.twid.database.type.WebKind;
import com.welnotix.twid.database.type.WebState;

/**
 * A row of the webs table as read back.
 */
public class WebComAccount {
    public long accountId;
    public String url;
    public String desc;
    public String com;
    public String comNo;
    public WebState state;
    public WebKind kind;
    public CertLevel certLevel;
    public CertLevel authLevel;
    public String businessCode;
    public String twidRule;
    public String outerRule;
    public BitmapDrawable icon;
    public boolean webView;
    public String allowWebSn;
    public String authIv;
    public boolean autoApplyCert;
    public boolean loading;
    public boolean needsPhonePermission;
    public boolean needPwd;
    public boolean showPartnerList;

    /**
     * Prints only the identifying fields; icon, rules, flags and levels are left out.
     */
    @Override
    public String toString() {
        return "WebComAccount{accountId=" + accountId + ", url=" + url + ", com=" + com + ", comNo=" + comNo
                + ", state=" + state + ", kind=" + kind + "}";
    }
}
