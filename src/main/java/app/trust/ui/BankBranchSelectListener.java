/*
 * Rebuilds a second spinner's list whenever an item is picked in the first. The chosen entry of
 * the fragment's ForeignSuccList yields a bank code, the code selects branch records in
 * sourceBankInfo, and foreignSubbranchNameList is refilled before a fresh adapter goes onto
 * foreignSubbranchSpinner. The listener keeps no state of its own and only reads and replaces
 * fields of the fragment.
 */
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
        // The key is the first three characters, trimmed, so an entry "012 Main" gives "012".
        // Every entry needs at least three characters, or substring throws.
        String bankCode = fragment.ForeignSuccList.get(position).substring(0, 3).trim();
        // An unknown code leaves the branch list and the spinner as they were.
        if (fragment.sourceBankInfo.containsKey(bankCode)) {
            fragment.foreignSubbranchNameList.clear();
            // The placeholder sits at position 0, so branch record i shows at spinner position i +
            // 1.
            fragment.foreignSubbranchNameList.add("請選擇...");
            for (int i = 0; i < fragment.sourceBankInfo.get(bankCode).size(); i++) {
                // Each label is BANKNO and BANKBRANCH with nothing between them, then a space and
                // cname_.
                fragment.foreignSubbranchNameList.add(fragment.sourceBankInfo.get(bankCode).get(i).BANKNO + fragment.sourceBankInfo.get(bankCode).get(i).BANKBRANCH + " " + fragment.sourceBankInfo.get(bankCode).get(i).cname_);
            }
            if (fragment.foreignSubbranchNameList.size() > 0) {
                fragment.foreignSubbranchSpinnerAdapter = new GarsaRexSpinnerAdapter(fragment.getActivity(), fragment.foreignSubbranchNameList);
                fragment.foreignSubbranchSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                fragment.foreignSubbranchSpinnerAdapter.coloredText = false;
                fragment.foreignSubbranchSpinner.setAdapter(fragment.foreignSubbranchSpinnerAdapter);
                // Applies the position held in the fragment's tempSpinnerChoicePosition2 to the
                // rebuilt list.
                fragment.foreignSubbranchSpinner.setSelection(fragment.tempSpinnerChoicePosition2);
                fragment.foreignSubbranchSpinnerAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}
