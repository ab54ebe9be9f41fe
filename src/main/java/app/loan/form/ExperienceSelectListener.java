/*
 * Keeps a fragment's experience choice in step with its spinner. The selected label is turned into
 * a code through the fragment's key map and stored in experienceValue, and the code is then turned
 * into a spinner position through the index map and selected. An unknown label puts the spinner
 * back on position 0, while a code with no index entry changes nothing further.
 */
package app.loan.form;

import android.view.View;
import android.widget.AdapterView;

import java.util.HashMap;

import app.strings.StringHelpers;

public class ExperienceSelectListener implements AdapterView.OnItemSelectedListener {

    public final LoanInvestmentFragment fragment;

    public ExperienceSelectListener(LoanInvestmentFragment f) {
        fragment = f;
    }

    @Override
    public void onItemSelected(AdapterView<?> p, View v, int pos, long id) {
        String selected = p.getSelectedItem().toString().trim();
        HashMap<String, String> map = (HashMap<String, String>) StringHelpers.lookupMapEntry(
                StringHelpers.newBuilderWith("experience"), fragment.keyMapName, fragment.optionMaps);
        if (map.containsKey(selected)) {
            map = (HashMap<String, String>) StringHelpers.lookupMapEntry(
                    StringHelpers.newBuilderWith("experience"), fragment.keyMapName, fragment.optionMaps);
            fragment.experienceValue = map.get(selected);
            map = (HashMap<String, String>) StringHelpers.lookupMapEntry(
                    StringHelpers.newBuilderWith("experience"), fragment.indexMapName, fragment.optionMaps);
            if (map.containsKey(fragment.experienceValue)) {
                map = (HashMap<String, String>) StringHelpers.lookupMapEntry(
                        StringHelpers.newBuilderWith("experience"), fragment.indexMapName, fragment.optionMaps);
                // A position string such as "2" selects row 2; the value must parse as an integer
                // for Integer.valueOf.
                int sel = Integer.valueOf(map.get(fragment.experienceValue));
                fragment.experienceSpinner.setSelection(sel);
            }
        } else {
            fragment.experienceSpinner.setSelection(0);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> p) {
    }
}
