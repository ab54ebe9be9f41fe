/*
 * Submits the one-time code for identity confirmation. It first shows a progress dialog, then
 * builds an EddaInputData with gateway index 2, the upper-cased and trimmed ID number, the trimmed
 * code, Func "1" and the local IP. That data is serialised to JSON and posted asynchronously, and
 * VerifyCodeCallback receives the reply together with the same params.
 */
package app.garsarex.listeners;

import android.app.ProgressDialog;
import android.view.View;

import app.http.HttpRequest;
import app.strings.StringHelpers;
import com.velrilio.capitalmobiwizard.eddaJsonFormat.EddaInputData;

public class OtpConfirmClickListener implements View.OnClickListener {

    public final GarsaRexIdentifyFragment fragment;

    public OtpConfirmClickListener(GarsaRexIdentifyFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // A new dialog is stored on the fragment on every click, so the callback can reach the
        // current one.
        fragment.progressDialog = new ProgressDialog(fragment.getContext());
        fragment.progressDialog.setMessage("進行身份確認中...");
        // The dialog is shown only while the hosting activity is not finishing, because showing a
        // window for a finishing activity can throw.
        if (!fragment.getActivity().isFinishing()) {
            fragment.progressDialog.show();
        }

        // The same index 2 selects both the URL and the program path, which keeps the pair
        // consistent.
        final String url = fragment.manager.getGatewayUrl(2);
        EddaInputData data = new EddaInputData();
        data.Program = fragment.manager.getEddaPath(2);
        // The ID is upper-cased and then trimmed, so " a123 " is sent as "A123".
        data.IDNO = fragment.accountIdField.getText().toString().toUpperCase().trim();
        data.OTP = StringHelpers.getTrimmedText(fragment.authCodeField);
        data.Func = "1";
        data.ClientIP = fragment.manager.getLocalIp();

        String params = StringHelpers.eddaDataToJson(data);
        HttpRequest request = StringHelpers.createItemAfterCall(fragment.logger, "GarsaRexIdentifyFragment",
                "OTPConfirm", "---驗證認證碼 Request---", "GarsaRexIdentifyFragment");
        request.setPostRequest(url, params);
        // The callback is attached before start(), so no reply can arrive without a handler.
        request.stringCallback = new VerifyCodeCallback(fragment, params);
        request.start();

    }
}
