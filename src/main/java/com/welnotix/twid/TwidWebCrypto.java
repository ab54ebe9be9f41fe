package com.welnotix.twid;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.welnotix.twid.client.TwidBrowserClient;
import com.welnotix.twid.client.TwidCrypto;
import com.welnotix.twid.component.Twid;
import com.welnotix.twid.core.R;
import com.welnotix.twid.database.CertStore;
import com.welnotix.twid.database.DatabaseException;
import com.welnotix.twid.database.model.AppEntry;
import com.welnotix.twid.database.model.WebComAccount;
import com.welnotix.twid.database.model.WebEntry;
import com.welnotix.twid.database.type.CertLevel;
import com.welnotix.twid.util.EventBusHelper;
import com.welnotix.twid.util.Marker;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * main entry for web.
 */
public class TwidWebCrypto {

    private static final Logger LOG = LoggerFactory.getLogger(TwidWebCrypto.class);
    private static WebComAccount webInfo;

    /**
     * Clear PWD cache
     */
    public static void clearPwdCache() {
        EventBusHelper.post(new Marker.SecondaryMarker());
    }

    /**
     * Init twid web crypto.
     *
     * @param context Android context.
     * @param comNo   Company number.
     * @param webName Web name.
     * @param bid     Business id.
     * @see #initWeb(Context, String, String, String, String)
     */
    public static synchronized void initWeb(Context context, String comNo, String webName, String bid) {
        // Passes a null server auth code, so any auth code already stored in settings is left
        // unchanged.
        initWeb(context, comNo, webName, bid, null);
    }

    /**
     * Init twid web crypto.
     *
     * @param context        Android context.
     * @param comNo          Company number.
     * @param webName        Web name.
     * @param bid            Business id.
     * @param serverAuthCode Server auth code.
     */
    public static synchronized void initWeb(Context context, String comNo, String webName,
                                            String bid, String serverAuthCode) {
        // Ensure arguments.
        if (context == null) {
            // A null context fails here, before Twid.init or the resource lookup in initWebData
            // uses it.
            throw new IllegalArgumentException("context is required");
        }
        // A null or empty comNo is rejected because the default web row stores it as its company
        // number.
        if (TextUtils.isEmpty(comNo)) {
            throw new IllegalArgumentException("comNo is required");
        }
        // A null web name becomes empty, so desc and com of the default web row are never null.
        if (webName == null) {
            webName = "";
        }

        // Must run before initWebData, which takes the cert store from Twid.getInstance().
        Twid.init(context);

        // Insert into default web data for web.
        initWebData(context, comNo, webName);

        // Vendor code and auth code are written only when non-empty. Otherwise the earlier
        // settings stay.
        if (!TextUtils.isEmpty(bid)) {
            Twid.getInstance().getAppInfo().setVendorCode(bid);
        }

        if (!TextUtils.isEmpty(serverAuthCode)) {
            Twid.getInstance().getAppInfo().setServerAuthCode(serverAuthCode);
        }
    }

    /**
     * Init web data.
     *
     * @param context Android context.
     * @param comNo   Company number.
     * @param webName Web name.
     */
    public static synchronized void initWebData(Context context, String comNo, String webName) {
        // insert webview default value to db
        LOG.debug("insert webview default web data");
        // The default web sn comes from a resource, and the same value is used below to read the
        // row back.
        long twid_setting_webview_default_web_sn = context.getResources()
                .getInteger(R.integer.twid_setting_webview_default_web_sn);
        CertStore certStore = Twid.getInstance().getCoreSettings();
        List<AppEntry> apps = Collections.emptyList();
        ArrayList<WebEntry> webs = new ArrayList<>();
        WebEntry web = new WebEntry();
        web.sn = twid_setting_webview_default_web_sn;
        web.url = "";
        web.desc = webName;
        web.com = webName;
        web.comNo = comNo;
        web.state = 1;
        web.kind = 1;
        web.certLevel = CertLevel.fromString("");
        web.authLevel = CertLevel.fromString("");
        web.businessCode = "";
        web.twidRule = "";
        web.outerRule = "*";
        web.webView = 1;
        web.allowWebSn = "";
        LOG.debug("web to add: {}", web);
        web.autoApplyCert = 0;
        web.loading = 1;
        web.deviceBound = 0;
        web.needPwd = 0;
        web.showPartnerList = 1;
        webs.add(web);

        // do insert task in this thread
        boolean result = false;
        try {
            // The inserted row is queried again by sn so that webInfo holds the stored values, not
            // the entry built above.
            boolean inserted = certStore.updateAppLists(apps, webs);

            // read back the inserted web by its sn
            CertStore.log.trace("getWebInfo by sn: {}", twid_setting_webview_default_web_sn);
            String[] columns = {"sn", "url", "desc", "com", "comno", "state", "kind", "certlevel", "authlevel",
                    "businesscode", "twidrule", "outerrule", "icon", "iswebview", "allowwebsn", "authiv",
                    "autoapplycert", "isloading", "isdevicebound", "isneedpwd", "isshowpartnerlist"};
            String selection = "sn=" + twid_setting_webview_default_web_sn;
            Cursor cursor = certStore.db.query("webs", columns, selection, null, null, null, null);
            // A missing row counts as a failed insert. The cursor is closed before throwing.
            if (!cursor.moveToNext()) {
                cursor.close();
                throw new DatabaseException("web info not exist for sn " + twid_setting_webview_default_web_sn);
            }
            WebComAccount info = CertStore.readWebDetail(cursor);
            cursor.close();
            // webInfo is replaced only after a successful read-back. Every client from
            // newTwidBrowserClient receives it.
            webInfo = info;
            result = inserted;
        } catch (DatabaseException e) {
            LOG.error("", e);
        }
        // A DatabaseException, or updateAppLists returning false, ends as an unchecked
        // TwidRuntimeException.
        if (!result) {
            throw new TwidRuntimeException("failed to insert webview default web data");
        }
        // Insert into default web data -- END
    }

    /**
     * Check if twid web crypto is initialized.
     *
     * @return True if twid web crypto is initialized, or False otherwise.
     */
    public static synchronized boolean isInitialized() {
        // Checks only Twid's instance, not whether initWebData has set webInfo.
        return Twid.getInstance() != null;
    }

    /**
     * Each client gets the last web info read back by initWebData. It is null if that never
     * succeeded.
     */
    public static synchronized TwidBrowserClient newTwidBrowserClient() {
        if (Twid.getInstance() == null) {
            throw new IllegalStateException("not initialized");
        }
        TwidBrowserClient client = Twid.getInstance().getBrowserClient();
        client.setWebInfo(webInfo);
        return client;
    }

    public static synchronized TwidCrypto newTwidCrypto() {
        if (Twid.getInstance() == null) {
            throw new IllegalStateException("not initialized");
        }
        // Like newTwidBrowserClient, the crypto gets the web info read back by initWebData.
        TwidCrypto crypto = Twid.getInstance().getTwidCrypto();
        crypto.certState = webInfo;
        return crypto;
    }
}
