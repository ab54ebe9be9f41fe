/*
 * Mirrors a choice on one spinner onto the asset-year spinner. The chosen item's trimmed text is
 * looked up in the "incomePersonal" key map to get a code, which is kept as assetYearValue. That
 * code is then looked up in the index map to get the position to select. Both maps are taken from
 * the fragment's optionMaps through StringHelpers.lookupMapEntry.
 */
package app.loan.form;

import android.view.View;
import android.widget.AdapterView;

import java.util.HashMap;

import app.strings.StringHelpers;

public class IncomePersonalListener implements AdapterView.OnItemSelectedListener {
    public final LoanInvestmentFragment fragment;
    public IncomePersonalListener(LoanInvestmentFragment frag) {
        fragment = frag;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        String temp = parent.getSelectedItem().toString().trim();
        HashMap<String, HashMap<String, String>> maps;
        // Text missing from the key map resets the asset-year spinner to its first item and leaves
        // assetYearValue unchanged.
        if(((HashMap<String, String>) StringHelpers.lookupMapEntry(StringHelpers.newBuilderWith("incomePersonal"), fragment.keyMapName, fragment.optionMaps)).containsKey(temp)) {
            maps = fragment.optionMaps;
            fragment.assetYearValue = ((HashMap<String, String>) StringHelpers.lookupMapEntry(StringHelpers.newBuilderWith("incomePersonal"), fragment.keyMapName, maps)).get(temp);
            // A code missing from the index map stores the code but leaves the spinner where it
            // is.
            if(((HashMap<String, String>) StringHelpers.lookupMapEntry(StringHelpers.newBuilderWith("incomePersonal"), fragment.indexMapName, fragment.optionMaps)).containsKey(fragment.assetYearValue)) {
                maps = fragment.optionMaps;
                temp = ((HashMap<String, String>) StringHelpers.lookupMapEntry(StringHelpers.newBuilderWith("incomePersonal"), fragment.indexMapName, maps)).get(fragment.assetYearValue);
                // The stored index must be a numeric string; "3" selects the fourth item, and a
                // non-numeric value throws NumberFormatException.
                pos = Integer.valueOf(temp);
                fragment.assetYearSpinner.setSelection(pos);
            }
        } else {
            fragment.assetYearSpinner.setSelection(0);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapter) {

    }
}
