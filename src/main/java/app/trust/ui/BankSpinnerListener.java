package app.trust.ui;

import android.view.View;
import android.widget.AdapterView;

import app.radio.GarsaRexSpinnerAdapter;

public class BankSpinnerListener implements AdapterView.OnItemSelectedListener {
    public final BankAccountFragment fragment;

    public BankSpinnerListener(BankAccountFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Bank code is the first three characters of the entry, trimmed; an entry shorter than
        // three throws.
        String bankCode = fragment.taiwanBankNames.get(position).substring(0, 3).trim();
        // A bank without a branch list keeps the previous branch entries.
        if (fragment.branchesByBankCode.containsKey(bankCode)) {
            fragment.taiwanBranchNames.clear();
            // The placeholder takes index 0, so real branches start at 1.
            fragment.taiwanBranchNames.add("請選擇...");
            for (int i = 0; i < fragment.branchesByBankCode.get(bankCode).size(); i++) {
                // Label is BANKNO, BANKBRANCH, a space, then cname_, e.g. "004" and "0012" give
                // "0040012 Name".
                fragment.taiwanBranchNames.add(
                        fragment.branchesByBankCode.get(bankCode).get(i).BANKNO
                                + fragment.branchesByBankCode.get(bankCode).get(i).BANKBRANCH
                                + " " + fragment.branchesByBankCode.get(bankCode).get(i).cname_);
            }
            if (fragment.taiwanBranchNames.size() > 0) {
                fragment.taiwanBranchAdapter = new GarsaRexSpinnerAdapter(
                        fragment.j(), fragment.taiwanBranchNames);
                fragment.taiwanBranchAdapter.setDropDownViewResource(
                        android.R.layout.simple_spinner_dropdown_item);
                fragment.taiwanBranchAdapter.coloredText = false;
                fragment.taiwanBranchSpinner.setAdapter(fragment.taiwanBranchAdapter);
                // taiwanBranchIndex is reapplied to the new list, so it counts the placeholder as
                // position 0.
                fragment.taiwanBranchSpinner.setSelection(fragment.taiwanBranchIndex);
                fragment.taiwanBranchAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
