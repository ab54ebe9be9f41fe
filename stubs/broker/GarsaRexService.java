package broker;

import static broker.BrokerServer.coded;
import static broker.Store.text;

import broker.BrokerServer.Call;
import broker.BrokerServer.Reply;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Locale;

/**
 * Part of the broker's stand-in (see {@link BrokerServer}): the securities online opening
 * ("GarsaRex") on the EStock gateway and its file handlers. Each applicant has one application,
 * {@link MemberService#securities}: the identity check by SMS (MemberService's S01801/S01901) lets
 * S00101 add it with its opening password, branch and visit time; then the ID photos, the profile
 * and credit forms, the agreement and the settlement bank account are kept in it, each form signed
 * with the applicant's TWID certificate (which this server's CA issued), and the status moves
 * 1 photos, 2 profile, 3 agreement, 4 card and bank, 6 sent. The branch's review is the staff's
 * step: {@link #approve} moves a sent application to 13 (opened).
 */
public final class GarsaRexService {

    static final String GATEWAY = MemberService.ESTOCK;
    static final String EDDA = "/OpenAccount/eDDA/";
    static final String PDF_HANDLER = "EStock/ashx/GatewayBinaryPDFASHX.ashx";

    private final BrokerServer server;
    private final Store store;
    private final JsonObject seed;

    GarsaRexService(BrokerServer server) {
        this.server = server;
        this.store = server.store;
        this.seed = store.seed.getAsJsonObject("garsarex");
        server.program(GATEWAY, false, EDDA + "S02101", this::branches);
        server.program(GATEWAY, false, EDDA + "S00101", this::addAccount);
        server.program(GATEWAY, false, EDDA + "S00301", this::status);
        server.program(GATEWAY, false, EDDA + "S00701", call -> form(call, "CustData"));
        server.program(GATEWAY, false, EDDA + "S00901", call -> form(call, "CreditData"));
        server.program(GATEWAY, false, "/ISS/OpenAccount/S02001", this::options);
        server.program(GATEWAY, false, EDDA + "S00601", call -> saveForm(call, "CustData"));
        server.program(GATEWAY, false, EDDA + "S00801", call -> saveForm(call, "CreditData"));
        server.program(GATEWAY, false, EDDA + "S00201", this::changeStatus);
        server.program(GATEWAY, false, EDDA + "S01001", this::signAgreement);
        server.program(GATEWAY, false, "/iss/OpenAccount/eDDA/S03101", this::banks);
        server.program(GATEWAY, false, EDDA + "S01101", this::bankAccount);
        server.program(GATEWAY, false, EDDA + "S02801", this::delete);
        server.route("EStock/ashx/GatewayBinaryIDASHX.ashx", false, call -> image(call, "image" + call.get("ImageType")));
        server.route("EStock/ashx/GatewayASHXIDImg.ashx", false, call -> upload(call, "image" + call.get("ImageType")));
        server.route("EStock/ashx/GatewayBinaryASHX.ashx", false, call -> image(call, "bankbook"));
        server.route("EStock/ashx/GatewayASHXImg.ashx", false, call -> upload(call, "bankbook"));
        server.program(PDF_HANDLER, false, EDDA + "S02701", this::entrustLetter);
        server.program(PDF_HANDLER, false, "/OpenAccount/S0020", this::contract);
        server.program("Gateway/GatewayText.ashx", true, "/Common/Marketing/GetEncryptIDNO", this::referrals);
        server.program("EStock/ashx/SRVGWPortal.ashx", false, "/Common/Marketing/DecryptGetName", this::recommender);
    }

    // ---- the staff's step ----

    /** The branch approves a sent application (status 6): the account is opened (13) and its contract can be had. */
    public boolean approve(String id) {
        JsonObject application = store.applications("securities").get(id.trim().toUpperCase(Locale.ROOT));
        if (application == null || !"6".equals(text(application, "Status"))) {
            return false;
        }
        application.addProperty("Status", "13");
        server.print("securities opening of " + id + " approved");
        return true;
    }

    // ---- helpers ----

    private static String today() {
        return new SimpleDateFormat("yyyy/MM/dd").format(new Date());
    }

    /** Non-ASCII written as JSON escapes: the reply reads the same whether the app decodes it as UTF-8 or Big5. */
    static String ascii(String json) {
        StringBuilder out = new StringBuilder();
        for (char c : json.toCharArray()) {
            out.append(c < 128 ? String.valueOf(c) : String.format("\\u%04x", (int) c));
        }
        return out.toString();
    }

    private JsonObject branch(String unit) {
        for (JsonElement b : seed.getAsJsonArray("branches")) {
            if (text(b.getAsJsonObject(), "unit").equals(unit)) {
                JsonObject branch = b.getAsJsonObject().deepCopy();
                for (JsonElement known : store.list("brokerBranches")) {
                    if (text(known.getAsJsonObject(), "unit").equals(unit)) {
                        branch.addProperty("name", text(known.getAsJsonObject(), "name"));
                        branch.addProperty("city", text(known.getAsJsonObject(), "city"));
                    }
                }
                return branch;
            }
        }
        return null;
    }

    /** The application that the ID, OnlineID and HashKey of a call name together, or null. */
    private JsonObject session(Call call) {
        JsonObject application = store.applications("securities").get(call.get("IDNO").trim().toUpperCase(Locale.ROOT));
        if (application == null || text(application, "Unit").isEmpty() || !text(application, "OnlineID").equals(call.get("OnlineID"))
                || text(application, "HashKey").isEmpty() || !text(application, "HashKey").equals(call.get("HashKey"))) {
            return null;
        }
        return application;
    }

    /** The added application with the call's OnlineID (and its IDNO when the call sends one), or null. */
    private JsonObject byOnlineId(Call call) {
        for (JsonObject application : store.applications("securities").values()) {
            if (!text(application, "Unit").isEmpty() && text(application, "OnlineID").equals(call.get("OnlineID"))
                    && (call.get("IDNO").isEmpty() || text(application, "IDNO").equalsIgnoreCase(call.get("IDNO").trim()))) {
                return application;
            }
        }
        return null;
    }

    /** Whether the call's "sign" is a PKCS#7 of "plain" = the applicant's ID + suffix, by a TWID certificate this CA issued to that ID. */
    private boolean signed(Call call, JsonObject application, String suffix) {
        String plain = call.get("plain");
        if (!plain.equals(text(application, "IDNO") + suffix)) {
            return false;
        }
        X509Certificate signer = server.ca.verifyPkcs7(call.get("sign"), plain);
        return signer != null && CertificateAuthority.commonName(signer).equalsIgnoreCase(text(application, "IDNO"));
    }

    private static int status(JsonObject application) {
        return Integer.parseInt(text(application, "Status").isEmpty() ? "0" : text(application, "Status"));
    }

    // ---- branch, password and agreement ----

    private Reply branches(Call call) {
        JsonObject groups = new JsonObject();
        JsonArray cities = new JsonArray();
        for (JsonElement b : seed.getAsJsonArray("branches")) {
            JsonObject branch = branch(text(b.getAsJsonObject(), "unit"));
            String city = text(branch, "city");
            if (!groups.has(city)) {
                JsonObject group = new JsonObject();
                group.addProperty("name", city);
                group.addProperty("value", city);
                cities.add(group);
                groups.add(city, new JsonArray());
            }
            JsonObject option = new JsonObject();
            option.addProperty("name", text(branch, "name"));
            option.addProperty("value", text(branch, "unit"));
            groups.getAsJsonArray(city).add(option);
        }
        groups.add("unitgroup", cities);
        return coded("000", groups.toString(), null);
    }

    private Reply addAccount(Call call) {
        String id = call.get("IDNO").trim().toUpperCase(Locale.ROOT);
        JsonObject application = store.applications("securities").get(id);
        if (application == null || text(application, "HashKey").isEmpty() || !text(application, "Mobile").equals(call.get("Phone"))) {
            return coded("001", "請先完成手機簡訊驗證", null);
        }
        if (!text(application, "Unit").isEmpty()) {
            return coded("002", "已有開戶資料，請由「查詢進度/輸入資料」登入", null);
        }
        if (branch(call.get("Unit")) == null) {
            return coded("003", "查無開戶分公司", null);
        }
        if (!call.get("Password").matches("[0-9a-f]{32}") || !call.get("convenienttime").matches("[1-4]")) {
            return coded("004", "開戶資料格式錯誤", null);
        }
        application.addProperty("Password", call.get("Password"));
        application.addProperty("Unit", call.get("Unit"));
        application.addProperty("OpenKind", call.get("OpenKind"));
        application.addProperty("CustType", call.get("CustType"));
        application.addProperty("ContactTime", call.get("convenienttime"));
        application.addProperty("Binding", "O");
        application.addProperty("CreateDate", today());
        application.addProperty("Status", "1");
        // A customer who opens one more account: the profile starts from what the customer store knows.
        JsonObject customer = store.customer(id);
        JsonObject cust = new JsonObject();
        if (customer != null) {
            cust.addProperty("name", text(customer, "name"));
            cust.addProperty("birthday", text(customer, "birthday"));
            cust.addProperty("email", text(customer, "email"));
            cust.addProperty("gender", id.substring(1, 2));
        }
        application.add("CustData", cust);
        server.print("securities opening " + text(application, "OnlineID") + " added for " + id);
        return coded("000", text(application, "OnlineID"), new JsonPrimitive(text(application, "HashKey")));
    }

    private Reply status(Call call) {
        JsonObject application = session(call);
        if (application == null) {
            return coded("001", "驗證資料錯誤，請重新登入", null);
        }
        JsonObject branch = branch(text(application, "Unit"));
        JsonObject bank = application.has("Bank") ? application.getAsJsonObject("Bank") : new JsonObject();
        boolean opened = status(application) == 13;
        JsonObject row = new JsonObject();
        row.addProperty("name", text(application.getAsJsonObject("CustData"), "name"));
        row.addProperty("createdate", text(application, "CreateDate"));
        row.addProperty("unit", text(application, "Unit"));
        row.addProperty("unitname", text(branch, "name"));
        row.addProperty("unitOut", text(branch, "ibno"));
        row.addProperty("unitphone", text(branch, "phone"));
        row.addProperty("seller", text(branch, "seller"));
        row.addProperty("contacttime", text(application, "ContactTime"));
        row.addProperty("OnlineStatus", text(application, "Status"));
        row.addProperty("OnlineStatusDesc", text(seed.getAsJsonObject("statuses"), text(application, "Status")));
        row.addProperty("OpenKind", text(application, "OpenKind"));
        row.addProperty("IsIPS", "16".equals(text(application, "OpenKind")) ? "Y" : "N");
        row.addProperty("Binding", text(application, "Binding"));
        row.addProperty("BankCode", text(bank, "Bank"));
        row.addProperty("BankBranchCode", text(bank, "BankBranch"));
        row.addProperty("BankAccount", text(bank, "BankAccount"));
        row.addProperty("BankAccountName", text(bank, "AccountName"));
        row.addProperty("PDF", application.has("Bank") ? "Y" : "N");
        row.addProperty("OpenAccountPDF", opened ? "Y" : "N");
        row.addProperty("LedgerPDF", opened ? "Y" : "N");
        JsonArray rows = new JsonArray();
        rows.add(row);
        return Reply.text(ascii(coded("000", rows.toString(), null).text));
    }

    // ---- the profile and credit forms ----

    private Reply form(Call call, String name) {
        JsonObject application = session(call);
        if (application == null) {
            return coded("001", "驗證資料錯誤，請重新登入", null);
        }
        JsonObject form = application.has(name) ? application.getAsJsonObject(name).deepCopy() : new JsonObject();
        if (name.equals("CustData")) {
            // What the application itself holds comes with the form (the app reads both views of it).
            form.addProperty("unit", text(application, "Unit"));
            form.addProperty("idno", text(application, "IDNO"));
            form.addProperty("phone", text(application, "Mobile"));
            form.addProperty("contacttime", text(application, "ContactTime"));
            form.addProperty("openkind", text(application, "OpenKind"));
            form.addProperty("custtype", text(application, "CustType"));
        }
        return coded("000", form.toString(), null);
    }

    private Reply options(Call call) {
        JsonObject modules = new JsonObject();
        modules.addProperty("Module1", seed.getAsJsonArray("countries").toString());
        modules.addProperty("Module2", seed.getAsJsonArray("occupations").toString());
        modules.addProperty("Module3", seed.getAsJsonArray("positions").toString());
        return coded("000", modules.toString(), null);
    }

    private Reply saveForm(Call call, String name) {
        JsonObject application = store.applications("securities").get(call.get("IDNO").trim().toUpperCase(Locale.ROOT));
        if (application == null || text(application, "Unit").isEmpty()) {
            return coded("001", "查無開戶資料", null);
        }
        if (status(application) != 2) {
            return coded("002", "目前開戶進度無法修改基本資料", null);
        }
        if (!signed(call, application, ":CustData")) {
            return coded("003", "簽章驗證失敗", null);
        }
        JsonElement form = call.object().get("JsonData");
        if (form == null || !form.isJsonObject()) {
            return coded("004", "資料格式錯誤", null);
        }
        application.add(name, form.getAsJsonObject());
        return coded("000", "", null);
    }

    /** S00201: the steps the app reports, each only from the step before it and with its data on file. */
    private Reply changeStatus(Call call) {
        JsonObject application = byOnlineId(call);
        if (application == null) {
            return coded("001", "查無開戶資料", null);
        }
        int now = status(application);
        if (String.valueOf(now).equals(call.get("OnlineStatus"))) {
            return coded("000", "", null);
        }
        String missing;
        switch (call.get("OnlineStatus")) {
            case "2":
                missing = now != 1 ? "" : !application.has("image1") ? "身份證正面" : !application.has("image2") ? "身份證背面"
                        : !application.has("image3") ? "第二證件" : !application.has("image5") ? "手持身份證照片" : null;
                break;
            case "3":
                missing = now != 2 ? "" : text(application.getAsJsonObject("CustData"), "name").isEmpty() ? "基本資料"
                        : !application.has("CreditData") ? "徵信資料" : null;
                break;
            case "6":
                missing = now != 4 && now != 5 ? "" : !application.has("Bank") ? "出金銀行帳號" : null;
                break;
            default:
                missing = "";
        }
        if (missing != null) {
            return coded("002", missing.isEmpty() ? "開戶進度不符，無法更新狀態" : "尚未完成：" + missing, null);
        }
        application.addProperty("Status", call.get("OnlineStatus"));
        return coded("000", "", null);
    }

    private Reply signAgreement(Call call) {
        JsonObject application = byOnlineId(call);
        if (application == null) {
            return coded("001", "查無開戶資料", null);
        }
        if (status(application) != 3) {
            return coded("002", "開戶進度不符，無法簽署同意書", null);
        }
        if (!signed(call, application, ":Agreement")) {
            return coded("003", "簽章驗證失敗", null);
        }
        application.addProperty("AgreementSigned", today());
        application.addProperty("Status", "4");
        return coded("000", "", null);
    }

    // ---- settlement bank ----

    private Reply banks(Call call) {
        JsonArray rows = new JsonArray();
        for (JsonElement b : store.list("banks")) {
            JsonObject bank = b.getAsJsonObject();
            if (call.get("Code").isEmpty()) {
                JsonObject row = new JsonObject();
                row.addProperty("Bank_Unit", text(bank, "code"));
                row.addProperty("Bank_FullName", text(bank, "name"));
                rows.add(row);
            } else if (text(bank, "code").equals(call.get("Code"))) {
                for (JsonElement br : bank.getAsJsonArray("branches")) {
                    JsonObject row = new JsonObject();
                    row.addProperty("Bank_Branch", text(br.getAsJsonObject(), "code"));
                    row.addProperty("Bank_Name", text(br.getAsJsonObject(), "name"));
                    rows.add(row);
                }
            }
        }
        return coded("000", rows.toString(), null);
    }

    private Reply bankAccount(Call call) {
        JsonObject application = byOnlineId(call);
        if (application == null) {
            return coded("001", "查無開戶資料", null);
        }
        if (status(application) != 4 && status(application) != 5) {
            return coded("002", "開戶進度不符，無法設定出金帳戶", null);
        }
        if (!application.has("bankbook")) {
            return coded("003", "請先上傳存摺", null);
        }
        if (!signed(call, application, ":BankBook")) {
            return coded("004", "簽章驗證失敗", null);
        }
        boolean known = false;
        for (JsonElement b : store.list("banks")) {
            if (text(b.getAsJsonObject(), "code").equals(call.get("Bank"))) {
                for (JsonElement br : b.getAsJsonObject().getAsJsonArray("branches")) {
                    known |= text(br.getAsJsonObject(), "code").equals(call.get("BankBranch"));
                }
            }
        }
        if (!known || !call.get("BankAccount").matches("\\d{7,16}")) {
            return coded("005", "銀行、分行或帳號有誤", null);
        }
        if (!call.get("AccountName").equals(text(application.getAsJsonObject("CustData"), "name"))) {
            return coded("006", "出金帳戶須為本人帳戶", null);
        }
        JsonObject bank = new JsonObject();
        for (String field : new String[] {"Bank", "BankName", "BankBranch", "BankAccount", "AccountName"}) {
            bank.addProperty(field, call.get(field));
        }
        application.add("Bank", bank);
        return coded("000", "", null);
    }

    private Reply delete(Call call) {
        JsonObject application = session(call);
        if (application == null) {
            return coded("001", "驗證資料錯誤，請重新登入", null);
        }
        if (status(application) == 13) {
            return coded("002", "已完成開戶，無法刪除", null);
        }
        store.applications("securities").remove(text(application, "IDNO"));
        server.print("securities opening of " + text(application, "IDNO") + " deleted");
        return coded("000", "", null);
    }

    // ---- images and documents ----

    private Reply image(Call call, String name) {
        JsonObject application = byOnlineId(call);
        if (application == null || !text(application, "HashKey").equals(call.get("HashKey")) || !application.has(name)) {
            return Reply.notFound();
        }
        return Reply.bytes(Base64.getDecoder().decode(text(application, name)), "image/jpeg");
    }

    private Reply upload(Call call, String name) {
        JsonObject application = byOnlineId(call);
        if (application == null) {
            return coded("001", "查無開戶資料", null);
        }
        byte[] jpeg = call.jpeg();
        if (jpeg == null) {
            return coded("003", "請上傳照片檔", null);
        }
        if (!name.matches("image[1-6]|bankbook")) {
            return coded("002", "證件類別錯誤", null);
        }
        application.addProperty(name, Base64.getEncoder().encodeToString(jpeg));
        return coded("000", "", null);
    }

    private Reply entrustLetter(Call call) {
        JsonObject application = byOnlineId(call);
        if (application == null || !application.has("Bank")) {
            return Reply.notFound();
        }
        JsonObject bank = application.getAsJsonObject("Bank");
        return Reply.bytes(Store.pdf("Debit authorisation", java.util.Arrays.asList(new String[] {"IDNO", text(application, "IDNO")},
                new String[] {"OnlineID", text(application, "OnlineID")},
                new String[] {"Bank", text(bank, "Bank") + "-" + text(bank, "BankBranch") + " account " + text(bank, "BankAccount")},
                new String[] {"Date", today()})), "application/pdf");
    }

    /** S0020: the signed contract PDF; the CRS statement (module CRS) is the futures opening's. */
    private Reply contract(Call call) {
        if (call.get("module").equals("CRS")) {
            return server.futures.crsPdf(call);
        }
        for (JsonObject application : store.applications("securities").values()) {
            if (text(application, "OnlineID").equals(call.get("onlineid")) && text(application, "IDNO").equalsIgnoreCase(call.get("idno"))) {
                if (status(application) != 13) {
                    return Reply.notFound();
                }
                X509Certificate signer = server.ca.verifyPkcs7(call.get("sign"), call.get("plain"));
                if (signer == null || !call.get("plain").startsWith(text(application, "IDNO") + ":PDF:")
                        || !CertificateAuthority.commonName(signer).equalsIgnoreCase(text(application, "IDNO"))) {
                    return Reply.notFound();
                }
                String title = call.get("module").equals("OpenAccount") ? "Securities account contract" : "Settlement account contract";
                return Reply.bytes(Store.pdf(title, java.util.Arrays.asList(new String[] {"IDNO", text(application, "IDNO")},
                        new String[] {"Branch", text(application, "Unit")},
                        new String[] {"Signed by certificate", CertificateAuthority.serial(signer)})), "application/pdf");
            }
        }
        return Reply.notFound();
    }

    // ---- recommenders ----

    private Reply referrals(Call call) {
        JsonArray found = new JsonArray();
        for (JsonElement r : seed.getAsJsonArray("referrals")) {
            JsonObject referral = r.getAsJsonObject();
            if (text(referral, "applicant").equalsIgnoreCase(call.get("IDNO").trim())) {
                JsonObject recommender = recommenderOf(text(referral, "code"));
                JsonObject row = new JsonObject();
                row.addProperty("CustID", text(referral, "applicant"));
                row.addProperty("RecoID", text(recommender, "id"));
                row.addProperty("RecoName", text(store.customer(text(recommender, "id")), "name"));
                row.addProperty("ADSource", text(referral, "source"));
                row.addProperty("EncryptIDNO", text(referral, "code"));
                found.add(row);
            }
        }
        return found.size() == 0 ? coded("001", "查無推薦人", null) : coded("000", "", found);
    }

    private JsonObject recommenderOf(String code) {
        for (JsonElement r : seed.getAsJsonArray("recommenders")) {
            if (text(r.getAsJsonObject(), "code").equalsIgnoreCase(code.trim())) {
                return r.getAsJsonObject();
            }
        }
        return null;
    }

    private Reply recommender(Call call) {
        JsonObject recommender = recommenderOf(call.get("SerialNumber"));
        JsonObject customer = recommender == null ? null : store.customer(text(recommender, "id"));
        return customer == null ? coded("002", "查無此推薦碼", null) : coded("000", text(customer, "name"), null);
    }
}
