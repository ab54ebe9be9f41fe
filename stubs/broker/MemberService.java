package broker;

import static broker.BrokerServer.coded;
import static broker.BrokerServer.rcode;
import static broker.Store.text;

import broker.BrokerServer.Call;
import broker.BrokerServer.Reply;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Part of the broker's stand-in (see {@link BrokerServer}): member login, the opening passwords of
 * securities (eDDA) and futures new customers with their SMS codes, the saved-ID delete, the
 * notification list, the mobile gateway's certificates and their activation, push registration,
 * log upload, the TWID certificate page's signing of a CSR and the e-statement page's PDF.
 */
public final class MemberService {

    /** The EStock gateway that serves the eDDA programs. */
    public static final String ESTOCK = "EStock/ashx/GatewayASHXNormal.ashx";

    private final BrokerServer server;
    private final Store store;
    /** The mobile gateway's certificate of each member: {serial, cert, start, end, activated}. */
    public final Map<String, JsonObject> certificates = new ConcurrentHashMap<>();

    MemberService(BrokerServer server) {
        this.server = server;
        this.store = server.store;
        server.program("SRVGWPortal.ashx", false, "/Common/Login/Password", this::login);
        server.route("Service/S0022.ashx", true, this::forgetSavedId);
        server.program(ESTOCK, false, "/OpenAccount/eDDA/S00501", this::securitiesLogin);
        server.program(ESTOCK, false, "/OpenAccount/eDDA/S01801", this::sendEddaCode);
        server.program(ESTOCK, false, "/OpenAccount/eDDA/S01901", this::checkEddaCode);
        server.program(ESTOCK, false, "/OpenAccount/eDDA/S00401", this::changeSecuritiesPassword);
        server.route("Service/S0025.ashx", true, this::setFuturesPassword);
        server.route("Service/S0026.ashx", true, this::futuresLogin);
        server.route("Service/S0027.ashx", true, this::hasFuturesPassword);
        server.route("Service/S0028.ashx", true, this::sendFuturesCode);
        server.route("Service/S0029.ashx", true, this::checkFuturesCode);
        server.program("Gateway/GatewayText.ashx", true, "/Common/PushService/GetHistoryMsg", this::history);
        server.route("Portal/SendMobileGW.ashx", true, this::mobileGateway);
        server.route("vorderGW/NetCertCheckFlag.aspx", true, this::activate);
        server.route("api/Register/GetID", false, this::pushId);
        server.route("api/Register/AddDevice/*", false, this::addDevice);
        server.route("FileUpload/upload.asp", false, this::uploadLog);
        server.route("WebForm1.aspx", false, this::twidCertificate);
        server.route("Ebill/PdfDownload.ashx", false, this::statement);
        for (JsonElement a : store.list("applicants")) {
            JsonObject applicant = a.getAsJsonObject();
            if (!text(applicant, "securitiesPassword").isEmpty()) {
                securities(text(applicant, "id")).addProperty("Password", Store.md5(text(applicant, "securitiesPassword")));
            }
            if (!text(applicant, "futuresPassword").isEmpty()) {
                futures(text(applicant, "id")).addProperty("password", Store.md5(text(applicant, "futuresPassword")));
            }
        }
    }

    private static String today(String pattern, long offsetDays) {
        return new SimpleDateFormat(pattern).format(new Date(System.currentTimeMillis() + offsetDays * 86400000L));
    }

    /** The securities (eDDA) opening application of an ID, made on first use with a new OnlineID. */
    public JsonObject securities(String id) {
        return store.applications("securities").computeIfAbsent(id.trim().toUpperCase(), k -> {
            JsonObject application = new JsonObject();
            application.addProperty("IDNO", k);
            application.addProperty("OnlineID", String.valueOf(1000000 + store.applications("securities").size()));
            application.addProperty("Status", "0");
            return application;
        });
    }

    /** The futures opening application of an ID, made on first use. */
    public JsonObject futures(String id) {
        return store.applications("futures").computeIfAbsent(id.trim().toUpperCase(), k -> {
            JsonObject application = new JsonObject();
            application.addProperty("idno", k);
            return application;
        });
    }

    /** The mobile number on file for an ID (customer, applicant or opening application), or "". */
    private String mobileOf(String id) {
        JsonObject person = store.person(id);
        if (person != null) {
            return text(person, "mobile");
        }
        JsonObject application = store.applications("securities").get(id.trim().toUpperCase());
        return application == null ? "" : text(application, "Mobile");
    }

    // ---- member login ----

    private Reply login(Call call) {
        String id = call.get("idno").trim().toUpperCase();
        JsonObject customer = store.customer(id);
        if (customer == null) {
            return coded("004", "查無此帳號，請確認身分證字號", null);
        }
        String password = URLDecoder.decode(call.get("Password").replace("+", "%2B"), java.nio.charset.StandardCharsets.UTF_8);
        if (!password.equals(text(customer, "password"))) {
            int errors = customer.has("errTimes") ? customer.get("errTimes").getAsInt() + 1 : 1;
            customer.addProperty("errTimes", errors);
            return coded("001", "密碼錯誤，已錯誤" + errors + "次", null);
        }
        customer.addProperty("errTimes", 0);
        String code = "000";
        if (!call.get("Sign").isEmpty() || !call.get("CertID").isEmpty()) {
            JsonObject cert = certificates.get(id);
            if (cert == null || !CertificateAuthority.sameSerial(text(cert, "serial"), call.get("CertID")) || !"1".equals(text(cert, "activated"))
                    || !server.ca.verify(call.get("CertID"), call.get("RawData"), call.get("Sign"))) {
                return coded("603", "憑證驗證失敗，請重新申請憑證", null);
            }
        } else {
            code = "508";
        }
        String session = "{" + UUID.randomUUID() + "}";
        store.sessions.put(session.substring(1, session.length() - 1), id);
        JsonObject datas = new JsonObject();
        datas.addProperty("CustClass", "1");
        datas.addProperty("CAStatus", certificates.containsKey(id) ? "1" : "0");
        datas.addProperty("SessionID", session);
        datas.addProperty("ErrTimes", "0");
        JsonArray authority = new JsonArray();
        for (JsonElement a : customer.getAsJsonArray("accounts")) {
            JsonObject account = new JsonObject();
            account.addProperty("MarketType", text(a.getAsJsonObject(), "market"));
            account.addProperty("Unit", text(a.getAsJsonObject(), "unit"));
            account.addProperty("Acno", text(a.getAsJsonObject(), "acno"));
            account.addProperty("OrderType", text(a.getAsJsonObject(), "orderType"));
            authority.add(account);
        }
        datas.add("Authority", authority);
        String message = "";
        if (code.equals("000") && text(customer, "passwordExpires").compareTo(today("yyyyMMdd", 30)) < 0) {
            message = "1981;您的密碼將於" + text(customer, "passwordExpires") + "到期，請儘速變更密碼";
        }
        return coded(code, code.equals("508") ? "請先申請憑證" : message, datas);
    }

    private Reply forgetSavedId(Call call) {
        String id = call.get("idno").trim().toUpperCase();
        store.sessions.values().removeIf(id::equals);
        store.devices.values().removeIf(device -> text(device, "IDNO").equals(id));
        return rcode("000", "帳號已刪除");
    }

    // ---- securities new customer (eDDA opening password) ----

    private Reply securitiesLogin(Call call) {
        String id = call.get("IDNO").trim().toUpperCase();
        JsonObject application = store.applications("securities").get(id);
        if (application == null || text(application, "Password").isEmpty()) {
            return coded("001", "查無線上開戶密碼，請先申請開戶", null);
        }
        if (!text(application, "Password").equals(call.get("Password"))) {
            return coded("002", "密碼錯誤", null);
        }
        String hashKey = UUID.randomUUID().toString().replace("-", "");
        application.addProperty("HashKey", hashKey);
        JsonArray result = new JsonArray();
        JsonObject online = new JsonObject();
        online.addProperty("OnlineID", text(application, "OnlineID"));
        online.addProperty("Status", text(application, "Status"));
        result.add(online);
        return coded("000", result.toString(), new com.google.gson.JsonPrimitive(hashKey));
    }

    private Reply sendEddaCode(Call call) {
        String id = call.get("IDNO").trim().toUpperCase();
        String mobile = call.get("Phone").isEmpty() ? mobileOf(id) : call.get("Phone");
        if (!mobile.matches("09\\d{8}")) {
            return coded("001", "查無手機號碼", null);
        }
        server.sms.send(id, mobile);
        securities(id).addProperty("PendingMobile", mobile);
        return coded("000", "驗證碼已發送至" + mobile.substring(0, 4) + "***" + mobile.substring(7), null);
    }

    private Reply checkEddaCode(Call call) {
        String id = call.get("IDNO").trim().toUpperCase();
        if (!server.sms.check(id, call.get("OTP"))) {
            return coded("001", "驗證碼錯誤或已逾時", null);
        }
        JsonObject application = securities(id);
        String hashKey = UUID.randomUUID().toString().replace("-", "");
        application.addProperty("HashKey", hashKey);
        application.addProperty("Mobile", text(application, "PendingMobile"));
        return coded("000", text(application, "Mobile"), new com.google.gson.JsonPrimitive(hashKey));
    }

    private Reply changeSecuritiesPassword(Call call) {
        String id = call.get("IDNO").trim().toUpperCase();
        JsonObject application = store.applications("securities").get(id);
        if (application == null || text(application, "HashKey").isEmpty() || !text(application, "HashKey").equals(call.get("HashKey"))) {
            return coded("001", "驗證資料錯誤，請重新取得驗證碼", null);
        }
        if (!call.get("Password").matches("[0-9a-f]{32}")) {
            return coded("002", "密碼格式錯誤", null);
        }
        application.addProperty("Password", call.get("Password"));
        application.remove("HashKey");
        return coded("000", "密碼變更完成", null);
    }

    // ---- futures new customer ----

    private Reply hasFuturesPassword(Call call) {
        JsonObject application = store.applications("futures").get(call.get("idno").trim().toUpperCase());
        return rcode("000", application != null && !text(application, "password").isEmpty() ? "Y" : "N");
    }

    private Reply futuresLogin(Call call) {
        JsonObject application = store.applications("futures").get(call.get("idno").trim().toUpperCase());
        if (application == null || text(application, "password").isEmpty()) {
            return rcode("001", "查無線上開戶密碼");
        }
        return text(application, "password").equals(call.get("password")) ? rcode("000", "登入成功") : rcode("002", "密碼錯誤");
    }

    private Reply sendFuturesCode(Call call) {
        String id = call.get("idno").trim().toUpperCase();
        String mobile = call.get("mobile").isEmpty() ? mobileOf(id) : call.get("mobile");
        if (!mobile.matches("09\\d{8}")) {
            return rcode("001", "手機號碼格式錯誤");
        }
        server.sms.send(id, mobile);
        futures(id).addProperty("pendingMobile", mobile);
        return rcode("000", "驗證碼已發送至" + mobile.substring(0, 4) + "***" + mobile.substring(7));
    }

    private Reply checkFuturesCode(Call call) {
        String id = call.get("idno").trim().toUpperCase();
        if (!server.sms.check(id, call.get("authentication"))) {
            return rcode("001", "驗證碼錯誤或已逾時");
        }
        futures(id).addProperty("mobile", text(futures(id), "pendingMobile"));
        return rcode("000", "驗證成功");
    }

    private Reply setFuturesPassword(Call call) {
        String id = call.get("idno").trim().toUpperCase();
        if (!server.sms.takeVerified(id)) {
            return rcode("001", "請先完成手機驗證");
        }
        if (call.get("function").equals("2") && text(store.applications("futures").get(id), "password").isEmpty()) {
            return rcode("002", "查無線上開戶密碼");
        }
        futures(id).addProperty("password", call.get("password"));
        return rcode("000", "密碼設定完成");
    }

    // ---- notifications ----

    /** Adds a message to a customer's list and pushes it to each device the customer registered. */
    public JsonObject push(String id, String subject, String text) {
        JsonObject message = Store.message(subject, text, today("yyyy/MM/dd HH:mm:ss", 0));
        store.customer(id).getAsJsonArray("messages").add(message);
        for (JsonObject device : store.devices.values()) {
            if (text(device, "IDNO").equalsIgnoreCase(id)) {
                JsonObject push = new JsonObject();
                push.addProperty("DeviceToken", text(device, "DeviceToken"));
                push.addProperty("title", subject);
                push.addProperty("body", text);
                push.addProperty("msgGUID", text(message, "msgGUID"));
                store.pushed.add(push);
                server.print("push to " + text(device, "DeviceToken") + ": " + subject);
            }
        }
        return message;
    }

    private Reply history(Call call) {
        JsonObject customer = store.customer(call.get("custIdno"));
        if (customer == null) {
            return coded("001", "查無客戶資料", null);
        }
        JsonArray messages = customer.getAsJsonArray("messages");
        switch (call.get("work")) {
            case "find":
                JsonArray newestFirst = new JsonArray();
                for (int i = messages.size() - 1; i >= 0; i--) {
                    newestFirst.add(messages.get(i));
                }
                return coded("000", "", newestFirst);
            case "count":
                int unread = 0;
                for (JsonElement m : messages) {
                    unread += m.getAsJsonObject().has("isRead") ? 0 : 1;
                }
                return coded("000", String.valueOf(unread), null);
            case "read":
                for (JsonElement m : messages) {
                    if (text(m.getAsJsonObject(), "msgGUID").equals(call.get("msgGUID"))) {
                        m.getAsJsonObject().addProperty("isRead", "Y");
                        return coded("000", "", null);
                    }
                }
                return coded("002", "查無此訊息", null);
            default:
                return coded("003", "不支援的作業", null);
        }
    }

    // ---- the mobile gateway's certificates ----

    private Reply mobileGateway(Call call) {
        String id = call.get("PID").trim().toUpperCase();
        JsonObject customer = store.customer(id);
        JsonObject cert = certificates.get(id);
        switch (call.get("STATUS")) {
            case "QUERY":
                if (customer == null) {
                    return Reply.text("1|查無客戶資料");
                }
                if (cert == null || call.get("SERIAL").isEmpty() || !CertificateAuthority.sameSerial(text(cert, "serial"), call.get("SERIAL"))) {
                    return Reply.text("66521|" + id);
                }
                // 31: an activated certificate within 30 days of its end, to be renewed.
                String status = "1".equals(text(cert, "activated")) && text(cert, "end").compareTo(today("yyyyMMdd", 30)) <= 0 ? "31" : "0";
                return Reply.text(String.join("|", "0", id, text(cert, "cert"), status, text(cert, "start"), text(cert, "end"),
                        "01", text(cert, "activated"), "-"));
            case "APPLY":
            case "RENEW":
                if (customer == null) {
                    return Reply.text("1|查無客戶資料");
                }
                boolean renew = call.get("STATUS").equals("RENEW");
                if (renew && cert == null) {
                    return Reply.text("3|查無可展延之憑證");
                }
                X509Certificate issued = server.ca.sign(URLDecoder.decode(call.get("CSR"), java.nio.charset.StandardCharsets.UTF_8), id,
                        customer.has("certificateDays") ? customer.get("certificateDays").getAsInt() : 365);
                if (issued == null || !call.get("CN").equalsIgnoreCase(id)) {
                    return Reply.text("2|CSR ERROR");
                }
                JsonObject record = new JsonObject();
                record.addProperty("serial", CertificateAuthority.serial(issued));
                try {
                    record.addProperty("cert", Base64.getEncoder().encodeToString(issued.getEncoded()));
                } catch (Exception e) {
                    return Reply.text("2|CSR ERROR");
                }
                SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd");
                record.addProperty("start", day.format(issued.getNotBefore()));
                record.addProperty("end", day.format(issued.getNotAfter()));
                record.addProperty("activated", renew ? text(cert, "activated") : "0");
                certificates.put(id, record);
                return Reply.text("0|" + text(record, "cert"));
            default:
                return Reply.text("9|STATUS ERROR");
        }
    }

    private Reply activate(Call call) {
        String id = call.get("IDNO").trim().toUpperCase();
        JsonObject customer = store.customer(id);
        JsonObject cert = certificates.get(id);
        if (customer == null || cert == null || !CertificateAuthority.sameSerial(text(cert, "serial"), call.get("CERTID"))) {
            return Reply.text("999,查無憑證資料");
        }
        String[] data = call.get("UDATA").split(",");
        if (data.length < 4 || !data[1].equals(text(customer, "birthday"))) {
            return Reply.text("999,生日資料不符");
        }
        for (JsonElement a : customer.getAsJsonArray("accounts")) {
            if (text(a.getAsJsonObject(), "unit").equals(data[2]) && text(a.getAsJsonObject(), "acno").equals(data[3])) {
                cert.addProperty("activated", "1");
                return Reply.text("0,開通成功");
            }
        }
        return Reply.text("999,帳號資料不符");
    }

    // ---- push registration and log upload ----

    private Reply pushId(Call call) {
        String token = call.get("Token");
        if (token.isEmpty()) {
            return Reply.text("\"\"");
        }
        for (Map.Entry<String, JsonObject> device : store.devices.entrySet()) {
            if (text(device.getValue(), "DeviceToken").equals(token)) {
                return Reply.text("\"" + device.getKey() + "\"");
            }
        }
        String deviceId = UUID.randomUUID().toString();
        JsonObject device = new JsonObject();
        device.addProperty("DeviceToken", token);
        store.devices.put(deviceId, device);
        return Reply.text("\"" + deviceId + "\"");
    }

    private Reply addDevice(Call call) {
        String deviceId = call.path.substring(call.path.lastIndexOf('/') + 1);
        JsonObject device = store.devices.get(deviceId);
        JsonObject reply = new JsonObject();
        if (device == null || !text(device, "DeviceToken").equals(call.get("DeviceToken")) || store.customer(call.get("IDNO")) == null) {
            reply.addProperty("Status", "1");
            reply.addProperty("Message", "裝置註冊失敗");
        } else {
            device.addProperty("IDNO", call.get("IDNO").trim().toUpperCase());
            device.addProperty("Platform", call.get("Platform"));
            reply.addProperty("Status", "0");
            reply.addProperty("Message", "裝置註冊成功");
        }
        return Reply.text(reply.toString());
    }

    private Reply uploadLog(Call call) {
        for (int i = 0; i < call.files.size(); i++) {
            byte[] zip = call.files.get(i);
            if ("uploadedfile".equals(call.fileNames.get(i)[0]) && zip.length > 3 && zip[0] == 'P' && zip[1] == 'K') {
                String name = call.fileNames.get(i)[1];
                store.uploads.put(name.substring(name.lastIndexOf('/') + 1), zip);
                server.print("log upload " + name + " (" + zip.length + " bytes)");
                return Reply.text("M000 上傳成功");
            }
        }
        return Reply.text("M001 無上傳檔案");
    }

    // ---- the TWID certificate page's server ----

    /** Signs the CSR that the TWID page's bridge made (form or JSON {idno, csr}) for the person's ID; the certificate in base64. */
    private Reply twidCertificate(Call call) throws Exception {
        String id = call.get("idno").trim().toUpperCase();
        if (store.person(id) == null && !store.applications("securities").containsKey(id)) {
            return Reply.text("ERROR|查無身分資料");
        }
        X509Certificate cert = server.ca.signTwid(call.get("csr"), id);
        return cert == null ? Reply.text("ERROR|CSR ERROR") : Reply.text(Base64.getEncoder().encodeToString(cert.getEncoded()));
    }

    // ---- the e-statement page's PDF service ----

    /**
     * A member's statement of a month (idno, token = the member's session, month yyyyMM), as the
     * e-statement page hands its URL to the app's !!pdfdownload!!: {"Table":"[{PdfFileBinary}]"}.
     */
    private Reply statement(Call call) {
        String id = call.get("idno").trim().toUpperCase();
        JsonObject customer = store.customer(id);
        if (customer == null || !id.equals(store.sessions.get(call.get("token"))) || !call.get("month").matches("\\d{6}")) {
            return coded("001", "查無對帳單", null);
        }
        java.util.List<String[]> lines = new java.util.ArrayList<>();
        lines.add(new String[] {"IDNO", id});
        lines.add(new String[] {"Name", text(customer, "name")});
        lines.add(new String[] {"Month", call.get("month")});
        for (JsonElement a : customer.getAsJsonArray("accounts")) {
            lines.add(new String[] {"Account", text(a.getAsJsonObject(), "unit") + "-" + text(a.getAsJsonObject(), "acno")});
        }
        JsonObject row = new JsonObject();
        row.addProperty("PdfFileBinary", Base64.getEncoder().encodeToString(Store.pdf("E-statement", lines)));
        JsonArray table = new JsonArray();
        table.add(row);
        JsonObject reply = new JsonObject();
        reply.addProperty("Table", table.toString());
        return Reply.text(reply.toString());
    }
}
