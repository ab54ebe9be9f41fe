/*
 * Drives login. login() fills a LoginData request from the trimmed id and password, and adds
 * certificate and signature fields when the user's cert and key files can be opened. It serializes
 * the request with Moshi and posts it through HttpRequest, with LoginResponseHandler as the
 * callback. handleLoginResponse stores the returned order-capable accounts in the session's
 * OrderCache. LoginHandler turns message codes into LoginCallback calls on the main thread,
 * reading the center's sessionId, userId, password and useCertificate fields.
 */
package com.velrilio.capitalmobiwizard.main;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.Keep;

import app.cert.AppConfig;
import app.cert.CertCenter;
import app.cert.LogCenter;
import app.cert.LoginResponseHandler;
import app.cert.SessionManager;
import app.http.CommonUtils;
import app.http.HttpRequest;
import app.http.OrderCache;
import app.http.OrderRecord;
import app.strings.StringHelpers;

import com.squareup.moshi.Json;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;

import okio.Buffer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;

///Controls the flow of login behavior.
///It has a callback that decides how the flow is handled.
///1. Login with Id and Password
///2. Sign with the user's cert when one exists.
///3. Show warnings.
///4. Handle errors and session timeout.
///5. Logout.
public class LogInCenter {
    /**
     * Results reach this callback through LoginHandler; when it is null, the handler drops every
     * message.
     */
    public final LoginCallback callback;

    public final LogCenter logger;
    public final AppConfig appConfig;

    /**
     * Stored trimmed by login; it also names the cert files and is stamped on every cached order.
     */
    public String userId;
    public String password;

    /**
     * Passed as the third argument of onLoginRequest, which the interface names isSilentLogin.
     */
    public boolean useCertificate = false;

    /**
     * Read by LoginHandler for onWarning and onLoginError; nothing in this file assigns it.
     */
    public String sessionId;

    /**
     * Holds this instance only weakly, so pending messages do not keep the center alive.
     */
    public final LoginHandler handler = new LoginHandler(this);

    public LogInCenter(LoginCallback callback) {
        this.appConfig = AppConfig.getInstance();

        this.logger = LogCenter.getInstance();
        this.callback = callback;
    }

    @Keep
    public static class LoginData {
        @Json(name = "idno")
        public String id;
        @Json(name = "CertID")
        public String certId;
        @Json(name = "Password")
        public String password;
        @Json(name = "CN")
        public String cn;
        @Json(name = "Sign")
        public String sign;
        @Json(name = "RawData")
        public String rawData;
        @Json(name = "Func")
        public String func = "7";
        @Json(name = "PawdType")
        public String passwordType = "0";
        @Json(name = "TranType")
        public String tranType = "76";
        @Json(name = "CertType")
        public String certType = "E";
        @Json(name = "Source")
        public String source = "GOAndroid";
        @Json(name = "Program")
        public String program = "/Common/Login/Password";
        @Json(name = "ProgramType")
        public String programType = "account";
        @Json(name = "ClientIP")
        public String clientIp;

        private LoginData() {}
    }

    @Keep
    public static class LoginResponseData {
        @Json(name = "Code")
        public String code;
        @Json(name = "Message")
        public String message;
        @Json(name = "datas")
        public LoginResponseDetail data;

        private LoginResponseData() {}
    }

    @Keep
    public static class LoginResponseDetail {
        @Json(name = "CustClass")
        public String customClass;
        @Json(name = "CAStatus")
        public String caStatus;
        @Json(name = "SessionID")
        public String sessionId;
        @Json(name = "Authority")
        public List<AccountInfo> accountInfoList;
        @Json(name = "ErrTimes")
        public String errorCounts;

        private LoginResponseDetail() {}
    }

    @Keep
    public static class AccountInfo {
        @Json(name = "MarketType")
        public String marketType;
        @Json(name = "Unit")
        public String unit;
        @Json(name = "Acno")
        public String accountNo;
        @Json(name = "OrderType")
        public String orderType;

        private AccountInfo() {}
    }

    /**
     * id and pwd must be non-null, since both are trimmed. The previous session is cleared first
     * so that handleLoginResponse fills a fresh OrderCache. isSilentLogin is used only by the
     * response handler.
     */
    public void login(Boolean isSilentLogin, String id, String pwd, Context context) {

        //Session management.
        SessionManager.clearInstance();

        //login information.
        this.userId = id.trim();
        this.password = pwd.trim();

        //config log name to the ID.
        try {
            // A failure to configure the log is only logged, and login continues.
            logger.configLog(id);
        } catch (Exception e) {
            LogCenter.getInstance().logError("LogInCenter", ".userLogin", e.getMessage());
        }

        final LoginData data = new LoginData();
        data.id = userId;
        // The password is URI-encoded inside the JSON; for example "a b&c" is sent as "a%20b%26c".
        data.password = Uri.encode(password);
        data.clientIp = AppConfig.getInstance().getLocalIp();

        CertCenter certCenter = CertCenter.getInstance();
        if (certCenter.context == null) {
            certCenter.context = context;
        }
        // Cert and key files are named from this hash of the trimmed id, with .cert and .key
        // appended, inside the app's cert directory.
        String fileName = CommonUtils.sha256Hex(userId);

        //look for the user's cert and key files.
        FileReader certReader = null;
        FileReader keyReader;
        boolean existedCert;
        try {
            File dir = certCenter.context.getDir(CertCenter.certDirName, 0);
            File certFile = new File(dir, fileName + ".cert");
            File keyFile = new File(dir, fileName + ".key");
            // Both files must open. If the key file is missing, the cert reader is closed and both
            // become null, so no certificate fields are sent.
            certReader = new FileReader(certFile);
            keyReader = new FileReader(keyFile);
            existedCert = true;
        } catch (FileNotFoundException e) {
            if (certReader != null) {
                try {
                    certReader.close();
                } catch (IOException ignored) {
                }
            }
            certReader = null;
            keyReader = null;
            existedCert = false;
        }

        //add information if signed cert exists for the user.
        if (existedCert) {
            // The open readers are handed to loadCertFiles; this method does not close them.
            certCenter.loadCertFiles(userId, certReader, keyReader);
            // Any failure while reading the CN, the serial number or the signature is only logged,
            // and the request still goes out with whatever fields were already set.
            try {
                data.cn = CertCenter.cn;
                data.certId = CertCenter.getInstance().getCertSerial();

                String b_64Code = "Sayonara, subete no evangelion";

                // The server receives both the fixed raw text and its signature made with the
                // stored encrypted key.
                data.rawData = b_64Code;
                data.sign = CertCenter.getInstance().signData(CertCenter.encryptedKey, b_64Code);
            } catch (Exception e) {
                LogCenter.getInstance().logInfo(appConfig.cachedId, "LogInCenter.params", e.getMessage());
            }
        }

        final Moshi mapper = new Moshi.Builder().build();
        final JsonAdapter<LoginData> myAdaptor = mapper.adapter(LoginData.class);

        final StringBuilder postUrl = new StringBuilder();
        final String url = StringHelpers.appendFieldValue(appConfig, postUrl, "SRVGWPortal.ashx");

        final HttpRequest call = StringHelpers.createItemAfterCall(logger, "LogInCenter", "userLogin"
                , "---登入 Request---", "LogInCenter");

        call.useBig5 = false;

        //serialize the login data to a JSON string.
        final Buffer buffer = new Buffer();
        try {
            myAdaptor.toJson(JsonWriter.of(buffer), data);
        } catch (IOException e) {
            // Writing into an in-memory okio Buffer does no real I/O, so an IOException here is
            // treated as an impossible state rather than a login failure.
            throw new AssertionError(e);
        }

        // readUtf8 drains the buffer into the request body string.
        call.setPostRequest(url, buffer.readUtf8());
        // The handler receives this center, the URL, the same Moshi instance, whether cert fields
        // were sent, and the silent flag.
        call.stringCallback = new LoginResponseHandler(this, url, mapper, existedCert, isSilentLogin);
        call.start();

    }

    public interface LoginCallback {
        void onWarning(String sessionId, String errors);

        void onLoginSuccess();

        void onLogout();

        void onLoginRequest(String id, String pwd, boolean isSilentLogin);

        void onLoginError(String sessionId, String errors);

        void onSessionTimeout();
    }

    /**
     * result.data and its account list must be non-null. Only accounts whose OrderType is "3" or
     * "7" are cached; all others are skipped.
     */
    public final void handleLoginResponse(LoginResponseData result) {

        //cache the accounts of order type 3 or 7.
        if (!result.data.accountInfoList.isEmpty()) {
            for (AccountInfo notify : result.data.accountInfoList) {

                if (notify.orderType.equals("3") || notify.orderType.equals("7")) {

                    //cache the account info.
                    OrderRecord order = new OrderRecord(notify.marketType, notify.unit, notify.unit,
                            notify.accountNo, userId, "", notify.orderType);
                    OrderCache cache = SessionManager.getInstance().httpSettings;

                    // The key is unit plus branch, with a market prefix for OF and OS only. For
                    // unit "U" and branch "B", an OF account gets "OFUB", an OS account gets
                    // "OSUB", and a TS account gets "UB".
                    String key = order.unit + order.branch;
                    if (order.getMarketType().equals("OF")) {
                        key = "OF" + key;
                    }
                    if (order.getMarketType().equals("OS")) {
                        key = "OS" + key;
                    }
                    // For duplicate keys, accountNoByKey keeps the last account number while
                    // orderByKey keeps the first order. allOrders receives every order, duplicates
                    // included.
                    cache.accountNoByKey.put(key, order.accountNo);
                    if (!cache.orderByKey.containsKey(key)) {
                        cache.orderByKey.put(key, order);
                    }
                    cache.allOrders.add(order);
                    // Orders of other market types appear only in allOrders and the two maps.
                    if (order.getMarketType().equals("OF")) {
                        cache.ofOrders.add(order);
                    }
                    if (order.getMarketType().equals("TS")) {
                        cache.tsOrders.add(order);
                    }
                    if (order.getMarketType().equals("TF")) {
                        cache.tfOrders.add(order);
                    }
                    if (order.getMarketType().equals("OS")) {
                        cache.osOrders.add(order);
                    }
                }
            }
        }
    }

    /**
     * Bound to the main looper, so callbacks run on the UI thread whichever thread sends the
     * message. If the center has been collected, messages are dropped.
     */
    public static class LoginHandler extends Handler {
        public final WeakReference<LogInCenter> centerRef;

        public LoginHandler(LogInCenter center) {
            super(Looper.getMainLooper());
            centerRef = new WeakReference<>(center);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final LogInCenter center = centerRef.get();
            if (center == null) return;

            final LoginCallback c = center.callback;
            if (c == null) return;

            switch (msg.what) {
                case 1001: {
                    // msg.obj must be a String or null; null is passed on as "".
                    final String error = msg.obj != null ? (String) msg.obj : "";
                    c.onWarning(center.sessionId, error);
                }
                break;

                case 1009: {
                    final String warning = msg.obj != null ? (String) msg.obj : "";
                    c.onLoginError(center.sessionId, warning);
                }
                break;

                case 1000:
                    c.onLoginSuccess();
                    break;

                case 1007:
                    c.onLogout();
                    break;

                case 1008:
                    c.onSessionTimeout();
                    break;

                // Asks the callback to log in again with the stored credentials. Unknown codes
                // fall through and are ignored.
                case 1010:
                    c.onLoginRequest(center.userId,center.password,center.useCertificate);
                    break;

            }
        }
    }
}
