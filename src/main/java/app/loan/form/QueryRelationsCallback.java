/*
 * Turns the relation-query reply into the fragment's four parallel arrays and reports the outcome
 * to the fragment's handler. A null result means the connection failed. Otherwise the body is
 * parsed, and a Code of "000" means Message holds a JSON array of relation records. Success and
 * server-side failure both post message 9001, with arg1 set to 1 or 0, while parse errors and
 * connection failures post 2001 with an alert flag. Only the parse-error and connection-failure
 * paths write the request JSON to the log.
 */
package app.loan.form;

import com.velrilio.capitalmobiwizard.JsonFormat.Outputdata2;
import com.velrilio.capitalmobiwizard.loanJsonFormat.LoanJsonDataForQueryRelations;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import app.http.HttpRequest;
import app.strings.StringHelpers;

// Callback for "查詢關係人資料" (query relations).
public class QueryRelationsCallback implements HttpRequest.StringCallback {
    public final LoanRelationFragment fragment;
    /**
     * This is the request body, kept only for the failure log.
     */
    public final String requestJson;

    public QueryRelationsCallback(LoanRelationFragment f, String json) {
        fragment = f;
        requestJson = json;
    }

    @Override
    public void onStringResult(long id, String result) {
        Outputdata2 parsedOutput;
        // logged when parsing the response fails
        String error = "查詢成功，尚無關係人資料";
        if (null != result) {
            try {
                Gson gson = new Gson();
                parsedOutput = gson.fromJson(result, Outputdata2.class);
                if (parsedOutput != null && parsedOutput.Code.equals("000")) {
                    fragment.logger.logInfo("LoanRelationFragment", "Request result",
                            "---查詢關係人資料 success---");
                    // Parse relations data
                    JsonParser parser = new JsonParser();
                    JsonElement elem = parser.parse(parsedOutput.Message);
                    JsonArray array = elem.getAsJsonArray();
                    // The four arrays are replaced with new ones sized to the record count; three
                    // records give length 3. The handler's length checks depend on this sizing.
                    fragment.seqs = new String[array.size()];
                    fragment.custNames = new String[array.size()];
                    fragment.idNumbers = new String[array.size()];
                    fragment.relations = new String[array.size()];
                    if (array.size() > 1) {
                        int i = 0;
                        LoanJsonDataForQueryRelations[] relList =
                                new LoanJsonDataForQueryRelations[array.size()];
                        // Each element is turned back into JSON text and parsed into the record
                        // type. Its fields are then split across the four arrays at the same
                        // index.
                        while (i < array.size()) {
                            Gson g = new Gson();
                            String s = g.toJson(array.get(i));
                            relList[i] = g.fromJson(s, LoanJsonDataForQueryRelations.class);
                            fragment.seqs[i] = relList[i].Seq;
                            fragment.custNames[i] = relList[i].CustName;
                            fragment.idNumbers[i] = relList[i].IDNO;
                            fragment.relations[i] = relList[i].Relation;
                            i++;
                        }
                    } else if (array.size() == 1) {
                        Gson localGson = new Gson();
                        String inner = parsedOutput.Message;
                        // A single record is parsed from Message itself by dropping its first and
                        // last characters, the array brackets, so "[{...}]" becomes "{...}".
                        // Message must start with [ and end with ] with nothing outside them.
                        inner = inner.substring(1, inner.length() - 1);
                        LoanJsonDataForQueryRelations rec =
                                localGson.fromJson(inner, LoanJsonDataForQueryRelations.class);
                        fragment.seqs[0] = rec.Seq;
                        fragment.custNames[0] = rec.CustName;
                        fragment.idNumbers[0] = rec.IDNO;
                        fragment.relations[0] = rec.Relation;
                    } else {
                        fragment.seqs[0] = "";
                        fragment.custNames[0] = "";
                        fragment.idNumbers[0] = "";
                        fragment.relations[0] = "";
                    }

                    // The arrays are written before the message is posted, so the handler reads
                    // them only after they are filled.
                    fragment.handler.sendMessage(
                            fragment.handler.obtainMessage(9001, 1, 0, parsedOutput.Message));
                    error = null;
                } else {
                    fragment.handler.sendMessage(
                            fragment.handler.obtainMessage(9001, 0, 0, parsedOutput.Message));
                    error = null;
                }
            } catch (Exception e) {
                // Any exception in parsing ends up here, including a non-array Message or a
                // missing field.
                fragment.handler.sendMessage(
                        fragment.handler.obtainMessage(2001, 2, 0,
                                "查詢成功，尚無關係人資料"));
            }
        } else {
            fragment.handler.sendMessage(
                    fragment.handler.obtainMessage(2001, 1, 0,
                            "查詢關係人資料失敗，請稍候再試"));
            error = "查詢關係人資料連線失敗，請稍候再試。";
        }
        StringBuilder sb;
        if (error != null) {
            sb = StringHelpers.newBuilderWithTriple("error message:", error, ", json:");
            StringHelpers.appendAndSend(sb, requestJson, fragment.logger,
                    "LoanRelationFragment", "HttpRequest fail");
        }
    }
}
