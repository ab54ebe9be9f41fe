/*
 * Keeps one user's digital certificate on the device: it makes an RSA key, stores the encrypted
 * key and the certificate as files in a private app directory, asks the server for certificate
 * status, runs an activation dialog and signs payloads for several transaction formats. init or
 * startCertFlow records the user, a file stem (the SHA-256 hex of the user id) and where results
 * go, then calls processState(-1). That step loads local files or queries the server. Network
 * listeners parse pipe-delimited replies, update the static fields cn, certData and encryptedKey,
 * and move to the next step either directly or by posting message 9004 to CertHandler with the
 * step number. Results go to uiHandler as Messages when it is set, otherwise to the MessageSink
 * callback. The signing helpers read the static fields, so a successful load or query must come
 * before them.
 */
package app.cert;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import util.crypto.asn1.KeyEncoder;
import util.crypto.cert.CertCrypto;
import util.crypto.key.RsaKeyPair;
import util.crypto.x509.CertParser;

import app.http.CommonUtils;
import app.http.NetCertCheck;
import app.http.OrderRecord;
import app.teldadex.listeners.TeldadexCertificateCallback;
import app.strings.StringHelpers;
import util.base64.Base642;
import timber.log.Timber;

import com.velrilio.capitalmobiwizard.R;
import com.velrilio.capitalmobiwizard.electronicDataFormat.AgreementData;
import com.velrilio.capitalmobiwizard.include.RequestMobilegateway;
import com.velrilio.capitalmobiwizard.loanJsonFormat.LoanAgreementData;
import com.velrilio.capitalmobiwizard.loanJsonFormat.LoanCustData;
import com.velrilio.capitalmobiwizard.loanJsonFormat.LoanJsonDataForCustInvestment;
import com.velrilio.capitalmobiwizard.loanJsonFormat.LoanRelationData;
import com.velrilio.capitalmobiwizard.teldadex.TeldadexActivity;
import com.velrilio.capitalmobiwizard.trustjsonFormat.TrustCustData;
import com.velrilio.capitalmobiwizard.unlimitedCreditJsonFormat.AppCertData;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.interfaces.RSAPrivateCrtKey;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

/**
 * 數位憑證管理中心
 * Singleton
 */
public class CertCenter {
    /**
     * Certificate status set by the flow. It is 0 after clearing, 1 when files are loaded or
     * activation is needed, 2 when the server reports the activation flag set or when local files
     * survive a failed query, and 3 or 4 on the other server-status branches. It is separate from
     * the step number passed to processState.
     */
    public int state;
    public String userId = "";
    /**
     * Bound to the main looper, so steps posted from network listeners with message 9004 run
     * processState on the main thread.
     */
    public Handler handler = new CertHandler(this);
    public Context context;
    /**
     * When set, missing local files or an activation-needed reply end the flow with showInfo
     * instead of applying or opening the activation dialog; each of those branches resets it to
     * false.
     */
    public boolean renewing;
    /**
     * Base name of "<stem>.key" and "<stem>.cert"; the entry methods set it to the SHA-256 hex of
     * the user id, so the files of different users do not collide.
     */
    public String fileStem = "";

    /**
     * Static result target. When non-null, flow results go here as Messages: 1002 with arg1 1 for
     * success or 0 for failure, 1003 for signing and 2001 for the activation-flag error.
     * startCertFlow sets it to null so that results go to callback.
     */
    public static Handler uiHandler;
    public static CertCenter instance;
    /**
     * Encrypted private key text: the key file without its first line, or the output of
     * requestNewCert. It is static, so every instance shares it, and the constructor clears it.
     */
    public static String encryptedKey = "";
    /**
     * Full common name. Files store it with the user id removed, and loadCertFiles puts the user
     * id back in front.
     */
    public static String cn = "";
    /**
     * Base64 certificate text; getCertCn, the date getters and every serial lookup parse this copy
     * in memory, not the file.
     */
    public static String certData = "";
    public static CertCrypto certCrypto;
    /**
     * Subdirectory name passed to Context.getDir; test and production certificates live in
     * different directories.
     */
    public static String certDirName;
    public LogCenter logger;
    /**
     * Chooses pendingOrders instead of allOrders when step 6 builds the account list; every entry
     * method shown resets it to false.
     */
    public static boolean useAltList;
    /**
     * Result target used only when uiHandler is null; startCertFlow sets it and init clears it.
     */
    public MessageSink callback = null;
    /**
     * Cast in the startup dialog's cancel handler to reach an activity that is told about the
     * cancellation.
     */
    public CertificateCallback host;

    /**
     * 建構子
     */
    public CertCenter() {
        // The static certificate fields are reset here, so building a new instance after
        // clearInstance drops any loaded certificate from memory.
        encryptedKey = "";
        cn = "";
        certData = "";
        userId = "";
        state = 0;
        renewing = false;
        fileStem = "";
        logger = LogCenter.getInstance();
        useAltList = false;
        // If AppConfig or CertCrypto throws, the exception is only printed, and certDirName and
        // certCrypto keep their earlier static values, which are null on the first construction.
        try {
            // 測試用與正式用憑證分開存放
            certDirName = AppConfig.getInstance().testMode ? "TestCert_v1" : "Cert_v1";
            certCrypto = new CertCrypto();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    } // class constructor

    // Initialize singleton instance
    public static CertCenter getInstance() {
        if (instance == null) {
            instance = new CertCenter();
        }
        return instance;
    }

    /**
     * 清除憑證內容
     *
     * @param filePref 金鑰檔與憑證檔的檔名前綴
     */
    public void cleanCertificate(String filePref) {
        File certFile, keyFile;
        File dir = context.getDir(certDirName, Context.MODE_PRIVATE);
        keyFile = new File(dir, filePref + ".key");
        if (keyFile.exists()) {
            keyFile.delete();
        }
        certFile = new File(dir, filePref + ".cert");
        if (certFile.exists()) {
            certFile.delete();
        }

        // 清除記憶體中的憑證相關資訊
        cn = "";
        certData = "";
        encryptedKey = "";
        state = 0;
    }

    /**
     * Accepts null so callers can close a reader that was never opened; close failures are only
     * printed.
     */
    private static void closeReader(FileReader reader) {
        if (reader == null) {
            return;
        }
        try {
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops the singleton reference only; the static certificate fields keep their values until
     * the next constructor runs.
     */
    public static void clearInstance() {
        if (instance != null) {
            instance = null;
        }
    }

    /**
     * Decodes certData from Base64, parses it and takes the first subject name string, then
     * returns the text after "CN=" up to the next comma. For example, "C=TW, CN=abc, O=x" gives
     * "abc". It returns null when certData is empty or parsing fails; the signing helpers treat
     * null as "no certificate".
     */
    public String getCertCn() {
        // 讀取憑證
        String nameStr = null;
        if (certData != null && !certData.trim().equals("")) {
            try {
                // 取出憑證內 subject
                nameStr = new CertParser(Base642.decode(certData)).tbsCertificate.subject.getName(0);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            if (nameStr != null) {
                // 取得 CN=
                nameStr = nameStr.substring(nameStr.indexOf("CN=") + 3);
                // 取得憑證內, 後方資訊
                if (nameStr.contains(",")) {
                    nameStr = nameStr.substring(0, nameStr.indexOf(","));
                }
            }
        }
        return nameStr;
    }

    /**
     * 取得憑證有效期起
     *
     * @return yyyy-MM-dd HH:mm:ss
     */
    public String getStartDate() {
        // Returns "" when no certificate is loaded or it cannot be parsed. SimpleDateFormat uses
        // the device's default time zone and locale.
        String certTxt;
        Date certDate;
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        certTxt = "";
        if (!certData.equals("")) {
            try {
                certDate = new CertParser(Base642.decode(certData)).tbsCertificate.validity.notBefore.getDate();
            } catch (Exception e1) {
                e1.printStackTrace();
                certDate = null;
            }
            if (certDate != null) {
                certTxt = df.format(certDate);
            }
        }
        return certTxt;
    }

    /**
     * 取得憑證有效期迄
     *
     * @return yyyy-MM-dd HH:mm:ss
     */
    public String getExpiryDate() {
        // Same procedure as getStartDate but reads notAfter; returns "" when nothing can be
        // parsed.
        String certTxt;
        Date certDate;
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        certTxt = "";
        if (!certData.equals("")) {
            try {
                certDate = new CertParser(Base642.decode(certData)).tbsCertificate.validity.notAfter.getDate();
            } catch (Exception e1) {
                e1.printStackTrace();
                certDate = null;
            }
            if (certDate != null) {
                certTxt = df.format(certDate);
            }
        }
        return certTxt;
    }

    /**
     * Serial comes from the in-memory certData, so it reflects the last certificate loaded or
     * received.
     */
    public String getCertSerial() {
        // 取出憑證 serial no.
        return certCrypto.getSerial(certData);
    }

    /**
     * Starts the certificate check of a screen that takes the result on its handler. A login's
     * callback left from startCertFlow is dropped, so a valid certificate does not log in again.
     */
    public void init(String uid, Context ctx, Handler _uiHandler) {
        // uiHandler is static, so this call redirects the results of any flow already running to
        // the new handler.
        uiHandler = _uiHandler;
        callback = null;
        context = ctx;
        userId = uid;
        fileStem = CommonUtils.sha256Hex(uid);
        useAltList = false;

        // A failed directory creation is reported as message 1002 with arg1 0, and the flow stops
        // before any file or server access.
        File dir = context.getDir(certDirName, Context.MODE_PRIVATE);
        if (!dir.exists() && !dir.mkdirs() && !dir.isDirectory()) {
            uiHandler.sendMessage(uiHandler.obtainMessage(1002, 0, 0, "目錄建立失敗"));
            return;
        }
        // Step -1 loads existing files or queries the server.
        processState(-1);
    }

    /**
     * 從登入作業起始數位憑證作業
     *
     * @param uid        使用者代號
     * @param ctx        Context
     * @param renew      是否為展延流程
     * @param forceRenew 是否直接重新申請憑證
     * @param callback   結果回呼
     */
    public void startCertFlow(String uid, Context ctx, boolean renew, boolean forceRenew, MessageSink callback) {
        // Clearing uiHandler below forces every result of this flow through the MessageSink.
        context = ctx;
        userId = uid;
        useAltList = false;
        renewing = renew;
        this.callback = callback;
        fileStem = CommonUtils.sha256Hex(uid);
        uiHandler = null;

        File dir = context.getDir(certDirName, Context.MODE_PRIVATE);
        // Without a uiHandler, a directory failure can only be reported through callback, which
        // must be non-null here.
        if (!dir.exists() && !dir.mkdirs() && !dir.isDirectory()) {
            this.callback.showDialog(userId, "目錄建立失敗", false);
            return;
        }
        // forceRenew skips the local check and goes to step 7, which deletes both files and
        // requests renewal with a new key.
        if (!forceRenew) {
            processState(-1);
        } else {
            processState(7);
        }
    }

    /**
     * Runs one step of the certificate flow: -1 loads or queries, 0 applies, 2 and 8 query, 6
     * shows activation, 7 renews and 9 completes. Any other value does nothing. The parameter
     * hides the state field, so status changes are written through this.state.
     */
    public final void processState(int state) {

        String uid = userId;
        String filePref = fileStem;
        FileReader certFileReader = null;
        // The directory is recreated silently if missing; file opens below would otherwise fail
        // for every user.
        File dir = context.getDir(certDirName, Context.MODE_PRIVATE);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        if (state < 0) { // init
            // Each missing file is logged and leaves its reader null; both readers must be open
            // for the local certificate to count.
            FileReader keyFileReader;
            // 判別是否有金鑰與憑證內容
            try {
                File keyFile = new File(dir, filePref + ".key");
                keyFileReader = new FileReader(keyFile);
            } catch (FileNotFoundException e) {
                logger.logError("CertCenter", "檢查金鑰請求檔FileNotFoundException", e.getMessage());
                e.printStackTrace();
                keyFileReader = null;
            }
            try {
                File certFile = new File(dir, filePref + ".cert");
                certFileReader = new FileReader(certFile);
            } catch (FileNotFoundException e) {
                logger.logError("CertCenter", "檢查憑證請求檔FileNotFoundException", e.getMessage());
                e.printStackTrace();
            }
            // Loading needs both files because the key signs and the certificate supplies the CN
            // and serial.
            if (certFileReader != null && keyFileReader != null) {
                loadCertFiles(uid, certFileReader, keyFileReader);
            }
            // Readers are closed after loading whether or not loading ran; closeReader accepts
            // null.
            closeReader(keyFileReader);
            closeReader(certFileReader);
            // With both files, the server is still queried (through step 8) to confirm status.
            // Without them, a renewal ends with showInfo, and otherwise the server query may
            // return the certificate.
            if (certFileReader != null && keyFileReader != null) {
                this.state = 1;
                processState(8);
            } else if (renewing) {
                this.state = 0;
                renewing = false;
                if (callback != null) {
                    callback.showInfo(userId);
                }
            } else {
                // 向主機查詢是否已有憑證
                queryCert(uid);
            }
        } else if (state == 0) { // apply
            // Step 0 applies for a new certificate; cn must already hold the name for the CSR
            // subject.
            requestNewCert(false);
        } else if (state == 2) {
            // Step 2 is handled the same as step 8.
            processState(8);
        } else if (state == 6) {
            // 起始數位憑證
            if (renewing) {
                this.state = 1;
                renewing = false;
                if (callback != null) {
                    callback.showInfo(userId);
                }
            } else {
                final String[] accountStr;
                final String accountID = userId;

                // 取得帳號資料
                final Vector<OrderRecord> orderRecords;
                // Both lists come from the session's HTTP settings; the list chosen here must be
                // the one passed to the dialog, because spinner positions index it.
                if (useAltList) {
                    orderRecords = SessionManager.getInstance().httpSettings.pendingOrders;
                } else {
                    orderRecords = SessionManager.getInstance().httpSettings.allOrders;
                }

                // Builds one display line per record as "type branch accountNo amount". For
                // example, code "002", branch "B1", number "123" and amount "5" give "國內期貨 B1 123
                // 5". The dialog listener later splits a line on spaces and reads parts 1 and 2.
                int accounts = orderRecords.size();
                if (accounts != 0) {
                    accountStr = new String[accounts];
                    for (int i = 0; i < orderRecords.size(); i++) {
                        String orderType;
                        // Known status codes map to a product label; any other code is shown as
                        // is.
                        switch ((orderRecords.elementAt(i)).statusCode) {
                            case "001":
                                orderType = "國內證券";
                                break;
                            case "002":
                                orderType = "國內期貨";
                                break;
                            case "003":
                                orderType = "國內債券";
                                break;
                            case "004":
                                orderType = "複委託";
                                break;
                            case "005":
                                orderType = "海外基金";
                                break;
                            case "006":
                                orderType = "海外股市";
                                break;
                            case "007":
                                orderType = "海外債券";
                                break;
                            case "008":
                                orderType = "保經保代";
                                break;
                            case "010":
                                orderType = "海外期貨";
                                break;
                            case "011":
                                orderType = "衍生商品";
                                break;
                            case "012":
                                orderType = "海外期貨(IB)";
                                break;
                            case "013":
                                orderType = "信託";
                                break;
                            case "014":
                                orderType = "外匯王";
                                break;
                            default:
                                orderType = (orderRecords.elementAt(i)).statusCode;
                                break;
                        }
                        accountStr[i] = orderType + " "
                                + orderRecords.elementAt(i).branch + " "
                                + orderRecords.elementAt(i).accountNo + " "
                                + orderRecords.elementAt(i).amount;
                    }
                } else {
                    // With no accounts the dialog cannot be built, so failure is reported to
                    // whichever target is set and the step ends.
                    logger.logError("CertCenter", "CertStartUpDialog ",
                            "error message:開通帳號取得數目" + accounts);
                    if (uiHandler != null) {
                        uiHandler.sendMessage(uiHandler.obtainMessage(1002, 0, 0,
                                "CertStartUpDialog , 憑證開通失敗"));
                        return;
                    } else if (callback != null) {
                        callback.showDialog(userId, "憑證開通失敗", false);
                    }
                    // 沒有帳號時無法顯示開通視窗
                    return;
                }

                // The second account field is passed as empty text.
                showStartupDialog(accountID, "", accountStr, orderRecords);
            }
        } else if (state == 7) { // renew
            // 重新申請前先刪除原有的金鑰檔與憑證檔
            File keyFile = new File(dir, filePref + ".key");
            if (keyFile.exists()) {
                keyFile.delete();
            }
            File certFile = new File(dir, filePref + ".cert");
            if (certFile.exists()) {
                certFile.delete();
            }
            requestNewCert(true);
        } else if (state == 8) { // query
            // Step 8 queries the server for this user's certificate status.
            queryCert(uid);
        } else if (state == 9) { // complete
            // Completion goes to uiHandler with arg1 1 when present; otherwise callback.showInfo.
            if (uiHandler != null) {
                uiHandler.sendMessage(uiHandler.obtainMessage(1002, 1, 0, "完成憑證作業"));
            } else if (callback != null) {
                callback.showInfo(userId);
            }
        }

    }

    /**
     * 以本機憑證對資料簽章, 結果以 uiHandler 回傳
     *
     * @param uid        使用者代號
     * @param resJsonObj 待簽章的原始資料
     * @param ctx        Context
     * @param _uiHandler 接收結果的 Handler
     */
    public void sendVerifyP7(String uid, String resJsonObj, Context ctx, Handler _uiHandler) {
        // Sets the static uiHandler and context and recomputes fileStem, but not userId. The
        // certificate used is whatever is already in certData.
        uiHandler = _uiHandler;
        context = ctx;
        fileStem = CommonUtils.sha256Hex(uid);
        FileReader certFileReader = null;
        // 取得憑證檔路徑
        try {
            File certFile;
            File dir = context.getDir(certDirName, Context.MODE_PRIVATE);
            certFile = new File(dir, fileStem + ".cert");
            // The reader is opened only to test whether the certificate file exists; it is closed
            // again at once below.
            certFileReader = new FileReader(certFile);
        } catch (FileNotFoundException e) {
            // 憑證檔不存在時 certFileReader 維持 null
        }
        closeReader(certFileReader);
        String nameStr = getCertCn();

        // 有憑證時才能進行簽章
        if (certFileReader != null && nameStr != null) {

            AppCertData data = new AppCertData();
            data.certtype = "E";
            // 取出憑證serial no
            data.sn = certCrypto.getSerial(certData);
            data.cn = nameStr;
            data.rawdata = resJsonObj;
            // signData returns "" on failure instead of throwing, so a signing failure still
            // reaches the 1003 success message with an empty verify_P7. The catch below covers
            // only serialization and messaging errors.
            data.verify_P7 = signData(encryptedKey, resJsonObj);
            try {

                Gson gson = new Gson();
                String toJason = gson.toJson(data);
                Message msg = uiHandler.obtainMessage(1003, 1, 0, toJason);
                uiHandler.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
                Message msg = uiHandler.obtainMessage(1003, 0, 0, "壓簽失敗");
                uiHandler.sendMessage(msg);
            }

        } else {
            Message msg = uiHandler.obtainMessage(1003, 0, 0, "憑證不存在");
            uiHandler.sendMessage(msg);
        }

    }

    /**
     * Sends a QUERY request and drives the next step from the pipe-delimited reply. A reply
     * containing "ErrorMessageIPEC" is reported and stops. An empty reply is reported without the
     * offline fallback. Codes "66521" and "998" clear the certificate, field 3 gives the status,
     * and field 7 gives the activation flag.
     */
    public final void queryCert(final String uid) {

        // Same value as fileStem whenever uid equals userId, which holds for every call made from
        // processState.
        final String filePref = CommonUtils.sha256Hex(uid);
        // The serial is sent only when a certificate is loaded; otherwise it is empty text.
        String serialno = certData != null && !certData.isEmpty() ? certCrypto.getSerial(certData) : "";

        logger.logInfo("CertCenter", "VerifyCert 查詢已有憑證", "---憑證查詢 Request---");
        RequestMobilegateway nctc = new RequestMobilegateway(
                new RequestMobilegateway.ResponseListener() {
                    @Override
                    public void onResponse(long iapiId, int rc, String strData) {

                        if (strData != null && strData.contains("ErrorMessageIPEC")) {
                            logger.logError("CertCenter", "checkCertStatus", "憑證取得失敗 " + strData);

                            if (uiHandler != null) {
                                uiHandler.sendMessage(uiHandler.obtainMessage(1002, 0, 0, "憑證取得失敗 " + strData));
                            } else if (callback != null) {
                                callback.showDialog(userId, "憑證取得失敗" + strData, false);
                            }
                            return;
                        }

                        int fail;// 0:成功 1:連線失敗
                        // An empty reply is reported, but fail stays 0, so the offline fallback at
                        // the end does not run.
                        if (strData == null || strData.equals("")) {
                            logger.logError("CertCenter", "checkCertStatus", "憑證取得失敗 strData = null");
                            if (uiHandler != null) {
                                uiHandler.sendMessage(uiHandler
                                        .obtainMessage(1002, 0, 0,
                                                "憑證取得失敗 strData = null"));
                            } else if (callback != null) {
                                callback.showDialog(userId, "憑證取得失敗 strData = null", false);
                            }
                            fail = 0;
                        } else {
                            logger.logInfo("CertCenter", "checkCertStatus 查詢已有憑證",
                                    "---憑證查詢成功 Request---");
                            // Field 0 is a result code. Example: "0|n|c|0|x|x|x|0" has 8 fields.
                            // If no certificate file exists yet, "c" is stored, then status "0"
                            // with flag "0" leads to step 6.
                            String[] arrayStr = strData.split("\\|");
                            File dir = context.getDir(certDirName, Context.MODE_PRIVATE);
                            File certFile = new File(dir, filePref + ".cert");
                            if (arrayStr.length >= 2) {
                                // Code "66521" clears the certificate, keeps the name from field 1
                                // in cn and applies. cn must be set before processState(0) because
                                // requestNewCert builds the CSR subject and the key file's first
                                // line from it.
                                if (arrayStr[0].equals("66521")) {
                                    // 電子憑證不存在, 重新申請
                                    cleanCertificate(filePref);
                                    cn = arrayStr[1].trim();

                                    processState(0);
                                    return;
                                }
                                // Code "998" clears the certificate and posts 1004, which shows
                                // "998", resets renewing and restarts at step -1.
                                if (arrayStr[0].equals("998")) {
                                    cleanCertificate(filePref);
                                    handler.sendMessage(handler.obtainMessage(1004));
                                    return;
                                }
                                // Field 2 is saved as the certificate only when no certificate
                                // file exists, so an existing file is not replaced. A write error
                                // sets fail to 1.
                                if (arrayStr.length >= 3 && !certFile.exists()) {
                                    certData = arrayStr[2];
                                    FileWriter certFileWriter;
                                    try {
                                        certFileWriter = new FileWriter(certFile);
                                        certFileWriter.write(cn.replace(uid, "") + "\n"
                                                + certData);
                                        certFileWriter.close();
                                        fail = 0;
                                    } catch (IOException e1) {
                                        logger.logError("CertCenter", "checkCertStatus", e1.getMessage());
                                        fail = 1;
                                    }
                                } else {
                                    fail = 0;
                                }
                            } else {
                                fail = 0;
                            }
                            // Only code "0" with at least 4 fields reaches the status checks; any
                            // other reply is logged and counts as a failure.
                            if (arrayStr[0].equals("0") && arrayStr.length >= 4) {
                                // 再比對status狀態
                                if (!arrayStr[3].equals("0")) {
                                    // Status "31" records state 3, calls showInfo and then
                                    // completes through step 9. Any other non-zero status clears
                                    // the certificate and restarts from step -1.
                                    if (arrayStr[3].equals("31")) {// 黑名單不給開通
                                        state = 3;
                                        if (callback != null) {
                                            callback.showInfo(userId);
                                        }
                                        processState(9);
                                    } else {
                                        cleanCertificate(filePref);
                                        processState(-1);
                                    }
                                } else if (arrayStr.length >= 8) {
                                    // 依開通註記處理
                                    if (arrayStr[7].equals("0")) {
                                        // Flag "0" means activation is still needed. Unless
                                        // renewing, step 6 is requested through handler with
                                        // message code 9004 so the dialog opens on the main
                                        // thread.
                                        state = 1;

                                        if (!renewing) {
                                            // 起始憑證
                                            StringHelpers.sendIntMessage(6, handler, 9004);
                                        } else {
                                            renewing = false;
                                            if (callback != null) {
                                                callback.showInfo(userId);
                                            }
                                        }
                                    } else if (arrayStr[7].equals("1")) {
                                        // With status "0" and flag "1", reportCertStatus posts
                                        // step 9, so the flow completes after showInfo.
                                        state = 2;
                                        if (callback != null) {
                                            callback.showInfo(userId);
                                        }
                                        reportCertStatus(CertCenter.this, arrayStr);
                                    } else {
                                        // 開通註記錯誤, 無法進入憑證開通流程
                                        state = 4;
                                        if (callback != null) {
                                            callback.showError(uid);
                                        } else if (uiHandler != null) {
                                            uiHandler.sendMessage(uiHandler
                                                    .obtainMessage(
                                                            2001,
                                                            0,
                                                            0,
                                                            "憑證主機異常：開通註記錯誤\n請稍後再試，造成不便，敬請見諒"));
                                        }
                                    }
                                } else {
                                    logger.logError("CertCenter", "checkCertStatus", strData);
                                    if (uiHandler != null) {
                                        uiHandler.sendMessage(uiHandler
                                                .obtainMessage(1002, 0, 0,
                                                        "OnMobilegatewayCallBack " + strData));
                                    }
                                    fail = 1;
                                }
                            } else {
                                logger.logError("CertCenter", "checkCertStatus", strData);
                                if (uiHandler != null) {
                                    uiHandler.sendMessage(uiHandler.obtainMessage(1002, 0, 0,
                                            "OnMobilegatewayCallBack " + strData));
                                }
                                fail = 1;
                            }
                        }
                        // 連線失敗時, 依本機是否已有金鑰與憑證決定狀態
                        if (fail != 0) {
                            if (!encryptedKey.isEmpty() && !certData.isEmpty()) {
                                state = 2;
                                if (callback != null) {
                                    callback.showInfo(userId);
                                }
                            } else {
                                state = 0;
                                if (callback != null) {
                                    callback.showDialog(userId, "憑證狀態查詢連線失敗", true);
                                }
                            }
                        }
                    }

                });

        String cnStr = cn;
        // Request fields are copied into MobileCertData and serialized by Gson into sendStr. The
        // URL is built before sending.
        nctc.callType = 2;
        nctc.custId = uid;
        nctc.cn = cnStr;
        nctc.serial = serialno;
        nctc.status = "QUERY";
        RequestMobilegateway.MobileCertData data = nctc.new MobileCertData();
        Gson gson = new Gson();
        nctc.url = nctc.buildUrl();
        data.CN = nctc.cn;
        data.PID = nctc.custId;
        data.UDID = nctc.udid;
        data.PLATEFORM = "AG";
        data.APPCODE = nctc.appCode;
        data.SERIAL = nctc.serial;
        data.IP = nctc.udid;
        data.STATUS = nctc.status;
        nctc.sendStr = gson.toJson(data).toString();
        nctc.sendRequest();
    }

    /**
     * Makes a 2048-bit RSA key, encodes it as a key pair structure, encrypts it with DES-EDE3-CBC
     * under a fixed passphrase and a random IV, and writes it to the key file. It then builds a
     * URL-encoded CSR with subject "CN=" + cn and sends an APPLY or RENEW request. A reply
     * starting with "0" stores the certificate from field 1.
     */
    public final void requestNewCert(final boolean renew) {
        String userID = userId;
        final String filePref = fileStem;

        String csrStr = "";
        String newKey = null;
        // signData decrypts with the same literal, so both must change together or existing key
        // files can no longer be read.
        final String password = "6005";

        // 產生新金鑰
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            SecureRandom rand = new SecureRandom();
            // The same SecureRandom seeds the key generation and the IV below.
            generator.initialize(2048, rand);
            RSAPrivateCrtKey privateKey = (RSAPrivateCrtKey) generator.generateKeyPair().getPrivate();
            KeyEncoder keyPair = new RsaKeyPair(privateKey.getModulus(), privateKey.getPublicExponent(),
                    privateKey.getPrivateExponent(), privateKey.getPrimeP(), privateKey.getPrimeQ(),
                    privateKey.getPrimeExponentP(), privateKey.getPrimeExponentQ(),
                    privateKey.getCrtCoefficient());
            // 產生新iv
            byte[] iv = new byte[8];
            rand.nextBytes(iv);
            try {
                newKey = CertCrypto.encryptPrivateKey("DES-EDE3-CBC", keyPair.encode(), iv, password.getBytes());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // The key is shared through the static field, because the CSR below and later signing both
        // read encryptedKey.
        encryptedKey = newKey;

        // 寫入金鑰檔
        try {
            File dir = context.getDir(certDirName, Context.MODE_PRIVATE);
            File keyFile = new File(dir, filePref + ".key");
            FileWriter keyFileWriter = new FileWriter(keyFile);
            // The first line stores cn with every occurrence of the user id removed; loadCertFiles
            // adds the id back in front. For example, cn "A123xyz" with uid "A123" is stored as
            // "xyz" and reloaded as "A123xyz".
            keyFileWriter.write(cn.replace(userID, "") + "\n"
                    + encryptedKey);
            keyFileWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // 產生憑證申請檔
        String nameStr = "CN=" + cn;
        try {
            // The CSR is URL-encoded as UTF-8 so it can travel inside the request.
            csrStr = URLEncoder.encode(certCrypto.buildCsr(encryptedKey, password, nameStr, 4, 0),
                    StandardCharsets.UTF_8.name());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // 透過mobilegatway 進行申請
        RequestMobilegateway nctc = new RequestMobilegateway(
                new RequestMobilegateway.ResponseListener() {
                    @Override
                    public void onResponse(long iapiId, int rc, String strData) {
                        String errormessage = null;
                        if (strData != null) {
                            if (strData.contains("ErrorMessageIPEC")) {
                                errormessage = "連線失敗：" + strData;
                                if (callback != null) {
                                    callback.showDialog(userId, "連線失敗，請稍後再試。" + errormessage, false);
                                } else if (uiHandler != null) {
                                    uiHandler.sendMessage(uiHandler.obtainMessage(1002, 0, 0,
                                            "連線失敗，請稍後再試。" + errormessage));
                                }
                            } else {
                                // Reply fields: field 0 is the result code and field 1 the
                                // certificate; "0" means success, and any other code or fewer than
                                // 2 fields is reported as an application or renewal failure.
                                String[] newStr = strData.split("\\|");
                                if (newStr.length >= 2) {
                                    if (newStr[0].equals("0")) {
                                        // 保存申請到的憑證
                                        certData = newStr[1].trim();
                                        String currentUid = userId;
                                        try {
                                            File dir = context.getDir(certDirName, Context.MODE_PRIVATE);
                                            File certFile = new File(dir, filePref + ".cert");
                                            FileWriter certFileWriter = new FileWriter(certFile);
                                            // Written in the same two-part layout as the key file,
                                            // so loadCertFiles can read both the same way.
                                            certFileWriter.write(cn.replace(currentUid, "") + "\n" + certData);
                                            certFileWriter.close();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }

                                        // The transport's rc value is passed on as the next
                                        // processState step, so its value decides what runs after
                                        // saving.
                                        handler.sendMessage(handler.obtainMessage(9004, Integer.valueOf(rc)));
                                        errormessage = null;
                                    } else {
                                        if (!renew) {
                                            errormessage = "憑證申請失敗：" + strData;
                                        } else {
                                            errormessage = "憑證展延失敗：" + strData;
                                        }
                                        if (callback != null) {
                                            callback.showDialog(userId, errormessage, false);
                                        } else if (uiHandler != null) {
                                            uiHandler.sendMessage(uiHandler.obtainMessage(1002, 0, 0, errormessage));
                                        }
                                    }
                                } else {
                                    if (!renew) {
                                        errormessage = "憑證申請失敗：" + strData;
                                    } else {
                                        errormessage = "憑證展延失敗：" + strData;
                                    }
                                    if (callback != null) {
                                        callback.showDialog(userId, errormessage, false);
                                    } else if (uiHandler != null) {
                                        uiHandler.sendMessage(uiHandler.obtainMessage(1002,
                                                0, 0, errormessage));
                                    }
                                }
                            }
                        } else {
                            errormessage = "連線失敗：" + strData;
                            if (callback != null) {
                                callback.showDialog(userId, "連線失敗，請稍後再試。" + errormessage, false);
                            } else if (uiHandler != null) {
                                uiHandler.sendMessage(uiHandler.obtainMessage(1002, 0, 0,
                                        "連線失敗，請稍後再試。" + errormessage));
                            }
                        }
                        // 起始數位憑證作業錯誤紀錄
                        if (errormessage != null) {
                            logger.logError("CertCenter", "SaveCert"
                                    + renew + " fail", "error message:"
                                    + errormessage);
                        }
                    }

                });

        // Application and renewal send the same fields and differ only in the status text.
        if (!renew)// 原數位憑證申請
        {
            String cnStr = cn;
            nctc.custId = userID;
            nctc.cn = cnStr;
            nctc.csr = csrStr;
            nctc.callType = 2;
            nctc.status = "APPLY";
            Gson gson = new Gson();
            RequestMobilegateway.MobileCertData data = nctc.new MobileCertData();
            nctc.url = nctc.buildUrl();
            data.CN = nctc.cn;
            data.PID = nctc.custId;
            data.UDID = nctc.udid;
            data.PLATEFORM = "AG";
            data.APPCODE = nctc.appCode;
            data.CSR = nctc.csr;
            data.IP = nctc.udid;
            data.STATUS = nctc.status;
            nctc.sendStr = gson.toJson(data).toString();
        } else {// 展延數位憑證
            String cnStr = cn;
            nctc.custId = userID;
            nctc.cn = cnStr;
            nctc.csr = csrStr;
            nctc.callType = 2;
            nctc.status = "RENEW";
            Gson gson = new Gson();
            RequestMobilegateway.MobileCertData data = nctc.new MobileCertData();
            nctc.url = nctc.buildUrl();
            data.CN = nctc.cn;
            data.PID = nctc.custId;
            data.UDID = nctc.udid;
            data.PLATEFORM = "AG";
            data.APPCODE = nctc.appCode;
            data.CSR = nctc.csr;
            data.IP = nctc.udid;
            data.STATUS = nctc.status;
            nctc.sendStr = gson.toJson(data).toString();
        }
        // Logging is turned on for this request only.
        nctc.logEnabled = true;
        nctc.sendRequest();
    }

    /**
     * Has no methods; host is declared with this type and cast to a concrete implementation where
     * needed.
     */
    public interface CertificateCallback {

    }

    /**
     * 以私鑰簽署電文
     *
     * @param privateKey 加密後的私鑰
     * @param data       電文資料
     * @return 回傳 Base64 編碼的簽章字串, 失敗時回傳空字串
     */
    public String signData(String privateKey, String data) {

        byte[] sign = null;
        String signBase64Encoded;

        // String.getBytes uses the platform default charset, so the receiving side must check the
        // signature against the same encoding.
        byte[] allData = data.getBytes();

        RsaKeyPair keyPair = certCrypto.loadKeyPair(privateKey, "6005");
        if (keyPair != null) {
            PrivateKey rsaPrivateKey = certCrypto.toPrivateKey(keyPair);

            if (rsaPrivateKey != null) {
                String algorithm = CertCrypto.getAlgorithm(4);

                try {
                    Signature signer = Signature.getInstance(algorithm);
                    signer.initSign(rsaPrivateKey);
                    signer.update(allData);
                    sign = signer.sign();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        if (sign != null) {
            signBase64Encoded = new String(Base642.encode(sign, false));
        } else {
            signBase64Encoded = "";
        }
        return signBase64Encoded;

    }

    /**
     * 填入信託交易的憑證簽章資料
     *
     * @param rawdata 原始資料
     * @return 填好的資料
     * @throws Exception 憑證不存在
     */
    public TrustCustData fillTrustCustData(TrustCustData trustCustData,
                                           String rawdata) throws Exception {
        // Fills the caller's object in place and returns it. It throws only when no CN can be
        // parsed, so a failed signature still returns with an empty b64p7sig.
        TrustCustData rtn = null;
        String nameStr = getCertCn();
        if (nameStr == null)
            throw new Exception("憑證不存在");
        new TrustCustData();
        // certtype and trantype are fixed values shared by every fill helper here; certid is the
        // serial of the loaded certificate.
        trustCustData.certtype = "E";
        trustCustData.trantype = "76";
        trustCustData.certid = certCrypto.getSerial(certData);
        trustCustData.cn = nameStr;
        trustCustData.clientip = AppConfig.getInstance().getLocalIp();
        trustCustData.rawdata = rawdata;
        // Signs the raw data with the in-memory encrypted key, which must belong to the
        // certificate whose CN and serial were just filled in.
        String data = signData(encryptedKey, rawdata);
        trustCustData.b64p7sig = data;
        rtn = trustCustData;
        return rtn;
    }

    /**
     * 填入約定資料的憑證簽章資料
     *
     * @param rawdata 原始資料
     * @return JSON 字串
     * @throws Exception 憑證不存在
     */
    public String toAgreementJson(AgreementData agreementData,
                                  String rawdata) throws Exception {
        // 取得 CN
        String name = getCertCn();
        if (name == null)
            throw new Exception("憑證不存在");
        new AgreementData();
        agreementData.certtype = "E";
        agreementData.trantype = "76";
        String serialno = certCrypto.getSerial(certData);
        agreementData.certid = serialno;
        agreementData.cn = name;
        agreementData.clientip = AppConfig.getInstance().getLocalIp();
        agreementData.rawdata = rawdata;
        String data = signData(encryptedKey, rawdata);
        agreementData.b64p7sig = data;
        Gson gson = new Gson();
        return gson.toJson(agreementData);

    }

    /**
     * 填入借貸客戶資料的憑證簽章資料
     *
     * @param rawdata 原始資料
     * @return 填好的資料
     * @throws Exception 憑證不存在
     */
    public LoanCustData fillLoanCustData(LoanCustData loanCustData,
                                         String rawdata) throws Exception {
        // 取得 CN
        String name = getCertCn();
        if (name == null)
            throw new Exception("憑證不存在");
        new LoanCustData();
        loanCustData.certtype = "E";
        loanCustData.trantype = "76";
        String serialno = certCrypto.getSerial(certData);
        loanCustData.certid = serialno;
        loanCustData.cn = name;
        loanCustData.clientip = AppConfig.getInstance().getLocalIp();
        loanCustData.rawdata = rawdata;
        String data = signData(encryptedKey, rawdata);
        loanCustData.b64p7sig = data;
        return loanCustData;
    }

    /**
     * 填入借貸客戶投資資料的憑證簽章資料
     *
     * @param rawdata 原始資料
     * @return 填好的資料
     * @throws Exception 憑證不存在
     */
    public LoanJsonDataForCustInvestment fillLoanInvestment(
            LoanJsonDataForCustInvestment loanInvestment, String rawdata)
            throws Exception {
        // 取得 CN
        String name = getCertCn();
        if (name == null)
            throw new Exception("憑證不存在");
        new LoanJsonDataForCustInvestment();
        loanInvestment.certtype = "E";
        loanInvestment.trantype = "76";
        String serialno = certCrypto.getSerial(certData);
        loanInvestment.certid = serialno;
        loanInvestment.cn = name;
        loanInvestment.clientip = AppConfig.getInstance().getLocalIp();
        loanInvestment.rawdata = rawdata;
        String data = signData(encryptedKey, rawdata);
        loanInvestment.b64p7sig = data;
        return loanInvestment;
    }

    /**
     * 填入借貸關係人資料的憑證簽章資料
     *
     * @param rawdata 原始資料
     * @return 填好的資料
     * @throws Exception 憑證不存在
     */
    public LoanRelationData fillLoanRelation(LoanRelationData loanRelationData,
                                             String rawdata) throws Exception {
        // 取得 CN
        String name = getCertCn();
        if (name == null)
            throw new Exception("憑證不存在");
        new LoanRelationData();
        loanRelationData.certtype = "E";
        loanRelationData.trantype = "76";
        String serialno = certCrypto.getSerial(certData);
        loanRelationData.certid = serialno;
        loanRelationData.cn = name;
        loanRelationData.clientip = AppConfig.getInstance().getLocalIp();
        loanRelationData.rawdata = rawdata;
        String data = signData(encryptedKey, rawdata);
        loanRelationData.b64p7sig = data;
        return loanRelationData;
    }

    /**
     * 填入借貸約定資料的憑證簽章資料
     *
     * @param rawdata 原始資料
     * @return 填好的資料
     * @throws Exception 憑證不存在
     */
    public LoanAgreementData fillLoanAgreement(
            LoanAgreementData loanAgreementData, String rawdata)
            throws Exception {
        // 取得 CN
        String name = getCertCn();
        if (name == null)
            throw new Exception("憑證不存在");
        new LoanAgreementData();
        loanAgreementData.certtype = "E";
        loanAgreementData.trantype = "76";
        String serialno = certCrypto.getSerial(certData);
        loanAgreementData.certid = serialno;
        loanAgreementData.cn = name;
        loanAgreementData.clientip = AppConfig.getInstance().getLocalIp();
        loanAgreementData.rawdata = rawdata;
        String data = signData(encryptedKey, rawdata);
        loanAgreementData.b64p7sig = data;
        return loanAgreementData;
    }

    /**
     * 在主執行緒處理憑證流程訊息的 Handler
     */
    public static class CertHandler extends Handler {
        /**
         * A weak reference, so a queued message does not keep the CertCenter alive; messages
         * arriving after it is collected are dropped.
         */
        public final WeakReference<CertCenter> refWeakCertCenter;

        /**
         * Constructor
         *
         * @param certCenter CertCenter
         */
        public CertHandler(final CertCenter certCenter) {
            // Bound to the main looper, so steps posted from network threads run where the dialogs
            // can be shown.
            super(Looper.getMainLooper());
            this.refWeakCertCenter = new WeakReference<>(certCenter);
        }

        @Override
        public void handleMessage(Message msg) {
            CertCenter center = refWeakCertCenter.get();
            if (center == null) {
                return; // CertCenter has been destroyed, therefore do nothing
            }

            switch (msg.what) {
                // msg.obj must be an Integer step number; processState receives it unchanged.
                case 9004:
                    // obj 為下一個流程狀態
                    String logText = "StockOption憑證 Msg_Format04:" + msg.obj;
                    Timber.d(logText, new Object[0]);
                    center.processState((Integer) msg.obj);
                    break;
                case 9005:
                    // Any result string containing "999" clears the files of center.fileStem
                    // through the singleton and reports activation failure. Any other string
                    // records state 2 and completes through step 9.
                    String chkMsg = (String) msg.obj;
                    if (chkMsg.contains("999")) {
                        CertCenter.getInstance().cleanCertificate(center.fileStem);
                        LogCenter.getInstance().logError("CertCenter", "憑證開通失敗", chkMsg);

                        if (uiHandler != null) {
                            uiHandler.sendMessage(uiHandler.obtainMessage(1002, 0, 0,
                                    "憑證開通失敗"));
                        } else if (center.callback != null) {
                            center.callback.showDialog(center.userId,
                                    "憑證開通失敗", false);
                        }

                    } else {
                        center.state = 2;
                        center.processState(9);
                    }
                    break;
                // Posted by queryCert for code "998": shows "998" to callback, ends any renewal
                // and restarts from step -1.
                case 1004:
                    if (center.callback != null) {
                        center.callback.showDialog(center.userId, "998", false);
                    }
                    center.renewing = false;
                    center.processState(-1);
                    break;
            }
        }
    }

    /**
     * Needs at least 8 fields, because it reads fields 3 and 7. Status "0" leads to step 6 with
     * flag "0", otherwise to step 9. Status "31" leads to renewal (step 7). Any other status
     * deletes both files and restarts at step -1. The steps are posted to the main thread.
     */
    public static void reportCertStatus(CertCenter center, String[] result) {
        center.logger.logInfo("CertCenter", "checkCertMessage", "憑證狀態：" + result[3] + ", 開通註記：" + result[7]);

        if (result[3].equals("0")) {
            // 依開通註記決定下一步
            if (result[7].equals("0")) {
                Message completMsg = center.handler.obtainMessage(9004, Integer.valueOf(6));
                center.handler.sendMessage(completMsg);
            } else {
                Message completMsg = center.handler.obtainMessage(9004, Integer.valueOf(9));
                center.handler.sendMessage(completMsg);
            }
        } else if (result[3].equals("31")) {
            Message completMsg = center.handler.obtainMessage(9004, Integer.valueOf(7));
            center.handler.sendMessage(completMsg);
        } else {
            // Only the files are deleted here; the in-memory fields stay until a later step
            // replaces them. Step -1 then finds no files.
            File certFile, keyFile;
            File dir = center.context.getDir(certDirName, Context.MODE_PRIVATE);
            keyFile = new File(dir, center.fileStem + ".key");
            if (keyFile.exists()) {
                keyFile.delete();
            }
            certFile = new File(dir, center.fileStem + ".cert");
            if (certFile.exists()) {
                certFile.delete();
            }

            Message completMsg = center.handler.obtainMessage(9004, Integer.valueOf(-1));
            center.handler.sendMessage(completMsg);
        }
    }

    /**
     * 讀取金鑰檔與憑證檔, 第一行為 CN(不含使用者代號), 其餘為內容
     */
    public final void loadCertFiles(final String uid, FileReader certFileReader, FileReader keyFileReader) {
        BufferedReader bufferedReader;
        StringBuilder contentBuild;
        String certCnText = "";
        int certRow = 0;
        try {
            bufferedReader = new BufferedReader(keyFileReader);
            contentBuild = new StringBuilder();
            String line;
            String tmpkcrtext = "";
            int keyRow = 0;
            while ((line = bufferedReader.readLine()) != null) {
                if (keyRow == 0) { // (userID)
                    tmpkcrtext = uid + line;
                    keyRow = 1;
                } else {
                    contentBuild.append(line).append("\n");
                }
            }
            cn = tmpkcrtext;
            encryptedKey = contentBuild.toString();
        } catch (Exception e) {
            logger.logError("CertCenter", "金鑰路徑Exception", e.getMessage());
            e.printStackTrace();
        }

        try {
            bufferedReader = new BufferedReader(certFileReader);
            contentBuild = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                if (certRow == 0) { // (userID)
                    certCnText = uid + line;
                    certRow = 1;
                } else {
                    contentBuild.append(line).append("\n");
                }
            }
            cn = certCnText;
            certData = contentBuild.toString();
        } catch (Exception e) {
            logger.logError("CertCenter", "憑證路徑Exception", e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 重寫金鑰檔, 第一行去除使用者代號
     */
    public final void rewriteKeyFile(File keyFile, String uid) {
        FileWriter keyFileWriter;
        BufferedReader bufferedReader;
        int row;
        StringBuilder contentBuild;
        String line;
        String tmpkcrtext;
        String keyText;
        FileReader keyFileReader = null;
        try {
            keyFileReader = new FileReader(keyFile);
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        }

        try {
            bufferedReader = new BufferedReader(keyFileReader);
            row = 1;
            contentBuild = new StringBuilder();
            tmpkcrtext = "";
            while ((line = bufferedReader.readLine()) != null) {
                if (row == 1) { // (userID)
                    Timber.i(line);
                    tmpkcrtext = line;
                    row = 0;
                } else {
                    contentBuild.append(line).append("\n");
                }
            }

            keyText = contentBuild.toString();
            bufferedReader.close();
            // 重新寫入不含userID的key檔
            keyFileWriter = new FileWriter(keyFile);
            keyFileWriter.write((tmpkcrtext.replace(uid, "")) + "\n"
                    + keyText);
            keyFileWriter.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the activation dialog from a freshly inflated layout: the ID, the second account
     * text, empty birthday fields and a spinner over accountStr. OK validates through
     * CertStartupListener, and Cancel reports the cancellation.
     */
    public final void showStartupDialog(final String accountID,
                                        final String altAccount, final String[] accountStr,
                                        final Vector<OrderRecord> orderRecords) {
        // 以AlertDialog啟動憑證開通作業
        DialogInterface.OnClickListener onOkClick;
        ArrayAdapter<String> spinnerAdapter;
        View certLayout = LayoutInflater.from(context).inflate(R.layout.dialog_certstartup,
                null);

        // 帶出身分證字號與帳號欄位
        TextView certStatusIDText = (TextView) certLayout
                .findViewById(R.id.certstartup_txt_ID);
        certStatusIDText.setText(accountID);

        TextView certStatusAccountText = (TextView) certLayout
                .findViewById(R.id.certstartup_txt_Account);
        certStatusAccountText.setText(altAccount);

        EditText certStatusYearText = (EditText) certLayout
                .findViewById(R.id.certstartup_edit_Year);
        EditText certStatusMonthText = (EditText) certLayout
                .findViewById(R.id.certstartup_edit_Month);
        EditText certStatusDayText = (EditText) certLayout
                .findViewById(R.id.certstartup_edit_day);
        Spinner spinner = (Spinner) certLayout
                .findViewById(R.id.spinner_Accounts);

        // 將帳戶資料顯示在Spinner上
        // 建立ArrayAdapter物件, 配置至 spinner物件
        spinnerAdapter = new ArrayAdapter<>(context,
                android.R.layout.simple_spinner_item, accountStr);
        spinner.setAdapter(spinnerAdapter);

        onOkClick = new CertStartupListener(
                CertCenter.this, orderRecords, spinner, accountID, altAccount,
                accountStr, certStatusYearText, certStatusMonthText,
                certStatusDayText, spinnerAdapter);

        // 取消按鈕
        DialogInterface.OnClickListener onCancelClick;
        onCancelClick = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                logger.logError("CertCenter",
                        "VerifyCert.SetNetCertCheckFlag",
                        "error message:取消開通憑證");
                // host is cast to a callback that exposes an activity; only an activity of type 6
                // is told of the cancellation.
                if (host != null) {
                    TeldadexActivity activity = ((TeldadexCertificateCallback) host).activity;
                    if (activity.type == 6) {
                        activity.callbackToWeb("Check", 1, "客戶取消憑證開通");
                    }
                    Timber.tag("憑證確認").d("客戶取消憑證開通");
                }
                // uiHandler takes precedence; on the callback path, state is set to 1 before the
                // dialog is shown.
                if (uiHandler != null) {
                    uiHandler.sendMessage(uiHandler
                            .obtainMessage(1002, 0, 0,
                                    "取消開通憑證"));
                } else if (callback != null) {
                    state = 1;
                    callback.showDialog(userId, "取消開通憑證", false);
                }
            }

        };

        // Not cancelable, so the user must choose OK or Cancel and one of the two handlers always
        // runs.
        AlertDialog dlg = new AlertDialog.Builder(context)
                .setTitle("憑證開通").setView(certLayout).setPositiveButton("確認", onOkClick)
                .setNegativeButton("取消", onCancelClick).setCancelable(false).create();
        dlg.setCancelable(false);

        // context must be an Activity for this cast; the dialog is skipped if that Activity is
        // finishing.
        if (!((Activity) context).isFinishing()) {
            dlg.show();
        }
    }

    /**
     * Keeps the dialog's inputs so each retry alert can rebuild the same startup dialog. Because
     * that dialog is inflated again, the birthday entered before is lost.
     */
    public class CertStartupListener implements DialogInterface.OnClickListener {
        public final Vector orderRecords;
        public final Spinner spinner;
        public final String accountID;
        public final String altAccount;
        public final String[] accountStr;
        public final EditText certStatusYearText;
        public final EditText certStatusMonthText;
        public final EditText certStatusDayText;
        public final ArrayAdapter<String> spinnerAdapter;
        public final CertCenter owner;

        public CertStartupListener(CertCenter owner, Vector orderRecords, Spinner spinner, String accountID, String altAccount, String[] accountStr, EditText certStatusYearText, EditText certStatusMonthText, EditText certStatusDayText, ArrayAdapter<String> spinnerAdapter) {
            this.owner = owner;
            this.orderRecords = orderRecords;
            this.spinner = spinner;
            this.accountID = accountID;
            this.altAccount = altAccount;
            this.accountStr = accountStr;
            this.certStatusYearText = certStatusYearText;
            this.certStatusMonthText = certStatusMonthText;
            this.certStatusDayText = certStatusDayText;
            this.spinnerAdapter = spinnerAdapter;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {

            // Accounts whose remark is "1" or "5" are refused with an alert before the birthday is
            // checked.
            if (((OrderRecord) orderRecords.get(
                    spinner.getSelectedItemPosition())).remark.equals("1")
                    || ((OrderRecord) orderRecords
                    .get(spinner.getSelectedItemPosition())).remark
                    .equals("5")) {
                showAlertDialog(
                        owner,
                        "此帳號無電子交易權限", new StartupRetryD(this));
            } else {
                // Year, month and day are checked in that order, and each empty field gets its own
                // alert that reopens the dialog.
                if (certStatusYearText.getText().length() == 0) {
                    showAlertDialog(
                            owner,
                            "請輸入生日年份", new StartupRetryA(this));
                } else {
                    if (certStatusMonthText.getText().length() == 0) {
                        showAlertDialog(
                                owner,
                                "請輸入生日月份", new StartupRetryB(this));
                    } else {
                        if (certStatusDayText.getText().length() == 0) {
                            showAlertDialog(
                                    owner,
                                    "請輸入生日日期", new StartupRetryC(this));
                        } else {
                            try {
                                String approve_id = "", account = "", year = "", month = "", day = "", birth = "";

                                // 身分證字號
                                approve_id = owner.userId;
                                // 帳號 類別/ID
                                String[] acountFullNameStr = spinnerAdapter.getItem(
                                        spinner.getSelectedItemPosition())
                                        .toString().split(" ");
                                // Splitting "type branch accountNo amount" gives index 1 as the
                                // account and index 2 as the account type. A line with fewer than
                                // 3 parts throws into the catch below.
                                account = acountFullNameStr[1];

                                String accountType = acountFullNameStr[2];
                                // 出生日期 年/月/日
                                year = certStatusYearText.getText()
                                        .toString().trim();
                                month = certStatusMonthText.getText()
                                        .toString().trim();
                                day = certStatusDayText.getText().toString()
                                        .trim();

                                // 月、日補足兩位數
                                if (month.length() == 1) {
                                    month = "0" + month;
                                } else if (month.length() == 0) {
                                    month = "00";
                                }

                                if (day.length() == 1) {
                                    day = "0" + day;
                                } else if (day.length() == 0) {
                                    day = "00";
                                }

                                birth = year + month + day;
                                NetCertCheck nctc = new NetCertCheck(
                                        new StartupRequestListener(this));
                                // The serial comes from the in-memory certificate, which may be
                                // empty if none is loaded yet.
                                String certSerial = CertCenter.certCrypto
                                        .getSerial(certData);
                                nctc.buildUrl(approve_id, birth, account,
                                        accountType, certSerial, "OF");
                                nctc.sendRequest();
                            } catch (Exception e) {
                                e.printStackTrace();
                                owner.logger.logError("CertCenter",
                                        "VerifyCert.SetNetCertCheckFlag",
                                        "error message:取消開通憑證：" + e.getMessage());
                                if (uiHandler != null) {
                                    uiHandler.sendMessage(uiHandler
                                            .obtainMessage(
                                                    1002,
                                                    0,
                                                    0,
                                                    StringHelpers.appendExceptionString(e,
                                                            new StringBuilder("憑證開通失敗: "))));
                                } else if (owner.callback != null) {
                                    owner.callback.showDialog(owner.userId, "憑證開通失敗", false);
                                }
                            }
                        }
                    }
                }
            }
        }

        /**
         * Each retry listener below reopens the startup dialog with the values kept by the
         * listener.
         */
        public class StartupRetryD implements DialogInterface.OnClickListener {
            public final CertStartupListener listener;

            public StartupRetryD(CertStartupListener certStartupListener) {
                this.listener = certStartupListener;
            }

            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.owner.showStartupDialog(listener.accountID, listener.altAccount, listener.accountStr, listener.orderRecords);
            }
        }

        public class StartupRetryC implements DialogInterface.OnClickListener {
            public final CertStartupListener listener;

            public StartupRetryC(CertStartupListener certStartupListener) {
                this.listener = certStartupListener;
            }

            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.owner.showStartupDialog(listener.accountID, listener.altAccount, listener.accountStr, listener.orderRecords);
            }
        }

        public class StartupRetryB implements DialogInterface.OnClickListener {
            public final CertStartupListener listener;

            public StartupRetryB(CertStartupListener certStartupListener) {
                this.listener = certStartupListener;
            }

            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.owner.showStartupDialog(listener.accountID, listener.altAccount, listener.accountStr, listener.orderRecords);
            }
        }

        public class StartupRetryA implements DialogInterface.OnClickListener {
            public final CertStartupListener listener;

            public StartupRetryA(CertStartupListener certStartupListener) {
                this.listener = certStartupListener;
            }

            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.owner.showStartupDialog(listener.accountID, listener.altAccount, listener.accountStr, listener.orderRecords);
            }
        }

        /**
         * Passed to NetCertCheck and carries the originating dialog listener with its account and
         * birthday fields.
         */
        public class StartupRequestListener implements NetCertCheck.CertCheckListener {
            public final CertStartupListener listener;

            public StartupRequestListener(CertStartupListener certStartupListener) {
                this.listener = certStartupListener;
            }

        }
    }

    /**
     * owner.context must be an Activity; the alert is skipped while that Activity is finishing,
     * and its one button runs the given listener.
     */
    public static void showAlertDialog(CertCenter owner, String msg, DialogInterface.OnClickListener onClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(owner.context);
        builder.setTitle("警告").setMessage(msg).setPositiveButton("確認", onClickListener);
        if (!((Activity) owner.context).isFinishing()) {
            builder.create().show();
        }
    }


}
