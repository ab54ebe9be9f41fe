/*
 * Handles the reply to the bank-book upload request. A non-null reply is parsed by Gson as
 * SendResult. Rcode "000" logs success and then branches on session status: status 2 or below
 * calls updateStatus with 3, status 18 sends message 9003, and any other status sends 9002. Any
 * other code, a parse exception or a null reply produces an error text. That text is logged with
 * the request JSON and posted as message 2001 with arg1 set to 1.
 */
package app.calsafen.callbacks;

import app.http.HttpRequest;
import app.strings.StringHelpers;
import com.velrilio.capitalmobiwizard.trustjsonFormat.SendResult;
import com.google.gson.Gson;

public class BankBookUploadCallback implements HttpRequest.StringCallback {

  public final FutureUploadBankBooksFragment fragment;
  /**
   * The request body, used only in the failure log entry.
   */
  public final String requestJson;

  public BankBookUploadCallback(FutureUploadBankBooksFragment fragment, String requestJson) {
    this.fragment = fragment;
    this.requestJson = requestJson;
  }

  @Override
  public void onStringResult(long taskId, String result) {
    String errorMessage = null;
    if (result != null) {
      try {
        Gson gson = new Gson();
        SendResult keyReturn = gson.fromJson(result, SendResult.class);
        if (keyReturn.Rcode.equals("000")) {
          fragment.logger.logInfo("FutureUploadBankBooksFragment",
              "Request result", "---上傳存摺資料 success---");
          if (fragment.userSession.getStatus() <= 2) {
            FutureUploadBankBooksFragment.updateStatus(fragment, 3);
          } else if (fragment.userSession.getStatus() == 18) {
            fragment.handler.sendMessage(fragment.handler
                .obtainMessage(9003));
          } else {
            fragment.handler.sendMessage(fragment.handler
                .obtainMessage(9002));
          }
        } else {
          errorMessage = (new StringBuilder())
              .append("上傳存摺資料失敗：")
              .append(keyReturn.Meg).toString();
        }
      } catch (Exception e) {
        // Any exception while parsing or reading the reply lands here, including equals on an
        // absent Rcode.
        errorMessage = StringHelpers.appendExceptionMessage(e,
            StringHelpers.newBuilderWith("上傳存摺資料失敗：")
        );
      }
    } else {
      errorMessage = "上傳存摺資料連線失敗，請稍候再試。";
    }
    if (errorMessage != null) {
      StringHelpers.appendAndSend(StringHelpers.newBuilderWithTriple(
          "error message:", errorMessage, ", json:"
      ), requestJson, this.fragment.logger,
          "FutureUploadBankBooksFragment",
          "HttpRequest fail"
      );
      fragment.handler.sendMessage(fragment.handler.obtainMessage(
          2001, 1, 0, errorMessage));
    }
  }
}
