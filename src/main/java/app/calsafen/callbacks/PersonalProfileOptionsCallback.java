/*
 * Fills the three dropdown lists of the personal-profile form (countries, occupations and job
 * titles) from one server reply. The SendResult envelope is accepted when Rcode is "000" or "001"
 * and Meg is non-null. Meg is then decoded as OutputData_ddlFormat, whose Module1 to Module3
 * fields each hold a JSON array string. Each module that is present fills its list on the fragment
 * and posts message 9001 with obj 9, 10 or 11. Rcode "001" also posts Meg as message 2001 with
 * arg1 0, and failures post 2001 with arg1 1.
 */
package app.calsafen.callbacks;

import android.os.Handler;

import app.ddl.StringPairList;
import app.http.HttpRequest;
import app.strings.StringHelpers;
import com.velrilio.capitalmobiwizard.futureJsonFormat.OutputData_ddlFormat;
import com.velrilio.capitalmobiwizard.trustjsonFormat.SendResult;
import com.google.gson.Gson;

public class PersonalProfileOptionsCallback implements HttpRequest.StringCallback {
   public final CalsaFenFragment fragment;
   public final String requestTag;

   public PersonalProfileOptionsCallback(CalsaFenFragment fragment, String requestTag) {
      this.fragment = fragment;
      this.requestTag = requestTag;
   }

   @Override
   public void onStringResult(long id, String response) {
      String errorMessage;
      // An empty string is treated like null, as a connection failure, rather than being handed to
      // Gson.
      if (response == null || response.equals("")) {
         errorMessage = "取得國籍、職業類別、職務類別選項連線失敗，請稍候再試。";
      } else {
         try {
            Gson gson = new Gson();
            // Surrounding whitespace is trimmed before parsing.
            SendResult result = gson.fromJson(response.trim(), SendResult.class);
            // "001" is accepted alongside "000" as long as Meg is present, so the lists are still
            // built in that case.
            if (result != null && (result.Rcode.equals("000") || result.Rcode.equals("001")) && result.Meg != null) {
               this.fragment.logger.logInfo("FuturePresonalProfileFragment", "Request result", "---取得國籍、職業類別、職務類別選項 success---");
               OutputData_ddlFormat format = gson.fromJson(result.Meg, OutputData_ddlFormat.class);
               // All three lists are replaced with fresh instances even when a module is absent,
               // so a missing module leaves its list empty instead of keeping older entries.
               this.fragment.introducerCountries = new StringPairList();
               this.fragment.occupations = new StringPairList();
               this.fragment.jobTitles = new StringPairList();
               if (format.Module1 != null) {
                  for (OutputData_ddlFormat country : gson.fromJson(format.Module1, OutputData_ddlFormat[].class)) {
                     // A "TW" entry is inserted at index 0 so it heads the list, while the others
                     // keep server order; for example, [JP, TW, US] becomes [TW, JP, US]. A null
                     // MID_ID_NO_1 throws and is caught below.
                     if (country.MID_ID_NO_1.equals("TW")) {
                        this.fragment.introducerCountries.insert(0, country.MID_ID_NAME, country.MID_ID_NO_1);
                        continue;
                     }
                     this.fragment.introducerCountries.add(country.MID_ID_NAME, country.MID_ID_NO_1);
                  }
                  Handler handler = this.fragment.handler;
                  // The Integer obj 9 marks the country list; the other two lists use 10 and 11
                  // with the same code.
                  handler.sendMessage(handler.obtainMessage(9001, Integer.valueOf(9)));
               }
               if (format.Module2 != null) {
                  OutputData_ddlFormat[] occupationFormats = gson.fromJson(format.Module2, OutputData_ddlFormat[].class);
                  // Kind "22" is held back and appended last
                  OutputData_ddlFormat lastOccupation = null;
                  for (OutputData_ddlFormat occupation : occupationFormats) {
                     // Each kind "22" entry overwrites lastOccupation, so only the last one is
                     // kept and appended at the end; for example, kinds [01, 22, 05] become [01,
                     // 05, 22].
                     if (occupation.OCCU_KIND.equals("22")) {
                        lastOccupation = occupation;
                        continue;
                     }
                     this.fragment.occupations.add(occupation.OCCU_MEMO_L, occupation.OCCU_KIND);
                  }
                  // Skipped when no entry has kind "22", so the list then keeps plain server
                  // order.
                  if (lastOccupation != null) {
                     this.fragment.occupations.add(lastOccupation.OCCU_MEMO_L, lastOccupation.OCCU_KIND);
                  }
                  Handler handler = this.fragment.handler;
                  handler.sendMessage(handler.obtainMessage(9001, Integer.valueOf(10)));
               }
               if (format.Module3 != null) {
                  for (OutputData_ddlFormat jobTitle : gson.fromJson(format.Module3, OutputData_ddlFormat[].class)) {
                     // Job titles keep server order with no reordering.
                     this.fragment.jobTitles.add(jobTitle.POSI_MEMO, jobTitle.POSI_KIND);
                  }
                  Handler handler = this.fragment.handler;
                  handler.sendMessage(handler.obtainMessage(9001, Integer.valueOf(11)));
               }
               // This info message is posted after the list messages, so the lists are sent before
               // the server text is shown.
               if (result.Rcode.equals("001")) {
                  Handler handler = this.fragment.handler;
                  handler.sendMessage(handler.obtainMessage(2001, 0, 0, result.Meg));
               }
               errorMessage = null;
            } else {
               errorMessage = "取得國籍、職業類別、職務類別選項錯誤：" + result.Meg;
            }
         }
         catch (Exception e) {
            errorMessage = StringHelpers.appendExceptionMessage(e, StringHelpers.printStackTraceAndStart(e, "取得國籍、職業類別、職務類別選項錯誤："));
         }
      }
      if (errorMessage != null) {
         StringHelpers.appendAndSend(StringHelpers.newBuilderWithTriple("error message:", errorMessage, ", json:"), this.requestTag, this.fragment.logger, "FuturePresonalProfileFragment", "HttpRequest fail");
         Handler handler = this.fragment.handler;
         handler.sendMessage(handler.obtainMessage(2001, 1, 0, errorMessage));
      }
   }
}
