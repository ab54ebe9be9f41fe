/*
 * Parses a login response body with Moshi into a LoginResponseData and turns its status code into
 * at most one message on the login center's handler. Depending on the code, it fills the shared
 * SessionManager with the account, the password and the session id with braces removed, sets the
 * login center's certificate flag, clears a stored certificate, or passes data.message on as an
 * error. After the switch, three local flags pick the outcome: login sends 1000 or 1009, handled
 * means a message was already sent, and otherwise 1001 carries errorMsg. Parse failures and other
 * exceptions also end on the 1001 path, with a fixed text.
 */
package app.cert;

import android.os.Message;
import android.util.Log;

import app.http.CommonUtils;
import app.http.HttpRequest;

import com.squareup.moshi.Moshi;

import com.velrilio.capitalmobiwizard.main.LogInCenter;

public final class LoginResponseHandler implements HttpRequest.StringCallback
{
    public final LogInCenter loginCenter;
    public final String url;
    public final Moshi parser;
    public final boolean autoLogin;
    /**
     * This is boxed and is unboxed only in the "300" case; a null value there throws inside the
     * try, so the catch reports a generic failure.
     */
    public final Boolean silentMode;

    public LoginResponseHandler(LogInCenter center, String requestUrl, Moshi jsonParser, boolean autoLogin,
            Boolean silentMode)
    {
        this.loginCenter = center;
        this.url = requestUrl;
        this.parser = jsonParser;
        this.autoLogin = autoLogin;
        this.silentMode = silentMode;
    }

    @Override
    public final void onStringResult(long l, String response)
    {
        boolean login = false, error = false, handled = false;
        String errorMsg = null;
        if(response != null && !response.isEmpty()){
            LogInCenter.LoginResponseData data;
            try {
                data = (LogInCenter.LoginResponseData) parser.adapter(LogInCenter.LoginResponseData.class).fromJson(response);
                // A body that parses to null ends the call with no handler message at all.
                if (data == null) {
                    return;
                }
                if (data.code == null || data.code.isEmpty()) {
                    loginCenter.logger.logInfo("LogInCenter", "userLogin", "Status is null or empty");
                    errorMsg = "登入失敗";
                } else {
                    switch (data.code) {
                        case "508":
                            loginCenter.useCertificate = true;
                            // The account is stored trimmed and upper-cased, so " ab12 " becomes
                            // "AB12"; the password is stored as given.
                            SessionManager.getInstance().userAccount = loginCenter.userId.trim().toUpperCase();
                            SessionManager.getInstance().userPassword = loginCenter.password;

                            // If data.data is null, this throws and the catch path sends the
                            // generic failure.
                            String sessionId = data.data.sessionId;
                            if (sessionId != null && !sessionId.isEmpty()) {
                                SessionManager.getInstance().sessionId = sessionId.replace("{", "").replace("}", "");
                            } else {
                                // Unlike the "000" case, a missing session id here is only logged
                                // and the flow goes on.
                                LogCenter.getInstance().logInfo(AppConfig.getInstance().cachedId, "LogInCenter.CERT_ERROR_TEMP", "密碼主機異常:無token資訊");
                            }

                            loginCenter.handleLoginResponse(data);
                            // With autoLogin, the result goes through the success path (1000)
                            // instead of message 1010.
                            if (autoLogin) {
                                login = true;
                                break;
                            }

                            Message message = loginCenter.handler.obtainMessage(1010, "");
                            loginCenter.handler.sendMessage(message);
                            handled = true;
                            break;
                        case "000":
                            SessionManager.getInstance().userAccount = loginCenter.userId.trim().toUpperCase();
                            SessionManager.getInstance().userPassword = loginCenter.password;

                            sessionId = data.data.sessionId;
                            if (sessionId != null && !sessionId.isEmpty()) {
                                SessionManager.getInstance().sessionId = sessionId.replace("{", "").replace("}", "");
                            } else {
                                // Breaking here leaves login false, so the 1001 path reports this
                                // text.
                                errorMsg = "密碼主機異常:無token資訊";
                                break;
                            }

                            if (data.message != null) {
                                // The first ';'-separated field of the message carries the password status code
                                String[] passParts = data.message.split(";");
                                // For example, "1981;x" stores "1981" on the login center and sets
                                // error, so the success path sends 1009 with the whole message
                                // instead of 1000; any other first field leaves a plain success.
                                if (passParts[0].equals("1981")) {
                                    loginCenter.sessionId = "1981";
                                    error = true;
                                    errorMsg = data.message;
                                } else if (passParts[0].equals("1980")) {
                                    loginCenter.sessionId = "1980";
                                    error = true;
                                    errorMsg = data.message;
                                }
                            }

                            loginCenter.handleLoginResponse(data);
                            login = true;
                            break;
                        case "600":
                        case "602":
                        case "603":
                        case "604":
                        case "608":
                            loginCenter.useCertificate = false;
                            // The certificate is keyed by the SHA-256 hex of the untrimmed userId,
                            // unlike the trimmed account stored in the other cases.
                            CertCenter.getInstance().cleanCertificate(CommonUtils.sha256Hex(loginCenter.userId));
                            loginCenter.handleLoginResponse(data);
                            message = loginCenter.handler.obtainMessage(1010, "");
                            loginCenter.handler.sendMessage(message);
                            handled = true;
                            break;
                        case "300":
                            // When not silent, error is set but login stays false, so the flag has
                            // no effect and the 1001 path reports data.message.
                            if (silentMode) {
                                handled = true;
                                message = loginCenter.handler.obtainMessage(1007, "");
                                loginCenter.handler.sendMessage(message);
                                break;
                            }

                            error = true;
                            errorMsg = data.message;
                            break;
                        case "002":
                            // Unlike the other codes, this message carries no object.
                            message = loginCenter.handler.obtainMessage(1008);
                            loginCenter.handler.sendMessage(message);
                            handled = true;
                            break;
                        default:
                            // Any unlisted code reports the server's message through the 1001
                            // path.
                            errorMsg = data.message;
                            break;
                    }
                }
            } catch (Exception ey) {
                // Any exception from parsing or from the branches lands here; its stack trace is
                // logged and the generic text replaces errorMsg.
                loginCenter.logger.logInfo("LogInCenter", "userLogin", "Exception:" + Log.getStackTraceString(ey));
                errorMsg = "登入失敗";
            }

            if (login) {
                loginCenter.logger.logInfo("LogInCenter", "Request result", "-----Login success-----");

                if (error) {
                    Message message = loginCenter.handler.obtainMessage(1009, errorMsg);
                    loginCenter.handler.sendMessage(message);
                } else {
                    Message message = loginCenter.handler.obtainMessage(1000);
                    loginCenter.handler.sendMessage(message);
                }
            } else if (!handled) {
                loginCenter.logger.logError("LogInCenter", "HttpRequest fail", "error message:" + errorMsg + ", url:" + this.url);
                Message message = loginCenter.handler.obtainMessage(1001, errorMsg);
                loginCenter.handler.sendMessage(message);
            }
        }else{
            // A null or empty body gets its own fixed retry text rather than errorMsg.
            loginCenter.logger.logError("LogInCenter", "HttpRequest fail", "error message:Data Empty, url:" + url);
            Message message = loginCenter.handler.obtainMessage(1001, "登入失敗，請稍候再試。");
            loginCenter.handler.sendMessage(message);
        }
    }
}
