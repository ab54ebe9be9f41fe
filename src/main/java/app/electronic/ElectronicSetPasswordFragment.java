/*
 * Lets the user enter and confirm a password before opening an electronic account.
 * updateButtonState enables the start button and hides the prompt only when passwordValid and
 * confirmValid are both true. The text watchers and the click listener each receive this fragment.
 * requestToken posts a token request to the gateway, and SetPasswordTokenCallback returns its
 * result to messageHandler: 2001 shows an alert and 2003 opens ElectronicOpenActivity, and each
 * first dismisses progressDialog.
 */
package app.electronic;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.velrilio.capitalmobiwizard.R;
import com.velrilio.capitalmobiwizard.electronicDataFormat.RequestSendData;
import com.velrilio.capitalmobiwizard.electronicOpen.ElectronicOpenActivity;

import app.cert.AppConfig;
import app.cert.LogCenter;
import app.http.AppState;
import app.http.CommonUtils;
import app.http.HttpRequest;
import app.strings.StringHelpers;

public class ElectronicSetPasswordFragment extends Fragment {

    public static ElectronicSetPasswordFragment instance;

    public View rootView;
    public TextView passwordPrompt;
    public EditText passwordInput, passwordConfirmInput;
    public Button startButton;

    /**
     * Both flags start false, so the start button cannot be enabled until each one is set true.
     */
    public boolean passwordValid, confirmValid;

    public ProgressDialog progressDialog;
    public LogCenter apiService = LogCenter.getInstance();

    public ElectronicSetPasswordFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.layout_newopen_set_pw_future, container, false);

        passwordInput = (EditText) rootView.findViewById(R.id.editText_accoountPw);
        passwordConfirmInput = (EditText) rootView.findViewById(R.id.editText_accountPwConfirm);
        passwordPrompt = (TextView) rootView.findViewById(R.id.textView_accountPwPrompt);
        startButton = (Button) rootView.findViewById(R.id.btn_startCalsaFen);
        // The button stays disabled until updateButtonState sees both flags true.
        startButton.setEnabled(false);

        ((Toolbar) rootView.findViewById(R.id.toolbar)).setVisibility(View.GONE);

        passwordInput.addTextChangedListener(new PasswordTextWatcher(this));
        passwordConfirmInput.addTextChangedListener(new PasswordConfirmWatcher(this));

        startButton.setOnClickListener(new ElectronicSetPasswordClickListener(this));

        return rootView;
    }

    /**
     * Static and given the fragment, so the listener classes can call it. Each call checks both
     * flags again, so a change to either field can disable the button and show the prompt.
     */
    public static void updateButtonState(ElectronicSetPasswordFragment owner) {

        if (owner.passwordValid && owner.confirmValid) {

            owner.passwordPrompt.setVisibility(View.GONE);
            owner.startButton.setEnabled(true);

        } else {

            owner.passwordPrompt.setVisibility(View.VISIBLE);
            owner.startButton.setEnabled(false);
        }
    }

    /**
     * Builds the request from AppState's user ID, the local IP and the account path at index 10,
     * logs it through the helper, and starts it. The callback keeps the request JSON so error logs
     * can include it.
     */
    public static void requestToken(ElectronicSetPasswordFragment owner) {

        String url = AppConfig.getInstance().getGatewayAshxUrl();

        RequestSendData requestData = new RequestSendData();

        requestData.IDNO = AppState.getInstance().userId;
        requestData.clientip = AppConfig.getInstance().getLocalIp();
        requestData.Program = AppConfig.getInstance().getAccountPath(10);

        String jsonReq = StringHelpers.requestDataToJson(owner.apiService, "ElectronicSetPasswordFrament", "requestToken", "---取得Token Request---", requestData);

        HttpRequest stringRequest = StringHelpers.buildRecord("ElectronicSetPasswordFrament", url, jsonReq);

        stringRequest.stringCallback = new SetPasswordTokenCallback(owner, jsonReq);
        stringRequest.start();
    }

    /**
     * Bound to the looper of the constructing thread, so the token callback's results, including
     * starting the next activity, are handled there.
     */
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            switch (msg.what) {
                case 2001:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    CommonUtils.showAlertDialog(msg.arg1, null, (String) msg.obj, getActivity());
                    break;

                case 2003:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    // Case 2003 means the token step succeeded, so the app moves on to
                    // ElectronicOpenActivity, unless the screen has gone meanwhile.
                    if (getActivity() == null)
                        break;
                    Intent intent = new Intent(getActivity(), ElectronicOpenActivity.class);
                    startActivity(intent);
                    break;
            }
        }
    };
}
