/*
 * Validates the investment form of AccountFormFragment before moving it to step 2. Required radio
 * groups and the brokerage count are checked first; each failure highlights the group or shows a
 * specific 2001 message and returns at once. Later checks on spinners, "other" text fields and
 * real-estate data only set fragment.isOtherFilled, which the field focus listeners also set. If
 * the flag is true at the end, it is cleared and one generic message is posted.
 */
package app.garsarex.listeners;

import android.view.View;

import app.strings.StringHelpers;
import com.velrilio.capitalmobiwizard.R;

public class SubmitClickListener implements View.OnClickListener {

    public final AccountFormFragment fragment;

    public SubmitClickListener(AccountFormFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // getCheckedRadioButtonId returns -1 when no button in the group is selected.
        if (fragment.refundRadioGroup.getCheckedRadioButtonId() == -1) {
            // The highlight stays after a later correct choice, because no line here restores the
            // background.
            fragment.refundRadioGroup.setBackgroundColor(fragment.highlightColor);
            fragment.handler.sendMessage(fragment.handler.obtainMessage(
                    2001, 0, 0, "請選擇退票紀錄"));
            return;
        }
        if (fragment.openReasonRadioGroup.getCheckedRadioButtonId() == -1) {
            fragment.openReasonRadioGroup.setBackgroundColor(fragment.highlightColor);
            fragment.handler.sendMessage(fragment.handler.obtainMessage(
                    2001, 0, 0, "請選擇開戶原因"));
            return;
        }
        // There is no return here. This check and the spinner and text checks below only collect
        // into isOtherFilled; this one is added once the remaining radio checks have passed.
        boolean openReasonOtherEmpty = false;
        // Only the "other" reason needs free text; any other reason skips this check.
        if (fragment.openReasonRadioGroup.getCheckedRadioButtonId() == R.id.oopening_investment_openReason_radioButton_other) {
            if (StringHelpers.isTextEmpty(fragment.openReasonOtherEdit)) {
                fragment.openReasonOtherEdit.setError (fragment.getResources() .getString(R.string.oopening_investment_openreason_other_hint));
                openReasonOtherEmpty = true;
            }
        }
        if (fragment.brokerageRadioGroup.getCheckedRadioButtonId() == -1) {
            fragment.brokerageRadioGroup.setBackgroundColor(fragment.highlightColor);
            fragment.handler.sendMessage(fragment.handler.obtainMessage(
                    2001, 0, 0, "請選擇有無在其他券商開戶"));
            return;
        }
        // The count is required only when the "have" option is chosen; a missing count stops the
        // submit with a resource message.
        if (fragment.brokerageRadioGroup.getCheckedRadioButtonId() ==
                R.id.oopening_investment_hasBrokerage_radioButton_have) {
            if (StringHelpers.isTextEmpty(fragment.brokerageNumEdit)) {
                fragment.handler.sendMessage(fragment.handler.obtainMessage(2001,
                        0, 0, fragment.getResources().getString(R.string.oopening_txt_brokerage_count)));
                return;
            }
        }

        // This runs whatever the radio choice is: a field equal to "0" stops the submit, for
        // example "0" typed with "have" selected.
        if (StringHelpers.textEquals(fragment.brokerageNumEdit, "0")) {
            fragment.handler.sendMessage(fragment.handler.obtainMessage(2001,
                    0, 0, fragment.getResources().getString(R.string.oopening_txt_brokerage_count_equal_0_hint)));
            return;
        }

        // Insider type is required only when creditData.CreSecInside equals "1"; with any other
        // value the group may stay unselected.
        if (fragment.creditData.CreSecInside.equals("1")) {
            if (fragment.insiderTypeRadioGroup.getCheckedRadioButtonId() == -1) {
                fragment.insiderTypeRadioGroup.setBackgroundColor(fragment.highlightColor);
                fragment.handler.sendMessage(fragment.handler.obtainMessage(
                        2001, 0, 0, "請選擇證券內部人身份"));
                return;
            }
        }
        if (fragment.realEstateRadioGroup.getCheckedRadioButtonId() == -1) {
            fragment.realEstateRadioGroup.setBackgroundColor(fragment.highlightColor);
            fragment.handler.sendMessage(fragment.handler.obtainMessage(
                    2001, 0, 0, "請選擇不動產"));
            return;
        }

        if (openReasonOtherEmpty) {
            fragment.isOtherFilled = true;
        }

        // Position 0 of each spinner counts as no selection and is highlighted and flagged. Any
        // other position resets the background to white, so an earlier highlight is cleared.
        if (fragment.investmentExperienceSpinner.getSelectedItemPosition() == 0) {
            fragment.investmentExperienceSpinner.setBackgroundColor(fragment.highlightColor);
            fragment.isOtherFilled = true;
        } else {
            fragment.investmentExperienceSpinner.setBackgroundColor(fragment.getResources().getColor(R.color.white));
        }

        if (fragment.investmentTermSpinner.getSelectedItemPosition() == 0) {
            fragment.investmentTermSpinner.setBackgroundColor(fragment.highlightColor);
            fragment.isOtherFilled = true;
        } else {
            fragment.investmentTermSpinner.setBackgroundColor(fragment.getResources().getColor(R.color.white));
        }

        if (fragment.investmentFrequencySpinner.getSelectedItemPosition() == 0) {
            fragment.investmentFrequencySpinner.setBackgroundColor(fragment.highlightColor);
            fragment.isOtherFilled = true;
        } else {
            fragment.investmentFrequencySpinner.setBackgroundColor(fragment.getResources().getColor(R.color.white));
        }

        // When the day limit spinner is at position 4, the free-text amount in dayLimitOtherEdit
        // must be filled as well.
        if (fragment.dayLimitSpinner.getSelectedItemPosition() == 4 &&
                StringHelpers.textEqualsTrimmed(fragment.dayLimitOtherEdit, "")) {

            fragment.dayLimitOtherEdit.setError("請輸入希望單日買賣最高額度");
            fragment.isOtherFilled = true;
        }

        // The "other" property text is required only while otherCheckBox is checked.
        if (fragment.otherCheckBox.isChecked() &&
                StringHelpers.textEqualsTrimmed(fragment.otherPropertyEdit, "")) {
            fragment.otherPropertyEdit.setError("請輸入其他動產");
            fragment.isOtherFilled = true;
        }
        // Real-estate details are checked only when creditData.IsRealty equals "1". The value
        // field is further required only when IsCopOpenRealty also equals "1".
        if (fragment.creditData.IsRealty.equals("1")) {
            if (fragment.realEstateTransferRadioGroup.getCheckedRadioButtonId() == -1 ||
                    fragment.realEstateRadioGroup.getCheckedRadioButtonId() == -1) {
                fragment.realEstateTransferRadioGroup.setBackgroundColor(fragment.highlightColor);
                fragment.isOtherFilled = true;
            }
            if (fragment.creditData.IsCopOpenRealty.equals("1")) {
                if (StringHelpers.textEqualsTrimmed(fragment.realEstateValueEdit, "")) {
                    fragment.realEstateValueEdit.setError("請輸入不動產設定金額");
                    fragment.isOtherFilled = true;
                }
            }
        }

        // The flag is cleared before reporting, so the next attempt is judged on its own errors
        // unless a focus listener sets the flag again.
        if (fragment.isOtherFilled) {
            fragment.isOtherFilled = false;
            fragment.handler.sendMessage(fragment.handler.obtainMessage(
                    2001, 0, 0, "資料有誤，請再次確認"));
        } else {
            // The cancel listener passes step 0 to the same goToNextStep; this path passes 2.
            fragment.step = 2;
            AccountFormFragment.goToNextStep(fragment);
        }
    }
}
