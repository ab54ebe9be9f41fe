/*
 * Decodes the reply to a customer basic-data query and stores the record on the fragment. The
 * outer SendResult's Meg is itself a JSON array string. Its first element is decoded into
 * OutputData_custBasicData, two fields are overwritten, and the record is placed on the fragment's
 * accountInfo before message 9005 with arg1 4 is posted. Any failure becomes an error text that is
 * logged with the request tag and posted as message 2001.
 */
package app.calsafen.callbacks;

import android.os.Handler;

import app.http.HttpRequest;
import app.strings.StringHelpers;
import com.velrilio.capitalmobiwizard.futureJsonFormat.OutputData_custBasicData;
import com.velrilio.capitalmobiwizard.trustjsonFormat.SendResult;
import com.google.gson.Gson;

import org.json.JSONArray;

public class CustomerBasicDataCallback implements HttpRequest.StringCallback {
   public final CalsaFenFragment fragment;
   public final String requestTag;

   public CustomerBasicDataCallback(CalsaFenFragment fragment, String requestTag) {
      this.fragment = fragment;
      this.requestTag = requestTag;
   }

   @Override
   public void onStringResult(long id, String response) {
      String errorMessage;
      if (response == null) {
         errorMessage = "查詢期貨基本資料連線失敗，請稍候再試。";
      } else {
         try {
            Gson gson = new Gson();
            // One Gson instance decodes both the envelope and the inner record.
            SendResult result = gson.fromJson(response, SendResult.class);
            if (result.Rcode.equals("000")) {
               this.fragment.logger.logInfo("FuturePresonalProfileFragment", "Request result", "---查詢期貨基本資料 success---");
               // Meg is parsed as an org.json array and only index 0 is used; for example, with
               // Meg "[{A},{B}]" only A is decoded. An empty array makes getJSONObject throw, and
               // the catch below handles that.
               OutputData_custBasicData data = gson.fromJson(new JSONArray(result.Meg).getJSONObject(0).toString(), OutputData_custBasicData.class);
               // CountryID is forced to "TW" and OccupationOther is cleared, whatever the server
               // sent.
               data.CountryID = "TW";
               data.OccupationOther = "";
               // Assigned before the message is posted, so the handler reads the new record.
               this.fragment.accountInfo.custBasicData = data;
               Handler handler = this.fragment.handler;
               handler.sendMessage(handler.obtainMessage(9005, 4, 0));
               errorMessage = null;
            } else {
               errorMessage = "查詢期貨基本資料失敗：" + result.Meg;
            }
         }
         catch (Exception e) {
            errorMessage = StringHelpers.appendExceptionMessage(e, StringHelpers.printStackTraceAndStart(e, "查詢期貨基本資料失敗："));
         }
      }
      if (errorMessage != null) {
         StringHelpers.appendAndSend(StringHelpers.newBuilderWithTriple("error message:", errorMessage, ", json:"), this.requestTag, this.fragment.logger, "FuturePresonalProfileFragment", "HttpRequest fail");
         Handler handler = this.fragment.handler;
         handler.sendMessage(handler.obtainMessage(2001, 1, 0, errorMessage));
      }
   }
}
