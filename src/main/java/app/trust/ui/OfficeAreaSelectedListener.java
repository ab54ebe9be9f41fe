/*
 * Maps the chosen office area label to a stored value and writes that value to
 * custData.office_addr_. The map comes from form.lookupTables under a key built from companyArea
 * and keyMapSuffix. A label not in the map leaves office_addr_ unchanged.
 */
package app.trust.ui;

import android.view.View;
import android.widget.AdapterView;

import java.util.HashMap;

import app.strings.StringHelpers;

public class OfficeAreaSelectedListener implements AdapterView.OnItemSelectedListener {
    public final TrustProfileFragment form;

    public OfficeAreaSelectedListener(TrustProfileFragment form) {
        this.form = form;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The label is trimmed before lookup, so padding in spinner items does not block a match.
        // A null selection is ignored.
        if (parent.getSelectedItem() != null) {
            String selectedArea = parent.getSelectedItem().toString().trim();
            HashMap<String, String> areaMap = (HashMap<String, String>) StringHelpers.lookupMapEntry(StringHelpers.newBuilderWith("companyArea"), form.keyMapSuffix, form.lookupTables);
            if (areaMap.containsKey(selectedArea)) {
                String areaValue = (String) ((HashMap<String, String>) StringHelpers.lookupMapEntry(StringHelpers.newBuilderWith("companyArea"), form.keyMapSuffix, form.lookupTables)).get(selectedArea);
                form.custData.office_addr_ = areaValue;
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
