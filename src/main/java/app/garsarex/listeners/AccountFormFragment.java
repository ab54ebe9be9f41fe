/*
 * Runs a three-page account-opening form, and the step field picks the page: 0 is the personal
 * profile, 1 is the investment and credit questionnaire, 2 is a read-only confirmation.
 * onCreateView inflates the page, binds its widgets and calls fillFormFromData to copy userData,
 * creditData and recommendInfo into them. Only after that does it attach watchers and listeners,
 * so the first fill does not write anything back. checkBoxListener and radioListener store the
 * user's choices as codes in creditData and userData. Network replies reach the UI as numbered
 * messages to ProfileHandler. goToNextStep rebuilds the view for the current step, and
 * submitProfile sends the signed customer and credit data.
 */
package app.garsarex.listeners;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.strings.StringHelpers;
import app.radio.GarsaRexSpinnerAdapter;
import app.radio.RadioGroupAdapter;
import app.cert.AppConfig;
import app.cert.LogCenter;
import app.cert.TwidWebHelper;
import app.model.StringPair;
import app.ddl.StringPairList;
import app.http.CommonUtils;
import app.http.HttpRequest;

import com.velrilio.capitalmobiwizard.JsonFormat.JsonDataForUpCreditData;
import com.velrilio.capitalmobiwizard.JsonFormat.JsonDataForUpUserData;
import com.velrilio.capitalmobiwizard.JsonFormat.RecommendOutputData;
import com.velrilio.capitalmobiwizard.JsonFormat.RecommendPersonData;
import com.velrilio.capitalmobiwizard.R;
import com.velrilio.capitalmobiwizard.eddaJsonFormat.EddaInputData;
import com.velrilio.capitalmobiwizard.include.GarsaRexAccount;
import com.velrilio.capitalmobiwizard.garsarex.OnlineOpeningActivity;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * onCreateView binds only the view fields of the current step's layout. Fields of the other pages
 * keep whatever they held before, so any code that touches them has to be sure which step is
 * showing.
 */
public class AccountFormFragment extends Fragment {
    /**
     * Holds 0, used as the first step number and as the default spinner position. It is assigned
     * in the static block rather than in the declaration, so Java does not treat it as a
     * compile-time constant and it cannot be a case label. That is why the code tests step == ZERO
     * with if statements instead of a switch.
     */
    public static final int ZERO;

    static {
        ZERO = 0;
    }

    /**
     * Root of the page inflated for the current step. Each run of onCreateView replaces it, and
     * the confirm page uses it to look up its title views on demand.
     */
    public View rootView;
    /**
     * Selects the page: 0 for profile, 1 for investment, 2 for confirm. It is public and starts at
     * 0. This class only reads it, in onCreateView, fillFormFromData and goToNextStep, and any
     * other value matches none of their switch cases.
     */
    public int step;

    /**
     * Parallel lists: entry i of billOptions is the text shown and entry i of billValues is its
     * code. onCreateView resets both to a single entry with code 3, so the bill spinner offers one
     * choice, and setupSpinners disables it.
     */
    public ArrayList<String> billOptions = new ArrayList<>();
    public ArrayList<String> billValues = new ArrayList<>();
    /**
     * Parallel relation names and codes, reloaded from resources in onCreateView. A stored
     * urgentcontactrelation code becomes a spinner position through relationValues, and becomes
     * confirm-page text through relationNames at the same index.
     */
    public ArrayList<String> relationNames = new ArrayList<>();
    public ArrayList<String> relationValues = new ArrayList<>();
    /**
     * Option lists for the three pick dialogs: occupation, position and nationality. Each one maps
     * a display key to a code. They start null, and while any of them is null onCreateView queries
     * the server. Messages 5001 and 9005 to 9007 skip their work when the list they need is null.
     */
    public StringPairList occupationList;
    public StringPairList positionList;
    public StringPairList countryList;
    /**
     * The one progress dialog the fragment tracks. dismissProgress and messages 8001 and 8002
     * close it and set the field to null, so a later close attempt finds nothing to do.
     */
    public ProgressDialog progressDialog;
    /**
     * userData holds the profile codes and creditData the questionnaire codes. recommendInfo holds
     * the referrer, with title as the name and value as the EncryptIDNO text. onCreate takes all
     * three from GarsaRexAccount, and the form fills widgets from them and writes choices back
     * into them.
     */
    public JsonDataForUpUserData userData;
    public JsonDataForUpCreditData creditData;
    public StringPair recommendInfo;
    public GarsaRexAccount openAccount;
    public AppConfig config;
    public LogCenter logger;
    public TwidWebHelper apiHelper;
    public AccountFormFragment selfRef;

    /**
     * These flags start false. Message 9003 sends the status request only when the name, id, email
     * and phone flags are all true. isOtherFilled is set back to false whenever an optional
     * free-text input is hidden or cleared: the other open reason, the other movable property, or
     * the real-estate amount.
     */
    public boolean isNameValid = false;
    public boolean isIdValid = false;
    public boolean isEmailValid = false;
    public boolean isPhoneValid = false;
    public boolean isOtherFilled = false;

    public int highlightColor = Color.rgb(255, 224, 130);

    /**
     * Parallel name and code lists for marital status and education, loaded in onCreateView.
     * setupSpinners turns a stored code into a spinner position, and the confirm page turns the
     * code back into its name.
     */
    public ArrayList<String> marryStatusNames = new ArrayList<>();
    public ArrayList<String> marryStatusValues = new ArrayList<>();
    public ArrayList<String> educateNames = new ArrayList<>();
    public ArrayList<String> educateValues = new ArrayList<>();

    /* 開戶首頁 */
    public EditText nameEdit;/* 中文姓名 */
    public EditText idEdit;/* 證件號碼 */
    public RadioGroup sexRadioGroup;/* 性別 */
    public TextView birthdayText;/* 生日 */
    public EditText cellPhoneEdit;/* 行動電話 */

    public EditText homePhoneEdit;/* 住家電話 */
    public EditText homePhoneAreaEdit;/* 住家電話 */
    public EditText emailEdit;/* E-mail */
    public EditText fbEdit;/* FB */
    public EditText lineEdit;/* Line */
    public EditText whyNotAmericanEdit;/* why_not_facta */

    public EditText residenceNoEdit;/* 戶籍郵遞區號 */

    public EditText residenceAddressEdit;/* 戶籍地址 */

    public EditText communicationNoEdit;/* 通訊郵遞區號 */

    public EditText communicationAddressEdit;/* 通訊地址 */
    public RadioGroup usaRadioGroup; /* 是否為美國公民*/
    public CheckBox sameAddressCheckBox;/* 通訊地址同戶籍地址 */
    public TextView occupationText;/* 從事行業 */
    public TextView officePostText;/* 職務 */
    public Spinner marryStatusSpinner;/* 婚姻狀況 */
    public Spinner educateSpinner;/* 教育程度 */
    public Spinner billSpinner; /*帳單寄送方式*/
    public EditText brokerageNumEdit;/*帳戶號碼*/

    public Spinner emergencyRelationSpinner;/* 緊急聯絡人關係 */
    public EditText companyEdit;/* 服務單位 */
    public EditText titlesEdit;/* 職稱 */

    public EditText companyPhoneEdit;/* 公司電話 */
    public EditText companyPhoneAreaEdit;/* 公司電話 */
    public EditText companyPhoneExtensionEdit;/* 公司電話 */
    public EditText companyAddressEdit;/* 公司地址 */
    public EditText emergencyNameEdit;/* 緊急聯絡人姓名 */
    public EditText emergencyCellPhoneEdit;/* 緊急聯絡人行動電話 */
    public EditText emergencyHomePhoneEdit;/* 緊急聯絡人住家電話 */
    public EditText emergencyHomePhoneAreaEdit;/* 緊急聯絡人住家電話 */

    public EditText emergencyCompanyPhoneEdit;/* 緊急聯絡人公司電話 */
    public EditText emergencyCompanyPhoneAreaEdit;/* 緊急聯絡人公司電話 */
    public EditText emergencyCompanyPhoneExtensionEdit;/* 緊急聯絡人公司電話 */

    public RadioGroup introducerRadioGroup;/* 推薦人有無 */
    public TextView introducerNameTitleText;/* 推薦人姓名_標題 */
    public EditText introducerNameEdit;/* 推薦人姓名 */

    public TextView introducerNationalityTitleText;/* 推薦人國籍_標題 */
    public TextView introducerNationalityText;/* 推薦人國籍 */

    public TextView introducerPhoneTitleText;/* 推薦人聯絡電話_標題 */
    public EditText introducerPhoneAreaEdit;/* 推薦人聯絡電話 */
    public EditText introducerPhoneEdit;/* 推薦人聯絡電話 */

    public TextView introducerAccountTitleText;/* 推薦人證件號碼或法人統編_標題 */
    public EditText introducerAccountEdit;/* 推薦人證件號碼或法人統編 */

    public TextView introducerAddrTitleText;/* 推薦人地址_標題 */
    public EditText introducerAddrEdit;/* 推薦人地址 */

    public LinearLayout recommendLayout;/*推薦人ID*/
    public EditText recommendEdit;/*推薦人ID */
    public TextView recommendNameText;/*推薦人姓名 */

    public Button nextButton;

    /* 徵信 */
    public RadioGroup refundRadioGroup; /* 國稅局退稅紀錄 */
    public RadioGroup openReasonRadioGroup;/* 申請本公司証券開戶團（網路下單、語音下單、電子交易平台）目的  */
    public EditText openReasonOtherEdit;/* 其他 */
    public RadioGroup brokerageRadioGroup;/*是否有開立證券交易帳戶*/
    public LinearLayout brokerageLayout;
    public EditText brokerageNameEdit;/*證券交易帳戶戶名*/
    public EditText brokerageAccountEdit;/*證券交易帳號*/
    public EditText brokerageName2Edit;/*證券交易帳戶戶名*/
    public EditText brokerageAccount2Edit;/*證券交易帳號*/

    public RadioGroup insiderRadioGroup;/*是否為公司董事、監察人、大股東、經理人及受僱人暨其配偶、未成年子女或利用他人名義持有股票或具有實質控制力者*/
    public RadioGroup insiderTypeRadioGroup;/*是否為董事、監察人、大股東、經理人及受僱人暨其配偶、未成年子女或利用他人名義持有股票*/

    public Spinner personalIncomeSpinner;/*個人年收入(萬元)*/
    /**
     * Each questionnaire spinner has a names list for display and a values list of codes at the
     * same indexes. Message 9001 maps a stored creditData code to a spinner position, and the
     * confirm page maps the code back to its name.
     */
    public ArrayList<String> incomeNames = new ArrayList<>();
    public ArrayList<String> incomeValues = new ArrayList<>();
    public Spinner familyIncomeSpinner;/*個人家庭年收入(萬元)*/
    public ArrayList<String> familyIncomeNames = new ArrayList<>();
    public ArrayList<String> familyIncomeValues = new ArrayList<>();
    public Spinner personalAssetsSpinner;/*個人資產(萬元)*/
    public ArrayList<String> assetsNames = new ArrayList<>();
    public ArrayList<String> assetsValues = new ArrayList<>();
    public Spinner investmentExperienceSpinner;/*投資年資*/
    public ArrayList<String> experienceNames = new ArrayList<>();
    public ArrayList<String> experienceValues = new ArrayList<>();
    public Spinner investmentTermSpinner;/*投資期限*/
    /**
     * These lists feed investmentTermSpinner and the InvestTerm field. The experienceNames and
     * experienceValues lists feed investmentExperienceSpinner and InvestYear.
     */
    public ArrayList<String> investExperienceNames = new ArrayList<>();
    public ArrayList<String> investExperienceValues = new ArrayList<>();
    public Spinner investmentFrequencySpinner;/*股票投資頻率*/
    public ArrayList<String> frequencyNames = new ArrayList<>();
    public ArrayList<String> frequencyValues = new ArrayList<>();
    public Spinner dayLimitSpinner;/*當日沖銷最大有效額度*/
    /**
     * Besides feeding the spinner, these lists decide an extra line on the confirm page. When the
     * selected name equals 其他, the typed CreInvestStockamtOther amount is shown with a unit.
     */
    public ArrayList<String> dayLimitNames = new ArrayList<>();
    public ArrayList<String> dayLimitValues = new ArrayList<>();
    public LinearLayout dayLimitOtherLayout;
    public EditText dayLimitOtherEdit;
    public CheckBox depositCheckBox;/*銀行存款*/
    public CheckBox fixedDepositCheckBox;/* 定期存單*/
    public CheckBox securitiesCheckBox;/* 有價證券持有證明*/
    public CheckBox otherCheckBox;/* 其它*/
    public EditText otherPropertyEdit;

    public RadioGroup realEstateRadioGroup;/*本人或其配偶有無不動產*/
    public LinearLayout realEstateAddressLayout;
    public LinearLayout realEstateDetailLayout;
    public EditText realEstateAddressEdit;/*其所有之不動產坐落地址*/
    public RadioGroup realEstateTransferRadioGroup;/*是否已辦理所有權移轉或仍在辦理中*/
    public RadioGroup realEstateRightRadioGroup;/*有無其他用途設定或貸款*/
    public EditText realEstateValueEdit;/*金額*/

    public CheckBox agreeCheckBox;/*是否同意*/
    public Button backButton;


    /* 確認,顯示用 */
    public TextView confirmNameText;/* 中文姓名 */
    public TextView confirmIdText;/* 證件號碼 */
    public TextView confirmSexText;/* 性別 */
    public TextView confirmBirthdayText;/* 生日 */
    public TextView confirmCellPhoneText;/* 行動電話 */
    public TextView confirmHomePhoneText;/* 住家電話 */
    public TextView confirmEmailText;/* E-mail */
    public TextView confirmFacebookText;/* Facebook */
    public TextView confirmLineText;/* Line */
    public TextView confirmWhyNotAmericanText;/* why_not_american_facta */
    public TextView confirmResidenceAddressText;/* 戶籍地址 */
    public TextView confirmCommunicationAddressText;/* 通訊地址 */
    public TextView confirmJobText;/* 從事行業 */
    public TextView confirmOfficePostText;/* 職務 */
    public TextView confirmCompanyText;/* 服務單位 */
    public TextView confirmTitlesText;/* 職稱 */
    public TextView confirmCompanyPhoneText;/* 公司電話 */
    public TextView confirmCompanyAddressText;/* 公司地址 */
    public TextView confirmEmergencyNameText;/* 緊急聯絡人姓名 */
    public TextView confirmEmergencyHomePhoneText;/* 緊急聯絡人住家電話 */
    public TextView confirmEmergencyCellPhoneText;/* 緊急聯絡人行動電話 */
    public TextView confirmEmergencyCompanyPhoneText;/* 緊急聯絡人公司電話 */
    public TextView confirmIntroducerHaveText;/* 推薦人有無 */
    public TextView confirmIntroducerNameText;/* 推薦人 */
    public TextView confirmIntroducerNationalityText;/* 推薦人國籍 */
    public TextView confirmIntroducerPhoneText;/* 推薦人聯絡電話 */
    public TextView confirmIntroducerAccountText;/* 證件號碼或法人統編 */
    public TextView confirmIntroducerAddrText;/* 地址 */
    public TextView confirmRecommendNameText;/* 推薦人姓名 */
    public TextView confirmRefundRecordText;/* 國稅局退稅紀錄 */
    public TextView confirmOpenReasonText;/* 申請本公司証券開戶目的 */
    public TextView confirmBrokerageText;/* 是否有開立證券交易帳戶 */
    public TextView confirmBrokerageNumText;/* 證券交易帳戶號碼 */
    public TextView confirmBrokerageNameText;/* 證券交易帳戶戶名 */
    public TextView confirmBrokerageAccountText;/* 證券交易帳號 */
    public TextView confirmBrokerageName2Text;/* 證券交易帳戶戶名 */
    public TextView confirmBrokerageAccount2Text;/* 證券交易帳號 */
    public TextView confirmInsiderText;/* 是否為公司董事、監察人、大股東、經理人及受僱人暨其配偶、未成年子女或利用他人名義持有股票或具有實質控制力者 */
    public TextView confirmInsiderTypeText;/* 是否為董事、監察人、大股東、經理人及受僱人暨其配偶、未成年子女或利用他人名義持有股票 */
    public TextView confirmIncomeText;/* 個人年收入 */
    public TextView confirmFamilyIncomeText;/* 個人家庭年收入 */
    public TextView confirmAssetsText;/* 個人資產 */
    public TextView confirmExperienceText;/* 投資年資 */
    public TextView confirmTermText;/* 投資年期 */
    public TextView confirmFrequencyText;/* 股票投資頻率 */
    public TextView confirmDayLimitText;/* 當日沖銷最大有效額度 */
    public TextView confirmDayLimitOtherText;
    public TextView confirmMovablePropertyText;/* 動產 */
    public TextView confirmMovablePropertyOtherText;
    public TextView confirmRealEstateText;/* 不動產 */
    public TextView confirmRealEstateAddressText;/* 不動產地址 */
    public TextView confirmRealEstateTransferText;/* 不動產是否已辦理所有權移轉或仍在辦理中 */
    public TextView confirmRealEstateRightText;/* 不動產有無其他用途設定或貸款 */
    public TextView confirmRealEstateRightValueText;/* 不動產有無其他用途設定或貸款值 */
    public TextView confirmEducateText;/* 教育程度 */
    public TextView confirmMarryText;/* 婚姻狀況 */
    public TextView confirmEmergencyRelationText;/* 緊急聯絡人關係 */
    /**
     * ProfileHandler calls the Handler constructor with no arguments, so the handler binds to the
     * Looper of the thread that constructs the fragment, normally the main thread. Every case
     * below therefore runs on that thread. Request callbacks reach the views by posting messages
     * here.
     */
    public Handler handler = new ProfileHandler(this, null);

    /**
     * Dispatches on msg.what; obj, arg1 and arg2 carry the data described at each case. It holds
     * the fragment only through a weak reference, so a queued message does not keep a destroyed
     * fragment reachable.
     */
    public static class ProfileHandler extends Handler {
        public final WeakReference<AccountFormFragment> activityRef;

        public ProfileHandler(AccountFormFragment fragment, NameTextWatcher listener) {
            this.activityRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            // Every case uses frag directly, so messages are expected only while the fragment can
            // still be reached through the reference.
            AccountFormFragment frag = activityRef.get();
            switch (msg.what) {
                // Error alert. arg1 is the code passed to CommonUtils.showAlertDialog and obj is
                // the message text. The waiting dialog is closed first so it does not stay up
                // behind the alert. submitProfile sends this message with arg1 set to 1 when
                // signing failed.
                case 2001:
                    String errMsg = (String) msg.obj;
                    int code = msg.arg1;
                    frag.dismissProgress("MsgHandler Msg_AlertMsg");
                    CommonUtils.showAlertDialog(code, null, errMsg, frag.getActivity());
                    break;

                // Shows obj as a short toast on the host activity.
                case 2002:
                    String data = (String) msg.obj;
                    CommonUtils.showToast(frag.getActivity(), data, Toast.LENGTH_SHORT);
                    break;

                // Result of a pick dialog. obj is the chosen display key and arg2 names the list
                // it belongs to: 0 for country, 1 for occupation, 2 for position. showOptionDialog
                // numbers its select argument the same way. A null key, or a list that is still
                // null, changes nothing.
                case 5001:
                    int dialogCode = msg.arg2;
                    String spName = (String) msg.obj;
                    if (spName != null) {
                        if (dialogCode == 0 && frag.countryList != null) {
                            frag.introducerNationalityText.setText(spName);
                            // The label, the code and the country name change together, so the
                            // stored code matches the text the user sees.
                            frag.userData.IntroCountryMark = frag.countryList.getValueByKey(spName);
                            frag.userData.IntroCountryName = spName;
                        } else if (dialogCode == 1 && frag.occupationList != null) {
                            // The code is looked up from the chosen key. When the code is 22 and
                            // occupationother is non-empty, the label becomes the key, a
                            // full-width colon, then that text: key A with other text B shows as
                            // A：B.
                            frag.userData.occupation = frag.occupationList.getValueByKey(spName);
                            if (frag.userData.occupation != null) {
                                if (frag.userData.occupation.equals("22")
                                        && (frag.userData.occupationother != null
                                        && frag.userData.occupationother.length() > 0)) {
                                    spName = StringHelpers.newBuilderWithPair( spName, "：").append(frag.userData.occupationother).toString();
                                }
                            }
                            frag.occupationText.setText(spName);

                            // For codes 35 and 21, company, title and address get the fixed text
                            // 無, the position label gets it too, and POSIT_KIND takes the position
                            // list's code for that key. For any other code, only these
                            // placeholders are undone: the company field is emptied if it still
                            // reads 無, and the position label goes back to 請選擇. Title and address
                            // are left as they are.
                            if (frag.userData.occupation.equals("35") || frag.userData.occupation.equals("21")) {
                                int index = frag.positionList.keys.indexOf("無");
                                if (index >= 0) {
                                    frag.officePostText.setText("無");
                                    frag.userData.POSIT_KIND = frag.positionList.getValueByKey("無");
                                }
                                frag.companyEdit.setText("無");
                                frag.officePostText.setText("無");
                                frag.userData.POSIT_KIND = frag.positionList.getValueByKey("無");
                                frag.titlesEdit.setText("無");
                                frag.companyAddressEdit.setText("無");
                            } else {
                                if (StringHelpers.textEquals(frag.companyEdit, "無")) {
                                    frag.companyEdit.setText("");
                                }
                                if(frag.officePostText.getText().toString().equals("無")) {
                                    frag.officePostText.setText("請選擇");
                                }
                            }

                        }
                        else if (dialogCode == 2 && frag.positionList != null) {
                            // A position choice updates the label and POSIT_KIND together.
                            frag.officePostText.setText(spName);
                            frag.userData.POSIT_KIND = frag.positionList.getValueByKey(spName);
                        }
                    }
                    break;
                // Result of a referrer name lookup, with the name in obj. Any waiting dialog is
                // closed first. A null name does nothing more.
                case 8001:
                    String onlineUserName = (String) msg.obj;
                    String oldOnlineOOIDOfName = frag.recommendInfo.title;

                    if (frag.progressDialog != null && frag.progressDialog.isShowing()) {
                        frag.progressDialog.dismiss();
                        frag.progressDialog = null;
                    }

                    if (onlineUserName != null) {
                        frag.recommendNameText.setText(onlineUserName);

                        // Compares the returned name with the stored one. If title is A and obj is
                        // A, the page moves on through goToNextStep. If title is A and obj is B, B
                        // is stored and shown and the step stays, so a changed referrer only moves
                        // on after a matching lookup.
                        if (oldOnlineOOIDOfName.equals(onlineUserName)) {
                            goToNextStep(frag);
                        } else {
                            frag.recommendInfo.title = onlineUserName;
                        }
                    }
                    break;
                // The referrer lookup was rejected. The dialog is closed, the stored name and
                // value and both on-screen fields are emptied, and a toast reports that the code
                // was wrong.
                case 8002:
                    if (frag.progressDialog != null && frag.progressDialog.isShowing()) {
                        frag.progressDialog.dismiss();
                        frag.progressDialog = null;
                    }
                    frag.recommendInfo.title = "";
                    frag.recommendInfo.value = "";
                    frag.recommendEdit.setText("");
                    frag.recommendNameText.setText("");
                    Toast.makeText(frag.getActivity(), "推薦碼輸入錯誤", Toast.LENGTH_SHORT).show();
                    break;
                // Result of fetchRecommendPerson, with the list in obj. A null or empty list
                // changes nothing. Otherwise only the first entry is used: its name and
                // EncryptIDNO fill recommendInfo and the two fields, and the id field is disabled
                // and greyed so it can no longer be edited.
                case 8003:
                    ArrayList<RecommendPersonData> datas = (ArrayList<RecommendPersonData>) msg.obj;
                    if (datas == null || datas.isEmpty()) {
                        break;
                    }
                    String recoName = datas.get(0).RecoName;
                    String encryptIdNo = datas.get(0).EncryptIDNO;
                    frag.recommendInfo.title = recoName;
                    frag.recommendInfo.value = encryptIdNo;
                    frag.recommendEdit.setText(encryptIdNo);
                    frag.recommendEdit.setEnabled(false);
                    frag.recommendEdit.setTextColor(android.graphics.Color.GRAY);
                    frag.recommendNameText.setText(recoName);
                    break;
                // Rebuilds the seven investment spinners of page 1 and moves each one to its
                // stored creditData code. Every block follows the same pattern: a new adapter on
                // the names list, then indexOf on the values list. Only a found index above 0
                // moves the selection, since position 0 is already the default. A code that is not
                // found gives -1 and leaves the first entry selected.
                case 9001:
                    int indexOfIncome = ZERO;
                    int indexOfFamilyIncome = ZERO;
                    int indexOfAssets = ZERO;
                    int indexOfExperience = ZERO;
                    int indexOfTerm = ZERO;
                    int indexOfFrequency = ZERO;
                    int indexOfOverStockLimit = ZERO;
                    GarsaRexSpinnerAdapter incomeYearAdapter = new GarsaRexSpinnerAdapter(frag.getActivity().getApplicationContext(), frag.incomeNames);
                    incomeYearAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    incomeYearAdapter.coloredText = false;
                    frag.personalIncomeSpinner.setAdapter(incomeYearAdapter);
                    // Example: with incomeValues [a, b, c] and IncomeYear c, indexOf gives 2 and
                    // that index yields a name. The loop then finds the first name equal to it,
                    // which is again 2 unless an earlier entry repeats the same name.
                    if (frag.incomeValues.indexOf(frag.creditData.IncomeYear) > 0) {
                        String name = frag.incomeNames.get(frag.incomeValues.indexOf(frag.creditData.IncomeYear));
                        for (int i = 0; i < frag.incomeNames.size(); i++) {
                            if (frag.incomeNames.get(i).equals(name)) {
                                indexOfIncome = i;
                                break;
                            }
                        }
                    }
                    frag.personalIncomeSpinner.setSelection(indexOfIncome);

                    GarsaRexSpinnerAdapter familyIncomeYearAdapter = new GarsaRexSpinnerAdapter(frag.getActivity().getApplicationContext(), frag.familyIncomeNames);
                    familyIncomeYearAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    familyIncomeYearAdapter.coloredText = false;
                    frag.familyIncomeSpinner.setAdapter(familyIncomeYearAdapter);
                    if (frag.familyIncomeValues.indexOf(frag.creditData.IncomeYearFamily) > 0) {
                        String name = frag.familyIncomeNames.get(frag.familyIncomeValues.indexOf(frag.creditData.IncomeYearFamily));
                        for (int i = 0; i < frag.familyIncomeNames.size(); i++) {
                            if (frag.familyIncomeNames.get(i).equals(name)) {
                                indexOfFamilyIncome = i;
                                break;
                            }
                        }
                    }
                    frag.familyIncomeSpinner.setSelection(indexOfFamilyIncome);

                    GarsaRexSpinnerAdapter assetsAdapter = new GarsaRexSpinnerAdapter(frag.getActivity().getApplicationContext(), frag.assetsNames);
                    assetsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    assetsAdapter.coloredText = false;
                    frag.personalAssetsSpinner.setAdapter(assetsAdapter);
                    if (frag.assetsValues.indexOf(frag.creditData.Assets) > 0) {
                        String name = frag.assetsNames.get(frag.assetsValues.indexOf(frag.creditData.Assets));
                        for (int i = 0; i < frag.assetsNames.size(); i++) {
                            if (frag.assetsNames.get(i).equals(name)) {
                                indexOfAssets = i;
                                break;
                            }
                        }
                    }
                    frag.personalAssetsSpinner.setSelection(indexOfAssets);

                    GarsaRexSpinnerAdapter experienceAdapter = new GarsaRexSpinnerAdapter(frag.getActivity().getApplicationContext(), frag.experienceNames);
                    experienceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    experienceAdapter.coloredText = false;
                    frag.investmentExperienceSpinner.setAdapter(experienceAdapter);
                    if (frag.experienceValues.indexOf(frag.creditData.InvestYear) > 0) {
                        String name = frag.experienceNames.get(frag.experienceValues.indexOf(frag.creditData.InvestYear));
                        for (int i = 0; i < frag.experienceNames.size(); i++) {
                            if (frag.experienceNames.get(i).equals(name)) {
                                indexOfExperience = i;
                                break;
                            }
                        }
                    }
                    frag.investmentExperienceSpinner.setSelection(indexOfExperience);

                    GarsaRexSpinnerAdapter investExperienceAdapter = new GarsaRexSpinnerAdapter(frag.getActivity().getApplicationContext(), frag.investExperienceNames);
                    investExperienceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    investExperienceAdapter.coloredText = false;
                    frag.investmentTermSpinner.setAdapter(investExperienceAdapter);
                    if (frag.investExperienceValues.indexOf(frag.creditData.InvestTerm) > 0) {
                        String name = frag.investExperienceNames.get(frag.investExperienceValues.indexOf(frag.creditData.InvestTerm));
                        for (int i = 0; i < frag.investExperienceNames.size(); i++) {
                            if (frag.investExperienceNames.get(i).equals(name)) {
                                indexOfTerm = i;
                                break;
                            }
                        }
                    }
                    frag.investmentTermSpinner.setSelection(indexOfTerm);

                    GarsaRexSpinnerAdapter frequencyValueAdapter = new GarsaRexSpinnerAdapter(frag.getActivity().getApplicationContext(), frag.frequencyNames);
                    frequencyValueAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    frequencyValueAdapter.coloredText = false;
                    frag.investmentFrequencySpinner.setAdapter(frequencyValueAdapter);
                    if (frag.frequencyValues.indexOf(frag.creditData.InvestRate) > 0) {
                        String name = frag.frequencyNames.get(frag.frequencyValues.indexOf(frag.creditData.InvestRate));
                        for (int i = 0; i < frag.frequencyNames.size(); i++) {
                            if (frag.frequencyNames.get(i).equals(name)) {
                                indexOfFrequency = i;
                                break;
                            }
                        }
                    }
                    frag.investmentFrequencySpinner.setSelection(indexOfFrequency);

                    // This adapter keeps its default coloredText. The six adapters above set
                    // coloredText to false.
                    ArrayAdapter<String> assetsValueAdapter = new GarsaRexSpinnerAdapter(frag.getActivity().getApplicationContext(), frag.dayLimitNames);
                    assetsValueAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    frag.dayLimitSpinner.setAdapter(assetsValueAdapter);
                    if (frag.dayLimitValues.indexOf(frag.creditData.CreInvestStockamt) > 0) {
                        String name = frag.dayLimitNames.get(frag.dayLimitValues.indexOf(frag.creditData.CreInvestStockamt));
                        for (int i = 0; i < frag.dayLimitNames.size(); i++) {
                            if (frag.dayLimitNames.get(i).equals(name)) {
                                indexOfOverStockLimit = i;
                                break;
                            }
                        }
                    }
                    frag.dayLimitSpinner.setSelection(indexOfOverStockLimit);
                    break;
                // Recreates the four profile spinners of page 0 through setupSpinners.
                // goToNextStep sends this message after rebuilding step 0.
                case 9002:
                    int selectStep = ZERO;
                    frag.setupSpinners();
                    break;
                // Sends the status update only when the email, phone, name and id flags are all
                // true.
                case 9003:
                    if (frag.isEmailValid && frag.isPhoneValid) {
                        if (frag.isNameValid && frag.isIdValid) {
                            // Posts OnlineStatus 3 for the account's OnlineID, using the path and
                            // program for index 13. OpenStatusCallback gets the reply along with
                            // the exact body that was sent, so it can log it.
                            String callPath = frag.config.getGatewayUrl(13);
                            GarsaRexAccount openAccount = GarsaRexAccount.getInstance();
                            EddaInputData sendStatusData = new EddaInputData();
                            sendStatusData.Program = frag.config.getEddaPath(13);
                            sendStatusData.OnlineID = openAccount.getOnlineID();
                            sendStatusData.OnlineStatus = "3";
                            sendStatusData.ClientIP = frag.config.getLocalIp();
                            String sendBody = StringHelpers.eddaDataToJson(sendStatusData);
                            String tag1 = "PresonalProfileFragment";
                            String tag2 = "changeOpenStatus(3)";
                            HttpRequest request =
                                    StringHelpers.createItemAfterCall(frag.logger, tag1, tag2,
                                            "---開戶狀態更新 Request---", tag1);
                            request.setPostRequest(callPath, sendBody);
                            request.stringCallback = new OpenStatusCallback(frag, sendBody);
                            request.start();
                        } else {
                            // Email and phone passed but name or id did not, so only the waiting
                            // dialog is closed. When email or phone failed, this case does nothing
                            // at all, not even closing the dialog.
                            frag.dismissProgress("MsgHandler Msg_Format03");
                        }
                    }
                    break;
                // Closes the waiting dialog and moves the host activity's pager to the agreement
                // page. The host must be an OnlineOpeningActivity, because the cast throws
                // ClassCastException for any other activity.
                case 9004:
                    selectStep = ZERO;
                    frag.dismissProgress("MsgHandler Msg_Format04");
                    OnlineOpeningActivity cActivity = (OnlineOpeningActivity) frag.getActivity();
                    StringHelpers.postToPager(cActivity, "agreement", cActivity.viewPager, "agreement");
                    break;
                // Restores the nationality label from the stored country code once countryList is
                // known. It only does so while the have-introducer button is checked, and a code
                // missing from the list leaves the label as it is.
                case 9005:
                    if (frag.userData.IntroCountryMark != null && frag.countryList != null && frag.introducerRadioGroup.getCheckedRadioButtonId() == R.id.oopening_profile_rb_have) {
                        String introduCountryName = frag.countryList.getKeyByValue(frag.userData.IntroCountryMark);
                        if (introduCountryName != null) {
                            frag.introducerNationalityText.setText(introduCountryName);

                        }
                    }
                    break;
                case 9006:
                    // Restores the occupation label, but only for numeric codes of 11 or more: a
                    // code of 9, or a non-numeric code, leaves the label untouched. For code 22,
                    // occupationother is appended after a full-width colon without any emptiness
                    // check.
                    if (frag.userData.occupation != null && frag.occupationList != null && CommonUtils.isNumeric(frag.userData.occupation)
                            && Integer.valueOf(frag.userData.occupation) >= 11) {
                        String occName = frag.occupationList.getKeyByValue(frag.userData.occupation);
                        if (occName != null) {
                            if (frag.userData.occupation.equals("22")) {
                                frag.occupationText.setText(StringHelpers.newBuilderWithPair( occName, "：").append(frag.userData.occupationother).toString());
                            } else {
                                frag.occupationText.setText(occName);
                            }
                        }
                    }
                    break;
                // Restores the position label from POSIT_KIND once positionList is known. An
                // unknown code leaves the label unchanged.
                case 9007:
                    if (frag.userData.POSIT_KIND != null && frag.positionList != null) {
                        String officeName = frag.positionList.getKeyByValue(frag.userData.POSIT_KIND);
                        if (officeName != null) {
                            frag.officePostText.setText(officeName);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Caches the singletons and the three data objects before any view exists, so onCreateView and
     * the handler can use them. Detaching and attaching through goToNextStep destroys only the
     * view and does not call onCreate again, so these references carry over between pages.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        config = AppConfig.getInstance();
        logger = LogCenter.getInstance();
        openAccount = GarsaRexAccount.getInstance();
        userData = openAccount.GetCustData();
        creditData = openAccount.GetCreditData();
        recommendInfo = openAccount.getRecommendData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout for the current step. The switch has no default, so step must be 0,
        // 1 or 2 when the view is created.
        switch (step) {
            case 0:
                rootView = inflater.inflate(R.layout.fragment_opening_personal_profile, container, false);
                break;
            case 1:
                rootView = inflater.inflate(R.layout.fragment_opening_personal_investment, container, false);
                break;
            case 2:
                rootView = inflater.inflate(R.layout.fragment_opening_personal_confirm, container, false);
                break;
        }
        // Elevation is given in pixels and lifts this page above sibling views with lower
        // elevation.
        rootView.setElevation(50);
        // All name and value lists are reloaded on every view creation, whatever the step. The
        // confirm page needs them to turn codes chosen on pages 0 and 1 into names, and the
        // spinners of those pages use them as adapter data.
        marryStatusNames = new ArrayList<>(StringHelpers.getStringArrayList(this,R.array.online_marriage_name));
        marryStatusValues = new ArrayList<>(StringHelpers.getStringArrayList(this,R.array.online_marriage_value));
        educateNames = new ArrayList<>(StringHelpers.getStringArrayList(this,R.array.online_education_name));
        educateValues = new ArrayList<>(StringHelpers.getStringArrayList(this,R.array.online_education_value));

        // The bill choice does not come from a resource array. It is one fixed entry whose code is
        // 3.
        billOptions = new ArrayList<>();
        billOptions.add("電子對帳單");
        billValues = new ArrayList<>();
        billValues.add("3");

        relationNames = new ArrayList<>(StringHelpers.getStringArrayList(this,R.array.online_relation_name));
        relationValues = new ArrayList<>(StringHelpers.getStringArrayList(this,R.array.online_relation_value));

        new ArrayList<>(StringHelpers.getStringArrayList(this, R.array.brokerage_num));

        incomeNames = new ArrayList<>(StringHelpers.getStringArrayList(this,R.array.online_income_name));
        incomeValues = new ArrayList<>(StringHelpers.getStringArrayList(this,R.array.online_income_value));

        familyIncomeNames = new ArrayList<>(StringHelpers.getStringArrayList(this,R.array.online_family_income_name));
        familyIncomeValues = new ArrayList<>(StringHelpers.getStringArrayList(this,R.array.online_family_income_value));

        assetsNames = new ArrayList<>(StringHelpers.getStringArrayList(this,R.array.online_assets_name));
        assetsValues = new ArrayList<>(StringHelpers.getStringArrayList(this,R.array.online_assets_value));

        experienceNames = new ArrayList<>(StringHelpers.getStringArrayList(this,R.array.online_experience_name));
        experienceValues = new ArrayList<>(StringHelpers.getStringArrayList(this,R.array.online_experience_value));

        investExperienceNames = new ArrayList<>(StringHelpers.getStringArrayList(this,R.array.online_investment_experience_name));
        investExperienceValues = new ArrayList<>(StringHelpers.getStringArrayList(this,R.array.online_investment_experience_value));

        frequencyNames = new ArrayList<>(StringHelpers.getStringArrayList(this,R.array.online_expfrequency_name));
        frequencyValues = new ArrayList<>(StringHelpers.getStringArrayList(this,R.array.online_expfrequency_value));

        dayLimitNames = new ArrayList<>(StringHelpers.getStringArrayList(this,R.array.online_dayLimit_name));
        dayLimitValues = new ArrayList<>(StringHelpers.getStringArrayList(this,R.array.online_dayLimit_value));

        // Binds only the widgets of the page just inflated. The ids belong to that layout, so a
        // lookup of another page's id would return null.
        switch (step) {
            case 0:/*開戶首頁*/
                nameEdit = rootView.findViewById(R.id.oopening_profile_edit_name);/*中文姓名 */
                idEdit = rootView.findViewById(R.id.oopening_profile_edit_id);/*證件號碼 */
                birthdayText = rootView.findViewById(R.id.oopening_profile_edit_birthday);/*出生年月日 */
                cellPhoneEdit = rootView.findViewById(R.id.oopening_profile_edit_cellPhone);/*行動電話號碼 */
                homePhoneEdit = rootView.findViewById(R.id.oopening_profile_edit_homePhone);/*住家電話 */
                homePhoneAreaEdit = rootView.findViewById(R.id.oopening_profile_edit_homePhoneAddr);/*住家電話區碼 */
                emailEdit = rootView.findViewById(R.id.oopening_profile_edit_email);/*Email */
                fbEdit = rootView.findViewById(R.id.oopening_profile_edit_fb);/*Facebook */
                lineEdit = rootView.findViewById(R.id.oopening_profile_edit_line);/*Line */
                whyNotAmericanEdit = rootView.findViewById(R.id.oopening_profile_edit_whyNotAmerican);/*ConFatcaAmericanOther */

                residenceNoEdit = rootView.findViewById(R.id.oopening_profile_edit_redidenceNo);/*戶籍郵遞區號 */
                residenceAddressEdit = rootView.findViewById(R.id.oopening_profile_edit_redidenceAddress);/*戶籍地地址 */
                communicationNoEdit = rootView.findViewById(R.id.oopening_profile_edit_communicationNo);/*通訊郵遞區號 */
                communicationAddressEdit = rootView.findViewById(R.id.oopening_profile_edit_communicationAddress);/*通訊地地址 */
                sexRadioGroup = rootView.findViewById(R.id.oopening_profile_rdo_sex);/*性別 */
                usaRadioGroup = rootView.findViewById(R.id.oopening_profile_rdo_USA);/*是否為美國公民 */

                sameAddressCheckBox = rootView.findViewById(R.id.oopening_profile_cb_rcSame);/*戶籍、通訊是否相同 */

                occupationText = rootView.findViewById(R.id.oopening_profile_txt_occupation_value);/*從事行業 */
                marryStatusSpinner = rootView.findViewById(R.id.oopening_profile_spinner_marry);/*婚姻狀況 */

                educateSpinner = rootView.findViewById(R.id.oopening_profile_spinner_educate);/*教育程度 */
                billSpinner = rootView.findViewById(R.id.oopening_profile_spinner_bill);/*帳單寄送方式 */

                emergencyRelationSpinner = rootView.findViewById(R.id.oopening_profile_spinner_emergencyRelation);/*緊急聯絡人關係 */

                companyEdit = rootView.findViewById(R.id.oopening_profile_edit_company);/*公司名稱 */
                titlesEdit = rootView.findViewById(R.id.oopening_profile_edit_titles);/*公司職稱 */
                officePostText = rootView.findViewById(R.id.oopening_profile_txt_office_post);/*公司職務 */
                // Shows the placeholder until fillFormFromData or message 9007 replaces it with
                // the stored position.
                officePostText.setText("請選擇");

                companyPhoneEdit = rootView.findViewById(R.id.oopening_profile_edit_companyPhone);/*公司電話 */
                companyPhoneAreaEdit = rootView.findViewById(R.id.oopening_profile_edit_companyPhoneAddr);/*公司電話區碼 */
                companyPhoneExtensionEdit = rootView.findViewById(R.id.oopening_profile_edit_companyPhoneExtension);/*公司電話分機 */
                companyAddressEdit = rootView.findViewById(R.id.oopening_profile_edit_companyAddress);/*公司地址 */
                emergencyNameEdit = rootView.findViewById(R.id.oopening_profile_edit_emergencyContactName);/*緊急聯絡人姓名 */
                emergencyCellPhoneEdit = rootView.findViewById(R.id.oopening_profile_edit_emergencyContactCellPhone);/*緊急聯絡人行動電話 */

                emergencyHomePhoneEdit = rootView.findViewById(R.id.oopening_profile_edit_emergencyContactHomePhone);/*緊急聯絡人住家電話 */
                emergencyHomePhoneAreaEdit = rootView.findViewById(R.id.oopening_profile_edit_emergencyContactHomePhoneAddr);/*緊急聯絡人住家電話區碼 */

                emergencyCompanyPhoneEdit = rootView.findViewById(R.id.oopening_profile_edit_emergencycompanyPhone);/*緊急聯絡人公司電話 */
                emergencyCompanyPhoneAreaEdit = rootView.findViewById(R.id.oopening_profile_edit_emergencycompanyPhoneAddr);/*緊急聯絡人公司電話區碼 */
                emergencyCompanyPhoneExtensionEdit = rootView.findViewById(R.id.oopening_profile_edit_emergencycompanyPhoneExtension);/*緊急聯絡人公司電話分機 */

                introducerRadioGroup = rootView.findViewById(R.id.oopening_profile_rdo_Introducer);/*推薦人 */
                introducerNameTitleText = (TextView) rootView.findViewById(R.id.oopening_profile_txt_introducerName_Title);/*推薦人標題 */
                introducerNameEdit = rootView.findViewById(R.id.oopening_profile_edit_introducerName);/*推薦人姓名-IntroName */

                introducerNationalityTitleText = (TextView) rootView.findViewById(R.id.oopening_profile_txt_introducerNationality_Title);/*推薦人國籍標題 */
                introducerNationalityText = rootView.findViewById(R.id.oopening_profile_txt_introducerNationality);/*推薦人國籍-IntroCountryMark */

                introducerPhoneTitleText = (TextView) rootView.findViewById(R.id.oopening_profile_txt_introducerPhone_Title);/*推薦人聯絡電話標題 */
                introducerPhoneAreaEdit = rootView.findViewById(R.id.oopening_profile_edit_introducerPhoneAddr);/*推薦人聯絡電話-IntroTelCode */
                introducerPhoneEdit = rootView.findViewById(R.id.oopening_profile_edit_introducerPhone);/*推薦人聯絡電話-IntroTel */

                introducerAccountTitleText = (TextView) rootView.findViewById(R.id.oopening_profile_txt_introducerAccount_Title);/*推薦人證件號碼標題 */
                introducerAccountEdit = rootView.findViewById(R.id.oopening_profile_edit_introducerAccount);/*推薦人證件號碼-IntroAcno */

                introducerAddrTitleText = (TextView) rootView.findViewById(R.id.oopening_profile_txt_introducerAddr_Title);/*推薦人地址 */
                introducerAddrEdit = rootView.findViewById(R.id.oopening_profile_edit_introducerAddr);/*推薦人地址-IntroAddr */

                recommendEdit = rootView.findViewById(R.id.oopening_profile_edit_recommend); /*推薦人ID */
                recommendNameText = rootView.findViewById(R.id.oopening_profile_txt_recommendperson_name);/*推薦人姓名 */
                recommendLayout = rootView.findViewById(R.id.oopening_profile_ll_recommend);

                nextButton = rootView.findViewById(R.id.oopening_profile_btn_next);
                break;
            case 1:/*徵信資料*/
                refundRadioGroup = rootView.findViewById(R.id.oopening_investment_refundRecord_radioGroup);/*RefundTicket 退稅紀錄 */
                openReasonRadioGroup = rootView.findViewById(R.id.oopening_investment_openReason_radioGroup);/*OpenReason 開戶目的 */
                openReasonOtherEdit = rootView.findViewById(R.id.oopening_investment_openReason_edit_other);/*OpenReason_Other (其他) */

                brokerageRadioGroup = rootView.findViewById(R.id.oopening_investment_hasBrokerage_radioGroup);/*OtherAccount 證券帳戶 */
                brokerageLayout = rootView.findViewById(R.id.oopening_investment_hasBrokerage_ll_enter);/*證券開戶-進階填寫 */

                brokerageNumEdit = rootView.findViewById(R.id.oopening_investment_hasBrokerage_edit_num);/*OtherAccountNum 證券帳號 */
                brokerageNameEdit = rootView.findViewById(R.id.oopening_investment_hasBrokerage_edit_name);/*證券戶名-OtherAccountName */
                brokerageAccountEdit = rootView.findViewById(R.id.oopening_investment_hasBrokerage_edit_account);/*證券交易帳號-OtherAccountACNO */
                brokerageName2Edit = rootView.findViewById(R.id.oopening_investment_hasBrokerage_edit_name_2);/*OtherAccountName2 證券2戶名 */
                brokerageAccount2Edit = rootView.findViewById(R.id.oopening_investment_hasBrokerage_edit_account_2);/*OtherAccountACNO2 證券2交易帳號 */

                insiderRadioGroup = rootView.findViewById(R.id.oopening_investment_isInsider_radioGroup);/*CreSecInside 證券公司內部人 */
                insiderTypeRadioGroup = rootView.findViewById(R.id.oopening_investment_Insider_radioGroup);/*CreSecInsideWho */
                personalIncomeSpinner = rootView.findViewById(R.id.oopening_investment_spinner_personalIncome);/*年平均收入-IncomeYear */
                personalAssetsSpinner = rootView.findViewById(R.id.oopening_investment_spinner_personalAssets);/*資產等級-Assets */
                familyIncomeSpinner = rootView.findViewById(R.id.oopening_investment_spinner_FamilyIncome);/*家庭年收收入-IncomeYearFamily */
                investmentExperienceSpinner = rootView.findViewById(R.id.oopening_investment_spinner_investmentExperience);/*投資經歷-InvestYear */
                investmentTermSpinner = rootView.findViewById(R.id.oopening_investment_spinner_investmentTerm);/*投資期限-InvestTerm */
                investmentFrequencySpinner = rootView.findViewById(R.id.oopening_investment_spinner_investmentFrequency);/*股票投資頻率-InvestRate */
                dayLimitSpinner = rootView.findViewById(R.id.oopening_investment_spinner_dayLimit);/*當日沖銷期限-CreInvestStockamt */
                dayLimitOtherLayout = rootView.findViewById(R.id.oopening_investment_linerlayout_dayLimitOther);
                dayLimitOtherEdit = rootView.findViewById(R.id.oopening_investment_edit_dayLimitOther);

                depositCheckBox = rootView.findViewById(R.id.oopening_investment_movableProperty_checkBox_deposit);/*銀行存款-IsChattlesBank */
                fixedDepositCheckBox = rootView.findViewById(R.id.oopening_investment_movableProperty_checkBox_FD);/*定期存單-IsChattlesDeposit */
                securitiesCheckBox = rootView.findViewById(R.id.oopening_investment_movableProperty_checkBox_securities);/*有價證券持有證明-IsChattlesStock */
                otherCheckBox = rootView.findViewById(R.id.oopening_investment_movableProperty_checkBox_other);/*其他-IsChattlesOther */
                otherPropertyEdit = rootView.findViewById(R.id.oopening_investment_edit_movablePropertyOther);/*IsChattlesOtherContent */

                realEstateRadioGroup = rootView.findViewById(R.id.oopening_investment_realEstate_radioGroup);/*IsRealty */
                realEstateAddressLayout = rootView.findViewById(R.id.oopening_linerLayout_realEstate_address);
                realEstateDetailLayout = rootView.findViewById(R.id.oopening_linerLayout_realEstate_detail);
                realEstateAddressEdit = rootView.findViewById(R.id.oopening_investment_edit_realEstateAddress);/*IsRealtyAddr */
                realEstateTransferRadioGroup = rootView.findViewById(R.id.oopening_investment_realEstateTransfer_radioGroup);/*IsCopOpenRealtyTransfer */
                realEstateRightRadioGroup = rootView.findViewById(R.id.oopening_investment_realEstateRight_radioGroup);/*IsCopOpenRealty */
                realEstateValueEdit = rootView.findViewById(R.id.oopening_investment_edit_realEstateRightValue);/*IsCopOpenRealtyAmout */

                agreeCheckBox = rootView.findViewById(R.id.oopening_investment_agree);/*agreeCheckBox */
                backButton = rootView.findViewById(R.id.oopening_investment_btn_back);/*backButton */
                nextButton = rootView.findViewById(R.id.oopening_investment_btn_next);/*nextButton */
                break;
            case 2:/*確認頁*/
                confirmNameText = rootView.findViewById(R.id.oopening_confirm_txt_name);/*中文姓名 */
                confirmIdText = rootView.findViewById(R.id.oopening_confirm_txt_id);/*證件號碼 */
                confirmSexText = rootView.findViewById(R.id.oopening_confirm_txt_sex);/*性別 */
                confirmBirthdayText = rootView.findViewById(R.id.oopening_confirm_txt_birthday);/*出生年月日 */
                confirmCellPhoneText = rootView.findViewById(R.id.oopening_confirm_txt_cellPhone);/*行動電話號碼 */
                confirmHomePhoneText = rootView.findViewById(R.id.oopening_confirm_txt_homePhone);/*住家電話 */
                confirmEmailText = rootView.findViewById(R.id.oopening_confirm_txt_email);/*Email */
                confirmFacebookText = rootView.findViewById(R.id.oopening_confirm_txt_facebook);/*Facebook */
                confirmLineText = rootView.findViewById(R.id.oopening_confirm_txt_line);/*Line */
                confirmWhyNotAmericanText = rootView.findViewById(R.id.oopening_confirm_text_whyNotAmerican);/*ConFatcaAmericanOther */

                confirmResidenceAddressText = rootView.findViewById(R.id.oopening_confirm_txt_redidenceAddress);/*戶籍地地址 */
                confirmCommunicationAddressText = rootView.findViewById(R.id.oopening_confirm_txt_communicationAddress);/*通訊地地址 */

                confirmJobText = rootView.findViewById(R.id.oopening_confirm_txt_Job);/*從事行業 */
                confirmOfficePostText = rootView.findViewById(R.id.oopening_confirm_txt_OfficePost);/*職務 */

                confirmCompanyText = rootView.findViewById(R.id.oopening_confirm_txt_Company);/*公司名稱 */
                confirmTitlesText = rootView.findViewById(R.id.oopening_confirm_txt_Titles);/*公司職稱 */

                confirmCompanyPhoneText = rootView.findViewById(R.id.oopening_confirm_txt_companyPhone);/*公司電話 */
                confirmCompanyAddressText = rootView.findViewById(R.id.oopening_confirm_txt_companyAddress);/*公司地址 */
                confirmEmergencyNameText = rootView.findViewById(R.id.oopening_confirm_txt_EmergencyContactName);/*緊急聯絡人姓名 */

                confirmEmergencyHomePhoneText = rootView.findViewById(R.id.oopening_confirm_txt_EmergencyContactHomePhone);/*緊急聯絡人住家電話 */
                confirmEmergencyCellPhoneText = rootView.findViewById(R.id.oopening_confirm_txt_EmergencyContactCellPhone);/*緊急聯絡人行動電話 */
                confirmEmergencyCompanyPhoneText = rootView.findViewById(R.id.oopening_confirm_txt_EmergencyContactCompanyPhone);/*緊急聯絡人公司電話 */

                confirmIntroducerHaveText = rootView.findViewById(R.id.oopening_confirm_txt_introducerHave);/*推薦人 */
                confirmIntroducerNameText = rootView.findViewById(R.id.oopening_confirm_txt_introducerName);/*推薦人姓名-IntroName */
                confirmIntroducerNationalityText = rootView.findViewById(R.id.oopening_confirm_txt_introducerNationality);/*推薦人國籍-IntroCountryMark */
                confirmIntroducerPhoneText = rootView.findViewById(R.id.oopening_confirm_txt_introducerPhone);/*推薦人聯絡電話-IntroTelCode */
                confirmIntroducerAccountText = rootView.findViewById(R.id.oopening_confirm_txt_introducerAccount);/*推薦人證件號碼-IntroAcno */
                confirmIntroducerAddrText = rootView.findViewById(R.id.oopening_confirm_txt_introducerAddr);/*推薦人地址-IntroAddr */
                rootView.findViewById(R.id.oopening_confirm_view_reommendname);/*推薦人姓名 */
                confirmRecommendNameText = rootView.findViewById(R.id.oopening_confirm_txt_recommendname);/*推薦人姓名 */
                LinearLayout recommendNameLayout = (LinearLayout) rootView.findViewById(R.id.oopening_confirm_ll_reommendname);

                confirmRefundRecordText = rootView.findViewById(R.id.oopening_confirm_txt_RefundRecord);/*RefundTicket 退稅紀錄 */
                confirmOpenReasonText = rootView.findViewById(R.id.oopening_confirm_txt_OpenReason);/*OpenReason 開戶目的 */

                confirmBrokerageText = rootView.findViewById(R.id.oopening_confirm_txt_hasBrokerage);/*OtherAccount 證券帳戶 */
                confirmBrokerageNumText = rootView.findViewById(R.id.oopening_confirm_txt_hasBrokerageNum);/*OtherAccountNum 證券帳戶 */
                confirmBrokerageNameText = rootView.findViewById(R.id.oopening_confirm_txt_hasBrokerageName);/*OtherAccountName 證券戶名 */
                confirmBrokerageAccountText = rootView.findViewById(R.id.oopening_confirm_txt_hasBrokerageAccount);/*OtherAccountACNO 證券帳號 */

                confirmBrokerageName2Text = rootView.findViewById(R.id.oopening_confirm_txt_hasBrokerageName_2);/*OtherAccountName2 證券2戶名 */
                confirmBrokerageAccount2Text = rootView.findViewById(R.id.oopening_confirm_txt_hasBrokerageAccount_2);/*OtherAccountACNO2 證券帳號 */

                confirmInsiderText = rootView.findViewById(R.id.oopening_confirm_txt_is_insider);/*CreSecInside 證券公司內部人 */
                confirmInsiderTypeText = rootView.findViewById(R.id.oopening_confirm_txt_insider_type);/*CreSecInsideWho 證券公司內部人 */
                confirmIncomeText = rootView.findViewById(R.id.oopening_confirm_txt_PersonalIncom);/*年平均收入-IncomeYear */
                confirmFamilyIncomeText = rootView.findViewById(R.id.oopening_confirm_txt_FamilyIncome);/*家庭年收收入-IncomeYearFamily */

                confirmAssetsText = rootView.findViewById(R.id.oopening_confirm_txt_PersonalAssets);/*資產等級-Assets */
                confirmExperienceText = rootView.findViewById(R.id.oopening_confirm_txt_PersonalExperience);/*投資經歷-InvestYear */
                confirmTermText = rootView.findViewById(R.id.oopening_confirm_txt_PersonalTerm);/*投資期限-InvestTerm */
                confirmFrequencyText = rootView.findViewById(R.id.oopening_confirm_txt_PersonalFrequence);/*股票投資頻率-InvestRate */
                confirmDayLimitText = rootView.findViewById(R.id.oopening_confirm_txt_dayLimit);/*當日沖銷期限-CreInvestStockamt */
                confirmDayLimitOtherText = rootView.findViewById(R.id.oopening_confirm_txt_dayLimit_other);
                confirmMovablePropertyText = rootView.findViewById(R.id.oopening_confirm_txt_MovableProperty);/*動產 */
                confirmMovablePropertyOtherText = rootView.findViewById(R.id.oopening_confirm_txt_MovablePropertyOther);/*動產其他-IsChattlesOtherContent */

                confirmRealEstateText = rootView.findViewById(R.id.oopening_confirm_txt_RealEstate);/*不動產-IsRealty */
                confirmRealEstateAddressText = rootView.findViewById(R.id.oopening_confirm_txt_RealEstate_address);/*不動產地址-IsRealtyAddr */
                confirmRealEstateTransferText = rootView.findViewById(R.id.oopening_confirm_txt_RealEstate_transfer);/*不動產是否已辦理所有權移轉或仍在辦理中-IsCopOpenRealtyTransfer */
                confirmRealEstateRightText = rootView.findViewById(R.id.oopening_confirm_txt_RealEstate_right);/*不動產有無其他用途設定或貸款-IsCopOpenRealty */
                confirmRealEstateRightValueText = rootView.findViewById(R.id.oopening_confirm_txt_RealEstate_right_value);/*不動產有其他用途設定或貸款金額-IsCopOpenRealtyAmout */

                confirmEducateText = rootView.findViewById(R.id.oopening_confirm_txt_Educate);/*教育程度 */
                confirmMarryText = rootView.findViewById(R.id.oopening_confirm_txt_Marry);/*婚姻狀況 */
                confirmEmergencyRelationText = rootView.findViewById(R.id.oopening_confirm_txt_EmergencyRelation);/*緊急聯絡人關係 */

                backButton = (Button) rootView.findViewById(R.id.oopening_confirm_btn_back);/*backButton */
                nextButton = (Button) rootView.findViewById(R.id.oopening_confirm_btn_next);/*nextButton */
                break;
        }
        // Fills the widgets before any watcher or listener is attached below, so the setText,
        // check and setChecked calls made while filling trigger none of them and write nothing
        // back. This order is also why fillFormFromData sets page 1's dependent visibilities
        // itself instead of relying on radioListener.
        fillFormFromData();
        switch (step) {
            case 0:/*開戶首頁*/
                /*戶籍、通訊地址相同*/
                sameAddressCheckBox.setOnClickListener(checkBoxListener);

                // setFilters below replaces any filters declared in the layout, such as a length
                // limit, with this single filter.
                nameEdit.addTextChangedListener(new NameTextWatcher(this));
                nameEdit.setOnFocusChangeListener(new NameFocusListener(this));
                InputCharFilter filter = new InputCharFilter(this);
                nameEdit.setFilters(new InputFilter[]{filter});

                // Sets the id field by the same rule as fillFormFromData. A non-empty GetOCRID
                // wins, otherwise getOOID is used. An empty GetOCRID together with a null getOOID
                // leaves the field as filled.
                if (openAccount.GetOCRID() != null) {
                    if (!openAccount.GetOCRID().equals("")) {
                        idEdit.setText((openAccount.GetOCRID()));
                    } else if (openAccount.getOOID() != null) {
                        idEdit.setText(openAccount.getOOID());
                    }
                } else if (openAccount.getOOID() != null) {
                    idEdit.setText(openAccount.getOOID());
                }

                /*性別*/
                sexRadioGroup.setOnCheckedChangeListener(new GenderCheckListener(this));
                /*出生年月日*/
                birthdayText.setOnClickListener(new BirthdayPickClickListener(this));
                /*行動電話號碼*/
                cellPhoneEdit.setEnabled(false);
                // The mobile field is disabled just above and is filled only from getOOPhone, so
                // the user cannot change it on this page.
                if (openAccount.getOOPhone() != null) {
                    cellPhoneEdit.setText(openAccount.getOOPhone());
                }
                /*住家電話*/
                homePhoneEdit.addTextChangedListener(new HomePhoneWatcher(this));
                /*Email*/
                emailEdit.addTextChangedListener(new EmailWatcher(this));
                emailEdit.setOnFocusChangeListener(new EmailFocusListener(this));

                /*Facebook*/
                fbEdit.addTextChangedListener(new FbacnoTextWatcher(this));
                /*Line*/
                lineEdit.addTextChangedListener(new LineAccountWatcher(this));
                /*whyNotAmerican*/
                whyNotAmericanEdit.addTextChangedListener(new FatcaAmericanOtherWatcher(this));

                /*戶籍-輸入郵遞區號*/
                residenceNoEdit.addTextChangedListener(new AddressTextWatcher(this));
                residenceNoEdit.setOnFocusChangeListener(new AddressFocusListener(this));
                /*戶籍-輸入地址*/
                residenceAddressEdit.addTextChangedListener(new NativeAddressWatcher(this));
                residenceAddressEdit.setOnFocusChangeListener(new RegisteredAddressFocusListener(this));
                /*通訊-輸入地址*/
                communicationAddressEdit.addTextChangedListener(new MailAddressWatcher(this));
                communicationAddressEdit.setOnFocusChangeListener(new MailAddressFocusListener(this));
                /*通訊-輸入郵遞區號*/
                communicationNoEdit.addTextChangedListener(new MailZipWatcher(this));
                communicationNoEdit.setOnFocusChangeListener(new MailZipFocusListener(this));

                /*從事行業*/
                occupationText.setOnClickListener(new OccupationClickListener(this));
                /*職務*/
                officePostText.setOnClickListener(new JobPositionClickListener(this));
                /*推薦人國籍-IntroCountryMark*/
                introducerNationalityText.setOnClickListener(new NationalityClickListener(this));
                /*婚姻狀況*/
                marryStatusSpinner.setOnItemSelectedListener(new MarriageStatusSelectListener(this));
                /*教育程度*/
                educateSpinner.setOnItemSelectedListener(new EducationSelectListener(this));
                /*推薦人有無*/
                introducerRadioGroup.setOnCheckedChangeListener(new IntroHaveRadioListener(this));
                /*緊急聯絡人關係*/
                emergencyRelationSpinner.setOnItemSelectedListener(new ContactRelationSelectListener(this));

                /*公司名稱*/
                companyEdit.addTextChangedListener(new OfficeNameWatcher(this));
                companyEdit.setOnFocusChangeListener(new ServiceOrgFocusListener(this));
                /*公司職稱*/
                titlesEdit.addTextChangedListener(new OfficePostWatcher(this));
                titlesEdit.setOnFocusChangeListener(new OccupationFocusListener(this));
                /*公司電話*/
                companyPhoneEdit.addTextChangedListener(new CompanyPhoneWatcher(this));
                companyPhoneEdit.setOnFocusChangeListener(new CompanyPhoneFocusListener(this));
                companyPhoneAreaEdit.setOnFocusChangeListener(new CompanyCodeFocusListener(this));
                /*公司地址*/
               companyAddressEdit.addTextChangedListener(new OfficeAddressWatcher(this));
               companyAddressEdit.setOnFocusChangeListener(new CompanyAddressFocusListener(this));

                /*緊急聯絡人姓名*/
                emergencyNameEdit.addTextChangedListener(new UrgentContactWatcher(this));
                emergencyNameEdit.setOnFocusChangeListener(new UrgentContactNameFocusListener(this));
                /*緊急聯絡人行動電話*/
                emergencyCellPhoneEdit.addTextChangedListener(new ContactMobileWatcher(this));
                emergencyCellPhoneEdit.setOnFocusChangeListener(new ContactFocusListener(this));
                /*緊急聯絡人住家電話*/
                emergencyHomePhoneEdit.addTextChangedListener(new EmergencyHomePhoneWatcher(this));
                emergencyHomePhoneEdit.setOnFocusChangeListener(new FocusClearListener(this));
                emergencyHomePhoneAreaEdit.setOnFocusChangeListener(new ResetErrorFocusListener(this));
                /*緊急聯絡人公司電話*/
                emergencyCompanyPhoneEdit.setOnFocusChangeListener(new EmergencyPhoneFocusListener(this));
                emergencyCompanyPhoneAreaEdit.setOnFocusChangeListener(new EmergencyCodeFocusListener(this));
                /*推薦人姓名-IntroName*/
                introducerNameEdit.addTextChangedListener(new IntroNameTextWatcher(this));
                introducerNameEdit.setOnFocusChangeListener(new ReferrerFocusListener(this));
                /*推薦人聯絡電話-IntroTelCode*/
                introducerPhoneAreaEdit.addTextChangedListener(new IntroTelCodeWatcher(this));
                introducerPhoneAreaEdit.setOnFocusChangeListener(new IntroTelAreaFocusListener(this));
                /*推薦人聯絡電話-IntroTel*/
                introducerPhoneEdit.addTextChangedListener(new IntroTelWatcher(this));
                introducerPhoneEdit.setOnFocusChangeListener(new IntroPhoneFocusListener(this));
                /*推薦人證件號碼-IntroAcno*/
                introducerAccountEdit.addTextChangedListener(new IntroAcnoWatcher(this));
                /*推薦人地址-IntroAddr*/
                introducerAddrEdit.addTextChangedListener(new IntroAddrWatcher(this));

                /*下一步*/
                nextButton.setOnClickListener(new ProfileSubmitListener(this));

                break;
            case 1:/*徵信資料*/
                // One shared listener serves all eight groups. It switches only on the checked
                // button id, so the ids must be unique across the groups.
                refundRadioGroup.setOnCheckedChangeListener(radioListener);
                openReasonRadioGroup.setOnCheckedChangeListener(radioListener);
                brokerageRadioGroup.setOnCheckedChangeListener(radioListener);
                insiderRadioGroup.setOnCheckedChangeListener(radioListener);
                insiderTypeRadioGroup.setOnCheckedChangeListener(radioListener);
                realEstateRadioGroup.setOnCheckedChangeListener(radioListener);
                realEstateTransferRadioGroup.setOnCheckedChangeListener(radioListener);
                realEstateRightRadioGroup.setOnCheckedChangeListener(radioListener);

                // The same checkBoxListener as page 0's same-address box. Its switch on the view
                // id keeps the cases apart.
                depositCheckBox.setOnClickListener(checkBoxListener);
                fixedDepositCheckBox.setOnClickListener(checkBoxListener);
                securitiesCheckBox.setOnClickListener(checkBoxListener);
                otherCheckBox.setOnClickListener(checkBoxListener);

                /*OpenReason_Other (其他)*/
                openReasonOtherEdit.addTextChangedListener(new OtherReasonWatcher(this));
                openReasonOtherEdit.setOnFocusChangeListener(new OpenReasonOtherFocusListener(this));

                /*證券帳號1-OtherAccountNum*/
                brokerageNumEdit.addTextChangedListener(new OtherAccountWatcher(this));
                /*證券戶名1-OtherAccountName*/
                brokerageNameEdit.addTextChangedListener(new OtherAccountName1Watcher(this));
                /*證券戶名2-OtherAccountName2*/
                brokerageName2Edit.addTextChangedListener(new OtherAccountName2Watcher(this));
                /*證券交易帳號1-OtherAccountACNO*/
                brokerageAccountEdit.addTextChangedListener(new OtherAccountNumberWatcher(this));
                /*證券交易帳號2-OtherAccountACNO2*/
                brokerageAccount2Edit.addTextChangedListener(new OtherAccountNumber2Watcher(this));
                /*個人年收入*/
                personalIncomeSpinner.setOnItemSelectedListener(new IncomeYearSpinnerListener(this));
                /*個人家庭年收入*/
                familyIncomeSpinner.setOnItemSelectedListener(new IncomeYearFamilySpinnerListener(this));
                /*個人資產*/
                personalAssetsSpinner.setOnItemSelectedListener(new AssetsSpinnerListener(this));
                /*投資年資*/
                investmentExperienceSpinner.setOnItemSelectedListener(new InvestYearSelectListener(this));
                /*投資期限*/
                investmentTermSpinner.setOnItemSelectedListener(new InvestTermSelectListener(this));
                /*股票投資頻率*/
                investmentFrequencySpinner.setOnItemSelectedListener(new InvestRateSelectedListener(this));
                /*當日沖銷最大有效額度*/
                dayLimitSpinner.setOnItemSelectedListener(new StockAmountSelectedListener(this));
                dayLimitOtherEdit.addTextChangedListener(new StockAmountOtherTextWatcher(this));
                dayLimitOtherEdit.setOnFocusChangeListener(new MaxAmountFocusListener(this));
                /*其它*/
                otherPropertyEdit.addTextChangedListener(new OtherContentWatcher(this));
                otherPropertyEdit.setOnFocusChangeListener(new OtherPropertyFocusListener(this));
                /*其所有之不動產坐落地址*/
                realEstateAddressEdit.addTextChangedListener(new RealtyAddrWatcher(this));
                /*金額*/
                realEstateValueEdit.addTextChangedListener(new RealtyAmountWatcher(this));
                realEstateValueEdit.setOnFocusChangeListener(new RealtyAmountFocusListener(this));
                // The agree box gets its own listener. fillFormFromData has already set its
                // initial state, and the next button's state, from the open status.
                agreeCheckBox.setOnCheckedChangeListener(new ToggleEnableCheckListener(this));
                /*下一步*/
                nextButton.setOnClickListener(new SubmitClickListener(this));
                backButton.setOnClickListener(new CancelClickListener(this));

                break;
            case 2:/*確認頁*/
                // The confirm page has only two actions: next goes to CustDataClickListener and
                // back goes to OpenStepClickListener.
                nextButton.setOnClickListener(new CustDataClickListener(this));
                backButton.setOnClickListener(new OpenStepClickListener(this));
                break;
        }
        // The profile spinners exist only on step 0's page.
        if (step == ZERO) {
            setupSpinners();
        }
        /*國籍、職業類別、職務類別選項尚未取得時向伺服器查詢*/
        if (countryList == null || occupationList == null || positionList == null) {
            progressDialog = ProgressDialog.show(getActivity(), "", "查詢資料，請稍後...");
            // This query runs on every view creation while any of the three lists is still null,
            // including the view recreated when goToNextStep re-attaches the fragment.
            String spinnerDataUrl = config.getGatewayUrl(28);
            EddaInputData sendSpinnerData = new EddaInputData();
            sendSpinnerData.Program = config.getEddaPath(28);
            // The option query is keyed by the account id. Its result is handled by
            // DropdownDataCallback.
            sendSpinnerData.IDNO = GarsaRexAccount.getInstance().getOOID();
            sendSpinnerData.ClientIP = config.getLocalIp();
            String spinnerBody = StringHelpers.eddaDataToJson(sendSpinnerData);
            HttpRequest request =
                    StringHelpers.createItemAfterCall(logger,
                            "PresonalProfileFragment", "querySpinnerData",
                            "---取得國籍、職業類別、職務類別選項 Request---", "PresonalProfileFragment");
            request.setPostRequest(spinnerDataUrl, spinnerBody);
            request.stringCallback = new DropdownDataCallback(this, spinnerBody);
            request.start();
        }
        // Returns the page just built. On page 0, fetchRecommendPerson has already been started
        // from fillFormFromData, and any replies arrive later through the handler.
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Shared click listener for the page-0 same-address box and the four page-1 movable-property
     * boxes. It reads isChecked after the click, so checked is already the new state. Each
     * property box stores 1 when checked and 0 when not.
     */
    public View.OnClickListener checkBoxListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            boolean checked = ((CheckBox) v).isChecked();
            switch (v.getId()) {
                case R.id.oopening_investment_movableProperty_checkBox_deposit:
                    if (checked) {
                        creditData.IsChattlesBank = "1";
                    } else {
                        creditData.IsChattlesBank = "0";
                    }
                    break;
                case R.id.oopening_investment_movableProperty_checkBox_FD:
                    if (checked) {
                        creditData.IsChattlesDeposit = "1";
                    } else {
                        creditData.IsChattlesDeposit = "0";
                    }
                    break;
                case R.id.oopening_investment_movableProperty_checkBox_securities:
                    if (checked) {
                        creditData.IsChattlesStock = "1";
                    } else {
                        creditData.IsChattlesStock = "0";
                    }
                    break;
                // Unchecking other also disables and empties its text field, removes any error
                // mark and clears the stored content. This keeps old text from going out with
                // IsChattlesOther set to 0.
                case R.id.oopening_investment_movableProperty_checkBox_other:
                    if (checked) {
                        creditData.IsChattlesOther = "1";
                        otherPropertyEdit.setEnabled(true);
                    } else {
                        creditData.IsChattlesOther = "0";
                        otherPropertyEdit.setEnabled(false);
                        otherPropertyEdit.setError(null);
                        otherPropertyEdit.setText("");
                        creditData.IsChattlesOtherContent = "";
                        isOtherFilled = false;
                    }
                    break;
                // Copies the residence address and zip into the mailing fields once; later edits
                // to the residence fields are not mirrored. This listener itself stores only
                // mailaddr. Unchecking empties both mailing fields and mailaddr.
                case R.id.oopening_profile_cb_rcSame:
                    if (checked) {
                        communicationAddressEdit.setText((residenceAddressEdit.getText().toString()));
                        communicationNoEdit.setText((residenceNoEdit.getText().toString()));
                        userData.mailaddr = communicationAddressEdit.getText().toString();
                    } else {
                        communicationAddressEdit.setText("");
                        communicationNoEdit.setText("");
                        userData.mailaddr = "";
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Turns each checked button id into a code in creditData and shows or hides the inputs that
     * depend on it. The group argument is not used; dispatch is by button id alone.
     */
    public RadioGroup.OnCheckedChangeListener radioListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
                case R.id.oopening_investment_refundRecord_radioButton_none:
                    creditData.RefundTicket = "0";
                    break;
                case R.id.oopening_investment_refundRecord_radioButton_have:
                    creditData.RefundTicket = "1";
                    break;
                // Choosing either fixed reason hides the free-text field and resets isOtherFilled.
                // Choosing the third reason shows the field but keeps its text and the flag as
                // they were.
                case R.id.oopening_investment_openReason_radioButton_invest:
                    creditData.OpenReason = "1";
                    openReasonOtherEdit.setVisibility(View.GONE);
                    isOtherFilled = false;
                    break;
                case R.id.oopening_investment_openReason_radioButton_fund:
                    creditData.OpenReason = "2";
                    openReasonOtherEdit.setVisibility(View.GONE);
                    isOtherFilled = false;
                    break;
                case R.id.oopening_investment_openReason_radioButton_other:
                    creditData.OpenReason = "3";
                    openReasonOtherEdit.setVisibility(View.VISIBLE);
                    break;
                // No other account: the five inputs are emptied before the block is hidden, so
                // nothing typed earlier stays in the hidden fields.
                case R.id.oopening_investment_hasBrokerage_radioButton_none:
                    creditData.OtherAccount = "0";
                    brokerageNumEdit.setText((""));
                    brokerageNameEdit.setText((""));
                    brokerageAccountEdit.setText((""));
                    brokerageName2Edit.setText((""));
                    brokerageAccount2Edit.setText((""));

                    brokerageLayout.setVisibility(View.GONE);
                    break;
                case R.id.oopening_investment_hasBrokerage_radioButton_have:
                    creditData.OtherAccount = "1";
                    brokerageLayout.setVisibility(View.VISIBLE);
                    break;
                case R.id.oopening_investment_isInsider_radioButton_N:
                    creditData.CreSecInside = "0";
                    insiderTypeRadioGroup.setVisibility(View.GONE);
                    break;
                case R.id.oopening_investment_isInsider_radioButton_Y:
                    creditData.CreSecInside = "1";
                    insiderTypeRadioGroup.setVisibility(View.VISIBLE);
                    break;
                case R.id.oopening_investment_Insider_radioButton_self:
                    creditData.CreSecInsideWho = "0";
                    break;
                case R.id.oopening_investment_Insider_radioButton_LegalRepresentative:
                    creditData.CreSecInsideWho = "1";
                    break;
                // No real estate: the address, both sub-answers and the amount are cleared in
                // creditData and both layouts are hidden. Choosing yes only sets the flag and
                // shows the layouts again.
                case R.id.oopening_investment_realEstate_radioButton_N:
                    creditData.IsRealty = "0";
                    creditData.IsCopOpenRealtyTransfer = "";
                    creditData.IsCopOpenRealty = "";
                    creditData.IsCopOpenRealtyAmout = "";
                    creditData.IsRealtyAddr = "";
                    realEstateAddressLayout.setVisibility(View.GONE);
                    realEstateDetailLayout.setVisibility(View.GONE);
                    break;
                case R.id.oopening_investment_realEstate_radioButton_Y:
                    creditData.IsRealty = "1";
                    realEstateAddressLayout.setVisibility(View.VISIBLE);
                    realEstateDetailLayout.setVisibility(View.VISIBLE);
                    break;
                // In this group the Y button stores 0 and the N button stores 1, the reverse of
                // the other yes/no groups. The confirm page reads 0 as the
                // transferred-or-in-progress case.
                case R.id.oopening_investment_realEstateTransfer_radioButton_Y:
                    creditData.IsCopOpenRealtyTransfer = "0";
                    break;
                case R.id.oopening_investment_realEstateTransfer_radioButton_N:
                    creditData.IsCopOpenRealtyTransfer = "1";
                    break;
                // The amount field is enabled only for yes. No also clears the stored amount, the
                // field text and its error mark.
                case R.id.oopening_investment_realEstateRight_radioButton_Y:
                    creditData.IsCopOpenRealty = "1";
                    realEstateValueEdit.setEnabled(true);
                    break;
                case R.id.oopening_investment_realEstateRight_radioButton_N:
                    creditData.IsCopOpenRealty = "0";
                    creditData.IsCopOpenRealtyAmout = "";
                    realEstateValueEdit.setText("");
                    realEstateValueEdit.setEnabled(false);
                    realEstateValueEdit.setError(null);
                    isOtherFilled = false;
                    break;
                default:
                    break;
            }
        }
    };

    /*選擇國籍、行業類別或職務類別*/
    public static void showOptionDialog(AccountFormFragment frag, String title, int select) {
        // Opens a single-choice dialog over one option list: select 0 for nationality, 1 for
        // occupation, 2 for position. Any other value gives an empty list. checkIndex is the
        // position of the stored code, or -1 when nothing is stored or the list is still null. The
        // confirm button hands the adapter and select to OccupationDialogListener.
        ArrayList<String> optionList = new ArrayList<>();
        int checkIndex = -1;
        HashMap<String, String> etOption = new HashMap<>();
        AlertDialog.Builder builder = new AlertDialog.Builder(frag.getContext());
        LayoutInflater inflater = frag.getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_radio_list, null);
        builder.setView(view);
        ListView listView = view.findViewById(R.id.listView);
        if (select == 0) {
            if (frag.countryList != null) {
                // The adapter gets the list's own keys list. No copy is made here.
                optionList = frag.countryList.keys;
                if (frag.userData.IntroCountryMark != null && frag.userData.IntroCountryMark.length() > 0) {
                    checkIndex = frag.countryList.indexOfValue(frag.userData.IntroCountryMark);
                }
            }
        } else if (select == 1) {
            if (frag.occupationList != null) {
                optionList = frag.occupationList.keys;
                if (frag.userData.occupation != null && frag.userData.occupation.length() > 0) {
                    checkIndex = frag.occupationList.indexOfValue(frag.userData.occupation);
                }
                // For occupations only, etOption maps the display key of code 22 to the stored
                // free text, or to an empty string when there is none. The other lists pass an
                // empty map to RadioGroupAdapter.
                if (frag.occupationList.getKeyByValue("22") != null) {
                    if (frag.userData.occupationother != null && frag.userData.occupationother.length() > 0) {
                        etOption.put(frag.occupationList.getKeyByValue("22"), frag.userData.occupationother);
                    } else {
                        etOption.put(frag.occupationList.getKeyByValue("22"), "");
                    }
                }
            }
        } else if (select == 2) {
            if (frag.positionList != null) {
                optionList = frag.positionList.keys;
                if (frag.userData.POSIT_KIND != null && frag.userData.POSIT_KIND.length() > 0) {
                    checkIndex = frag.positionList.indexOfValue(frag.userData.POSIT_KIND);
                }
            }
        }
        RadioGroupAdapter adapter = new RadioGroupAdapter(frag.getContext(), optionList, etOption, checkIndex, 10);
        listView.setAdapter(adapter);
        builder.setTitle(title);
        builder.setPositiveButton(R.string.btn_confirm, new OccupationDialogListener(frag, adapter, select));
        // When a nationality is already stored, the negative button becomes a clear button backed
        // by IntroCountryResetListener. In every other case it is a plain cancel.
        if (select == 0 && frag.userData.IntroCountryMark != null && frag.userData.IntroCountryMark.length() > 0) {
            builder.setNegativeButton(R.string.btn_clear, new IntroCountryResetListener(frag));
        } else {
            builder.setNegativeButton(R.string.btn_cancel, new DismissDialogListener(frag));
        }
        AlertDialog builderDialog = builder.create();
        // show is skipped while the host activity is finishing, because Android refuses to add a
        // dialog window to an activity that is going away.
        if (!frag.getActivity().isFinishing()) {
            builderDialog.show();
        }
        // An AlertDialog window carries these two flags by default, and they keep the soft
        // keyboard away from views in its custom layout. Clearing them and asking for
        // SOFT_INPUT_STATE_VISIBLE lets text input inside the dialog receive the keyboard.
        builderDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        builderDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    /**
     * Enables or disables the six introducer inputs together. Their titles turn dark red when
     * enabled and gray when disabled, and the nationality value switches between black and gray.
     * It touches only page-0 views, so it is meant for step 0 only.
     */
    public final void setIntroducerEnabled(boolean isEnabled) {
        introducerNameEdit.setEnabled(isEnabled);
        introducerNationalityText.setEnabled(isEnabled);
        introducerPhoneAreaEdit.setEnabled(isEnabled);
        introducerPhoneEdit.setEnabled(isEnabled);
        introducerAccountEdit.setEnabled(isEnabled);
        introducerAddrEdit.setEnabled(isEnabled);
        if (isEnabled) {
            introducerNameTitleText.setTextColor(getResources().getColor(R.color.dark_red));
            introducerNationalityTitleText.setTextColor(getResources().getColor(R.color.dark_red));
            introducerNationalityText.setTextColor(getResources().getColor(R.color.black));
            introducerPhoneTitleText.setTextColor(getResources().getColor(R.color.dark_red));
            introducerAccountTitleText.setTextColor(getResources().getColor(R.color.dark_red));
            introducerAddrTitleText.setTextColor(getResources().getColor(R.color.dark_red));
        } else {
            introducerNameTitleText.setTextColor(getResources().getColor(R.color.gray));
            introducerNationalityTitleText.setTextColor(getResources().getColor(R.color.gray));
            introducerNationalityText.setTextColor(getResources().getColor(R.color.gray));
            introducerPhoneTitleText.setTextColor(getResources().getColor(R.color.gray));
            introducerAccountTitleText.setTextColor(getResources().getColor(R.color.gray));
            introducerAddrTitleText.setTextColor(getResources().getColor(R.color.gray));
        }
    }

    /**
     * Closes the tracked dialog if it is showing. dismiss can throw once the dialog's window is
     * gone, so any exception is only logged under the caller's label. finally sets the field to
     * null in every case, so a second call finds null and does nothing.
     */
    public final void dismissProgress(String eastIndexString) {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            logger.logInfo( "PresonalProfileFragment",  eastIndexString, "ProgressDialog.dismiss() Exception" + e.getMessage());
        } finally {
            progressDialog = null;
        }

    }

    /**
     * Asks the server for referrers linked to the account's OOID and posts any result to the
     * handler as message 8003. The body sets ProgramType query and Source GOA. The callback never
     * touches views; it only logs and posts messages.
     */
    public final void fetchRecommendPerson() {
        String csPath = "/Common/Marketing/GetEncryptIDNO";

        String callPath = config.getBaseUrl() + "Gateway/GatewayText.ashx" ;
        EddaInputData sendOnlineStatusData = new EddaInputData();
        sendOnlineStatusData.Program = csPath;
        sendOnlineStatusData.ProgramType = "query";
        sendOnlineStatusData.IDNO = GarsaRexAccount.getInstance().getOOID();
        sendOnlineStatusData.ClientIP = config.getLocalIp();
        sendOnlineStatusData.Source = "GOA";
        String sendBody = StringHelpers.eddaDataToJson(sendOnlineStatusData);

        // buildRecord prepares a post request to the base URL's GatewayText.ashx with this body.
        // useBig5 is then switched on for this request only.
        HttpRequest request = StringHelpers.buildRecord("PresonalProfileFragment", callPath, sendBody);
        request.useBig5 = true;
        request.stringCallback = new HttpRequest.StringCallback() {
            @Override
            public void onStringResult(long id, String strData) {
                // prefixMessage stays null on success and for code 001. Any other code or a null
                // body sets it, and the block at the end logs it together with the request body.
                String prefixMessage = null;
                if (strData != null) {
                    try {
                        Gson gson = new Gson();
                        RecommendOutputData datas = gson.fromJson(strData, RecommendOutputData.class);
                        // A body that fails to parse, or a null Code, throws into the catch below.
                        // The exception is logged and no message is sent, so the page keeps
                        // whatever referrer it already shows.
                        if (datas.Code.equals("000")) {
                            RecommendPersonData recommendPersonData;
                            ArrayList<RecommendPersonData> recommendPersonDataArrayList = new ArrayList<>();
                            for (RecommendOutputData.RecommendData recommendData : datas.datas) {
                                recommendPersonData = new RecommendPersonData();
                                recommendPersonData.RecoName = recommendData.RecoName;
                                recommendPersonData.EncryptIDNO = recommendData.EncryptIDNO;
                                recommendPersonDataArrayList.add(recommendPersonData);
                            }

                            // sendMessage moves the list onto the handler's thread, where case
                            // 8003 updates the views.
                            handler.sendMessage(handler.obtainMessage(8003, recommendPersonDataArrayList));
                        } else if (datas.Code.equals("001")) {
                            logger.logInfo("PresonalProfileFragment", "getRecommendPerson", "推薦人查詢" + datas.Message);
                        } else {
                           prefixMessage = "推薦人查詢失敗：";
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        logger.logInfo("PresonalProfileFragment", "getRecommendPerson", "error message:" + e);
                    }
                } else {
                    prefixMessage = "推薦人查詢失敗 strData == null";
                }
                // Failure logging uses the same tag for both failure kinds and appends the body
                // that was sent.
                if (prefixMessage != null) {
                    logger.logInfo("PresonalProfileFragment",  "HttpRequest fail", StringHelpers.newBuilderWithTriple("error message:", prefixMessage, ", params:").append(sendBody).toString());
                }
            }
        };
        request.start();


    }

    /**
     * Copies stored data into the widgets of the current step. On pages 1 and 2 it also writes
     * defaults back for unset fields, for example RefundTicket becomes 0. At the end of page 0 it
     * starts fetchRecommendPerson.
     */
    public void fillFormFromData() {
        switch (step) {
            case 0:/*開戶首頁*/
                if (userData.name != null && !(userData.name.isEmpty())) {
                    nameEdit.setText((userData.name));
                }
                if (openAccount.GetOCRID() != null) {
                    if (!openAccount.GetOCRID().equals("")) {
                        idEdit.setText((openAccount.GetOCRID()));
                    } else if (openAccount.getOOID() != null) {
                        idEdit.setText(openAccount.getOOID());
                    }
                } else if (openAccount.getOOID() != null) {
                    idEdit.setText(openAccount.getOOID());
                }
                // The id field is read-only. Its value comes only from GetOCRID or getOOID as
                // chosen above.
                idEdit.setEnabled(false);

                // The second character of getOOID decides the gender. 1 checks the first button
                // and stores 1, 2 checks the second and stores 2, and both buttons are then
                // locked. Any other character leaves the group untouched and editable. An id
                // shorter than two characters makes substring throw.
                if (openAccount.getOOID() != null) {
                    String genderCode = openAccount.getOOID().substring(1, 2); // 男 或 女
                    if (genderCode.equals("1") || genderCode.equals("2")) {
                        if (genderCode.equals("1")) {
                            RadioButton maleButton = (RadioButton) sexRadioGroup.getChildAt(0);
                            maleButton.setChecked(true);
                            userData.gender = "1";
                        } else {
                            RadioButton femaleButton = (RadioButton) sexRadioGroup.getChildAt(1);
                            femaleButton.setChecked(true);
                            userData.gender = "2";
                        }
                        ((RadioButton) sexRadioGroup.getChildAt(0)).setEnabled(false);
                        ((RadioButton) sexRadioGroup.getChildAt(1)).setEnabled(false);
                    }
                } else {
                    // Without an id, the stored code is mapped to a button position: 0 goes to
                    // position 2, 1 to 0, and 2 to 1, so the layout order is code 1, code 2, then
                    // code 0. The code must be numeric text, and -1 leaves the group unchecked.
                    if (userData.gender != null && !userData.gender.trim().equals("")) {
                        int gender = Integer.valueOf(userData.gender);
                        if (gender != -1) {
                            if (gender == 0) { // 法人
                                gender = 2;
                            } else if (gender == 1) { // 男
                                gender = 0;
                            } else if (gender == 2) { // 女
                                gender = 1;
                            }
                            ((RadioButton) sexRadioGroup.getChildAt(gender)).setChecked(true);
                        }
                    }
                }

                String yearStr = null;
                String monthStr = null;
                String dayStr = null;
                // The birthday is stored as year/month/day. A year above 1911 is reduced by 1911
                // before display, so 1990/05/20 shows as 79/05/20, while 79/05/20 is shown as
                // stored. Fewer than three parts, or a year that is not a number, leaves the label
                // unchanged.
                if (userData.birthday != null && !userData.birthday.equals("")) {
                    String[] dds = userData.birthday.split("/");

                    if (dds.length >= 3) {
                        try {
                            int year = Integer.valueOf(dds[0].trim());
                            if (year > 1911) {
                                year -= 1911;
                            }
                            yearStr = String.valueOf(year);
                            monthStr = dds[1];
                            dayStr = dds[2];
                        } catch (Exception e) {
                        }
                    }
                }
                if (yearStr != null) {
                    birthdayText.setText((yearStr + "/" + monthStr + "/" + dayStr));
                }

                // Unlike the neighbouring fields, this one is set without a null check. A null
                // phone simply leaves the field empty.
                cellPhoneEdit.setText(openAccount.getOOPhone());

                // (02)2345678 splits into area 02 and number 2345678; the substring starts at
                // index 1 to drop the opening bracket. 02-2345678 gives the same split at the
                // dash. Any other text goes whole into the number field, and a parsing exception
                // is only printed.
                if (userData.tel2 != null && !userData.tel2.equals("")) {
                    try {
                        if (userData.tel2.contains(")")) {
                            homePhoneAreaEdit.setText((userData.tel2.substring(1, userData.tel2.indexOf(")"))));
                            homePhoneEdit.setText((userData.tel2.substring(userData.tel2.indexOf(")") + 1, userData.tel2.length())));
                        } else if (userData.tel2.contains("-")) {
                            homePhoneAreaEdit.setText((userData.tel2.substring(0, userData.tel2.indexOf("-"))));
                            homePhoneEdit.setText((userData.tel2.substring(userData.tel2.indexOf("-") + 1, userData.tel2.length())));
                        } else {
                            homePhoneEdit.setText((userData.tel2));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (userData.email != null && !userData.email.isEmpty()) {
                    emailEdit.setText((userData.email));
                }

                if (userData.fbacno != null && !userData.fbacno.isEmpty()) {
                    fbEdit.setText((userData.fbacno));
                }

                if (userData.lineacno != null && !userData.lineacno.isEmpty()) {
                    lineEdit.setText((userData.lineacno));
                }

                // The USA group is reset to radioButton5 on every fill of page 0, whatever was
                // checked before.
                RadioButton USAradioButton = (RadioButton) usaRadioGroup.findViewById(R.id.radioButton5);
                USAradioButton.setChecked(true);

                if (userData.ConFatcaAmericanOther != null && !userData.ConFatcaAmericanOther.isEmpty()) {
                    whyNotAmericanEdit.setText((userData.ConFatcaAmericanOther));
                }

                if (userData.nativeaddr != null && !userData.nativeaddr.isEmpty()) {
                    residenceAddressEdit.setText((userData.nativeaddr));
                }
                if (userData.nativezip != null && !userData.nativezip.isEmpty()) {
                    residenceNoEdit.setText((userData.nativezip));
                }

                // The box starts checked only when the residence address is non-empty, equals
                // mailaddr, and the residence zip is non-null and equals mailzip. For example,
                // equal addresses with zips 100 and 106 leave it unchecked.
                if (userData.nativeaddr != null && !userData.nativeaddr.isEmpty() && userData.nativeaddr.equals(userData.mailaddr) && userData.nativezip != null && userData.nativezip.equals(userData.mailzip)) {
                    sameAddressCheckBox.setChecked(true);
                } else {
                    sameAddressCheckBox.setChecked(false);
                }
                // setChecked above does not fire the box's click listener, so the copy in
                // checkBoxListener does not run here. The mailing fields are filled from their own
                // stored values.
                if (userData.mailaddr != null && !userData.mailaddr.isEmpty()) {
                    communicationAddressEdit.setText((userData.mailaddr));
                }
                if (userData.mailzip != null && !userData.mailzip.isEmpty()) {
                    communicationNoEdit.setText((userData.mailzip));
                }

                // The occupation and position labels are filled only when both lists are known.
                // Otherwise they keep their placeholder, and messages 9006 and 9007 can restore
                // them once the lists are in.
                if (occupationList != null && positionList != null) {
                    if (userData.occupation != null && !userData.occupation.isEmpty()) {
                        // With code 22 and a non-null other text, the label is the key, a
                        // full-width colon and the text. Otherwise it is the key alone, or the
                        // placeholder when the code is not in the list.
                        if (userData.occupationother != null && userData.occupation.equals("22")) {
                            String occupations = occupationList.getKeyByValue(userData.occupation) + "："+userData.occupationother;
                            occupationText.setText((occupations));
                        } else if (occupationList.getKeyByValue(userData.occupation) != null) {
                            occupationText.setText((occupationList.getKeyByValue(userData.occupation)));
                        } else {
                            occupationText.setText(("請選擇"));
                        }
                    } else {
                        occupationText.setText(("請選擇"));
                    }

                    // An empty or null POSIT_KIND shows the placeholder. A stored code is shown as
                    // the key positionList returns for it.
                    if (userData.POSIT_KIND != null && !userData.POSIT_KIND.isEmpty()) {
                        officePostText.setText((positionList.getKeyByValue(userData.POSIT_KIND)));
                    } else {
                        officePostText.setText(("請選擇"));
                    }
                }

                if (userData.officename != null && !userData.officename.isEmpty()) {
                    companyEdit.setText((userData.officename));
                }
                if (userData.officepost != null && !userData.officepost.isEmpty()) {
                    titlesEdit.setText((userData.officepost));
                }
                if (userData.officeaddr != null && !userData.officeaddr.isEmpty()) {
                    companyAddressEdit.setText((userData.officeaddr));
                }

                // The company number may end in an extension after #. (02)2345678#123 gives area
                // 02, number 2345678 and extension 123. 02-2345678#123 splits at the dash instead,
                // and 2345678#123 gives only number and extension. The # counts only after the
                // first character, since the test is indexOf greater than 0.
                if (userData.officetel != null && !userData.officetel.equals("")) {
                    try {
                        if (userData.officetel.indexOf("#") > 0) {
                            if (userData.officetel.contains(")")) {
                                companyPhoneAreaEdit.setText((userData.officetel.substring(
                                        1, userData.officetel.indexOf(")"))));
                                companyPhoneEdit.setText((userData.officetel
                                        .substring(userData.officetel.indexOf(")") + 1,
                                                userData.officetel.indexOf("#"))));
                                companyPhoneExtensionEdit.setText((userData.officetel
                                        .substring(userData.officetel.indexOf("#") + 1,
                                                userData.officetel.length())));
                            } else if (userData.officetel.contains("-")) {
                                companyPhoneAreaEdit.setText((userData.officetel.substring(
                                        0, userData.officetel.indexOf("-"))));
                                companyPhoneEdit.setText((userData.officetel.substring(
                                        userData.officetel.indexOf("-") + 1,
                                        userData.officetel.indexOf("#"))));
                                companyPhoneExtensionEdit.setText((userData.officetel
                                        .substring(userData.officetel.indexOf("#") + 1,
                                                userData.officetel.length())));
                            } else {
                                companyPhoneEdit.setText((userData.officetel.substring(0,
                                        userData.officetel.indexOf("#"))));
                                companyPhoneExtensionEdit.setText((userData.officetel
                                        .substring(userData.officetel.indexOf("#") + 1,
                                                userData.officetel.length())));
                            }
                        } else {
                            if (userData.officetel.contains(")")) {
                                companyPhoneAreaEdit.setText((userData.officetel.substring(
                                        1, userData.officetel.indexOf(")"))));
                                companyPhoneEdit.setText((userData.officetel
                                        .substring(userData.officetel.indexOf(")") + 1,
                                                userData.officetel.length())));
                            } else if (userData.officetel.contains("-")) {
                                companyPhoneAreaEdit.setText((userData.officetel.substring(
                                        0, userData.officetel.indexOf("-"))));
                                companyPhoneEdit.setText((userData.officetel.substring(
                                        userData.officetel.indexOf("-") + 1,
                                        userData.officetel.length())));
                            } else {
                                companyPhoneEdit.setText((userData.officetel));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                if (userData.urgentcontact != null && !userData.urgentcontact.isEmpty()) {
                    emergencyNameEdit.setText((userData.urgentcontact));
                }
                if (userData.urgentcontactmobile != null
                        && !userData.urgentcontactmobile.isEmpty()) {
                    emergencyCellPhoneEdit.setText((userData.urgentcontactmobile));
                }
                // Same area and number split as the home phone, applied to the emergency contact's
                // home number but without a surrounding try.
                if (userData.urgentcontacttel != null && !userData.urgentcontacttel.equals("")) {
                    if (userData.urgentcontacttel.contains(")")) {
                        emergencyHomePhoneAreaEdit.setText((userData.urgentcontacttel
                                .substring(1, userData.urgentcontacttel.indexOf(")"))));
                        emergencyHomePhoneEdit.setText((userData.urgentcontacttel
                                .substring(userData.urgentcontacttel.indexOf(")") + 1,
                                        userData.urgentcontacttel.length())));
                    } else if (userData.urgentcontacttel.contains("-")) {
                        emergencyHomePhoneAreaEdit.setText((userData.urgentcontacttel
                                .substring(0, userData.urgentcontacttel.indexOf("-"))));
                        emergencyHomePhoneEdit.setText((userData.urgentcontacttel
                                .substring(userData.urgentcontacttel.indexOf("-") + 1,
                                        userData.urgentcontacttel.length())));
                    } else {
                        emergencyHomePhoneEdit.setText((userData.urgentcontacttel));
                    }
                }
                // Same extension rules as the company phone, applied to the emergency contact's
                // office number and its three fields.
                if (userData.urgentcontactofficetel != null
                        && !userData.urgentcontactofficetel.equals("")) {
                    if (userData.urgentcontactofficetel.indexOf("#") > 0) {
                        if (userData.urgentcontactofficetel.contains(")")) {
                            emergencyCompanyPhoneAreaEdit.setText((
                                    userData.urgentcontactofficetel.substring(1,
                                            userData.urgentcontactofficetel.indexOf(")"))));
                            emergencyCompanyPhoneEdit.setText((userData.urgentcontactofficetel
                                    .substring(
                                            userData.urgentcontactofficetel.indexOf(")") + 1,
                                            userData.urgentcontactofficetel.indexOf("#"))));
                            emergencyCompanyPhoneExtensionEdit.setText((
                                    userData.urgentcontactofficetel.substring(
                                            userData.urgentcontactofficetel.indexOf("#") + 1,
                                            userData.urgentcontactofficetel.length())));
                        } else if (userData.urgentcontactofficetel.contains("-")) {
                            emergencyCompanyPhoneAreaEdit.setText((
                                    userData.urgentcontactofficetel.substring(0,
                                            userData.urgentcontactofficetel.indexOf("-"))));
                            emergencyCompanyPhoneEdit.setText((userData.urgentcontactofficetel
                                    .substring(
                                            userData.urgentcontactofficetel.indexOf("-") + 1,
                                            userData.urgentcontactofficetel.indexOf("#"))));
                            emergencyCompanyPhoneExtensionEdit.setText((
                                    userData.urgentcontactofficetel.substring(
                                            userData.urgentcontactofficetel.indexOf("#") + 1,
                                            userData.urgentcontactofficetel.length())));
                        } else {
                            emergencyCompanyPhoneEdit.setText((userData.urgentcontactofficetel
                                    .substring(0, userData.urgentcontactofficetel.indexOf("#"))));
                            emergencyCompanyPhoneExtensionEdit.setText((
                                    userData.urgentcontactofficetel.substring(
                                            userData.urgentcontactofficetel.indexOf("#") + 1,
                                            userData.urgentcontactofficetel.length())));
                        }
                    } else {
                        if (userData.urgentcontactofficetel.contains(")")) {
                            emergencyCompanyPhoneAreaEdit.setText((
                                    userData.urgentcontactofficetel.substring(1,
                                            userData.urgentcontactofficetel.indexOf(")"))));
                            emergencyCompanyPhoneEdit.setText((userData.urgentcontactofficetel
                                    .substring(
                                            userData.urgentcontactofficetel.indexOf(")") + 1,
                                            userData.urgentcontactofficetel.length())));
                        } else if (userData.urgentcontactofficetel.contains("-")) {
                            emergencyCompanyPhoneAreaEdit.setText((
                                    userData.urgentcontactofficetel.substring(0,
                                            userData.urgentcontactofficetel.indexOf("-"))));
                            emergencyCompanyPhoneEdit.setText((userData.urgentcontactofficetel
                                    .substring(
                                            userData.urgentcontactofficetel.indexOf("-") + 1,
                                            userData.urgentcontactofficetel.length())));
                        } else {
                            emergencyCompanyPhoneEdit.setText((userData.urgentcontactofficetel));
                        }
                    }
                }

                // A non-empty IntroName alone decides that there is an introducer. The have button
                // is checked and the inputs enabled; otherwise the second button is checked and
                // the inputs disabled. The nationality text is set only when countryList is
                // already known.
                if (userData.IntroName != null
                        && userData.IntroName.length() > 0) {
                    introducerNameEdit.setText((userData.IntroName));
                    introducerPhoneAreaEdit.setText((userData.IntroTelCode));
                    introducerPhoneEdit.setText((userData.IntroTel));
                    introducerAccountEdit.setText((userData.IntroAcno));
                    introducerAddrEdit.setText((userData.IntroAddr));
                    if (countryList != null) {
                        if (userData.IntroCountryName != null && !userData.IntroCountryName.isEmpty()) {
                            introducerNationalityText.setText(userData.IntroCountryName);
                        } else {
                            introducerNationalityText.setText("請選擇");
                        }
                    }
                    RadioButton radioButton = (RadioButton) introducerRadioGroup.getChildAt(0);
                    radioButton.setChecked(true);
                    setIntroducerEnabled(true);
                } else {
                    RadioButton radioButton = (RadioButton) introducerRadioGroup.getChildAt(1);
                    radioButton.setChecked(true);
                    setIntroducerEnabled(false);
                }

                // The referrer row is shown only when both the name and the value are stored.
                if (recommendInfo.title != null && !recommendInfo.title.isEmpty()) {
                    if (recommendInfo.value != null && !recommendInfo.value.isEmpty()) {
                        recommendLayout.setVisibility(View.VISIBLE);
                        recommendNameText.setText(recommendInfo.title);
                        recommendEdit.setText(recommendInfo.value);
                    }
                }
                // Queries referrers on every page-0 fill. A non-empty reply replaces and locks the
                // referrer fields through message 8003.
                fetchRecommendPerson();
                break;
            case 1:/*徵信資料*/
                // Each question is set from creditData. An unset or unrecognised answer falls back
                // to the default button, and that default is written into creditData, so the
                // confirm page and the submission see a value even if the user never touches the
                // group.
                if (creditData.RefundTicket != null && creditData.RefundTicket.equals("1")) {
                    refundRadioGroup.check(R.id.oopening_investment_refundRecord_radioButton_have);
                } else {
                    creditData.RefundTicket = "0";
                    refundRadioGroup.check(R.id.oopening_investment_refundRecord_radioButton_none);
                }

                // A non-empty OpenReason must be numeric text. Codes other than 1 to 3 leave the
                // group unchecked, and only code 3 shows and restores the free-text reason.
                if (creditData.OpenReason != null && !creditData.OpenReason.equals("")) {
                    int openReason = Integer.valueOf(creditData.OpenReason);
                    switch (openReason) {
                        case 1:
                            openReasonRadioGroup.check(R.id.oopening_investment_openReason_radioButton_invest);
                            break;
                        case 2:
                            openReasonRadioGroup.check(R.id.oopening_investment_openReason_radioButton_fund);
                            break;
                        case 3:
                            openReasonRadioGroup.check(R.id.oopening_investment_openReason_radioButton_other);
                            openReasonOtherEdit.setVisibility(View.VISIBLE);
                            if (openReasonOtherEdit.getText() != null) {
                                openReasonOtherEdit.setText(creditData.OpenReason_Other);
                            }
                            break;
                        default:
                            break;
                    }
                } else {
                    creditData.OpenReason = "1";
                    openReasonRadioGroup.check(R.id.oopening_investment_openReason_radioButton_invest);
                }

                // With another account on record, the block is shown and all five inputs come back
                // from creditData. Otherwise OtherAccount is set to 0 and the block is hidden.
                if (creditData.OtherAccount != null && creditData.OtherAccount.equals("1")) {
                    brokerageRadioGroup.check(R.id.oopening_investment_hasBrokerage_radioButton_have);
                    brokerageLayout.setVisibility(View.VISIBLE);
                    brokerageNumEdit.setText((creditData.OtherAccountNum));
                    brokerageNameEdit.setText((creditData.OtherAccountName));
                    brokerageAccountEdit.setText((creditData.OtherAccountACNO));
                    brokerageName2Edit.setText((creditData.OtherAccountName2));
                    brokerageAccount2Edit.setText((creditData.OtherAccountACNO2));
                } else {
                    creditData.OtherAccount = "0";
                    brokerageRadioGroup.check(R.id.oopening_investment_hasBrokerage_radioButton_none);
                    brokerageLayout.setVisibility(View.GONE);
                }

                // The insider type group is visible only when CreSecInside is 1. Without it, both
                // codes are forced to 0 and the type group is checked on self but hidden.
                if (creditData.CreSecInside != null && creditData.CreSecInside.equals("1")) {
                    insiderRadioGroup.check(R.id.oopening_investment_isInsider_radioButton_Y);
                    insiderTypeRadioGroup.setVisibility(View.VISIBLE);
                    if (creditData.CreSecInsideWho != null && creditData.CreSecInsideWho.equals("1")) {
                        insiderTypeRadioGroup.check(R.id.oopening_investment_Insider_radioButton_LegalRepresentative);
                    } else {
                        insiderTypeRadioGroup.check(R.id.oopening_investment_Insider_radioButton_self);
                        creditData.CreSecInsideWho = "0";
                    }
                } else {
                    insiderRadioGroup.check(R.id.oopening_investment_isInsider_radioButton_N);
                    insiderTypeRadioGroup.check(R.id.oopening_investment_Insider_radioButton_self);
                    insiderTypeRadioGroup.setVisibility(View.GONE);
                    creditData.CreSecInside = "0";
                    creditData.CreSecInsideWho = "0";
                }

                // These four are set again whatever OtherAccount is, so stored names and numbers
                // are put back even into the hidden block.
                brokerageNameEdit.setText((creditData.OtherAccountName));
                brokerageName2Edit.setText((creditData.OtherAccountName2));
                brokerageAccountEdit.setText((creditData.OtherAccountACNO));
                brokerageAccount2Edit.setText((creditData.OtherAccountACNO2));

                // The typed day-limit amount is restored whether or not the spinner later selects
                // the matching entry.
                dayLimitOtherEdit.setText((creditData.CreInvestStockamtOther));

                /*銀行存款*/
                if (creditData.IsChattlesBank != null && creditData.IsChattlesBank.equals("1")) {
                    depositCheckBox.setChecked(true);
                }
                /*定期存單*/
                if (creditData.IsChattlesDeposit != null && creditData.IsChattlesDeposit.equals("1")) {
                    fixedDepositCheckBox.setChecked(true);
                }
                /*有價證券持有證明*/
                if (creditData.IsChattlesStock != null && creditData.IsChattlesStock.equals("1")) {
                    securitiesCheckBox.setChecked(true);
                }

                /*其它*/
                if (creditData.IsChattlesOther != null && creditData.IsChattlesOther.equals("1")) {
                    // The other box is checked and its text field enabled only when stored as 1,
                    // and the stored content is then put back. Otherwise the text field stays
                    // disabled.
                    otherCheckBox.setChecked(true);
                    otherPropertyEdit.setEnabled(true);

                    if (!creditData.IsChattlesOther.isEmpty()) {
                        otherPropertyEdit.setText((creditData.IsChattlesOtherContent));
                    }
                } else {
                    otherPropertyEdit.setEnabled(false);
                }

                // The agree box and the next button follow the open status. At 2 or below both
                // start off; above 2 both start on, so a later visit does not ask for agreement
                // again.
                if (GarsaRexAccount.getInstance().GetOpenStatus() <= 2) {
                    agreeCheckBox.setChecked(false);
                    nextButton.setEnabled(false);
                } else {
                    agreeCheckBox.setChecked(true);
                    nextButton.setEnabled(true);
                }

                // With real estate on record, both layouts are shown and the address restored.
                // Otherwise IsRealty is set to 0; the layouts keep the visibility the layout file
                // gives them.
                if (creditData.IsRealty != null && creditData.IsRealty.equals("1")) {
                    realEstateRadioGroup.check(R.id.oopening_investment_realEstate_radioButton_Y);
                    realEstateAddressLayout.setVisibility(View.VISIBLE);
                    realEstateDetailLayout.setVisibility(View.VISIBLE);
                    if (creditData.IsRealtyAddr != null) {
                        realEstateAddressEdit.setText((creditData.IsRealtyAddr));
                    }
                } else {
                    realEstateRadioGroup.check(R.id.oopening_investment_realEstate_radioButton_N);
                    creditData.IsRealty = "0";
                }
                // When unset, transfer defaults to the N button with code 1, and the amount
                // question defaults to no, with the amount field disabled and the stored amount
                // empty.
                if (creditData.IsCopOpenRealtyTransfer != null && creditData.IsCopOpenRealtyTransfer.equals("0")) {
                    realEstateTransferRadioGroup.check(R.id.oopening_investment_realEstateTransfer_radioButton_Y);
                } else {
                    realEstateTransferRadioGroup.check(R.id.oopening_investment_realEstateTransfer_radioButton_N);
                    creditData.IsCopOpenRealtyTransfer = "1";
                }
                if (creditData.IsCopOpenRealty != null && creditData.IsCopOpenRealty.equals("1")) {
                    realEstateRightRadioGroup.check(R.id.oopening_investment_realEstateRight_radioButton_Y);
                    realEstateValueEdit.setEnabled(true);
                    if (creditData.IsCopOpenRealtyAmout != null && !creditData.IsCopOpenRealtyAmout.isEmpty()) {
                        realEstateValueEdit.setText((creditData.IsCopOpenRealtyAmout));
                    } else {
                        creditData.IsCopOpenRealtyAmout = "";
                    }
                } else {
                    realEstateRightRadioGroup.check(R.id.oopening_investment_realEstateRight_radioButton_N);
                    realEstateValueEdit.setEnabled(false);
                    creditData.IsCopOpenRealty = "0";
                    creditData.IsCopOpenRealtyAmout = "";
                }

                break;
            // Builds the read-only summary from stored codes, and expects pages 0 and 1 to have
            // set every one of them. Gender, CreSecInside, CreSecInsideWho, IsRealty, education,
            // marrystatus and urgentcontactrelation are read without null checks, and each spinner
            // code is looked up with indexOf, whose -1 makes get throw.
            case 2:/*確認頁*/
                confirmNameText.setText((userData.name));
                confirmIdText.setText((openAccount.getOOID()));
                // Codes 0, 1 and 2 map to the three labels. Any other code shows an empty string.
                String genderString = "";
                String genderCode = userData.gender; // 男 或 女
                if (genderCode.equals("0")) {
                    genderString = "法人";
                } else if (genderCode.equals("1")) {
                    genderString = "男";
                } else if (genderCode.equals("2")) {
                    genderString = "女";
                } else {
                    genderString = "";
                }

                confirmSexText.setText((genderString));

                confirmBirthdayText.setText((userData.birthday));
                confirmCellPhoneText.setText((openAccount.getOOPhone()));
                confirmHomePhoneText.setText((userData.tel2));
                confirmEmailText.setText((userData.email));
                confirmFacebookText.setText((userData.fbacno));
                confirmLineText.setText((userData.lineacno));

                confirmWhyNotAmericanText.setText((userData.ConFatcaAmericanOther));

                // Zip and address are joined with a single space, for example 100 and the street
                // text become 100 followed by the street.
                confirmResidenceAddressText.setText((userData.nativezip
                        + " " + userData.nativeaddr));

                confirmCommunicationAddressText.setText((userData.mailzip
                        + " " + userData.mailaddr));
                // The occupation line uses the same key and colon rule as page 0. It stays empty
                // while occupationList is null or the code is unknown.
                if ((userData.occupation != null) && (occupationList != null)) {
                    String key = occupationList.getKeyByValue(userData.occupation);
                    if (key != null) {
                        if (userData.occupation.equals("22")) {
                            if (userData.occupationother != null && userData.occupationother.length() > 0) {
                                key = StringHelpers.newBuilderWithPair(key, "：").append(userData.occupationother).toString();
                            }
                        }
                        confirmJobText.setText((key));
                    }
                }
                if ((positionList != null)) {
                    if (positionList.getKeyByValue(userData.POSIT_KIND) != null) {
                        confirmOfficePostText.setText((positionList.getKeyByValue(userData.POSIT_KIND)));
                    }
                }

                confirmCompanyText.setText((userData.officename));
                confirmTitlesText.setText((userData.officepost));
                confirmCompanyPhoneText.setText((userData.officetel));
                confirmCompanyAddressText.setText((userData.officeaddr));
                confirmEmergencyNameText.setText((userData.urgentcontact));
                confirmEmergencyHomePhoneText.setText((userData.urgentcontacttel));
                confirmEmergencyCellPhoneText.setText((userData.urgentcontactmobile));
                confirmEmergencyCompanyPhoneText
                        .setText((userData.urgentcontactofficetel));

                // The summary reports an introducer only when name, country name, phone area and
                // phone are all non-empty. Page 0 looks at IntroName alone.
                if (userData.IntroName != null && userData.IntroName.length() > 0
                        && userData.IntroCountryName != null && userData.IntroCountryName.length() > 0
                        && userData.IntroTelCode != null && userData.IntroTelCode.length() > 0
                        && userData.IntroTel != null && userData.IntroTel.length() > 0) {
                    confirmIntroducerHaveText.setText(("有"));
                    confirmIntroducerNameText.setText((userData.IntroName));
                    confirmIntroducerNationalityText.setText(userData.IntroCountryName);
                    confirmIntroducerPhoneText.setText((userData.IntroTelCode + "-" + userData.IntroTel));
                    confirmIntroducerAccountText.setText((userData.IntroAcno));
                    confirmIntroducerAddrText.setText((userData.IntroAddr));
                } else {
                    confirmIntroducerHaveText.setText(("無"));
                }

                if (creditData.RefundTicket != null && !creditData.RefundTicket.equals("")) {
                    confirmRefundRecordText.setText(((creditData.RefundTicket.equals("1") ? "是" : "否")));
                }

                if (recommendInfo.title != null && !recommendInfo.title.isEmpty()) {
                    confirmRecommendNameText.setText((recommendInfo.title));
                }

                // Codes 2 and 3 have their own text, and 1 or any other number falls to the
                // default label. For code 3, a non-empty typed reason replaces the generic label.
                if (creditData.OpenReason != null && !creditData.OpenReason.equals("")) {
                    int openReason = Integer.valueOf(creditData.OpenReason);
                    switch (openReason) {
                        case 2:
                            confirmOpenReasonText.setText(("資金運用"));
                            break;
                        case 3:
                            if (creditData.OpenReason_Other != null && !creditData.OpenReason_Other.isEmpty()) {
                                confirmOpenReasonText.setText((creditData.OpenReason_Other));
                            } else {
                                confirmOpenReasonText.setText(("其他"));
                            }
                            break;
                        case 1:
                        default:
                            confirmOpenReasonText.setText(("長期投資"));
                            break;
                    }
                }

                // Without another account, all five title views and five value views are hidden.
                // With one, they are shown and the values filled, so a reused view never shows
                // stale rows.
                if (creditData.OtherAccount != null && !creditData.OtherAccount.equals("")) {
                    confirmBrokerageText.setText((creditData.OtherAccount.equals("1") ? "有" : "無"));
                    if (!creditData.OtherAccount.equals("1")) {
                        TextView txtBrokerageNumTitle = (TextView) rootView.findViewById(R.id.oopening_confirm_txtTitle_hasBrokerageNum);
                        txtBrokerageNumTitle.setVisibility(View.GONE);
                        TextView txtBrokerageName = (TextView) rootView.findViewById(R.id.oopening_confirm_txtTitle_hasBrokerageName);
                        txtBrokerageName.setVisibility(View.GONE);
                        TextView txtBrokerageAccountTitle = (TextView) rootView.findViewById(R.id.oopening_confirm_txtTitle_hasBrokerageAccount);
                        txtBrokerageAccountTitle.setVisibility(View.GONE);
                        rootView.findViewById(R.id.oopening_confirm_txtTitle_hasBrokerageName_2).setVisibility(View.GONE);
                        rootView.findViewById(R.id.oopening_confirm_txtTitle_hasBrokerageAccount_2).setVisibility(View.GONE);

                        confirmBrokerageNumText.setVisibility(View.GONE);
                        confirmBrokerageNameText.setVisibility(View.GONE);
                        confirmBrokerageAccountText.setVisibility(View.GONE);
                        confirmBrokerageName2Text.setVisibility(View.GONE);
                        confirmBrokerageAccount2Text.setVisibility(View.GONE);

                    } else {
                        TextView txtBrokerageNumTitle = (TextView) rootView.findViewById(R.id.oopening_confirm_txtTitle_hasBrokerageNum);
                        txtBrokerageNumTitle.setVisibility(View.VISIBLE);
                        TextView txtBrokerageName = (TextView) rootView.findViewById(R.id.oopening_confirm_txtTitle_hasBrokerageName);
                        txtBrokerageName.setVisibility(View.VISIBLE);
                        TextView txtBrokerageAccountTitle = (TextView) rootView.findViewById(R.id.oopening_confirm_txtTitle_hasBrokerageAccount);
                        txtBrokerageAccountTitle.setVisibility(View.VISIBLE);
                        rootView.findViewById(R.id.oopening_confirm_txtTitle_hasBrokerageName_2).setVisibility(View.VISIBLE);
                        rootView.findViewById(R.id.oopening_confirm_txtTitle_hasBrokerageAccount_2).setVisibility(View.VISIBLE);

                        confirmBrokerageNumText.setVisibility(View.VISIBLE);
                        confirmBrokerageNameText.setVisibility(View.VISIBLE);
                        confirmBrokerageAccountText.setVisibility(View.VISIBLE);
                        confirmBrokerageName2Text.setVisibility(View.VISIBLE);
                        confirmBrokerageAccount2Text.setVisibility(View.VISIBLE);

                        confirmBrokerageNumText.setText((creditData.OtherAccountNum));
                        confirmBrokerageNameText.setText((creditData.OtherAccountName));
                        confirmBrokerageAccountText.setText((creditData.OtherAccountACNO));
                        confirmBrokerageName2Text.setText((creditData.OtherAccountName2));
                        confirmBrokerageAccount2Text.setText((creditData.OtherAccountACNO2));

                    }
                }

                // When the answer is no, the type line is hidden. Its text is still set below in
                // both cases, with 0 meaning self.
                if (creditData.CreSecInside.equals("0")) {
                    confirmInsiderText.setText(("否"));
                    confirmInsiderTypeText.setVisibility(View.GONE);
                } else {
                    confirmInsiderText.setText(("是"));
                }
                confirmInsiderTypeText.setText((creditData.CreSecInsideWho.equals("0") ? "本人" : "法定代理人"));
                // Each code is turned into its name through the values list at the same index. For
                // example, IncomeYear at index 2 of incomeValues shows incomeNames entry 2.
                confirmIncomeText.setText((incomeNames.get(incomeValues.indexOf(creditData.IncomeYear))));
                confirmFamilyIncomeText.setText((familyIncomeNames.get(familyIncomeValues.indexOf(creditData.IncomeYearFamily))));
                confirmAssetsText.setText((assetsNames.get(assetsValues.indexOf(creditData.Assets))));
                confirmExperienceText.setText((experienceNames.get(experienceValues.indexOf(creditData.InvestYear))));
                confirmTermText.setText((investExperienceNames.get(investExperienceValues.indexOf(creditData.InvestTerm))));
                confirmFrequencyText.setText((frequencyNames.get(frequencyValues.indexOf(creditData.InvestRate))));
                confirmDayLimitText.setText((dayLimitNames.get(dayLimitValues.indexOf(creditData.CreInvestStockamt))));
                // When the chosen name is 其他, the typed amount is shown with 萬元 appended, so 50
                // gives 50萬元. Otherwise the extra line is hidden.
                if (dayLimitNames.get(dayLimitValues.indexOf(creditData.CreInvestStockamt)).equals("其他")) {
                    String dayLimitString = StringHelpers.buildTwoStrings(
                            new StringBuilder(), creditData.CreInvestStockamtOther, "萬元");
                    confirmDayLimitOtherText.setText((dayLimitString));
                    confirmDayLimitOtherText.setVisibility(View.VISIBLE);
                } else {
                    confirmDayLimitOtherText.setVisibility(View.GONE);
                }

                // Builds one line per checked property, each ending in a newline. A null flag adds
                // nothing and is stored back as 0.
                String moveString = "";
                if (creditData.IsChattlesBank != null) {
                    moveString = StringHelpers.newBuilderWith(moveString).append((creditData.IsChattlesBank.equals("1") ? "銀行存款\n" : "")).toString();
                } else {
                    creditData.IsChattlesBank = "0";
                }
                if (creditData.IsChattlesDeposit != null) {
                    moveString = StringHelpers.newBuilderWith(moveString).append((creditData.IsChattlesDeposit.equals("1") ? "定存單\n" : "")).toString();
                } else {
                    creditData.IsChattlesDeposit = "0";
                }
                if (creditData.IsChattlesStock != null) {
                    moveString = StringHelpers.newBuilderWith(moveString).append((creditData.IsChattlesStock.equals("1") ? "有價證券持有證明\n" : "")).toString();
                } else {
                    creditData.IsChattlesStock = "0";
                }
                if (creditData.IsChattlesOther != null) {
                    if (creditData.IsChattlesOther.equals("1")) {
                        confirmMovablePropertyOtherText.setVisibility(View.VISIBLE);
                    } else {
                        moveString = StringHelpers.concatTwo( moveString , "");
                    }
                } else {
                    creditData.IsChattlesOther = "0";
                }
                // Removes the trailing newline. With the bank and securities boxes checked, the
                // text is two lines and has no newline at the end. The other box adds no line
                // here; it only makes the separate other view visible.
                if (moveString.length() > 1) {
                    moveString = moveString.substring(0, moveString.length() - 1);
                }
                confirmMovablePropertyText.setText((moveString));
                confirmMovablePropertyOtherText.setText((creditData.IsChattlesOtherContent));

                // Stored codes are trimmed before the lookup, so a code with spaces around it
                // still matches here. setupSpinners compares them without trimming.
                confirmEducateText.setText((educateNames.get(educateValues.indexOf(userData.education.trim()))));
                confirmMarryText.setText((marryStatusNames.get(marryStatusValues.indexOf(userData.marrystatus.trim()))));
                confirmEmergencyRelationText.setText((relationNames.get(relationValues.indexOf(userData.urgentcontactrelation.trim()))));

                if (creditData.IsRealty != null && !creditData.IsRealty.equals("")) {
                    confirmRealEstateText.setText((creditData.IsRealty.equals("1") ? "有" : "無"));
                }

                // The address and both sub-answers are shown only when IsRealty is 1. The amount
                // and its unit view appear only when IsCopOpenRealty is also 1.
                if (creditData.IsRealty.equals("1")) {
                    confirmRealEstateAddressText.setText((creditData.IsRealtyAddr));
                    confirmRealEstateTransferText.setText((creditData.IsCopOpenRealtyTransfer.equals("0") ? "已轉移所有權或辦理中" : "未轉移所有權"));
                    if (creditData.IsCopOpenRealty.equals("1")) {
                        confirmRealEstateRightText.setText(("有"));
                        confirmRealEstateRightValueText.setText((creditData.IsCopOpenRealtyAmout));
                        rootView.findViewById(R.id.oopening_confirm_value_unit).setVisibility(View.VISIBLE);
                    } else {
                        confirmRealEstateRightText.setText(("無"));
                    }
                }
                break;
        }
    }

    /*重新附加此 fragment 以重建畫面*/
    public static void goToNextStep(AccountFormFragment frag) {
        // Uses frag.step as it stands; nothing here changes it. After step 0 the handler queues
        // 9002, and after step 1 it queues 9001, so the spinners of the rebuilt page are filled
        // again. Step 2 queues nothing. Detach and attach go in two transactions: in one, the
        // fragment manager sees no change and keeps the old step's view.
        FragmentTransaction ft = frag.getParentFragmentManager().beginTransaction();
        if (frag.step == ZERO) {
            ft.detach(frag);
            ft.commitNow();
            frag.getParentFragmentManager().beginTransaction().attach(frag).commitNow();

            // commitNow runs onCreateView before it returns, so by the time 9002 is handled the
            // new view's spinners are bound.
            frag.handler.sendMessage(frag.handler.obtainMessage(9002));
        } else if (frag.step == 1) {
            ft.detach(frag);
            ft.commitNow();
            frag.getParentFragmentManager().beginTransaction().attach(frag).commitNow();
            frag.handler.sendMessage(frag.handler.obtainMessage(9001));
        } else if (frag.step == 2) {
            ft.detach(frag);
            ft.commitNow();
            frag.getParentFragmentManager().beginTransaction().attach(frag).commitNow();
        }

    }

    /**
     * Receives the result of signing. On success it opens a waiting dialog and starts two
     * independent posts one after the other: customer data to BasicInfoUpdateCallback and credit
     * data to ContactInfoCallback. Both use the same sign and a plain text built by
     * appendAccountId with the suffix :CustData. Their replies can arrive in either order. On
     * failure it posts message 2001 with code 1 and the failure text followed by sign.
     */
    public void submitProfile(boolean isSigned, String sign) {
        // Any dialog left from the signing step is closed first, so the one opened below is the
        // only one tracked.
        dismissProgress("signFinish");
        if (isSigned) {
            progressDialog = ProgressDialog.show(getActivity(), "", "基本資料修改，請稍後...");
            /*profile*/
            String custDataUrl = config.getGatewayUrl(4);
            // Both request bodies take their data straight from the GarsaRexAccount singleton, not
            // from this fragment's cached fields.
            GarsaRexAccount openAccount = GarsaRexAccount.getInstance();
            EddaInputData sendCustData = new EddaInputData();
            sendCustData.Program = config.getEddaPath(4);
            sendCustData.ClientIP = config.getLocalIp();
            sendCustData.JsonData = openAccount.GetCustData();
            sendCustData.IDNO = openAccount.getOOID();
            sendCustData.plain = StringHelpers.appendAccountId(openAccount, new StringBuilder(), ":CustData");
            sendCustData.sign = sign;
            String custDataBody = StringHelpers.eddaDataToJson( sendCustData);

            HttpRequest request =
                    StringHelpers.createItemAfterCall(logger,
                            "PresonalProfileFragment", "setPersonalProfile",
                            "---基本資料更新 Request---", "PresonalProfileFragment");
            request.setPostRequest(custDataUrl, custDataBody);
            request.stringCallback = new BasicInfoUpdateCallback(this, custDataBody);
            request.start();

            /*profile credit*/
            String creditAuditUrl = config.getGatewayUrl(12);
            GarsaRexAccount openAccount2 = GarsaRexAccount.getInstance();
            EddaInputData sendCreditData = new EddaInputData();
            sendCreditData.Program = config.getEddaPath(12);
            sendCreditData.ClientIP = config.getLocalIp();
            sendCreditData.JsonData = openAccount2.GetCreditData();
            sendCreditData.IDNO = openAccount2.getOOID();
            sendCreditData.plain = StringHelpers.appendAccountId(openAccount2, new StringBuilder(), ":CustData");
            sendCreditData.sign = sign;
            String creditBody = StringHelpers.eddaDataToJson( sendCreditData);

            HttpRequest request2 =
                    StringHelpers.createItemAfterCall(logger,
                            "PresonalProfileFragment", "setCreditProfile",
                            "---徵信資料修改 Request---", "PresonalProfileFragment");
            request2.setPostRequest(creditAuditUrl, creditBody);
            request2.stringCallback = new ContactInfoCallback(this, creditBody);
            request2.start();
        } else {
            // Shown through case 2001, which also closes any waiting dialog before the alert
            // appears.
            handler.sendMessage(handler.obtainMessage(2001, 1, 0, StringHelpers.concatTwo("壓簽失敗！", sign)));
        }
    }

    /**
     * Binds adapters and selections for the four page-0 spinners. It needs the step-0 views bound
     * and the name and value lists loaded, so it runs from onCreateView and from message 9002. The
     * bill spinner shows its single entry and is disabled and not clickable.
     */
    public final void setupSpinners() {
        int marryIndex = 0;
        int educateIndex = 0;
        int relationIndex = 0;
        GarsaRexSpinnerAdapter marryStatusAdapter = new GarsaRexSpinnerAdapter(getActivity().getApplicationContext(), marryStatusNames);
        marryStatusAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        marryStatusAdapter.coloredText = false;
        marryStatusSpinner.setAdapter(marryStatusAdapter);
        // Same lookup rule as message 9001: only a found index above 0 moves the selection, and a
        // missing code keeps position 0.
        if (marryStatusValues.indexOf(userData.marrystatus) > 0) {
            String name = marryStatusNames.get(marryStatusValues.indexOf(userData.marrystatus));
            for (int i = 0; i < marryStatusNames.size(); i++) {
                if (marryStatusNames.get(i).equals(name)) {
                    marryIndex = i;
                    break;
                }
            }
        }
        marryStatusSpinner.setSelection(marryIndex);

        GarsaRexSpinnerAdapter educateAdapter = new GarsaRexSpinnerAdapter(getActivity().getApplicationContext(), educateNames);
        educateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        educateAdapter.coloredText = false;
        educateSpinner.setAdapter(educateAdapter);
        if (educateValues.indexOf(userData.education) > 0) {
            String name = educateNames.get(educateValues.indexOf(userData.education));
            for (int i = 0; i < educateNames.size(); i++) {
                if (educateNames.get(i).equals(name)) {
                    educateIndex = i;
                    break;
                }
            }
        }
        educateSpinner.setSelection(educateIndex);

        // The bill spinner gets the single fixed option, and no stored code is looked up for it.
        GarsaRexSpinnerAdapter billAdapter = new GarsaRexSpinnerAdapter(getActivity().getApplicationContext(), billOptions);
        billAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        billAdapter.coloredText = false;
        billSpinner.setAdapter(billAdapter);
        billSpinner.setEnabled(false);
        billSpinner.setClickable(false);

        GarsaRexSpinnerAdapter relationAdapter = new GarsaRexSpinnerAdapter(getActivity().getApplicationContext(), relationNames);
        relationAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        relationAdapter.coloredText = false;
        emergencyRelationSpinner.setAdapter(relationAdapter);
        if (relationValues.indexOf(userData.urgentcontactrelation) > 0) {
            String name = relationNames.get(relationValues.indexOf(userData.urgentcontactrelation));
            for (int i = 0; i < relationNames.size(); i++) {
                if (relationNames.get(i).equals(name)) {
                    relationIndex = i;
                    break;
                }
            }
        }
        emergencyRelationSpinner.setSelection(relationIndex);

    }
}
