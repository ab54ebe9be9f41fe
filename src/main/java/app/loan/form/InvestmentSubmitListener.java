/*
 * Validates the investment-profile form held in the fragment in a fixed order and stops at the
 * first failed check, posting a 2001 message with a prompt text to the fragment's messageHandler.
 * Once every check passes, it copies trimmed text inputs back into fragment fields and fills the
 * fragment's investmentData with session identifiers and the selected values. It then has
 * CertCenter fill the object, serializes it with Gson and POSTs it to the fragment's gatewayUrl.
 * The HTTP callback turns the reply into a 9002 or 2001 message and logs the error text with the
 * request JSON when one is recorded. The listener keeps no state of its own: every read and write
 * goes through the fragment.
 */
package app.loan.form;

import android.os.Handler;
import android.view.View;

import app.cert.AppConfig;
import app.cert.CertCenter;
import app.cert.LogCenter;
import app.cert.SessionManager;
import app.http.HttpRequest;
import app.http.LoanSession;
import app.strings.StringHelpers;

import com.velrilio.capitalmobiwizard.JsonFormat.Outputdata2;
import com.velrilio.capitalmobiwizard.R;
import com.velrilio.capitalmobiwizard.loanJsonFormat.LoanJsonDataForCustInvestment;
import com.google.gson.Gson;

public class InvestmentSubmitListener implements View.OnClickListener {
    /**
     * The fragment whose widgets, value fields, handler, logger and gateway URL this listener
     * reads and writes; it is set once in the constructor.
     */
    public final LoanInvestmentFragment investmentFragment;

    public InvestmentSubmitListener(LoanInvestmentFragment investmentFragment) {
        this.investmentFragment = investmentFragment;
    }

    @Override
    public void onClick(View view) {

        // getCheckedRadioButtonId returns -1 when no button in the group is checked. Each group is
        // checked this way, and the return after each send means only the first unanswered
        // question is reported.
        if (this.investmentFragment.incomeReasonGroup.getCheckedRadioButtonId() == -1)
        {
            Handler localHandler1 = this.investmentFragment.messageHandler;
            localHandler1.sendMessage(localHandler1.obtainMessage(2001,0, 0, "請選擇開戶原因"));
            return;
        }

        if (this.investmentFragment.incomeConditionGroup.getCheckedRadioButtonId() == -1)
        {
            Handler localHandler2 = this.investmentFragment.messageHandler;
            localHandler2.sendMessage(localHandler2.obtainMessage(2001, 0, 0, "請選擇開戶條件"));
            return;
        }

        if (this.investmentFragment.incomeRetureGroup.getCheckedRadioButtonId() == -1)
        {
            Handler localHandler3 = this.investmentFragment.messageHandler;
            localHandler3.sendMessage(localHandler3.obtainMessage(2001, 0, 0, "請選擇退票紀錄"));
            return;
        }

        if (this.investmentFragment.incomeOtherOpenGroup.getCheckedRadioButtonId() == -1)
        {
            Handler localHandler4 = this.investmentFragment.messageHandler;
            localHandler4.sendMessage(localHandler4.obtainMessage(2001, 0, 0, "請選擇有無在其他券商開戶"));
            return;
        }

        //有在其他券商開戶時，需填寫開戶數量
        if (this.investmentFragment.incomeOtherOpenValue.equals("1"))
        {
            // This runs only when incomeOtherOpenValue is "1". A null Editable or an empty text
            // asks for the count, and both prompts come from string resources rather than
            // literals.
            if (this.investmentFragment.incomeOpenCountEdit.getText() == null ||
                    StringHelpers.textEquals(this.investmentFragment.incomeOpenCountEdit, ""))
            {
                Handler localHandler5 = this.investmentFragment.messageHandler;
                localHandler5.sendMessage(localHandler5.obtainMessage(
                        2001,0,0,
                        this.investmentFragment.getResources().getString(R.string.loan_txt_other_open_count)));
                return;
            }
            // This is reached only after the empty check has passed, so an exact "0" gets its own
            // hint instead of the missing-count prompt.
            if (StringHelpers.textEquals(this.investmentFragment.incomeOpenCountEdit, "0"))
            {
                Handler localHandler5 = this.investmentFragment.messageHandler;
                localHandler5.sendMessage(localHandler5.obtainMessage(
                        2001,0,0,
                        this.investmentFragment.getResources().getString(R.string.loan_txt_other_open_count_equal_0_hint)));
                return;
            }
        }

        // Position 0 of each spinner counts as "nothing chosen", and any later position passes.
        // Only the position is tested here; the matching value fields are copied into the request
        // later as they already stand.
        if (this.investmentFragment.assetYearSpinner.getSelectedItemPosition() == 0)
        {
            Handler localHandler6 = this.investmentFragment.messageHandler;
            localHandler6.sendMessage(localHandler6.obtainMessage(2001, 0, 0, "請選擇個人年收入"));
            return;
        }

        if (this.investmentFragment.assetTotalSpinner.getSelectedItemPosition() == 0)
        {
            Handler localHandler7 = this.investmentFragment.messageHandler;
            localHandler7.sendMessage(localHandler7.obtainMessage(2001, 0, 0, "請選擇個人財產總值"));
            return;
        }

        if (this.investmentFragment.experienceSpinner.getSelectedItemPosition() == 0)
        {
            Handler localHandler8 = this.investmentFragment.messageHandler;
            localHandler8.sendMessage(localHandler8.obtainMessage(2001, 0, 0, "請選擇投資經驗"));
            return;
        }

        if (this.investmentFragment.expLimitSpinner.getSelectedItemPosition() == 0)
        {
            Handler localHandler9 = this.investmentFragment.messageHandler;
            localHandler9.sendMessage(localHandler9.obtainMessage(2001, 0, 0, "請選擇投資期限"));
            return;
        }

        if (this.investmentFragment.expFrequencySpinner.getSelectedItemPosition() == 0)
        {
            Handler localHandler10 = this.investmentFragment.messageHandler;
            localHandler10.sendMessage(localHandler10.obtainMessage(2001, 0, 0, "請選擇交易頻率"));
            return;
        }

        // At least one movable-asset flag must differ from "0". Calling equals on the flags
        // requires all four to be non-null. The immovable-asset flags have no such at-least-one
        // rule.
        if ((this.investmentFragment.moveBankValue.equals("0")) &&
                (this.investmentFragment.moveDepositValue.equals("0")) &&
                (this.investmentFragment.moveStockValue.equals("0")) &&
                (this.investmentFragment.moveOtherValue.equals("0")))
        {
            Handler localHandler11 = this.investmentFragment.messageHandler;
            localHandler11.sendMessage(localHandler11.obtainMessage(2001, 0, 0, "請勾選擁有動產"));
            return;
        }

        //勾選其他動產時，需填寫內容
        if (this.investmentFragment.moveOtherValue.equals("1"))
        {
            // The trimmed text is stored on the fragment before it is tested, so the trimmed value
            // is what later goes out as StatusMoveOtherContent. When the flag is not "1",
            // moveOtherContent keeps whatever it already held.
            this.investmentFragment.moveOtherContent = StringHelpers.getTrimmedText(this.investmentFragment.moveOtherContentEdit);
            if (this.investmentFragment.moveOtherContent.equals(""))
            {
                Handler localHandler11 = this.investmentFragment.messageHandler;
                localHandler11.sendMessage(localHandler11.obtainMessage(2001, 0, 0, "請填寫其他動產"));
                return;
            }
        }

        //勾選其他不動產時，需填寫內容
        if (this.investmentFragment.unmoveOtherValue.equals("1"))
        {
            // This works the same way as the movable "other" content. Its value goes out as
            // StatusUnmoveOtherContent, and it is left untouched when unmoveOtherValue is not "1".
            this.investmentFragment.unmoveOtherContent = StringHelpers.getTrimmedText(this.investmentFragment.unmoveOtherContentEdit);
            if (this.investmentFragment.unmoveOtherContent.trim().equals(""))
            {
                Handler localHandler12 = this.investmentFragment.messageHandler;
                localHandler12.sendMessage(localHandler12.obtainMessage(2001, 0, 0, "請填寫其他不動產"));
                return;
            }
        }

        // These four fields are read and trimmed on every submit, whatever incomeOtherOpenValue
        // holds.
        this.investmentFragment.incomeOtherName1Value = StringHelpers.getTrimmedText(this.investmentFragment.incomeOtherName1Edit);
        this.investmentFragment.incomeOtherAcno1Value = StringHelpers.getTrimmedText(this.investmentFragment.incomeOtherAcno1Edit);
        this.investmentFragment.incomeOtherName2Value = StringHelpers.getTrimmedText(this.investmentFragment.incomeOtherName2Edit);
        this.investmentFragment.incomeOtherAcno2Value = StringHelpers.getTrimmedText(this.investmentFragment.incomeOtherAcno2Edit);

        // The fragment's own investmentData object is filled in place, so values written here stay
        // on it between clicks.
        LoanJsonDataForCustInvestment localLoanJsonDataForCustInvestment = this.investmentFragment.investmentData;
        // Program carries the service path string. QualificationSubmitListener posts to the
        // fragment's gatewayUrl in the same way, with a different Program value.
        localLoanJsonDataForCustInvestment.Program="/OpenAccount/Credit/S0009";
        // idno and token come from SessionManager and onlineid from LoanSession, so both
        // singletons must hold the user's data before this click.
        localLoanJsonDataForCustInvestment.idno= SessionManager.getInstance().userAccount;
        localLoanJsonDataForCustInvestment.onlineid=LoanSession.getInstance().loanId;
        localLoanJsonDataForCustInvestment.clientip= AppConfig.getInstance().getLocalIp();
        localLoanJsonDataForCustInvestment.token=SessionManager.getInstance().getSessionId();
        localLoanJsonDataForCustInvestment.IncomeReason=this.investmentFragment.incomeReasonValue;
        localLoanJsonDataForCustInvestment.IncomeCondition=this.investmentFragment.incomeConditionValue;
        localLoanJsonDataForCustInvestment.IncomeReture=this.investmentFragment.incomeRetureValue;
        localLoanJsonDataForCustInvestment.IncomeOtherOpen=this.investmentFragment.incomeOtherOpenValue;
        // IncomeOpenCount is copied from the incomeOpenCountValue field. This listener reads
        // incomeOpenCountEdit only for the validation above and never writes that field.
        localLoanJsonDataForCustInvestment.IncomeOpenCount=this.investmentFragment.incomeOpenCountValue;
        localLoanJsonDataForCustInvestment.IncomeOtherName1=this.investmentFragment.incomeOtherName1Value;
        localLoanJsonDataForCustInvestment.IncomeOtherAcno1=this.investmentFragment.incomeOtherAcno1Value;
        localLoanJsonDataForCustInvestment.IncomeOtherName2=this.investmentFragment.incomeOtherName2Value;
        localLoanJsonDataForCustInvestment.IncomeOtherAcno2=this.investmentFragment.incomeOtherAcno2Value;
        localLoanJsonDataForCustInvestment.AssetYear=this.investmentFragment.assetYearValue;
        localLoanJsonDataForCustInvestment.AssetAll=this.investmentFragment.assetTotalValue;
        localLoanJsonDataForCustInvestment.ExpExperience=this.investmentFragment.experienceValue;
        localLoanJsonDataForCustInvestment.ExpLimit=this.investmentFragment.expLimitValue;
        localLoanJsonDataForCustInvestment.ExpFrequency=this.investmentFragment.expFrequencyValue;
        localLoanJsonDataForCustInvestment.StatusMoveBank=this.investmentFragment.moveBankValue;
        localLoanJsonDataForCustInvestment.StatusMoveDeposit=this.investmentFragment.moveDepositValue;
        localLoanJsonDataForCustInvestment.StatusMoveStock=this.investmentFragment.moveStockValue;
        localLoanJsonDataForCustInvestment.StatusMoveOther=this.investmentFragment.moveOtherValue;
        localLoanJsonDataForCustInvestment.StatusMoveOtherContent=this.investmentFragment.moveOtherContent;
        localLoanJsonDataForCustInvestment.StatusUnmoveLand=this.investmentFragment.unmoveLandValue;
        localLoanJsonDataForCustInvestment.StatusUnmoveBuild=this.investmentFragment.unmoveBuildValue;
        localLoanJsonDataForCustInvestment.StatusUnmoveOther=this.investmentFragment.unmoveOtherValue;
        localLoanJsonDataForCustInvestment.StatusUnmoveOtherContent=this.investmentFragment.unmoveOtherContent;
        localLoanJsonDataForCustInvestment.StatusUnmoveShift=this.investmentFragment.unmoveShiftValue;
        localLoanJsonDataForCustInvestment.StatusUnmoveUnshift=this.investmentFragment.unmoveUnshiftValue;
        localLoanJsonDataForCustInvestment.StatusUnmoveRight=this.investmentFragment.unmoveRightValue;

        //用憑證簽署字串如果簽署失敗直接送出錯誤訊息
        try {
            CertCenter localCertCenter = CertCenter.getInstance();
            // This call must come after all the field assignments, because it receives the filled
            // object. The key passed is the user account followed by "_NotifyCustData". Any
            // exception aborts the submit before a request is built and posts a 2001 message with
            // arg1 1.
            localCertCenter.fillLoanInvestment(localLoanJsonDataForCustInvestment, SessionManager.getInstance().userAccount + "_NotifyCustData");
        } catch (Exception localException) {
            //送出錯誤訊息
            Handler localHandler12 = this.investmentFragment.messageHandler;
            localHandler12.sendMessage(localHandler12.obtainMessage(2001,1, 0, "憑證壓簽失敗，請確認憑證讀取成功"));
            return;
        }

        //轉Gson格式json格式，送出Request
        String json = new Gson().toJson(localLoanJsonDataForCustInvestment);
        // The request is fully configured with POST body and callback before start() is called at
        // the end.
        final HttpRequest request = StringHelpers.createItemAfterCall(this.investmentFragment.logger,
                "LoanCustInvestmentFragment", "buttonNextPage.OnClickListener",
                "---徵信資料上傳 Request---", "LoanCustInvestmentFragment");
        request.setPostRequest(this.investmentFragment.gatewayUrl, json);
        request.stringCallback = new HttpRequest.StringCallback() {
            @Override
            public void onStringResult(long handle, String data) {
                // text stays null on both branches that parse a reply (Code "000" or not). Only
                // the exception and null-data paths set it and get logged.
                String text = null;
                if (data != null) {
                    try {
                        //轉Gson格式，取得其中Code、Message
                        Outputdata2 localOutputdata2 = new Gson().fromJson(data, Outputdata2.class);
                        // Success needs a parsed object whose Code is exactly "000". A null Code
                        // throws inside the try and ends in the catch below. Gson returns null for
                        // an empty body, which takes the else branch with the fallback text
                        // instead of a server Message.
                        if ((localOutputdata2 != null) &&(localOutputdata2.Code.equals("000")))
                        {
                            //請求成功
                            investmentFragment.logger.logInfo("LoanCustInvestmentFragment", "Request result", "---徵信資料上傳 success---");
                            //送出訊息
                            Handler localHandler1 = investmentFragment.messageHandler;
                            // arg1 is 2 on success and 0 on the failure branch, so the handler can
                            // tell the two 9002 outcomes apart.
                            localHandler1.sendMessage(localHandler1.obtainMessage(9002, 2, 0,localOutputdata2.Message));
                        }
                        else
                        {
                            //請求失敗
                            Handler localHandler1 = investmentFragment.messageHandler;
                            localHandler1.sendMessage(localHandler1.obtainMessage(9002, 0, 0,
                                    localOutputdata2 != null ? localOutputdata2.Message : "新增修改資料失敗，請稍候再試"));
                        }
                    } catch (Exception localException) {
                        // Parse or field-access errors land here. The logged text is the prefix
                        // plus the exception message, while the posted 2001 message carries the
                        // raw response body.
                        StringBuilder localStringBuilder = StringHelpers.newBuilderWith("徵信資料上傳失敗：");
                        //回傳錯誤訊息
                        text = StringHelpers.appendExceptionMessage(localException, localStringBuilder);
                        //送出回應內容
                        Handler localHandler1 = investmentFragment.messageHandler;
                        localHandler1.sendMessage(localHandler1.obtainMessage(2001, 0, 0, data));
                    }
                }
                else
                {
                    //回應為null
                    Handler localHandler1 = investmentFragment.messageHandler;
                    // A null response posts a 2001 message with arg1 1. The logged text differs in
                    // wording from the text shown to the user.
                    localHandler1.sendMessage(localHandler1.obtainMessage(2001, 1, 0, "新增修改資料失敗，請稍候再試"));
                    text = "新增修改資料連線失敗，請稍候再試";
                }

                //如果錯誤訊息非null，記錄錯誤訊息
                if (text != null)
                {
                    LogCenter localLogCenter = investmentFragment.logger;
                    StringBuilder localStringBuilder = StringHelpers.newBuilderWithTriple("error message:", text, ", json:");
                    // The logged line is "error message:", then text, then ", json:" and the
                    // request JSON, sent through the fragment's LogCenter under the tag.
                    StringHelpers.appendAndSend(localStringBuilder, json, localLogCenter, "LoanCustInvestmentFragment", "HttpRequest fail");
                }
            }
        };
        // Whatever thread HttpRequest runs the callback on, all feedback reaches the UI through
        // messageHandler, which delivers on its own looper's thread.
        request.start();
    }
}
