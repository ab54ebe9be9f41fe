/*
 * Validates the personal-profile form in a fixed order and stops at the first failure, posting a
 * 2001 message whose text tells the user what to fix. When all checks pass, the entered values are
 * copied into the fragment's custData, and request fields are filled from SessionManager and
 * LoanSession. custData is also marked with whether any value differed from what it held before.
 * That same custData object is then stored in LoanSession, the fragment is detached and reattached
 * to rebuild its view, and a 9002 message is posted to its handler.
 */
package app.loan.form;

import android.app.ProgressDialog;
import android.view.View;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.cert.SessionManager;
import app.http.CommonUtils;
import app.http.LoanSession;
import app.strings.StringHelpers;

// 儲存個人基本資料
public class SubmitInfoClickListener implements View.OnClickListener
{
    public final LoanPersonalProfileFragment fragment;

    public SubmitInfoClickListener(LoanPersonalProfileFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view){
        // Set when any saved custData field is null or differs from the entered value; it ends up
        // as custData.change "Y" or "N".
        boolean change = false;

        // Each failed check posts what 2001 with arg1 0 and the message text, then returns, so
        // only the first problem is reported and custData is not touched.
        String name = StringHelpers.getTrimmedText(fragment.nameEdit);
        if (name.equals(""))
        {
            fragment.messageHandler.sendMessage(fragment.messageHandler.obtainMessage(2001, 0, 0, "請輸入姓名"));
            return;
        }

        // Unlike most inputs, the mobile number is checked without trimming.
        String mobilePhone = fragment.cellPhoneEdit.getText().toString();
        if (mobilePhone.length() == 0)
        {
            fragment.messageHandler.sendMessage(fragment.messageHandler.obtainMessage(2001, 0, 0, "請輸入手機號碼"));
            return;
        }
        else if (!CommonUtils.isValidMobileNumber(mobilePhone))
        {
            fragment.messageHandler.sendMessage(fragment.messageHandler.obtainMessage(2001, 0, 0, "手機電話請輸入正確格式 EX:09XXXXXXXX"));
            return;
        }

        String homeCode = StringHelpers.getTrimmedText(fragment.homePhoneAddrEdit);
        String homePhone = StringHelpers.getTrimmedText(fragment.homePhoneEdit);
        if (homePhone.length() == 0)
        {
            fragment.messageHandler.sendMessage(fragment.messageHandler.obtainMessage(2001, 0, 0, "請輸入住家電話"));
            return;
        }
        else if (homeCode.length() < 2 || homeCode.length() > 5)
        {
            fragment.messageHandler.sendMessage(fragment.messageHandler.obtainMessage(2001, 0, 0, "住家電話請入正確格式 EX:02 87898888"));
            return;
        }
        else if (homeCode.length() == 0)
        {
            fragment.messageHandler.sendMessage(fragment.messageHandler.obtainMessage(2001, 0, 0, "請輸入住家電話區域號碼"));
            return;
        }
        else
        {
            // Rejects a number made only of zeros. The scan stops at the first character that is
            // not '0', and reaching the last index with only zeros so far fails. For "0000", j
            // reaches 3 and fails; for "0287", it breaks at j = 1.
            for(int j=0;j<homePhone.length(); j++)
            {
                if(homePhone.substring(j, j+1).equals("0"))
                {
                    if(j==homePhone.length()-1)
                    {
                        fragment.messageHandler.sendMessage(fragment.messageHandler.obtainMessage(2001, 0, 0, "住家電話不可皆為0"));
                        return;
                    }
                }
                else
                    break;
            }

            // Area code and number are joined as "(code)number", for example "(02)87898888",
            // before the format check.
            if (!CommonUtils.isValidPhoneNumber("(" + homeCode + ")" + homePhone))
            {
                fragment.messageHandler.sendMessage(fragment.messageHandler.obtainMessage(2001, 0, 0, "住家電話請輸入正確格式 EX:02 87898888"));
                return;
            }
        }

        String email = StringHelpers.getTrimmedText(fragment.emailEdit);
        if (!CommonUtils.isValidEmail(fragment.emailEdit.getText().toString().trim()))
        {
            fragment.messageHandler.sendMessage(fragment.messageHandler.obtainMessage(2001, 0, 0, "請輸入正確 EMail"));
            return;
        }

        // Only 3 or 5 characters pass, for example "106" or "10652", and then isValidZipCode must
        // also accept the value.
        String zipCode = StringHelpers.getTrimmedText(fragment.zipEdit);
        if (zipCode.length() != 3 && zipCode.length() != 5)
        {
            fragment.messageHandler.sendMessage(fragment.messageHandler.obtainMessage(2001, 0, 0, "通訊地址郵遞區號請輸入 3(+2)碼 數字"));
            return;
        }
        else
        {
            if (!CommonUtils.isValidZipCode(zipCode))
            {
                fragment.messageHandler.sendMessage(fragment.messageHandler.obtainMessage(2001, 0, 0, "通訊地址郵遞區號請輸入 3(+2)碼 數字"));
                return;
            }
        }

        String address = StringHelpers.getTrimmedText(fragment.addressEdit);
        if (address.length() == 0)
        {
            fragment.messageHandler.sendMessage(fragment.messageHandler.obtainMessage(2001, 0, 0, "請輸入通訊地址"));
            return;
        }

        // "請選擇" is the placeholder shown when no occupation was chosen. A label starting with "其他"
        // must carry text after the full-width colon: "其他：自由業" splits into two parts and passes,
        // while "其他" or "其他：" yields one part and fails.
        String oString = fragment.occupationText.getText().toString().trim();
        if (oString.equals("請選擇"))
        {
            fragment.messageHandler.sendMessage(fragment.messageHandler.obtainMessage(2001, 0, 0, "請選擇職業類別"));
            return;
        }
        else if(oString.startsWith("其他"))
        {
            String[] temp = fragment.occupationText.getText().toString().trim().split("：");
            if(temp.length < 2 || temp[1].length()<1)
            {
                fragment.messageHandler.sendMessage(fragment.messageHandler.obtainMessage(2001, 0, 0, "請輸入『其他』職業類別的說明文字"));
                return;
            }
        }

        // The office area code is required. The office number is read untrimmed, and an empty
        // number skips the zero scan, leaving it to isValidPhoneNumber.
        String officePhoneAddr = StringHelpers.getTrimmedText(fragment.companyPhoneAddrEdit);
        if (officePhoneAddr.equals(""))
        {
            fragment.messageHandler.sendMessage(fragment.messageHandler.obtainMessage(2001, 0, 0, "請輸入公司電話區域號碼"));
            return;
        }

        String officePhone = fragment.companyPhoneEdit.getText().toString();
        for(int j=0;j<officePhone.length(); j++)
        {
            if(officePhone.substring(j, j+1).equals("0"))
            {
                if(j==officePhone.length()-1)
                {
                    fragment.messageHandler.sendMessage(fragment.messageHandler.obtainMessage(2001, 0, 0, "公司電話不可皆為0"));
                    return;
                }
            }
            else
                break;
        }

        if (!CommonUtils.isValidPhoneNumber("(" + officePhoneAddr + ")" + officePhone))
        {
            fragment.messageHandler.sendMessage(fragment.messageHandler.obtainMessage(2001, 0, 0, "公司電話請入正確格式 EX:02 87898888"));
            return;
        }

        // The extension is optional and stays an empty string when blank.
        String officeExt = "";
        if (!StringHelpers.textEqualsTrimmed(fragment.companyPhoneExtEdit, ""))
        {
            officeExt = StringHelpers.getTrimmedText(fragment.companyPhoneExtEdit);
        }

        String emgName = StringHelpers.getTrimmedText(fragment.emergencyNameEdit);

        if (emgName.length() == 0)
        {
            fragment.messageHandler.sendMessage(fragment.messageHandler.obtainMessage(2001, 0, 0, "請輸入緊急聯絡人姓名"));
            return;
        }
        else if (emgName.equals(name))
        {
            fragment.messageHandler.sendMessage(fragment.messageHandler.obtainMessage(2001, 0, 0, "緊急聯絡人姓名不能與委託人姓名相同"));
            return;
        }

        String emgTel = StringHelpers.getTrimmedText(fragment.emergencyPhoneEdit);
        String emgTelAddr = StringHelpers.getTrimmedText(fragment.emergencyPhoneAddrEdit);

        if (emgTel.length() == 0)
        {
            fragment.messageHandler.sendMessage(fragment.messageHandler.obtainMessage(2001, 0, 0, "請輸入緊急聯絡人聯絡電話"));
            return;
        }
        else if (emgTelAddr.length() < 2 || emgTelAddr.length() > 5)
        {
            fragment.messageHandler.sendMessage(fragment.messageHandler.obtainMessage(2001, 0, 0, "請輸入緊急聯絡人聯絡電話區域碼或手機前四碼"));
            return;
        }
        else if ((emgTelAddr.length() <= 3) && (emgTelAddr.length() > 1))
        {
            for(int j=0;j<emgTel.length(); j++)
            {
                if(emgTel.substring(j, j+1).equals("0"))
                {
                    if(j==emgTel.length()-1)
                    {
                        fragment.messageHandler.sendMessage(fragment.messageHandler.obtainMessage(2001, 0, 0, "緊急聯絡人聯絡電話不可皆為0"));
                        return;
                    }
                }
                else
                    break;
            }

            if (!CommonUtils.isValidPhoneNumber("(" + emgTelAddr + ")" + emgTel))
            {
                fragment.messageHandler.sendMessage(fragment.messageHandler.obtainMessage(2001, 0, 0, "請確認緊急聯絡人聯絡電話 EX:02 87898888 或手機號碼 EX:09XX XXXXXX"));
                return;
            }
        }
        else if(emgTelAddr.length()==4)
        {
            // Any 4-character code containing "09" is treated as the first four digits of a
            // mobile. For example, "0912" with "345678" becomes "0912345678", which must be a
            // valid mobile and must not equal the applicant's own mobile.
            if(emgTelAddr.contains("09"))
            {
                String tempEmgTel = StringHelpers.concatTwo(emgTelAddr, emgTel);

                if (!CommonUtils.isValidMobileNumber(tempEmgTel))
                {
                    fragment.messageHandler.sendMessage(fragment.messageHandler.obtainMessage(2001, 0, 0, "請確認緊急聯絡人聯絡電話 EX:02 87898888 或手機號碼 EX:09XX XXXXXX"));
                    return;
                }
                else
                {
                    if (tempEmgTel.equals(mobilePhone))
                    {
                        fragment.messageHandler.sendMessage(fragment.messageHandler.obtainMessage(2001, 0, 0, "請確認緊急聯絡人手機聯絡電話不可與申請人手機電話相同"));
                        return;
                    }
                }
            }
            else
            {
                if (!CommonUtils.isValidPhoneNumber("(" + emgTelAddr + ")" + emgTel))
                {
                    fragment.messageHandler.sendMessage(fragment.messageHandler.obtainMessage(2001, 0, 0, "請確認緊急聯絡人聯絡電話 EX:02 87898888 或手機號碼 EX:09XX XXXXXX"));
                    return;
                }
            }
        }
        else
        {
            fragment.messageHandler.sendMessage(fragment.messageHandler.obtainMessage(2001, 0, 0, "請確認緊急聯絡人住家電話 EX:02 87898888 或手機號碼 EX:09XX XXXXXX"));
            return;
        }

        // When the activity is finishing, no progress dialog is shown and queryDialog keeps its
        // previous value, hence the null check before dismissal below.
        if (!fragment.getActivity().isFinishing())
        {
            fragment.queryDialog = ProgressDialog.show(fragment.getActivity(), "", "基本資料修改中，請稍候");
        }

        // These request fields come from the shared sessions rather than the form: the program
        // path, the signed-in account as idno and the loan id as onlineid.
        fragment.custData.Program = "/OpenAccount/Credit/S0007";
        fragment.custData.idno = SessionManager.getInstance().userAccount;
        fragment.custData.onlineid = LoanSession.getInstance().loanId;

        // acno and unit keep an existing non-empty value and are otherwise filled from
        // LoanSession.branch and LoanSession.custName. If that source is empty too, a 2001 message
        // with arg1 1 is posted and the method returns before custData fields are updated.
        if (fragment.custData.acno == null || fragment.custData.acno.equals(""))
        {
            if (LoanSession.getInstance().branch != null && !LoanSession.getInstance().branch.equals(""))
            {
                fragment.custData.acno = LoanSession.getInstance().branch;
            }
            else
            {
                fragment.messageHandler.sendMessage(fragment.messageHandler.obtainMessage(2001, 1, 0, "查無此投資人對應帳號"));
                return;
            }
        }

        if (fragment.custData.unit == null || fragment.custData.unit.equals(""))
        {
            if (LoanSession.getInstance().custName != null && !LoanSession.getInstance().custName.equals(""))
            {
                fragment.custData.unit = LoanSession.getInstance().custName;
            }
            else
            {
                fragment.messageHandler.sendMessage(fragment.messageHandler.obtainMessage(2001, 1, 0, "查無此投資人對應分公司"));
                return;
            }
        }

        // Each field below follows the same pattern: a null or different saved value is
        // overwritten and sets change, and an equal one is left alone. A changed or first-set name
        // is also written to LoanSession.applyDate.
        if (fragment.custData.name != null)
        {
            if (!fragment.custData.name.equals(name))
            {
                fragment.custData.name = name;
                change = true;
                LoanSession.getInstance().applyDate = name;
            }
        }
        else
        {
            fragment.custData.name = name;
            change = true;
            LoanSession.getInstance().applyDate = name;
        }

        if (fragment.custData.mobile != null)
        {
            if (!fragment.custData.mobile.equals(mobilePhone))
            {
                fragment.custData.mobile = mobilePhone;
                change = true;
            }
        }
        else
        {
            fragment.custData.mobile = mobilePhone;
            change = true;
        }

        if (fragment.custData.homecode != null)
        {
            // changeHome holds the equality result, so the test reduces to a plain inequality, as
            // with the other fields.
            boolean changeHome = fragment.custData.homecode.equals(homeCode);
            if (!fragment.custData.homecode.equals(homeCode) && !changeHome)
            {
                fragment.custData.homecode = homeCode;
                change = true;
            }
        }
        else
        {
            fragment.custData.homecode = homeCode;
            change = true;
        }

        if (fragment.custData.home != null)
        {
            boolean changeHomePhone = fragment.custData.home.equals(homePhone);
            if (!fragment.custData.home.equals(homePhone) && !changeHomePhone)
            {
                fragment.custData.home = homePhone;
                change = true;
            }
        }
        else
        {
            fragment.custData.home = homePhone;
            change = true;
        }

        if (fragment.custData.officecode != null)
        {
            boolean changeOffice = fragment.custData.officecode.equals(officePhoneAddr);
            if (!fragment.custData.officecode.equals(officePhoneAddr) && !changeOffice)
            {
                fragment.custData.officecode = officePhoneAddr;
                change = true;
            }
        }
        else
        {
            fragment.custData.officecode = officePhoneAddr;
            change = true;
        }

        if (fragment.custData.office != null)
        {
            boolean changeOfficeCode = fragment.custData.office.equals(officePhone);
            if (!fragment.custData.office.equals(officePhone) && !changeOfficeCode)
            {
                fragment.custData.office = officePhone;
                change = true;
            }
        }
        else
        {
            fragment.custData.office = officePhone;
            change = true;
        }

        if (fragment.custData.officeext != null)
        {
            boolean changeOfficeExt = fragment.custData.officeext.equals(officeExt);
            if (!fragment.custData.officeext.equals(officeExt) && !changeOfficeExt)
            {
                fragment.custData.officeext = officeExt;
                change = true;
            }
        }
        else
        {
            fragment.custData.officeext = officeExt;
            change = true;
        }

        if (fragment.custData.email != null)
        {
            if (!fragment.custData.email.equals(email))
            {
                fragment.custData.email = email;
                change = true;
            }
        }
        else
        {
            fragment.custData.email = email;
            change = true;
        }

        if (fragment.custData.zip != null)
        {
            if (!fragment.custData.zip.equals(zipCode))
            {
                fragment.custData.zip = zipCode;
                change = true;
            }
        }
        else
        {
            fragment.custData.zip = zipCode;
            change = true;
        }

        if (fragment.custData.address != null)
        {
            if (!fragment.custData.address.equals(address))
            {
                fragment.custData.address = address;
                change = true;
            }
        }
        else
        {
            fragment.custData.address = address;
            change = true;
        }

        if (fragment.custData.emgname != null)
        {
            if (!fragment.custData.emgname.equals(emgName))
            {
                fragment.custData.emgname = emgName;
                change = true;
            }
        }
        else
        {
            fragment.custData.emgname = emgName;
            change = true;
        }

        if (fragment.custData.emgtelcode != null)
        {
            if (!fragment.custData.emgtelcode.equals(emgTelAddr))
            {
                fragment.custData.emgtelcode = emgTelAddr;
                change = true;
            }
        }
        else
        {
            fragment.custData.emgtelcode = emgTelAddr;
            change = true;
        }

        if (fragment.custData.emgtel != null)
        {
            if (!fragment.custData.emgtel.equals(emgTel))
            {
                fragment.custData.emgtel = emgTel;
                change = true;
            }
        }
        else
        {
            fragment.custData.emgtel = emgTel;
            change = true;
        }

        if (change)
        {
            fragment.custData.change = "Y";
        }
        else
        {
            fragment.custData.change = "N";
        }

        // The token is refreshed from SessionManager on every successful pass through the checks.
        fragment.custData.token = SessionManager.getInstance().getSessionId();

        // jobOther is kept only when job is "22"; when job is anything else, or jobOther is null,
        // jobOther is reset to an empty string.
        if (fragment.custData.jobOther == null || !fragment.custData.job.equals("22"))
        {
            fragment.custData.jobOther = "";
        }

        // LoanSession now references the same custData object, so later changes made through the
        // fragment are seen there too.
        LoanSession.getInstance().custData = fragment.custData;

        // The progress dialog shown above is dismissed here, before the view reload is queued.
        if (fragment.queryDialog != null)
        {
            if (fragment.queryDialog.isShowing())
            {
                fragment.queryDialog.dismiss();
                fragment.queryDialog = null;
            }
        }

        // Detaching and reattaching in one transaction tears down and recreates the fragment's
        // view so the form is rebuilt. commit is asynchronous, so the reload happens after this
        // method returns.
        FragmentManager fm = fragment.getParentFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.detach(fragment);
        ft.attach(fragment);
        ft.commit();

        // 9002 is posted with no arguments once the reload transaction has been committed.
        fragment.messageHandler.sendMessage(fragment.messageHandler.obtainMessage(9002));
    }
}
