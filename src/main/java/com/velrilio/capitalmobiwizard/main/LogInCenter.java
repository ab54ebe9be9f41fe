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

import c.e.a.k;
import c.e.a.l;
import c.e.a.q;
import c.e.a.v;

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
    public final LoginCallback callback;

    public final LogCenter logger;
    public final AppConfig appConfig;

    public String userId;
    public String password;

    public boolean useCertificate = false;

    public String sessionId;

    public final LoginHandler handler = new LoginHandler(this);

    public LogInCenter(LoginCallback callback) {
        this.appConfig = AppConfig.getInstance();

        this.logger = LogCenter.getInstance();
        this.callback = callback;
    }

    @Keep
    public static class LoginData {
        @k(name = "idno")
        public String id;
        @k(name = "CertID")
        public String certId;
        @k(name = "Password")
        public String password;
        @k(name = "CN")
        public String cn;
        @k(name = "Sign")
        public String sign;
        @k(name = "RawData")
        public String rawData;
        @k(name = "Func")
        public String func = "7";
        @k(name = "PawdType")
        public String passwordType = "0";
        @k(name = "TranType")
        public String tranType = "76";
        @k(name = "CertType")
        public String certType = "E";
        @k(name = "Source")
        public String source = "GOAndroid";
        @k(name = "Program")
        public String program = "/Common/Login/Password";
        @k(name = "ProgramType")
        public String programType = "account";
        @k(name = "ClientIP")
        public String clientIp;

        private LoginData() {}
    }

    @Keep
    public static class LoginResponseData {
        @k(name = "Code")
        public String code;
        @k(name = "Message")
        public String message;
        @k(name = "datas")
        public LoginResponseDetail data;

        private LoginResponseData() {}
    }

    @Keep
    public static class LoginResponseDetail {
        @k(name = "CustClass")
        public String customClass;
        @k(name = "CAStatus")
        public String caStatus;
        @k(name = "SessionID")
        public String sessionId;
        @k(name = "Authority")
        public List<AccountInfo> accountInfoList;
        @k(name = "ErrTimes")
        public String errorCounts;

        private LoginResponseDetail() {}
    }

    @Keep
    public static class AccountInfo {
        @k(name = "MarketType")
        public String marketType;
        @k(name = "Unit")
        public String unit;
        @k(name = "Acno")
        public String accountNo;
        @k(name = "OrderType")
        public String orderType;

        private AccountInfo() {}
    }

    public void login(Boolean isSilentLogin, String id, String pwd, Context context) {

        //Session management.
        SessionManager.reset();

        //login information.
        this.userId = id.trim();
        this.password = pwd.trim();

        //config log name to the ID.
        try {
            logger.configLog(id);
        } catch (Exception e) {
            LogCenter.getInstance().logError("LogInCenter", ".userLogin", e.getMessage());
        }

        final LoginData data = new LoginData();
        data.id = id;
        data.password = Uri.encode(pwd);
        data.clientIp = AppConfig.getInstance().getLocalIp();

        CertCenter certCenter = CertCenter.getInstance();
        if (certCenter.context == null) {
            certCenter.context = context;
        }
        String fileName = CommonUtils.fileNameOf(userId);

        //look for the user's cert and key files.
        FileReader certReader;
        FileReader keyReader;
        boolean existedCert;
        try {
            File dir = certCenter.context.getDir(CertCenter.certDirName, 0);
            File certFile = new File(dir, fileName + ".cert");
            File keyFile = new File(dir, fileName + ".key");
            certReader = new FileReader(certFile);
            keyReader = new FileReader(keyFile);
            existedCert = true;
        } catch (FileNotFoundException e) {
            certReader = null;
            keyReader = null;
            existedCert = false;
        }

        //add information if signed cert exists for the user.
        if (existedCert) {
            certCenter.loadCert(userId, certReader, keyReader);
            try {
                data.cn = CertCenter.commonName;
                data.certId = CertCenter.getInstance().getCertSerial();

                String b_64Code = "Sayonara, subete no evangelion";

                data.rawData = b_64Code;
                data.sign = CertCenter.getInstance().signData(CertCenter.signingKey, b_64Code);
            } catch (Exception e) {
                LogCenter.getInstance().logInfo(appConfig.cachedId, "LogInCenter.params", e.getMessage());
            }
        }

        final v mapper = new v(new v.a_2());
        final l<LoginData> myAdaptor = mapper.a(LoginData.class);

        final StringBuilder postUrl = new StringBuilder();
        final String url = StringHelpers.appendFieldValue(appConfig, postUrl, "SRVGWPortal.ashx");

        final HttpRequest call = StringHelpers.createItemAfterCall(logger, "LogInCenter", "userLogin"
                , "---登入 Request---", "LogInCenter");

        call.useBig5 = false;

        //serialize the login data to a JSON string.
        final h.a_2 buffer = new h.a_2();
        try {
            myAdaptor.d(new q(buffer), data);
        } catch (IOException e) {
            throw new AssertionError(e);
        }

        call.setPostRequest(url, buffer.k(buffer.b, g.e.a_2.a));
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

    public final void handleLoginResponse(LoginResponseData result) {

        //cache the accounts of order type 3 or 7.
        if (!result.data.accountInfoList.isEmpty()) {
            for (AccountInfo notify : result.data.accountInfoList) {

                if (notify.orderType.equals("3") || notify.orderType.equals("7")) {

                    //cache the account info.
                    OrderRecord order = new OrderRecord(notify.marketType, notify.unit, notify.unit,
                            notify.accountNo, userId, "", notify.orderType);
                    OrderCache cache = SessionManager.getInstance().orderCache;

                    String key = order.unit + order.branch;
                    if (order.getMarketType().equals("OF")) {
                        key = "OF" + key;
                    }
                    if (order.getMarketType().equals("OS")) {
                        key = "OS" + key;
                    }
                    cache.accountNoByKey.put(key, order.accountNo);
                    if (!cache.orderByKey.containsKey(key)) {
                        cache.orderByKey.put(key, order);
                    }
                    cache.allOrders.add(order);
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
                    final String error = msg.obj != null ? (String) msg.obj : "";
                    c.onLoginError(center.sessionId, error);
                }
                break;

                case 1009: {
                    final String warning = msg.obj != null ? (String) msg.obj : "";
                    c.onWarning(center.sessionId, warning);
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

                case 1010:
                    c.onLoginRequest(center.userId,center.password,center.useCertificate);
                    break;

            }
        }
    }
}
