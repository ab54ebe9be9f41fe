/*
 * Handles the reply to the dropdown-options request. It first closes the fragment's queryDialog,
 * then parses the reply's outer Code and Message. On Code "000" with a non-null Message, it parses
 * Message as an options object and parses that object's Module2 as an array, rebuilding
 * occupationDictionary before posting 9003. Every failure path sets errorText instead; that text
 * is logged with the request JSON kept in this callback and posted to the fragment as a 2001
 * message with arg1 1.
 */
package app.loan.form;

import android.os.Handler;

import app.cert.LogCenter;
import app.ddl.StringPairList;
import app.http.HttpRequest;
import app.strings.StringHelpers;

import com.velrilio.capitalmobiwizard.JsonFormat.Outputdata2;
import com.velrilio.capitalmobiwizard.futureJsonFormat.OutputData_ddlFormat;
import com.google.gson.Gson;

/**
 * <code>ProfileDropdownCallback</code> 是在 {@link LoanPersonalProfileFragment} 內，
 * 透過 HttpRequest 發送請求後的結果回調功能。
 */
public class ProfileDropdownCallback implements HttpRequest.StringCallback {
    /**
     * 上層的  {@link LoanPersonalProfileFragment}。
     */
    public final LoanPersonalProfileFragment profileFragment;

    /**
     * 發送時作為 POST 內容的 JSON，以便在發生錯誤時可供紀錄。
     */
    public final String json;

    /**
     * 初始化 {@link ProfileDropdownCallback} 的新實例。
     *
     * @param profileFragment {@link #profileFragment} 指定的 {@link LoanPersonalProfileFragment}。
     * @param json {@link #json} 指定的內容。
     */
    public ProfileDropdownCallback(LoanPersonalProfileFragment profileFragment, String json) {
        this.profileFragment = profileFragment;
        this.json = json;
    }

    /**
     * 當透過 HttpRequest 請求結束時，會呼叫這個函式。
     *
     * @param data 回應的 JSON 內容字串。
     */
    @Override
    public void onStringResult(long handle, String data) {
        // The dialog is dismissed before anything else, so it closes on every outcome, including
        // errors.
        if ((profileFragment.queryDialog != null) && (profileFragment.queryDialog.isShowing()))
        {
            //取消Loading文字顯示
            profileFragment.queryDialog.dismiss();
        }

        String errorText = null;
        // An empty string is treated the same as null and produces the connection-failure text.
        if ((data != null) && (!data.equals("")))
        {
            try
            {
                //轉Gson格式，取得其中Code、Message
                Gson localGson = new Gson();
                Outputdata2 localOutputdata2 = localGson.fromJson(data.trim(), Outputdata2.class);
                if ((localOutputdata2 != null) && (localOutputdata2.Code.equals("000")) && (localOutputdata2.Message != null))
                {
                    //請求成功
                    profileFragment.requestLogger.logInfo("LoanCustProfileFragment", "Request result", "---取得國籍、職業類別、職務類別選項 success---");
                    //解析結果json
                    OutputData_ddlFormat localOutputData_ddlFormat = localGson.fromJson(localOutputdata2.Message, OutputData_ddlFormat.class);

                    // A fresh list replaces the old one before Module2 is checked. When Module2 is
                    // null, the list stays empty, 9003 is not posted and errorText stays null, so
                    // nothing is reported.
                    profileFragment.occupationDictionary = new StringPairList();
                    if (localOutputData_ddlFormat.Module2 != null)
                    {
                        OutputData_ddlFormat[] arrayOfOutputData_ddlFormat = localGson.fromJson(localOutputData_ddlFormat.Module2, OutputData_ddlFormat[].class);

                        OutputData_ddlFormat other = null;
                        // An entry with OCCU_KIND "22" is held back and added last. If several
                        // entries have that kind, only the last one is kept. For example, kinds
                        // 01, 22, 05 give the order 01, 05, 22. A null OCCU_KIND throws and ends
                        // in the catch below.
                        for (OutputData_ddlFormat localOutputData_ddlFormatTemp : arrayOfOutputData_ddlFormat)
                        {
                            if (localOutputData_ddlFormatTemp.OCCU_KIND.equals("22"))
                            {
                                other = localOutputData_ddlFormatTemp;
                            }
                            else
                            {
                                profileFragment.occupationDictionary.add(localOutputData_ddlFormatTemp.OCCU_MEMO_L, localOutputData_ddlFormatTemp.OCCU_KIND);
                            }
                        }
                        if (other != null)
                        {
                            //最後加入OCCU_KIND為22的選項
                            profileFragment.occupationDictionary.add(other.OCCU_MEMO_L, other.OCCU_KIND);
                        }

                        Handler localHandler1 = profileFragment.messageHandler;
                        localHandler1.sendMessage(localHandler1.obtainMessage(9003));
                    }

                }
                else
                {
                    //請求失敗
                    errorText = "取得國籍、職業類別、職務類別選項連線失敗，請稍候再試。";
                }
            } catch (Exception localException) {
                // The error text starts with the prefix passed to printStackTraceAndStart and is
                // followed by the exception message.
                errorText = StringHelpers.appendExceptionMessage(localException, StringHelpers.printStackTraceAndStart(localException, "取得國籍、職業類別、職務類別選項錯誤："));
            }

        }
        else
        {
            //回應為空
            errorText = "取得國籍、職業類別、職務類別選項連線失敗，請稍候再試。";
        }

        // Every failure path goes through here: log first, then post 2001 with arg1 1 carrying the
        // same errorText.
        if (errorText != null)
        {
            //如果錯誤訊息非null，記錄錯誤訊息
            LogCenter localLogCenter = profileFragment.requestLogger;
            StringBuilder localStringBuilder = StringHelpers.newBuilderWithTriple("error message:", errorText, ", json:");
            StringHelpers.appendAndSend(localStringBuilder, this.json, localLogCenter, "LoanCustProfileFragment", "HttpRequest fail");
            //送出錯誤訊息
            Handler localHandler4 = this.profileFragment.messageHandler;
            localHandler4.sendMessage(localHandler4
                    .obtainMessage(2001, 1, 0, errorText));
        }
    }
}
