package broker;

import static broker.BrokerServer.coded;
import static broker.Store.text;

import broker.BrokerServer.Call;
import broker.BrokerServer.Reply;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.cert.X509Certificate;

/**
 * Part of the broker's stand-in (see {@link BrokerServer}): EDDA binding of a customer's
 * settlement bank account. The carrier code check (EStock gateway /Tool/S0006 CARRIEREDDA, the code
 * sent by MemberService's S01801) opens a binding per customer; S02301 gives the settlement
 * account on file (seed "electronic"."settlementAccounts", bank names from the seed's banks); the
 * EDDA agreement page's server (WebForm2.aspx) takes the PKCS#7 signature that the page's TWID
 * bridge made and marks the binding bound.
 */
public final class EddaService {

    private final BrokerServer server;
    private final Store store;

    EddaService(BrokerServer server) {
        this.server = server;
        this.store = server.store;
        server.program(MemberService.ESTOCK, false, "/Tool/S0006", this::checkCarrierCode);
        server.program(MemberService.ESTOCK, false, "/OpenAccount/eDDA/S02301", this::settlementAccount);
        server.route("WebForm2.aspx", false, this::agreement);
    }

    /** The binding of an ID: {IDNO, unit, bank, branch, account, verified, status}, or null before its code was checked. */
    public JsonObject binding(String id) {
        return store.applications("edda").get(id.trim().toUpperCase());
    }

    private Reply checkCarrierCode(Call call) {
        String id = call.get("IDNO").trim().toUpperCase();
        if (!call.get("functionname").equals("CARRIEREDDA")) {
            return coded("002", "不支援的驗證功能", null);
        }
        if (!server.sms.check(id, call.get("authentication"))) {
            return coded("001", "認證碼錯誤或已逾時", null);
        }
        JsonObject binding = store.applications("edda").computeIfAbsent(id, k -> {
            JsonObject b = new JsonObject();
            b.addProperty("IDNO", k);
            b.addProperty("status", "verified");
            return b;
        });
        binding.addProperty("verified", System.currentTimeMillis());
        return coded("000", "驗證成功", null);
    }

    private JsonObject named(String list, String key, String value) {
        for (JsonElement e : store.list(list)) {
            if (text(e.getAsJsonObject(), key).equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private Reply settlementAccount(Call call) {
        String id = call.get("IDNO").trim().toUpperCase();
        JsonObject binding = binding(id);
        JsonObject customer = store.customer(id);
        if (binding == null || customer == null) {
            return coded("001", "請先完成身分驗證", null);
        }
        JsonObject account = store.seed.getAsJsonObject("electronic").getAsJsonObject("settlementAccounts").getAsJsonObject(id);
        if (account == null) {
            return coded("002", "查無約定交割帳戶，請洽營業員", null);
        }
        JsonObject bank = named("banks", "code", text(account, "bank"));
        JsonObject branch = named("brokerBranches", "unit", text(account, "unit"));
        for (String field : new String[] {"unit", "bank", "branch", "account"}) {
            binding.addProperty(field, text(account, field));
        }
        JsonObject data = new JsonObject();
        data.addProperty("Name", text(customer, "name"));
        data.addProperty("Unit", text(branch, "name"));
        data.addProperty("IBNO", text(account, "unit"));
        data.addProperty("BankName", text(bank, "name"));
        data.addProperty("BankUnit", text(account, "bank") + text(account, "branch"));
        data.addProperty("BankAccount", text(account, "account"));
        return coded("000", data.toString(), null);
    }

    /** The text the agreement page has the customer sign for a binding. */
    public static String authorisation(String id, String bank, String account) {
        return "EDDA:" + id + ":" + bank + ":" + account;
    }

    /**
     * The EDDA agreement page's post {idno, bank_unit, account, signature}: the PKCS#7 signature of
     * {@link #authorisation} by the customer's TWID certificate (this CA's) binds the account.
     */
    private Reply agreement(Call call) {
        String id = call.get("idno").trim().toUpperCase();
        JsonObject binding = binding(id);
        if (binding == null || text(binding, "account").isEmpty()) {
            return Reply.text("ERROR|查無綁定資料");
        }
        if (!call.get("bank_unit").equals(text(binding, "bank")) || !call.get("account").equals(text(binding, "account"))) {
            return Reply.text("ERROR|帳戶資料不符");
        }
        X509Certificate cert = server.ca.verifyPkcs7(call.get("signature"), authorisation(id, text(binding, "bank"), text(binding, "account")));
        if (cert == null || !CertificateAuthority.commonName(cert).equalsIgnoreCase(id)) {
            return Reply.text("ERROR|簽章驗證失敗");
        }
        binding.addProperty("status", "bound");
        binding.addProperty("certSerial", CertificateAuthority.serial(cert));
        server.print("edda " + id + " bound " + text(binding, "bank") + "-" + text(binding, "account"));
        return Reply.text("0|交割帳戶綁定完成");
    }
}
