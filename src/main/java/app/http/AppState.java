/*
 * Holds the mutable state of the electronic flow in one shared object reached through getInstance.
 * It keeps the login step and flags, the selected account data, customer contact fields and cached
 * contract configurations. loadAccountInfos turns the JSON account list into AccountInfo objects
 * and derives the customer name and birthday from them. clearCaches drops the static fragment
 * instances and empties the session manager's pending orders. All fields are public and have no
 * accessors.
 */
package app.http;

import app.model2.LogConfig;
import app.electronic.ElectronicDataConfirmTabsFragment;
import app.electronic.ElectronicIdentifyFragment;
import app.electronic.ElectronicLoginFragment;
import app.electronic.ElectronicSetPasswordFragment;
import app.electronic.IdentifyFragment;
import app.electronic.UploadIdentifyFragment;
import app.cert.SessionManager;

import com.velrilio.capitalmobiwizard.electronicDataFormat.AccountData;
import com.velrilio.capitalmobiwizard.electronicDataFormat.AccountInfo;
import com.velrilio.capitalmobiwizard.model.ElectronicStateListItem;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

/**
 * 電子化流程狀態管理
 */
public class AppState {

    public String loginName;
    public int loginStep = 0;
    public boolean[] stepFlags = new boolean[7];
    public String accountType = "2";
    public String accountId;
    public AccountData accountData = new AccountData();
    public Vector<AccountInfo> accountInfos = new Vector<>();
    public String custName = "";
    public String email = "";
    public String address = "";
    public HashMap<String, LogConfig> contractCache = new HashMap<>();
    public String marketFlag = "N";
    public ArrayList<ElectronicStateListItem> stateItems = new ArrayList<>();
    public String userId = "";
    public String mobile = "";
    public String phone = "";
    public String birthday = "";
    public boolean stateReady = false;
    public String onlineId = "";
    public String token = "";
    public String passwordFlag;
    public String page;
    public int flowType = 0;
    public String showProgress = "";
    public String agreementReady;
    public String pendingData;

    /**
     * Shared instance. It is public, so it can be replaced or set back to null, and the next
     * getInstance call then builds a fresh object with default values.
     */
    public static AppState instance = null;

    public AppState() {
        for (int i = 0; i < stepFlags.length; i++) {
            stepFlags[i] = false;
        }
        new HashMap<>();
    }

    public static AppState getInstance() {
        if (instance == null) {
            instance = new AppState();
        }
        return instance;
    }

    // 清除暫存的Fragment
    public void clearCaches() {
        // Sets each fragment class's static instance field to null, so a later lookup through that
        // field finds no cached fragment.
        if (ElectronicLoginFragment.instance != null) {
            ElectronicLoginFragment.instance = null;
        }
        if (ElectronicIdentifyFragment.instance != null) {
            ElectronicIdentifyFragment.instance = null;
        }
        if (IdentifyFragment.instance != null) {
            IdentifyFragment.instance = null;
        }
        if (ElectronicSetPasswordFragment.instance != null) {
            ElectronicSetPasswordFragment.instance = null;
        }
        if (ElectronicDataConfirmTabsFragment.instance != null) {
            ElectronicDataConfirmTabsFragment.instance = null;
        }
        if (UploadIdentifyFragment.instance != null) {
            UploadIdentifyFragment.instance = null;
        }
        // pendingOrders can be null, so it is only cleared when present. The list object itself is
        // kept and only emptied.
        if (SessionManager.getInstance().httpSettings.pendingOrders != null) {
            SessionManager.getInstance().httpSettings.pendingOrders.clear();
        }
    }

    // 載入帳號資訊到清單
    public void loadAccountInfos(AccountData data) {
        accountData = data;
        JsonArray arr = data.ListOfAccountInfo;
        // An empty list returns here after accountData has already been replaced. The previous
        // accountInfos, custName and birthday then stay as they were.
        if (arr.size() <= 0) return;
        Gson gson = new Gson();

        if (accountInfos != null) {
            accountInfos.clear();
        }
        // A new list is another ID's (the ID check may be run again with another ID), so the
        // name and birthday come from it alone.
        custName = "";
        birthday = "";

        for (int j = 0; j < arr.size(); j++) {
            JsonElement obj = arr.get(j);
            // Each element is written back to a JSON string and parsed as AccountInfo with the
            // same Gson instance.
            String raw = gson.toJson(obj);
            AccountInfo acct = gson.fromJson(raw, AccountInfo.class);
            // The list was cleared above, so get(j) below reads the entry just added.
            accountInfos.add(acct);

            // Only fills custName while it is still empty: the list's first non-empty name wins.
            if (custName.isEmpty() && !accountInfos.get(j).CustName.isEmpty()) {
                custName = accountInfos.get(j).CustName;
            }
            // The birthday must be non-empty and longer than four characters, and the first such
            // value wins. For example, "1990" is skipped and a later entry's "19900101" is taken.
            if (birthday.isEmpty()
                    && !accountInfos.get(j).Birthday.isEmpty()
                    && accountInfos.get(j).Birthday.length() > 4) {
                birthday = accountInfos.get(j).Birthday;
            }
        }
    }
}
