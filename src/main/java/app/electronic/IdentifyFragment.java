/*
 * Fragment for the identity check step. It shows the user ID from AppState locked for editing,
 * plus phone, birthday and verification-code inputs. It hands itself to separate listener classes,
 * which work through its public fields: the inputs, progressDialog and the accountEntered,
 * birthdayValid and codeEntered flags. messageHandler is the central dispatcher. Message 2001
 * closes the progress dialog and shows an alert. Message 9001 carries an integer status that picks
 * the next request or ends the step. Message 2003 tells ElectronicIdentifyActivity to switch to
 * fragment 3.
 */
package app.electronic;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import app.cert.AppConfig;
import app.cert.LogCenter;
import app.http.AppState;
import app.http.CommonUtils;
import app.http.HttpRequest;
import app.strings.StringHelpers;

import com.velrilio.capitalmobiwizard.R;
import com.velrilio.capitalmobiwizard.electronicDataFormat.RequestSendData;
import com.velrilio.capitalmobiwizard.electronicOpen.ElectronicIdentifyActivity;
import com.velrilio.capitalmobiwizard.include.DateDisplayPicker;

public class IdentifyFragment extends Fragment {
	public View rootView;

	public EditText accountIdInput, cellphoneInput, verifyCodeInput;
	public Button sendVerifyButton, authCheckButton;
    public static IdentifyFragment instance;

	public LinearLayout birthdayLayout;
	public DateDisplayPicker birthdayPicker;
	public TextView ageLimitText, hintText;
	public ProgressDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			final ViewGroup container, Bundle savedInstanceState) {

		// attachToRoot is false because the fragment framework attaches the returned view to the
		// container itself.
		rootView = inflater.inflate(R.layout.layout_newopen_set_id,container,false);
		
		ageLimitText = (TextView) rootView.findViewById(R.id.oopen_txt_agelimit);
		// The age-limit text starts hidden, while the birthday layout and the hint are made
		// visible.
		ageLimitText.setVisibility(View.GONE);
		
		accountIdInput = rootView.findViewById(R.id.oopen_editText_accoountId);
		cellphoneInput = rootView.findViewById(R.id.oopen_editText_cellphone);
		sendVerifyButton = rootView
				.findViewById(R.id.oopen_btn_sendVerify);

		hintText = rootView.findViewById(R.id.identify_txt_Hint);
		
		verifyCodeInput = rootView.findViewById(
						R.id.oopen_editText_AuthenticationCheck);
		authCheckButton = rootView
				.findViewById(R.id.oopen_btn_AuthenticationCheck);

		birthdayLayout = rootView.findViewById(R.id.oopen_birthday_layout);
		birthdayLayout.setVisibility(View.VISIBLE);
    	birthdayPicker = rootView.findViewById(R.id.oopen_calendar_datePicker);

		// The ID comes from AppState and is locked, so the IDNO that SendVerifyCodeListener reads
		// from this field always matches the stored user ID.
		accountIdInput.setText(AppState.getInstance().userId);
		accountIdInput.setEnabled(false);
		hintText.setVisibility(View.VISIBLE);

		// Each listener receives this fragment and reads or writes its public fields, so they
		// depend on these views being assigned first.
		cellphoneInput.addTextChangedListener(new CellphoneTextWatcher(this));
		sendVerifyButton.setOnClickListener(new SendVerifyCodeListener(this));
		verifyCodeInput.addTextChangedListener(new InputTextWatcher(this));
		authCheckButton.setOnClickListener(new AuthCodeClickListener(this));

		birthdayPicker.setOnDateChangeListener(new DatePickerListener(this));

		return rootView;
	}

	/**
	 * Enables sending only when both flags are true. For example, accountEntered true with
	 * birthdayValid false leaves the button disabled.
	 */
	public static void refreshSendButton(IdentifyFragment identifyFragment) {
        if (identifyFragment.accountEntered && identifyFragment.birthdayValid) {
            identifyFragment.sendVerifyButton.setEnabled(true);
        } else {
            identifyFragment.sendVerifyButton.setEnabled(false);
        }
    }

	/**
	 * All three flags start false and are public, so outside listeners can change them.
	 */
	public boolean accountEntered = false, birthdayValid = false;
    public boolean codeEntered = false;

    /**
     * requestManager is the LogCenter passed as the logger when request JSON is built in this
     * fragment's requests.
     */
    public LogCenter requestManager = LogCenter.getInstance();
    public AppConfig clientInfo = AppConfig.getInstance();

    /**
     * A Handler built with no arguments is bound to the Looper of the thread that constructs the
     * fragment, so every message below is handled on that thread whichever thread posted it.
     */
    public Handler messageHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			// The dialog is dismissed and nulled, so the next listener creates a fresh one instead
			// of updating a closed dialog.
			case 2001:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
					progressDialog = null;
				}

				CommonUtils.showAlertDialog(msg.arg1, null,
						(String) msg.obj, getActivity());
				break;

			case 9001:
				// msg.obj must be an Integer; a null or other type makes this cast throw.
				int resultStatus = (int) msg.obj;

                // Status 0 requests a token with AuthRequestTokenCallback, status 1 queries the
                // online ID, and any other value, such as 2, ends the step.
                if (resultStatus == 0) {
                    String queryTokenUrl = AppConfig.getInstance().getGatewayAshxUrl();

                    RequestSendData queryTokenPayload = new RequestSendData();
                    queryTokenPayload.IDNO = AppState.getInstance().userId;
                    queryTokenPayload.clientip = AppConfig.getInstance().getLocalIp();
                    queryTokenPayload.Program = AppConfig.getInstance().getAccountPath(10);

                    String queryTokenJson = StringHelpers.requestDataToJson(requestManager,
                            "ElectronicAuthenticateFragment", "requestToken",
                            "---取得Token Request---", queryTokenPayload);

                    HttpRequest queryTokenRequest = StringHelpers.buildRecord("ElectronicAuthenticateFragment",
                            queryTokenUrl, queryTokenJson);
                    queryTokenRequest.stringCallback = new AuthRequestTokenCallback(
                            IdentifyFragment.this, queryTokenJson);
                    queryTokenRequest.start();
                } else if (resultStatus == 1) {
                    String queryOnlineIdUrl = AppConfig.getInstance().getGatewayAshxUrl();
                    RequestSendData queryOnlineIdPayload = new RequestSendData();
                    queryOnlineIdPayload.Program = clientInfo.getAccountPath(6);
                    queryOnlineIdPayload.IDNO = AppState.getInstance().userId;
                    queryOnlineIdPayload.module = "2";   //驗證流程固定為 2
                    // This branch reads the token from AppState, so it relies on a token already
                    // being stored there.
                    queryOnlineIdPayload.token = AppState.getInstance().token;
                    queryOnlineIdPayload.clientip = clientInfo.getLocalIp();

                    String queryOnlineIdJson = StringHelpers.requestDataToJson(requestManager,
                            "ElectronicAuthenticateFragment", "queryOnlineID",
                            "---查詢OnlineID Request---", queryOnlineIdPayload);

                    HttpRequest queryOnlineIdRequest = StringHelpers.buildRecord(
                            "ElectronicAuthenticateFragment", queryOnlineIdUrl, queryOnlineIdJson);
                    queryOnlineIdRequest.stringCallback =
                            new OnlineIdCallback(IdentifyFragment.this, queryOnlineIdJson);
                    queryOnlineIdRequest.start();
                } else {
                    // Any progress dialog is closed before the result is shown in either
                    // sub-branch.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }

                    // A non-empty onlineId means the flow already has data. Confirming sets
                    // loginStep to 2 and switches to fragment 0. At step 2, the login and
                    // forgot-password listeners take the ID from their own field.
                    if (AppState.getInstance().onlineId != null && !AppState.getInstance().onlineId.isEmpty()) {
                        final AlertDialog.Builder orderHintBuilder = new AlertDialog.Builder(getActivity());
                        orderHintBuilder.setTitle("Warning");
                        orderHintBuilder.setMessage("目前流程已有資料，請前往『查詢狀態』頁面登入進行進度流程查詢");
                        orderHintBuilder.setPositiveButton("確認", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                AppState.getInstance().loginStep = 2;
                                ElectronicIdentifyActivity.instance.switchFragmentOnUiThread(0);
                            }
                        });
                        orderHintBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        if (!getActivity().isFinishing()) {
                            orderHintBuilder.create().show();
                        }
                    } else {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }

                        Toast.makeText(getActivity(), "驗證成功", Toast.LENGTH_LONG).show();

                        // Success posts 2003 back to this handler instead of switching directly,
                        // so the switch runs as a separate message after the toast.
                        Message uploadMsg = messageHandler.obtainMessage(2003);
                        messageHandler.sendMessage(uploadMsg);

                    }
                }

				break;

			case 2003:
				ElectronicIdentifyActivity.instance.switchFragmentOnUiThread(3);
				break;
			}
		}
	};
}
