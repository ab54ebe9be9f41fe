/*
 * Validates the trust-profile form on a click and, when every check passes, builds, signs and
 * uploads the customer record. onClick reads the edit texts and radio groups of the shared
 * TrustProfileFragment, along with its custData object, and checks them one at a time in a fixed
 * order. Each failed check posts message 2001 with arg1 0 and a prompt to the fragment's handler,
 * then stops, so the user sees only the first problem. When every check passes, the code writes
 * fixed and derived fields into custData, has CertCenter fill it, serializes it with Gson and
 * posts it to a configured service URL. An asynchronous callback reports the outcome through the
 * same handler.
 */
package app.trust.ui;

import android.os.Handler;
import android.text.format.DateFormat;
import android.view.View;

import com.velrilio.capitalmobiwizard.R;
import com.velrilio.capitalmobiwizard.trustjsonFormat.SendResult;
import com.velrilio.capitalmobiwizard.trustjsonFormat.TrustCustData;
import com.google.gson.Gson;

import app.cert.AppConfig;
import app.cert.CertCenter;
import app.cert.SessionManager;
import app.http.CommonUtils;
import app.http.HttpRequest;
import app.http.TrustSession;
import app.strings.StringHelpers;

import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Click listener with no state of its own: it reads form values from the fragment, writes them
 * into the fragment's custData, and reports through the fragment's handler.
 */
public class NextButtonListener implements android.view.View.OnClickListener {

    /**
     * The owning fragment. Its views, handler, logger, custData and showProgress are all reached
     * through this reference, so it must stay non-null for the listener's lifetime.
     */
    public final TrustProfileFragment fragment;

    /**
     * Keeps the fragment that supplies the form views and receives the result messages.
     */
    public NextButtonListener(TrustProfileFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Runs the whole validation chain and, when every check passes, starts the upload. A failed
     * check does not change the form. The first check to fail posts its message and the method
     * returns.
     */
    @Override
    public void onClick(View view) {
        // The English name is required. textEqualsTrimmed compares the trimmed field text with the
        // empty string, so a name made only of spaces counts as missing.
        if (StringHelpers.textEqualsTrimmed(this.fragment.englishNameEdit,"")) {
            this.fragment.handler.sendMessage(this.fragment.handler.obtainMessage(2001, 0, 0, "請填寫英文姓名"));
            return;
        }
        // Allows only uppercase ASCII letters and spaces across the whole trimmed name. "JOHN
        // SMITH" passes, while "John Smith" and "JOHN-SMITH" fail.
        Pattern p = Pattern.compile("^[A-Z ]+$");
        Matcher m = p.matcher(this.fragment.englishNameEdit.getText().toString().trim());
        if (!m.matches()) {
            this.fragment.handler.sendMessage(this.fragment.handler.obtainMessage(2001, 0, 0, "英文姓名只可填寫英文"));
            return;
        }
        // A sex must be chosen. getCheckedRadioButtonId returns -1 when nothing is checked, and
        // that case falls through to the else branch at the very end of the method.
        if (this.fragment.sexGroup.getCheckedRadioButtonId() != -1) {
            // Joins year, month and day with slashes. Empty parts still produce separators, so
            // blank fields give "//", which fails the pattern below.
            String birthDay = this.fragment.birthYearEdit.getText().toString().trim() + "/" + this.fragment.birthMonthEdit.getText().toString().trim() + "/" + this.fragment.birthDayEdit.getText().toString().trim();
            char[] hexDigits = CommonUtils.HEX_DIGITS;
            // Checks the shape only: four digits for the year, then a one- or two-digit month
            // whose first digit is 0 or 1, then a one- or two-digit day whose first digit is 0 to
            // 3. Both "1990/1/5" and "1990/12/31" pass.
            if (birthDay == null || birthDay.equals("") || !Pattern.compile("^(\\d{4})[\\/][01]{0,1}[0-9][\\/][0-3]{0,1}[0-9]$").matcher(birthDay).matches()) {
                this.fragment.handler.sendMessage(this.fragment.handler.obtainMessage(2001, 0, 0, "生日輸入格式(西元)：XXXX 年 01 月 01 日"));
                return;
            }
            // The home phone number is required before the all-zero check below walks its
            // characters.
            if (StringHelpers.textEqualsTrimmed(this.fragment.homePhoneEdit,"")) {
                this.fragment.handler.sendMessage(this.fragment.handler.obtainMessage(2001, 0, 0, "請輸入住家電話"));
                return;
            }
            String homePhone = this.fragment.homePhoneEdit.getText().toString();
            // Reject a number that consists only of zeros
            int i = 0;
            // Steps through the string one character at a time. The loop breaks at the first
            // non-'0' character and rejects the input only when the last index is reached and is
            // still '0'. For "000", i moves 0, 1, 2, and at i=2 (length-1) the error is posted.
            // For "012", the loop breaks at i=1.
            while (i < homePhone.length()) {
                int i2 = i + 1;
                if (!homePhone.substring(i, i2).equals("0")) {
                    break;
                } else if (i == homePhone.length() - 1) {
                    this.fragment.handler.sendMessage(this.fragment.handler.obtainMessage(2001, 0, 0, "住家電話不可皆為0"));
                    return;
                } else {
                    i = i2;
                }
            }
            // The area code and number are read trimmed here. The area code is required and must
            // not be all zeros; the same loop is used below.
            String homeAreaCode = StringHelpers.getTrimmedText(this.fragment.homePhoneAreaEdit);
            String homePhoneNumber = StringHelpers.getTrimmedText(this.fragment.homePhoneEdit);
            if (homeAreaCode.equals("")) {
                this.fragment.handler.sendMessage(this.fragment.handler.obtainMessage(2001, 0, 0, "請輸入住家電話區域號碼"));
                return;
            }
            int i3 = 0;
            while (i3 < homeAreaCode.length()) {
                int i4 = i3 + 1;
                if (!homeAreaCode.substring(i3, i4).equals("0")) {
                    break;
                } else if (i3 == homeAreaCode.length() - 1) {
                    this.fragment.handler.sendMessage(this.fragment.handler.obtainMessage(2001, 0, 0, "住家聯絡電話不可皆為0"));
                    return;
                } else {
                    i3 = i4;
                }
            }
            // Builds "(area)number", for example "(02)12345678", which is the form
            // CommonUtils.isValidPhoneNumber receives for every landline in this method.
            String homeNumber = StringHelpers.newBuilderWithTriple("(", homeAreaCode, ")").append(this.fragment.homePhoneEdit.getText().toString().trim()).toString();
            if (!CommonUtils.isValidPhoneNumber(homeNumber)) {
                this.fragment.handler.sendMessage(this.fragment.handler.obtainMessage(2001, 0, 0, "住家電話請輸入正確格式 EX:02 12345678"));
                return;
            }
            // Fax area code and fax number are optional as a pair. They are checked only when at
            // least one of the two is non-empty.
            String faxCode = StringHelpers.getTrimmedText(this.fragment.homeFaxAreaEdit);
            String homeFax = StringHelpers.getTrimmedText(this.fragment.homeFaxEdit);
            // Once either fax part is filled in, both parts become required, neither may be all
            // zeros, and the combined "(code)number" must pass the phone format check.
            if (faxCode.length() > 0 || homeFax.length() > 0) {
                if (faxCode.equals("")) {
                    this.fragment.handler.sendMessage(this.fragment.handler.obtainMessage(2001, 0, 0, "請填寫傳真電話區碼"));
                    return;
                }
                int i5 = 0;
                while (i5 < faxCode.length()) {
                    int i6 = i5 + 1;
                    if (!faxCode.substring(i5, i6).equals("0")) {
                        break;
                    } else if (i5 == faxCode.length() - 1) {
                        this.fragment.handler.sendMessage(this.fragment.handler.obtainMessage(2001, 0, 0, "傳真電話區碼不可皆為0"));
                        return;
                    } else {
                        i5 = i6;
                    }
                }
                if (homeFax.equals("")) {
                    this.fragment.handler.sendMessage(this.fragment.handler.obtainMessage(2001, 0, 0, "請填寫傳真電話"));
                    return;
                }
                int i7 = 0;
                while (i7 < homeFax.length()) {
                    int i8 = i7 + 1;
                    if (!homeFax.substring(i7, i8).equals("0")) {
                        break;
                    } else if (i7 == homeFax.length() - 1) {
                        this.fragment.handler.sendMessage(this.fragment.handler.obtainMessage(2001, 0, 0, "傳真電話不可皆為0"));
                        return;
                    } else {
                        i7 = i8;
                    }
                }
                // Checks the fax with the same bracketed format as the home phone, e.g.
                // "(02)12345678".
                if (!CommonUtils.isValidPhoneNumber("(" + faxCode + ")" + homeFax)) {
                    this.fragment.handler.sendMessage(this.fragment.handler.obtainMessage(2001, 0, 0, "傳真電話請輸入正確格式 EX:02 12345678"));
                    return;
                }
            }
            // The trimmed email must pass CommonUtils.isValidEmail. There is no separate empty
            // check, so an empty address is accepted or rejected by that method alone.
            if (!CommonUtils.isValidEmail(this.fragment.emailEdit.getText().toString().trim())) {
                this.fragment.handler.sendMessage(this.fragment.handler.obtainMessage(2001, 0, 0, "請輸入正確 EMail"));
                return;
            }
            // The nationality comes from custData and not from a view, so the fragment must have
            // stored a non-empty country_ before the click.
            String country = this.fragment.custData.country_;
            if (country == null || country.equals("")) {
                this.fragment.handler.sendMessage(this.fragment.handler.obtainMessage(2001, 0, 0, "請勾選國籍"));
                return;
            } else if (StringHelpers.textEqualsTrimmed(this.fragment.residenceZipEdit,"")) {
                this.fragment.handler.sendMessage(this.fragment.handler.obtainMessage(2001, 0, 0, "請輸入戶籍地址郵遞區號"));
                return;
            } else if (!CommonUtils.isValidZipCode(this.fragment.residenceZipEdit.getText().toString().trim())) {
                this.fragment.handler.sendMessage(this.fragment.handler.obtainMessage(2001, 0, 0, "戶籍地址郵遞區號請輸入 3(+2)碼 數字"));
                return;
            } else if (StringHelpers.textEqualsTrimmed(this.fragment.residenceAddressEdit,"")) {
                this.fragment.handler.sendMessage(this.fragment.handler.obtainMessage(2001, 0, 0, "請輸入戶籍地址"));
                return;
            } else if (StringHelpers.textEqualsTrimmed(this.fragment.communicationZipEdit,"")) {
                this.fragment.handler.sendMessage(this.fragment.handler.obtainMessage(2001, 0, 0, "請輸入通訊地址郵遞區號"));
                return;
            } else if (!CommonUtils.isValidZipCode(this.fragment.communicationZipEdit.getText().toString().trim())) {
                this.fragment.handler.sendMessage(this.fragment.handler.obtainMessage(2001, 0, 0, "通訊地址郵遞區號請輸入 3(+2)碼 數字"));
                return;
            } else if (StringHelpers.textEqualsTrimmed(this.fragment.communicationAddressEdit,"")) {
                this.fragment.handler.sendMessage(this.fragment.handler.obtainMessage(2001, 0, 0, "請輸入通訊地址"));
                return;
            } else if (StringHelpers.textEqualsTrimmed(this.fragment.companyEdit,"")) {
                this.fragment.handler.sendMessage(this.fragment.handler.obtainMessage(2001, 0, 0, "請輸入服務機構"));
                return;
            } else if (this.fragment.custData.edu_ == -1) {
                this.fragment.handler.sendMessage(this.fragment.handler.obtainMessage(2001, 0, 0, "請選擇教育程度"));
                return;
            } else if (this.fragment.custData.marry_ == -1) {
                this.fragment.handler.sendMessage(this.fragment.handler.obtainMessage(2001, 0, 0, "請選擇婚姻狀態"));
                return;
            } else if (this.fragment.custData.worktp_ == -1) {
                this.fragment.handler.sendMessage(this.fragment.handler.obtainMessage(2001, 0, 0, "請選擇職業類別"));
                return;
            } else if (this.fragment.custData.worktp_ == 22 && (this.fragment.custData.worktp_other_ == null || this.fragment.custData.worktp_other_.length() < 1)) {
                this.fragment.handler.sendMessage(this.fragment.handler.obtainMessage(2001, 0, 0, "請輸入『其他』職業類別的說明文字"));
                return;
            } else {
                // Clears worktp_other_ to "" when it is null or the type is not 22. Stale free
                // text is therefore never uploaded with another type, and Gson later sees a string
                // instead of null.
                if (this.fragment.custData.worktp_other_ == null || this.fragment.custData.worktp_ != 22) {
                    this.fragment.custData.worktp_other_ = "";
                }
                // The job subtype must be a non-empty string already stored in custData.
                String workSubtype = this.fragment.custData.work_subtp_;
                if (workSubtype == null || workSubtype.length() < 1) {
                    this.fragment.handler.sendMessage(this.fragment.handler.obtainMessage(2001, 0, 0, "請選擇職務類別"));
                    return;
                }
                // The company area code and company number are each required and must not be all
                // zeros, using the same loops as above.
                String companyCode = StringHelpers.getTrimmedText(this.fragment.companyPhoneAreaEdit);
                if (companyCode.equals("")) {
                    this.fragment.handler.sendMessage(this.fragment.handler.obtainMessage(2001, 0, 0, "請填寫公司電話區碼"));
                    return;
                }
                int i9 = 0;
                while (i9 < companyCode.length()) {
                    int i10 = i9 + 1;
                    if (!companyCode.substring(i9, i10).equals("0")) {
                        break;
                    } else if (i9 == companyCode.length() - 1) {
                        this.fragment.handler.sendMessage(this.fragment.handler.obtainMessage(2001, 0, 0, "公司電話區碼不可皆為0"));
                        return;
                    } else {
                        i9 = i10;
                    }
                }
                String companyPhoneNumber = StringHelpers.getTrimmedText(this.fragment.companyPhoneEdit);
                if (companyPhoneNumber.equals("")) {
                    this.fragment.handler.sendMessage(this.fragment.handler.obtainMessage(2001, 0, 0, "請填寫公司電話"));
                    return;
                }
                int i11 = 0;
                while (i11 < companyPhoneNumber.length()) {
                    int i12 = i11 + 1;
                    if (!companyPhoneNumber.substring(i11, i12).equals("0")) {
                        break;
                    } else if (i11 == companyPhoneNumber.length() - 1) {
                        this.fragment.handler.sendMessage(this.fragment.handler.obtainMessage(2001, 0, 0, "公司電話不可皆為0"));
                        return;
                    } else {
                        i11 = i12;
                    }
                }
                // Builds the company number from the trimmed views in the same "(area)number" form
                // used for the home phone.
                String companyFullNumber = StringHelpers.newBuilderWith("(").append(this.fragment.companyPhoneAreaEdit.getText().toString().trim()).append(")").append(this.fragment.companyPhoneEdit.getText().toString().trim()).toString();
                // This branch and the office-area branch below post their message without an
                // explicit return. They are the only branches of this if-else, so the upload code
                // in the else branch does not run.
                if (!CommonUtils.isValidPhoneNumber(companyFullNumber)) {
                    this.fragment.handler.sendMessage(this.fragment.handler.obtainMessage(2001, 0, 0, "公司電話請入正確格式 EX:02 12345678"));
                } else if (this.fragment.custData.office_addr_.equals("") || this.fragment.custData.office_addr_.equals("0")) {
                    this.fragment.handler.sendMessage(this.fragment.handler.obtainMessage(2001, 0, 0, "請選擇服務機構區域"));
                } else {
                    // Only when the introducer radio button trust_profile_rb_have is checked must
                    // the introducer's name, nationality, landline and mobile be valid.
                    if (this.fragment.introducerGroup.getCheckedRadioButtonId() == R.id.trust_profile_rb_have) {
                        // The name check uses the raw length, not trimmed text, so a name made
                        // only of spaces passes here.
                        if (this.fragment.introducerNameEdit.getText().length() == 0) {
                            this.fragment.handler.sendMessage(this.fragment.handler.obtainMessage(2001, 0, 0, "請填寫介紹人姓名"));
                            return;
                        } else if (this.fragment.introducerNationalityText.getText().toString().equals("請選擇")) {
                            this.fragment.handler.sendMessage(this.fragment.handler.obtainMessage(2001, 0, 0, "請選擇介紹人國籍"));
                            return;
                        } else {
                            // Reads the introducer's area code and number trimmed. Each is
                            // required and must not be all zeros, and then the pair is
                            // format-checked like the other landlines.
                            String introducerCode = StringHelpers.getTrimmedText(this.fragment.introducerHomeAreaEdit);
                            if (introducerCode.equals("")) {
                                this.fragment.handler.sendMessage(this.fragment.handler.obtainMessage(2001, 0, 0, "請輸入介紹人聯絡電話區碼"));
                                return;
                            }
                            int i13 = 0;
                            while (i13 < introducerCode.length()) {
                                int i14 = i13 + 1;
                                if (!introducerCode.substring(i13, i14).equals("0")) {
                                    break;
                                } else if (i13 == introducerCode.length() - 1) {
                                    this.fragment.handler.sendMessage(this.fragment.handler.obtainMessage(2001, 0, 0, "介紹人聯絡電話區碼不可皆為0"));
                                    return;
                                } else {
                                    i13 = i14;
                                }
                            }
                            String introducerHomeText = StringHelpers.getTrimmedText(this.fragment.introducerHomeEdit);
                            if (introducerHomeText.equals("")) {
                                this.fragment.handler.sendMessage(this.fragment.handler.obtainMessage(2001, 0, 0, "請輸入介紹人聯絡電話"));
                                return;
                            }
                            int i15 = 0;
                            while (i15 < introducerHomeText.length()) {
                                int i16 = i15 + 1;
                                if (!introducerHomeText.substring(i15, i16).equals("0")) {
                                    break;
                                } else if (i15 == introducerHomeText.length() - 1) {
                                    this.fragment.handler.sendMessage(this.fragment.handler.obtainMessage(2001, 0, 0, "介紹人聯絡電話不可皆為0"));
                                    return;
                                } else {
                                    i15 = i16;
                                }
                            }
                            // The introducer needs both a valid "(code)number" landline and a
                            // mobile that passes isValidMobileNumber. The landline is checked
                            // first.
                            if (!CommonUtils.isValidPhoneNumber("(" + introducerCode + ")" + introducerHomeText)) {
                                this.fragment.handler.sendMessage(this.fragment.handler.obtainMessage(2001, 0, 0, "請確認介紹人聯絡電話 EX:02 12345678"));
                                return;
                            } else if (!CommonUtils.isValidMobileNumber(this.fragment.introducerMobileEdit.getText().toString().trim())) {
                                this.fragment.handler.sendMessage(this.fragment.handler.obtainMessage(2001, 0, 0, "請確認介紹人行動電話 EX:09XXXXXXXX "));
                                return;
                            }
                        }
                    } else {
                        // No introducer: clear the introducer fields
                        this.fragment.custData.relation_cname5_ = "";
                        this.fragment.custData.relation_con_tel5_ = "";
                        this.fragment.custData.relation_country5_ = "";
                        this.fragment.custData.relation_mobile5_ = "";
                        this.fragment.custData.relation_type5_ = "";
                    }
                    // Emergency contact details are required whether or not there is an
                    // introducer: a name, a non-zero area code and number, a valid landline format
                    // and a valid mobile number.
                    if (StringHelpers.textEqualsTrimmed(this.fragment.emergencyNameEdit,"")) {
                        this.fragment.handler.sendMessage(this.fragment.handler.obtainMessage(2001, 0, 0, "請輸入緊急聯絡人姓名"));
                        return;
                    }
                    String emergencyCode = StringHelpers.getTrimmedText(this.fragment.emergencyPhoneAreaEdit);
                    if (emergencyCode.equals("")) {
                        this.fragment.handler.sendMessage(this.fragment.handler.obtainMessage(2001, 0, 0, "請輸入緊急聯絡人住家電話區域碼"));
                        return;
                    }
                    int i17 = 0;
                    while (i17 < emergencyCode.length()) {
                        int i18 = i17 + 1;
                        if (!emergencyCode.substring(i17, i18).equals("0")) {
                            break;
                        } else if (i17 == emergencyCode.length() - 1) {
                            this.fragment.handler.sendMessage(this.fragment.handler.obtainMessage(2001, 0, 0, "緊急聯絡人住家電話區碼不可皆為0"));
                            return;
                        } else {
                            i17 = i18;
                        }
                    }
                    String emergencyPhone = StringHelpers.getTrimmedText(this.fragment.emergencyPhoneEdit);
                    if (emergencyPhone.equals("")) {
                        this.fragment.handler.sendMessage(this.fragment.handler.obtainMessage(2001, 0, 0, "請輸入緊急聯絡人住家電話"));
                        return;
                    }
                    int i19 = 0;
                    while (i19 < emergencyPhone.length()) {
                        int i20 = i19 + 1;
                        if (!emergencyPhone.substring(i19, i20).equals("0")) {
                            break;
                        } else if (i19 == emergencyPhone.length() - 1) {
                            this.fragment.handler.sendMessage(this.fragment.handler.obtainMessage(2001, 0, 0, "緊急聯絡人住家電話不可皆為0"));
                            return;
                        } else {
                            i19 = i20;
                        }
                    }
                    // Builds the emergency landline as "(area)number" from the trimmed views, for
                    // the same format check.
                    String emergencyFullNumber = StringHelpers.newBuilderWith("(").append(this.fragment.emergencyPhoneAreaEdit.getText().toString().trim()).append(")").append(this.fragment.emergencyPhoneEdit.getText().toString().trim()).toString();
                    if (!CommonUtils.isValidPhoneNumber(emergencyFullNumber)) {
                        this.fragment.handler.sendMessage(this.fragment.handler.obtainMessage(2001, 0, 0, "請確認緊急聯絡人住家電話 EX:02 12345678"));
                        return;
                    } else if (StringHelpers.textEqualsTrimmed(this.fragment.emergencyMobileEdit,"")) {
                        this.fragment.handler.sendMessage(this.fragment.handler.obtainMessage(2001, 0, 0, "請輸入緊急聯絡人行動電話"));
                        return;
                    } else if (!CommonUtils.isValidMobileNumber(this.fragment.emergencyMobileEdit.getText().toString().trim())) {
                        this.fragment.handler.sendMessage(this.fragment.handler.obtainMessage(2001, 0, 0, "請確認緊急聯絡人行動電話號碼：09XXXXXXXX"));
                        return;
                    } else if (this.fragment.cellPhoneEdit.getText().toString().equals(this.fragment.emergencyMobileEdit.getText().toString().trim())) {
                        this.fragment.handler.sendMessage(this.fragment.handler.obtainMessage(2001, 0, 0, "緊急聯絡人行動電話號碼不可與註冊者相同"));
                        return;
                    } else {
                        // Every check has passed. The progress indicator is shown before signing
                        // and the network request start.
                        this.fragment.showProgress("資料上傳中，請稍候");
                        // Looks up the upload endpoint from AppConfig by its index 13. The
                        // callback below also uses this value when it logs failures.
                        String url = AppConfig.getInstance().getServiceUrl(13);
                        // Formats the current time as yyyy-MM-dd. The result is stored in date_
                        // below.
                        CharSequence date = DateFormat.format("yyyy-MM-dd", new Date().getTime());
                        // The trust number and the signing label both come from the logged-in
                        // account in SessionManager.
                        this.fragment.custData.trustno_ = SessionManager.getInstance().userAccount;
                        // Stores the English name uppercased in both ename_ and ebrief_. The text
                        // is not trimmed here, unlike the value the regex checked.
                        this.fragment.custData.ename_ = this.fragment.englishNameEdit.getText().toString().toUpperCase();
                        this.fragment.custData.ebrief_ = this.fragment.englishNameEdit.getText().toString().toUpperCase();
                        // Fixed codes written on every upload, overriding whatever the form put in
                        // these fields, including the country_ value checked earlier.
                        this.fragment.custData.secert_flg_ = "1";
                        this.fragment.custData.country_ = "TW";
                        this.fragment.custData.ec_consent_ = "1";
                        this.fragment.custData.specific_ = "1";
                        this.fragment.custData.type_ = "1";
                        this.fragment.custData.relation_type_ = "7";
                        this.fragment.custData.id_type_ = "3";
                        this.fragment.custData.sendadd_ = "2";
                        this.fragment.custData.source = "android";
                        this.fragment.custData.function_ = " ";
                        this.fragment.custData.date_ = date.toString();
                        // fillTrustCustData runs after all fields are set and before
                        // serialization, so anything it writes into custData is part of the JSON
                        // sent below.
                        try {
                            CertCenter.getInstance().fillTrustCustData(this.fragment.custData, SessionManager.getInstance().userAccount + "_Notify CustData");
                        } catch (Exception e) {
                            // Any exception from signing stops the upload with message 2001 and
                            // arg1 1. No request is made.
                            this.fragment.handler.sendMessage(this.fragment.handler.obtainMessage(2001, 1, 0, "憑證簽章失敗，請確認憑證讀取成功"));
                            return;
                        }
                        // Serializes the whole custData object with Gson. This JSON string is the
                        // POST body.
                        String json = new Gson().toJson(this.fragment.custData);
                        // Gets an HttpRequest from StringHelpers.createItemAfterCall, using the
                        // fragment's logger and the given tag strings.
                        HttpRequest request = StringHelpers.createItemAfterCall(this.fragment.logger, "TrustCustDataFragment", "mBtnNext.OnClickListener", "---上傳基本資料 Request---", "TrustCustDataFragment");
                        // Sets the URL and JSON body. Encoding, the callback and start follow, so
                        // all are in place before the request begins.
                        request.setPostRequest(url, json);
                        request.useBig5 = true;
                        // A failure is logged with the service URL only, not the signed payload.
                        final String finalJson = json;
                        // The callback turns the server reply into handler messages. Every outcome
                        // posts at least one message to the fragment.
                        request.stringCallback = new HttpRequest.StringCallback() {
                            @Override
                            public void onStringResult(long requestId, String result) {
                                // err_msg stays null only on success. Any failure sets it, and it
                                // is logged and posted at the end of the callback.
                                String err_msg = null;
                                if (result != null) {
                                    try {
                                        // Parse errors and a missing Rcode both throw inside the
                                        // try block. The catch turns them into an error message
                                        // that includes the exception's message.
                                        SendResult res = new Gson().fromJson(result, SendResult.class);
                                        // Only the reply code "000" counts as success. Any other
                                        // code becomes a failure whose text includes the server's
                                        // Meg field.
                                        if (!res.Rcode.equals("000")) {
                                            err_msg = "上傳基本資料失敗：" + res.Meg;
                                        } else {
                                            fragment.logger.logInfo("TrustCustDataFragment", "Request result", "---上傳基本資料 success---");
                                            // On success the next step depends on TrustSession's
                                            // stage. Stage 10 posts message 9004 alone. Any other
                                            // stage posts 9002 and then a success message 2001
                                            // with arg1 2.
                                            if (TrustSession.getInstance().stage == 10) {
                                                fragment.handler.sendMessage(fragment.handler.obtainMessage(9004));
                                            } else {
                                                fragment.handler.sendMessage(fragment.handler.obtainMessage(9002));
                                                fragment.handler.sendMessage(fragment.handler.obtainMessage(2001, 2, 0, "上傳基本資料成功！"));
                                            }
                                        }
                                    } catch (Exception e) {
                                        // The error text is built from the fixed prefix plus the
                                        // exception's message, through appendExceptionMessage.
                                        err_msg = StringHelpers.appendExceptionMessage(e, StringHelpers.newBuilderWith("上傳基本資料失敗："));
                                    }
                                } else {
                                    // Connection failure: the request produced no result string at
                                    // all.
                                    err_msg = "上傳基本資料連線失敗，請稍候再試。";
                                }
                                // Failures are logged with the error text and the service URL,
                                // then posted as message 2001 with arg1 1. This is the same arg1
                                // used for the signing failure.
                                if (err_msg != null) {
                                    StringHelpers.appendAndSend(StringHelpers.newBuilderWithTriple("error message:", err_msg, ", url:"), url, fragment.logger, "TrustCustDataFragment", "HttpRequest fail");
                                    fragment.handler.sendMessage(fragment.handler.obtainMessage(2001, 1, 0, err_msg));
                                }
                            }
                        };
                        // Starts the request only after the callback has been assigned, so the
                        // reply always has a handler.
                        request.start();
                    }
                }
            }
        } else {
            // Reached only when no sex radio button is checked. It is the first check after the
            // English name.
            this.fragment.handler.sendMessage(this.fragment.handler.obtainMessage(2001, 0, 0, "請選擇性別"));
        }
    }
}
