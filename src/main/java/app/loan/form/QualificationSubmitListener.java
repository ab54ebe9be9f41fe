/*
 * Validates the qualification page on click and stops at the first failing rule, posting a 2001
 * message to the fragment's messageHandler. The rules run in order: account types barred by
 * yesNoFlag, age from the birth date string, the credit-account conditions, at least one service
 * chosen, a contact time, and a branch. When everything passes, it shows a progress dialog and
 * builds a LoanModifyBranchUnit from fragment fields and both sessions. It stores the branch
 * values on LoanSession and POSTs the object as JSON to the fragment's gatewayUrl. The callback
 * posts 9004 for parsed replies and 2001 for null or unparsable ones, and logs the request JSON on
 * those error paths.
 */
package app.loan.form;

import android.app.ProgressDialog;
import android.os.Handler;
import android.view.View;

import app.cert.AppConfig;
import app.cert.LogCenter;
import app.cert.SessionManager;
import app.http.HttpRequest;
import app.http.LoanSession;
import app.strings.StringHelpers;

import com.velrilio.capitalmobiwizard.JsonFormat.Outputdata2;
import com.velrilio.capitalmobiwizard.loanJsonFormat.LoanModifyBranchUnit;
import com.google.gson.Gson;

import java.util.Calendar;
import java.util.TimeZone;

public class QualificationSubmitListener implements View.OnClickListener {
    /**
     * The fragment supplying flags, widgets, the birth date string, branch values, handler and
     * logger; it is set once in the constructor.
     */
    public final QualificationFragment qualificationFragment;

    public QualificationSubmitListener(QualificationFragment qualificationFragment) {
        this.qualificationFragment = qualificationFragment;
    }

    @Override
    public void onClick(View view) {
        //yesNoFlag為Y時，不能開有價證券借貸或不限用途款項借貸
        if (this.qualificationFragment.yesNoFlag.equals("Y") ) {
            if (this.qualificationFragment.sblAccountCode.equals("1")) {
                //送出錯誤訊息
                Handler localHandler1 = this.qualificationFragment.messageHandler;
                localHandler1.sendMessage(localHandler1.obtainMessage(2001,0,0, "98戶不能開有價證券借貸開戶"));
                return;
            }
            if (this.qualificationFragment.unlimitedAccountCode.equals("1")) {
                Handler localHandler1 = this.qualificationFragment.messageHandler;
                localHandler1.sendMessage(localHandler1.obtainMessage(2001,0,0, "98戶不能開不限用途款項借貸開戶"));
                return;
            }
        }

        //檢查emptyDate資料是否異常
        if ((this.qualificationFragment.emptyDate == null) ||(this.qualificationFragment.emptyDate.trim().equals("")))
        {
            //送出錯誤訊息
            Handler localHandler2 = this.qualificationFragment.messageHandler;
            // A missing or blank birth date gets the same under-age message as a real under-age
            // case.
            localHandler2.sendMessage(localHandler2.obtainMessage(2001,0,0, "資格不符：您尚未滿20足歲"));
            return;
        }

        //emptyDate判斷，擷取出出生年份month.date
        int dateYear= Integer.valueOf(this.qualificationFragment.emptyDate.substring(0, 4));
        // The substring positions fix the expected layout of emptyDate. A string shorter than 8
        // characters, or with non-digits at these positions, throws here and is not caught.
        int dateMonth= Integer.valueOf(this.qualificationFragment.emptyDate.substring(4, 6));
        // For example, "20050315" gives year 2005, month 3 and day 15.
        int dateDate= Integer.valueOf(this.qualificationFragment.emptyDate.substring(6, 8));

        //取得現在日期(時間),比較年齡
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        // The current date comes from the device's default time zone.
        int nowYear= calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based: January is 0, so 1 is added to compare with the birth month.
        int nowMonth= calendar.get(Calendar.MONTH) + 1;
        int nowDate= calendar.get(Calendar.DAY_OF_MONTH);

        // age is the year difference only. 21 or more passes without looking at month or day, 20
        // needs the month/day test, and 19 or less fails.
        int age = nowYear - dateYear;
        // Worked example, born "20050315": on 2025-03-14 the age is 20, the months are equal and
        // 14 < 15, so it is rejected. On 2025-03-15 the day matches and it passes.
        if (age == 20)
        {
            // 20歲，尚需判斷月份及日子
            if ((nowMonth>dateMonth) || (nowMonth==dateMonth && nowDate>=dateDate))
            {
                // 生日比到現在日期之前
            }
            else
            {
                //送出錯誤訊息
                Handler localHandler3 = this.qualificationFragment.messageHandler;
                localHandler3.sendMessage(localHandler3.obtainMessage(2001,0,0, "資格不符：您尚未滿20足歲"));
                return;
            }
        }
        else if (age <= 19)
        {
            //未滿20歲, 資格不符
            Handler localHandler3 = this.qualificationFragment.messageHandler;
            localHandler3.sendMessage(localHandler3.obtainMessage(2001,0,0, "資格不符：您尚未滿20足歲"));
            return;
        }

        //以下開戶條件判斷..利用checkedStates變數
        if (this.qualificationFragment.creditAccountCode.equals("1"))
        {
            //沒有任何條件時亦視為不符合
            boolean check = this.qualificationFragment.checkedStates.length > 0;
            // The loop stops at the first false entry. With {true, false, true}, check becomes
            // false at i = 1 and the remaining entries are not read.
            for (int i = 0; i < this.qualificationFragment.checkedStates.length; ++i) {
                if (this.qualificationFragment.checkedStates[i]) continue;
                check = false;
                break;
            }
            if (!check) {
                //未符合所有條件
                //送出錯誤訊息
                Handler localHandler4 = this.qualificationFragment.messageHandler;
                localHandler4.sendMessage(localHandler4.obtainMessage(2001,0,0, "尚未符合條件做信用開戶"));
                return;
            }
        }

        //判斷是否至少選擇一項服務
        if (!this.qualificationFragment.creditAccountCode.equals("1") &&
                !this.qualificationFragment.sblAccountCode.equals("1") &&
                !this.qualificationFragment.unlimitedAccountCode.equals("1"))
        {
            //尚未選擇任一開戶項目
            //送出錯誤訊息
            Handler localHandler5 = this.qualificationFragment.messageHandler;
            // At least one of the credit, securities-lending or unlimited-use codes must be
            // exactly "1".
            localHandler5.sendMessage(localHandler5.obtainMessage(2001,0,0, "請選擇至少一項服務"));
            return;
        }
        //判斷RadioGroup-contactTime選項是否有勾選!
        if (this.qualificationFragment.contactTimeRadioGroup.getCheckedRadioButtonId() == -1)
        {
            //尚未勾選方便聯絡時間選項
            //送出錯誤訊息
            Handler localHandler6 = this.qualificationFragment.messageHandler;
            // -1 means no contact-time button is checked.
            localHandler6.sendMessage(localHandler6.obtainMessage(2001,0,0, "請選擇方便聯絡時間"));
            return;
        }
        //判斷RadioGroup-Branch選項是否有勾選!
        if (this.qualificationFragment.branchRadioGroup.getCheckedRadioButtonId() == -1)
        {
            //尚未勾選加開戶分公司選項
            //送出錯誤訊息
            Handler localHandler7 = this.qualificationFragment.messageHandler;
            // Checking a branch button only ensures a selection exists. extraText and unusedText
            // are set by UnitCheckedListener only when its map lookups match.
            localHandler7.sendMessage(localHandler7.obtainMessage(2001,0,0, "請選擇加開戶分公司"));
            return;
        }
        // The dialog is created only after every check passes and is kept on a fragment field.
        // Neither this listener nor its callback dismisses it.
        this.qualificationFragment.progressDialog = new ProgressDialog(this.qualificationFragment.getActivity());
        this.qualificationFragment.progressDialog.setMessage("資料上傳中，請稍候");
        this.qualificationFragment.progressDialog.show();

        //前面判斷皆通過後，送出Json
        LoanModifyBranchUnit localLoanModifyBranchUnit = new LoanModifyBranchUnit();
        // Program carries this request's service path string and is sent to the same gatewayUrl as
        // the investment submit.
        localLoanModifyBranchUnit.Program="/OpenAccount/Credit/S0005";
        localLoanModifyBranchUnit.idno=SessionManager.getInstance().userAccount;
        localLoanModifyBranchUnit.onlineid=LoanSession.getInstance().loanId;
        // extraText goes both into unit and into LoanSession.custName. acno and LoanSession.branch
        // both take unusedText. These session values are set before the request is sent, whatever
        // its result.
        localLoanModifyBranchUnit.unit=this.qualificationFragment.extraText;
        LoanSession.getInstance().custName= this.qualificationFragment.extraText;
        localLoanModifyBranchUnit.acno=this.qualificationFragment.unusedText;
        LoanSession.getInstance().branch = localLoanModifyBranchUnit.acno;
        localLoanModifyBranchUnit.openthreemonth=this.qualificationFragment.openOver3MonthFlag;
        localLoanModifyBranchUnit.istranscut=this.qualificationFragment.over10OrdersFlag;
        localLoanModifyBranchUnit.istransamt=this.qualificationFragment.tradeOver250kFlag;
        localLoanModifyBranchUnit.isCredit=this.qualificationFragment.creditAccountCode;
        localLoanModifyBranchUnit.issbl=this.qualificationFragment.sblAccountCode;
        localLoanModifyBranchUnit.isany=this.qualificationFragment.unlimitedAccountCode;
        localLoanModifyBranchUnit.contacttime=this.qualificationFragment.contactTime;
        localLoanModifyBranchUnit.clientip= AppConfig.getInstance().getLocalIp();
        localLoanModifyBranchUnit.token=SessionManager.getInstance().getSessionId();

        //轉Gson格式json格式，送出Request
        String json = new Gson().toJson(localLoanModifyBranchUnit);
        // The fragment's session field is the LogCenter used for this request's success and
        // failure logging.
        final HttpRequest request = StringHelpers.createItemAfterCall(this.qualificationFragment.session, "QualificationFragment", "buttonNextPage.OnClickListener", "---新增修改開戶和分公司 Request---", "QualificationFragment");
        request.setPostRequest(this.qualificationFragment.gatewayUrl, json);
        request.stringCallback = new HttpRequest.StringCallback()
        {

            @Override
            public void onStringResult(long handle, String data) {

                // text is set only on the exception and null-data paths, and only those paths are
                // logged below.
                String text = null;
                if (data != null) {
                    try {
                        //轉Gson格式，取得其中Code、Message
                        Outputdata2 localOutputdata2 = new Gson().fromJson(data, Outputdata2.class);
                        // Success needs Code exactly "000" and posts 9004 with arg1 1. Otherwise
                        // 9004 goes out with arg1 0 and either the server Message or, when Gson
                        // returned null, the fallback text.
                        if ((localOutputdata2 != null) && (localOutputdata2.Code.equals("000"))) {

                            //請求成功
                            qualificationFragment.session.logInfo("QualificationFragment", "Request result", "---新增修改開戶和分公司 success---");
                            //送出訊息
                            Handler localHandler1 = qualificationFragment.messageHandler;
                            localHandler1.sendMessage(localHandler1.obtainMessage(9004, 1, 0, localOutputdata2.Message));
                        } else {
                            //請求失敗
                            Handler localHandler1 = qualificationFragment.messageHandler;
                            localHandler1.sendMessage(localHandler1.obtainMessage(9004, 0, 0, localOutputdata2 != null ? localOutputdata2.Message : "資料新增、修改失敗，請稍候再試。"));
                        }
                    }catch (Exception localException) {
                        StringBuilder localStringBuilder = StringHelpers.newBuilderWith("資料新增、修改失敗：");
                        //回傳錯誤訊息
                        text = StringHelpers.appendExceptionMessage(localException, localStringBuilder);
                        //送出回應內容
                        Handler localHandler1 = qualificationFragment.messageHandler;
                        // The user gets the raw response body, while the log gets the prefixed
                        // exception message.
                        localHandler1.sendMessage(localHandler1.obtainMessage(2001, 0,0, data));
                    }
                } else {
                    //回應為null
                    Handler localHandler1 = qualificationFragment.messageHandler;
                    // A null response posts 2001 with arg1 1. The logged text differs in wording
                    // from the text shown to the user.
                    localHandler1.sendMessage(localHandler1.obtainMessage(2001, 1,0, "資料新增、修改失敗，請稍候再試。"));
                    text = "資料新增、修改連線失敗，請稍候再試。";
                }
                //如果錯誤訊息非null，記錄錯誤訊息
                if (text != null) {
                    LogCenter localLogCenter = qualificationFragment.session;
                    StringBuilder localStringBuilder = StringHelpers.newBuilderWithTriple("error message:", text, ", json:");
                    StringHelpers.appendAndSend(localStringBuilder, json, localLogCenter, "QualificationFragment", "HttpRequest fail");
                }
            }
        };
        // All results reach the UI through messageHandler, whatever thread HttpRequest runs the
        // callback on.
        request.start();
    }
}
