/*
 * Rebuilds the subbranch spinner when a bank is chosen in the bank spinner, using the fragment's
 * sourceBankInfo map. It reads and writes fields of UploadBankBookFragment directly, so
 * TaiwanSuccList and sourceBankInfo must be filled before a selection fires.
 */
package app.trust.ui;

import android.view.View;
import android.widget.AdapterView;

import app.radio.GarsaRexSpinnerAdapter;

public class BankSpinnerListener implements AdapterView.OnItemSelectedListener {
    public final UploadBankBookFragment fragment;

    public BankSpinnerListener(UploadBankBookFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The bank code is the first three characters of the chosen entry, trimmed. An entry
        // shorter than three characters throws StringIndexOutOfBoundsException. A code missing
        // from sourceBankInfo leaves the subbranch spinner as it was.
        String bankCode = fragment.TaiwanSuccList.get(position).substring(0, 3).trim();
        if (fragment.sourceBankInfo.containsKey(bankCode)) {
            fragment.taiwanSubbranchNameList.clear();
            // The placeholder takes index 0, so each subbranch sits one position after its index
            // in sourceBankInfo.
            fragment.taiwanSubbranchNameList.add("請選擇...");
            for (int i = 0; i < fragment.sourceBankInfo.get(bankCode).size(); i++) {
                // Each label joins BANKNO and BANKBRANCH with no separator, then a space and
                // cname_.
                fragment.taiwanSubbranchNameList.add(
                        fragment.sourceBankInfo.get(bankCode).get(i).BANKNO
                                + fragment.sourceBankInfo.get(bankCode).get(i).BANKBRANCH
                                + " " + fragment.sourceBankInfo.get(bankCode).get(i).cname_);
            }
            if (fragment.taiwanSubbranchNameList.size() > 0) {
                // A new adapter is built on every bank change instead of reusing the previous one.
                fragment.tWDSubbranchSpinnerAdapter = new GarsaRexSpinnerAdapter(
                        fragment.getActivity(), fragment.taiwanSubbranchNameList);
                fragment.tWDSubbranchSpinnerAdapter.setDropDownViewResource(
                        android.R.layout.simple_spinner_dropdown_item);
                fragment.tWDSubbranchSpinnerAdapter.coloredText = false;
                fragment.tWDSubbranchSpinner.setAdapter(fragment.tWDSubbranchSpinnerAdapter);
                // tempSpinnerChoicePosition is reapplied to the new list, so it counts the placeholder as
                // position 0.
                fragment.tWDSubbranchSpinner.setSelection(fragment.tempSpinnerChoicePosition);
                fragment.tWDSubbranchSpinnerAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
