package broker;

import static broker.BrokerServer.coded;
import static broker.Store.text;

import broker.BrokerServer.Call;
import broker.BrokerServer.Reply;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Part of the broker's stand-in (see {@link BrokerServer}): the electronic account add-on on the
 * E-Account gateway and its handlers. One application per applicant (by ID) holds each step's
 * form: the opening password and verified mobile, the accounts and contacts chosen, the ID photos,
 * the signed agreement marks and the review status. The broker's staff finishing the review is
 * {@link #approve(String)}. The seed's "electronic" section adds its customers and the EDDA
 * settlement accounts ({@link EddaService}).
 */
public final class ElectronicService {

    public static final String GW = "E-Account/ashx/GatewayASHX.ashx";
    static final String[][] MARKETS = {{"001", "S", "證券"}, {"002", "F", "期貨"}, {"004", "H", "複委託"}, {"010", "O", "海外期貨"}};

    private static final java.util.concurrent.atomic.AtomicInteger SERIALS = new java.util.concurrent.atomic.AtomicInteger();

    private final BrokerServer server;
    private final Store store;
    /** The gateway token last issued to each ID. */
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** The mobile an SMS code was last sent to, by ID, and the one whose code was checked. */
    private final Map<String, String> pendingMobiles = new ConcurrentHashMap<>();
    private final Map<String, String> verifiedMobiles = new ConcurrentHashMap<>();
    public final EddaService edda;

    ElectronicService(BrokerServer server) {
        this.server = server;
        this.store = server.store;
        JsonObject section = store.seed.getAsJsonObject("electronic");
        for (JsonElement c : section.getAsJsonArray("customers")) {
            JsonObject customer = c.getAsJsonObject().deepCopy();
            store.customers.put(text(customer, "id"), customer);
        }
        server.program(GW, false, "/OpenAccount/S01901", this::token);
        server.program(GW, false, "/OpenAccount/S00801", this::onlineId);
        server.program(GW, false, "/Tool/S0005", this::sendCode);
        server.program(GW, false, "/Tool/S0006", this::checkCode);
        server.program(GW, false, "/OpenAccount/S00101", this::setPassword);
        server.program(GW, false, "/OpenAccount/S00201", this::login);
        server.program(GW, false, "/OpenAccount/PlusE/S00101", this::page);
        server.program(GW, false, "/OpenAccount/PlusE/S00501", this::submitData);
        server.program(GW, false, "/OpenAccount/PlusE/S00201", this::photosDone);
        server.program(GW, false, "/OpenAccount/PlusE/S00701", this::agreement);
        server.program(GW, false, "/OpenAccount/PlusE/S00801", this::sign);
        server.program(GW, false, "/OpenAccount/PlusE/S00901", this::progress);
        server.program(GW, false, "/OpenAccount/S01701", this::delete);
        server.route("E-Account/ashx/GatewayASHXGetAccInfo.ashx", false, this::accounts);
        server.route("E-Account/ashx/CheckPWD_1.ashx", false, this::hasTradingPassword);
        server.program("E-Account/ashx/GatewayASHXPd.ashx", false, "/Password/S0001", this::tradingLogin);
        server.route("E-Account/ashx/GatewayASHXIDImg.ashx", false, this::uploadPhoto);
        server.route("E-Account/ashx/GatewayBinaryIDASHX.ashx", false, this::photo);
        edda = new EddaService(server);
    }

    private static String id(Call call) {
        return call.get("IDNO").trim().toUpperCase();
    }

    private String newToken(String id) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(id, token);
        return token;
    }

    /** The application of the call's ID when its token is the one issued and its OnlineID (if sent) matches; else null. */
    private JsonObject application(Call call) {
        String id = id(call);
        JsonObject application = store.applications("electronic").get(id);
        if (application == null || !call.get("token").equals(tokens.get(id))) {
            return null;
        }
        String onlineId = call.get("OnlineID");
        return onlineId.isEmpty() || onlineId.equals(text(application, "OnlineID")) ? application : null;
    }

    /** A new application of the ID with a new OnlineID, at status 10 (being filled in). */
    private JsonObject create(String id) {
        JsonObject application = new JsonObject();
        application.addProperty("IDNO", id);
        application.addProperty("OnlineID", "E" + (2000000 + SERIALS.incrementAndGet()));
        application.addProperty("Status", 10);
        store.applications("electronic").put(id, application);
        return application;
    }

    private static Reply noApplication() {
        return coded("001", "查無申請資料，請重新登入", null);
    }

    private static String[] market(String code) {
        for (String[] m : MARKETS) {
            if (m[0].equals(code) || m[1].equals(code)) {
                return m;
            }
        }
        return new String[] {code, code, code};
    }

    /** The stage the stored steps reach: 2 data, 3 ID photos (opening-password applicants), 4 agreement, 5 review. */
    static String page(JsonObject application) {
        if (!application.has("accounts")) {
            return "2";
        }
        if (!"Y".equals(text(application, "IsPassword")) && !application.has("photosDone")) {
            return "3";
        }
        return application.has("signed") ? "5" : "4";
    }

    // ---- ID check and logins ----

    private Reply token(Call call) {
        String id = id(call);
        if (store.customer(id) == null) {
            return coded("001", "查無客戶資料", null);
        }
        return coded("000", newToken(id), null);
    }

    private Reply onlineId(Call call) {
        String id = id(call);
        if (!call.get("token").equals(tokens.get(id))) {
            return coded("998", "驗證資料逾時，請重新操作", null);
        }
        JsonObject application = store.applications("electronic").get(id);
        return coded("000", application == null ? "" : text(application, "OnlineID"), null);
    }

    private Reply accounts(Call call) {
        JsonObject customer = store.customer(call.get("IDNO"));
        if (customer == null) {
            return coded("001", "查無客戶資料", null);
        }
        JsonArray list = new JsonArray();
        for (JsonElement a : customer.getAsJsonArray("accounts")) {
            JsonObject account = a.getAsJsonObject();
            String[] market = market(text(account, "market"));
            JsonObject info = new JsonObject();
            info.addProperty("MarketCode", market[1]);
            info.addProperty("Market", market[2]);
            info.addProperty("UnitOut", text(account, "unit"));
            info.addProperty("UnitName", text(account, "unitName"));
            info.addProperty("Acno", text(account, "acno"));
            info.addProperty("CustID", text(customer, "id"));
            info.addProperty("CustName", text(customer, "name"));
            info.addProperty("TELMobile", text(customer, "mobile"));
            info.addProperty("EMail", text(customer, "email"));
            info.addProperty("TradeMethod", text(account, "tradeMethod"));
            info.addProperty("Birthday", text(customer, "birthday"));
            list.add(info);
        }
        JsonObject data = new JsonObject();
        data.addProperty("Status", "0");
        data.addProperty("Msg", "");
        data.add("ListOfAccountInfo", list);
        return coded("000", data.toString(), null);
    }

    private static int errors(JsonObject customer) {
        return customer.has("errTimes") ? customer.get("errTimes").getAsInt() : 0;
    }

    /** 000 has a trading password, 001 has one but it is locked, 999 has none. */
    private Reply hasTradingPassword(Call call) {
        JsonObject customer = store.customer(call.get("IDNO"));
        if (customer == null) {
            return coded("002", "查無客戶資料", null);
        }
        if (text(customer, "password").isEmpty()) {
            return coded("999", "尚未設定交易密碼", null);
        }
        return errors(customer) >= 3 ? coded("001", "交易密碼已鎖定", null) : coded("000", "", null);
    }

    private Reply tradingLogin(Call call) {
        JsonObject customer = store.customer(call.get("IDNO"));
        JsonObject reply = new JsonObject();
        if (customer == null) {
            reply.addProperty("Code", "002");
            reply.addProperty("Status", "1");
            reply.addProperty("Message", "查無客戶資料");
        } else if (errors(customer) >= 3) {
            reply.addProperty("Code", "001");
            reply.addProperty("Status", "7998");
            reply.addProperty("Message", "交易密碼已鎖定");
        } else if (!URLDecoder.decode(call.get("Password"), StandardCharsets.UTF_8).equals(text(customer, "password"))) {
            int errors = errors(customer) + 1;
            customer.addProperty("errTimes", errors);
            reply.addProperty("Code", "001");
            reply.addProperty("Status", errors >= 3 ? "7998" : "1");
            reply.addProperty("Message", "密碼錯誤，已錯誤" + errors + "次");
        } else {
            customer.addProperty("errTimes", 0);
            reply.addProperty("Code", "000");
            reply.addProperty("Status", "0");
            reply.addProperty("Token", "{" + newToken(text(customer, "id")) + "}");
            reply.addProperty("Message", "");
        }
        return Reply.text(reply.toString());
    }

    private Reply sendCode(Call call) {
        String id = id(call);
        String mobile = call.get("mobile").trim();
        if (store.customer(id) == null) {
            return coded("002", "查無客戶資料", null);
        }
        if (!mobile.matches("09\\d{8}")) {
            return coded("001", "手機號碼格式錯誤", null);
        }
        server.sms.send(id, mobile);
        pendingMobiles.put(id, mobile);
        return coded("000", "驗證碼已發送至" + mobile.substring(0, 4) + "***" + mobile.substring(7), null);
    }

    private Reply checkCode(Call call) {
        String id = id(call);
        if (!server.sms.check(id, call.get("authentication"))) {
            return coded("001", "驗證碼錯誤或已逾時", null);
        }
        verifiedMobiles.put(id, pendingMobiles.getOrDefault(id, ""));
        return coded("000", "驗證成功", null);
    }

    /** function 1 sets the opening password of a new application, 2 changes it; both after an SMS code. */
    private Reply setPassword(Call call) {
        String id = id(call);
        if (!server.sms.takeVerified(id)) {
            return coded("001", "請先完成手機驗證", null);
        }
        if (!call.get("Password").matches("[0-9a-f]{32}")) {
            return coded("002", "密碼格式錯誤", null);
        }
        JsonObject application = store.applications("electronic").get(id);
        if (call.get("function").equals("2")) {
            if (application == null) {
                return coded("003", "查無申請資料", null);
            }
        } else if (application == null) {
            application = create(id);
            application.addProperty("IsPassword", "N");
            application.addProperty("IsCert", "N");
        }
        application.addProperty("Password", call.get("Password"));
        application.addProperty("Mobile", verifiedMobiles.getOrDefault(id, text(application, "Mobile")));
        return coded("000", "密碼設定完成", null);
    }

    /** Login with the opening password (or, for an applicant who chose none, the trading password). */
    private Reply login(Call call) {
        String id = id(call);
        JsonObject application = store.applications("electronic").get(id);
        if (application == null) {
            return coded("001", "查無申請資料", null);
        }
        String password = URLDecoder.decode(call.get("Password"), StandardCharsets.UTF_8);
        boolean right = text(application, "Password").isEmpty()
                ? password.equals(text(store.customer(id), "password"))
                : Store.md5(password).equals(text(application, "Password"));
        return right ? coded("000", newToken(id), null) : coded("002", "密碼錯誤", null);
    }

    // ---- the application's steps ----

    private Reply page(Call call) {
        JsonObject application = application(call);
        if (application == null) {
            return noApplication();
        }
        JsonObject control = new JsonObject();
        control.addProperty("Page", page(application));
        control.addProperty("IsCert", text(application, "IsCert"));
        JsonArray reply = new JsonArray();
        reply.add(control);
        return coded("000", reply.toString(), null);
    }

    /** The accounts and contacts chosen: each must be the customer's, not futures and not yet electronic. */
    private Reply submitData(Call call) {
        String id = id(call);
        JsonObject customer = store.customer(id);
        if (customer == null || !call.get("token").equals(tokens.get(id))) {
            return coded("998", "驗證資料逾時，請重新登入。", null);
        }
        JsonObject application = store.applications("electronic").get(id);
        if (application != null && application.has("accounts")) {
            return coded("999", "已有申請。", null);
        }
        JsonElement all = call.object().get("allData");
        if (all == null || !all.isJsonArray() || all.getAsJsonArray().size() == 0) {
            return coded("001", "請選擇加開申請項目", null);
        }
        for (JsonElement chosen : all.getAsJsonArray()) {
            JsonObject row = chosen.getAsJsonObject();
            JsonObject account = null;
            for (JsonElement a : customer.getAsJsonArray("accounts")) {
                if (text(a.getAsJsonObject(), "acno").equals(text(row, "acno")) && text(a.getAsJsonObject(), "unit").equals(text(row, "unit"))) {
                    account = a.getAsJsonObject();
                }
            }
            if (account == null || text(account, "market").equals("002") || !text(account, "tradeMethod").matches("[15]")) {
                return coded("002", "帳號" + text(row, "acno") + "不可加開電子戶", null);
            }
            if (!text(row, "mobile").matches("0\\d{8,9}") || !text(row, "email").contains("@")) {
                return coded("003", "帳號" + text(row, "acno") + "之聯絡資料不完整", null);
            }
        }
        if (application == null) {
            application = create(id);
        }
        application.addProperty("IsCert", call.get("IsCert"));
        application.addProperty("IsPassword", call.get("IsPassword"));
        application.add("accounts", all.deepCopy());
        return coded("000", text(application, "OnlineID"), null);
    }

    private Reply uploadPhoto(Call call) {
        JsonObject application = store.applications("electronic").get(call.get("idno").trim().toUpperCase());
        if (application == null || !call.get("token").equals(tokens.get(text(application, "IDNO")))
                || !call.get("OnlineID").isEmpty() && !call.get("OnlineID").equals(text(application, "OnlineID"))) {
            return noApplication();
        }
        String function = call.get("function");
        for (int i = 0; i < call.files.size(); i++) {
            byte[] image = call.files.get(i);
            if ("image".equals(call.fileNames.get(i)[0]) && function.matches("[1267]") && image.length > 2
                    && (image[0] & 0xff) == 0xff && (image[1] & 0xff) == 0xd8) {
                if (!application.has("photos")) {
                    application.add("photos", new JsonObject());
                }
                application.getAsJsonObject("photos").addProperty(function, Base64.getEncoder().encodeToString(image));
                return coded("000", "上傳成功", null);
            }
        }
        return coded("002", "無上傳照片", null);
    }

    private Reply photo(Call call) {
        JsonObject application = application(call);
        JsonObject photos = application == null ? null : application.getAsJsonObject("photos");
        String image = photos == null ? "" : text(photos, call.get("Function"));
        return image.isEmpty() ? Reply.notFound() : Reply.bytes(Base64.getDecoder().decode(image), "image/jpeg");
    }

    private Reply photosDone(Call call) {
        JsonObject application = application(call);
        if (application == null) {
            return noApplication();
        }
        JsonObject photos = application.getAsJsonObject("photos");
        for (String function : new String[] {"1", "2", "6"}) {
            if (photos == null || !photos.has(function)) {
                return coded("002", "證件照片尚未上傳完成", null);
            }
        }
        application.addProperty("photosDone", "Y");
        return coded("000", "", null);
    }

    /** Which agreements the chosen markets need: stock for 001, sub-brokerage for 004 ("0" to sign, "" not offered). */
    private static JsonObject marks(JsonObject application) {
        boolean stock = false, sub = false;
        for (JsonElement a : application.getAsJsonArray("accounts")) {
            String market = market(text(a.getAsJsonObject(), "market"))[0];
            stock |= market.equals("001");
            sub |= market.equals("004");
        }
        JsonObject marks = new JsonObject();
        for (String mark : new String[] {"IS_Mark", "IS_BillMark", "IS_CustodyMark"}) {
            marks.addProperty(mark, stock ? "0" : "");
        }
        marks.addProperty("IG_Mark", "");
        marks.addProperty("IG_BillMark", "");
        for (String mark : new String[] {"IT_Mark", "IT_BillMark"}) {
            marks.addProperty(mark, sub ? "0" : "");
        }
        return marks;
    }

    private Reply agreement(Call call) {
        JsonObject application = application(call);
        if (application == null || !application.has("accounts")) {
            return noApplication();
        }
        JsonObject marks = application.has("signed") ? application.getAsJsonObject("signed") : marks(application);
        JsonArray reply = new JsonArray();
        reply.add(marks);
        return coded("000", reply.toString(), null);
    }

    /** The signed agreement: every offered mark "1", the raw data signed by the applicant's certificate (this CA's). */
    private Reply sign(Call call) {
        JsonObject application = application(call);
        if (application == null || !page(application).equals("4")) {
            return application == null ? noApplication() : coded("003", "申請流程尚未到達同意書簽署", null);
        }
        String id = text(application, "IDNO");
        JsonObject marks = marks(application);
        JsonObject signed = new JsonObject();
        for (Map.Entry<String, JsonElement> mark : marks.entrySet()) {
            String sent = call.get(mark.getKey());
            if (mark.getValue().getAsString().equals("0") ? !sent.equals("1") : !sent.equals("0")) {
                return coded("002", "同意書尚未完成勾選", null);
            }
            signed.addProperty(mark.getKey(), sent);
        }
        String rawdata = call.get("rawdata");
        boolean verified;
        if (call.get("certtype").equals("E")) {
            X509Certificate cert = server.ca.find(call.get("certid"));
            verified = cert != null && CertificateAuthority.commonName(cert).equalsIgnoreCase(id)
                    && server.ca.verify(call.get("certid"), rawdata, call.get("b64p7sig"));
        } else {
            X509Certificate cert = server.ca.verifyPkcs7(call.get("b64p7sig"), rawdata);
            verified = cert != null && CertificateAuthority.commonName(cert).equalsIgnoreCase(id);
        }
        if (!verified || !rawdata.equals(id + ":Agreement")) {
            return coded("004", "簽章驗證失敗", null);
        }
        application.add("signed", signed);
        application.addProperty("Status", 20);
        return coded("000", "同意書簽署完成", null);
    }

    private static String statusText(int status) {
        return status >= 30 ? "開立完成" : status >= 20 ? "審核中" : "申請中";
    }

    private Reply progress(Call call) {
        JsonObject application = application(call);
        if (application == null) {
            return noApplication();
        }
        JsonArray rows = new JsonArray();
        JsonArray accounts = application.has("accounts") ? application.getAsJsonArray("accounts") : new JsonArray();
        if (accounts.size() == 0) {
            accounts.add(new JsonObject());
        }
        int status = application.get("Status").getAsInt();
        for (JsonElement a : accounts) {
            JsonObject account = a.getAsJsonObject();
            String[] market = market(text(account, "market"));
            JsonObject row = new JsonObject();
            row.addProperty("Market", market[1]);
            row.addProperty("MarketName", market[2]);
            row.addProperty("Unit", text(account, "unit"));
            row.addProperty("UnitName", text(account, "UnitName"));
            row.addProperty("Name", text(store.customer(text(application, "IDNO")), "name"));
            row.addProperty("Acno", text(account, "acno"));
            row.addProperty("OnlineStatus", statusText(status));
            row.addProperty("OnlineStatusNumner", status);
            row.addProperty("Mobile", text(account, "mobile").isEmpty() ? text(application, "Mobile") : text(account, "mobile"));
            row.addProperty("Email", text(account, "email"));
            row.addProperty("IsModify", status < 20 ? "Y" : "N");
            rows.add(row);
        }
        return coded("000", rows.toString(), null);
    }

    private Reply delete(Call call) {
        JsonObject application = application(call);
        if (application == null) {
            return noApplication();
        }
        if (application.get("Status").getAsInt() >= 30) {
            return coded("002", "申請已完成，無法刪除", null);
        }
        store.applications("electronic").remove(text(application, "IDNO"));
        return coded("000", "申請資料已刪除", null);
    }

    /**
     * The broker's staff approves a signed application: its status becomes 30 (done) and the
     * accounts chosen become electronic (TradeMethod 3) in the customer's record. False when the
     * ID has no signed application.
     */
    public boolean approve(String id) {
        JsonObject application = store.applications("electronic").get(id.trim().toUpperCase());
        if (application == null || !application.has("signed")) {
            return false;
        }
        application.addProperty("Status", 30);
        for (JsonElement chosen : application.getAsJsonArray("accounts")) {
            for (JsonElement a : store.customer(id).getAsJsonArray("accounts")) {
                if (text(a.getAsJsonObject(), "acno").equals(text(chosen.getAsJsonObject(), "acno"))) {
                    a.getAsJsonObject().addProperty("tradeMethod", "3");
                }
            }
        }
        server.print("electronic " + id + " approved");
        return true;
    }
}
