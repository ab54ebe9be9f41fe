/*
 * Validates AccountFormFragment's account-opening profile form when clicked, then moves the
 * fragment on. Most checks set an error or the highlight colour on the failing view and raise the
 * flag i, so all such problems show together. The gender-versus-ID and US-nationality checks
 * instead post message 2001 through the fragment's handler and return at once. Some checked
 * values, such as phone numbers, are written into userData as they go. When every check passes and
 * a recommendation code is entered, a server lookup handled by RecommendCodeCallback follows;
 * otherwise goToNextStep is called directly.
 */
package app.garsarex.listeners;

import android.app.ProgressDialog;
import android.os.Handler;
import android.view.View;
import android.widget.RadioGroup;

import app.cert.AppConfig;
import app.http.CommonUtils;
import app.http.HttpRequest;
import app.model.StringPair;
import app.strings.StringHelpers;
import com.velrilio.capitalmobiwizard.JsonFormat.JsonDataForUpUserData;
import com.velrilio.capitalmobiwizard.R;
import com.velrilio.capitalmobiwizard.eddaJsonFormat.EddaInputData;
import com.velrilio.capitalmobiwizard.include.GarsaRexAccount;

public class ProfileSubmitListener implements View.OnClickListener {
    public final AccountFormFragment fragment;

    public ProfileSubmitListener(AccountFormFragment accountFormFragment) {
        this.fragment = accountFormFragment;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        // i works as an error flag: 0 means nothing has failed yet, and 1 means at least one field
        // failed. It is only ever set to 1 and is tested once near the end.
        int i;
        if (StringHelpers.isTextEmpty(this.fragment.nameEdit)) {
            this.fragment.nameEdit.setError("請輸入姓名");
            i = 1;
        } else {
            i = 0;
        }
        // The trimmed ID must equal the account's OOID exactly. A mismatch only raises the flag,
        // so the later checks still run.
        if (!StringHelpers.getTrimmedText(this.fragment.idEdit).equals(this.fragment.openAccount.getOOID())) {
            this.fragment.idEdit.setError("身分證號與登入ID不符合，請修正");
            i = 1;
        }
        String idText = this.fragment.idEdit.getText().toString();
        // The second character of the untrimmed ID text is taken as the gender digit. Text shorter
        // than two characters skips the gender check entirely.
        String strSubstring = idText.length() >= 2 ? idText.substring(1, 2) : null;
        AccountFormFragment accountFormFragment = this.fragment;
        RadioGroup radioGroup = accountFormFragment.sexRadioGroup;
        // The expected digit is the checked button's position in the group plus one, so the first
        // button stands for "1" and the second for "2". For example, an ID "X1..." passes only
        // with the first button checked.
        if (strSubstring != null && !strSubstring.equals(String.valueOf(radioGroup.indexOfChild(radioGroup.findViewById(radioGroup.getCheckedRadioButtonId())) + 1))) {
            Handler handler = this.fragment.handler;
            handler.sendMessage(handler.obtainMessage(2001, 0, 0, "性別與身分證首碼數字不符合( 1男  2女 )"));
            // Returning here skips every later check, so only the errors already set above are
            // shown.
            return;
        }
        // The birthday is read from userData, not from a text field, so it passes only if other
        // code stored it there. It is highlighted when null or empty and reset to white otherwise.
        String birthday = accountFormFragment.userData.birthday;
        if (birthday != null && !birthday.isEmpty()) {
            accountFormFragment.birthdayText.setBackgroundColor(accountFormFragment.getResources().getColor(R.color.white));
        } else {
            accountFormFragment.birthdayText.setBackgroundColor(accountFormFragment.highlightColor);
            i = 1;
        }
        String trimmedText3 = StringHelpers.getTrimmedText(accountFormFragment.homePhoneAreaEdit);
        String trimmedText4 = StringHelpers.getTrimmedText(this.fragment.homePhoneEdit);
        // The home phone is optional. Once either the area code or the number is non-blank, both
        // are required.
        if (!trimmedText3.equals("") || !trimmedText4.equals("")) {
            if (trimmedText3.equals("")) {
                this.fragment.homePhoneAreaEdit.setError("請輸入住家電話區域號碼");
                i = 1;
            } else if (!trimmedText4.equals("")) {
                // The parts are joined as "(area)number" before validation, e.g. "02" and
                // "12345678" give "(02)12345678".
                String strAppend = "(" + trimmedText3 + ")" + trimmedText4;
                if (!CommonUtils.isValidPhoneNumberLong(strAppend)) {
                    this.fragment.homePhoneEdit.setError("住家電話請輸入正確格式 EX:02-12345678");
                    i = 1;
                }
                // tel2 is stored even when the format check just above failed; only the flag stops
                // the submit.
                this.fragment.userData.tel2 = strAppend;
            } else {
                this.fragment.homePhoneEdit.setError("請輸入住家電話");
                i = 1;
            }
        }
        if (!CommonUtils.isValidEmail(this.fragment.emailEdit.getText().toString().trim())) {
            this.fragment.emailEdit.setError("請輸入正確 EMail");
            i = 1;
        }
        AccountFormFragment accountFormFragment2 = this.fragment;
        // -1 means no nationality button is checked. This check and the next one post a message
        // and return instead of raising the flag.
        if (accountFormFragment2.usaRadioGroup.getCheckedRadioButtonId() == -1) {
            this.fragment.usaRadioGroup.setBackgroundColor(this.fragment.highlightColor);
            Handler handler2 = this.fragment.handler;
            handler2.sendMessage(handler2.obtainMessage(2001, 0, 0, "請選擇是否為美國籍"));
            return;
        }
        // Only radioButton5 lets the form continue. Any other checked button posts the message
        // asking the user to open the account at a counter, and stops.
        if (accountFormFragment2.usaRadioGroup.getCheckedRadioButtonId() != R.id.radioButton5) {
            Handler handler3 = this.fragment.handler;
            handler3.sendMessage(handler3.obtainMessage(2001, 0, 0, "若您為美國籍身份，請臨櫃開戶"));
            return;
        }
        // The blank check and the zip format check on each field run independently, so a later
        // setError on the same field replaces the earlier message.
        if (StringHelpers.textEqualsTrimmed(this.fragment.residenceNoEdit, "")) {
            this.fragment.residenceNoEdit.setError("請輸入戶籍地址郵遞區號");
            i = 1;
        }
        if (!CommonUtils.isValidZipCode(this.fragment.residenceNoEdit.getText().toString().trim())) {
            this.fragment.residenceNoEdit.setError("戶籍地址郵遞區號請輸入 3(+2)碼 數字");
            i = 1;
        }
        if (StringHelpers.textEqualsTrimmed(this.fragment.residenceAddressEdit, "")) {
            this.fragment.residenceAddressEdit.setError("請輸入戶籍地址");
            i = 1;
        }
        if (StringHelpers.textEqualsTrimmed(this.fragment.communicationNoEdit, "")) {
            this.fragment.communicationNoEdit.setError("請輸入通訊地址郵遞區號");
            i = 1;
        }
        if (!CommonUtils.isValidZipCode(this.fragment.communicationNoEdit.getText().toString().trim())) {
            this.fragment.communicationNoEdit.setError("通訊地址郵遞區號請輸入 3(+2)碼 數字");
            i = 1;
        }
        if (StringHelpers.textEqualsTrimmed(this.fragment.communicationAddressEdit, "")) {
            this.fragment.communicationAddressEdit.setError("請輸入通訊地址");
            i = 1;
        }
        // Position 0 of each of these spinners is treated as unselected. Any other choice resets
        // the background to white.
        if (this.fragment.marryStatusSpinner.getSelectedItemPosition() == 0) {
            this.fragment.marryStatusSpinner.setBackgroundColor(this.fragment.highlightColor);
            i = 1;
        } else {
            this.fragment.marryStatusSpinner.setBackgroundColor(this.fragment.getResources().getColor(R.color.white));
        }
        if (this.fragment.educateSpinner.getSelectedItemPosition() == 0) {
            this.fragment.educateSpinner.setBackgroundColor(this.fragment.highlightColor);
            i = 1;
        } else {
            this.fragment.educateSpinner.setBackgroundColor(this.fragment.getResources().getColor(R.color.white));
        }
        // occupationText holds a display label. The placeholder "請選擇" fails; a label starting with
        // "其他" needs text after a full-width colon; any other label passes.
        if (this.fragment.occupationText.getText().toString().trim().equals("請選擇")) {
            this.fragment.occupationText.setBackgroundColor(this.fragment.highlightColor);
            i = 1;
        } else if (!this.fragment.occupationText.getText().toString().trim().startsWith("其他")) {
            this.fragment.occupationText.setBackgroundColor(this.fragment.getResources().getColor(R.color.white));
        } else {
            String[] strArrSplit = this.fragment.occupationText.getText().toString().trim().split("：");
            // "其他：" with nothing after the colon splits into one element, because split drops
            // trailing empty parts, so length < 2 catches it. "其他：x" gives two parts and passes.
            if (strArrSplit.length < 2 || strArrSplit[1].length() < 1) {
                this.fragment.occupationText.setBackgroundColor(this.fragment.highlightColor);
                this.fragment.occupationText.setError("請輸入『其他』職業類別的說明文字");
                i = 1;
            }
        }
        JsonDataForUpUserData userData = this.fragment.userData;
        // occupationother is kept only when it is non-null and occupation is "22". In every other
        // case it is reset to an empty string.
        if (userData.occupationother == null || !userData.occupation.equals("22")) {
            this.fragment.userData.occupationother = "";
        }
        // The office post is required only while officePostText is enabled. A disabled field is
        // accepted and reset to white.
        if ((this.fragment.officePostText.getText().toString().length() == 0 || this.fragment.officePostText.getText().toString().trim().equals("請選擇")) && this.fragment.officePostText.isEnabled()) {
            this.fragment.officePostText.setBackgroundColor(this.fragment.highlightColor);
            i = 1;
        } else {
            this.fragment.officePostText.setBackgroundColor(this.fragment.getResources().getColor(R.color.white));
        }
        if (StringHelpers.textEqualsTrimmed(this.fragment.companyEdit, "")) {
            this.fragment.companyEdit.setError("請輸入服務機構");
            i = 1;
        }
        if (StringHelpers.textEqualsTrimmed(this.fragment.titlesEdit, "")) {
            this.fragment.titlesEdit.setError("請輸入擔任職務");
            i = 1;
        }
        // The company phone is always required and is checked in the "(area)number" form. An
        // extension, when present, is appended after "#", e.g. "(02)12345678#123".
        String strToString = StringHelpers.newBuilderWith("(").append(this.fragment.companyPhoneAreaEdit.getText().toString().trim()).append(")").append(this.fragment.companyPhoneEdit.getText().toString().trim()).toString();
        if (!CommonUtils.isValidPhoneNumberLong(strToString)) {
            this.fragment.companyPhoneEdit.setError("公司電話請入正確格式 EX:02-12345678");
            i = 1;
        }
        if (!StringHelpers.textEqualsTrimmed(this.fragment.companyPhoneExtensionEdit, "")) {
            strToString = StringHelpers.newBuilderWithPair(strToString, "#").append(this.fragment.companyPhoneExtensionEdit.getText().toString().trim()).toString();
        }
        AccountFormFragment accountFormFragment4 = this.fragment;
        // officetel is stored whether or not the phone check passed.
        accountFormFragment4.userData.officetel = strToString;
        if (StringHelpers.textEqualsTrimmed(accountFormFragment4.companyAddressEdit, "")) {
            this.fragment.companyAddressEdit.setError("請輸入公司地址");
            i = 1;
        }
        if (StringHelpers.textEqualsTrimmed(this.fragment.emergencyNameEdit, "")) {
            this.fragment.emergencyNameEdit.setError("請輸入緊急聯絡人姓名");
            i = 1;
        }
        if (this.fragment.emergencyRelationSpinner.getSelectedItemPosition() == 0) {
            this.fragment.emergencyRelationSpinner.setBackgroundColor(this.fragment.highlightColor);
            i = 1;
        } else {
            this.fragment.emergencyRelationSpinner.setBackgroundColor(this.fragment.getResources().getColor(R.color.white));
        }
        if (StringHelpers.textEqualsTrimmed(this.fragment.emergencyCellPhoneEdit, "")) {
            this.fragment.emergencyCellPhoneEdit.setError("請輸入緊急聯絡人行動電話");
            i = 1;
        }
        if (!CommonUtils.isValidMobileNumber(this.fragment.emergencyCellPhoneEdit.getText().toString().trim())) {
            this.fragment.emergencyCellPhoneEdit.setError("請確認緊急聯絡人手機號碼：09XXXXXXXX");
            i = 1;
        }
        // The emergency contact's mobile must not equal the applicant's phone from the account.
        if (this.fragment.openAccount.getOOPhone().equals(this.fragment.emergencyCellPhoneEdit.getText().toString().trim())) {
            this.fragment.emergencyCellPhoneEdit.setError("緊急聯絡人手機號碼不可與申請者相同");
            i = 1;
        }
        // flag the home phone when every digit is 0
        String trimmedText5 = StringHelpers.getTrimmedText(this.fragment.emergencyHomePhoneEdit);
        int i2;
        // The scan breaks at the first character that is not "0". The error is set only when the
        // scan reaches the last index, so "0000" is flagged and "0010" is not. An empty field
        // never enters the loop.
        for (int i6 = 0; i6 < trimmedText5.length(); i6 = i2) {
            i2 = i6 + 1;
            if (!trimmedText5.substring(i6, i2).equals("0")) {
                break;
            }
            if (i6 == trimmedText5.length() - 1) {
                this.fragment.emergencyHomePhoneEdit.setError("緊急聯絡人住家電話不可皆為0");
                i = 1;
            }
        }
        String trimmedText6 = StringHelpers.getTrimmedText(this.fragment.emergencyHomePhoneEdit);
        String trimmedText7 = StringHelpers.getTrimmedText(this.fragment.emergencyHomePhoneAreaEdit);
        // As with the applicant's home phone, area code and number are optional as a pair. Here a
        // missing number is reported before a missing area code.
        if (!trimmedText6.equals("") || !trimmedText7.equals("")) {
            if (trimmedText6.equals("")) {
                this.fragment.emergencyHomePhoneEdit.setError("請輸入緊急聯絡人住家電話");
                i = 1;
            } else if (!trimmedText7.equals("")) {
                String strAppend2 = "(" + trimmedText7 + ")" + trimmedText6;
                if (!CommonUtils.isValidPhoneNumberLong(strAppend2)) {
                    this.fragment.emergencyHomePhoneEdit.setError("請確認緊急聯絡人住家電話 EX:02-12345678");
                    i = 1;
                }
                // urgentcontacttel is set only when both parts are present, even if the format
                // check failed.
                this.fragment.userData.urgentcontacttel = strAppend2;
            } else {
                this.fragment.emergencyHomePhoneAreaEdit.setError("請輸入緊急聯絡人住家電話區域碼");
                i = 1;
            }
        }
        // flag the company phone when every digit is 0
        String obj = this.fragment.emergencyCompanyPhoneEdit.getText().toString();
        int i4;
        // Same all-zeros scan, but on the untrimmed text, so a leading space ends it without
        // flagging.
        for (int i3 = 0; i3 < obj.length(); i3 = i4) {
            i4 = i3 + 1;
            if (!obj.substring(i3, i4).equals("0")) {
                break;
            }
            if (i3 == obj.length() - 1) {
                this.fragment.emergencyCompanyPhoneEdit.setError("緊急聯絡人公司電話不可皆為0");
                i = 1;
            }
        }
        // Unlike the emergency home phone, the emergency company phone is always required. Its
        // extension is appended with "#", the same way as for the office phone.
        String trimmedText2 = StringHelpers.newBuilderWith("(").append(this.fragment.emergencyCompanyPhoneAreaEdit.getText().toString().trim()).append(")").append(this.fragment.emergencyCompanyPhoneEdit.getText().toString().trim()).toString();
        if (!CommonUtils.isValidPhoneNumberLong(trimmedText2)) {
            this.fragment.emergencyCompanyPhoneEdit.setError("緊急聯絡人公司電話請入正確格式 EX:02-12345678");
            i = 1;
        }
        if (!StringHelpers.textEqualsTrimmed(this.fragment.emergencyCompanyPhoneExtensionEdit, "")) {
            trimmedText2 = StringHelpers.newBuilderWithPair(trimmedText2, "#").append(this.fragment.emergencyCompanyPhoneExtensionEdit.getText().toString().trim()).toString();
        }
        this.fragment.userData.urgentcontactofficetel = trimmedText2;
        // Introducer fields are checked only when the "have" introducer button is selected.
        if (this.fragment.introducerRadioGroup.getCheckedRadioButtonId() == R.id.oopening_profile_rb_have) {
            if (this.fragment.introducerNameEdit.getText().length() == 0) {
                this.fragment.introducerNameEdit.setError("請選擇介紹人姓名");
                i = 1;
            }
            if (this.fragment.introducerNationalityText.getText().equals("請選擇")) {
                this.fragment.introducerNationalityText.setBackgroundColor(this.fragment.highlightColor);
                i = 1;
            } else {
                this.fragment.introducerNationalityText.setBackgroundColor(this.fragment.getResources().getColor(R.color.white));
            }
            if (this.fragment.introducerPhoneAreaEdit.getText().length() == 0) {
                this.fragment.introducerPhoneAreaEdit.setError("請填寫介紹人電話區域碼");
                i = 1;
            }
            if (this.fragment.introducerPhoneEdit.getText().length() == 0) {
                this.fragment.introducerPhoneEdit.setError("請填寫介紹人電話");
                i = 1;
            }
            // An area field starting with "09" is treated as a mobile prefix. Area and number are
            // concatenated without brackets and checked as a mobile, e.g. "0912" + "345678" gives
            // "0912345678". Any other prefix gets the "(area)number" landline check.
            if (this.fragment.introducerPhoneAreaEdit.getText().toString().startsWith("09")) {
                if (!CommonUtils.isValidMobileNumber(this.fragment.introducerPhoneAreaEdit.getText().toString().trim() + this.fragment.introducerPhoneEdit.getText().toString().trim())) {
                    this.fragment.introducerPhoneEdit.setError("介紹人電話請入正確格式 EX:02-12345678、09xx-xxxxxx");
                    i = 1;
                }
            } else if (!CommonUtils.isValidPhoneNumberLong(StringHelpers.newBuilderWith("(").append(this.fragment.introducerPhoneAreaEdit.getText().toString().trim()).append(")").append(this.fragment.introducerPhoneEdit.getText().toString().trim()).toString())) {
                this.fragment.introducerPhoneEdit.setError("介紹人電話請入正確格式 EX:02-12345678、09xx-xxxxxx");
                i = 1;
            }
        }
        // A single summary message covers all flagged fields, and no step change or request
        // follows.
        if (i != 0) {
            Handler handler4 = this.fragment.handler;
            handler4.sendMessage(handler4.obtainMessage(2001, 0, 0, "資料有誤，請再次確認"));
            return;
        }
        // step is set to 1 before both paths, so it is already set when RecommendCodeCallback or
        // goToNextStep runs.
        this.fragment.step = 1;
        // A disabled recommendation field skips the lookup and leaves recommendInfo as it was.
        if (!this.fragment.recommendEdit.isEnabled()) {
            AccountFormFragment.goToNextStep(this.fragment);
            return;
        }
        if (this.fragment.recommendEdit.getText().length() != 0) {
            String string = this.fragment.recommendEdit.getText().toString();
            AccountFormFragment accountFormFragment5 = this.fragment;
            accountFormFragment5.progressDialog = ProgressDialog.show(accountFormFragment5.getActivity(), "", "查詢推薦碼....請稍候");
            AppConfig appConfig = accountFormFragment5.config;
            // In test mode the base URL is the config's goPlusUrl; otherwise a fixed base is used.
            // The handler path is appended in both cases.
            String strBuildTwoStrings = StringHelpers.buildTwoStrings(new StringBuilder(), AppConfig.testMode ? appConfig.goPlusUrl : "https://goplus.example/", "EStock/ashx/SRVGWPortal.ashx");
            GarsaRexAccount garsaRexAccount = GarsaRexAccount.getInstance();
            EddaInputData eddaInputData = new EddaInputData();
            eddaInputData.Program = "/Common/Marketing/DecryptGetName";
            eddaInputData.IDNO = garsaRexAccount.getOOID();
            eddaInputData.SerialNumber = string;
            eddaInputData.ClientIP = accountFormFragment5.config.getLocalIp();
            eddaInputData.Source = "GOA";
            String requestJson = StringHelpers.eddaDataToJson(eddaInputData);
            HttpRequest httpRequest = StringHelpers.buildRecord("PresonalProfileFragment", strBuildTwoStrings, requestJson);
            // The callback also gets the request JSON and decides how the flow continues. The
            // dialog shown above is kept on the fragment as progressDialog.
            httpRequest.stringCallback = new RecommendCodeCallback(accountFormFragment5, requestJson);
            httpRequest.start();
            return;
        }
        // Reached only with an enabled but empty field. Any earlier recommendation title and value
        // are blanked before moving on.
        if (this.fragment.recommendEdit.getText().length() == 0) {
            StringPair stringPair = this.fragment.recommendInfo;
            stringPair.title = "";
            stringPair.value = "";
            AccountFormFragment.goToNextStep(this.fragment);
        }
    }
}
