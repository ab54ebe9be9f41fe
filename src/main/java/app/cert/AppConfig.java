/*
 * Holds the app's shared settings in one lazily created instance: endpoint URLs, cached session
 * values and a few flags, plus typed wrappers over two SharedPreferences stores, one plain and one
 * encrypted, picked per call by an isEncrypted flag. The static testMode flag drives most URL
 * builders: when true they read a host from the plain store, falling back to the dev defaults held
 * in the fields; when false they return fixed production hosts. Service, path and form builders
 * map small integer ids to endpoint names through switch statements, returning a bare prefix or a
 * default page for ids they do not list. Both stores start null, so reads and writes only take
 * effect once they are assigned.
 */
package app.cert;

import android.content.SharedPreferences;
import android.os.Environment;

import androidx.security.crypto.EncryptedSharedPreferences;

import app.strings.StringHelpers;

import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class AppConfig {

    /**
     * Computed once when the class loads, from the external storage root at that moment.
     */
    public static String storageDir = Environment.getExternalStorageDirectory().toString() + "/broker/iGoPlus";
    /**
     * Created by getInstance on first use and returned to every later caller.
     */
    public static AppConfig instance;

    /**
     * Static, so flipping it switches every URL builder for the whole process at once; while
     * false, the builders gated on it ignore both the pref overrides and the dev field defaults.
     */
    public static boolean testMode = false;

    /**
     * Backing stores for every pref helper below; while one is null, getPref returns null,
     * getBoolean2 returns its default, and puts and removes on that store do nothing.
     */
    public SharedPreferences prefs = null;
    public EncryptedSharedPreferences encryptedPrefs = null;
    public String cachedAccount;
    public String cachedId;
    public int retryCount;
    public int statusCode;
    public File cacheFile;
    public String appName;
    public int screenWidth;
    public int screenHeight;
    public String azureId;

    /**
     * Dev-side defaults; apGatewayUrl, cbasUrl, goPlusUrl and onlineGwUrl are returned by their
     * getters only when the plain store lacks the matching key.
     */
    public String onlineGwUrl = "http://203.0.113.10/OnlineEstablish/EstablishAPI/";
    public String apGatewayUrl = "https://test-apgateway.broker.example/";


    public String goPlusUrl = "https://dev-goplus.broker.example/";

    public String eBillUrl = "https://dev-ebill.broker.example";

    public String cbasUrl = "https://dev-ex.broker.example/ExtProduct/Program/Warrant/CBAS_APP/Index.html";

    public String optAppUrl = "https://dev-ex.broker.example/ExtProduct/Program/OPT_APP/Index.html";

    public String pendingAccount = "";

    public String pendingPassword = "";

    public String pendingSession = "";

    /**
     * Field defaults are set when the instance is created here, but prefs and encryptedPrefs stay
     * null until assigned.
     */
    public static AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig();
        }

        return instance;
    }

    /**
     * In test mode the path is appended to eBillUrl; otherwise a fixed production host is used and
     * eBillUrl is ignored. The second String.format has no arguments, so it just returns its
     * pattern.
     */
    public String getEBillUrl() {
        if (testMode) {
            return String.format("%s/ExtProduct/Program/EBill/EBill.aspx", eBillUrl);
        }
        return String.format("https://www.broker.example/ExtProduct/Program/EBill/EBill.aspx");
    }

    /**
     * Read from the plain store; false when the key is unset or the store is null.
     */
    public boolean isOnlyBind() {
        return getBoolean2("only_bind", false, false);
    }

    /**
     * Encrypted store; null when unset, since null is the default passed in.
     */
    public String getOpenId() {
        return getPref("open_id", null, true);
    }

    public String getPasswordIv() {
        return getPref("passwordIv", "", false);
    }


    /**
     * Returns defValue for a missing key, but if the chosen store is null it returns null rather
     * than defValue, so getters with non-null defaults can still yield null.
     */
    public String getPref(String key, String defValue, boolean isEncrypted) {
        SharedPreferences sharedPreferences = isEncrypted ? this.encryptedPrefs : prefs;
        if (sharedPreferences != null) {
            return sharedPreferences.getString(key, defValue);
        }
        return null;
    }

    /**
     * Appends a handler file to getBaseUrl() + "Service/": ids 1 to 20 and 23 map to S00nn.ashx
     * with nn the id, e.g. 7 gives S0007.ashx. Ids without a case, such as 21 or 0, return the
     * bare "Service/" prefix.
     */
    public String getServiceUrl(int i) {
        String url = getBaseUrl() + "Service/";
        switch (i) {
            case 1:
                url += "S0001.ashx";
                break;
            case 2:
                url += "S0002.ashx";
                break;
            case 3:
                url += "S0003.ashx";
                break;
            case 4:
                url += "S0004.ashx";
                break;
            case 5:
                url += "S0005.ashx";
                break;
            case 6:
                url += "S0006.ashx";
                break;
            case 7:
                url += "S0007.ashx";
                break;
            case 8:
                url += "S0008.ashx";
                break;
            case 9:
                url += "S0009.ashx";
                break;
            case 10:
                url += "S0010.ashx";
                break;
            case 11:
                url += "S0011.ashx";
                break;
            case 12:
                url += "S0012.ashx";
                break;
            case 13:
                url += "S0013.ashx";
                break;
            case 14:
                url += "S0014.ashx";
                break;
            case 15:
                url += "S0015.ashx";
                break;
            case 16:
                url += "S0016.ashx";
                break;
            case 17:
                url += "S0017.ashx";
                break;
            case 18:
                url += "S0018.ashx";
                break;
            case 19:
                url += "S0019.ashx";
                break;
            case 20:
                url += "S0020.ashx";
                break;
            // Replaces the whole URL with a host of its own, which neither testMode nor the
            // gateway override changes; the "s0022" setting points it elsewhere.
            case 22:
                url = getPref("s0022", "http://203.0.113.20/", false) + "Service/S0022.ashx";
                break;
            case 23:
                url += "S0023.ashx";
                break;
        }
        return url;
    }

    /**
     * apply() updates the in-memory store at once and writes to disk asynchronously; nothing
     * happens if the chosen store is null.
     */
    public void removePref(String key, boolean isEncrypted) {
        SharedPreferences sharedPreferences = isEncrypted ? encryptedPrefs : prefs;
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.remove(key);
            editor.apply();
        }
    }

    /**
     * Key is "bioLoginID" plus the id in the encrypted store, the same key getBioLoginId reads.
     */
    public void removeBioLoginId(String id) {
        removePref("bioLoginID" + id, true);
    }

    public void setBioLogin(boolean isBioLogin) {
        putBoolean("bioLogin", isBioLogin, false);
    }

    /**
     * Stores the boolean isEncrypt under "bioHint" plus biohint in the encrypted store, so each
     * hint has its own entry.
     */
    public void setBioHint(String biohint, boolean isEncrypt) {
        putBoolean("bioHint" + biohint, isEncrypt, true);
    }

    public void setLoginId(String id) {
        putString("loginID", id, true);
    }

    public void setOnlyBind(boolean isBinded) {
        putBoolean("only_bind", isBinded, false);
    }

    public void setPasswordIv(String passIv) {
        putString("passwordIv", passIv, false);
    }


    /**
     * Same pattern as removePref: the store chosen by the flag, an asynchronous apply(), and no
     * effect when that store is null.
     */
    public void putString(String key, String value, boolean isEncrypted) {
        SharedPreferences sharedPreferences = isEncrypted ? encryptedPrefs : prefs;
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(key, value);
            editor.apply();
        }
    }

    public void putBoolean(String key, boolean value, boolean isEncrypted) {
        SharedPreferences sharedPreferences = isEncrypted ? encryptedPrefs : prefs;
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(key, value);
            editor.apply();
        }
    }

    public String getLoginId() {
        return getPref("loginID", null, true);
    }

    /**
     * Walks each interface and its addresses in enumeration order and returns the first IPv4
     * address that is neither loopback nor link-local, so with several active interfaces the
     * result depends on which one the system lists first. Returns an empty string when none
     * qualifies or the interface list cannot be read.
     */
    public String getLocalIp() {
        try {
            Enumeration<?> it = NetworkInterface.getNetworkInterfaces();
            while (it.hasMoreElements()) {
                NetworkInterface networkInterface = (NetworkInterface) it.nextElement();
                Enumeration<?> ipEnum = networkInterface.getInetAddresses();
                while (ipEnum.hasMoreElements()) {
                    InetAddress addr = (InetAddress) ipEnum.nextElement();
                    if (!addr.isLoopbackAddress() && !addr.isLinkLocalAddress() && (addr instanceof Inet4Address)) {
                        return addr.getHostAddress();
                    }
                }
            }
            return "";
        } catch (SocketException e) {
            return "";
        }
    }


    /**
     * Plain-store key "apgateway" overrides the apGatewayUrl field; getBaseUrl reads this only in
     * test mode.
     */
    public String getApGatewayUrl() {
        return getPref("apgateway", apGatewayUrl, false);
    }

    public String getCbasUrl() {
        return getPref("cbas", cbasUrl, false);
    }

    public String getGoPlusUrl() {
        return getPref("goplus", goPlusUrl, false);
    }

    public String getOnlineGwUrl() {
        return getPref("onlinegw", onlineGwUrl, false);
    }

    /**
     * Falls back to eBillUrl, the same field getEBillUrl uses in test mode, when "teldadex" is
     * unset.
     */
    public String getTeldaDexUrl() {
        return getPref("teldadex", eBillUrl, false);
    }


    /**
     * Fixed hosts chosen only by testMode; no pref can override them, and the same holds for the
     * change-password and open-account URLs.
     */
    public String getTradeWebUrl() {
        if (testMode) {
            return "http://dev-itweb2.broker.example";
        }

        return "https://tradeweb.broker.example";
    }

    // Service
    public String getBaseUrl() {
        // In test mode the host follows the "apgateway" pref or the apGatewayUrl field, and is
        // null while the plain store is null.
        if (testMode) {
            return getApGatewayUrl();
        }

        return "https://apgateway.broker.example/";
    }

    /**
     * Appends a handler to getBaseUrl() + "Service/": most ids give S00 followed by id + 24, e.g.
     * 5 gives S0029.ashx and 32 gives S0056.ashx, while 17 gives S04102.ashx and 33 gives
     * S06001.ashx. Unlisted ids, such as 12 to 14, 16, 18, 20 and 28, return the bare "Service/"
     * prefix.
     */
    public String getSubServiceUrl(int serviceId) {
        String url = getBaseUrl() + "Service/";
        switch (serviceId) {
            case 1:
                url += "S0025.ashx";
                break;
            case 2:
                url += "S0026.ashx";
                break;
            case 3:
                url += "S0027.ashx";
                break;
            case 4:
                url += "S0028.ashx";
                break;
            case 5:
                url += "S0029.ashx";
                break;
            case 6:
                url += "S0030.ashx";
                break;
            case 7:
                url += "S0031.ashx";
                break;
            case 8:
                url += "S0032.ashx";
                break;
            case 9:
                url += "S0033.ashx";
                break;
            case 10:
                url += "S0034.ashx";
                break;
            case 11:
                url += "S0035.ashx";
                break;
            case 15:
                url += "S0039.ashx";
                break;
            case 17:
                url += "S04102.ashx";
                break;
            case 19:
                url += "S0043.ashx";
                break;
            case 21:
                url += "S0045.ashx";
                break;
            case 22:
                url += "S0046.ashx";
                break;
            case 23:
                url += "S0047.ashx";
                break;
            case 24:
                url += "S0048.ashx";
                break;
            case 25:
                url += "S0049.ashx";
                break;
            case 26:
                url += "S0050.ashx";
                break;
            case 27:
                url += "S0051.ashx";
                break;
            case 29:
                url += "S0053.ashx";
                break;
            case 30:
                url += "S0054.ashx";
                break;
            case 31:
                url += "S0055.ashx";
                break;
            case 32:
                url += "S0056.ashx";
                break;
            case 33:
                url += "S06001.ashx";
                break;
        }
        return url;
    }

    /**
     * Passes this and an empty builder to StringHelpers.appendFieldValue with the page name; the
     * URL is whatever that helper returns.
     */
    public String getAgreeBookUrl() {
        StringBuilder sb = new StringBuilder();
        return StringHelpers.appendFieldValue(this, sb, "agreebook.html");
    }

    public boolean isBioLogin() {
        return getBoolean2("bioLogin", false, false);
    }

    public String getBioLoginId(String bioHint) {
        return getPref("bioLoginID" + bioHint, "", true);
    }

    /**
     * Unlike getPref, this returns defValue when the chosen store is null.
     */
    public boolean getBoolean2(String key, boolean defValue, boolean isEncrypted) {
        SharedPreferences sharedPreferences = isEncrypted ? encryptedPrefs : prefs;
        return sharedPreferences != null ? sharedPreferences.getBoolean(key, defValue) : defValue;
    }

    /**
     * String.format has no arguments here, so each branch just returns its fixed URL.
     */
    public String getOpenAccountUrl() {
        if (testMode) {
            return String.format("https://dev-goplus.broker.example/ExtProduct/Program/OpenAccount/SignIn.html?Type=CBAS");
        }

        return String.format("https://goplus.broker.example/ExtProduct/Program/OpenAccount/SignIn.html?Type=CBAS");
    }

    /**
     * Appends a form page to getGoPlusBaseUrl(): 1 and 2 pick risk1 and risk2, and any other
     * value, including 0 or a negative, picks risk0.
     */
    public String getRiskUrl(int riskType) {
        String riskUrl = getGoPlusBaseUrl();
        switch (riskType) {
            case 1:
                riskUrl += "Form/Credit/risk1.html";
                break;
            case 2:
                riskUrl += "Form/Credit/risk2.html";
                break;
            default:
                riskUrl += "Form/Credit/risk0.html";
                break;
        }
        return riskUrl;
    }

    public String getChangePasswordUrl() {
        if (testMode) {
            return "https://dev-itweb2.broker.example/Password/Reissue.aspx?Source=R";
        }
        return "https://tradeweb.broker.example/Password/Reissue.aspx?Source=R";
    }

    /**
     * The prefix comes from StringHelpers.appendFieldValue with "EStock/ashx/"; ids 7, 8, 16, 17
     * and 26 select specific handlers and every other id falls back to GatewayASHXNormal.ashx.
     */
    public String getGatewayUrl(int gatewayType) {
        StringBuilder sb = new StringBuilder();
        String baseUrl = StringHelpers.appendFieldValue(this, sb, "EStock/ashx/");
        String gatewayUrl;
        switch (gatewayType) {
            case 7:
                gatewayUrl = baseUrl + "GatewayASHXIDImg.ashx";
                break;// 上傳影像_證件

            case 8:
                gatewayUrl = baseUrl + "GatewayBinaryIDASHX.ashx";
                break;// 上傳影像_二進位_證件

            case 16:
                gatewayUrl = baseUrl + "GatewayASHXImg.ashx";
                break;  // 上傳影像

            case 17:
                gatewayUrl = baseUrl + "GatewayBinaryASHX.ashx";
                break;  // 上傳影像_二進位

            case 26:
                gatewayUrl = baseUrl + "GatewayBinaryPDFASHX.ashx";
                break;//PDF上傳影像_二進位

            default:
                gatewayUrl = baseUrl + "GatewayASHXNormal.ashx";
                break;//一般

        }

        return gatewayUrl;
    }

    /**
     * 1 and 2 select the trust and hkstock pages; any other value selects agreement_stock.html.
     */
    public String getAgreementUrl(int flagType) {
        String url = getGoPlusBaseUrl();

        switch (flagType) {
            case 1:
                url += "Form/PlusE/agreement_trust.html";
                break;
            case 2:
                url += "Form/PlusE/agreement_hkstock.html";
                break;
            default:
                url += "Form/PlusE/agreement_stock.html";
                break;
        }

        return url;
    }

    public String getGatewayAshxUrl() {
        StringBuilder sb = new StringBuilder();
        return StringHelpers.appendFieldValue(this, sb, "E-Account/ashx/GatewayASHX.ashx");
    }

    /**
     * Only 0 selects the binary ID handler; any non-zero value, positive or negative, selects the
     * image ID handler.
     */
    public String getGatewayIdUrl(int flagType) {
        StringBuilder sb = new StringBuilder();
        return flagType == 0 ? StringHelpers.appendFieldValue(this, sb, "E-Account/ashx/GatewayBinaryIDASHX.ashx") : StringHelpers.appendFieldValue(this, sb, "E-Account/ashx/GatewayASHXIDImg.ashx");
    }

    public String getFuturesGatewayUrl() {
        StringBuilder sb = new StringBuilder();
        return StringHelpers.appendFieldValue(this, sb, "Procedure/GW/Futures/GatewayNormalASHX.ashx");
    }

    /**
     * Shared base for getRiskUrl and getAgreementUrl, which append paths with no leading slash, so
     * the trailing slash on both the fixed host and the pref value is needed.
     */
    public String getGoPlusBaseUrl() {
        if (testMode) {
            return getGoPlusUrl();
        }
        return "https://goplus.broker.example/";
    }

    /**
     * Most ids append a page to "/OpenAccount/eDDA/"; 28 and 29 replace the whole path, and ids
     * without a case, such as 27 or 0, return the folder alone with its trailing slash. Ids 2 and
     * 19 both yield S01901.
     */
    public String getEddaPath(int servId) {

        String eddaPath = "/OpenAccount/eDDA/";

        switch (servId) {
            case 1:
                eddaPath += "S00101";
                break;
            case 2:
                eddaPath += "S01901";
                break;
            case 3:
                eddaPath += "S00701";
                break;
            case 4:
                eddaPath += "S00601";
                break;
            case 5:
                eddaPath += "S00501";
                break;
            case 6:
                eddaPath += "S02101";
                break;
            case 7:
                eddaPath += "S01201";
                break;
            case 8:
                eddaPath += "S01301";
                break;
            case 9:
                eddaPath += "S01001";
                break;
            case 10:
                eddaPath += "S02001";
                break;
            case 11:
                eddaPath += "S00901";
                break;
            case 12:
                eddaPath += "S00801";
                break;
            case 13:
                eddaPath += "S00201";
                break;
            case 14:
                eddaPath += "S00301";
                break;
            case 15:
                eddaPath += "S00401";
                break;
            case 16:
                eddaPath += "S01401";
                break;
            case 17:
                eddaPath += "S01501";
                break;
            case 18:
                eddaPath += "S02801";
                break;
            case 19:
                eddaPath += "S01901";
                break;
            case 20:
                eddaPath += "S01101";
                break;
            case 21:
                eddaPath += "S02301";
                break;
            case 22:
                eddaPath += "S01801";
                break;

            case 23:
                eddaPath += "S02401";
                break;
            case 24:
                eddaPath += "S02501";
                break;
            case 25:
                eddaPath += "S02601";
                break;
            case 26:
                eddaPath += "S02701";
                break;

            case 28:
                eddaPath = "/ISS/OpenAccount/S02001";
                break;
            case 29:
                eddaPath = "/iss/OpenAccount/eDDA/S03101";
                break;
            case 30:
                eddaPath += "S03101";
                break;
        }

        return eddaPath;
    }

    /**
     * Returns a path without a host; ids 1 to 17 have fixed paths, and 0 or any unlisted id falls
     * back to "/Password/S0001".
     */
    public String getAccountPath(int servId) {

        String accountPath;
        switch (servId) {
            case 1:
                accountPath = "/Tool/S0005";
                break;
            case 2:
                accountPath = "/Tool/S0006";
                break;

            case 3:
                accountPath = "/OpenAccount/S00101";
                break;
            case 4:
                accountPath = "/OpenAccount/S00201";
                break;
            case 5:
                accountPath = "/OpenAccount/S00301";
                break;
            case 6:
                accountPath = "/OpenAccount/S00801";
                break;
            case 7:
                accountPath = "/OpenAccount/S00901";
                break;
            case 8:
                accountPath = "/OpenAccount/S01001";
                break;
            case 9:
                accountPath = "/OpenAccount/S01701";
                break;
            case 10:
                accountPath = "/OpenAccount/S01901";
                break;

            case 11:
                accountPath = "/OpenAccount/PlusE/S00101";
                break;
            case 12:
                accountPath = "/OpenAccount/PlusE/S00501";
                break;
            case 13:
                accountPath = "/OpenAccount/PlusE/S00701";
                break;
            case 14:
                accountPath = "/OpenAccount/PlusE/S00801";
                break;
            case 15:
                accountPath = "/OpenAccount/PlusE/S00901";
                break;
            case 16:
                accountPath = "/api/GetAccountsInfoByID";
                break;
            case 17:
                accountPath = "/OpenAccount/PlusE/S00201";
                break;

            default:
                accountPath = "/Password/S0001";
                break;
        }

        return accountPath;
    }

    /**
     * Only 16, 18, 20 and 28 map to pages; any other id returns the Futures folder with a trailing
     * slash.
     */
    public String getFuturesPath(int servId) {
        String fuPath;
        switch (servId) {
            case 16:
                fuPath = "/ISS/OpenAccount/Futures/S04002";
                break;
            case 18:
                fuPath = "/ISS/OpenAccount/Futures/S04201";
                break;
            case 20:
                fuPath = "/ISS/OpenAccount/Futures/S04401";
                break;
            case 28:
                fuPath = "/ISS/OpenAccount/Futures/S05201";
                break;
            default:
                fuPath = "/ISS/OpenAccount/Futures/";
                break;
        }

        return fuPath;
    }
}
