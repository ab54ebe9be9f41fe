/*
 * Keeps one shared trust-account opening session in a lazily created static instance. The session
 * holds customer data, a bank list and map, a company list, a token, error text and a numeric
 * stage. getStageText turns the stage into a display label, and a new session starts at stage 1.
 */
package app.http;

import com.velrilio.capitalmobiwizard.trustjsonFormat.BankInfo;
import com.velrilio.capitalmobiwizard.trustjsonFormat.CompanyInfo;
import com.velrilio.capitalmobiwizard.trustjsonFormat.TrustCustData;

import java.util.HashMap;
import java.util.Vector;

public class TrustSession {
    public static TrustSession instance;

    public static TrustSession getInstance() {
        if (instance == null){
            instance = new TrustSession();
        }
        return instance;
    }

    //Session data---------------------------
    public String tradeNote;
    public TrustCustData custData;
    public Vector<BankInfo> bankList;
    public HashMap<String, Vector<BankInfo>> bankMap;
    public Vector<CompanyInfo> companyList;
    public String token;
    public int stage;
    public String errorMsg;

    public TrustSession() {
        tradeNote = "";
        custData = new TrustCustData();
        bankList = new Vector<>();
        bankMap = new HashMap<>();
        // Unlike bankList and bankMap, companyList and token start as null, so readers must check
        // them before use.
        companyList = null;
        token = null;
        stage = 1;
        errorMsg = null;
    }

    // 依階段代碼回傳階段說明
    public String getStageText(){
        // Stage 0 means opening is complete, and 1 to 12 are in-progress states. Any value outside
        // 0 to 12 falls to the default, so stage 13 shows the same label as stage 1.
        switch (stage){
            case 1: default: return "確認資料";
            case 2: return "證件上傳";
            case 3: return "銀行存摺出入金上傳";
            case 4: return "個資填寫";
            case 5: return "開戶契約簽署";
            case 6: return "風險預告書簽署";
            case 7: return "W8 BEN簽署";
            case 8: return "客戶完成填寫流程";
            case 9: return "審核中(無法更改資料)";
            case 10: return "缺資料待補件";
            case 11: return "客戶無意願";
            case 12: return "已臨櫃開戶";
            case 0: return "已完成開戶";
        }
    }
}
