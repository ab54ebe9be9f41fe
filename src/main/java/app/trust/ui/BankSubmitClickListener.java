/*
 * Validates the bank-book form on submit. Checks run in a fixed order: first proof photo (only at
 * stage 3 or lower), Taiwan-dollar bank and branch, account number, account name, then the
 * foreign-currency section. Each failed check posts 2001 with arg1 0 and a prompt, and checking
 * stops there. When everything passes, continue3 checks the third upload and then either calls
 * UploadBankBookFragment.submitBankInfo or posts 9008 with "5".
 */
package app.trust.ui;

import android.view.View;

import java.util.regex.Pattern;

import app.http.TrustSession;
import app.strings.StringHelpers;

public class BankSubmitClickListener implements View.OnClickListener {
    public final UploadBankBookFragment bankBookFragment;

    public BankSubmitClickListener(UploadBankBookFragment bankBookFragment) {
        this.bankBookFragment = bankBookFragment;
    }

    public void onClick(View view) {

        // The first bankbook photo is required only while the session stage is 3 or lower. Later
        // stages skip this check.
        if ((TrustSession.getInstance().stage <= 3) && !this.bankBookFragment.proof1Uploaded) {
            this.bankBookFragment.mHandler.sendMessage(this.bankBookFragment.mHandler.obtainMessage(2001, 0, 0, "請上傳台幣出入金存摺照片"));
        } else {
            // Spinner position 0 counts as no choice. A Taiwan-dollar bank must be picked before
            // the branch is checked.
            if (this.bankBookFragment.tWDBankSpinner.getSelectedItemPosition() > 0) {
                if (this.bankBookFragment.tWDSubbranchSpinner.getSelectedItemPosition() > 0) {
                    // The pattern accepts one or more ASCII digits, checked on trimmed text. So "
                    // 0123 " passes, while "12-34" fails.
                    Pattern pattern = Pattern.compile("^[0-9]+$");
                    if (!StringHelpers.textEqualsTrimmed(this.bankBookFragment.taiwanAccountID, "")) {
                        if (!pattern.matcher(this.bankBookFragment.taiwanAccountID.getText().toString().trim()).matches()) {
                            this.bankBookFragment.mHandler.sendMessage(this.bankBookFragment.mHandler.obtainMessage(2001, 0, 0, "台幣帳號只可輸入數字"));
                            return;
                        }
                    } else if (StringHelpers.textEqualsTrimmed(this.bankBookFragment.taiwanAccountID, "")) {
                        this.bankBookFragment.mHandler.sendMessage(this.bankBookFragment.mHandler.obtainMessage(2001, 0, 0, "請輸入台幣帳號"));
                        return;
                    }
                    if (StringHelpers.textEqualsTrimmed(this.bankBookFragment.taiwanAccountName, "")) {
                        this.bankBookFragment.mHandler.sendMessage(this.bankBookFragment.mHandler.obtainMessage(2001, 0, 0, "請輸入台幣帳號戶名"));
                        return;
                    }
                    // Text in either the foreign number or the foreign name makes the whole
                    // foreign section required. The checks then run in order: second photo, bank,
                    // branch, a non-empty all-digit number, and a name.
                    if ((this.bankBookFragment.foreignAccountID.getText().toString().trim().length() != 0) || (this.bankBookFragment.foreignAccountName.getText().toString().trim().length() != 0)) {

                        if (!this.bankBookFragment.proof2Uploaded) {
                            this.bankBookFragment.mHandler.sendMessage(this.bankBookFragment.mHandler.obtainMessage(2001, 0, 0, "請上傳外幣出入金存摺照片"));
                            return;
                        }

                        if (this.bankBookFragment.foreignBankSpinner.getSelectedItemPosition() <= 0) {
                            this.bankBookFragment.mHandler.sendMessage(this.bankBookFragment.mHandler.obtainMessage(2001, 0, 0, "請選擇交割銀行"));
                        } else if (this.bankBookFragment.foreignSubbranchSpinner.getSelectedItemPosition() <= 0) {
                            this.bankBookFragment.mHandler.sendMessage(this.bankBookFragment.mHandler.obtainMessage(2001, 0, 0, "請選擇分行"));
                        } else if (this.bankBookFragment.foreignAccountID.getText().toString().trim().length() == 0) {
                            this.bankBookFragment.mHandler.sendMessage(this.bankBookFragment.mHandler.obtainMessage(2001, 0, 0, "請輸入外幣帳號"));
                        } else if (!pattern.matcher(this.bankBookFragment.foreignAccountID.getText().toString().trim()).matches()) {
                            this.bankBookFragment.mHandler.sendMessage(this.bankBookFragment.mHandler.obtainMessage(2001, 0, 0, "外幣帳號只可輸入數字"));
                        } else if (this.bankBookFragment.foreignAccountName.getText().toString().trim().length() == 0) {
                            this.bankBookFragment.mHandler.sendMessage(this.bankBookFragment.mHandler.obtainMessage(2001, 0, 0, "請輸入外幣帳號戶名"));
                        } else {
                            continue3();
                        }
                    } else if ((this.bankBookFragment.foreignBankSpinner.getSelectedItemPosition() <= 0) && (this.bankBookFragment.foreignSubbranchSpinner.getSelectedItemPosition() <= 0)) {
                        continue3();
                    } else {
                        this.bankBookFragment.mHandler.sendMessage(this.bankBookFragment.mHandler.obtainMessage(2001, 0, 0, "請填妥外幣帳戶資料"));
                        return;
                    }
                } else {
                    this.bankBookFragment.mHandler.sendMessage(this.bankBookFragment.mHandler.obtainMessage(2001, 0, 0, "請選擇分行"));
                    return;
                }
            } else {
                this.bankBookFragment.mHandler.sendMessage(this.bankBookFragment.mHandler.obtainMessage(2001, 0, 0, "請選擇交割銀行"));
                return;
            }
        }
    }

    /**
     * Last step. It requires the third upload. Then, when the trimmed foreign account number and
     * name are both empty, it posts code 9008 with "5" instead of submitting.
     */
    private void continue3() {
        // at least one proof-of-funds document must be uploaded.
        if (!this.bankBookFragment.proof3Uploaded) {
            this.bankBookFragment.mHandler.sendMessage(this.bankBookFragment.mHandler.obtainMessage(2001, 0, 0, "請至少上傳一份財力證明文件"));
        } else if (StringHelpers.textEqualsTrimmed(this.bankBookFragment.foreignAccountID, "")
                && (StringHelpers.textEqualsTrimmed(this.bankBookFragment.foreignAccountName, ""))) {
            // After the foreign-section checks the number is already non-empty, so this branch
            // fires only on the path where the foreign section was left blank.
            this.bankBookFragment.mHandler.sendMessage(this.bankBookFragment.mHandler.obtainMessage(9008, "5"));
        } else {
            UploadBankBookFragment.submitBankInfo(bankBookFragment);
        }
    }
}
