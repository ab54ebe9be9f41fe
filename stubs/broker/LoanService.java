package broker;

import static broker.BrokerServer.coded;
import static broker.Store.text;

import broker.BrokerServer.Call;
import broker.BrokerServer.Reply;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Part of the broker's stand-in (see {@link BrokerServer}): the credit/loan opening of a member.
 * The loan gateway GatewayASHX.ashx (OnlineID S0008, progress S0016, the Credit programs:
 * qualification from the member's trading record, branch and services, profile, engagement,
 * investment, relations, agreements, status) and the contract PDFs of GatewayBinaryASHX.ashx
 * (S0018). Every call needs the member's login session token; the signed programs need a PKCS#1
 * signature made with the member's mobile-gateway certificate. One application per OnlineID; the
 * broker's staff approves a reviewed one with {@link #approve}.
 */
public final class LoanService {

    /** The loan gateway (on both apgateway and goplus). */
    public static final String GATEWAY = "GatewayASHX.ashx";

    private final BrokerServer server;
    private final Store store;
    private final JsonObject seed;

    LoanService(BrokerServer server) {
        this.server = server;
        this.store = server.store;
        this.seed = store.seed.getAsJsonObject("loan");
        server.program(GATEWAY, false, "/OpenAccount/S0008", this::onlineId);
        server.program(GATEWAY, false, "/OpenAccount/S0016", this::status);
        server.program(GATEWAY, false, "/OpenAccount/Credit/S0002", this::qualification);
        server.program(GATEWAY, false, "/OpenAccount/Credit/S0003", this::held);
        server.program(GATEWAY, false, "/OpenAccount/Credit/S0004", this::branches);
        server.program(GATEWAY, false, "/OpenAccount/Credit/S0005", this::choose);
        server.program(GATEWAY, false, "/OpenAccount/Credit/S0001", this::updateStatus);
        server.program(GATEWAY, false, "/OpenAccount/Credit/S0006", this::profile);
        server.program(GATEWAY, false, "/OpenAccount/Credit/S0007", this::saveProfile);
        server.program(GATEWAY, false, "/OpenAccount/Credit/S0008", this::investment);
        server.program(GATEWAY, false, "/OpenAccount/Credit/S0009", this::saveInvestment);
        server.program(GATEWAY, false, "/OpenAccount/Credit/S0010", this::relations);
        server.program(GATEWAY, false, "/OpenAccount/Credit/S0011", this::saveRelations);
        server.program(GATEWAY, false, "/OpenAccount/Credit/S0012", this::agreements);
        server.program(GATEWAY, false, "/OpenAccount/Credit/S01302", this::signAgreements);
        server.program(GATEWAY, false, "/OpenAccount/Credit/S0014", this::progress);
        server.program(GATEWAY, false, "/OpenAccount/Credit/S0015", this::newApplication);
        server.program("GatewayBinaryASHX.ashx", false, "/OpenAccount/S0018", this::contract);
    }

    private static String now(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    /** The member's trading record and profile as the broker keeps them (seed "loan"."members"). */
    private JsonObject record(String id) {
        JsonObject record = seed.getAsJsonObject("members").getAsJsonObject(id);
        return record == null ? new JsonObject() : record;
    }

    /** The member the session token belongs to, when it is the ID the request names; else null. */
    private JsonObject member(Call call) {
        String id = call.get("idno").trim().toUpperCase();
        String token = call.get("token").replace("{", "").replace("}", "");
        return id.equals(store.sessions.get(token)) ? store.customer(id) : null;
    }

    /** The member's application named by the request's onlineid, or null. */
    private JsonObject application(Call call, JsonObject member) {
        JsonObject application = store.applications("loan").get(call.get("onlineid").trim());
        return member != null && application != null && text(application, "idno").equals(text(member, "id")) ? application : null;
    }

    private static int status(JsonObject application) {
        return application.get("status").getAsInt();
    }

    private JsonObject create(String id) {
        synchronized (store) {
            Map<String, JsonObject> applications = store.applications("loan");
            JsonObject application = new JsonObject();
            String onlineId = "L" + (800001 + applications.size());
            application.addProperty("onlineid", onlineId);
            application.addProperty("idno", id);
            application.addProperty("status", 0);
            application.addProperty("createDate", now("yyyy/MM/dd HH:mm:ss"));
            applications.put(onlineId, application);
            return application;
        }
    }

    /** A list reply: Message = the rows as a JSON array string. */
    private static Reply rows(JsonElement... rows) {
        JsonArray array = new JsonArray();
        for (JsonElement row : rows) {
            if (row != null) {
                array.add(row);
            }
        }
        return coded("000", array.toString(), null);
    }

    private static final Reply NO_SESSION = coded("002", "登入逾時，請重新登入", null);
    private static final Reply NO_APPLICATION = coded("003", "查無申請資料", null);

    /**
     * The staff approves a reviewed application (status 10/11): status 30 with the limits of the
     * services applied for, graded by the assets the applicant declared. Returns the new status,
     * or -1 when the member has no application waiting.
     */
    public int approve(String idno) {
        for (JsonObject application : store.applications("loan").values()) {
            int status = status(application);
            if (text(application, "idno").equalsIgnoreCase(idno.trim()) && (status == 10 || status == 11)) {
                JsonObject choice = application.getAsJsonObject("qualification");
                int grade = Math.max(1, Integer.parseInt("0" + text(application.getAsJsonObject("investment"), "AssetAll")));
                application.addProperty("CreditLimit", text(choice, "isCredit").equals("1") ? String.valueOf(50 * grade) : "");
                application.addProperty("SBLLimit", text(choice, "issbl").equals("1") ? String.valueOf(30 * grade) : "");
                application.addProperty("AnyLimit", text(choice, "isany").equals("1") ? String.valueOf(20 * grade) : "");
                application.addProperty("status", 30);
                server.print("loan staff: " + idno + " " + text(application, "onlineid") + " status " + status + " -> 30");
                return 30;
            }
        }
        return -1;
    }

    // ---- opening ----

    private Reply onlineId(Call call) {
        String id = call.get("idno").trim().toUpperCase();
        if (store.customer(id) == null) {
            return coded("001", "非本公司客戶", null);
        }
        if (member(call) == null) {
            return NO_SESSION;
        }
        JsonObject current = null;
        for (JsonObject application : store.applications("loan").values()) {
            if (text(application, "idno").equals(id) && (current == null
                    || text(application, "onlineid").compareTo(text(current, "onlineid")) > 0)) {
                current = application;
            }
        }
        return coded("000", text(current == null ? create(id) : current, "onlineid"), null);
    }

    private Reply status(Call call) {
        JsonObject application = application(call, member(call));
        return application == null ? NO_APPLICATION : coded("000", String.valueOf(status(application)), null);
    }

    // ---- qualification ----

    /** Y/N of the member's trading record: opened three months ago, 10 orders, NT$250,000 traded. */
    private JsonObject flags(JsonObject member) {
        JsonObject record = record(text(member, "id"));
        Calendar threeMonths = Calendar.getInstance();
        threeMonths.add(Calendar.MONTH, -3);
        String opened = text(record, "opened");
        JsonObject flags = new JsonObject();
        flags.addProperty("OPEN_YMD", opened);
        flags.addProperty("OpenThreeMonth", !opened.isEmpty()
                && opened.compareTo(new SimpleDateFormat("yyyyMMdd").format(threeMonths.getTime())) <= 0 ? "Y" : "N");
        flags.addProperty("TAMT", text(record, "amount"));
        flags.addProperty("ISTAMT", record.has("amount") && record.get("amount").getAsLong() >= 250000 ? "Y" : "N");
        flags.addProperty("TransCut", text(record, "orders"));
        flags.addProperty("ISTransCut", record.has("orders") && record.get("orders").getAsInt() >= 10 ? "Y" : "N");
        flags.addProperty("ISEmp", text(record, "employee").equals("Y") ? "Y" : "N");
        flags.addProperty("IDNOF", text(member, "id"));
        return flags;
    }

    private Reply qualification(Call call) {
        JsonObject member = member(call);
        return member == null ? NO_SESSION : rows(flags(member));
    }

    private static final String[] SERVICES = {"", "信用交易", "有價證券借貸", "不限用途款項借貸"};

    /** The credit services the member holds: the seed's, and those of approved applications. */
    private Reply held(Call call) {
        JsonObject member = member(call);
        if (member == null) {
            return NO_SESSION;
        }
        List<JsonElement> rows = new ArrayList<>();
        JsonObject record = record(text(member, "id"));
        if (record.has("held")) {
            for (JsonElement h : record.getAsJsonArray("held")) {
                rows.add(h);
            }
        }
        for (JsonObject application : store.applications("loan").values()) {
            JsonObject choice = application.getAsJsonObject("qualification");
            if (text(application, "idno").equals(text(member, "id")) && status(application) >= 30) {
                String[] marks = {"", text(choice, "isCredit"), text(choice, "issbl"), text(choice, "isany")};
                for (int service = 1; service <= 3; service++) {
                    if (marks[service].equals("1")) {
                        JsonObject row = new JsonObject();
                        row.addProperty("BUSID", String.valueOf(service));
                        row.addProperty("BUS", SERVICES[service]);
                        row.addProperty("IX_UNIT", text(choice, "unit"));
                        row.addProperty("IX_ACNO", text(choice, "acno"));
                        row.addProperty("UnitName", unitName(member, text(choice, "unit")));
                        rows.add(row);
                    }
                }
            }
        }
        return rows(rows.toArray(new JsonElement[0]));
    }

    private static String unitName(JsonObject member, String unit) {
        for (JsonElement a : member.getAsJsonArray("accounts")) {
            if (text(a.getAsJsonObject(), "unit").equals(unit)) {
                return text(a.getAsJsonObject(), "unitName");
            }
        }
        return "";
    }

    private Reply branches(Call call) {
        JsonObject member = member(call);
        if (member == null) {
            return NO_SESSION;
        }
        List<JsonElement> rows = new ArrayList<>();
        for (JsonElement a : member.getAsJsonArray("accounts")) {
            JsonObject account = a.getAsJsonObject();
            if (text(account, "market").equals("001")) {
                JsonObject row = new JsonObject();
                row.addProperty("CustID", text(member, "id"));
                row.addProperty("UnitName", text(account, "unitName"));
                row.addProperty("Birthday", text(member, "birthday"));
                row.addProperty("IsPerson", "Y");
                row.addProperty("I_UNIT", text(account, "unit"));
                row.addProperty("I_ACNO", text(account, "acno"));
                rows.add(row);
            }
        }
        return rows(rows.toArray(new JsonElement[0]));
    }

    /** The services, branch and contact time chosen, checked against the trading record and the age. */
    private Reply choose(Call call) {
        JsonObject member = member(call);
        JsonObject application = application(call, member);
        if (application == null) {
            return member == null ? NO_SESSION : NO_APPLICATION;
        }
        boolean account = false;
        for (JsonElement a : member.getAsJsonArray("accounts")) {
            account |= text(a.getAsJsonObject(), "market").equals("001") && text(a.getAsJsonObject(), "unit").equals(call.get("unit"))
                    && text(a.getAsJsonObject(), "acno").equals(call.get("acno"));
        }
        if (!account) {
            return coded("004", "查無此證券帳號", null);
        }
        JsonObject flags = flags(member);
        String credit = call.get("isCredit"), sbl = call.get("issbl"), any = call.get("isany");
        if (!credit.equals("1") && !sbl.equals("1") && !any.equals("1")) {
            return coded("005", "請選擇至少一項服務", null);
        }
        boolean qualified = text(flags, "OpenThreeMonth").equals("Y") && text(flags, "ISTransCut").equals("Y")
                && text(flags, "ISTAMT").equals("Y");
        if (credit.equals("1") && !qualified) {
            return coded("006", "尚未符合條件做信用開戶", null);
        }
        if (text(flags, "ISEmp").equals("Y") && (sbl.equals("1") || any.equals("1"))) {
            return coded("007", "98戶不能開有價證券借貸或不限用途款項借貸", null);
        }
        Calendar adult = Calendar.getInstance();
        adult.add(Calendar.YEAR, -20);
        if (text(member, "birthday").compareTo(new SimpleDateFormat("yyyyMMdd").format(adult.getTime())) > 0) {
            return coded("008", "資格不符：您尚未滿20足歲", null);
        }
        JsonObject choice = new JsonObject();
        for (String field : new String[] {"unit", "acno", "isCredit", "issbl", "isany", "contacttime"}) {
            choice.addProperty(field, call.get(field));
        }
        application.add("qualification", choice);
        return coded("000", "資料新增成功", null);
    }

    // ---- status ----

    private static final Map<Integer, String> STATUS_NAMES = Map.of(0, "資格審核", 1, "填寫資料", 2, "簽署同意書",
            10, "審核中", 30, "開戶完成");

    private Reply updateStatus(Call call) {
        JsonObject member = member(call);
        JsonObject application = application(call, member);
        if (application == null) {
            return member == null ? NO_SESSION : NO_APPLICATION;
        }
        int from = status(application);
        int to;
        try {
            to = Integer.parseInt(call.get("status"));
        } catch (NumberFormatException e) {
            return coded("004", "狀態錯誤", null);
        }
        String missing;
        if (to == 1 && from == 0) {
            missing = application.has("qualification") ? null : "請先完成資格審核";
        } else if (to == 2 && (from == 1 || from == 18)) {
            missing = application.has("profile") && application.has("investment") && application.has("relations") ? null : "請先完成基本資料";
        } else if (to == 10 && from == 2) {
            missing = application.has("agreement") ? null : "請先簽署同意書";
        } else {
            missing = to == from ? null : "目前狀態" + from + "不可變更為" + to;
        }
        if (missing != null) {
            return coded("005", missing, null);
        }
        application.addProperty("status", to);
        return coded("000", "狀態更新成功", null);
    }

    // ---- signed data ----

    /**
     * The member's application when the request is signed (PKCS#1, rawdata "ID_NotifyCustData")
     * with the member's activated mobile-gateway certificate and the application is at one of
     * the statuses; else a reply that says why.
     */
    private Object signed(Call call, int... statuses) {
        JsonObject member = member(call);
        JsonObject application = application(call, member);
        if (application == null) {
            return member == null ? NO_SESSION : NO_APPLICATION;
        }
        JsonObject cert = server.members.certificates.get(text(member, "id"));
        if (cert == null || !"1".equals(text(cert, "activated")) || !CertificateAuthority.sameSerial(text(cert, "serial"), call.get("certid"))
                || !call.get("rawdata").equals(text(member, "id") + "_NotifyCustData")
                || !server.ca.verify(call.get("certid"), call.get("rawdata"), call.get("b64p7sig"))) {
            return coded("006", "憑證驗章失敗", null);
        }
        for (int status : statuses) {
            if (status(application) == status) {
                return application;
            }
        }
        return coded("007", "目前狀態不可變更資料", null);
    }

    /** The request's fields, without the signature and the envelope. */
    private static JsonObject data(Call call) {
        JsonObject data = new JsonObject();
        for (Map.Entry<String, JsonElement> e : call.object().entrySet()) {
            if (!e.getKey().matches("(?i)cn|certid|certtype|rawdata|b64p7sig|token|clientip|source|Program|trantype")) {
                data.add(e.getKey(), e.getValue());
            }
        }
        return data;
    }

    private Reply profile(Call call) {
        JsonObject member = member(call);
        JsonObject application = application(call, member);
        if (application == null) {
            return member == null ? NO_SESSION : NO_APPLICATION;
        }
        JsonObject record = record(text(member, "id"));
        JsonObject saved = application.getAsJsonObject("profile");
        JsonObject choice = application.getAsJsonObject("qualification");
        JsonObject row = new JsonObject();
        row.addProperty("TDATE", now("yyyyMMdd"));
        row.addProperty("I_UNIT", text(choice, "unit"));
        row.addProperty("I_ACNO", text(choice, "acno"));
        row.addProperty("UnitName", unitName(member, text(choice, "unit")));
        row.addProperty("I_NAME", saved != null ? text(saved, "name") : text(member, "name"));
        row.addProperty("EMAIL", saved != null ? text(saved, "email") : text(member, "email"));
        row.addProperty("CH_CELL_PHONE", saved != null ? text(saved, "mobile") : text(member, "mobile"));
        row.addProperty("IN_MAIL_CODE", saved != null ? text(saved, "zip") : text(record, "zip"));
        row.addProperty("IN_ADDRESS", saved != null ? text(saved, "address") : text(record, "address"));
        row.addProperty("I_OCCUPATION", saved != null ? text(saved, "job") : text(record, "occupation"));
        row.addProperty("JOB_OTHER", saved != null ? text(saved, "jobOther") : "");
        row.addProperty("IV_TEL_HOME_CODE", (saved != null ? text(saved, "homecode") : text(record, "homeCode")).replaceFirst("^0", ""));
        row.addProperty("IV_TEL_HOME", saved != null ? text(saved, "home") : text(record, "home"));
        row.addProperty("IV_TEL_OFFICE_CODE", (saved != null ? text(saved, "officecode") : text(record, "officeCode")).replaceFirst("^0", ""));
        row.addProperty("IV_TEL_OFFICE", saved != null ? text(saved, "office") : text(record, "office"));
        row.addProperty("IV_TEL_OFFICE_EXT", saved != null ? text(saved, "officeext") : "");
        row.addProperty("CH_INTRO_NAME", saved != null ? text(saved, "emgname") : "");
        row.addProperty("CH_INTRO_TEL_CODE", saved != null ? text(saved, "emgtelcode") : "");
        row.addProperty("CH_INTRO_TEL", saved != null ? text(saved, "emgtel") : "");
        return rows(row);
    }

    private Reply saveProfile(Call call) {
        Object signed = signed(call, 1, 18);
        if (signed instanceof Reply) {
            return (Reply) signed;
        }
        for (String required : new String[] {"name", "mobile", "email", "zip", "address", "job"}) {
            if (call.get(required).trim().isEmpty()) {
                return coded("008", "缺少欄位：" + required, null);
            }
        }
        if (!call.get("changelimitmark").equals("1")) {
            return coded("009", "請同意電子憑證變更資料保管劃撥帳戶約定書", null);
        }
        ((JsonObject) signed).add("profile", data(call));
        return coded("000", "基本資料上傳成功", null);
    }

    private Reply investment(Call call) {
        JsonObject member = member(call);
        JsonObject application = application(call, member);
        if (application == null) {
            return member == null ? NO_SESSION : NO_APPLICATION;
        }
        return rows(application.get("investment"));
    }

    private Reply saveInvestment(Call call) {
        Object signed = signed(call, 1, 18);
        if (signed instanceof Reply) {
            return (Reply) signed;
        }
        for (String required : new String[] {"IncomeReason", "IncomeCondition", "AssetYear", "AssetAll", "ExpExperience"}) {
            if (call.get(required).trim().isEmpty()) {
                return coded("008", "缺少欄位：" + required, null);
            }
        }
        ((JsonObject) signed).add("investment", data(call));
        return coded("000", "徵信資料上傳成功", null);
    }

    private Reply relations(Call call) {
        JsonObject member = member(call);
        JsonObject application = application(call, member);
        if (application == null) {
            return member == null ? NO_SESSION : NO_APPLICATION;
        }
        List<JsonElement> rows = new ArrayList<>();
        JsonArray saved = application.getAsJsonArray("relations");
        for (int i = 0; saved != null && i < saved.size(); i++) {
            JsonObject relation = saved.get(i).getAsJsonObject();
            JsonObject row = new JsonObject();
            row.addProperty("Seq", text(relation, "Seq"));
            row.addProperty("CustName", text(relation, "relationname"));
            row.addProperty("IDNO", text(relation, "relationidno"));
            row.addProperty("Relation", text(relation, "relationtype"));
            rows.add(row);
        }
        return rows(rows.toArray(new JsonElement[0]));
    }

    private Reply saveRelations(Call call) {
        Object signed = signed(call, 1, 18);
        if (signed instanceof Reply) {
            return (Reply) signed;
        }
        JsonElement relations = call.object().get("relations");
        JsonArray kept = new JsonArray();
        for (JsonElement r : relations == null || !relations.isJsonArray() ? new JsonArray() : relations.getAsJsonArray()) {
            JsonObject relation = r.getAsJsonObject();
            if (text(relation, "relationname").isEmpty()) {
                continue;
            }
            String id = text(relation, "relationidno").toUpperCase();
            if (!id.matches("[A-Z][12]\\d{8}") || id.equals(call.get("idno").toUpperCase())) {
                return coded("008", "關係人身分證字號錯誤：" + id, null);
            }
            kept.add(relation);
        }
        ((JsonObject) signed).add("relations", kept);
        return coded("000", "關係人資料上傳成功", null);
    }

    private Reply agreements(Call call) {
        JsonObject member = member(call);
        JsonObject application = application(call, member);
        if (application == null) {
            return member == null ? NO_SESSION : NO_APPLICATION;
        }
        JsonObject choice = application.getAsJsonObject("qualification");
        JsonObject marks = application.getAsJsonObject("agreement");
        JsonObject row = new JsonObject();
        row.addProperty("IsCredit", text(choice, "isCredit").equals("1") ? "1" : "0");
        row.addProperty("IsSBL", text(choice, "issbl").equals("1") ? "1" : "0");
        row.addProperty("IsAny", text(choice, "isany").equals("1") ? "1" : "0");
        for (String mark : new String[] {"CreditMark", "SBLMark", "AnyMark"}) {
            row.addProperty(mark, marks == null ? "0" : text(marks, mark));
        }
        return rows(row);
    }

    private Reply signAgreements(Call call) {
        Object signed = signed(call, 2, 18);
        if (signed instanceof Reply) {
            return (Reply) signed;
        }
        JsonObject choice = ((JsonObject) signed).getAsJsonObject("qualification");
        String[][] services = {{"isCredit", "CreditMark"}, {"issbl", "SBLMark"}, {"isany", "AnyMark"}};
        for (String[] service : services) {
            if (text(choice, service[0]).equals("1") && !call.get(service[1]).equals("1")) {
                return coded("008", "請同意所申請服務之契約", null);
            }
        }
        ((JsonObject) signed).add("agreement", data(call));
        return coded("000", "同意書簽署完成", null);
    }

    private Reply progress(Call call) {
        JsonObject member = member(call);
        JsonObject application = application(call, member);
        if (application == null) {
            return member == null ? NO_SESSION : NO_APPLICATION;
        }
        JsonObject choice = application.getAsJsonObject("qualification");
        int status = status(application);
        JsonObject row = new JsonObject();
        row.addProperty("IDNO", text(member, "id"));
        row.addProperty("OnlineID", text(application, "onlineid"));
        row.addProperty("Name", text(member, "name"));
        row.addProperty("OnlineStatus", String.valueOf(status));
        row.addProperty("STATUS_NAME", STATUS_NAMES.getOrDefault(status, "處理中"));
        row.addProperty("UNIT_NAME", unitName(member, text(choice, "unit")));
        row.addProperty("CreateDate", text(application, "createDate"));
        for (String limit : new String[] {"CreditLimit", "SBLLimit", "AnyLimit"}) {
            row.addProperty(limit, text(application, limit));
        }
        row.addProperty("LendLimit", "");
        String id = text(application, "onlineid");
        row.addProperty("pdfCredit", (status >= 30 && !text(application, "CreditLimit").isEmpty() ? "Y;" : "N;") + id);
        row.addProperty("pdfSBL", (status >= 30 && !text(application, "SBLLimit").isEmpty() ? "Y;" : "N;") + id);
        row.addProperty("pdfUnlimited", (status >= 30 && !text(application, "AnyLimit").isEmpty() ? "Y;" : "N;") + id);
        return rows(row);
    }

    private Reply newApplication(Call call) {
        JsonObject member = member(call);
        if (member == null) {
            return NO_SESSION;
        }
        for (JsonObject application : store.applications("loan").values()) {
            if (text(application, "idno").equals(text(member, "id")) && status(application) < 30) {
                return coded("004", "尚有申請中之案件", null);
            }
        }
        return coded("000", text(create(text(member, "id")), "onlineid"), null);
    }

    /** The contract of one approved service (filetype 1 credit, 2 SBL, 3 any), made from the application. */
    private Reply contract(Call call) {
        JsonObject member = member(call);
        JsonObject application = application(call, member);
        String[] limits = {"", "CreditLimit", "SBLLimit", "AnyLimit"};
        int type = call.get("filetype").matches("[123]") ? Integer.parseInt(call.get("filetype")) : 0;
        if (application == null || type == 0 || status(application) < 30 || text(application, limits[type]).isEmpty()) {
            return Reply.notFound();
        }
        JsonObject choice = application.getAsJsonObject("qualification");
        List<String[]> lines = new ArrayList<>();
        lines.add(new String[] {"OnlineID", text(application, "onlineid")});
        lines.add(new String[] {"IDNO", text(member, "id")});
        lines.add(new String[] {"Name", text(member, "name")});
        lines.add(new String[] {"Account", text(choice, "unit") + "-" + text(choice, "acno")});
        lines.add(new String[] {"Limit in 10k NTD", text(application, limits[type])});
        return Reply.bytes(Store.pdf(SERVICES[type] + " contract", lines), "application/pdf");
    }
}
