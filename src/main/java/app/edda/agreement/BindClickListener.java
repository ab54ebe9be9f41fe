/*
 * Asks the server to send a verification code when the send image is tapped. The request goes out
 * with an SmsCodeSendCallback, which reports the outcome through the fragment's handler.
 */
package app.edda.agreement;

import android.view.View;

import app.http.CommonUtils;
import app.http.HttpRequest;
import app.strings.StringHelpers;

import com.velrilio.capitalmobiwizard.eddaJsonFormat.EddaInputData;

public class BindClickListener implements android.view.View.OnClickListener{
    public final EddaIdentifyFragment fragment;

    public BindClickListener(EddaIdentifyFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Silently does nothing, with no message, when the ID field is empty or fails the national
        // ID check.
        if(StringHelpers.isTextEmpty(fragment.idInput) ||
                !CommonUtils.isValidNationalId(fragment.idInput.getText().toString().trim()))
            return;

        final String url = fragment.settings.getGatewayUrl(22);

        EddaInputData eddaDatas = new EddaInputData();
        eddaDatas.Program = fragment.settings.getEddaPath(22);
        // The ID is trimmed and upper-cased, the same form the verify callbacks store on success.
        eddaDatas.IDNO = fragment.idInput.getText().toString().trim().toUpperCase();
        eddaDatas.Phone = "0987654321";
        eddaDatas.Func = "1";
        eddaDatas.Binding = "N";
        eddaDatas.ClientIP = fragment.settings.getLocalIp();
        String json = StringHelpers.eddaDataToJson(eddaDatas);

        HttpRequest r = StringHelpers.buildRecord("EddaIdentifyFragment", url, json);
        r.stringCallback = new SmsCodeSendCallback(this.fragment) ;
        r.start();
    }
}
