/*
 * Handles the reply to the code check that NextClickListener sends when isOnlineFlow is false.
 * Code "000" frees the shared GarsaRexAccount, takes it again and stores the upper-cased ID and
 * the server's Message in it. It then posts message 9001, which on this path opens
 * GarsaRexActivity. Failures are logged with the request JSON and posted as message 2002 for a
 * toast.
 */
package app.edda.agreement;

import app.http.HttpRequest;
import app.strings.StringHelpers;

import com.velrilio.capitalmobiwizard.JsonFormat.Outputdata2;
import com.velrilio.capitalmobiwizard.include.GarsaRexAccount;
import com.google.gson.Gson;

public class VerifyCodeCallback implements HttpRequest.StringCallback{
    public final EddaIdentifyFragment fragment;
    public final String requestJson;

    public VerifyCodeCallback(EddaIdentifyFragment fragment, String requestJson){
        this.fragment=fragment;
        this.requestJson=requestJson;
    }

    @Override
    public void onStringResult(long requestId, String response) {
        String errorMessage = null;
        if(null != response){
            try{
                Gson gson = new Gson();
                Outputdata2 requestResult = gson.fromJson(response, Outputdata2.class);

                if(requestResult.Code.equals("000")){		//認證碼驗證成功
                    fragment.logger.logInfo("EddaIdentifyFragment","Request result","---驗證認證碼 success---");

                    GarsaRexAccount.freeInstance();
                    GarsaRexAccount oaData = GarsaRexAccount.getInstance();
                    // The ID comes from the field when the reply arrives; handleCertResult later
                    // reads it back as the account ID when onlyBind is false.
                    oaData.setOOID(fragment.idInput.getText().toString().trim().toUpperCase());
                    // On success the server's Message field carries the phone value, not text to
                    // show the user.
                    oaData.setOOPhone(requestResult.Message);

                    fragment.handler.sendMessage(fragment.handler.obtainMessage(9001));
                }else{
                    errorMessage = "驗證認證碼失敗："+requestResult.Message;
                }
            }catch(Exception e){
                errorMessage = StringHelpers.appendExceptionMessage(e,
                        StringHelpers.printStackTraceAndStart(e, "驗證認證碼失敗："));
            }
        }else{
            errorMessage = "驗證認證碼連線失敗，請稍候再試。";
        }
        if (errorMessage != null) {
            StringHelpers.appendAndSend(StringHelpers.newBuilderWithTriple("error message:", errorMessage, ", json:"),
                    requestJson,
                    fragment.logger,
                    "EddaIdentifyFragment","HttpRequest fail");


            fragment.handler.sendMessage(fragment.handler.obtainMessage(2002, 1, 0, errorMessage));
        }
    }

}
