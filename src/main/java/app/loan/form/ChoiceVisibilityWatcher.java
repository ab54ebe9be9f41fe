/*
 * Keeps the two extra name-and-account rows of the investment form in step with a count typed into
 * a text field. Every text change stores the raw text on the fragment, then shows no row, the
 * first row or both, and clears the stored values and edit fields of any row it hides.
 */
package app.loan.form;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

public class ChoiceVisibilityWatcher implements TextWatcher {
    public final LoanInvestmentFragment fragment;

    public ChoiceVisibilityWatcher(LoanInvestmentFragment frag) {
        fragment = frag;
    }

    @Override
    public void onTextChanged(CharSequence cs, int start, int before, int count) {
        fragment.incomeOpenCountValue = cs.toString();
        // Empty text hides both rows and blanks all four stored values and their edit fields, so a
        // hidden row carries no leftover input into a later submit.
        if(fragment.incomeOpenCountValue.equals("")) {
            fragment.incomeOtherName1Layout.setVisibility(View.GONE);
            fragment.incomeOtherName2Layout.setVisibility(View.GONE);
            fragment.incomeOtherName1Value = "";
            fragment.incomeOtherAcno1Value = "";
            fragment.incomeOtherName2Value = "";
            fragment.incomeOtherAcno2Value = "";
            fragment.incomeOtherName1Edit.setText("");
            // Each value was just set to "", so these calls clear the fields the same way the
            // literal above does.
            fragment.incomeOtherAcno1Edit.setText(fragment.incomeOtherAcno1Value);
            fragment.incomeOtherName2Edit.setText(fragment.incomeOtherName2Value);
            fragment.incomeOtherAcno2Edit.setText(fragment.incomeOtherAcno2Value);
        } else if(fragment.incomeOpenCountValue.equals("1")) {
            fragment.incomeOtherName1Layout.setVisibility(View.VISIBLE);
            fragment.incomeOtherName2Layout.setVisibility(View.GONE);
            fragment.incomeOtherName2Value = "";
            fragment.incomeOtherAcno2Value = "";
            fragment.incomeOtherName2Edit.setText("");
            fragment.incomeOtherAcno2Edit.setText(fragment.incomeOtherAcno2Value);
        } else {
            fragment.incomeOtherName1Layout.setVisibility(View.VISIBLE);
            fragment.incomeOtherName2Layout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence cs, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable ed) {

    }
}
