/*
 * Backs the identity-verification step, which collects an account ID, a cellphone number, an SMS
 * code and a CRS declaration. onCreateView inflates the layout and hands this fragment to separate
 * listener classes, which work on its public view fields. It also registers smsReceiver, and
 * onDestroyView unregisters it, so each registration is paired with one removal per view. Results
 * arrive as Messages on messageHandler: 2001 shows an alert, 9001 opens GarsaRexActivity and 9002
 * confirms that the SMS code was sent. Each of these calls dismissProgress first, so no spinner
 * stays above the dialog.
 */
package app.garsarex.listeners;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsMessage;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.cert.AppConfig;
import app.cert.LogCenter;
import app.http.CommonUtils;

import com.velrilio.capitalmobiwizard.R;
import com.velrilio.capitalmobiwizard.garsarex.GarsaRexActivity;

public class GarsaRexIdentifyFragment extends Fragment {
    public boolean smsSent = false;

    public View rootView;
    public AppConfig manager;
    public LogCenter logger;

    public EditText accountIdField;
    public EditText cellphoneField;
    public EditText authCodeField;

    public TextView crsInfoText;
    public RadioGroup crsRadioGroup;
    public ProgressDialog progressDialog;
    public Button sendVerifyButton;
    public Button authCheckButton;

    public GarsaRexIdentifyFragment() {
    }

    /**
     * Dismisses only a dialog that is showing and logs any dismiss exception under the caller's
     * tag. The finally block always nulls progressDialog, so repeat calls do nothing and a new
     * dialog can be assigned later.
     */
    public static void dismissProgress(GarsaRexIdentifyFragment fragment, String message) {
        try {
            if (fragment.progressDialog != null && fragment.progressDialog.isShowing()) {
                fragment.progressDialog.dismiss();
            }
        } catch (final Exception ex) {
            fragment.logger.logInfo("GarsaRexIdentifyFragment", message, "ProgressDialog.dismiss() Exception" + ex.getMessage());
        } finally {
            fragment.progressDialog = null;
        }
    }

    public static final int NONE = 0;

    /**
     * The no-argument Handler constructor binds to the Looper of the thread that creates the
     * fragment, so messages posted from callbacks are handled there.
     */
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2001: { //error message
                    // arg1 is passed through unchanged as the first argument of
                    // CommonUtils.showAlertDialog; this class itself sends 2 for it.
                    int fromSec = msg.arg1;

                    String message = (String) msg.obj;
                    dismissProgress(GarsaRexIdentifyFragment.this, "mGarsaRexHandler Msg_AlertMsg");
                    CommonUtils.showAlertDialog(fromSec, null, message, getActivity());
                    break;
                }
                case 9001: {
                    dismissProgress(GarsaRexIdentifyFragment.this, "mGarsaRexHandler Msg_Format01");
                    // jump to new view
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), GarsaRexActivity.class);
                    startActivity(intent);
                    break;
                }
                case 9002: {
                    dismissProgress(GarsaRexIdentifyFragment.this, "mGarsaRexHandler Msg_Format02");
                    // Re-posting as 2001 sends the notice through the same dismiss-then-alert
                    // path. In test mode a second alert shows msg.obj, which must be a String
                    // because case 2001 casts it.
                    messageHandler.sendMessage(messageHandler.obtainMessage(2001, 2, 0, "簡訊認證碼發送完成！"));

                    if (AppConfig.getInstance().testMode) {
                        messageHandler.sendMessage(messageHandler.obtainMessage(2001, 2, 0, msg.obj));
                    }
                    break;
                }
                default: {
                    break;
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.layout_newopen_set_id, container, false);
        manager = AppConfig.getInstance();
        logger = LogCenter.getInstance();
        accountIdField = (EditText) rootView.findViewById(R.id.oopen_editText_accoountId);
        cellphoneField = (EditText) rootView.findViewById(R.id.oopen_editText_cellphone);
        crsInfoText = (TextView) rootView.findViewById(R.id.open_identify_crs_text_info);
        crsRadioGroup = (RadioGroup) rootView.findViewById(R.id.open_identify_crs_radio);
        // Both CRS choices start disabled.
        crsRadioGroup.getChildAt(0).setEnabled(false);
        crsRadioGroup.getChildAt(1).setEnabled(false);
        sendVerifyButton = (Button) rootView.findViewById(R.id.oopen_btn_sendVerify);
        authCodeField = (EditText) rootView.findViewById(R.id.oopen_editText_AuthenticationCheck);
        authCheckButton = (Button) rootView.findViewById(R.id.oopen_btn_AuthenticationCheck);

        accountIdField.setText("");
        cellphoneField.setText("");
        authCodeField.setText("");
        // AllCaps upper-cases typed letters and LengthFilter stops input at 10 characters; the
        // fields are cleared first so a recreated view starts empty.
        accountIdField.setFilters(new InputFilter[]{new InputFilter.AllCaps(), new InputFilter.LengthFilter(10)});

        accountIdField.addTextChangedListener(new AccountIdWatcher(this));
        accountIdField.setOnFocusChangeListener(new HideKeyboardFocusListener(this));
        cellphoneField.setOnFocusChangeListener(new OpenIdentifyFocusListener(this));
        sendVerifyButton.setOnClickListener(new OtpSendClickListener(this));
        authCodeField.addTextChangedListener(new InputEnableWatcher(this));
        authCheckButton.setOnClickListener(new OtpConfirmClickListener(this));
        crsInfoText.setOnClickListener(new CrsDefinitionClickListener(this));
        crsRadioGroup.setOnCheckedChangeListener(crsListener);
        // The matching unregister is in onDestroyView, so registrations do not pile up when the
        // view is recreated.
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(getActivity()).registerReceiver(smsReceiver, new android.content.IntentFilter("android.provider.Telephony.SMS_RECEIVED"));

        return rootView;
    }

    @Override
    public void onDestroyView() {
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(smsReceiver);
        super.onDestroyView();
    }

    /* Shows a notice when an SMS arrives */
    public BroadcastReceiver smsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked again because onReceive gets every intent this receiver is
            // registered for.
            if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
                Bundle bundle = intent.getExtras();
                SmsMessage[] msg = null;
                if (null != bundle) {
                    // The "pdus" extra holds one raw PDU byte array per message part, and each one
                    // is decoded separately. The notice shown afterwards is the same fixed text
                    // whatever the content.
                    Object[] smsObj = (Object[]) bundle.get("pdus");
                    msg = new SmsMessage[smsObj.length];
                    for (int i = 0; i < msg.length; i++) {
                        msg[i] = SmsMessage.createFromPdu((byte[]) smsObj[i]);
                        String mg = msg[i].getDisplayMessageBody();
                        String num = msg[i].getDisplayOriginatingAddress();
                        String mgFull = msg[i].getMessageBody();
                        String orAddr = msg[i].getOriginatingAddress();
                    }
                    // Skips the dialog while the activity is finishing, because building a dialog
                    // on a closing window fails.
                    if (!getActivity().isFinishing()) {
                        new AlertDialog.Builder(getActivity())
                                .setMessage("收到訊息!")
                                .setPositiveButton("確定", new CancelDialogListener(GarsaRexIdentifyFragment.this))
                                .show();
                    }
                }
            }
        }
    };

    /**
     * Crs Section
     */
    public RadioGroup.OnCheckedChangeListener crsListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // "No" only shows a warning. "Yes" builds a statement by putting the current account
            // ID text between two string resources and shows it as a non-cancelable dialog.
            switch (checkedId) {
                case R.id.open_identify_crs_radio_no:
                    showAlert(R.string.hint, R.string.crs_warning);
                    break;
                case R.id.open_identify_crs_radio_yes:
                    String strStatement = getResources().getString(R.string.crs_statement_p1) + accountIdField.getText() + getResources().getString(R.string.crs_statement_p2);
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                            .setTitle(R.string.crs_statement_title)
                            .setMessage(strStatement)
                            .setIcon(R.drawable.ic_dialog_alert)
                            .setCancelable(false);
                    // The dialog returned here is discarded; show() builds a new dialog from the
                    // builder, so the positive button added on the next line still appears.
                    builder.create();
                    builder.setPositiveButton(R.string.confirm, new EmptyDialogClickListener(GarsaRexIdentifyFragment.this));
                    builder.show();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The confirm listener does nothing, so the button simply closes the dialog. Because the
     * dialog is not cancelable, that button is the only way to close it.
     */
    public final void showAlert(int title, int message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                .setTitle(title)
                .setMessage(message)
                .setIcon(R.drawable.ic_dialog_alert)
                .setCancelable(false);
        builder.create();
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }
}
