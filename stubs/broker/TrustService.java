/*
 * Serves the trust add-on calls by registering one handler per service number with the server, and
 * all of them share one JsonObject per applicant, kept in the store's "trust" applications under
 * the upper-case ID and mostly found again by its goplusid. Upload, bank-book, profile,
 * questionnaire and agreement handlers each add a field to that object (image1 to image11 as
 * Base64, twdAccount, profile, questionnaire, the agreement records), and S0011 reads those fields
 * to decide whether the requested stage may follow the current one. The profile, questionnaire and
 * agreement steps pass only after signed() accepts the call's rawdata and signature. Replies other
 * than the image bytes are built by reply(), which passes the Rcode/Meg text through
 * GarsaRexService.ascii.
 */
package broker;

import static broker.Store.text;

import broker.BrokerServer.Call;
import broker.BrokerServer.Reply;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Locale;

/**
 * Part of the broker's stand-in (see {@link BrokerServer}): the trust account add-on of a
 * securities customer (apgateway Service/S00nn). Each customer has one trust application, keyed by
 * the PlusID that S0002 gives: the eligibility and the accounts come from the customer store, the
 * mobile is checked by SMS code, then the ID photos, the bank books, the profile, the wealth
 * questionnaire (scored here) and the three agreements are kept in it, each signed submission
 * checked against the member's own certificate that this server's CA issued. The stage moves
 * 1 check, 2 photos, 3 bank books, 4 profile and questionnaire, 5 open agreement, 6 risk
 * agreements, 7 W-8BEN, 8 sent. The trust department's review is the staff's step:
 * {@link #review} moves a sent application on (9 in review, 10 documents missing, 0 opened).
 */
public final class TrustService {

    private static final String[] SUBJECTS = {"10", "11", "17", "12", "14"};

    private final BrokerServer server;
    private final Store store;
    private final JsonObject seed;

    TrustService(BrokerServer server) {
        this.server = server;
        this.store = server.store;
        this.seed = store.seed.getAsJsonObject("trust");
        route(1, this::eligibility);
        route(2, this::plusId);
        route(3, this::profile);
        route(4, this::bankBooks);
        route(5, this::sendCode);
        route(6, this::checkCode);
        route(7, this::upload);
        route(8, this::image);
        route(9, this::agreement);
        route(10, this::stage);
        route(11, this::changeStage);
        route(12, this::financialProof);
        route(13, this::saveProfile);
        route(14, this::questionnaire);
        route(15, this::accounts);
        route(16, this::answers);
        route(17, this::banks);
        route(18, this::branch);
        route(23, this::progress);
    }

    private void route(int service, BrokerServer.Handler handler) {
        server.route(String.format("Service/S%04d.ashx", service), true, handler);
    }

    // ---- the staff's step ----

    /**
     * The trust department moves a sent (8) or reviewed (9) application on: to 9 (in review), 10
     * (documents missing, with the reason) or 0 (the trust account is opened).
     */
    public boolean review(String id, int stage, String reason) {
        JsonObject application = store.applications("trust").get(id.trim().toUpperCase(Locale.ROOT));
        int now = application == null ? -1 : stage(application);
        if ((now != 8 && now != 9) || (stage != 9 && stage != 10 && stage != 0)) {
            return false;
        }
        application.addProperty("stage", String.valueOf(stage));
        application.addProperty("returnReason", stage == 10 ? reason : "");
        server.print("trust application of " + id + " moved to stage " + stage);
        return true;
    }

    // ---- helpers ----

    /** {"Rcode","Meg"} written in ASCII: the app decodes these replies as Big5 or UTF-8 by caller. */
    private static Reply reply(String rcode, String meg) {
        return Reply.text(GarsaRexService.ascii(BrokerServer.rcode(rcode, meg).text));
    }

    private static int stage(JsonObject application) {
        return Integer.parseInt(text(application, "stage"));
    }

    private static String today(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    /** The application the call names by its PlusID (goplusid), or null. */
    private JsonObject byPlusId(Call call) {
        for (JsonObject application : store.applications("trust").values()) {
            if (!call.get("goplusid").isEmpty() && text(application, "goplusid").equals(call.get("goplusid"))) {
                return application;
            }
        }
        return null;
    }

    /** The customer's securities (market 001) accounts. */
    private JsonArray securitiesAccounts(JsonObject customer) {
        JsonArray found = new JsonArray();
        for (JsonElement a : customer.getAsJsonArray("accounts")) {
            if (text(a.getAsJsonObject(), "market").equals("001")) {
                found.add(a);
            }
        }
        return found;
    }

    /**
     * Whether rawdata is what the step signs and b64p7sig is its SHA256withRSA signature by the
     * applicant's own activated certificate (the mobile gateway's, issued by this server's CA).
     */
    private boolean signed(JsonElement body, String id, String rawdata) {
        JsonObject data = body.getAsJsonObject();
        JsonObject cert = server.members.certificates.get(id);
        String certId = text(data, "certid");
        return cert != null && "1".equals(text(cert, "activated")) && server.ca.find(certId) != null
                && server.ca.find(certId) == server.ca.find(text(cert, "serial")) && rawdata.equals(text(data, "rawdata"))
                && server.ca.verify(certId, rawdata, text(data, "b64p7sig"));
    }

    // ---- check user ----

    private Reply plusId(Call call) {
        String id = call.get("idno").trim().toUpperCase(Locale.ROOT);
        JsonObject customer = store.customer(id);
        if (customer == null || securitiesAccounts(customer).size() == 0) {
            return reply("001", "查無證券帳戶，無法加開信託");
        }
        JsonObject application = store.applications("trust").computeIfAbsent(id, k -> {
            JsonObject created = new JsonObject();
            created.addProperty("idno", k);
            created.addProperty("goplusid", "GP" + (710000 + store.applications("trust").size()));
            created.addProperty("stage", "1");
            created.addProperty("createdate", today("yyyy-MM-dd'T'HH:mm:ss"));
            return created;
        });
        return reply("000", text(application, "goplusid"));
    }

    private Reply stage(Call call) {
        JsonObject application = byPlusId(call);
        if (application == null || !text(application, "idno").equalsIgnoreCase(call.get("idno").trim())) {
            return reply("001", "查無申請資料");
        }
        return reply("000", text(application, "stage"));
    }

    private Reply eligibility(Call call) {
        JsonObject customer = store.customer(call.get("idno"));
        if (customer == null || securitiesAccounts(customer).size() == 0) {
            return reply("001", "查無證券帳戶");
        }
        String birthday = text(customer, "birthday");
        if (birthday.compareTo(String.valueOf(Integer.parseInt(today("yyyyMMdd")) - 200000)) > 0) {
            return reply("002", "未滿20歲，無法線上加開信託");
        }
        JsonArray companies = new JsonArray();
        for (JsonElement a : securitiesAccounts(customer)) {
            JsonObject company = new JsonObject();
            company.addProperty("UnitName", text(a.getAsJsonObject(), "unitName"));
            company.addProperty("Acno", Integer.parseInt(text(a.getAsJsonObject(), "acno")));
            company.addProperty("AccountClass", "1");
            company.addProperty("CustID", text(customer, "id"));
            company.addProperty("CustName", text(customer, "name"));
            company.addProperty("Birthday", Integer.parseInt(birthday));
            company.addProperty("TELMobile", text(customer, "mobile"));
            company.addProperty("EMail", text(customer, "email"));
            companies.add(company);
        }
        return reply("000", companies.toString());
    }

    private Reply sendCode(Call call) {
        JsonObject application = byPlusId(call);
        JsonObject customer = store.customer(call.get("idno"));
        if (application == null || customer == null || !text(application, "idno").equals(text(customer, "id"))) {
            return reply("001", "查無申請資料");
        }
        String mobile = call.get("mobile").trim();
        if (!mobile.equals(text(customer, "mobile"))) {
            return reply("002", "手機號碼與留存資料不符");
        }
        server.sms.send(text(customer, "id"), mobile);
        return reply("000", "驗證碼已發送至" + mobile.substring(0, 4) + "***" + mobile.substring(7));
    }

    private Reply checkCode(Call call) {
        JsonObject application = byPlusId(call);
        if (application == null || !server.sms.check(text(application, "idno"), call.get("Authentication"))) {
            return reply("001", "驗證碼錯誤或已逾時");
        }
        application.addProperty("mobileVerified", today("yyyy-MM-dd"));
        return reply("000", "");
    }

    private Reply branch(Call call) {
        JsonObject application = byPlusId(call);
        if (application == null || !application.has("mobileVerified")) {
            return reply("001", "請先完成手機驗證");
        }
        for (JsonElement a : securitiesAccounts(store.customer(text(application, "idno")))) {
            if (text(a.getAsJsonObject(), "unitName").equals(call.get("unitname")) && text(a.getAsJsonObject(), "acno").equals(call.get("acno"))) {
                application.addProperty("unit", text(a.getAsJsonObject(), "unit"));
                application.addProperty("unitname", call.get("unitname"));
                application.addProperty("acno", call.get("acno"));
                return reply("000", "");
            }
        }
        return reply("002", "查無此證券帳戶");
    }

    /** S0011: each stage only from the one before it, with its data on file. */
    private Reply changeStage(Call call) {
        JsonObject application = byPlusId(call);
        if (application == null) {
            return reply("001", "查無申請資料");
        }
        int now = stage(application);
        String to = call.get("status");
        if (to.equals(String.valueOf(now))) {
            return reply("000", "");
        }
        String missing;
        switch (to) {
            case "2":
                missing = now != 1 ? "" : !application.has("acno") ? "開戶分公司" : null;
                break;
            case "3":
                missing = now != 2 ? "" : !(application.has("image1") && application.has("image2") && application.has("image3")) ? "身分證件照片" : null;
                break;
            case "4":
                missing = now != 3 && now != 10 ? "" : !application.has("twdAccount") || !application.has("image4") ? "台幣存摺"
                        : !hasProof(application) ? "財力證明" : null;
                break;
            case "5":
                missing = now != 4 ? "" : !application.has("profile") ? "基本資料" : !application.has("questionnaire") ? "財富管理問卷" : null;
                break;
            case "6":
                missing = now != 5 ? "" : !application.has("openAgreement") ? "開戶契約" : null;
                break;
            case "7":
                missing = now != 6 ? "" : !application.has("riskAgreement") ? "風險預告書" : null;
                break;
            case "8":
                missing = now != 7 ? "" : !application.has("w8ben") ? "W-8BEN" : null;
                break;
            default:
                missing = "";
        }
        if (missing != null) {
            return reply("002", missing.isEmpty() ? "申請進度不符，無法更新狀態" : "尚未完成：" + missing);
        }
        application.addProperty("stage", to);
        return reply("000", "");
    }

    private Reply progress(Call call) {
        JsonObject application = byPlusId(call);
        if (application == null || !text(application, "idno").equalsIgnoreCase(call.get("idno").trim())) {
            return reply("001", "查無申請資料");
        }
        JsonObject row = new JsonObject();
        row.addProperty("DATE", text(application, "createdate"));
        row.addProperty("NAME", text(store.customer(text(application, "idno")), "name"));
        row.addProperty("IDNO", text(application, "idno"));
        row.addProperty("STATUS_NAME", text(seed.getAsJsonObject("stages"), text(application, "stage")));
        row.addProperty("PROCESS_STATUS", text(application, "stage"));
        row.addProperty("UNIT_NAME", text(application, "unitname"));
        row.addProperty("RETURN_REASON", text(application, "returnReason"));
        JsonArray rows = new JsonArray();
        rows.add(row);
        return reply("", rows.toString());
    }

    // ---- photos and bank books ----

    private static boolean hasProof(JsonObject application) {
        for (int type = 7; type <= 11; type++) {
            if (application.has("image" + type)) {
                return true;
            }
        }
        return false;
    }

    private Reply upload(Call call) {
        JsonObject application = byPlusId(call);
        if (application == null || !text(application, "idno").equalsIgnoreCase(call.get("idno").trim())) {
            return reply("001", "查無申請資料");
        }
        if (!call.get("imagetype").matches("[1-9]|1[01]")) {
            return reply("002", "imagetype error");
        }
        byte[] jpeg = call.jpeg();
        if (jpeg == null) {
            return reply("003", "no image");
        }
        if (call.get("Delete").equals("1")) {
            application.remove("image" + call.get("imagetype"));
        } else {
            application.addProperty("image" + call.get("imagetype"), Base64.getEncoder().encodeToString(jpeg));
        }
        return reply("000", "");
    }

    private Reply image(Call call) {
        JsonObject application = byPlusId(call);
        String name = "image" + call.get("imagetype");
        if (application == null || !application.has(name)) {
            return Reply.notFound();
        }
        return Reply.bytes(Base64.getDecoder().decode(text(application, name)), "image/jpeg");
    }

    private Reply banks(Call call) {
        JsonArray rows = new JsonArray();
        for (JsonElement b : store.list("banks")) {
            JsonObject bank = b.getAsJsonObject();
            if (call.get("Type").equals("1")) {
                JsonObject row = new JsonObject();
                row.addProperty("BANKNO", text(bank, "code"));
                row.addProperty("cname_", text(bank, "name"));
                rows.add(row);
            } else {
                for (JsonElement br : bank.getAsJsonArray("branches")) {
                    JsonObject row = new JsonObject();
                    row.addProperty("BANKNO", text(bank, "code"));
                    row.addProperty("BANKBRANCH", text(br.getAsJsonObject(), "code"));
                    row.addProperty("cname_", text(br.getAsJsonObject(), "name"));
                    rows.add(row);
                }
            }
        }
        return reply("000", rows.toString());
    }

    private static String knownBranch(Store store, String bankno) {
        for (JsonElement b : store.list("banks")) {
            for (JsonElement br : b.getAsJsonObject().getAsJsonArray("branches")) {
                if ((text(b.getAsJsonObject(), "code") + text(br.getAsJsonObject(), "code")).equals(bankno)) {
                    return bankno;
                }
            }
        }
        return null;
    }

    /** S0004: the TWD account (type 1) and the optional foreign one (type 2), each in the customer's own name. */
    private Reply bankBooks(Call call) {
        if (call.json == null || !call.json.isJsonArray()) {
            return reply("001", "資料格式錯誤");
        }
        JsonObject application = null;
        for (JsonElement e : call.json.getAsJsonArray()) {
            JsonObject account = e.getAsJsonObject();
            JsonObject found = store.applications("trust").get(text(account, "idno").trim().toUpperCase(Locale.ROOT));
            if (found == null || !text(found, "goplusid").equals(text(account, "goplusid"))) {
                return reply("001", "查無申請資料");
            }
            application = found;
            String name = text(store.customer(text(found, "idno")), "name");
            boolean blank = text(account, "account").isEmpty() && text(account, "accountname").isEmpty();
            if (blank && text(account, "accounttype").equals("2")) {
                found.remove("foreignAccount");
                continue;
            }
            if (knownBranch(store, text(account, "bankno")) == null || !text(account, "account").matches("\\d{6,16}")) {
                return reply("002", "銀行分行或帳號有誤");
            }
            if (!text(account, "accountname").equals(name)) {
                return reply("003", "存摺戶名須與申請人相同");
            }
            found.add(text(account, "accounttype").equals("1") ? "twdAccount" : "foreignAccount", account.deepCopy());
        }
        return application == null || !application.has("twdAccount") ? reply("004", "請填寫台幣出入金帳戶") : reply("000", "");
    }

    private Reply accounts(Call call) {
        JsonObject application = byPlusId(call);
        JsonArray rows = new JsonArray();
        JsonObject account = application == null ? null
                : application.getAsJsonObject(call.get("curtp_").equals("1") ? "twdAccount" : "foreignAccount");
        if (account != null) {
            JsonObject row = new JsonObject();
            row.addProperty("bno_", text(account, "bankno"));
            row.addProperty("accno_", text(account, "account"));
            row.addProperty("name_", text(account, "accountname"));
            rows.add(row);
        }
        return application == null ? reply("001", "查無申請資料") : reply("000", rows.toString());
    }

    // ---- profile ----

    Reply options(Call call) {
        if (!call.get("function").equals("3")) {
            return reply("001", "查無選項");
        }
        JsonObject modules = new JsonObject();
        modules.addProperty("Module1", seed.getAsJsonArray("countries").toString());
        modules.addProperty("Module2", store.seed.getAsJsonObject("garsarex").getAsJsonArray("occupations").toString());
        modules.addProperty("Module3", store.seed.getAsJsonObject("garsarex").getAsJsonArray("positions").toString());
        return reply("000", modules.toString());
    }

    /** S0003: the profile last sent, or else the one on file for the customer, with what the customer store knows. */
    private Reply profile(Call call) {
        JsonObject application = byPlusId(call);
        if (application == null) {
            return reply("001", "查無申請資料");
        }
        JsonObject profile = application.has("profile") ? application.getAsJsonObject("profile").deepCopy() : null;
        if (profile == null) {
            JsonObject customer = store.customer(text(application, "idno"));
            JsonObject onFile = seed.getAsJsonObject("profiles").getAsJsonObject(text(customer, "id"));
            profile = onFile == null ? new JsonObject() : onFile.deepCopy();
            for (String field : new String[] {"ename_", "reg_zip_", "reg_addr_", "con_zip_", "con_addr_", "con_tel_", "con_fax_", "office_tel_"}) {
                if (!profile.has(field)) {
                    profile.addProperty(field, "");
                }
            }
            String birthday = text(customer, "birthday");
            profile.addProperty("id_", text(customer, "id"));
            profile.addProperty("trustno_", text(customer, "id"));
            profile.addProperty("name_", text(customer, "name"));
            profile.addProperty("cbrief_", text(customer, "name"));
            profile.addProperty("birthday_", birthday.substring(0, 4) + "-" + birthday.substring(4, 6) + "-" + birthday.substring(6) + "T00:00:00");
            profile.addProperty("cellphone_", text(customer, "mobile"));
            profile.addProperty("email_", text(customer, "email"));
        }
        JsonArray rows = new JsonArray();
        rows.add(profile);
        return reply("000", rows.toString());
    }

    private Reply saveProfile(Call call) {
        JsonObject profile = call.object();
        String id = text(profile, "trustno_").trim().toUpperCase(Locale.ROOT);
        JsonObject application = store.applications("trust").get(id);
        if (application == null || (stage(application) != 4 && stage(application) != 10)) {
            return reply("001", "申請進度不符，無法更新基本資料");
        }
        if (!signed(profile, id, id + "_Notify CustData")) {
            return reply("002", "憑證簽章驗證失敗");
        }
        if (!text(profile, "ename_").matches("[A-Z ]+") || text(profile, "email_").indexOf('@') < 1) {
            return reply("003", "基本資料格式錯誤");
        }
        for (String signature : new String[] {"cn", "certid", "b64p7sig", "rawdata", "clientip"}) {
            profile.remove(signature);
        }
        application.add("profile", profile);
        return reply("000", "");
    }

    // ---- wealth questionnaire ----

    private Reply answers(Call call) {
        JsonObject application = store.applications("trust").get(call.get("trustno_").trim().toUpperCase(Locale.ROOT));
        JsonArray rows = new JsonArray();
        if (application != null && application.has("questionnaire")) {
            for (JsonElement a : application.getAsJsonObject("questionnaire").getAsJsonArray("answers")) {
                JsonObject row = new JsonObject();
                row.addProperty("SUBJECT_SEQ", text(a.getAsJsonObject(), "subject_seq"));
                row.addProperty("OPTION_SEQ", text(a.getAsJsonObject(), "option_seq"));
                row.addProperty("Q_OPTION", "1");
                rows.add(row);
            }
        }
        return reply("000", rows.toString());
    }

    /** S0014: one option of each subject, scored with the seed's points; the total gives the risk class. */
    private Reply questionnaire(Call call) {
        JsonObject data = call.object();
        String id = text(data, "idno").trim().toUpperCase(Locale.ROOT);
        JsonObject application = byPlusId(call);
        if (application == null || !text(application, "idno").equals(id) || (stage(application) != 4 && stage(application) != 10)) {
            return reply("001", "申請進度不符，無法填寫問卷");
        }
        if (!signed(data, id, id + "_Verify_RequestData")) {
            return reply("002", "憑證簽章驗證失敗");
        }
        JsonObject points = seed.getAsJsonObject("questionPoints");
        JsonArray chosen = new JsonArray();
        int score = 0;
        for (int i = 0; i < SUBJECTS.length; i++) {
            JsonObject pick = null;
            for (JsonElement e : data.getAsJsonArray("finqas")) {
                JsonObject answer = e.getAsJsonObject();
                if (text(answer, "subject_seq").equals(SUBJECTS[i]) && text(answer, "q_option").equals("1")) {
                    if (pick != null) {
                        return reply("003", "第" + (i + 1) + "題只能選一個答案");
                    }
                    pick = answer;
                }
            }
            if (pick == null) {
                return reply("003", "第" + (i + 1) + "題尚未作答");
            }
            score += points.getAsJsonArray(SUBJECTS[i]).get(Integer.parseInt(text(pick, "option_seq")) - 1).getAsInt();
            chosen.add(pick);
        }
        String level = score <= 10 ? "保守型" : score <= 17 ? "穩健型" : "積極型";
        JsonObject questionnaire = new JsonObject();
        questionnaire.add("answers", chosen);
        questionnaire.addProperty("score", score);
        questionnaire.addProperty("level", level);
        questionnaire.addProperty("date", today("yyyy-MM-dd"));
        application.add("questionnaire", questionnaire);
        return reply("000", "風險屬性：" + level + "（" + score + "分）");
    }

    // ---- agreements ----

    private Reply financialProof(Call call) {
        JsonObject application = store.applications("trust").get(call.get("idno").trim().toUpperCase(Locale.ROOT));
        return application != null && hasProof(application) ? reply("000", "financial proof on file") : reply("001", "no financial proof");
    }

    /** S0009: the open agreement (open, sendtp), the risk agreements (salesother, edm) or the W-8BEN (w8bendate), each at its stage. */
    private Reply agreement(Call call) {
        JsonObject data = call.object();
        String id = text(data, "idno").trim().toUpperCase(Locale.ROOT);
        JsonObject application = byPlusId(call);
        if (application == null || !text(application, "idno").equals(id)) {
            return reply("001", "查無申請資料");
        }
        String kind = !text(data, "salesother").isEmpty() ? "riskAgreement" : !text(data, "w8bendate").isEmpty() ? "w8ben" : "openAgreement";
        String raw = kind.equals("riskAgreement") ? id + ":TrustRiskAgreement" : id + ":TrustOpenAgreement";
        int at = kind.equals("openAgreement") ? 5 : kind.equals("riskAgreement") ? 6 : 7;
        if (stage(application) != at) {
            return reply("002", "申請進度不符，無法簽署");
        }
        if (!signed(data, id, raw)) {
            return reply("003", "憑證簽章驗證失敗");
        }
        if (kind.equals("openAgreement") && !text(data, "open").equals("1")) {
            return reply("004", "請同意開戶契約");
        }
        JsonObject signedAgreement = new JsonObject();
        signedAgreement.addProperty("date", today("yyyy-MM-dd"));
        signedAgreement.addProperty("certid", text(data, "certid"));
        for (String field : new String[] {"open", "sendtp", "salesother", "edm", "w8bendate"}) {
            if (!text(data, field).isEmpty()) {
                signedAgreement.addProperty(field, text(data, field));
            }
        }
        application.add(kind, signedAgreement);
        return reply("000", "");
    }
}
