/*
 * Validates a registration form and, after the user confirms, copies its values into a record for
 * the next step. A click runs a fixed chain of checks over the fields of the CalsaFenFragment
 * given to the constructor. The first failing check posts a prompt through the fragment's handler
 * and stops. When every check passes, a dialog shows the name, birthday and address for review.
 * Confirming it copies the field values into form.basicData, turns display labels into codes
 * through DdlCache and the fragment's lookup tables, sets form.step to 1 and reloads the fragment.
 */
package app.calsafen.callbacks;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.velrilio.capitalmobiwizard.R;

import app.ddl.DdlCache;
import app.http.CommonUtils;
import app.strings.StringHelpers;

import java.util.Calendar;

/**
 * Reads every view, list and lookup table through the one fragment reference, so it acts only on
 * the fragment passed to the constructor.
 */
public class RegisterClickListener implements View.OnClickListener {

    /**
     * Supplies the input views and the handler for prompts, and receives the confirmed values in
     * basicData and the new step; being final, one listener stays bound to one fragment.
     */
    public final CalsaFenFragment form;


    public RegisterClickListener(CalsaFenFragment form) {
        this.form = form;
    }


    /**
     * Works as an early-exit chain, so the user sees only the first problem found. form.basicData
     * is not touched by any check; it changes only inside the confirm button's handler.
     */
    @Override public void onClick(View v) {
        // 2001: message code the fragment's handler shows as a prompt
        if (StringHelpers.textEqualsTrimmed(form.nameEdit, "")) {
            // The name test uses textEqualsTrimmed against an empty string, the same test used for
            // each required text field further down.
            form.handler.sendMessage(form.handler.obtainMessage(
                    2001, 0, 0, "請輸入姓名"));

        } else if (form.sexGroup.getCheckedRadioButtonId() == -1) {
            // RadioGroup reports -1 when none of its buttons is checked, so this catches a form
            // where no gender was picked.
            form.handler.sendMessage(form.handler.obtainMessage(
                    2001, 0, 0, "請選擇性別"));
        } else {
            // the second character of the ID number encodes the gender (1 male, 2 female)
            String sexID = form.idEdit.getText().toString().substring(1, 2);
            RadioGroup radioSexGroup = form.sexGroup;
            // Finds the checked button so that its position among the group's children can be
            // compared with the ID digit.
            View radioButton = radioSexGroup.findViewById(radioSexGroup.getCheckedRadioButtonId());
            // indexOfChild is zero-based, so the first child maps to "1" and the second to "2".
            // For example, with the second button checked and an ID digit of "2", "2" equals "2"
            // and the checks go on. This depends on the children being laid out in that order.
            if (sexID.equals(String.valueOf(form.sexGroup.indexOfChild(radioButton) + 1))) {

                // The birth year is checked for presence, then for being numeric, then for length;
                // the age check below parses it again and relies on the first two having passed.
                if (StringHelpers.textEqualsTrimmed(form.birthYearEdit, "")) {

                    form.handler.sendMessage(form.handler.obtainMessage(
                            2001, 0, 0, "請輸入生日年"));
                } else {
                    try {
                        // Parsed only to test that the trimmed text is an integer. The value is
                        // thrown away, and any exception becomes the numeric-year prompt followed
                        // by a return.
                        Integer.valueOf(form.birthYearEdit.getText().toString().trim());
                    } catch (Exception e) {
                        form.handler.sendMessage(form.handler.obtainMessage(
                                2001, 0, 0, "生日年請輸入數字"));
                        return;
                    }

                    // Counts the characters of the trimmed text. A year that parsed above but has
                    // two digits still fails here with the four-digit prompt.
                    if (form.birthYearEdit.getText().toString().trim().length() != 4) {
                        form.handler.sendMessage(form.handler.obtainMessage(
                                2001, 0, 0, "生日年請輸入西元年4碼數字"));
                        return;
                    }

                    {
                        //生日選擇20-70限制
                        String birthday = form.birthYearEdit.getText().toString().trim() + form.birthdayMonths.get(form.birthMonthSpinner.getSelectedItemPosition()) + form.birthdayDays.get(form.birthDaySpinner.getSelectedItemPosition());
                        // Year, month entry and day entry are joined and read as one number.
                        // Values laid out as yyyyMMdd compare in date order when month and day
                        // have two digits, which lets plain integer comparison stand in for a date
                        // comparison.
                        int birthOfInt = Integer.parseInt(birthday);

                        // The upper limit is today moved back 20 years.
                        Calendar c = Calendar.getInstance();
                        c.add(Calendar.YEAR, -20);
                        int yearU = c.get(Calendar.YEAR);
                        // Calendar.MONTH counts from zero, hence the +1. The %02d padding turns
                        // month 3, day 7 into 0307, so the limit has the same yyyyMMdd shape as
                        // the birthday.
                        int monthU = c.get(Calendar.MONTH) + 1;
                        int dayU = c.get(Calendar.DAY_OF_MONTH);
                        int limitDateU = Integer.parseInt(String.format("%d%02d%02d", yearU, monthU, dayU));

                        // A fresh Calendar is taken because c has already been moved back 20
                        // years; moving it again by 70 would put this limit 90 years back.
                        c = Calendar.getInstance();
                        c.add(Calendar.YEAR, -70);
                        int yearD = c.get(Calendar.YEAR);
                        int monthD = c.get(Calendar.MONTH) + 1;
                        int dayD = c.get(Calendar.DAY_OF_MONTH);
                        String limitDateD = String.format("%d%02d%02d", yearD, monthD, dayD);
                        int limitDateDOfInt = Integer.parseInt(limitDateD);


                        // limitYearU is the birth year and limitYearD is the year 70 years back;
                        // only whole years are compared at this end.
                        int limitYearU = Integer.parseInt(birthday.substring(0, 4));
                        int limitYearD = Integer.parseInt(limitDateD.substring(0, 4));

                        // Rejects a birthday later than the 20-year limit date, meaning younger
                        // than 20 by full date. It also rejects a birth year that is not after the
                        // 70-years-back year. With a current year Y, any birth in Y-70 is refused
                        // whatever its month. A birthday exactly on the 20-year limit date passes,
                        // since that test is strictly greater.
                        if (birthOfInt > limitDateU
                                || limitYearU <= limitYearD
                                ) {


                            // The prompt directs applicants outside the age range to
                            // staff-assisted account opening instead.
                            form.handler.sendMessage(form.handler.obtainMessage(2001, 0, 0, "未滿２０歲及年滿７０歲申請人，請洽本公司提供專人開戶服務"));

                            return;
                        }
                    }
                    //住宅電話
                    if ((form.homeTelAreaEdit.getText().toString().trim().length() > 0
                            || form.homeTelEdit.getText().toString().length() > 0)) {
                        // The home phone block runs only when either part has text. The gate trims
                        // the area code but not the number, so a number of spaces alone opens the
                        // block and then fails this required-number check.
                        if (StringHelpers.textEqualsTrimmed(form.homeTelAreaEdit, "")) {
                            form.handler.sendMessage(form.handler.obtainMessage(
                                    2001, 0, 0, "請輸入住宅電話區碼"));
                            return;
                        }

                        if (StringHelpers.textEqualsTrimmed(form.homeTelEdit, "")) {
                            form.handler.sendMessage(form.handler.obtainMessage(
                                    2001, 0, 0, "請輸入住宅電話"));
                            return;
                        }

                        {
                            //住宅電話 區碼不得全部為0
                            String phone = form.homeTelAreaEdit.getText().toString();
                            // Scans for an area code made only of '0' characters. The loop breaks
                            // at the first other character. Reaching the last index with only
                            // zeros posts the prompt: "000" gives the prompt, while "020" breaks
                            // at index 1. The text is not trimmed here, so a space counts as a
                            // non-zero character.
                            boolean isAllZero = true;

                            for (int i = 0; i < phone.length(); i++) {
                                if (phone.substring(i, i + 1).equals("0") == false) {
                                    isAllZero = false;
                                    break;
                                }

                                // isAllZero is still true whenever this line is reached, so
                                // reaching the last index is what decides the outcome.
                                if (i == phone.length() - 1 && isAllZero == true) {
                                    form.handler.sendMessage(form.handler.obtainMessage(
                                            2001, 0, 0, "住宅電話區碼不可皆為0"));


                                    return;
                                }
                            }
                        }


                        {
                            //住宅電話 不得全部為0
                            String phone = form.homeTelEdit.getText().toString();
                            // The same all-zero scan as for the area code, applied to the
                            // untrimmed home number.
                            boolean isAllZero = true;

                            for (int i = 0; i < phone.length(); i++) {
                                if (phone.substring(i, i + 1).equals("0") == false) {
                                    isAllZero = false;
                                    break;
                                }

                                if (i == phone.length() - 1 && isAllZero == true) {
                                    form.handler.sendMessage(form.handler.obtainMessage(
                                            2001, 0, 0, "住宅電話不可皆為0"));


                                    return;
                                }
                            }
                        }


                        // The trimmed parts are joined with "-" before being passed to
                        // isValidPhoneNumber; for example "02" and "12345678" become
                        // "02-12345678". The confirm handler stores the same joined form as
                        // HomeTEL.
                        if (!CommonUtils.isValidPhoneNumber(form.homeTelAreaEdit.getText().toString().trim() + "-" + form.homeTelEdit.getText().toString().trim())) {
                            form.handler.sendMessage(form.handler.obtainMessage(
                                    2001, 0, 0, "住宅電話請輸入正確格式 EX:02 12345678"));


                            return;
                        }
                    }
                    if (StringHelpers.textEqualsTrimmed(form.emailEdit, "")) {
                        // Email is required on its own, apart from the optional phone block above.
                        form.handler.sendMessage(form.handler.obtainMessage(
                                2001, 0, 0, "請輸入電子信箱"));
                        return;
                    }
                    if (!CommonUtils.isValidEmail(
                            form.emailEdit.getText().toString().trim())) {
                        // Format is judged by isValidEmail on the trimmed text.
                        form.handler.sendMessage(form.handler.obtainMessage(
                                2001, 0, 0, "請輸入正確的電子信箱"));
                        return;
                    }
                    if (StringHelpers.textEqualsTrimmed(form.nativeZipEdit, "")) {
                        // Both zip codes are first required, then passed trimmed to
                        // isValidZipCode. The prompts describe the expected form as three digits,
                        // optionally followed by two more.
                        form.handler.sendMessage(form.handler.obtainMessage(
                                2001, 0, 0, "請輸入戶籍地址郵遞區號"));
                        return;
                    }
                    if (!CommonUtils.isValidZipCode(
                            form.nativeZipEdit.getText().toString().trim())) {
                        form.handler.sendMessage(form.handler.obtainMessage(
                                2001, 0, 0, "戶籍地址郵遞區號請輸入3(+2)碼數字"));
                        return;
                    }
                    if (StringHelpers.textEqualsTrimmed(form.nativeAddrEdit, "")) {
                        // The household address only has to be non-blank; its content is not
                        // checked further.
                        form.handler.sendMessage(form.handler.obtainMessage(
                                2001, 0, 0, "請輸入戶籍地址"));
                        return;
                    }
                    if (StringHelpers.textEqualsTrimmed(form.mailZipEdit, "")) {
                        form.handler.sendMessage(form.handler.obtainMessage(
                                2001, 0, 0, "請輸入通訊地址郵遞區號"));
                        return;
                    }
                    if (!CommonUtils.isValidZipCode(
                            form.mailZipEdit.getText().toString().trim())) {
                        form.handler.sendMessage(form.handler.obtainMessage(
                                2001, 0, 0, "通訊地址郵遞區號請輸入3(+2)碼數字"));
                        return;
                    }
                    if (StringHelpers.textEqualsTrimmed(form.mailAddrEdit, "")) {
                        // The mailing address is checked only for presence, like the household
                        // address.
                        form.handler.sendMessage(form.handler.obtainMessage(
                                2001, 0, 0, "請輸入通訊地址"));
                        return;
                    }
                    if (form.educationNames.get(form.educationSpinner.getSelectedItemPosition()) != null
                            && form.educationNames.get(form.educationSpinner.getSelectedItemPosition()).equals("請選擇")) {
                        // Looks up the education name at the spinner's position and rejects the
                        // placeholder. A null entry at that position passes this check.
                        form.handler.sendMessage(form.handler.obtainMessage(
                                2001, 0, 0, "請選擇教育程度"));
                        return;
                    }
                    if (form.occupationSelect.getText().toString().trim().equals("請選擇")) {
                        // The occupation selector still showing its placeholder text means nothing
                        // was picked.
                        form.handler.sendMessage(form.handler.obtainMessage(
                                2001, 0, 0, "請選擇職業類別"));
                        return;
                    }
                    if (form.occupationSelect.getText().toString().trim().startsWith("其他")) {
                        // An "other" occupation must carry a description after the full-width
                        // colon. "其他：" splits to a single part, because String.split drops
                        // trailing empty strings, and fails; "其他：x" splits to two parts and
                        // passes.
                        String otherList[] = form.occupationSelect.getText().toString().trim().split("：");
                        if (otherList.length < 2 || otherList[1].length() < 1) {
                            form.handler.sendMessage(form.handler.obtainMessage(
                                    2001, 0, 0, "請輸入『其他』職業類別的說明文字"));
                            return;
                        }
                    }
                    //Occupation
                    if (StringHelpers.textEqualsTrimmed(form.officeNameEdit, "")) {
                        // Office name is required even though the office phone below is optional.
                        form.handler.sendMessage(form.handler.obtainMessage(
                                2001, 0, 0, "請輸入服務機構"));
                        return;
                    }
                    if (form.officePostSelect.getText().toString().trim().equals("請選擇") && form.officePostSelect.isEnabled()) {
                        // Job title is demanded only while the selector is enabled; a disabled
                        // selector still showing the placeholder passes.
                        form.handler.sendMessage(form.handler.obtainMessage(
                                2001, 0, 0, "請選擇擔任職稱"));
                        return;
                    }
                    if ((form.officeTelAreaEdit.getText().toString().trim().length() > 0
                            || form.officeTelEdit.getText().toString().length() > 0)) {
                        if (StringHelpers.textEqualsTrimmed(form.officeTelAreaEdit, "")) {
                            // The office phone follows the home phone pattern: both parts are
                            // required once either has text, and the gate leaves the number
                            // untrimmed.
                            form.handler.sendMessage(form.handler.obtainMessage(
                                    2001, 0, 0, "請輸入公司電話區碼"));
                            return;
                        }
                        if (StringHelpers.textEqualsTrimmed(form.officeTelEdit, "")) {

                            form.handler.sendMessage(form.handler.obtainMessage(
                                    2001, 0, 0, "請輸入公司電話"));
                            return;
                        }

                        {
                            //公司電話區碼 不得為0
                            String phone = form.officeTelAreaEdit.getText().toString();
                            // Rejects an office area code made only of zeros, using the same
                            // last-index scan as the home area code.
                            boolean isAllZero = true;

                            for (int i = 0; i < phone.length(); i++) {
                                if (phone.substring(i, i + 1).equals("0") == false) {
                                    isAllZero = false;
                                    break;
                                }

                                if (i == phone.length() - 1 && isAllZero == true) {
                                    form.handler.sendMessage(form.handler.obtainMessage(
                                            2001, 0, 0, "公司電話區碼不可皆為0"));


                                    return;
                                }
                            }
                        }


                        {
                            //公司電話 不得為0
                            String phone = form.officeTelEdit.getText().toString();
                            // The same scan applied to the office number.
                            boolean isAllZero = true;

                            for (int i = 0; i < phone.length(); i++) {
                                if (phone.substring(i, i + 1).equals("0") == false) {
                                    isAllZero = false;
                                    break;
                                }

                                if (i == phone.length() - 1 && isAllZero == true) {
                                    form.handler.sendMessage(form.handler.obtainMessage(
                                            2001, 0, 0, "公司電話不可皆為0"));


                                    return;
                                }
                            }
                        }


                        // Only area and number are validated; the extension field is appended
                        // later, in the confirm handler.
                        if (!CommonUtils.isValidPhoneNumber(form.officeTelAreaEdit.getText().toString().trim() + "-" + form.officeTelEdit.getText().toString().trim())) {
                            form.handler.sendMessage(form.handler.obtainMessage(
                                    2001, 0, 0, "公司電話請入正確格式 EX:02 12345678"));
                            return;
                        }
                    }
                    if (form.relationOptions == null
                            || form.relationOptions.getKeyAt(form.urgentRelationSpinner.getSelectedItemPosition()) == null
                            || form.relationOptions.getKeyAt(form.urgentRelationSpinner.getSelectedItemPosition()).equals("請選擇")) {
                        // A missing relation table, a null key at the spinner position and the
                        // placeholder key all give the same prompt. The null check comes first, so
                        // getKeyAt is never called on a missing table.
                        form.handler.sendMessage(form.handler.obtainMessage(
                                2001, 0, 0, "請選擇緊急聯絡人關係"));
                        return;
                    }
                    if (StringHelpers.textEqualsTrimmed(form.urgentNameEdit, "")) {
                        // The contact's name is required whichever phone is given.
                        form.handler.sendMessage(form.handler.obtainMessage(
                                2001, 0, 0, "請輸入緊急聯絡人姓名"));
                        return;
                    }
                    if ((form.urgentTelAreaEdit.getText().toString().trim() + form.urgentTelEdit.getText().toString().trim()).equals("") &&
                            StringHelpers.textEqualsTrimmed(form.urgentMobileEdit, "")) {

                        // The trimmed home area code and number are concatenated, so the home
                        // phone counts as given if either part has text. At least one of the home
                        // phone and the mobile must be filled.
                        form.handler.sendMessage(form.handler.obtainMessage(
                                2001, 0, 0, "緊急聯絡人行動電話、住宅電話至少輸入一項"));
                        return;
                    }
                    if (!CommonUtils.isValidMobileNumber(form.urgentMobileEdit.getText().toString().trim()) && !StringHelpers.textEqualsTrimmed(form.urgentMobileEdit, "")) {
                        // The mobile format is checked only when the field is non-blank, so a
                        // contact with just a home phone passes. The prompt shows the expected
                        // form beginning with 09.
                        form.handler.sendMessage(form.handler.obtainMessage(
                                2001, 0, 0, "請確認緊急聯絡人手機號碼：09XXXXXXXX"));
                        return;
                    }
                    if (form.accountInfo.getPhone() != null && form.accountInfo.getPhone().equals(form.urgentMobileEdit.getText().toString().trim())) {
                        // The trimmed contact mobile must differ from the registrant's phone held
                        // in accountInfo; when that phone is null the comparison is skipped.
                        form.handler.sendMessage(form.handler.obtainMessage(
                                2001, 0, 0, "緊急聯絡人手機號碼不可與註冊者相同"));
                        return;
                    }
                    if ((form.urgentTelAreaEdit.getText().toString().length() > 0
                            || form.urgentTelEdit.getText().toString().length() > 0)) {
                        // This gate uses the untrimmed length of both parts, unlike the home and
                        // office gates, which trim the area code.
                        if (StringHelpers.textEqualsTrimmed(form.urgentTelAreaEdit, "")) {
                            form.handler.sendMessage(form.handler.obtainMessage(
                                    2001, 0, 0, "請輸入緊急聯絡人住宅電話區碼"));
                            return;
                        }
                        if (StringHelpers.textEqualsTrimmed(form.urgentTelEdit, "")) {
                            form.handler.sendMessage(form.handler.obtainMessage(
                                    2001, 0, 0, "請輸入緊急聯絡人住宅電話"));
                            return;
                        }

                        {
                            //緊急聯絡人 住宅電話區碼 不得為0
                            String phone = form.urgentTelAreaEdit.getText().toString();
                            // Rejects a contact area code made only of zeros, with the same scan
                            // as above.
                            boolean isAllZero = true;

                            for (int i = 0; i < phone.length(); i++) {
                                if (phone.substring(i, i + 1).equals("0") == false) {
                                    isAllZero = false;
                                    break;
                                }

                                if (i == phone.length() - 1 && isAllZero == true) {
                                    form.handler.sendMessage(form.handler.obtainMessage(
                                            2001, 0, 0, "緊急聯絡人住宅電話區碼不可皆為0"));


                                    return;
                                }
                            }
                        }


                        {
                            //緊急聯絡人 住宅電話不得為0
                            String phone = form.urgentTelEdit.getText().toString();
                            // The same scan applied to the contact's home number.
                            boolean isAllZero = true;

                            for (int i = 0; i < phone.length(); i++) {
                                if (phone.substring(i, i + 1).equals("0") == false) {
                                    isAllZero = false;
                                    break;
                                }

                                if (i == phone.length() - 1 && isAllZero == true) {
                                    form.handler.sendMessage(form.handler.obtainMessage(
                                            2001, 0, 0, "緊急聯絡人住宅電話不可皆為0"));

                                    return;
                                }
                            }
                        }
                        // Trimmed parts are joined as for the other phones. A result of just "-"
                        // is exempt from the format check.
                        String homePhone = form.urgentTelAreaEdit.getText().toString().trim() + "-" + form.urgentTelEdit.getText().toString().trim();
                        if (!CommonUtils.isValidPhoneNumber(homePhone) && !homePhone.equals("-")) {
                            form.handler.sendMessage(form.handler.obtainMessage(
                                    2001, 0, 0, "請確認緊急聯絡人住宅電話 EX:02 12345678"));
                            return;
                        }
                    }
                    // Introducer details are required only while the "have introducer" button is
                    // checked. The name length is taken without trimming, so spaces alone count as
                    // a name.
                    if (form.introducerGroup.getCheckedRadioButtonId() == R.id.fopen_profile_rb_have) {
                        //有介紹人資料
                        if (form.introducerNameEdit.getText().length() == 0) {
                            form.handler.sendMessage(form.handler.obtainMessage(
                                    2001, 0, 0, "請填寫介紹人姓名"));
                            return;
                        } else if (form.introducerNationalitySelect.getText().equals("請選擇")) {
                            form.handler.sendMessage(form.handler.obtainMessage(
                                    2001, 0, 0, "請選擇介紹人國籍"));
                            return;
                        }
                    }
                    if (!(form.billWay1Radio.isChecked()
                            || form.billWay2Radio.isChecked()
                            || form.billWay3Radio.isChecked())) {
                        // One of the three statement-delivery options must be checked. The confirm
                        // handler turns that choice into three flags.
                        form.handler.sendMessage(form.handler.obtainMessage(
                                2001, 0, 0, "請選擇『 對帳單無法提供時領取方式 』"));
                        return;
                    }
                    if (!(form.warnSmsRadio.isChecked()
                            || form.warnOtherRadio.isChecked())) {
                        // One of the two after-hours notice methods must be picked.
                        form.handler.sendMessage(form.handler.obtainMessage(
                                2001, 0, 0, "請選擇『 盤後追繳 』方式"));
                        return;
                    }
                    if (form.warnOtherRadio.isChecked()
                            && StringHelpers.textEqualsTrimmed(form.warnOtherEdit, "")) {
                        // Choosing the "other" notice method makes its email text required.
                        form.handler.sendMessage(form.handler.obtainMessage(
                                2001, 0, 0, "請輸入盤後追繳Email"));
                        return;
                    }
                    if (form.openReasonList == null || form.openReasonList.size() == 0) {
                        // A missing or empty reason list is rejected before the spinner is read,
                        // because the confirm handler indexes this list by the spinner position.
                        form.handler.sendMessage(form.handler.obtainMessage(
                                2001, 0, 0, "請選擇『 開戶原因 』"));
                        return;
                    }
                    if (form.openReasonSpinner.getSelectedItemPosition() == -1) {
                        // AdapterView reports -1 when nothing is selected.
                        form.handler.sendMessage(form.handler.obtainMessage(
                                2001, 0, 0, "請選擇『 開戶原因 』"));
                        return;
                    }
                    // Builds a bold, centred, white title view for the dialog so its header can be
                    // styled beyond a plain title string.
                    TextView myMsg = new TextView(form.getActivity());
                    myMsg.setText("提醒");
                    myMsg.setTypeface(null, Typeface.BOLD);
                    myMsg.setGravity(Gravity.CENTER);
                    myMsg.setPadding(10, 50, 10, 10);
                    myMsg.setTextColor(form.getResources().getColor(R.color.white));
                    myMsg.setTextSize(18);

                    // These values are read only for the summary. The confirm handler reads the
                    // views again rather than reusing them.
                    String nameStr = form.nameEdit.getText().toString();
                    String birthYYYY = form.birthYearEdit.getText().toString();
                    String birthMM = form.birthdayMonths.get(form.birthMonthSpinner.getSelectedItemPosition());
                    String birthDD = form.birthdayDays.get(form.birthDaySpinner.getSelectedItemPosition());
                    String nativeAddr = form.nativeAddrEdit.getText().toString();

                    // user input is escaped before it goes into the HTML message
                    new AlertDialog.Builder(form.getActivity())
                            .setCustomTitle(myMsg)
                            .setMessage(Html.fromHtml("請檢查以下資料是否正確<br>姓名：<br><br><big><b>" + TextUtils.htmlEncode(nameStr)
                                    + "</b></big><br><br>生日：<br><br><big><b>" +
                                    birthYYYY + "/" + birthMM + "/" + birthDD
                                    + "</b></big><br><br>地址：<br><br><big><b>" +
                                    TextUtils.htmlEncode(nativeAddr) + "</b></big>"))
                            .setCancelable(false)
                            .setPositiveButton(R.string.confirm,
                                    new DialogInterface.OnClickListener() {
                                        // Runs only when the user confirms. It copies the form
                                        // into form.basicData and then moves to the next step.
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            // The dialog is dismissed before the fragment reload
                                            // that ends this handler.
                                            dialog.dismiss();

                                            // OnlineID and, below, IDNO come from accountInfo
                                            // rather than from the form's fields.
                                            form.basicData.OnlineID = form.accountInfo.getOnlineID();
                                            form.basicData.Name = form.nameEdit.getText().toString();//姓名

                                            // Gender becomes "1" or "2" from the two radios; if
                                            // neither reports checked, the earlier value in
                                            // basicData stays.
                                            if (form.boyRadio.isChecked()) {
                                                form.basicData.Gender = "1";//性別
                                            } else if (form.girlRadio.isChecked()) {
                                                form.basicData.Gender = "2";//性別
                                            }

                                            // Built the same way as the string used in the age
                                            // check, so the stored birthday is the one that was
                                            // checked.
                                            form.basicData.Birthday = form.birthYearEdit.getText().toString().trim() + form.birthdayMonths.get(form.birthMonthSpinner.getSelectedItemPosition()) + form.birthdayDays.get(form.birthDaySpinner.getSelectedItemPosition());//出生日期
                                            form.basicData.IDNO = form.accountInfo.getID();

                                            String educationValue = form.educationNames.get(form.educationSpinner.getSelectedItemPosition());
                                            // The displayed education name is turned into a code
                                            // through the "education" table in DdlCache.
                                            // EducationOther is always cleared.
                                            form.basicData.Education = DdlCache.getValueByKey("education", educationValue);//教育程度
                                            form.basicData.EducationOther = "";//教育信息說明

                                            form.basicData.NativeZIP = form.nativeZipEdit.getText().toString();
                                            form.basicData.NativeADDR = form.nativeAddrEdit.getText().toString();
                                            form.basicData.MailZIP = form.mailZipEdit.getText().toString();
                                            form.basicData.MailADDR = form.mailAddrEdit.getText().toString();

                                            // Copied from mobileEdit, a field that none of the
                                            // checks above examine.
                                            form.basicData.Mobile = form.mobileEdit.getText().toString();
                                            String mobileTEL = form.homeTelAreaEdit.getText().toString().trim() + "-" + form.homeTelEdit.getText().toString().trim();
                                            // Both parts blank join to "-", which is stored as an
                                            // empty string instead.
                                            if (mobileTEL.equals("-")) {
                                                mobileTEL = "";
                                            }
                                            form.basicData.HomeTEL = mobileTEL;

                                            //office TEL#
                                            String officeTEL = form.officeTelAreaEdit.getText().toString().trim() + "-" + form.officeTelEdit.getText().toString().trim();
                                            if (!StringHelpers.textEqualsTrimmed(form.officeTelExtEdit, "")) {
                                                // A non-blank extension is appended after "#", for
                                                // example "02-12345678#123". The "-" test below then
                                                // matches only when there is no extension as well.
                                                officeTEL = new StringBuilder(officeTEL).append("#").append(form.officeTelExtEdit.getText().toString().trim()).toString();
                                            }
                                            if (officeTEL.equals("-")) {
                                                officeTEL = "";
                                            }
                                            form.basicData.OfficeTEL = officeTEL;

                                            // The same email text is stored both as the contact
                                            // email and as the after-hours notice email.
                                            form.basicData.Email = form.emailEdit.getText().toString();//電子信箱
                                            form.basicData.WarnEmail = form.emailEdit.getText().toString();//盤後追繳方式_E-mail_電子信箱

                                            form.basicData.OfficeName = form.officeNameEdit.getText().toString();//服務機構

                                            if (form.jobTitles != null) {
                                                // JobTitle is set only when jobTitles maps the
                                                // selector text; otherwise the earlier value stays.
                                                String jobTitle = form.jobTitles.getValueByKey(form.officePostSelect.getText().toString());
                                                if (jobTitle != null) {
                                                    form.basicData.JobTitle = jobTitle;//公司職務
                                                }
                                            }

                                            String occValue = form.occupationSelect.getText().toString();
                                            // Splits an "other" occupation into its label and its
                                            // description. "其他：x" leaves occValue as "其他" for the
                                            // lookup and sets OccupationOther to "x".
                                            if (form.occupationSelect.getText().toString().startsWith("其他") && form.occupationSelect.getText().toString().contains("：")) {
                                                String allString[] = form.occupationSelect.getText().toString().split("：");
                                                occValue = allString[0];
                                                if (allString.length > 1 && allString[1].length() > 0) {
                                                    form.basicData.OccupationOther = allString[1];//職業說明
                                                }
                                            }
                                            if (form.occupations != null) {
                                                // Occupation is replaced only when the label maps to
                                                // a code; an unmapped label keeps the earlier value.
                                                String occupation = form.occupations.getValueByKey(occValue);
                                                if (occupation != null) {
                                                    form.basicData.Occupation = occupation;//職業代號
                                                }
                                            }

                                            // OccupationOther survives only when Occupation equals
                                            // "22"; otherwise, or when it is null, it becomes
                                            // empty, so it is never null after this line.
                                            if (form.basicData.OccupationOther == null || !form.basicData.Occupation.equals("22")) {
                                                form.basicData.OccupationOther = "";
                                            }
                                            form.basicData.UrgentContact = form.urgentNameEdit.getText().toString();//緊急聯絡人姓名

                                            if (form.relationOptions != null) {
                                                // The relation value is taken by spinner position,
                                                // matching the key checked at that position during
                                                // validation.
                                                String urgentRelation = form.relationOptions.getValueAt(form.urgentRelationSpinner.getSelectedItemPosition());
                                                form.basicData.UrgentContactRelation = urgentRelation;//緊急聯絡人與客戶關係
                                            }

                                            String urgentTEL = form.urgentTelAreaEdit.getText().toString().trim() + "-" + form.urgentTelEdit.getText().toString().trim();
                                            // An empty pair becomes "" instead of "-", as with the
                                            // home phone.
                                            if (urgentTEL.equals("-")) {
                                                urgentTEL = "";
                                            }
                                            form.basicData.UrgentContactTEL = urgentTEL;//緊急聯絡人電話
                                            // The mobile is stored untrimmed, although the checks
                                            // compared its trimmed form.
                                            form.basicData.UrgentContactMobile = form.urgentMobileEdit.getText().toString();//緊急聯絡人電話


                                            // Introducer fields are copied whether or not the
                                            // "have introducer" button is checked; an empty name
                                            // is stored as "".
                                            if (form.introducerNameEdit.getText().length() > 0) {
                                                form.basicData.IntroName = form.introducerNameEdit.getText().toString();//介紹人姓名
                                            } else {
                                                form.basicData.IntroName = "";
                                            }

                                            // A country code is looked up only for a real
                                            // selection with a table present. The placeholder,
                                            // null text or a missing table give "", while a failed
                                            // lookup keeps the earlier value.
                                            if (form.introducerNationalitySelect.getText() != null && !form.introducerNationalitySelect.getText().toString().equals("請選擇")
                                                    && form.introducerCountries != null) {
                                                String introCountry = form.introducerCountries.getValueByKey(form.introducerNationalitySelect.getText().toString());
                                                if (introCountry != null) {
                                                    form.basicData.IntroCountryID = introCountry;//介紹人國籍
                                                }
                                            } else {
                                                form.basicData.IntroCountryID = "";//介紹人國籍
                                            }


                                            // The reason text at the spinner position is mapped to
                                            // its code through the "openReason" table in DdlCache.
                                            if (form.openReasonSpinner.getSelectedItemPosition() >= 0) {
                                                String openReasonValue = form.openReasonList.get(form.openReasonSpinner.getSelectedItemPosition());
                                                form.basicData.OpenReason = DdlCache.getValueByKey("openReason", openReasonValue);
                                            }

                                            // Options 1 and 2 set all three flags to their own
                                            // number. Option 3 sets BillWayOther and
                                            // TradeBillPostFlag to "3" but WarnPostFlag to "2".
                                            if (form.billWay1Radio.isChecked()) {
                                                form.basicData.BillWayOther = "1";//對帳單領取方式說明
                                                form.basicData.TradeBillPostFlag = "1";
                                                form.basicData.WarnPostFlag = "1";
                                            } else if (form.billWay2Radio.isChecked()) {
                                                form.basicData.BillWayOther = "2";//對帳單領取方式說明
                                                form.basicData.TradeBillPostFlag = "2";
                                                form.basicData.WarnPostFlag = "2";
                                            } else if (form.billWay3Radio.isChecked()) {
                                                form.basicData.BillWayOther = "3";//對帳單領取方式說明
                                                form.basicData.TradeBillPostFlag = "3";
                                                form.basicData.WarnPostFlag = "2";
                                            }


                                            // SMS stores WarnWay "1" with a single space as the
                                            // description; "other" stores "2" with the typed email
                                            // text.
                                            if (form.warnSmsRadio.isChecked()) {
                                                form.basicData.WarnWay = "1";//盤後追繳方式_簡訊
                                                form.basicData.WarnWayOther = " ";//盤後追繳方式說明
                                            } else if (form.warnOtherRadio.isChecked()) {
                                                form.basicData.WarnWay = "2";//盤後追繳方式_E-mail
                                                form.basicData.WarnWayOther = form.warnOtherEdit.getText().toString();//盤後追繳方式說明(E-mail)
                                            }

                                            // These fields get fixed values whatever the user
                                            // entered.
                                            form.basicData.ETrade = "1";
                                            form.basicData.EOutMoney = "1";
                                            form.basicData.BillWay = "4";
                                            form.basicData.CountryID = "TW";

                                            form.basicData.OfficePost = "";

                                            // step is set before reloadFragment runs, so the
                                            // reloaded fragment sees the new step.
                                            form.step = 1;
                                            CalsaFenFragment.reloadFragment(form);

                                        }
                                    }).setNegativeButton(R.string.modify, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // "Modify" only closes the dialog, leaving every field and
                                    // basicData as they were, so the user can edit and tap again.
                                    dialog.cancel();
                                }
                            }).create().show();
                }
            } else {
                // Reached when the ID digit does not match the checked button's position, for
                // example a digit of "1" with the second button checked.
                form.handler.sendMessage(form.handler.obtainMessage(
                        2001, 0, 0, "性別與身分證首碼數字不符合(1男 2女)"));

            }
        }
    }


}
