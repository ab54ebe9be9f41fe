/*
 * Submits the loan agreement when the sign button is clicked. It first checks every tab of the
 * fragment through updateTabMarks. It then stamps the fragment's agreementData with the program
 * path, account id, loan id and session token, signs it through CertCenter, serialises it with
 * Gson and posts it to the fragment's gatewayUrl. An inline callback reports the reply through the
 * fragment's messageHandler and logs failures together with the JSON that was sent.
 */
package app.loan.form;

import android.view.View;
import android.view.ViewGroup;

import com.velrilio.capitalmobiwizard.JsonFormat.Outputdata2;
import com.velrilio.capitalmobiwizard.loanJsonFormat.LoanAgreementData;
import com.google.gson.Gson;

import app.strings.StringHelpers;
import app.cert.CertCenter;
import app.cert.SessionManager;
import app.http.HttpRequest;
import app.http.LoanSession;

public class AgreementSubmitListener implements View.OnClickListener {
    public final LoanAgreementFragment fragment;

    public AgreementSubmitListener(LoanAgreementFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // Every tab must pass updateTabMarks before submitting; otherwise jump to the first failing tab
        for (int i = 0; i < fragment.tabLayout.getTabCount(); i++) {
            // Checking stops at the first failing tab, so only that tab is scrolled into view and
            // selected, and the tabs after it are not checked.
            if (!fragment.updateTabMarks(fragment.tabLayout.getTabAt(i).getText().toString())) {
                fragment.messageHandler.sendMessage(fragment.messageHandler.obtainMessage(2001, 0, 0, "請詳閱各風險預告書，並確認勾選所有同意事項都已勾選"));
                // This relies on the TabLayout's first child holding the tab views in order. The
                // i-th view's left edge is the x offset passed to the outer scroll view.
                int tabLeft = ((ViewGroup) fragment.tabLayout.getChildAt(0)).getChildAt(i).getLeft();
                fragment.tabScrollView.smoothScrollTo(tabLeft, 0);
                fragment.tabLayout.getTabAt(i).select();
                return;
            }
        }

        // Set agreement data
        fragment.agreementData.Program = "/OpenAccount/Credit/S01302";
        fragment.agreementData.idno = SessionManager.getInstance().userAccount;
        fragment.agreementData.onlineid = LoanSession.getInstance().loanId;
        fragment.agreementData.token = SessionManager.getInstance().getSessionId();
        LoanAgreementData agreementData = fragment.agreementData;

        // Sign the agreement data with the certificate
        try {
            // A signing failure ends the click before any request is built. The second argument is
            // the account id joined with a fixed suffix.
            CertCenter.getInstance().fillLoanAgreement(agreementData, SessionManager.getInstance().userAccount + "_NotifyCustData");
        } catch (Exception ex) {
            fragment.messageHandler.sendMessage(fragment.messageHandler.obtainMessage(2001, 1, 0, "憑證壓簽失敗，請確認憑證讀取成功"));
            return;
        }

        // Serialising happens after signing, so the JSON includes whatever fillLoanAgreement set.
        // The same string is sent as the body and reused in the failure log.
        String gatewayJson = new Gson().toJson(agreementData, LoanAgreementData.class);
        HttpRequest request = StringHelpers.createItemAfterCall(fragment.requestLogger, "LoanAgreementFragment",
                "mBtnSigned.OnClickListener", "---新增修改同意書資料 Request---", "LoanAgreementFragment");
        request.setPostRequest(fragment.gatewayUrl, gatewayJson);
        request.stringCallback = new HttpRequest.StringCallback() {
            @Override
            public void onStringResult(long id, String result) {
                String errorMessage = null;
                if (result != null) {
                    try {
                        Gson gson = new Gson();
                        Outputdata2 data = gson.fromJson(result, Outputdata2.class);
                        // Only Code "000" counts as success and posts 9002 with arg1 1. Anything
                        // else posts 9002 with arg1 0 and the server Message or a fixed text.
                        if (data != null && data.Code.equals("000")) {
                            fragment.requestLogger.logInfo("LoanAgreementFragment", "Request result", "---新增修改同意書資料 Success---");
                            fragment.messageHandler.sendMessage(fragment.messageHandler.obtainMessage(9002, 1, 0, data.Message));
                        } else {
                            fragment.messageHandler.sendMessage(fragment.messageHandler.obtainMessage(9002, 0, 0, data != null ? data.Message : "新增修改同意書失敗，請稍候再試"));
                        }
                    } catch (Exception ex) {
                        // A parse error records the exception text for the log and shows the raw
                        // reply body as the alert text.
                        errorMessage = StringHelpers.appendExceptionMessage(ex, StringHelpers.newBuilderWith("新增修改同意書失敗："));
                        fragment.messageHandler.sendMessage(fragment.messageHandler.obtainMessage(2001, 0, 0, result));
                    }
                } else {
                    fragment.messageHandler.sendMessage(fragment.messageHandler.obtainMessage(2001, 1, 0, "關係人資料上傳失敗，請稍候再嘗試"));
                    errorMessage = "關係人資料上傳失敗，請稍候再嘗試";
                }
                if (errorMessage != null) {
                    StringHelpers.appendAndSend(StringHelpers.newBuilderWithTriple("error message:", errorMessage, ", json:"),
                            gatewayJson, fragment.requestLogger, "LoanAgreementFragment", "HttpRequest fail");
                }
            }
        };
        request.start();
    }
}
