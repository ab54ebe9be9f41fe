/*
 * Uploads the application items held in AppState's contract cache, normally filled and checked by
 * SubmitClickListener. It shows or reuses the fragment's loading dialog, turns each cache entry
 * into one JSON object inside allData, and adds the login flags, token and client IP. It then
 * posts the Gson-serialized request to the gateway, with ConfirmDataCallback handling the reply.
 */
package app.electronic;

import android.app.ProgressDialog;
import android.view.View;

import com.velrilio.capitalmobiwizard.electronicDataFormat.RequestSendData;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import app.http.AppState;
import app.http.HttpRequest;
import app.model2.LogConfig;
import app.strings.StringHelpers;

public class UploadClickListener implements View.OnClickListener {
    public final ElectronicDataConfirmTabsFragment fragment;

    public UploadClickListener(ElectronicDataConfirmTabsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // 1. 顯示Loading Layer
        if (fragment.progressDialog != null && fragment.progressDialog.isShowing()) {
            fragment.progressDialog.setMessage("資料上傳中，請稍候...");
        } else {
            fragment.progressDialog = new ProgressDialog(fragment.getActivity());
            fragment.progressDialog.setMessage("資料上傳中，請稍候...");
            fragment.progressDialog.setCancelable(false);
            if (!fragment.getActivity().isFinishing())
                fragment.progressDialog.show();
        }

        // 2. 連上傳申請資料
        Gson gson = new Gson();
        String urlString = fragment.config.getGatewayAshxUrl();
        RequestSendData myRequestData = new RequestSendData();
        myRequestData.IDNO = AppState.getInstance().userId;
        // IsCert carries the loginName field and IsPassword the passwordFlag, which
        // PasswordCheckCallback sets to "Y" after a successful password check.
        myRequestData.IsCert = AppState.getInstance().loginName;
        myRequestData.Name = " ";
        myRequestData.IsPassword = AppState.getInstance().passwordFlag;

        HashMap<String, LogConfig> requestDatas = new HashMap<>();
        requestDatas = AppState.getInstance().contractCache;
        myRequestData.allData = new JsonArray();
        JsonParser jsonParser = new JsonParser();
        JSONObject mailAry;
        try {
            for (String k : requestDatas.keySet()) {
                // Each entry maps LogConfig fields onto the server's names: title to market, hint
                // to unit, info to UnitName, code to acno, text to mobile and folder to Name.
                mailAry = new JSONObject();
                mailAry.put("market", requestDatas.get(k).title);
                mailAry.put("unit", requestDatas.get(k).hint);
                mailAry.put("UnitName", requestDatas.get(k).info);
                mailAry.put("acno", requestDatas.get(k).code);
                mailAry.put("mobile", requestDatas.get(k).text);

                // Addresses are joined with ";" and the trailing separator is cut, e.g. ["e1",
                // "e2"] gives "e1;e2;" and then "e1;e2".
                String mail = "";
                for (int j = 0; j < requestDatas.get(k).items.size(); j++)
                    mail = mail + requestDatas.get(k).items.get(j) + ";";

                mailAry.put("email", mail.substring(0, mail.length() - 1));
                mailAry.put("Name", requestDatas.get(k).folder);
                // The org.json object is reparsed into a Gson element so that it fits Gson's
                // JsonArray.
                myRequestData.allData.add(jsonParser.parse(mailAry.toString()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        myRequestData.clientip = fragment.config.getLocalIp();
        myRequestData.token = AppState.getInstance().token;
        // Program uses path index 12 here, while the delete request uses 9.
        myRequestData.Program = fragment.config.getAccountPath(12);

        fragment.logger.logInfo("ElectronicDataConfirmFragment", "UpdateCustData", "---上傳申請資料 Request---");
        String json = gson.toJson(myRequestData);

        HttpRequest request = StringHelpers.buildRecord("ElectronicDataConfirmFragment", urlString, json);
        request.stringCallback = new ConfirmDataCallback(fragment, json);
        request.start();
    }
}
