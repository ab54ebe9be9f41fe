/*
 * Fills three pickers, country, occupation kind and position kind, from one reply. Meg is an
 * object whose Module1, Module2 and Module3 fields are JSON array strings; each present module
 * refills its list on the form and posts 9005, 9006 or 9007. Rcode 000 and 001 both count as
 * success, 001 also posting its Meg as a 2001 notice with arg1 0. Other codes, null or empty
 * replies and exceptions log the error with the request JSON and post 2001 with arg1 1.
 */
package app.trust.ui;

import com.velrilio.capitalmobiwizard.futureJsonFormat.OutputData_ddlFormat;
import com.velrilio.capitalmobiwizard.trustjsonFormat.SendResult;
import com.google.gson.Gson;

import app.ddl.StringPairList;
import app.http.HttpRequest;
import app.strings.StringHelpers;

public class TrustCustOptionsCallback implements HttpRequest.StringCallback {
    private final TrustProfileFragment form;
    private final String requestJson;

    public TrustCustOptionsCallback(TrustProfileFragment form, String requestJson) {
        this.form = form;
        this.requestJson = requestJson;
    }

    @Override
    public void onStringResult(long requestID, String responseString) {
        String errorMsg = null;

        try{
            // An empty string is handled like a null reply and goes to the connection-failure
            // message.
            if (responseString != null && !responseString.equals("")) {
                Gson gson = new Gson();
                SendResult result = gson.fromJson(responseString.trim(), SendResult.class);
                // Meg must be present too, since it is parsed next.
                if (result != null && (result.Rcode.equals("000") || result.Rcode.equals("001")) && result.Meg != null) {
                    form.logger.logInfo("TrustCustDataFragment", "Request result", "---取得國籍、職業類別、職務類別選項 success---");
                    OutputData_ddlFormat resultData = gson.fromJson(result.Meg, OutputData_ddlFormat.class);

                    // All three lists are replaced before any module is read, so a module absent
                    // from the reply leaves its list empty instead of keeping old entries.
                    form.relationCountryList = new StringPairList();
                    form.workTypeList = new StringPairList();
                    form.workSubtypeList = new StringPairList();
                    if(resultData.Module1 != null){
                        OutputData_ddlFormat[] countryArray = gson.fromJson(resultData.Module1, OutputData_ddlFormat[].class);
                        for (OutputData_ddlFormat outputData_ddlFormat : countryArray) {
                            //台灣永遠為預設顯示
                            if(outputData_ddlFormat.country_.equals("TW")){
                                // TW goes to the front wherever it arrives, making it the first
                                // choice; replies JP, TW, US give TW, JP, US.
                                form.relationCountryList.insert(0, outputData_ddlFormat.name_, outputData_ddlFormat.country_);
                            }else{
                                form.relationCountryList.add(outputData_ddlFormat.name_, outputData_ddlFormat.country_);
                            }
                        }
                        form.handler.sendMessage(form.handler.obtainMessage(9005));
                    }
                    if(resultData.Module2 != null){
                        OutputData_ddlFormat[] workTypeArray = gson.fromJson(resultData.Module2, OutputData_ddlFormat[].class);
                        // Kind 22 is held back and appended last, so kinds 01, 22, 03 list as 01,
                        // 03, 22; if 22 appears twice only the later one is kept.
                        OutputData_ddlFormat otherWorkType = null;
                        for(OutputData_ddlFormat data : workTypeArray) {
                            //22 其他
                            if(data.OCCU_KIND.equals("22")){
                                otherWorkType = data;
                            }else{
                                form.workTypeList.add(data.OCCU_MEMO_L, data.OCCU_KIND);
                            }
                        }
                        if(otherWorkType != null){
                            form.workTypeList.add(otherWorkType.OCCU_MEMO_L, otherWorkType.OCCU_KIND);
                        }
                        form.handler.sendMessage(form.handler.obtainMessage(9006));
                    }
                    if(resultData.Module3 != null){
                        OutputData_ddlFormat[] workSubtypeArray = gson.fromJson(resultData.Module3, OutputData_ddlFormat[].class);
                        for(OutputData_ddlFormat data : workSubtypeArray) {
                            // Position kinds keep the reply's order, with no entry moved.
                            form.workSubtypeList.add(data.POSI_MEMO, data.POSI_KIND);
                        }
                        form.handler.sendMessage(form.handler.obtainMessage(9007));
                    }
                    // Sent after the module messages, so the notice follows any 9005 to 9007
                    // posts.
                    if(result.Rcode.equals("001")){
                        form.handler.sendMessage(form.handler.obtainMessage(2001, 0, 0, result.Meg));
                    }
                }else {
                    errorMsg = "取得國籍、職業類別、職務類別選項錯誤：" + result.Meg;
                }
            } else {
                errorMsg = "取得國籍、職業類別、職務類別選項連線失敗，請稍候再試。";
            }
        }catch(Exception e){
            errorMsg = StringHelpers.appendExceptionMessage(e, StringHelpers.printStackTraceAndStart(e, "取得國籍、職業類別、職務類別選項錯誤："));
        }

        if(errorMsg != null){
            StringBuilder builder = StringHelpers.newBuilderWithTriple("error message:", errorMsg, ", json:");
            StringHelpers.appendAndSend(builder, requestJson, form.logger, "TrustCustDataFragment", "HttpRequest fail");
            // arg1 1 marks an error, unlike the arg1 0 notice sent for Rcode 001.
            form.handler.sendMessage(form.handler.obtainMessage(2001, 1, 0, errorMsg));
        }
    }
}
