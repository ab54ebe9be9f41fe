/*
 * Runs the screen where a user enters a New Taiwan dollar account and a foreign-currency account
 * for payouts, and attaches up to seven document photos, each sent to the server under its own
 * image type code. One Handler, mHandler, is the hub: request callbacks post message codes to it,
 * and it fills the bank spinners (Msg_Format01), loads branch lists and the saved accounts
 * (Msg_Format02 then Msg_Format04), fetches images already on the server (Msg_Format05) and moves
 * the pager on (Msg_Format03). Photos go from a button tap to the camera or gallery, then through
 * onActivityResult to uploadImage, and are drawn back through showImageInButton. submitBankInfo
 * posts both accounts in one JSON array. All state is shared through public fields: progDialog,
 * the two image-type fields and the three upload flags.
 */
package app.trust.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import app.http.CommonUtils;
import app.http.HttpRequest;
import app.http.ImageUpload;
import app.http.TrustSession;
import app.cert.AppConfig;
import app.cert.LogCenter;
import app.cert.SessionManager;
import app.radio.GarsaRexSpinnerAdapter;
import app.strings.StringHelpers;
import timber.log.Timber;

import com.velrilio.capitalmobiwizard.R;
import com.velrilio.capitalmobiwizard.trustjsonFormat.BankInfo;
import com.velrilio.capitalmobiwizard.trustjsonFormat.SendData;
import com.velrilio.capitalmobiwizard.trustjsonFormat.SendResult;
import com.velrilio.capitalmobiwizard.trustopen.TrustOpenActivity;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers such as submitBankInfo and showImageInButton take the fragment as a parameter and
 * work only through its public fields, so every field below can also be read or changed by those
 * helpers.
 */
public class UploadBankBookFragment
  extends Fragment
{
  /**
   * Server image type codes. showImageInButton ties each code to one button: 4 the NT dollar
   * bankbook, 5 the foreign bankbook, 7 and 8 the two resource buttons, 9 to 11 the three
   * ownership buttons. Code 6 is not among them, and Msg_Format05 skips it.
   */
  private static final int IMAGE_TYPE_BANKBOOK_JPN = 5;
  private static final int IMAGE_TYPE_BANKBOOK_TWD = 4;
  private static final int IMAGE_TYPE_PROOF_OF_OWNERSHIP1 = 9;
  private static final int IMAGE_TYPE_PROOF_OF_OWNERSHIP2 = 10;
  private static final int IMAGE_TYPE_PROOF_OF_OWNERSHIP3 = 11;
  private static final int IMAGE_TYPE_PROOF_OF_RESIDENCE = 7;
  private static final int IMAGE_TYPE_RETURN_DOCUMENT = 8;
  /**
   * Message codes for mHandler.
   */
  private static final int Msg_Format01 = 9001;
  private static final int Msg_Format02 = 9002;
  private static final int Msg_Format03 = 9003;
  private static final int Msg_Format04 = 9004;
  private static final int Msg_Format05 = 9005;
  private static final int Msg_Format06 = 9006;
  private static final int Msg_Format07 = 9007;
  /**
   * These codes and 2001, the alert code, share one switch in mHandler, so every value must stay
   * distinct from the others.
   */
  private static final int Msg_Format10 = 9008;
  public static UploadBankBookFragment instance;
  /**
   * Bank spinner entries, rebuilt by Msg_Format01. Position 0 is a prompt and position n+1 holds
   * bankInfo_List entry n as "BANKNO cname_", so spinner positions run one ahead of bankInfo_List
   * indexes. Msg_Format04 relies on this when it selects index n + 1.
   */
  public ArrayList<String> ForeignSuccList = new ArrayList();
  public ArrayList<String> TaiwanSuccList = new ArrayList();
  /**
   * proof1Uploaded tracks type 4, proof2Uploaded type 5 and proof3Uploaded type 7. Each is set
   * true after a successful upload or query and false after a successful delete. The other four
   * types keep no flag.
   */
  public boolean proof1Uploaded = false;
  public boolean proof2Uploaded = false;
  public boolean proof3Uploaded = false;
  /**
   * Bank list that drives both bank spinners. Msg_Format04 also searches it by BANKNO to turn a
   * saved bank code into a spinner position.
   */
  public Vector<BankInfo> bankInfo_List = new Vector();
  public DisplayMetrics displayMetrics;
  public EditText foreignAccountID;
  public EditText foreignAccountName;
  public GarsaRexSpinnerAdapter foreignBankSpinnerAdapter;
  public Spinner foreignBankSpinner;
  /**
   * Branch entries shaped as BANKNO + BANKBRANCH + " " + cname_, with no prompt row.
   * submitBankInfo reads the text before the first space as the branch code it sends.
   */
  public ArrayList<String> foreignSubbranchNameList = new ArrayList();
  public GarsaRexSpinnerAdapter foreignSubbranchSpinnerAdapter;
  public Spinner foreignSubbranchSpinner;
  public ImageButton ibtnBankbookForeign;
  public ImageButton ibtnBankbookTaiwan;
  public ImageButton ibtnProfOfOwnership1;
  public ImageButton ibtnProfOfOwnership2;
  public ImageButton ibtnProfOfOwnership3;
  public ImageButton ibtnProfOfRes1;
  public ImageButton ibtnProfOfRes2;
  /**
   * File name under cWhatsInThePin. openCamera writes the camera output there, and uploadImage
   * uses it as the multipart file name.
   */
  public String imageFileName;
  /**
   * Image type sent to the server by uploadImage. It is read again when the response arrives, so
   * the flag updated is the one for the value held at that moment.
   */
  public int imgUploadType;
  /**
   * Type whose button shows the image after an upload succeeds. onActivityResult copies
   * imgUploadType into it, and uploadImage resets it to 0 on success.
   */
  public int uploadingImageType = 0;
  public Button nextButton;
  public TextView profOfResWarning;
  public TextView profOfResWarning_upload;
  public View rootView = null;
  /**
   * Single shared progress dialog. showProgress and uploadImage replace it, and dismissProgress
   * and Msg_Format03/04 dismiss it and set it to null, so the next show builds a fresh one.
   */
  public ProgressDialog progDialog;
  /**
   * Branch lists keyed by a three-character bank code. Msg_Format02 and Msg_Format04 look keys up
   * with the first three characters of a bank spinner entry or of a saved branch code.
   */
  public HashMap<String, Vector<BankInfo>> sourceBankInfo = new HashMap();
  public GarsaRexSpinnerAdapter tWDBankSpinnerAdapter;
  public Spinner tWDBankSpinner;
  public GarsaRexSpinnerAdapter tWDSubbranchSpinnerAdapter;
  public Spinner tWDSubbranchSpinner;
  public EditText taiwanAccountID;
  public EditText taiwanAccountName;
  public ArrayList<String> taiwanSubbranchNameList = new ArrayList();
  /**
   * Branch position computed by Msg_Format04 from the saved NT dollar account
   * (tempSpinnerChoicePosition2 holds the foreign one). It is m + 1 for the matching index m in
   * the sourceBankInfo vector.
   */
  public int tempSpinnerChoicePosition = 0;
  public int tempSpinnerChoicePosition2 = 0;
  public LogCenter mLogger;
  /**
   * Directory path ending in "/", set in onCreate. It is joined to imageFileName by plain
   * concatenation, so the trailing slash is required.
   */
  public String cWhatsInThePin;
  /**
   * The no-argument Handler binds to the looper of the thread that builds the fragment. Request
   * callbacks post here, so dialogs, spinners and the pager are touched only from that thread.
   */
  public Handler mHandler = new Handler() {
    @Override
    public void handleMessage(Message message)
    {
        // arg1 and obj mean different things per code: for 2001 arg1 is passed on as the alert
        // kind (1 on failures, 2 on successes, 0 for empty input) and obj is the text; for
        // Msg_Format04 arg1 is the currency type and obj the raw account JSON.
        switch (message.what){
            case 2001:
                // Any alert ends the current wait first, which is how a failed request's progress
                // dialog gets closed.
                dismissProgress(UploadBankBookFragment.this);
                CommonUtils.showAlertDialog(message.arg1, null, (String)message.obj, UploadBankBookFragment.this.getActivity());
                break;
            // Rebuilds both bank spinners from bankInfo_List and hides the progress dialog. Both
            // lists get identical entries, so the NT dollar and foreign spinners offer the same
            // banks.
            case Msg_Format01:
                dismissProgress(UploadBankBookFragment.this);
                try
                {
                    // Clearing before adding keeps the lists from growing when this message is
                    // handled more than once.
                    UploadBankBookFragment.this.TaiwanSuccList.clear();
                    UploadBankBookFragment.this.ForeignSuccList.clear();
                    UploadBankBookFragment.this.TaiwanSuccList.add("請選擇...");
                    UploadBankBookFragment.this.ForeignSuccList.add("請選擇...");
                    // For example, two banks in bankInfo_List give lists of three entries: the
                    // prompt at 0, then "BANKNO cname_" for each bank at 1 and 2.
                    for (int j = 0; j < UploadBankBookFragment.this.bankInfo_List.size(); j++)
                    {
                        UploadBankBookFragment.this.TaiwanSuccList.add(((BankInfo)UploadBankBookFragment.this.bankInfo_List.get(j)).BANKNO + " " + ((BankInfo)UploadBankBookFragment.this.bankInfo_List.get(j)).cname_);
                        UploadBankBookFragment.this.ForeignSuccList.add(((BankInfo)UploadBankBookFragment.this.bankInfo_List.get(j)).BANKNO + " " + ((BankInfo)UploadBankBookFragment.this.bankInfo_List.get(j)).cname_);
                    }
                    // A new adapter is set on each rebuild, so the spinner shows the lists exactly
                    // as they stand after the loop.
                    UploadBankBookFragment.this.tWDBankSpinnerAdapter = new GarsaRexSpinnerAdapter(UploadBankBookFragment.this.getActivity(), UploadBankBookFragment.this.TaiwanSuccList);
                    UploadBankBookFragment.this.tWDBankSpinnerAdapter.setDropDownViewResource(17367049);
                    UploadBankBookFragment.this.tWDBankSpinnerAdapter.coloredText = false;
                    UploadBankBookFragment.this.tWDBankSpinner.setAdapter(UploadBankBookFragment.this.tWDBankSpinnerAdapter);

                    UploadBankBookFragment.this.foreignBankSpinnerAdapter = new GarsaRexSpinnerAdapter(UploadBankBookFragment.this.getActivity(), UploadBankBookFragment.this.ForeignSuccList);
                    UploadBankBookFragment.this.foreignBankSpinnerAdapter.setDropDownViewResource(17367049);
                    UploadBankBookFragment.this.foreignBankSpinnerAdapter.coloredText = false;
                    UploadBankBookFragment.this.foreignBankSpinner.setAdapter(UploadBankBookFragment.this.foreignBankSpinnerAdapter);
                }
                catch (Exception localException)
                {
                }
                break;
            // First rebuilds the branch spinners for whichever banks are selected, then fires two
            // account queries to service 15 with curtp_ "1" and "2". Their successes come back as
            // Msg_Format04 with arg1 1 or 2.
            case Msg_Format02:
            {
                try
                {
                    // The bank code is the first three characters of the selected entry. For "012
                    // cname" that is "012". The prompt row yields its first three characters too,
                    // and those are used only if sourceBankInfo happens to have such a key.
                    String taiwanBankCode = ((String)UploadBankBookFragment.this.TaiwanSuccList.get(UploadBankBookFragment.this.tWDBankSpinner.getSelectedItemPosition())).substring(0, 3).trim();
                    // When the code has no entry in sourceBankInfo, the branch list and its
                    // adapter are left as they were.
                    if (UploadBankBookFragment.this.sourceBankInfo.containsKey(taiwanBankCode.trim()))
                    {
                        UploadBankBookFragment.this.taiwanSubbranchNameList.clear();
                        // Each branch becomes BANKNO + BANKBRANCH + " " + cname_. BANKNO "012"
                        // with BANKBRANCH "0034" gives "0120034 cname", which submitBankInfo later
                        // cuts back to "0120034".
                        for (int i = 0; i < ((Vector)UploadBankBookFragment.this.sourceBankInfo.get(taiwanBankCode.trim())).size(); i++) {
                            UploadBankBookFragment.this.taiwanSubbranchNameList.add(((BankInfo)((Vector)UploadBankBookFragment.this.sourceBankInfo.get(taiwanBankCode.trim())).get(i)).BANKNO + ((BankInfo)((Vector)UploadBankBookFragment.this.sourceBankInfo.get(taiwanBankCode.trim())).get(i)).BANKBRANCH + " " + ((BankInfo)((Vector)UploadBankBookFragment.this.sourceBankInfo.get(taiwanBankCode.trim())).get(i)).cname_);
                        }
                        UploadBankBookFragment.this.tWDSubbranchSpinnerAdapter = new GarsaRexSpinnerAdapter(UploadBankBookFragment.this.getActivity(), UploadBankBookFragment.this.taiwanSubbranchNameList);
                        UploadBankBookFragment.this.tWDSubbranchSpinnerAdapter.setDropDownViewResource(17367049);
                        UploadBankBookFragment.this.tWDSubbranchSpinnerAdapter.coloredText = false;
                        UploadBankBookFragment.this.tWDSubbranchSpinner.setAdapter(UploadBankBookFragment.this.tWDSubbranchSpinnerAdapter);
                    }
                    // The same steps are repeated for the foreign side, on its own lists and
                    // spinner.
                    String foreignBankCode = ((String)UploadBankBookFragment.this.ForeignSuccList.get(UploadBankBookFragment.this.foreignBankSpinner.getSelectedItemPosition())).substring(0, 3).trim();
                    if (UploadBankBookFragment.this.sourceBankInfo.containsKey(foreignBankCode.trim()))
                    {
                        UploadBankBookFragment.this.foreignSubbranchNameList.clear();
                        for (int i = 0; i < ((Vector)UploadBankBookFragment.this.sourceBankInfo.get(foreignBankCode.trim())).size(); i++) {
                            UploadBankBookFragment.this.foreignSubbranchNameList.add(((BankInfo)((Vector)UploadBankBookFragment.this.sourceBankInfo.get(foreignBankCode.trim())).get(i)).BANKNO + ((BankInfo)((Vector)UploadBankBookFragment.this.sourceBankInfo.get(foreignBankCode.trim())).get(i)).BANKBRANCH + " " + ((BankInfo)((Vector)UploadBankBookFragment.this.sourceBankInfo.get(foreignBankCode.trim())).get(i)).cname_);
                        }
                        UploadBankBookFragment.this.foreignSubbranchSpinnerAdapter = new GarsaRexSpinnerAdapter(UploadBankBookFragment.this.getActivity(), UploadBankBookFragment.this.foreignSubbranchNameList);
                        UploadBankBookFragment.this.foreignSubbranchSpinnerAdapter.setDropDownViewResource(17367049);
                        UploadBankBookFragment.this.foreignSubbranchSpinnerAdapter.coloredText = false;
                        UploadBankBookFragment.this.foreignSubbranchSpinner.setAdapter(UploadBankBookFragment.this.foreignSubbranchSpinnerAdapter);
                    }
                }
                catch (Exception localException0) {
                }
                // Both requests are sent at once and their callbacks may finish in either order.
                // Each result fills only its own side because arg1 tells Msg_Format04 which one it
                // is.
                String url = AppConfig.getInstance().getServiceUrl(15);
                SendData request = new SendData();
                request.trustno_ = SessionManager.getInstance().userAccount;
                request.goplusid = TrustSession.getInstance().token;
                // curtp_ "1" asks for the NT dollar account. Its success is posted with arg1 1 and
                // fills the taiwan fields.
                request.curtp_ = "1";
                request.source = "android";
                Gson gson = new Gson();
                String json = gson.toJson(request);
                HttpRequest httpRequest = StringHelpers.createItemAfterCall(UploadBankBookFragment.this.mLogger, "UploadBankBookFragment", "mHandler.handleMessage.Msg_Format02", "---查詢出入金基本資料 Request---", "UploadBankBookFragment");

                httpRequest.setPostRequest(url, json);
                httpRequest.useBig5 = true;
                httpRequest.stringCallback = new HttpRequest.StringCallback()
                {
                    @Override
                    public void onStringResult(long requestId, String resultString)
                    {
                        String errorMessage;
                        // A null result is a connection failure. A parsed result with Rcode other
                        // than "000" is a server failure, and a parse error is a third failure
                        // path. All three end in the 2001 alert below.
                        if (resultString != null) {
                            try
                            {
                                SendResult response = new Gson().fromJson(resultString, SendResult.class);
                                if (response.Rcode.equals("000"))
                                {
                                    mLogger.logInfo("UploadBankBookFragment", "Request result", "---查詢出入金基本資料 success---");
                                    // response.Meg carries the account data as text. Msg_Format04
                                    // strips its brackets and parses it as one JSON object.
                                    UploadBankBookFragment.this.mHandler.sendMessage(UploadBankBookFragment.this.mHandler.obtainMessage(Msg_Format04, 1, 0, response.Meg));
                                    errorMessage = null;
                                }
                                else
                                {
                                    errorMessage = "查詢出入金基本資料失敗：" + response.Meg;
                                }
                            }
                            catch (Exception localException)
                            {
                                errorMessage = StringHelpers.appendExceptionMessage(localException, StringHelpers.newBuilderWith("查詢出入金基本資料失敗："));
                            }
                        }
                        else{
                            errorMessage = "查詢出入金基本資料連線失敗，請稍候再試。";
                        }
                        // errorMessage stays null only on success, so the log entry and the alert
                        // happen exactly once for any failure.
                        if (errorMessage != null){
                            StringHelpers.appendAndSend(StringHelpers.newBuilderWithTriple("error message:", errorMessage, ", json:"), json, mLogger, "UploadBankBookFragment", "HttpRequest fail");
                            UploadBankBookFragment.this.mHandler.sendMessage(UploadBankBookFragment.this.mHandler.obtainMessage(2001, 1, 0, errorMessage));
                        }
                    }
                };
                httpRequest.start();

                String url2 = AppConfig.getInstance().getServiceUrl(15);
                SendData request2 = new SendData();
                request2.trustno_ = SessionManager.getInstance().userAccount;
                request2.goplusid = TrustSession.getInstance().token;
                // curtp_ "2" asks for the foreign-currency account. Its success is posted with
                // arg1 2 and fills the foreign fields.
                request2.curtp_ = "2";
                request2.source = "android";
                String json2 = gson.toJson(request2);
                HttpRequest httpRequest2 = StringHelpers.createItemAfterCall(UploadBankBookFragment.this.mLogger, "UploadBankBookFragment", "mHandler.handleMessage.Msg_Format02", "---查詢出入金基本資料 Request---", "UploadBankBookFragment");

                httpRequest2.setPostRequest(url2, json2);
                httpRequest2.useBig5 = true;
                httpRequest2.stringCallback = new HttpRequest.StringCallback()
                {
                    @Override
                    public void onStringResult(long requestId, String resultString)
                    {
                        String errorMessage;
                        if (resultString != null) {
                            try
                            {
                                SendResult response = new Gson().fromJson(resultString, SendResult.class);
                                if (response.Rcode.equals("000"))
                                {
                                    mLogger.logInfo("UploadBankBookFragment", "Request result", "---查詢出入金基本資料 success---");
                                    UploadBankBookFragment.this.mHandler.sendMessage(UploadBankBookFragment.this.mHandler.obtainMessage(Msg_Format04, 2, 0, response.Meg));
                                    errorMessage = null;
                                }
                                else
                                {
                                    errorMessage = "查詢出入金基本資料失敗：" + response.Meg;
                                }
                            }
                            catch (Exception localException)
                            {
                                errorMessage = StringHelpers.appendExceptionMessage(localException, StringHelpers.newBuilderWith("查詢出入金基本資料失敗："));
                            }
                        }
                        else{
                            errorMessage = "查詢出入金基本資料連線失敗，請稍候再試。";
                        }
                        if (errorMessage != null){
                            StringHelpers.appendAndSend(StringHelpers.newBuilderWithTriple("error message:", errorMessage, ", json:"), json2, mLogger, "UploadBankBookFragment", "HttpRequest fail");
                            // Failures post arg1 1 for both queries; only the message text tells
                            // them apart.
                            UploadBankBookFragment.this.mHandler.sendMessage(UploadBankBookFragment.this.mHandler.obtainMessage(2001, 1, 0, errorMessage));
                        }
                    }
                };
                httpRequest2.start();
                break;
            }
            // Closes any open progress dialog and turns the host pager to page 3. The cast assumes
            // the host is a TrustOpenActivity, and a detached fragment skips the page change.
            case Msg_Format03:
                if ((UploadBankBookFragment.this.progDialog != null) && UploadBankBookFragment.this.progDialog.isShowing())
                {
                    UploadBankBookFragment.this.progDialog.dismiss();
                    UploadBankBookFragment.this.progDialog = null;
                }
                if (UploadBankBookFragment.this.getActivity() != null)
                    ((TrustOpenActivity)UploadBankBookFragment.this.getActivity()).viewPager.setCurrentItem(3);
                break;
            // Puts a saved account into one side of the form. arg1 picks the side, and obj is the
            // Meg text from the service 15 query.
            case Msg_Format04:
            {
                if ((UploadBankBookFragment.this.progDialog != null) && UploadBankBookFragment.this.progDialog.isShowing())
                {
                    UploadBankBookFragment.this.progDialog.dismiss();
                    UploadBankBookFragment.this.progDialog = null;
                }
                int currencyType = message.arg1;
                String accountJson = (String)message.obj;
                String branchCode = "";
                String accountId = "";
                String accountName = "";
                try
                {
                    // Removing the brackets turns a one-element array such as
                    // [{"bno_":"0120034",...}] into a single object that JSONObject can read.
                    accountJson = accountJson.replace("[", "");
                    accountJson = accountJson.replace("]", "");
                    // Empty text leaves branchCode, accountId and accountName empty, so the fields
                    // are cleared and the bank spinner goes to the prompt at position 0.
                    if ((accountJson != null) && (!accountJson.equals("")))
                    {
                        JSONObject json = new JSONObject(accountJson);
                        // The three keys are read as strings. A JSONException is printed and the
                        // values read so far are kept.
                        branchCode = (String)json.get("bno_");
                        accountId = (String)json.get("accno_");
                        accountName = (String)json.get("name_");
                    }
                }
                catch (JSONException localJSONException)
                {
                    localJSONException.printStackTrace();
                }
                // the first three digits of the branch code are the bank number
                String bankCode = "";
                try
                {
                    // Values other than 1 and 2 change nothing.
                    if (currencyType == 1)
                    {
                        UploadBankBookFragment.this.taiwanAccountName.setText(accountName);
                        UploadBankBookFragment.this.taiwanAccountID.setText(accountId);
                        if (branchCode.length() > 0) {
                            // The bank code is the first three characters of the branch code:
                            // "0120034" gives "012". An empty branch code keeps bankCode empty,
                            // and that matches no bank.
                            bankCode = branchCode.substring(0, 3);
                        }
                        int j = 0;
                        // j becomes the spinner position of the bank, one past its bankInfo_List
                        // index to allow for the prompt row. If "012" sits at index 2, j is 3.
                        // With no match j stays 0.
                        for (int n = 0; n < UploadBankBookFragment.this.bankInfo_List.size(); n++)
                        {
                            if (bankCode.equals(((BankInfo)UploadBankBookFragment.this.bankInfo_List.get(n)).BANKNO)) {
                                j = n + 1;
                                break;
                            }
                        }
                        if (UploadBankBookFragment.this.sourceBankInfo.containsKey(bankCode))
                        {
                            // There is no break here, so if several branches match, the last one
                            // sets the position.
                            for (int m = 0; m < ((Vector)UploadBankBookFragment.this.sourceBankInfo.get(bankCode)).size(); m++)
                            {
                                if ((((BankInfo)((Vector)UploadBankBookFragment.this.sourceBankInfo.get(bankCode)).get(m)).BANKNO + ((BankInfo)((Vector)UploadBankBookFragment.this.sourceBankInfo.get(bankCode)).get(m)).BANKBRANCH).equals(branchCode)) {
                                    UploadBankBookFragment.this.tempSpinnerChoicePosition = (m + 1);
                                }
                            }
                        }
                        // The bank is selected only after the branch position is stored, so the
                        // position is already set when the selection change is handled.
                        UploadBankBookFragment.this.tWDBankSpinner.setSelection(j);
                    }
                    else if (currencyType == 2)
                    {
                        // Same steps as the NT dollar side, writing the foreign fields and
                        // tempSpinnerChoicePosition2.
                        UploadBankBookFragment.this.foreignAccountName.setText(accountName);
                        UploadBankBookFragment.this.foreignAccountID.setText(accountId);
                        if (branchCode.length() > 0) {
                            bankCode = branchCode.substring(0, 3);
                        }
                        int j = 0;
                        for (int n = 0; n < UploadBankBookFragment.this.bankInfo_List.size(); n++)
                        {
                            if (bankCode.equals(((BankInfo)UploadBankBookFragment.this.bankInfo_List.get(n)).BANKNO)) {
                                j = n + 1;
                                break;
                            }
                        }
                        if (UploadBankBookFragment.this.sourceBankInfo.containsKey(bankCode))
                        {
                            for (int m = 0; m < ((Vector)UploadBankBookFragment.this.sourceBankInfo.get(bankCode)).size(); m++)
                            {
                                if ((((BankInfo)((Vector)UploadBankBookFragment.this.sourceBankInfo.get(bankCode)).get(m)).BANKNO + ((BankInfo)((Vector)UploadBankBookFragment.this.sourceBankInfo.get(bankCode)).get(m)).BANKBRANCH).equals(branchCode)) {
                                    UploadBankBookFragment.this.tempSpinnerChoicePosition2 = (m + 1);
                                }
                            }
                        }
                        UploadBankBookFragment.this.foreignBankSpinner.setSelection(j);
                    }
                }
                catch (Exception localException0)
                {
                    Timber.d(localException0.getMessage(), new Object[0]);
                }
                break;
            }
            case Msg_Format05:
                // query the already uploaded image of every slot except type 6
                for (int j = 4; j <= 11; j++)
                {
                    if (j != 6)
                    {
                        try
                        {
                            // Each call only starts an asynchronous request, so the loop does not
                            // wait. Images arrive in any order through each request's callback.
                            UploadBankBookFragment.this.queryUploadedImage(j);
                        }
                        catch (Exception localException1)
                        {
                            localException1.printStackTrace();
                            // An exception thrown while starting one query ends the loop, so the
                            // later types are not queried.
                            break;
                        }
                    }
                }
                break;
            // Sends the status string in obj to service 11. On success it shows an alert, sets the
            // session stage to 4 and posts Msg_Format03 to move the pager.
            case Msg_Format06:
            {
                String status = (String)message.obj;
                TrustSession localTrustSession = TrustSession.getInstance();
                String url = AppConfig.getInstance().getServiceUrl(11);
                SendData request0 = new SendData();
                request0.goplusid = localTrustSession.token;
                request0.source = "android";
                // The status comes from the sender. Msg_Format07 passes "4".
                request0.status = status;
                String json0 = StringHelpers.sendDataToJson(request0);
                HttpRequest httpRequest = StringHelpers.createItemAfterCall(UploadBankBookFragment.this.mLogger, "UploadBankBookFragment", "mHandler.handleMessage.Msg_Format06", "---更新狀態 Request---", "UploadBankBookFragment");

                httpRequest.useBig5 = true;
                httpRequest.setPostRequest(url,json0);
                httpRequest.stringCallback = new HttpRequest.StringCallback()
                {
                    @Override
                    public void onStringResult(long requestId, String resultString)
                    {
                        String errorMessage;
                        if (resultString != null) {
                            try
                            {
                                SendResult response = new Gson().fromJson(resultString, SendResult.class);
                                if (response.Rcode.equals("000"))
                                {
                                    mLogger.logInfo("UploadBankBookFragment", "Request result", "---更新狀態 success---");
                                    // The success alert is queued before the page change, so its
                                    // handler runs before Msg_Format03's.
                                    UploadBankBookFragment.this.mHandler.sendMessage(UploadBankBookFragment.this.mHandler.obtainMessage(2001, 2, 0, "更新狀態成功！"));
                                    TrustSession.getInstance().stage = 4;
                                    UploadBankBookFragment.this.mHandler.sendMessage(UploadBankBookFragment.this.mHandler.obtainMessage(Msg_Format03));
                                    errorMessage = null;
                                }
                                else
                                {
                                    errorMessage = "更新狀態失敗：" + response.Meg;
                                }
                            }
                            catch (Exception localException)
                            {
                                // The exception's stack trace is printed before its message is
                                // added to the failure text.
                                errorMessage = StringHelpers.appendExceptionMessage(localException, StringHelpers.printStackTraceAndStart(localException, "更新狀態失敗："));
                            }
                        }
                        else{
                            errorMessage = "更新狀態連線失敗，請稍候再試。";
                        }
                        if (errorMessage != null){
                            StringHelpers.appendAndSend(StringHelpers.newBuilderWithTriple("error message:", errorMessage, ", json:"), json0, mLogger, "UploadBankBookFragment", "HttpRequest fail");
                            UploadBankBookFragment.this.mHandler.sendMessage(UploadBankBookFragment.this.mHandler.obtainMessage(2001, 1, 0, errorMessage));
                        }
                    }
                };
                httpRequest.start();
                break;
            }
            // Warns that the case will be reviewed again from this step. Tapping the button starts
            // the status update and moves the pager.
            case Msg_Format07:
                dismissProgress(UploadBankBookFragment.this);
                CommonUtils.showDialogWithListener(0, "提示", "提醒您，由於您之前的狀態為缺資料待補件，將會由此步驟重新Review", UploadBankBookFragment.this.getActivity(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Msg_Format06 only starts the request, so the Msg_Format03 posted
                            // next turns the page before the status result arrives. A successful
                            // update then posts Msg_Format03 a second time.
                            mHandler.sendMessage(mHandler.obtainMessage(Msg_Format06, "4"));
                            dialog.dismiss();
                            mHandler.sendMessage(mHandler.obtainMessage(Msg_Format03));
                        }
                    });
                break;
            // Asks for confirmation before an account whose number and name are both blank is
            // deleted. obj holds the image type code as a string.
            case Msg_Format10:
            {
                String slot = (String)message.obj;

                // Type "4" is labelled NT dollar (台幣); any other value, type "5" included, is
                // labelled foreign currency (外幣).
                String bankType = slot.equals(String.valueOf(UploadBankBookFragment.IMAGE_TYPE_BANKBOOK_TWD)) ? "台幣" : "外幣";
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Ｗarning");
                builder.setMessage(String.format("提醒您，若%s帳號與戶名皆為空白將刪除此筆存摺資料，確定要刪除嗎？", bankType));
                builder.setPositiveButton(R.string.btn_confirm, new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the local button image is cleared here. The server copy is not
                        // touched by this handler.
                        if (slot.equals(String.valueOf(UploadBankBookFragment.IMAGE_TYPE_BANKBOOK_TWD))){
                            ibtnBankbookTaiwan.setImageBitmap(null);
                        }else if (slot.equals(String.valueOf(UploadBankBookFragment.IMAGE_TYPE_BANKBOOK_JPN))){
                            ibtnBankbookForeign.setImageBitmap(null);
                        }
                        // Both accounts are sent again. The side with blank fields goes out with
                        // an empty bankno.
                        submitBankInfo(UploadBankBookFragment.this);
                    }
                });
                // Cancel only closes the dialog, so the fields and images stay as they are.
                builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.show();
                break;
            }
            default:
                break;
            }
        }
    };

    /**
     * Shows a three-item menu (take photo, choose photo, cancel), or four items with delete added
     * when the button already has an image. The first resources button never gets delete. The item
     * chosen is handled by PhotoPickDialogListener with the same button.
     */
    public static void showImageOptions(UploadBankBookFragment fragment, final ImageButton imageButton)
    {
        CharSequence[] sequences;
        if ((imageButton.getDrawable() != null) && (imageButton != fragment.ibtnProfOfRes1)) {
            sequences = new CharSequence[] { "拍攝照片", "選擇照片", "刪除照片", "取消" };
        } else {
            sequences= new CharSequence[] { "拍攝照片", "選擇照片", "取消" };
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
        builder.setItems(sequences, new PhotoPickDialogListener(fragment,imageButton));
        // The dialog is not shown while the activity is finishing, since showing one on a closing
        // window can fail.
        if (!fragment.getActivity().isFinishing()){
            builder.show();
        }
    }

    /**
     * Builds one request per account, with accounttype "1" for NT dollar and "2" for foreign, and
     * posts both to service 4 as a single JSON array. BankBookUploadCallback receives the result
     * and the body that was sent.
     */
    public static void submitBankInfo(final UploadBankBookFragment fragment) {
        Gson gson = new Gson();
        SendData localRequest = new SendData();
        localRequest.idno = SessionManager.getInstance().userAccount;
        localRequest.goplusid = TrustSession.getInstance().token;
        localRequest.accounttype = "1";
        localRequest.account = StringHelpers.getTrimmedText(fragment.taiwanAccountID);
        localRequest.accountname = StringHelpers.getTrimmedText(fragment.taiwanAccountName);
        // An account whose number and name are both blank is sent with an empty bankno, and no
        // branch is read. This is how one side of the pair is cleared.
        if ((localRequest.account.equals("")) && (localRequest.accountname.equals("")))
        {
            localRequest.bankno = "";
        }
        else
        {
            // Otherwise the selected branch entry is read. The branch spinner must already hold
            // the list built by Msg_Format02, or get() fails.
            String branch = (String)fragment.taiwanSubbranchNameList.get(fragment.tWDSubbranchSpinner.getSelectedItemPosition());
            // For "0120034 cname" the text before the first space, "0120034", becomes bankno.
            localRequest.bankno = branch.substring(0, branch.indexOf(" ")).trim();
        }
        localRequest.source = "android";
        // The concatenation with "" makes no change; the local JSON text is used as returned.
        String localJson = StringHelpers.concatTwo("", StringHelpers.sendDataToJson(localRequest));
        SendData foreignRequest = new SendData();
        foreignRequest.idno = SessionManager.getInstance().userAccount;
        foreignRequest.goplusid = TrustSession.getInstance().token;
        foreignRequest.accounttype = "2";
        foreignRequest.account = StringHelpers.getTrimmedText(fragment.foreignAccountID);
        foreignRequest.accountname = StringHelpers.getTrimmedText(fragment.foreignAccountName);
        if ((foreignRequest.account.equals("")) && (foreignRequest.accountname.equals("")))
        {
            foreignRequest.bankno = "";
        }
        else
        {
            String branch = (String)fragment.foreignSubbranchNameList.get(fragment.foreignSubbranchSpinner.getSelectedItemPosition());
            foreignRequest.bankno = branch.substring(0, branch.indexOf(" ")).trim();
        }
        foreignRequest.source = "android";
        String foreignJson = gson.toJson(foreignRequest);
        // With non-empty local JSON L and foreign JSON F this gives "L,F", so the body below
        // becomes "[L,F]".
        String joined = StringHelpers.concatTwo(!localJson.equals("") ? StringHelpers.concatTwo(localJson, ",") : localJson, foreignJson);
        // The empty-data alert at the end is shown only if both JSON strings come back empty.
        if (!joined.equals(""))
        {
            String url = AppConfig.getInstance().getServiceUrl(4);
            String body = "[" + joined + "]";
            // The progress dialog opened here stays up until something calls dismissProgress, for
            // example the 2001 alert handler.
            fragment.showProgress("資料上傳中，請稍後...");
            HttpRequest request = StringHelpers.createItemAfterCall(fragment.mLogger, "UploadBankBookFragment", "uploadBankInfo", "---上傳銀行資料 Request---", "UploadBankBookFragment");

            request.setPostRequest(url, body);
            request.useBig5 = true;
            request.stringCallback = new BankBookUploadCallback(fragment, body);
            request.start();
        }
        else
        {
            // arg1 0 is passed to showAlertDialog for this notice, unlike the 1 and 2 used
            // elsewhere.
            fragment.mHandler.sendMessage(fragment.mHandler.obtainMessage(2001, 0, 0, "很抱歉，您上傳的資料為空，請上傳台幣/外幣出金存摺資料。"));
        }
    }

    /**
     * Picks the button for an image type and posts a runnable that sets or clears its image. The
     * delete flag is passed on so the runnable can clear instead of set.
     */
    public static void showImageInButton(UploadBankBookFragment fragment, Bitmap bitmap, int imageType, final boolean delete){
        switch (imageType) {
            // Types with no button, such as 6 or 0, return without any change.
            default:
                return;
            // View.post runs the runnable on the UI thread, so this may be called from a request
            // callback. The delete flag is passed on to the runnable.
            case IMAGE_TYPE_BANKBOOK_TWD:
                fragment.ibtnBankbookTaiwan.post(new SetFirstImageRunnable(fragment , delete,bitmap));
                return;
            case IMAGE_TYPE_BANKBOOK_JPN:
                fragment.ibtnBankbookForeign.post(new SetSecondImageRunnable(fragment , delete,bitmap));
                return;
            case IMAGE_TYPE_PROOF_OF_RESIDENCE:
                fragment.ibtnProfOfRes1.post(new SetThirdImageRunnable(fragment , delete,bitmap));
                return;
            case IMAGE_TYPE_RETURN_DOCUMENT:
                fragment.ibtnProfOfRes2.post(new SetFourthImageRunnable(fragment , delete,bitmap));
                return;
            case IMAGE_TYPE_PROOF_OF_OWNERSHIP1:
                fragment.ibtnProfOfOwnership1.post(new ImageUpdateTaskA(fragment , delete,bitmap));
                return;
            case IMAGE_TYPE_PROOF_OF_OWNERSHIP2:
                fragment.ibtnProfOfOwnership2.post(new ImageUpdateTaskB(fragment , delete,bitmap));
                return;
            case IMAGE_TYPE_PROOF_OF_OWNERSHIP3:
                fragment.ibtnProfOfOwnership3.post(new PhotoUpdater(fragment , delete,bitmap));
        }
    }

    /**
     * Does nothing when no dialog is open. Otherwise it dismisses the dialog and sets the field to
     * null, so a later call is also harmless.
     */
    public static void dismissProgress(UploadBankBookFragment fragment)
    {
        ProgressDialog dialog = fragment.progDialog;
        if ((dialog != null) && dialog.isShowing())
        {
            fragment.progDialog.dismiss();
            fragment.progDialog = null;
        }
    }

    /**
     * Uploads one JPEG of type imgUploadType as multipart data, or deletes it on the server when delete
     * is true. On success it sets the flags and shows the image.
     */
    public final void uploadImage(final String fileName, final Bitmap bitmap, boolean delete) {
        // Service 7 takes both uploads and deletes. The extra "Delete" parameter is what turns the
        // request into a delete.
        String url = AppConfig.getInstance().getServiceUrl(7);
        // The type is read from the field when the request is built. The callback reads the field
        // again when the result arrives.
        String imgType = String.valueOf(imgUploadType);
        HashMap<String,String> params = new HashMap<>();
        params.put("idno", SessionManager.getInstance().userAccount);
        params.put("goplusid", TrustSession.getInstance().token);
        params.put("imagetype", imgType);
        params.put("source", "android");
        if (delete) {
            params.put("Delete", "1");
        }
        ImageUpload[] images = new ImageUpload[1];
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // bitmap must not be null, because it is compressed here before the request exists.
        // JPEG quality 100 is the least lossy setting.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        // The whole JPEG is held in memory as one byte array and sent as the single "image" part.
        byte[] data = baos.toByteArray();
        images[0] = new ImageUpload(fileName, "image", "image/jpeg",data);
        // This dialog is not built by showProgress, but it is stored in the same field and so can
        // be closed by dismissProgress.
        progDialog = ProgressDialog.show(getActivity(), "", "照片上傳中，請稍後...");

        HttpRequest request;
        request = StringHelpers.createItemAfterCall(mLogger, "UploadBankBookFragment", "UpLoadImg", "---照片上傳 Request---", "UploadBankBookFragment");
        request.setMultipartRequest(url, params, images);
        request.useBig5 = true;
        request.stringCallback = new HttpRequest.StringCallback(){
                @Override
                public void onStringResult(long requestId, String resultString)
                {
                    String errorMessage;
                    if (resultString != null)
                    {
                        try
                        {
                            // The dialog is closed once any response text comes back. A null
                            // result leaves it open until the 2001 alert calls dismissProgress.
                            if ((progDialog != null) && progDialog.isShowing()) {
                                progDialog.dismiss();
                            }
                            SendResult response = new Gson().fromJson(resultString, SendResult.class);
                            if (response.Rcode.equals("000")){
                                mLogger.logInfo("UploadBankBookFragment", "Request result", "---照片上傳 success------");
                                // The delete flag given to uploadImage chooses which flag value
                                // and success message apply. Only types 4, 5 and 7 update a flag.
                                if (delete){
                                    switch (imgUploadType){
                                        case IMAGE_TYPE_BANKBOOK_TWD:
                                            proof1Uploaded = false;
                                            break;
                                        case IMAGE_TYPE_BANKBOOK_JPN:
                                            proof2Uploaded = false;
                                            break;
                                        case IMAGE_TYPE_PROOF_OF_RESIDENCE:
                                            proof3Uploaded = false;
                                    }
                                    mHandler.sendMessage(mHandler.obtainMessage(2001, 2, 0, "照片刪除成功！"));
                                } else {
                                    switch (imgUploadType) {
                                        case IMAGE_TYPE_BANKBOOK_TWD:
                                            proof1Uploaded = true;
                                            break;
                                        case IMAGE_TYPE_BANKBOOK_JPN:
                                            proof2Uploaded = true;
                                            break;
                                        case IMAGE_TYPE_PROOF_OF_RESIDENCE:
                                            proof3Uploaded = true;
                                    }
                                    mHandler.sendMessage(mHandler.obtainMessage(2001, 2, 0, "照片上傳成功！"));
                                }
                                // The image is drawn on the button for uploadingImageType, not
                                // imgUploadType. The two match when the call comes from
                                // onActivityResult.
                                if (bitmap != null) {
                                    showImageInButton(UploadBankBookFragment.this, bitmap, uploadingImageType, delete);
                                }
                                // Resetting to 0 means a later stray success draws nothing,
                                // because showImageInButton ignores type 0.
                                uploadingImageType = 0;
                                errorMessage = null;
                            }else{
                                errorMessage = "照片上傳失敗：" + response.Meg;
                            }
                        }
                        catch (Exception localException)
                        {
                            errorMessage = StringHelpers.appendExceptionMessage(localException, StringHelpers.newBuilderWith("照片上傳失敗："));
                        }
                    }else{
                        errorMessage = "照片上傳連線失敗，請稍候再試。";
                    }
                    // Failures are logged with the message only, without the request parameters.
                    if (errorMessage != null){
                        mLogger.logError("UploadBankBookFragment", "HttpRequest fail", "error message:" + errorMessage);
                        mHandler.sendMessage(mHandler.obtainMessage(2001, 1, 0, errorMessage));
                    }
                }
            };
        request.start();
    }

    /**
     * Asks service 8 for the image stored under one type, and draws it on that type's button if
     * one comes back. No progress dialog is shown for this request.
     */
    public final void queryUploadedImage(int imgUType) {
        // The type is kept in a final local so the callback uses the value this call was made
        // with, not a shared field.
        final int imgType = imgUType;
        String url = AppConfig.getInstance().getServiceUrl(8);
        SendData request = new SendData();
        request.goplusid = TrustSession.getInstance().token;
        // The type is sent as decimal text, for example 7 becomes "7".
        request.imagetype = StringHelpers.concatWithInt("", imgUType);
        request.source = "android";
        String requestJson = StringHelpers.sendDataToJson(request);
        HttpRequest httpRequest = StringHelpers.createItemAfterCall(mLogger, "UploadBankBookFragment", "queryUploadedImage", "---查詢已上傳圖片 Request---", "UploadBankBookFragment");

        httpRequest.useBig5 = true;
        // The response is delivered as a Bitmap to imageCallback, so no stringCallback is set.
        httpRequest.setPostRequestWithType(url, requestJson, 3);
        httpRequest.imageCallback = new HttpRequest.ImageCallback()
        {
            @Override
            public void onImageResult(long requestId, Bitmap bitmap)
            {
                // A bitmap means the server holds an image of this type, so the matching flag is
                // set just as after an upload.
                if (bitmap != null)
                {
                    mLogger.logInfo("UploadBankBookFragment", "Request result", "---取得已上傳圖片 success---");
                    switch (imgType){
                        case IMAGE_TYPE_BANKBOOK_TWD:
                            proof1Uploaded = true;
                            break;
                        case IMAGE_TYPE_BANKBOOK_JPN:
                            proof2Uploaded = true;
                            break;
                        case IMAGE_TYPE_PROOF_OF_RESIDENCE:
                            proof3Uploaded = true;
                    }
                    showImageInButton(UploadBankBookFragment.this, bitmap, imgType, false);
                } else {
                    // No alert is shown, so a type with nothing stored just leaves its button
                    // empty and only the request JSON is logged.
                    StringHelpers.appendAndSend(StringHelpers.newBuilderWith("get uploaded image fail, json:"), requestJson, mLogger, "UploadBankBookFragment", "HttpRequest fail");
                }
            }
        };
        httpRequest.start();
    }

    @Override
    public void onCreate(Bundle bundle)
    {
        // The display metrics are filled here for later use by the fragment.
        super.onCreate(bundle);
        displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // The photo folder lives in the app's external cache directory. mkdirs runs only when the
        // folder is missing, so an existing folder and its files are kept.
        cWhatsInThePin = (getActivity().getExternalCacheDir().getAbsolutePath() + "/TrustCredentials/");
        File dir = new File(cWhatsInThePin);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Posting the message, not calling the queries here, delays them until the looper handles
        // it after onCreate returns.
        mHandler.sendMessage(mHandler.obtainMessage(Msg_Format05));
    }

    /**
     * Each call builds a new dialog and replaces progDialog, so only the latest dialog can be
     * closed through the field.
     */
    public final void showProgress(String message)
    {
        progDialog = new ProgressDialog(getActivity());
        progDialog.setTitle("請稍候");
        progDialog.setMessage(message);
        progDialog.setCanceledOnTouchOutside(false);
        // The dialog is created but not shown while the activity is finishing.
        if (!getActivity().isFinishing()) {
            progDialog.show();
        }
    }

    /**
     * Takes the photo from the camera or the gallery, shrinks it and uploads it under the type
     * chosen earlier.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        // -1 is Android's RESULT_OK. Request code 1 is a gallery pick returning a content URI, and
        // 0 is the camera capture started by openCamera.
        if ((resultCode == -1) && ((requestCode == 1) || (requestCode == 0)))
        {
            Bitmap bitmap = null;
            if (requestCode == 1)
            {
                if (intent == null) {
                    mLogger.logError("UploadBankBookFragment", "onActivityResult", StringHelpers.joinWithNumber("requestCode:", requestCode, ",intent data=null"));
                }
                else
                {
                    Uri uri = intent.getData();
                    ContentResolver localContentResolver = getActivity().getContentResolver();
                    if ((uri != null) && (localContentResolver != null)) {
                        // Only content whose MIME type starts with "image/" is decoded. Anything
                        // else gets an alert and no upload.
                        if ((localContentResolver.getType(uri) != null) && localContentResolver.getType(uri).startsWith("image/")) {
                            try (InputStream localInputStream = localContentResolver.openInputStream(uri))
                            {
                                // try-with-resources closes the stream. A failed open or read
                                // leaves bitmap null, which is logged below.
                                bitmap = BitmapFactory.decodeStream(localInputStream);
                            }
                            catch (IOException localFileNotFoundException)
                            {
                                localFileNotFoundException.printStackTrace();
                            }
                        } else {
                            CommonUtils.showAlertDialog(1, null, "請勿上傳非照片之檔案", getActivity());
                        }
                    }
                }
            }
            else if (requestCode == 0)
            {
                // The camera writes to the file passed in openCamera, so the same directory and
                // name are used to read it back.
                File file =new File(cWhatsInThePin + imageFileName);
                if (file.exists()) {
                    bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                }
            }
            if (bitmap != null)
            {
                // Only the shrunk copy is uploaded; the full-size bitmap is not used further.
                Bitmap shrunk = CommonUtils.shrinkBitmap(bitmap);
                // Copying the type here fixes which button shows the result once the upload
                // finishes.
                uploadingImageType = imgUploadType;
                uploadImage(imageFileName, shrunk, false);
            }
            else
            {
                mLogger.logError("UploadBankBookFragment", "onActivityResult", "取得照片失敗");
            }
        }
    }

    /**
     * Starts the camera, which writes its picture to cWhatsInThePin + imageFileName. The result
     * comes back to onActivityResult with request code 0.
     */
    public final void openCamera()
    {
        ContentValues localContentValues = new ContentValues();
        localContentValues.put("mime_type", "image/jpeg");
        File file = new File(cWhatsInThePin + imageFileName);
        // An older file of the same name is deleted first, so a capture that writes nothing cannot
        // be mistaken for a new photo when onActivityResult checks file.exists().
        if (file.exists()) {
            file.delete();
        }
        // The authority string must match the FileProvider declared for the app, or getUriForFile
        // throws.
        Uri uri = FileProvider.getUriForFile(requireContext(), "com.velrilio.capitalmobiwizard.fileprovider", file);
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        intent.putExtra("output", uri);
        // The camera writes to the "output" URI rather than returning image data, which is why the
        // result is read back from the file.
        startActivityForResult(intent, 0);
    }

    /**
     * Inflates the layout, binds every view to its field and attaches the listeners. All static
     * helpers and handler cases use these fields, so they stay null until this method has run.
     */
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle)
    {
        rootView = layoutInflater.inflate(R.layout.fragment_shared_upload_bankbook, viewGroup, false);
        // mLogger is set only here, yet the request callbacks use it, so requests must not start
        // before the view exists.
        mLogger = LogCenter.getInstance();
        ibtnBankbookTaiwan = ((ImageButton)rootView.findViewById(R.id.upload_bankbook_ibtn_taiwan));
        ibtnBankbookForeign = ((ImageButton)rootView.findViewById(R.id.upload_bankbook_ibtn_foreign));

        profOfResWarning = ((TextView)rootView.findViewById(R.id.upload_proof_of_financial_resources_txt_warning));
        // Both warnings and all five resource cards are made visible in code, whatever the
        // layout's default is.
        profOfResWarning.setVisibility(View.VISIBLE);
        profOfResWarning_upload= ((TextView)rootView.findViewById(R.id.upload_proof_of_financial_resources_upload_txt_warning));
        profOfResWarning_upload.setVisibility(View.VISIBLE);
        ibtnProfOfRes1 = ((ImageButton)rootView.findViewById(R.id.upload_proof_of_financial_resources1));
        ibtnProfOfRes2 = ((ImageButton)rootView.findViewById(R.id.upload_proof_of_financial_resources2));
        ibtnProfOfOwnership1= ((ImageButton)rootView.findViewById(R.id.upload_proof_of_financial_resources3));
        ibtnProfOfOwnership2= ((ImageButton)rootView.findViewById(R.id.upload_proof_of_financial_resources4));
        ibtnProfOfOwnership3= ((ImageButton)rootView.findViewById(R.id.upload_proof_of_financial_resources5));
        rootView.findViewById(R.id.upload_proof_of_financial_resources_cardView_1).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.upload_proof_of_financial_resources_cardView_2).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.upload_proof_of_financial_resources_cardView_3).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.upload_proof_of_financial_resources_cardView_4).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.upload_proof_of_financial_resources_cardView_5).setVisibility(View.VISIBLE);

        nextButton = ((Button)rootView.findViewById(R.id.upload_bankbook_btn_next));

        taiwanAccountID= ((EditText)rootView.findViewById(R.id.upload_bankbook_edit_taiwan_accountID));
        taiwanAccountName = ((EditText)rootView.findViewById(R.id.upload_bankbook_edit_taiwan_accountName));
        foreignAccountID = ((EditText)rootView.findViewById(R.id.upload_bankbook_edit_foreign_accountID));
        foreignAccountName=((EditText)rootView.findViewById(R.id.upload_bankbook_edit_foreign_accountName));

        tWDBankSpinner = ((Spinner)rootView.findViewById(R.id.upload_bankbook_spinner_taiwan_bankName));
        tWDBankSpinner.setVisibility(View.VISIBLE);
        // The NT dollar bank spinner is shown and its text label is hidden.
        rootView.findViewById(R.id.upload_bankbook_txt_taiwan_bankName).setVisibility(View.GONE);
        tWDSubbranchSpinner = ((Spinner)rootView.findViewById(R.id.upload_bankbook_spinner_taiwan_branchName));
        tWDSubbranchSpinner.setVisibility(View.VISIBLE);
        foreignBankSpinner = ((Spinner)rootView.findViewById(R.id.upload_bankbook_spinner_foreign_bankName));
        foreignSubbranchSpinner = ((Spinner)rootView.findViewById(R.id.upload_bankbook_spinner_foreign_branchName));
        // Each image button gets its own listener class. The types they use match the
        // button-to-type mapping in showImageInButton.
        ibtnBankbookTaiwan.setOnClickListener(new PhotoClickListener(this));
        ibtnBankbookForeign.setOnClickListener(new ImageSlot5ClickListener(this));
        ibtnProfOfRes1.setOnClickListener(new  ImageSlot7ClickListener(this));
        ibtnProfOfRes2.setOnClickListener(new ImageSlot8ClickListener(this));
        ibtnProfOfOwnership1.setOnClickListener(new ImageSlot9ClickListener(this));
        ibtnProfOfOwnership2.setOnClickListener(new FirstProofClickListener(this));
        ibtnProfOfOwnership3.setOnClickListener(new SecondProofClickListener(this));
        // Only the two bank spinners get listeners. The branch spinners are read directly when
        // submitBankInfo runs.
        tWDBankSpinner.setOnItemSelectedListener(new BankSpinnerListener(this));
        foreignBankSpinner.setOnItemSelectedListener(new BankBranchSelectListener(this));
        nextButton.setOnClickListener(new BankSubmitClickListener(this));
        return rootView;
    }

    /**
     * Opens the camera once the permission asked under request code 6002 is granted; 0 is
     * PERMISSION_GRANTED. A denial or an empty result array does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        if ((requestCode == 6002) && (grantResults.length > 0) && (grantResults[0] == 0)) {
            openCamera();
        }
    }
}
