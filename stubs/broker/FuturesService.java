package broker;

import static broker.BrokerServer.coded;
import static broker.BrokerServer.rcode;
import static broker.Store.text;

import broker.BrokerServer.Call;
import broker.BrokerServer.Reply;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Part of the broker's stand-in (see {@link BrokerServer}): the futures online opening. The
 * apgateway services Service/S00nn.ashx of the pre-wizard (qualification, OnlineID, seller or
 * branch, option lists) and of the wizard (photos, bank books, status, visit, PDF link), and the
 * futures gateway's signed programs (profile, assets, agreements, PDF signature), all on the
 * futures application record of {@link MemberService#futures} (its password and SMS code are
 * MemberService's). The broker's staff moves a reviewed application on with {@link #review}.
 */
public final class FuturesService {

    /** The futures gateway that takes the signed updates. */
    public static final String GATEWAY = "Procedure/GW/Futures/GatewayNormalASHX.ashx";

    private final BrokerServer server;
    private final Store store;
    private final JsonObject seed;
    /** Uploaded images of each application: OnlineID to function number to JPEG bytes. */
    public final Map<String, Map<String, byte[]>> images = new ConcurrentHashMap<>();

    FuturesService(BrokerServer server) {
        this.server = server;
        this.store = server.store;
        this.seed = store.seed.getAsJsonObject("futures");
        server.route("Service/S0031.ashx", true, this::qualification);
        server.route("Service/S0030.ashx", true, this::onlineId);
        server.route("Service/S0047.ashx", true, this::status);
        server.route("Service/S04102.ashx", true, this::basicData);
        server.route("Service/S0043.ashx", true, call -> saved(call, "asset"));
        server.route("Service/S0053.ashx", true, this::securities);
        server.route("Service/S0045.ashx", true, this::options);
        server.route("Service/S06001.ashx", true, this::profileOptions);
        server.route("Service/S0056.ashx", true, this::seller);
        server.route("Service/S0048.ashx", true, this::updateStatus);
        server.route("Service/S0032.ashx", true, this::upload);
        server.route("Service/S0033.ashx", true, this::image);
        server.route("Service/S0034.ashx", true, this::deleteImage);
        server.route("Service/S0035.ashx", true, this::imageList);
        server.route("Service/S0055.ashx", true, call -> saved(call, "bankBook"));
        server.route("Service/S0054.ashx", true, this::saveBankBook);
        server.route("Service/S0046.ashx", true, this::custStatus);
        server.route("Service/S0039.ashx", true, this::pdfLink);
        server.route("Form/Futures/PDF/*", false, this::pdf);
        server.program(GATEWAY, false, "/ISS/OpenAccount/Futures/S04002", this::signedProfile);
        server.program(GATEWAY, false, "/ISS/OpenAccount/Futures/S04201", this::signedAssets);
        server.program(GATEWAY, false, "/ISS/OpenAccount/Futures/S04401", this::signedAgreement);
        server.program(GATEWAY, false, "/ISS/OpenAccount/Futures/S05201", this::signedPdf);
        for (JsonElement a : seed.getAsJsonArray("applications")) {
            JsonObject application = server.members.futures(text(a.getAsJsonObject(), "idno"));
            for (Map.Entry<String, JsonElement> field : a.getAsJsonObject().entrySet()) {
                application.add(field.getKey(), field.getValue().deepCopy());
            }
            open(application);
        }
    }

    private static String today(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    /** Gives the application its OnlineID and status 0 on first use. */
    private JsonObject open(JsonObject application) {
        synchronized (this) {
            if (text(application, "onlineid").isEmpty()) {
                application.addProperty("onlineid", "F" + (700001 + images.size()));
                images.put(text(application, "onlineid"), new ConcurrentHashMap<>());
                if (!application.has("status")) {
                    application.addProperty("status", 0);
                }
                application.addProperty("createDate", today("yyyy/MM/dd"));
            }
        }
        return application;
    }

    /** The futures application with this OnlineID, or null. */
    public JsonObject byOnlineId(String onlineId) {
        for (JsonObject application : store.applications("futures").values()) {
            if (!onlineId.isEmpty() && text(application, "onlineid").equalsIgnoreCase(onlineId.trim())) {
                return application;
            }
        }
        return null;
    }

    private static int status(JsonObject application) {
        return application.has("status") ? application.get("status").getAsInt() : 0;
    }

    /**
     * The broker's staff: a reviewed application (status 10-12) gets its opening PDF (20), and
     * one whose PDF was signed (25-29) is opened (30). Returns the new status, or -1 when the
     * application is not waiting on the staff.
     */
    public int review(String idno) {
        JsonObject application = store.applications("futures").get(idno.trim().toUpperCase());
        int status = application == null ? -1 : status(application);
        if (status >= 10 && status <= 12) {
            application.addProperty("status", 20);
        } else if (status >= 25 && status <= 29) {
            application.addProperty("status", 30);
        } else {
            return -1;
        }
        server.print("futures staff: " + idno + " status " + status + " -> " + status(application));
        return status(application);
    }

    // ---- pre-wizard ----

    private Reply qualification(Call call) {
        String id = call.get("idno").trim().toUpperCase();
        if (!id.matches("[A-Z][12]\\d{8}")) {
            return rcode("001", "身分證字號格式錯誤");
        }
        JsonObject customer = store.customer(id);
        if (customer != null) {
            for (JsonElement a : customer.getAsJsonArray("accounts")) {
                if (text(a.getAsJsonObject(), "market").equals("002")) {
                    return rcode("002", "您已是本公司期貨客戶，無須線上開戶");
                }
            }
        }
        return rcode("000", "");
    }

    private Reply onlineId(Call call) {
        JsonObject application = store.applications("futures").get(call.get("idno").trim().toUpperCase());
        if (application == null || text(application, "password").isEmpty()) {
            return rcode("001", "查無線上開戶密碼");
        }
        return rcode("000", text(open(application), "onlineid"));
    }

    private Reply status(Call call) {
        JsonObject application = byOnlineId(call.get("onlineid"));
        return application == null ? rcode("001", "查無開戶資料") : rcode("000", String.valueOf(status(application)));
    }

    /** The fields of the futures basic data (OutputData_custBasicData). */
    private static final String[] BASIC_FIELDS = {"IDNO", "Name", "OnlineID", "Birthday", "JobTitle", "MailADDR", "Email",
        "NativeADDR", "Mobile", "HomeTEL", "OfficeTEL", "TradeBillPostFlag", "Gender", "NativeZIP", "OfficeName", "MailZIP",
        "Occupation", "OpenReason", "IntroName", "IntroCountryID", "BillWay", "OccupationOther", "EducationOther", "BillWayOther",
        "Education", "OfficePost", "UrgentContact", "UrgentContactMobile", "UrgentContactRelation", "UrgentContactTEL", "EOutMoney",
        "ETrade", "WarnWay", "WarnWayOther", "WarnEmail", "CountryID", "WarnPostFlag"};

    /** The applicant's basic data: what S04002 stored, else what the broker knows of the person. */
    private JsonObject basic(JsonObject application) {
        if (application.has("basic")) {
            return application.getAsJsonObject("basic");
        }
        String id = text(application, "idno");
        JsonObject person = store.person(id);
        JsonObject basic = new JsonObject();
        for (String field : BASIC_FIELDS) {
            basic.addProperty(field, "");
        }
        basic.addProperty("IDNO", id);
        basic.addProperty("OnlineID", text(application, "onlineid"));
        basic.addProperty("Name", text(person, "name"));
        basic.addProperty("Birthday", text(person, "birthday"));
        basic.addProperty("Email", text(person, "email"));
        basic.addProperty("Mobile", text(application, "mobile").isEmpty() ? text(person, "mobile") : text(application, "mobile"));
        basic.addProperty("Gender", id.substring(1, 2));
        return basic;
    }

    private Reply basicData(Call call) {
        JsonObject application = byOnlineId(call.get("onlineid"));
        if (application == null) {
            return rcode("001", "查無開戶資料");
        }
        JsonArray result = new JsonArray();
        result.add(basic(application));
        return rcode("000", result.toString());
    }

    /** What the application keeps under the name (the asset data, the bank book), as a list of one or none. */
    private Reply saved(Call call, String name) {
        JsonObject application = byOnlineId(call.get("onlineid"));
        if (application == null) {
            return rcode("001", "查無開戶資料");
        }
        JsonArray result = new JsonArray();
        if (application.has(name)) {
            result.add(application.get(name));
        }
        return rcode("000", result.toString());
    }

    /** The securities accounts of an existing customer, with the branch's seller. */
    private Reply securities(Call call) {
        JsonObject customer = store.customer(call.get("idno"));
        JsonArray result = new JsonArray();
        if (customer != null) {
            for (JsonElement a : customer.getAsJsonArray("accounts")) {
                JsonObject account = a.getAsJsonObject();
                if (text(account, "market").equals("001")) {
                    JsonObject row = new JsonObject();
                    row.addProperty("CustID", text(customer, "id"));
                    row.addProperty("CustName", text(customer, "name"));
                    row.addProperty("Birthday", Integer.parseInt(text(customer, "birthday")));
                    row.addProperty("TELMobile", text(customer, "mobile"));
                    row.addProperty("EMail", text(customer, "email"));
                    row.addProperty("Acno", Integer.parseInt(text(account, "acno")));
                    row.addProperty("UnitName", text(account, "unitName"));
                    row.addProperty("SellerName", text(seed.getAsJsonObject("sellers"), text(account, "unit")));
                    result.add(row);
                }
            }
        }
        return rcode("000", result.toString());
    }

    private static JsonObject ddl(String item, String key, String value, String parent) {
        JsonObject row = new JsonObject();
        row.addProperty("DDL_ITEM", item);
        row.addProperty("DDL_KEY", key);
        row.addProperty("DDL_VALUE", value);
        row.addProperty("DDL_PARENT", parent);
        return row;
    }

    /** The option lists by function: cities, branches, visit times, profile lists, banks, bank branches. */
    private Reply options(Call call) {
        JsonArray result = new JsonArray();
        String function = call.get("function");
        switch (function) {
            case "1":
            case "2":
                Map<String, String> cities = new LinkedHashMap<>();
                for (JsonElement b : store.list("brokerBranches")) {
                    JsonObject branch = b.getAsJsonObject();
                    if (text(branch, "unit").startsWith("F")) {
                        continue;
                    }
                    if (function.equals("2")) {
                        result.add(ddl(text(branch, "name"), text(branch, "unit"), text(branch, "unit"), text(branch, "city")));
                    } else if (cities.put(text(branch, "city"), text(branch, "city")) == null) {
                        result.add(ddl(text(branch, "city"), text(branch, "city"), text(branch, "city"), ""));
                    }
                }
                break;
            case "11":
                for (JsonElement b : store.list("banks")) {
                    JsonObject row = new JsonObject();
                    row.addProperty("BNKX_UNIT", text(b.getAsJsonObject(), "code"));
                    row.addProperty("BNKX_FULL_NAME", text(b.getAsJsonObject(), "name"));
                    result.add(row);
                }
                break;
            case "12":
                JsonObject bank = bank(call.get("BankCode"));
                if (bank == null) {
                    return rcode("001", "查無此銀行");
                }
                for (JsonElement b : bank.getAsJsonArray("branches")) {
                    JsonObject row = new JsonObject();
                    row.addProperty("BNKX_UNIT", text(bank, "code"));
                    row.addProperty("BNKX_BRANCH", text(b.getAsJsonObject(), "code"));
                    row.addProperty("BNKX_FULL_NAME", text(b.getAsJsonObject(), "name"));
                    result.add(row);
                }
                break;
            default:
                JsonArray list = seed.getAsJsonObject("lists").getAsJsonArray(function);
                if (list == null) {
                    return rcode("001", "查無此選單");
                }
                for (JsonElement pair : list) {
                    result.add(ddl(pair.getAsJsonArray().get(0).getAsString(), pair.getAsJsonArray().get(0).getAsString(),
                            pair.getAsJsonArray().get(1).getAsString(), ""));
                }
        }
        return rcode("000", result.toString());
    }

    private JsonObject bank(String code) {
        for (JsonElement b : store.list("banks")) {
            if (text(b.getAsJsonObject(), "code").equals(code)) {
                return b.getAsJsonObject();
            }
        }
        return null;
    }

    /** Pairs [code, name] of the seed as rows {codeField, nameField}, in a JSON string. */
    private String rows(String list, String codeField, String nameField) {
        JsonArray rows = new JsonArray();
        for (JsonElement pair : seed.getAsJsonArray(list)) {
            JsonObject row = new JsonObject();
            row.addProperty(codeField, pair.getAsJsonArray().get(0).getAsString());
            row.addProperty(nameField, pair.getAsJsonArray().get(1).getAsString());
            rows.add(row);
        }
        return rows.toString();
    }

    /** Countries, occupations and job titles, each list a JSON string (Module1-3). */
    JsonObject profileLists() {
        JsonObject lists = new JsonObject();
        lists.addProperty("Module1", rows("countries", "MID_ID_NO_1", "MID_ID_NAME"));
        lists.addProperty("Module2", store.seed.getAsJsonObject("garsarex").getAsJsonArray("occupations").toString());
        lists.addProperty("Module3", store.seed.getAsJsonObject("garsarex").getAsJsonArray("positions").toString());
        return lists;
    }

    /** S06001: the profile's lists; function 3 asks for the trust profile's. */
    private Reply profileOptions(Call call) {
        if (call.get("function").equals("3")) {
            return server.trust.options(call);
        }
        return rcode("000", profileLists().toString());
    }

    private Reply seller(Call call) {
        JsonObject application = byOnlineId(call.get("onlineid"));
        if (application == null) {
            return rcode("001", "查無開戶資料");
        }
        String ibno = call.get("IBNO");
        boolean known = ibno.equals("000") || ibno.equals("002");
        for (JsonElement b : store.list("brokerBranches")) {
            known |= text(b.getAsJsonObject(), "unit").equals(ibno);
        }
        if (!known) {
            return rcode("002", "查無此分公司");
        }
        if (call.get("IsDesignateSeller").equals("1") && call.get("SellerNo").isEmpty() && call.get("SellerNote").isEmpty()) {
            return rcode("003", "請輸入營業員代號或名稱");
        }
        for (String field : new String[] {"IBNO", "IsDesignateSeller", "SellerNo", "SellerNote", "contacttime"}) {
            application.addProperty(field, call.get(field));
        }
        return rcode("000", "");
    }

    // ---- status ----

    /** What must be on file before the applicant may move the application to a status. */
    private String missing(JsonObject application, int status) {
        Map<String, byte[]> stored = images.get(text(application, "onlineid"));
        switch (status) {
            case 1:
                return application.has("IBNO") ? null : "請先設定開戶分公司";
            case 2:
                return stored.keySet().containsAll(java.util.Arrays.asList("1", "2", "3")) ? null : "請先上傳身分證件";
            case 3:
                return application.has("bankBook") && stored.containsKey("4") ? null : "請先上傳出入金存摺";
            case 4:
                return application.has("basic") && application.has("asset") ? null : "請先完成基本資料";
            case 5:
                return application.has("agreement") ? null : "請先簽署同意書";
            case 10:
                return stored.containsKey("6") ? null : "請先上傳授權照片";
            case 25:
                return application.has("pdfSigned") ? null : "請先簽署開戶文件";
            default:
                return "不可設定此狀態";
        }
    }

    private Reply updateStatus(Call call) {
        JsonObject application = byOnlineId(call.get("onlineid"));
        if (application == null) {
            return rcode("001", "查無開戶資料");
        }
        int from = status(application);
        int to;
        try {
            to = Integer.parseInt(call.get("status"));
        } catch (NumberFormatException e) {
            return rcode("002", "狀態錯誤");
        }
        if (to == from) {
            return rcode("000", "");
        }
        Map<Integer, Integer> next = Map.of(0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 10, 20, 25);
        boolean allowed = from == 18 ? to == 2 || to == 3 || to == 4 || to == 10 : next.get(from) != null && next.get(from) == to;
        if (!allowed) {
            return rcode("003", "目前狀態" + from + "不可變更為" + to);
        }
        String missing = missing(application, to);
        if (missing != null) {
            return rcode("004", missing);
        }
        application.addProperty("status", to);
        return rcode("000", "");
    }

    // ---- images ----

    private Reply upload(Call call) {
        JsonObject application = byOnlineId(call.get("onlineid"));
        String function = call.get("function");
        if (application == null) {
            return rcode("001", "查無開戶資料");
        }
        if (!function.matches("[1-7]")) {
            return rcode("002", "圖片類別錯誤");
        }
        byte[] image = call.jpeg();
        if (image == null) {
            return rcode("003", "請上傳JPEG照片");
        }
        images.get(text(application, "onlineid")).put(function, image);
        return rcode("000", "");
    }

    private Reply image(Call call) {
        JsonObject application = byOnlineId(call.get("onlineid"));
        byte[] image = application == null ? null : images.get(text(application, "onlineid")).get(call.get("function"));
        return image == null ? Reply.notFound() : Reply.bytes(image, "image/jpeg");
    }

    private Reply deleteImage(Call call) {
        JsonObject application = byOnlineId(call.get("onlineid"));
        if (application == null) {
            return rcode("001", "查無開戶資料");
        }
        images.get(text(application, "onlineid")).remove(call.get("function"));
        return rcode("000", "");
    }

    private Reply imageList(Call call) {
        JsonObject application = byOnlineId(call.get("onlineid"));
        if (application == null) {
            return rcode("001", "查無開戶資料");
        }
        JsonArray result = new JsonArray();
        for (String function : new TreeMap<>(images.get(text(application, "onlineid"))).keySet()) {
            JsonObject row = new JsonObject();
            row.addProperty("IMAGE_TYPE", Integer.parseInt(function));
            result.add(row);
        }
        return rcode("000", result.toString());
    }

    // ---- bank books ----

    /** Whether the bank has the branch (the post office's "0021" included). */
    private boolean branchOf(String bankCode, String branchCode) {
        JsonObject bank = bank(bankCode);
        if (bank == null) {
            return false;
        }
        for (JsonElement b : bank.getAsJsonArray("branches")) {
            if (text(b.getAsJsonObject(), "code").equals(branchCode)) {
                return true;
            }
        }
        return false;
    }

    private Reply saveBankBook(Call call) {
        JsonObject application = byOnlineId(call.get("onlineid"));
        if (application == null) {
            return rcode("001", "查無開戶資料");
        }
        if (!branchOf(call.get("OutNTDBankID"), call.get("OutNTDBankBranchID"))) {
            return rcode("002", "台幣存摺銀行或分行錯誤");
        }
        if (!call.get("OutNTDBankAccount").matches("\\d{7,16}")) {
            return rcode("003", "台幣存摺帳號錯誤");
        }
        boolean foreign = !call.get("OutFBankAccount").isEmpty() || !call.get("FBankAccountName").isEmpty();
        if (foreign && (bank(call.get("OutFBankID")) == null || !call.get("OutFBankAccount").matches("\\d{7,16}")
                || call.get("FBankAccountName").trim().isEmpty())) {
            return rcode("004", "外幣存摺資料錯誤");
        }
        JsonObject book = new JsonObject();
        for (String field : new String[] {"OutNTDBankID", "OutNTDBankBranchID", "OutNTDBankAccount", "OutFBankID",
                "OutFBankBranchID", "OutFBankAccount", "FBankAccountName"}) {
            book.addProperty(field, call.get(field));
        }
        application.add("bankBook", book);
        return rcode("000", "");
    }

    // ---- signed programs of the futures gateway ----

    /**
     * The application the signed request is for, when its TWID PKCS#7 signature verifies over
     * ID:suffix with a certificate this CA issued to that ID; else null.
     */
    private JsonObject signed(Call call, String id, String suffix) {
        JsonObject application = store.applications("futures").get(id.trim().toUpperCase());
        if (application == null || !call.get("rawdata").equals(text(application, "idno") + ":" + suffix)) {
            return null;
        }
        X509Certificate cert = server.ca.verifyPkcs7(call.get("b64p7sig"), call.get("rawdata"));
        return cert != null && CertificateAuthority.commonName(cert).equalsIgnoreCase(text(application, "idno")) ? application : null;
    }

    /** The request's fields of a form, as a record. */
    private static JsonObject fields(Call call, String... names) {
        JsonObject record = new JsonObject();
        for (String name : names) {
            record.addProperty(name, call.get(name));
        }
        return record;
    }

    private Reply signedProfile(Call call) {
        JsonObject application = signed(call, call.get("IDNO"), "FutureCustData");
        if (application == null) {
            return coded("001", "簽章驗證失敗", null);
        }
        if (!call.get("OnlineID").equals(text(application, "onlineid"))) {
            return coded("002", "開戶序號不符", null);
        }
        for (String required : new String[] {"Name", "Birthday", "Email", "NativeADDR", "MailADDR", "Occupation"}) {
            if (call.get(required).trim().isEmpty()) {
                return coded("003", "缺少欄位：" + required, null);
            }
        }
        JsonObject basic = new JsonObject();
        for (Map.Entry<String, JsonElement> e : call.object().entrySet()) {
            if (!e.getKey().matches("trantype|certtype|cn|certid|rawdata|b64p7sig|Program|clientip|source")) {
                basic.add(e.getKey(), e.getValue());
            }
        }
        application.add("basic", basic);
        return coded("000", "基本資料更新成功", null);
    }

    private Reply signedAssets(Call call) {
        JsonObject application = signed(call, call.get("idno"), "FutureAssetData");
        if (application == null) {
            return coded("001", "簽章驗證失敗", null);
        }
        if (call.get("IncomeYear").isEmpty() || call.get("AssetTotalAmt").isEmpty() || call.get("InvestSource").isEmpty()) {
            return coded("003", "請填寫資產狀況", null);
        }
        JsonObject asset = new JsonObject();
        for (Map.Entry<String, JsonElement> e : call.object().entrySet()) {
            if (!e.getKey().matches("trantype|certtype|cn|certid|rawdata|b64p7sig|Program|clientip|source|idno")) {
                asset.add(e.getKey(), e.getValue());
            }
        }
        asset.addProperty("IDNO", text(application, "idno"));
        asset.addProperty("OnlineID", text(application, "onlineid"));
        application.add("asset", asset);
        return coded("000", "資產狀況更新成功", null);
    }

    private Reply signedAgreement(Call call) {
        JsonObject application = signed(call, call.get("IDNO"), "SignAgreement");
        if (application == null || !call.get("OnlineID").equals(text(application, "onlineid"))) {
            return coded("001", "簽章驗證失敗", null);
        }
        if (!call.get("EBillMark").equals("1") || !call.get("GarsaRexMark").equals("1")) {
            return coded("002", "請同意各項同意書", null);
        }
        application.add("agreement", fields(call, "EBillMark", "IFOffsetMark", "OFOffsetMark", "GarsaRexMark"));
        return coded("000", "同意書簽署完成", null);
    }

    private Reply signedPdf(Call call) {
        JsonObject application = signed(call, call.get("idno"), "futureSignEddaAgreement");
        if (application == null || !call.get("onlineid").equals(text(application, "onlineid"))) {
            return coded("001", "簽章驗證失敗", null);
        }
        if (status(application) != 20) {
            return coded("002", "開戶文件尚未產生", null);
        }
        application.addProperty("pdfSigned", today("yyyy/MM/dd HH:mm:ss"));
        return coded("000", "開戶文件簽署完成", null);
    }

    // ---- visit, PDFs ----

    private static final Map<Integer, String> STATUS_NAMES = Map.of(0, "資料填寫中", 1, "上傳身分證件", 2, "上傳出入金存摺",
            3, "填寫基本資料", 4, "簽署同意書", 5, "上傳授權照片", 10, "審核中", 20, "開戶文件確認", 25, "開戶文件已簽署", 30, "開戶完成");

    private Reply custStatus(Call call) {
        JsonObject application = byOnlineId(call.get("onlineid"));
        if (application == null) {
            return rcode("001", "查無開戶資料");
        }
        JsonObject basic = basic(application);
        JsonObject status = new JsonObject();
        status.addProperty("Name", text(basic, "Name"));
        status.addProperty("IDNO", text(application, "idno"));
        status.addProperty("IBNO", text(application, "IBNO"));
        status.addProperty("OnlineStatus", String.valueOf(status(application)));
        status.addProperty("STATUS_NAME", STATUS_NAMES.getOrDefault(status(application), "處理中"));
        status.addProperty("PDFCheckFlag", status(application) >= 20 ? "Y" : "N");
        status.addProperty("CreateDate", text(application, "createDate"));
        status.addProperty("CRSPDF", application.has("basic") ? "Y" : "N");
        return rcode("000", status.toString());
    }

    private Reply pdfLink(Call call) {
        JsonObject application = byOnlineId(call.get("onlineid"));
        if (application == null || status(application) < 20) {
            return rcode("001", "開戶文件尚未產生");
        }
        return rcode("000", "Form/Futures/PDF/" + text(application, "onlineid") + ".pdf");
    }

    /** The opening PDF of an application, made from what it holds. */
    private Reply pdf(Call call) {
        String name = call.path.substring(call.path.lastIndexOf('/') + 1);
        JsonObject application = byOnlineId(name.replaceAll("(?i)\\.pdf$", ""));
        if (application == null || status(application) < 20) {
            return Reply.notFound();
        }
        JsonObject basic = basic(application);
        List<String[]> lines = new ArrayList<>();
        lines.add(new String[] {"OnlineID", text(application, "onlineid")});
        for (String field : new String[] {"IDNO", "Name", "Birthday", "Mobile", "Email", "NativeADDR", "MailADDR"}) {
            lines.add(new String[] {field, text(basic, field)});
        }
        lines.add(new String[] {"IBNO", text(application, "IBNO")});
        JsonObject book = application.getAsJsonObject("bankBook");
        lines.add(new String[] {"NTD bank", text(book, "OutNTDBankID") + "-" + text(book, "OutNTDBankBranchID") + " " + text(book, "OutNTDBankAccount")});
        JsonObject marks = application.getAsJsonObject("agreement");
        lines.add(new String[] {"Day trade TW/OS", text(marks, "IFOffsetMark") + "/" + text(marks, "OFOffsetMark")});
        return Reply.bytes(Store.pdf("Futures account opening", lines), "application/pdf");
    }

    /** The CRS statement PDF, for the applicant's own signed request. */
    Reply crsPdf(Call call) {
        JsonObject application = store.applications("futures").get(call.get("idno").trim().toUpperCase());
        if (application == null || !call.get("onlineid").equals(text(application, "onlineid")) || !call.get("module").equals("CRS")
                || !call.get("plain").startsWith(text(application, "idno") + ":")) {
            return Reply.notFound();
        }
        X509Certificate cert = server.ca.verifyPkcs7(call.get("sign"), call.get("plain"));
        if (cert == null || !CertificateAuthority.commonName(cert).equalsIgnoreCase(text(application, "idno")) || !application.has("basic")) {
            return Reply.notFound();
        }
        JsonObject basic = basic(application);
        List<String[]> lines = new ArrayList<>();
        lines.add(new String[] {"IDNO", text(application, "idno")});
        lines.add(new String[] {"Name", text(basic, "Name")});
        lines.add(new String[] {"Country of tax residence", text(basic, "CountryID")});
        lines.add(new String[] {"Address", text(basic, "NativeADDR")});
        return Reply.bytes(Store.pdf("CRS self-certification", lines), "application/pdf");
    }
}
