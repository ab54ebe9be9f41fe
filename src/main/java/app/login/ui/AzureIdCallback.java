/*
 * Reads azureId from the response and registers this device for push with it. The ID is the text
 * between the first two double quotes of the response. It is stored in fragment.settings.azureId
 * and appended to the AddDevice endpoint, and an FcmData body is posted as JSON. The reply to that
 * post goes to LoginDeviceCallback.
 */
package app.login.ui;

import app.cert.AppConfig;
import app.cert.SessionManager;
import app.http.HttpRequest;
import com.velrilio.capitalmobiwizard.navigation.LoginContentFragment;
import com.velrilio.capitalmobiwizard.pushNotification.FcmData;
import com.google.gson.Gson;

/**
 * HttpRequest callback for the Azure ID request.
 * Takes the quoted ID from the response, then registers the device for FCM push.
 */
public class AzureIdCallback implements HttpRequest.StringCallback {

   public final LoginContentFragment fragment;

   public AzureIdCallback(LoginContentFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public void onStringResult(long id, String data) {
      if (data != null) {
         // For a response of "abc", the split gives an empty first piece and then abc, so parts[1]
         // is abc. A response with no quote gives one piece, and the method ends without logging.
         String[] parts = data.split("\"");
         if (parts.length > 1) {
            fragment.settings.azureId = parts[1];
            // azureId is assigned before this check, so an empty second piece still overwrites the
            // stored value but skips registration.
            if (fragment.settings.azureId.length() > 0) {
               StringBuilder sb = new StringBuilder();
               // In test mode the host comes from the pushdevice preference, with a built-in
               // default. Otherwise a fixed host is used.
               sb.append(AppConfig.testMode
                  ? AppConfig.getInstance().getPref("pushdevice", "http://test-pushms.xingchen.example/", false) + "api/Register/AddDevice/"
                  : "https://pushms.xingchen.example/api/Register/AddDevice/");
               sb.append(fragment.settings.azureId);
               String url = sb.toString();

               FcmData fcm = new FcmData();
               fcm.Platform = "1";
               fcm.APP = "3";
               // DeviceToken is filled from settings.pendingAccount as it stands, and IDNO from
               // the session's userAccount.
               fcm.DeviceToken = fragment.settings.pendingAccount;
               fcm.IDNO = SessionManager.getInstance().userAccount;

               Gson gson = new Gson();
               String postData = gson.toJson(fcm);
               HttpRequest hr = new HttpRequest("LoginContentFragment");
               hr.isJson = true;
               hr.url = url;
               hr.postData = postData;
               hr.requestType = 12;
               hr.stringCallback = new LoginDeviceCallback(fragment);
               hr.start();
            }
         }
      } else {
         // Only a null response is logged; a quoteless one is not.
         fragment.logger.logError("LoginContentFragment", "getAzureID",
            "OnCallback Error strData is null");
      }
   }
}
