/*
 * Handles the Next button on the agreement step. After both agreement flags pass, it stamps the
 * change-limit mark on the session's customer data, has that data signed, posts it as JSON to the
 * fragment's gateway URL and reports the outcome through the fragment's handler. Message 2001
 * shows an alert that uses arg1 as its type. Message 9001 with arg1 0 shows the server's refusal,
 * and any other arg1 makes the fragment move on. Transport and parse failures are also logged
 * together with the request JSON.
 */
package app.loan.form;

import android.view.View;

import com.velrilio.capitalmobiwizard.JsonFormat.Outputdata2;
import com.velrilio.capitalmobiwizard.loanJsonFormat.LoanCustData;
import com.google.gson.Gson;

import app.cert.CertCenter;
import app.cert.SessionManager;
import app.http.HttpRequest;
import app.http.LoanSession;
import app.strings.StringHelpers;

public class EngageNextClickListener implements View.OnClickListener {
    public final LoanEngagementFragment fragment;

    public EngageNextClickListener(LoanEngagementFragment frag) {
        fragment = frag;
    }

    @Override
    public void onClick(View view) {
        String errMessage;

        // The two flags are checked separately but give the same alert text with arg1 0;
        // changeLimitMark starts as "0", so it also blocks until something changes it.
        if (!fragment.agreed) {
            errMessage = "請勾選電子憑證變更資料保管劃撥帳戶約定書";
            fragment.handler.sendMessage(fragment.handler.obtainMessage(2001, 0, 0, errMessage));
        } else if (fragment.changeLimitMark.equals("0")) {
            errMessage = "請勾選電子憑證變更資料保管劃撥帳戶約定書";
            fragment.handler.sendMessage(fragment.handler.obtainMessage(2001, 0, 0, errMessage));
        } else {
            // The session's customer data object is changed in place, so the mark stays on it
            // after this click.
            LoanCustData loanCustData = LoanSession.getInstance().custData;
            loanCustData.changelimitmark = fragment.changeLimitMark;
            try {
                // The signing name is the current account followed by "_NotifyCustData"; an
                // account "A123" gives "A123_NotifyCustData".
                String signFileName = SessionManager.getInstance().userAccount + "_NotifyCustData";
                CertCenter.getInstance().fillLoanCustData(loanCustData, signFileName);
            } catch (Exception e) {
                errMessage = "憑壓簽失敗，請確認憑證讀取成功";
                fragment.handler.sendMessage(fragment.handler.obtainMessage(2001, 1, 0, errMessage));
                return;
            }
            // The data is serialized once, after signing, so the request body and any failure log
            // hold the same JSON.
            final String custDataJson = (new Gson()).toJson(loanCustData);

            HttpRequest request = StringHelpers.createItemAfterCall(fragment.logger, "LoanCustEngageFragment", "buttonNextPage.OnClickListener", "---新增修改基本資料 Request---", "LoanCustEngageFragment");
            request.setPostRequest(fragment.gatewayUrl, custDataJson);
            request.stringCallback = new HttpRequest.StringCallback() {
                @Override
                public void onStringResult(long tag, String body) {
                    String errMessage = "上傳基本資料連線失敗，請稍候再試。";
                    if (body != null) {
                        try {
                            Gson gson = new Gson();
                            Outputdata2 result = gson.fromJson(body, Outputdata2.class);
                            // A reply that parses to null, or any Code other than "000", is a
                            // refusal: arg1 0 shows the server's Message, or the
                            // connection-failure text when nothing parsed.
                            if ((result == null) || !result.Code.equals("000")) {
                                fragment.handler.sendMessage(fragment.handler.obtainMessage(9001, 0, 0, (result == null) ? errMessage : result.Message));
                            } else {
                                fragment.logger.logInfo("LoanCustEngageFragment", "Request result", "---新增修改基本資料 success---");
                                // arg1 2 makes the fragment's handler rebuild the fragment and
                                // advance the pager.
                                fragment.handler.sendMessage(fragment.handler.obtainMessage(9001, 2, 0, result.Message));
                            }
                            // Cleared for both success and refusal, so only transport and parse
                            // failures reach the log below.
                            errMessage = null;
                        } catch (Exception e) {
                            //reading the response failed
                            errMessage = "上傳基本資料失敗：";
                            // A malformed body or a null Code ends up here; the exception text is
                            // appended to the prefix for both the alert and the log.
                            errMessage = StringHelpers.appendExceptionMessage(e, StringHelpers.newBuilderWith(errMessage));
                            fragment.handler.sendMessage(fragment.handler.obtainMessage(2001, 0, 0, errMessage));
                        }
                    } else {
                        //no response
                        fragment.handler.sendMessage(fragment.handler.obtainMessage(2001, 1, 0, errMessage));
                    }
                    // The log line joins the error text with the JSON that was sent.
                    if (errMessage != null) {
                        StringBuilder sb = StringHelpers.newBuilderWithTriple("error message:", errMessage, ", json:");
                        StringHelpers.appendAndSend(sb, custDataJson, fragment.logger, "LoanCustEngageFragment", "HttpRequest fail");
                    }
                }
            };
            request.start();
        }
    }
}
