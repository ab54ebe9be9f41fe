/*
 * Handles the reply that lists a branch's settlement banks and merges it into the fragment's
 * bankList. Each returned value that is found in cachedBankList and is not yet among the promoted
 * entries is inserted right after them, using the cached name; every other entry is appended with
 * the server's name. Message 9002 is posted after the merge, and any failure is logged and shown
 * as a 2001 alert.
 */
package app.garsarex.listeners;

import com.velrilio.capitalmobiwizard.JsonFormat.Outputdata2;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

import app.http.HttpRequest;
import app.strings.StringHelpers;

// 查詢分公司交割銀行
public class SettlementBankCallback implements HttpRequest.StringCallback {

    public final SettlementBankFragment owner;

    public SettlementBankCallback(SettlementBankFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onStringResult(long token, String jsonStr) {
        String errorMessage = null;
        if (jsonStr != null) {
            try {
                Gson gson = new Gson();
                Outputdata2 result = gson.fromJson(jsonStr, Outputdata2.class);

                if (result.Code.equals("000")) {
                    owner.logger.logInfo("SettlementBankFragment", "Request result",
                            "---查詢分公司交割銀行 success---");

                    // On success Message holds a JSON array of objects with "name" and "value"
                    // keys; a missing key or a non-array Message throws into the catch below,
                    // leaving the items added so far in bankList.
                    JSONArray jsonArray = new JSONArray(result.Message);
                    JSONObject itemObject;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        itemObject = jsonArray.getJSONObject(i);

                        // 找出快取清單中同值且尚未加入的銀行
                        String value = itemObject.getString("value");
                        int cacheIndex = -1;
                        // Positions 1 to bankIndexLimit of bankList hold the promoted cache
                        // entries. A value already among them breaks out with cacheIndex still -1,
                        // so it takes the append path below like an uncached value.
                        if (value != null && owner.cachedBankList.size() != 0) {
                            search:
                            for (int j = 0; j < owner.cachedBankList.size(); j++) {
                                if (owner.cachedBankList.getValueAt(j).equals(value)) {
                                    for (int k = 1; k < owner.bankIndexLimit + 1; k++) {
                                        if (owner.bankList.getValueAt(k).equals(value)) {
                                            break search;
                                        }
                                    }
                                    cacheIndex = j;
                                    break;
                                }
                            }
                        }
                        if (cacheIndex >= 0) {
                            // Example: with bankIndexLimit 0, the first matched bank is inserted
                            // at index 1 and the limit becomes 1, so the next match goes to index
                            // 2.
                            owner.bankIndexLimit++; // index 要先往前進一個！
                            owner.bankList.insert(owner.bankIndexLimit,
                                    owner.cachedBankList.getKeyAt(cacheIndex), owner.cachedBankList.getValueAt(cacheIndex));
                        } else {
                            owner.bankList.add(itemObject.getString("name"), itemObject.getString("value"));
                        }
                    }
                    owner.handler.sendMessage(owner.handler.obtainMessage(9002));
                } else {
                    errorMessage = "查詢分公司交割銀行失敗：" + result.Message;
                }
            } catch (Exception ex) {
                StringBuilder extraMessage = StringHelpers.printStackTraceAndStart(ex, "查詢分公司交割銀行失敗：");
                errorMessage = StringHelpers.appendExceptionMessage(ex, extraMessage);
            }
        } else {
            errorMessage = "查詢分公司交割銀行連線失敗，請稍候再試。";
        }
        // Unlike AccountDeleteCallback, this path logs the error directly as an error entry rather
        // than through the request-tag helper.
        if (errorMessage != null) {
            String message = "error message:" + errorMessage;
            owner.logger.logError("SettlementBankFragment", "HttpRequest fail", message);
            owner.handler.sendMessage(owner.handler.obtainMessage(2001, 1, 0, errorMessage));
        }
    }

}
