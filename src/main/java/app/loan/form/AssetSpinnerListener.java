/*
 * When an item is picked, looks up its trimmed label in the fragment's "assetTotal" key map and
 * stores the result in assetTotalValue. It then uses the "assetTotal" index map to turn that value
 * into a position on assetTotalSpinner. A label absent from the key map resets that spinner to its
 * first entry.
 */
package app.loan.form;

import android.view.View;
import android.widget.AdapterView;

import app.strings.StringHelpers;

import java.util.HashMap;

/**
 * Maps the selected item to its asset total value and moves the asset total spinner to the matching position.
 */
public class AssetSpinnerListener implements AdapterView.OnItemSelectedListener {
    public final LoanInvestmentFragment fragment;

    public AssetSpinnerListener(LoanInvestmentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        String selected = parent.getSelectedItem().toString().trim();
        if (((HashMap)StringHelpers.lookupMapEntry(StringHelpers.newBuilderWith("assetTotal"), fragment.keyMapName, fragment.optionMaps)).containsKey(selected)) {
            fragment.assetTotalValue = (String)((HashMap)StringHelpers.lookupMapEntry(StringHelpers.newBuilderWith("assetTotal"), fragment.keyMapName, fragment.optionMaps)).get(selected);
            if (((HashMap)StringHelpers.lookupMapEntry(StringHelpers.newBuilderWith("assetTotal"), fragment.indexMapName, fragment.optionMaps)).containsKey(fragment.assetTotalValue)) {
                // The index map holds positions as strings, so Integer.valueOf parses them. If
                // assetTotalValue has no index entry, the spinner keeps its current position even
                // though assetTotalValue was updated.
                int spinnerIndex = Integer.valueOf((String)((HashMap)StringHelpers.lookupMapEntry(StringHelpers.newBuilderWith("assetTotal"), fragment.indexMapName,
                        fragment.optionMaps)).get(fragment.assetTotalValue));
                fragment.assetTotalSpinner.setSelection(spinnerIndex);
            }
        } else {
            // Position 0 is the fallback when the label has no key-map entry, and assetTotalValue
            // keeps whatever it held before.
            fragment.assetTotalSpinner.setSelection(0);
        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
