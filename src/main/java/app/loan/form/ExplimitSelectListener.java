/*
 * Keeps a fragment's experience-limit choice in step with its spinner by mapping the chosen label
 * to a code with the key map, storing it in expLimitValue, and selecting the position the index
 * map gives for that code. The failure cases differ from the sibling listeners. A label missing
 * from the key map changes nothing, so expLimitValue keeps its earlier value. A code missing from
 * the index map resets the spinner to 0.
 */
package app.loan.form;

import android.view.View;
import android.widget.AdapterView;

import java.util.HashMap;

import app.strings.StringHelpers;

public class ExplimitSelectListener implements AdapterView.OnItemSelectedListener {

    public final LoanInvestmentFragment fragment;

    public ExplimitSelectListener(LoanInvestmentFragment f) {
        fragment = f;
    }

    @Override
    public void onItemSelected(AdapterView<?> p, View v, int pos, long id) {
        String selected = p.getSelectedItem().toString().trim();
        HashMap<String, String> map = (HashMap<String, String>) StringHelpers.lookupMapEntry(
                StringHelpers.newBuilderWith("explimit"), fragment.keyMapName, fragment.optionMaps);
        if (map.containsKey(selected)) {
            map = (HashMap<String, String>) StringHelpers.lookupMapEntry(
                    StringHelpers.newBuilderWith("explimit"), fragment.keyMapName, fragment.optionMaps);
            fragment.expLimitValue = map.get(selected);
            map = (HashMap<String, String>) StringHelpers.lookupMapEntry(
                    StringHelpers.newBuilderWith("explimit"), fragment.indexMapName, fragment.optionMaps);
            if (map.containsKey(fragment.expLimitValue)) {
                map = (HashMap<String, String>) StringHelpers.lookupMapEntry(
                        StringHelpers.newBuilderWith("explimit"), fragment.indexMapName, fragment.optionMaps);
                int sel = Integer.valueOf(map.get(fragment.expLimitValue));
                fragment.expLimitSpinner.setSelection(sel);
            } else {
                fragment.expLimitSpinner.setSelection(0);
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> p) {
    }
}
