/*
 * Screen where the user enters a national ID and a code, answers the CRS question and is verified
 * against the server. The listener classes in this package are attached to its views in
 * onCreateView and read its public fields. Their HTTP callbacks report results by posting messages
 * to handler, and IdentifyHandler closes the progress dialog and then shows an error or moves on.
 * The static isOnlineFlow picks the next step after success: GarsaRexActivity when false, or, when
 * true, a certificate check that can reopen the certificate page up to three times before opening
 * EddaBindAccountActivity.
 */
package app.edda.agreement;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.cert.AppConfig;
import app.cert.LogCenter;
import app.cert.TwidWebHelper;
import app.http.CommonUtils;
import app.http.UserSession;


import com.velrilio.capitalmobiwizard.R;
import com.velrilio.capitalmobiwizard.edda.EddaBindAccountActivity;
import com.velrilio.capitalmobiwizard.edda.EddaGetCertActivity;
import com.velrilio.capitalmobiwizard.include.GarsaRexAccount;
import com.velrilio.capitalmobiwizard.garsarex.GarsaRexActivity;
import com.velrilio.capitalmobiwizard.garsarex.GarsaRexIdentifyActivity;
import com.welnotix.twid.client.TwidCrypto;

import java.lang.ref.WeakReference;
import java.util.Map;

public class EddaIdentifyFragment  extends Fragment {

    public static EddaIdentifyFragment instance;

    public View rootView;
    /**
     * Shared by the listeners, the handler and the certificate check; whichever step finishes
     * dismisses it and sets it back to null.
     */
    public ProgressDialog progressDialog = null;
    public EditText idInput, passwordInput;
    public Button nextButton;
    public TextView hintText,crsInfoText;
    public RadioGroup crsRadioGroup;
    public ImageView sendButton;
    /**
     * Static, so listeners and the handler read it without a fragment reference; it is rewritten
     * from settings.isOnlyBind() every time the view is created.
     */
    public static boolean isOnlineFlow;
    /**
     * Counts how many times handleCertResult has reopened the certificate page; it is reset to 0
     * in onCreateView, so recreating the view restarts the three-try limit.
     */
    public static int retryCount;

    public TwidWebHelper certManager;
    public LogCenter logger;
    public AppConfig settings;
    /**
     * Callbacks post here instead of touching views themselves; the Handler binds to the Looper of
     * the thread that constructs the fragment.
     */
    public Handler handler = new IdentifyHandler(this,null);
    /**
     * Holds the fragment through a weak reference, so a queued message does not keep a destroyed
     * fragment alive.
     */
    public static class IdentifyHandler extends Handler {

        public final WeakReference<EddaIdentifyFragment> fragmentRef;

        public IdentifyHandler(EddaIdentifyFragment view, IdFocusListener listener) {
            fragmentRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            EddaIdentifyFragment fragment = fragmentRef.get();
            // Messages that arrive after the fragment is collected or detached are dropped, since
            // every case needs getActivity().
            if (fragment == null || fragment.getActivity() == null) {
                return;
            }

            switch(msg.what){
                // Validation or send-code failure: arg1 is the error code handed to the alert
                // dialog and obj is the text, shown as a modal alert.
                case 2001:            // all fail
                    int errcode = msg.arg1;
                    String verifyResult = (String) msg.obj;

                    // Every case first closes and clears any showing progress dialog, so the next
                    // request builds a new one.
                    if(fragment.progressDialog != null && fragment.progressDialog.isShowing()) {
                        fragment.progressDialog.dismiss();
                        fragment.progressDialog = null;
                    }
                    CommonUtils.showAlertDialog(errcode,null,verifyResult,fragment.getActivity());

                    break;
                // Failure from a verify callback: only obj, the text, is used, and it is shown as
                // a long toast.
                case 2002:            // all fail
                    String eddaErrMessage = (String) msg.obj;

                    if(fragment.progressDialog != null && fragment.progressDialog.isShowing()) {
                        fragment.progressDialog.dismiss();
                        fragment.progressDialog = null;
                    }

                    Toast.makeText(fragment.getActivity(),  eddaErrMessage, Toast.LENGTH_LONG).show();
                    break;
                case 9001:            //完成本行驗證&& 完成核身
                    if(fragment.progressDialog != null && fragment.progressDialog.isShowing()) {
                        fragment.progressDialog.dismiss();
                        fragment.progressDialog = null;
                    }

                    // The static flag is read when the message is handled, not when the request
                    // was sent.
                    if(!isOnlineFlow){
                        Intent intent = new Intent();
                        intent.setClass(fragment.getActivity(), GarsaRexActivity.class);
                        fragment.startActivity(intent);
                    }else {
                        // The verified ID is now in UserSession, which is where requestCertCheck
                        // reads it from.
                        fragment.requestCertCheck();
                    }

                    // This toast shows on both paths, right after starting the next screen or the
                    // certificate check.
                    Toast.makeText(fragment.getActivity(), 	"認證成功，請繼續證券線上開戶作業流程",
                            Toast.LENGTH_LONG).show();
                    break;
                case 9002:            //簡訊已發送
                    if(fragment.progressDialog != null && fragment.progressDialog.isShowing()) {
                        fragment.progressDialog.dismiss();
                        fragment.progressDialog = null;
                    }

                    // The toast text is fixed; any server text carried in obj is not read.
                    Toast.makeText(fragment.getActivity(), 	"簡訊發送成功",
                            Toast.LENGTH_LONG).show();
                    break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_edda_identify, container, false);

        logger = LogCenter.getInstance();
        settings = AppConfig.getInstance();
        // Must be set before the hint text below, which branches on it.
        isOnlineFlow = settings.isOnlyBind();
        retryCount = 0;

        idInput = rootView.findViewById(R.id.input_id);
        passwordInput = rootView.findViewById(R.id.opt_pw);
        nextButton= rootView.findViewById(R.id.btn_next);
        sendButton = rootView.findViewById(R.id.button2);
        crsInfoText = rootView.findViewById(R.id.open_identify_crs_text_info);
        crsRadioGroup = rootView.findViewById(R.id.open_identify_crs_radio);
        // Both CRS radio options start disabled, and so does the send image below.
        crsRadioGroup.getChildAt(0).setEnabled(false);
        crsRadioGroup.getChildAt(1).setEnabled(false);

        sendButton.setEnabled(false);
        hintText = rootView.findViewById(R.id.text_hint);
        if(!isOnlineFlow) {
            SpannableString spanText = new SpannableString("＊若您尚未取得認證碼，請先至範例金融網，使用讀卡機讀取自然人憑證或晶片金融卡進行認證");
            // Colours two character ranges of the text above in dark green; each start index is
            // inclusive and each end index exclusive.
            spanText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.dark_green)), 27, 32, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            spanText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.dark_green)), 33, 38, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            hintText.setText(spanText);
        }else{
            hintText.setText("＊若您尚未取得認證碼，請洽開戶營業員");
        }

        idInput.setOnFocusChangeListener(new IdFocusListener(this));
        idInput.addTextChangedListener(new IdTextWatcher(this));
        passwordInput.setOnFocusChangeListener(new PasswordFocusListener(this));
        nextButton.setOnClickListener(new NextClickListener(this));
        sendButton.setOnClickListener(new BindClickListener(this));
        crsInfoText.setOnClickListener(new CrsDefinitionClickListener(this));
        crsRadioGroup.setOnCheckedChangeListener(crsCheckedListener);

        return rootView;
    }

    @Override
    public void onStart() {
        // base Fragment flag
        super.onStart();

        // Fetched on every start, so it is ready before the 9001 message can call
        // requestCertCheck.
        certManager = TwidWebHelper.getInstance(getActivity());

        // Both fields are cleared each time the fragment starts, including on return from another
        // activity, so the user must enter them again.
        idInput.setText("");
        passwordInput.setText("");
    }

    /**
     * Online flow only. It asks for a signer matching the verified ID kept in UserSession (onStart
     * empties the ID field before a certificate page's result arrives); result "0" counts as a
     * certificate present, and any other value as absent.
     */
    public void requestCertCheck(){

        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage("檢查憑證中...");
        // The dialog is shown only while the activity is not finishing, but it is always assigned
        // so that handleCertResult can dismiss it.
        if(!getActivity().isFinishing())
            progressDialog.show();

        certManager.selectSigner(UserSession.getInstance().userId,
                requireContext(), new TwidCrypto.ResultHandler() {
                    @Override
                    public void onResult(String result, String message, Map<String, String> data) {

                        if(result.equals("0")){     //有憑證
                            handleCertResult(0);
                        }else{
                            handleCertResult(1);
                        }
                    }

                }
        );
    }

    /**
     * certValidate 0 means a certificate is present and any other value means it is missing. The
     * method first closes the dialog from requestCertCheck, then either opens the bind account
     * screen or reopens the certificate page while retries remain.
     */
    public void handleCertResult(int certValidate){
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        if (certValidate == 0) {
            Toast.makeText(getActivity(), "憑證取得成功", Toast.LENGTH_SHORT).show();        //完成本行驗證 && 完成核身
            Intent intent = new Intent();
            intent.setClass(getActivity(), EddaBindAccountActivity.class);
            startActivity(intent);
        }else{                              //call again
            // Example: retryCount values 0, 1 and 2 each reopen the page and step the count up to
            // 3; the fourth failure finds 3 and shows the error dialog instead.
            if(retryCount < 3) {
                retryCount++;
                // The cast requires the host activity to be a GarsaRexIdentifyActivity; any other
                // host throws ClassCastException.
                GarsaRexIdentifyActivity activity = (GarsaRexIdentifyActivity) getActivity();
                Intent intent = new Intent();
                intent.setClass(activity, EddaGetCertActivity.class);
                // onlyBind picks the ID source: the session ID set by CarrierVerifyCallback, or
                // the account ID set by VerifyCodeCallback.
                if (activity.onlyBind) {
                    intent.putExtra("ID", UserSession.getInstance().userId);
                } else {
                    intent.putExtra("ID", GarsaRexAccount.getInstance().getOOID());
                }
                // Started from the activity with request code 4001, so the result is delivered to
                // the activity's onActivityResult, not to this fragment.
                activity.startActivityForResult(intent, 4001);
            }else {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                builder.setIcon(R.drawable.ic_dialog_error);
                builder.setMessage("憑證取得失敗");
                builder.setPositiveButton(R.string.btn_confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        getActivity().finish();
                    }
                });
                if(!getActivity().isFinishing())
                    builder.create().show();
            }
        }
    }

    /**
     * Checking either option opens a dialog at once; NextClickListener later reads the checked ID
     * to decide whether it may proceed.
     */
    public RadioGroup.OnCheckedChangeListener crsCheckedListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
                case R.id.open_identify_crs_radio_no:
                    showMessageDialog(R.string.hint,R.string.crs_warning);
                    break;
                case R.id.open_identify_crs_radio_yes:

                    // The statement puts the ID field's current text between two string resources,
                    // so it shows whatever is typed at the moment yes is checked.
                    String msg = getResources().getString(R.string.crs_statement_p1) +
                            idInput.getText() +
                            getResources().getString(R.string.crs_statement_p2);
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                            .setTitle(R.string.crs_statement_title)
                            .setMessage(msg)
                            .setIcon(R.drawable.ic_dialog_alert)
                            .setCancelable(false);
                    builder.create();
                    // The button is added after create(), but show() builds the dialog again from
                    // the builder, so the shown dialog includes the button.
                    builder.setPositiveButton(R.string.confirm, new CrsConfirmListener(EddaIdentifyFragment.this));
                    builder.show();
                    break;
            }
        }
    };

    /**
     * Shows a non-cancelable alert whose title and message come from resources, with a single
     * confirm button that only closes it.
     */
    public final void showMessageDialog(int title,int msg){
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                .setTitle(title)
                .setMessage(msg)
                .setIcon(R.drawable.ic_dialog_alert)
                .setCancelable(false);
        builder.create();
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // the dialog just closes
            }
        });
        builder.show();
    }
}
