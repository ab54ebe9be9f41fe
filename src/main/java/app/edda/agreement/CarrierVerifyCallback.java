/*
 * Handles the server's reply to the carrier code check that NextClickListener sends when
 * isOnlineFlow is set. A reply with Code "000" resets UserSession, stores the upper-cased ID from
 * the input field as userId and posts message 9001, which leads the fragment to its certificate
 * check. A null reply, any other code or an exception while parsing becomes error text. That text
 * is logged together with the request JSON and posted as message 2002, which closes the progress
 * dialog and shows a toast.
 */
package app.edda.agreement;

import app.http.HttpRequest;
import app.http.UserSession;
import app.strings.StringHelpers;

import com.velrilio.capitalmobiwizard.JsonFormat.Outputdata2;
import com.google.gson.Gson;

public class CarrierVerifyCallback implements HttpRequest.StringCallback{

    public final EddaIdentifyFragment fragment;
    public final String requestJson;

    public CarrierVerifyCallback(EddaIdentifyFragment fragment, String requestJson){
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

                // A reply without a Code field leaves it null with Gson, so this call throws and
                // the catch below turns it into an error.
                if(requestResult.Code.equals("000")){		//認證碼驗證成功
                    fragment.logger.logInfo("EddaIdentifyFragment","Request result","---驗證載具認證碼 success---");

                    UserSession.instance = null;
                    UserSession userData = UserSession.getInstance();
                    // The ID is read from the field when the reply arrives, not taken from the
                    // request JSON.
                    userData.userId = fragment.idInput.getText().toString().trim().toUpperCase();

                    fragment.handler.sendMessage(fragment.handler.obtainMessage(9001));
                }else{
                    errorMessage = "驗證載具認證碼失敗："+ requestResult.Message;
                }
            }catch(Exception e){
                errorMessage = StringHelpers.appendExceptionMessage(e,
                        StringHelpers.printStackTraceAndStart(e, "驗證載具認證碼失敗："));
            }
        }else{
            errorMessage = "驗證載具認證碼連線失敗，請稍候再試。";
        }
        // The null-reply, failed-code and exception paths all reach here; only the success path
        // leaves errorMessage null.
        if (errorMessage != null) {
            StringHelpers.appendAndSend(StringHelpers.newBuilderWithTriple("error message:", errorMessage, ", json:"),
                    requestJson,
                    fragment.logger,
                    "EddaIdentifyFragment","HttpRequest fail");

            fragment.handler.sendMessage(fragment.handler.obtainMessage(2002, 1, 0, errorMessage));
        }

    }
}
