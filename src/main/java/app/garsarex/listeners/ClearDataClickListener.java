/*
 * Shows a confirmation dialog and, when the user confirms, posts a request that deletes the user's
 * account-opening data. Each click builds a new dialog from the fragment's activity. The confirm
 * button gathers the gateway URL and EDDA path for entry 18, the account's ID and online ID, the
 * local IP and the session's extraInfo into an EddaInputData. It then serializes that data to JSON
 * and starts an HTTP POST whose reply goes to AccountDeleteCallback.
 */
package app.garsarex.listeners;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;

import com.velrilio.capitalmobiwizard.R;
import com.velrilio.capitalmobiwizard.eddaJsonFormat.EddaInputData;
import com.velrilio.capitalmobiwizard.include.GarsaRexAccount;

import app.cert.SessionManager;
import app.http.HttpRequest;
import app.strings.StringHelpers;

import java.util.Objects;

public class ClearDataClickListener implements View.OnClickListener {
    public final HandVisitFragment fragment;
    /**
     * Held in a field so the dismiss button's listener closes the dialog created by the latest
     * click.
     */
    public Dialog dialog;

    public ClearDataClickListener(HandVisitFragment handVisitFragment) {
        this.fragment = handVisitFragment;
    }

    @Override
    public void onClick(View v) {
        this.dialog = new Dialog(this.fragment.getActivity());
        // Back and outside taps don't close it; only the dismiss button's listener calls dismiss.
        this.dialog.setCancelable(false);
        this.dialog.setContentView(R.layout.dialog_clear_data);

        Button button = (Button) this.dialog.findViewById(R.id.dialog_btn_clear_data);
        ((Button) this.dialog.findViewById(R.id.dialog_btn_dismiss)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HandVisitFragment access = ClearDataClickListener.this.fragment;
                // Fails fast with a NullPointerException if the fragment reference is null, before
                // its prefs are read.
                Objects.requireNonNull(access);
                GarsaRexAccount account = GarsaRexAccount.getInstance();
                String url = access.prefs.getGatewayUrl(18);

                EddaInputData jsonData = new EddaInputData();
                jsonData.Program = access.prefs.getEddaPath(18);
                jsonData.IDNO = account.getOOID();
                jsonData.OnlineID = account.getOnlineID();
                jsonData.Type = "1";
                jsonData.ClientIP = access.prefs.getLocalIp();

                SessionManager manager = SessionManager.getInstance();
                jsonData.HashKey = manager.extraInfo;

                String str = StringHelpers.eddaDataToJson(jsonData);
                // The returned request already carries the logger and the log labels; the URL,
                // body and callback are set on it below.
                HttpRequest request = StringHelpers.createItemAfterCall(access.logger, "HandVisitFragment", "clearOpenData", "---刪除開戶資料 Request---", "HandVisitFragment");
                request.setPostRequest(url, str);
                // The callback gets the fragment and the same JSON body that was posted.
                request.stringCallback = new AccountDeleteCallback(access, str);
                request.start();
            }
        });

        // On a finishing activity the dialog is built and wired but never shown.
        if (!this.fragment.getActivity().isFinishing()) {
            this.dialog.show();
        }
    }
}
