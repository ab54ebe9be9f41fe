/*
 * Shows a screen of radio-button questions, restores earlier answers from JSON, and moves the
 * hosting TrustOpenActivity's pager on after posting a status update. All asynchronous steps go
 * through messageHandler. 9001 applies saved answers, and 9002 posts the update or skips it. 9003
 * moves to page 5, 9004 shows a notice that then triggers 9002, and 2001 shows a result alert.
 * onCreateView must run before a 9001 message, because checkRadioOption uses the buttons it binds.
 * Clicks on the next button go to WealthDataSubmitListener.
 */
package app.trust.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;

import androidx.fragment.app.Fragment;

import app.cert.AppConfig;
import app.cert.LogCenter;
import app.http.CommonUtils;
import app.http.HttpRequest;
import app.http.TrustSession;
import app.strings.StringHelpers;

import com.velrilio.capitalmobiwizard.R;
import com.velrilio.capitalmobiwizard.trustjsonFormat.SendData;
import com.velrilio.capitalmobiwizard.trustjsonFormat.SendResult;
import com.velrilio.capitalmobiwizard.trustopen.TrustOpenActivity;
import com.google.gson.Gson;

import java.util.ArrayList;

import timber.log.Timber;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestDataFragment extends Fragment {
    public static RequestDataFragment instance;
    public View rootView = null;
    public Button nextButton;
    /**
     * Each group holds the options of one question, and onCreateView tags each button with its
     * subject and option numbers.
     */
    public RadioButton group1Button1; public RadioButton group1Button2; public RadioButton group1Button3;

    public RadioButton group2Button1; public RadioButton group2Button2; public RadioButton group2Button3; public RadioButton group2Button4;

    /**
     * showProgressDialog sets this field and dismissProgressDialog clears it to null. Every
     * handler branch except 9002 dismisses it.
     */
    public ProgressDialog progressDialog;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the fragment. The HTTP
     * callback below posts here, so view changes run on that thread. Codes not listed in the
     * switch are ignored.
     */
    public Handler messageHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            switch( msg.what ) {
                case 9001:
                    dismissProgressDialog(RequestDataFragment.this);
                    try {
                        JSONObject resultJSON;
                        // msg.obj must be a JSON array string. Each object carries SUBJECT_SEQ,
                        // OPTION_SEQ and Q_OPTION as strings. Example:
                        // {"SUBJECT_SEQ":"11","OPTION_SEQ":"3","Q_OPTION":"1"} checks
                        // group2Button3.
                        JSONArray resultArray = new JSONArray((String)msg.obj);
                        for (int i = 0; i < resultArray.length(); i++) {
                            // A missing key or malformed entry throws JSONException and ends the
                            // loop there, but buttons checked before that entry stay checked.
                            resultJSON = resultArray.getJSONObject(i);
                            int subjectSeq = Integer.valueOf(resultJSON.getString("SUBJECT_SEQ"));
                            int optionSeq = Integer.valueOf(resultJSON.getString("OPTION_SEQ"));
                            String qOption = resultJSON.getString("Q_OPTION");
                            // Only entries whose Q_OPTION is "1" are applied; any other value
                            // leaves the buttons untouched.
                            if (qOption != null && qOption.equals("1")) {
                                checkRadioOption(RequestDataFragment.this, subjectSeq, optionSeq);
                            }
                        }
                    }
                    catch (JSONException e) {
                        Timber.d(StringHelpers.newBuilderWith("轉換JsonOBJ錯誤 : ")
                                .append(e.getMessage()).toString(), new Object[0]);
                    }
                    break;
                case 9002:
                {
                    TrustSession session = TrustSession.getInstance();
                    // Past this step means a stage above 4 other than 10. In that case only the
                    // page switch is queued and no status update is sent.
                    if( session.stage > 4 && session.stage != 10 )
                    {
                        messageHandler.sendMessage(messageHandler.obtainMessage(9003));
                        break;
                    }
                    // When the stage allows it, a status update is posted to service URL 11. It
                    // carries the token that QueryPlusIdCallback stored on the session.
                    AppConfig appConfig = AppConfig.getInstance();
                    String requestUrl = appConfig.getServiceUrl(11);

                    SendData requestJO = new SendData();
                    requestJO.goplusid = session.token;
                    requestJO.source = "app";
                    // Status "5" matches the stage the callback records on success.
                    requestJO.status = "5";//進度狀態
                    String requestStr = StringHelpers.sendDataToJson(requestJO);

                    HttpRequest httpRequest = StringHelpers.createItemAfterCall(logger,"RequestDataFragment","mRequestDataFragmentHandler.handleMessage.Msg_Format02","---更新狀態 Request---","RequestDataFragment");
                    httpRequest.isJson = true;
                    httpRequest.setPostRequest(requestUrl, requestStr);
                    // A failed reply only sets errorMessage, and the code at the end of the
                    // callback then picks which messages to send.
                    httpRequest.stringCallback = new HttpRequest.StringCallback() {
                        @Override
                        public void onStringResult(long id, String response) {
                            String errorMessage = null;
                            if (response != null) {
                                try {
                                    SendResult sendResult = new Gson().fromJson(response, SendResult.class);
                                    if (sendResult.Rcode.equals("000")) {
                                        logger.logInfo("RequestDataFragment", "Request result", "---更新狀態 success---");
                                        // With stage 5 recorded, a later 9002 sees a stage above 4
                                        // and goes straight to 9003 without posting again.
                                        session.stage = 5;
                                    } else {
                                        errorMessage = "更新狀態失敗：" + sendResult.Meg;
                                    }
                                } catch (Exception e) {
                                    errorMessage = StringHelpers.appendExceptionMessage(e,
                                            StringHelpers.printStackTraceAndStart(e, "更新狀態失敗："));
                                }
                            } else {
                                errorMessage = "更新狀態連線失敗，請稍候再試。";
                            }
                            if (errorMessage == null) {
                                // The 2001 alert is queued before 9003. The alert therefore
                                // appears first, and then the pager moves to page 5.
                                messageHandler.sendMessage(messageHandler.obtainMessage(2001, 2, 0, "更新狀態成功！"));
                                messageHandler.sendMessage(messageHandler.obtainMessage(9003));
                            } else {
                                // The failure log pairs the error with the JSON that was sent.
                                // After a failure the page stays put and only the alert appears.
                                StringHelpers.appendAndSend(StringHelpers.newBuilderWithTriple("error message:", errorMessage, ", json:"), requestStr, logger, "RequestDataFragment", "HttpRequest fail");
                                messageHandler.sendMessage(messageHandler.obtainMessage(2001, 1, 0, errorMessage));
                            }
                        }
                    };
                    httpRequest.start();
                }
                break;
                case 9003:
                    dismissProgressDialog(RequestDataFragment.this);
                    // getActivity() is null once the fragment is detached, and in that case the
                    // page switch is skipped.
                    TrustOpenActivity pwActivity = (TrustOpenActivity) getActivity();
                    if( pwActivity != null )
                        pwActivity.viewPager.setCurrentItem(5);
                    break;
                case 9004:
                    dismissProgressDialog(RequestDataFragment.this);
                    // The status update waits for this dialog: its click listener sends 9002 and
                    // then closes the dialog.
                    CommonUtils.showDialogWithListener(0, "提示", "提醒您，由於您之前的狀態為缺資料待補件，將會由此步驟重新Review", getActivity(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            messageHandler.sendMessage(messageHandler.obtainMessage(9002));
                            dialog.dismiss();
                        }
                    });
                    break;

                case 2001:
                    dismissProgressDialog(RequestDataFragment.this);
                    // arg1 is passed to the alert as is. It is 2 after a successful update and 1
                    // after a failed one, as sent from the 9002 callback.
                    CommonUtils.showAlertDialog(msg.arg1,null,(String)msg.obj,getActivity());
                    break;
            }
        }
    };

    public LogCenter logger;

    /**
     * Replaces progressDialog with a new dialog that ignores taps outside it. getActivity() must
     * be non-null here. While the activity is finishing the dialog is created but not shown, and
     * dismissProgressDialog then leaves it in the field because isShowing is false.
     */
    public final void showProgressDialog( String msg )
    {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle("請稍候");
        progressDialog.setMessage(msg);
        progressDialog.setCanceledOnTouchOutside(false);
        if( !getActivity().isFinishing() )
            progressDialog.show();
    }
    /**
     * Acts only on a dialog that is showing, so calls from several handler branches in a row do
     * nothing after the first.
     */
    public static void dismissProgressDialog( RequestDataFragment fragment )
    {
        if( fragment.progressDialog != null && fragment.progressDialog.isShowing() )
        {
            fragment.progressDialog.dismiss();
            fragment.progressDialog = null;
        }
    }
    public RadioButton group3Button1; public RadioButton group3Button2; public RadioButton group3Button3;
    public RadioButton group4Button1; public RadioButton group4Button2; public RadioButton group4Button3;
    public RadioButton group6Button1; public RadioButton group6Button2;
    public RadioButton group6Button3; public RadioButton group6Button4;
    /**
     * Filled in onCreateView with all seventeen option buttons in group order.
     */
    public ArrayList<RadioButton> radioButtons = new ArrayList<RadioButton>();
    /**
     * Maps a subject number to a group: 10 to group1, 11 to group2, 17 to group3, 12 to group4 and
     * 14 to group6. Option n checks button n of that group. Example: (14, 4) checks group6Button4.
     * Unknown subjects or options do nothing. The buttons must already be bound by onCreateView.
     */
    public static void checkRadioOption(RequestDataFragment fragment, int targetSubjectSeq, int targetOptionSeq)
    {
        switch ( targetSubjectSeq ) {
            case 10:
                if( targetOptionSeq == 1 ) fragment.group1Button1.setChecked(true);
                else if( targetOptionSeq == 2 ) fragment.group1Button2.setChecked(true);
                else if( targetOptionSeq == 3 ) fragment.group1Button3.setChecked(true);
                break;

            case 11:
                if( targetOptionSeq == 1 ) fragment.group2Button1.setChecked(true);
                else if( targetOptionSeq == 2 ) fragment.group2Button2.setChecked(true);
                else if( targetOptionSeq == 3 ) fragment.group2Button3.setChecked(true);
                else if( targetOptionSeq == 4 ) fragment.group2Button4.setChecked(true);
                break;

            case 17:
                if( targetOptionSeq == 1 ) fragment.group3Button1.setChecked(true);
                else if( targetOptionSeq == 2 ) fragment.group3Button2.setChecked(true);
                else if( targetOptionSeq == 3 ) fragment.group3Button3.setChecked(true);
                break;

            case 12:
                if( targetOptionSeq == 1 ) fragment.group4Button1.setChecked(true);
                else if( targetOptionSeq == 2 ) fragment.group4Button2.setChecked(true);
                else if( targetOptionSeq == 3 ) fragment.group4Button3.setChecked(true);
                break;

            case 14:
                if( targetOptionSeq == 1 ) fragment.group6Button1.setChecked(true);
                else if( targetOptionSeq == 2 ) fragment.group6Button2.setChecked(true);
                else if( targetOptionSeq == 3 ) fragment.group6Button3.setChecked(true);
                else if( targetOptionSeq == 4 ) fragment.group6Button4.setChecked(true);
                break;
        }
    }

    @Override
    public  View onCreateView(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_trust_request_data, container, false);

        // messageHandler's 9002 branch and its callback log through this instance, so it must be
        // set before that message arrives.
        logger = LogCenter.getInstance();

        // tag_1 holds the subject number, tag_2 the option number within that subject
        Integer sub1 = 10;
        Integer sub2 = 11;
        Integer sub3 = 17;
        Integer sub4 = 12;
        Integer sub6 = 14;
        // opt++ gives 1, 2, 3... in button order and is reset to 1 before each group, so tag_2
        // values line up with the option numbers checkRadioOption uses.
        Integer opt = 1;{
            group1Button1 = (RadioButton)rootView.findViewById(R.id.trust_requestdata_radioGroup1_radioButton1); group1Button1.setTag(R.id.tag_1, sub1); group1Button1.setTag(R.id.tag_2, opt++);
            group1Button2 = (RadioButton)rootView.findViewById(R.id.trust_requestdata_radioGroup1_radioButton2); group1Button2.setTag(R.id.tag_1, sub1); group1Button2.setTag(R.id.tag_2, opt++);
            group1Button3 = (RadioButton)rootView.findViewById(R.id.trust_requestdata_radioGroup1_radioButton3); group1Button3.setTag(R.id.tag_1, sub1); group1Button3.setTag(R.id.tag_2, opt++);
        }
        {opt = 1;
            group2Button1 = (RadioButton)rootView.findViewById(R.id.trust_requestdata_radioGroup2_radioButton1); group2Button1.setTag(R.id.tag_1, sub2); group2Button1.setTag(R.id.tag_2, opt++);
            group2Button2 = (RadioButton)rootView.findViewById(R.id.trust_requestdata_radioGroup2_radioButton2); group2Button2.setTag(R.id.tag_1, sub2); group2Button2.setTag(R.id.tag_2, opt++);
            group2Button3 = (RadioButton)rootView.findViewById(R.id.trust_requestdata_radioGroup2_radioButton3); group2Button3.setTag(R.id.tag_1, sub2); group2Button3.setTag(R.id.tag_2, opt++);
            group2Button4 = (RadioButton)rootView.findViewById(R.id.trust_requestdata_radioGroup2_radioButton4); group2Button4.setTag(R.id.tag_1, sub2); group2Button4.setTag(R.id.tag_2, opt++);
        }
        {opt = 1;
            group3Button1 = (RadioButton)rootView.findViewById(R.id.trust_requestdata_radioGroup3_radioButton1); group3Button1.setTag(R.id.tag_1, sub3); group3Button1.setTag(R.id.tag_2, opt++);
            group3Button2 = (RadioButton)rootView.findViewById(R.id.trust_requestdata_radioGroup3_radioButton2); group3Button2.setTag(R.id.tag_1, sub3); group3Button2.setTag(R.id.tag_2, opt++);
            group3Button3 = (RadioButton)rootView.findViewById(R.id.trust_requestdata_radioGroup3_radioButton3); group3Button3.setTag(R.id.tag_1, sub3); group3Button3.setTag(R.id.tag_2, opt++);
        }
        {opt = 1;
            group4Button1 = (RadioButton)rootView.findViewById(R.id.trust_requestdata_radioGroup4_radioButton1); group4Button1.setTag(R.id.tag_1, sub4); group4Button1.setTag(R.id.tag_2, opt++);
            group4Button2 = (RadioButton)rootView.findViewById(R.id.trust_requestdata_radioGroup4_radioButton2); group4Button2.setTag(R.id.tag_1, sub4); group4Button2.setTag(R.id.tag_2, opt++);
            group4Button3 = (RadioButton)rootView.findViewById(R.id.trust_requestdata_radioGroup4_radioButton3); group4Button3.setTag(R.id.tag_1, sub4); group4Button3.setTag(R.id.tag_2, opt++);
        }
        {opt = 1;
            group6Button1 = (RadioButton)rootView.findViewById(R.id.trust_requestdata_radioGroup6_radioButton1); group6Button1.setTag(R.id.tag_1, sub6); group6Button1.setTag(R.id.tag_2, opt++);
            group6Button2 = (RadioButton)rootView.findViewById(R.id.trust_requestdata_radioGroup6_radioButton2); group6Button2.setTag(R.id.tag_1, sub6); group6Button2.setTag(R.id.tag_2, opt++);
            group6Button3 = (RadioButton)rootView.findViewById(R.id.trust_requestdata_radioGroup6_radioButton3); group6Button3.setTag(R.id.tag_1, sub6); group6Button3.setTag(R.id.tag_2, opt++);
            group6Button4 = (RadioButton)rootView.findViewById(R.id.trust_requestdata_radioGroup6_radioButton4); group6Button4.setTag(R.id.tag_1, sub6); group6Button4.setTag(R.id.tag_2, opt++);
        }

        // Cleared first so a recreated view does not add its buttons a second time.
        radioButtons.clear();
        radioButtons.add(group1Button1);
        radioButtons.add(group1Button2);
        radioButtons.add(group1Button3);
        radioButtons.add(group2Button1);
        radioButtons.add(group2Button2);
        radioButtons.add(group2Button3);
        radioButtons.add(group2Button4);
        radioButtons.add(group3Button1);
        radioButtons.add(group3Button2);
        radioButtons.add(group3Button3);
        radioButtons.add(group4Button1);
        radioButtons.add(group4Button2);
        radioButtons.add(group4Button3);
        radioButtons.add(group6Button1);
        radioButtons.add(group6Button2);
        radioButtons.add(group6Button3);
        radioButtons.add(group6Button4);
        nextButton = (Button)rootView.findViewById(R.id.trust_requestdata_btn_next);
        // The listener receives this fragment and so has access to its buttons, including those
        // collected in radioButtons.
        nextButton.setOnClickListener( new WealthDataSubmitListener(this) );

        return rootView;
    }
}
