/*
 * Runs the eligibility step of a trust-account opening flow. It starts a trust qualification
 * check, a certificate check and a basic-data query, shows each outcome on a checkbox, and keeps a
 * busy dialog up until all three report back. It also moves the host activity's ViewPager to the
 * page for the saved process stage. Network callbacks in this class only update session state and
 * post to messageHandler, whose switch touches the views and chains the next request. State is
 * shared through the SessionManager and TrustSession singletons (account, token, company list,
 * stage) and through public fields read by the listener classes.
 */
package app.trust.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.velrilio.capitalmobiwizard.R;
import com.velrilio.capitalmobiwizard.trustjsonFormat.SendData;
import com.velrilio.capitalmobiwizard.trustjsonFormat.SendResult;
import com.velrilio.capitalmobiwizard.trustjsonFormat.StatusData;
import com.velrilio.capitalmobiwizard.trustopen.TrustOpenActivity;
import com.google.gson.Gson;

import app.cert.AppConfig;
import app.cert.CertCenter;
import app.cert.LogCenter;
import app.cert.SessionManager;
import app.http.CommonUtils;
import app.http.HttpRequest;
import app.http.TrustSession;
import app.radio.GarsaRexSpinnerAdapter;
import app.strings.StringHelpers;

import java.util.ArrayList;

public class CheckUserFragment
  extends Fragment
{
  /**
   * Message codes for messageHandler. For the three check results and Msg_QueryStage, arg1 of 0
   * means failure and obj holds the text to show.
   */
  private static final int Msg_CheckCertResult = 1002;
  private static final int Msg_ShowError = 2001;
  private static final int Msg_CheckTrustResult = 9001;
  private static final int Msg_QueryStage = 9002;
  private static final int Msg_QueryPlusIdResult = 9003;
  private static final int Msg_CheckUserStatus = 9004;
  private static final int Msg_CheckStage = 9005;
  private static final int Msg_StartCert = 9006;
  private static final int Msg_WaitChecks = 9007;
  private static final int Msg_SelectCompany = 9008;

  /**
   * Filled lazily by getInstance and then returned on every later call.
   */
  public static CheckUserFragment instance = null;
  public Button nextButton;
  public EditText shortTextEdit;
  public EditText phoneNumberEdit;
  public Button sendShortTextButton;
  public Spinner companySpinner;

  /**
   * One spinner label per TrustSession company, formatted as UnitName-Acno; Msg_CheckUserStatus
   * clears and refills it.
   */
  public ArrayList<String> companyNames = new ArrayList<>();
  public GarsaRexSpinnerAdapter companyAdapter;
  public Button verifyShortTextButton; // verify SMS
  /**
   * Saved process data; Msg_SelectCompany compares its UNIT_NAME with the company list to
   * preselect the spinner.
   */
  public StatusData statusData;
  public CheckBox trustCheckBox;
  public CheckBox certCheckBox;
  /**
   * Set when the certificate result arrives, pass or fail; Msg_WaitChecks keeps polling until this
   * flag and the other two are all true.
   */
  public boolean certChecked = false;
  public View rootView = null;
  public boolean phoneVerified = false;
  public TextView crsInfoText;
  public RadioGroup crsRadioGroup;
  public RadioButton firstRadio;
  public RadioButton secondRadio;
  /**
   * Completion flags for the trust and basic-data checks, read together with certChecked by
   * Msg_WaitChecks.
   */
  public boolean trustChecked = false;
  public boolean userDataChecked = false;
  public CheckBox userDataCheckBox;
  public Handler messageHandler;
  /**
   * Shared by showProgress, Msg_StartCert, Msg_WaitChecks and Msg_ShowError; whichever dismisses
   * it sets it back to null so later isShowing checks skip it.
   */
  public ProgressDialog progressDialog;
  public RadioGroup.OnCheckedChangeListener crsCheckListener;
  public LogCenter logger;


  /**
   * Posts the trust qualification check for the signed-in account as JSON with useBig5 set.
   * CreditCheckCallback gets the reply together with the sent JSON for error logging. It relies on
   * home.logger, which onCreateView assigns.
   */
  public static void checkTrust(CheckUserFragment home)
  {
    String orgIdentificationCode = AppConfig.getInstance().getServiceUrl(1);

    SendData sendData = new SendData();
    SessionManager sessionState = SessionManager.getInstance();
    sendData.idno = sessionState.userAccount;
    sendData.source = "android";
    String serializedData = StringHelpers.sendDataToJson(sendData);
    HttpRequest NowRequest = StringHelpers.createItemAfterCall(home.logger, "CheckUserFragment", "CheckTrust",
        "---信託資格檢查 Request---", "CheckUserFragment");
    NowRequest.setPostRequest(orgIdentificationCode, serializedData);
    NowRequest.useBig5 = true;
    NowRequest.stringCallback = new CreditCheckCallback(home, serializedData);
    NowRequest.start();
  }

  /**
   * The handler and CRS listener are built here so both exist before onCreateView wires them. The
   * no-argument Handler binds to the looper of the constructing thread, so every case below may
   * touch views only if that is the UI thread. The lint suppression covers the anonymous handler
   * keeping a reference to this fragment.
   */
  @SuppressLint("HandlerLeak")
  public CheckUserFragment()
  {
    messageHandler = new Handler()
    {
      @Override
      public void handleMessage(Message arm)
      {
        switch (arm.what)
        {
          case Msg_CheckTrustResult:
          {
            int Rcode = arm.arg1;
            String Meg = (String) arm.obj;
            // Code 0 means the check failed: untick the box, toast the reason and append it to the
            // label so it stays visible after the toast fades.
            if (Rcode == 0)
            {
              trustCheckBox.setChecked(false);
              Toast toast = Toast.makeText(getActivity(), Meg, Toast.LENGTH_LONG);
              toast.show();
              trustCheckBox.setText("信託加開資格檢查 - " + Meg);
            } else
            {
              trustCheckBox.setChecked(true);
            }
            break;
          }

          case Msg_QueryStage:
          {
            int rcode = arm.arg1;
            String Meg = (String) arm.obj;
            // A zero code stops with a toast; any other code goes on to ask the server for the
            // saved process stage.
            if (rcode == 0)
            {
              Toast toast = Toast.makeText(getActivity(), Meg, Toast.LENGTH_LONG);
              toast.show();
              break;
            }
            String stageQueryUrl = AppConfig.getInstance().getServiceUrl(10);
            SendData sendData = new SendData();
            sendData.idno = SessionManager.getInstance().userAccount;
            sendData.goplusid = TrustSession.getInstance().token;
            sendData.source = "app";
            String serializedData = StringHelpers.sendDataToJson(sendData);
            HttpRequest stageQueryRequest = StringHelpers.createItemAfterCall(CheckUserFragment.this.logger, "CheckUserFragment",
                "mHandler.handleMessage.Msg_Format02", "---查詢流程狀態 Request---", "CheckUserFragment");
            stageQueryRequest.setPostRequest(stageQueryUrl, serializedData);
            stageQueryRequest.useBig5 = true;
            stageQueryRequest.stringCallback = new HttpRequest.StringCallback()
            {
              @Override
              public void onStringResult(long userId, String response)
              {
                String errorMessage;
                try
                {
                  if (response != null)
                  {
                    // Malformed JSON or a reply without Rcode throws here and lands in the catch,
                    // which reports the exception text.
                    SendResult sendResult = new Gson().fromJson(response, SendResult.class);
                    if (sendResult.Rcode.equals("000"))
                    {
                      logger.logInfo("CheckUserFragment", "Request result", "---查詢流程狀態 success---");
                      // Default for a Meg that is not a number: Meg "abc" leaves stage at 1, while
                      // Meg "4" gives stage 4.
                      int stage = 1;
                      try
                      {
                        stage = Integer.valueOf(sendResult.Meg);
                      } catch (Exception e)
                      {
                      }
                      // 255, 0 and 11 count as the first stage
                      TrustSession.getInstance().stage = stage == 255 || stage == 0 || stage == 11 ? 1 : stage;
                      errorMessage = null;
                    } else
                    {
                      errorMessage = "查詢流程狀態失敗：" + sendResult.Meg;
                    }
                  } else
                  {
                    errorMessage = "查詢流程狀態連線失敗，請稍候再試。";
                  }
                } catch (Exception e)
                {
                  errorMessage = StringHelpers.appendExceptionMessage(e, StringHelpers.newBuilderWith("查詢流程狀態失敗："));
                }

                // Only failures reach the user, as an alert with kind 1; success just stores
                // TrustSession.stage and posts nothing.
                if (errorMessage != null)
                {
                  StringHelpers.appendAndSend(StringHelpers.newBuilderWithTriple("error message:", errorMessage, ", json:"),
                      serializedData, logger, "CheckUserFragment", "HttpRequest fail");
                  messageHandler.sendMessage(messageHandler.obtainMessage(Msg_ShowError, 1, 0, errorMessage));
                }
              }
            };
            stageQueryRequest.start();
            break;
          }

          case Msg_QueryPlusIdResult:
          {
            int rcode = arm.arg1;
            String Meg = (String) arm.obj;
            // Same failure handling as the trust result, applied to the basic-data checkbox.
            if (rcode == 0)
            {
              userDataCheckBox.setChecked(false);
              Toast toast = Toast.makeText(getActivity(), Meg, Toast.LENGTH_LONG);
              toast.show();
              userDataCheckBox.setText("基本資料檢查 - " + Meg);
            } else
            {
              userDataCheckBox.setChecked(true);
            }
            break;
          }

          case Msg_CheckCertResult:
          {
            // Marked done before the result is read, so a failed certificate check still lets
            // Msg_WaitChecks finish.
            certChecked = true;
            int rcode = arm.arg1;
            String Meg = (String) arm.obj;
            if (rcode == 0)
            {
              certCheckBox.setChecked(false);
              Toast toast = Toast.makeText(getActivity(), Meg, Toast.LENGTH_LONG);
              toast.show();
              certCheckBox.setText("憑證檢查 - " + Meg);
            } else
            {
              certCheckBox.setChecked(true);
            }
            break;
          }

          case Msg_ShowError:
          {
            // The busy dialog is closed first so the alert is not left underneath it.
            if (progressDialog != null && progressDialog.isShowing())
            {
              progressDialog.dismiss();
              progressDialog = null;
            }
            int showError = arm.arg1;
            String des = (String) arm.obj;
            // arg1 selects the dialog kind passed to CommonUtils.showAlertDialog; the request
            // failures in this class send 1.
            CommonUtils.showAlertDialog(showError, null, des, getActivity());
            break;
          }

          case Msg_CheckUserStatus:
          {
            TrustSession sessionState = TrustSession.getInstance();
            // With no companies the case returns early and leaves the spinner's current adapter in
            // place.
            if (sessionState.companyList != null && sessionState.companyList.size() > 0)
            {
              companyNames.clear();
              for (int i = 0; i < sessionState.companyList.size(); i++)
              {
                companyNames.add(sessionState.companyList.get(i).UnitName + "-" + sessionState.companyList.get(i).Acno);
              }
              // A new adapter over the refilled list replaces the one set in onCreateView.
              companyAdapter = new GarsaRexSpinnerAdapter(getActivity(), companyNames);
              companyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
              companyAdapter.coloredText = false;
              companySpinner.setAdapter(companyAdapter);
              // Past stage 1, queryStatusInfo fetches the saved process data.
              if (sessionState.stage > 1)
              {
                CheckUserFragment.this.queryStatusInfo(CheckUserFragment.this);
              }
            } else
            {
              return;
            }
            break;
          }

          case Msg_WaitChecks:
          {
            // keep polling until all three checks have reported back
            if (CheckUserFragment.this.trustChecked && CheckUserFragment.this.userDataChecked && CheckUserFragment.this.certChecked)
            {
              if (null != progressDialog && progressDialog.isShowing())
              {
                progressDialog.dismiss();
                progressDialog = null;
              }
            } else
            {
              // Re-posting to the same handler rechecks the flags on a later turn of the message
              // loop, so the dialog stays up until all three are true.
              CheckUserFragment.this.messageHandler.sendMessage(CheckUserFragment.this.messageHandler.obtainMessage(Msg_WaitChecks));
            }
            break;
          }

          case Msg_StartCert:
          {
            // Avoids attaching a dialog window to an activity that is closing; the checks below
            // still start.
            if (!getActivity().isFinishing())
            {
              progressDialog = ProgressDialog.show(getActivity(), "", "資格確認中，請稍後...");
            }
            // The three requests start one after another without waiting on each other; CertCenter
            // receives messageHandler as well as the account.
            checkTrust(CheckUserFragment.this);
            CertCenter.getInstance().init(SessionManager.getInstance().userAccount, getActivity(), messageHandler);
            queryPlusId(CheckUserFragment.this);
            // Starts polling the three completion flags.
            messageHandler.sendMessage(messageHandler.obtainMessage(Msg_WaitChecks));
            break;
          }

          case Msg_CheckStage:
          {
            // Only a stage of 1 or lower is advanced: the update sends status "2" with the token,
            // and a "000" reply sets TrustSession.stage to 2.
            if (TrustSession.getInstance().stage <= 1)
            {
              TrustSession sessionState1 = TrustSession.getInstance();
              String stageCheckUrl = AppConfig.getInstance().getServiceUrl(11);
              SendData sendData = new SendData();
              sendData.goplusid = sessionState1.token;
              sendData.source = "app";
              sendData.status = "2";
              String serializedData = StringHelpers.sendDataToJson(sendData);
              HttpRequest uploadStageRequest = StringHelpers.createItemAfterCall(CheckUserFragment.this.logger, "CheckUserFragment", "mHandler.handleMessage.Msg_Format05", "---更新狀態 Request---",
                  "CheckUserFragment");
              uploadStageRequest.useBig5 = true;
              uploadStageRequest.setPostRequest(stageCheckUrl, serializedData);
              uploadStageRequest.stringCallback = new HttpRequest.StringCallback()
              {
                @Override
                public void onStringResult(long userId, String response)
                {
                  // Despite its name this holds the error text; null means the update succeeded.
                  String resultCode = null;
                  try
                  {
                    if (response != null)
                    {
                      SendResult sendResult = new Gson().fromJson(response, SendResult.class);
                      if (sendResult.Rcode.equals("000"))
                      {
                        logger.logInfo("CheckUserFragment", "Request result", "---更新狀態 success---");
                        TrustSession.getInstance().stage = 2;
                      } else
                      {
                        resultCode = "更新狀態失敗：" + sendResult.Meg;
                      }
                    } else
                    {
                      resultCode = "更新狀態連線失敗，請稍候再試。";
                    }
                  } catch (Exception e)
                  {
                    resultCode = StringHelpers.appendExceptionMessage(e, StringHelpers.printStackTraceAndStart(e, "更新狀態失敗："));
                  }

                  if (resultCode != null)
                  {
                    StringHelpers.appendAndSend(StringHelpers.newBuilderWithTriple("error message:", resultCode, ", json:"),
                        serializedData, logger, "CheckUserFragment", "HttpRequest fail");
                    messageHandler.sendMessage(messageHandler.obtainMessage(Msg_ShowError, 1, 0, resultCode));
                  } else
                  {
                    messageHandler.sendMessage(messageHandler.obtainMessage(Msg_ShowError, 2, 0, resultCode));
                  }
                }
              };
              uploadStageRequest.start();
            }
            // Navigation does not wait for the update above; arg1 picks the page. For example, 0
            // goes to page 9, 1 and 2 to page 1, 3 to 2, 4 to 3, 5 to 5, 6 to 6, 7 to 7, and any
            // other value to 8, so page 4 is never chosen here.
            int state = arm.arg1;
            // The cast throws ClassCastException unless the host activity is a TrustOpenActivity.
            TrustOpenActivity trustOpenActivity = (TrustOpenActivity) getActivity();
            if (state == 0)
            {
              trustOpenActivity.viewPager.setCurrentItem(9);
            } else if (state == 1)
            {
              trustOpenActivity.viewPager.setCurrentItem(1);
            } else
            {
              if (state == 2)
              {
                trustOpenActivity.viewPager.setCurrentItem(1);
              } else if (state == 3)
              {
                trustOpenActivity.viewPager.setCurrentItem(2);
              } else if (state == 4)
              {
                trustOpenActivity.viewPager.setCurrentItem(3);
              } else if (state == 5)
              {
                trustOpenActivity.viewPager.setCurrentItem(5);
              } else if (state == 6)
              {
                trustOpenActivity.viewPager.setCurrentItem(6);
              } else if (state == 7)
              {
                trustOpenActivity.viewPager.setCurrentItem(7);
              } else
              {
                trustOpenActivity.viewPager.setCurrentItem(8);
              }
            }
            break;
          }

          case Msg_SelectCompany:
          {
            TrustSession sessionState = TrustSession.getInstance();
            if (sessionState.companyList != null && sessionState.companyList.size() > 0)
            {
              // Selects the first company whose UnitName equals statusData.UNIT_NAME; with no
              // match, or with statusData null, the selection is left as is.
              if (statusData != null)
              {
                for (int i = 0; i < sessionState.companyList.size(); i++)
                {
                  if (sessionState.companyList.get(i).UnitName.equals(statusData.UNIT_NAME))
                  {
                    companySpinner.setSelection(i);
                    break;
                  }
                }
              }
            } else
            {
              return;
            }

          }
          break;

        }
      }
    };

    // Reacts to the CRS choice: "no" shows a warning alert, and "yes" shows a statement that
    // places the user's account between two string resources.
    crsCheckListener = new RadioGroup.OnCheckedChangeListener()
    {
      @Override
      public void onCheckedChanged(RadioGroup group, int checkedId)
      {
        switch (checkedId)
        {
          case R.id.trust_checkuser_crs_radio_no:
          {
            showAlert(R.string.hint, R.string.crs_warning);
            break;
          }
          case R.id.trust_checkuser_crs_radio_yes:
          {
            String crsStatementTitle = getResources().getString(R.string.crs_statement_p1)
                + SessionManager.getInstance().userAccount + getResources().getString(R.string.crs_statement_p2);
            // Not cancelable, so only the confirm button closes the statement.
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext()).setTitle(
                    R.string.crs_statement_title)
                    .setMessage(crsStatementTitle)
                    .setIcon(R.drawable.ic_dialog_alert)
                    .setCancelable(false);
            builder.create();
            builder.setPositiveButton(
                R.string.confirm, new ConfirmClickListener(CheckUserFragment.this)
            );
            builder.show();
            break;
          }
        }
      }
    };

  }

  /**
   * Requests the basic-data lookup for the signed-in account, sending code "3" and source
   * "android". CheckPlusIdCallback gets the reply with the sent JSON. Like checkTrust, it relies
   * on home.logger being set.
   */
  public static void queryPlusId(CheckUserFragment home)
  {
    String PromotionUrl = AppConfig.getInstance().getServiceUrl(2);

    SendData sendData = new SendData();
    SessionManager sessionState = SessionManager.getInstance();
    sendData.idno = sessionState.userAccount;
    sendData.code = "3";
    sendData.source = "android";
    String json = StringHelpers.sendDataToJson(sendData);
    HttpRequest NowRequest = StringHelpers.createItemAfterCall(home.logger, "CheckUserFragment", "QueryInfo", "---查詢PlusID Request---", "CheckUserFragment");
    NowRequest.setPostRequest(PromotionUrl, json);
    NowRequest.useBig5 = true;
    NowRequest.stringCallback = new CheckPlusIdCallback(home, json);
    NowRequest.start();
  }

  /**
   * Replaces progressDialog with a new dialog that outside touches cannot close. The dialog is
   * stored even when the activity is finishing and it is not shown, so later isShowing checks see
   * false and leave it alone.
   */
  public static void showProgress(CheckUserFragment home, String message)
  {
    home.progressDialog = new ProgressDialog(home.getActivity());
    home.progressDialog.setTitle("請稍候");
    home.progressDialog.setMessage(message);
    home.progressDialog.setCanceledOnTouchOutside(false);
    if (!home.getActivity().isFinishing())
    {
      home.progressDialog.show();
    }
  }

  public static CheckUserFragment getInstance()
  {
    if (instance == null)
    {
      instance = new CheckUserFragment();
    }
    return instance;
  }



  /**
   * Starts the checks only when the fragment is added, not hidden and attached to a visible
   * window, and only when auto-save is on with retryCount exactly 2; in any other case it does
   * nothing. Past stage 1 it first locks the phone, SMS, company and radio inputs and marks the
   * phone as verified. Any exception is printed and swallowed.
   */
  public void sendVerifyIfReady()
  {
    try
    {
      // The window-token test rules out a view that exists but is not yet attached to a window.
      boolean fragmentUiReady = isAdded() && ! isHidden() && getView() != null
          && getView().getWindowToken() != null && getView().getVisibility() == View.VISIBLE;
      if (fragmentUiReady)
      {
        if(SessionManager.getInstance().autoSaveEnabled && SessionManager.getInstance().retryCount == 2)
        {
          TrustSession sessionState = TrustSession.getInstance();
          if(sessionState.stage > 1)
          {
            shortTextEdit.setEnabled(false);
            phoneNumberEdit.setEnabled(false);
            phoneNumberEdit.setText("已驗證");
            sendShortTextButton.setEnabled(false);
            verifyShortTextButton.setEnabled(false);
            companySpinner.setEnabled(false);
            firstRadio.setChecked(true);
            firstRadio.setEnabled(false);
            secondRadio.setEnabled(false);
          }
          messageHandler.sendMessage(messageHandler.obtainMessage(Msg_StartCert, 0, 0));
        }
      }
    } catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }

  /**
   * Shows a non-cancelable alert from string resource ids. The confirm listener is empty because
   * an AlertDialog button dismisses its dialog by itself.
   */
  public void showAlert(int titleId, int messageId)
  {
    AlertDialog.Builder builder = new AlertDialog.Builder(getContext()).setTitle(titleId)
        .setMessage(messageId)
        .setIcon(R.drawable.ic_dialog_alert)
        .setCancelable(false);
    builder.create();
    builder.setPositiveButton(
        R.string.confirm, new DialogInterface.OnClickListener()
        {
          @Override
          public void onClick(DialogInterface dialog, int which)
          {

          }
        }
    );
    builder.show();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    rootView = inflater.inflate(R.layout.fragment_trust_check_user, container, false);
    // Must be set before any request, because checkTrust, queryPlusId and queryStatusInfo pass
    // this logger into their requests.
    logger = LogCenter.getInstance();
    AppConfig.getInstance();
    trustCheckBox = (CheckBox) rootView.findViewById(R.id.trust_checkuser_chk_Trust);
    certCheckBox = (CheckBox) rootView.findViewById(R.id.trust_checkuser_chk_Cert);
    userDataCheckBox = (CheckBox) rootView.findViewById(R.id.trust_checkuser_chk_UserData);
    sendShortTextButton = (Button) rootView.findViewById(R.id.trust_checkuser_btn_SendShortText);
    verifyShortTextButton = (Button) rootView.findViewById(R.id.trust_checkuser_btn_VerifyShortText);
    nextButton = (Button) rootView.findViewById(R.id.trust_checkuser_btn_Next);
    shortTextEdit = (EditText) rootView.findViewById(R.id.trust_checkuser_edit_ShortText);
    phoneNumberEdit = (EditText) rootView.findViewById(R.id.trust_checkuser_edit_PhoneNumber);
    companySpinner = (Spinner) rootView.findViewById(R.id.trust_checkuser_spinner_Company);
    firstRadio = (RadioButton) rootView.findViewById(R.id.radioButton6);
    secondRadio = (RadioButton) rootView.findViewById(R.id.radioButton7);

    crsInfoText = (TextView) rootView.findViewById(R.id.trust_checkuser_crs_text_info);
    crsRadioGroup = (RadioGroup) rootView.findViewById(R.id.trust_checkuser_crs_radio);

    trustCheckBox.setOnClickListener(new PrimaryActionListener(this));
    certCheckBox.setOnClickListener(new SaveAndUploadClickListener(this));
    userDataCheckBox.setOnClickListener(new SecondaryActionListener(this));
    sendShortTextButton.setOnClickListener(new SendSmsCodeClickListener(this));
    crsInfoText.setOnClickListener(new CrsDefinitionClickListener(this));
    verifyShortTextButton.setOnClickListener(new VerifyShortTextClickListener(this));
    nextButton.setOnClickListener(new CheckUserNextListener(this));
    crsRadioGroup.setOnCheckedChangeListener(crsCheckListener);

    // Starts with an adapter over the possibly empty companyNames; Msg_CheckUserStatus later swaps
    // in a new one.
    companyAdapter = new GarsaRexSpinnerAdapter(getActivity(), companyNames);
    companyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    companyAdapter.coloredText = false;
    companySpinner.setAdapter(companyAdapter);

    return rootView;

  }

  /**
   * Fetches the saved process data for the signed-in account and the TrustSession token;
   * CheckStatusCallback handles the reply. Called from Msg_CheckUserStatus only once the stage is
   * past 1.
   */
  private void queryStatusInfo(CheckUserFragment home)
  {
    TrustSession sessionState = TrustSession.getInstance();

    SendData sendData = new SendData();
    SessionManager sessionState1 = SessionManager.getInstance();
    sendData.idno = sessionState1.userAccount;
    sendData.goplusid = sessionState.token;
    sendData.source = "app";
    String serializedData = StringHelpers.sendDataToJson(sendData);

    String url = AppConfig.getInstance().getServiceUrl(23);

    HttpRequest httpRequest = StringHelpers.createItemAfterCall(home.logger,
    "CheckUserFragment", "queryStatusInfo", "---查詢流程進度資料 Request---",
        "CheckUserFragment");
    httpRequest.useBig5 = true;
    httpRequest.setPostRequest(url, serializedData);
    httpRequest.stringCallback = new CheckStatusCallback(home, serializedData);
    httpRequest.start();
  }

}
