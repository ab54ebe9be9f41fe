package app.trust.ui;

import android.view.View;
import android.widget.AdapterView;

import app.radio.GarsaRexSpinnerAdapter;

public class BankBranchSelectListener implements AdapterView.OnItemSelectedListener {
    public final UploadBankBookFragment fragment;

    public BankBranchSelectListener(UploadBankBookFragment f) {
        fragment = f;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The bank code is the first three characters of the selected bank label, with spaces
        // trimmed. A label shorter than three characters throws here.
        String bankCode = fragment.foreignBankNames.get(position).substring(0, 3).trim();
        // If a bank has no branch list, the branch spinner keeps its current entries and adapter.
        if (fragment.branchesByBankCode.containsKey(bankCode)) {
            fragment.foreignBranchNames.clear();
            fragment.foreignBranchNames.add("請選擇...");
            for (int i = 0; i < fragment.branchesByBankCode.get(bankCode).size(); i++) {
                // BANKNO and BANKBRANCH are joined with no separator, then a space and the name
                // follow.
                fragment.foreignBranchNames.add(fragment.branchesByBankCode.get(bankCode).get(i).BANKNO + fragment.branchesByBankCode.get(bankCode).get(i).BANKBRANCH + " " + fragment.branchesByBankCode.get(bankCode).get(i).cname_);
            }
            if (fragment.foreignBranchNames.size() > 0) {
                fragment.foreignBranchAdapter = new GarsaRexSpinnerAdapter(fragment.j(), fragment.foreignBranchNames);
                fragment.foreignBranchAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                fragment.foreignBranchAdapter.colored = false;
                fragment.foreignBranchSpinner.setAdapter(fragment.foreignBranchAdapter);
                // Reselects the stored branch index in the rebuilt list. Index 0 is always the
                // placeholder entry.
                fragment.foreignBranchSpinner.setSelection(fragment.foreignBranchIndex);
                fragment.foreignBranchAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}
