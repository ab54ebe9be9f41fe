/*
 * Logs the outcome of a device-add request to the fragment's logger and does nothing else. Null
 * and empty responses are rejected first. Otherwise the body is parsed as JSON, and a "Status" of
 * "0" is logged as success while any other value is logged as failure.
 */
package app.login.ui;

import com.velrilio.capitalmobiwizard.navigation.LoginContentFragment;

import app.http.HttpRequest;
import app.strings.StringHelpers;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * StringCallback for device add request server response.
 */
public class LoginDeviceCallback implements HttpRequest.StringCallback {

    private final LoginContentFragment fragment;

    public LoginDeviceCallback(LoginContentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onStringResult(long j, String str) {
        // Null and empty bodies are logged with different messages so the log can tell them apart,
        // and neither one reaches the JSON parser.
        if (str == null || str.isEmpty()) {
            if (str == null) {
                fragment.logger.logInfo("LoginContentFragment", "AddDevice", "AddDevice callBack strData is null");
                return;
            }
            fragment.logger.logInfo("LoginContentFragment", "AddDevice", "AddDevice callBack strData isEmpty");
            return;
        }
        // A body that is not JSON, or that has no "Status" key, makes org.json throw
        // JSONException. That exception is caught here and logged with its text, so it never
        // reaches the HTTP layer.
        try {
            if (new JSONObject(str).getString("Status").equals("0")) {
                fragment.logger.logInfo("LoginContentFragment", "AddDevice", "推播註冊裝置成功");
            } else {
                fragment.logger.logInfo("LoginContentFragment", "AddDevice", "推播註冊裝置失敗");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            fragment.logger.logInfo("LoginContentFragment", "AddDevice", StringHelpers.newBuilderWith("AddDevice JSONException").append(e.toString()).toString());
        }
    }
}
