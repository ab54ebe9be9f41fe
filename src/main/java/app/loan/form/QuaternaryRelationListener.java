/*
 * Turns the fourth relation spinner's choice into a code. The trimmed item text goes through the
 * "relation" key map to get spareText4. That code then goes through the "relation" index map to
 * get the position to select on relationSpinner4. Both maps come from the fragment's lookupMaps.
 */
package app.loan.form;

import android.view.View;
import android.widget.AdapterView;

import java.util.HashMap;

import app.strings.StringHelpers;

public class QuaternaryRelationListener implements AdapterView.OnItemSelectedListener {
    public final LoanRelationFragment fragment;

    public QuaternaryRelationListener(LoanRelationFragment frag) {
        fragment = frag;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
        String temp = adapterView.getSelectedItem().toString().trim();
        HashMap<String, HashMap<String, String>> maps;
        // If the text is not in the key map, relationSpinner4 goes back to its first item and
        // spareText4 keeps its old value.
        if (((HashMap<String, String>) StringHelpers.lookupMapEntry(StringHelpers.newBuilderWith("relation"), fragment.keyMapSuffix, fragment.lookupMaps)).containsKey(temp)) {
            maps = fragment.lookupMaps;
            fragment.spareText4 = ((HashMap<String, String>) StringHelpers.lookupMapEntry(StringHelpers.newBuilderWith("relation"), fragment.keyMapSuffix, maps)).get(temp);
            // If the code has no index entry, spareText4 is still updated and the spinner stays
            // where it is.
            if (((HashMap<String, String>) StringHelpers.lookupMapEntry(StringHelpers.newBuilderWith("relation"), fragment.indexMapSuffix, fragment.lookupMaps)).containsKey(fragment.spareText4)) {
                maps = fragment.lookupMaps;
                temp = ((HashMap<String, String>) StringHelpers.lookupMapEntry(StringHelpers.newBuilderWith("relation"), fragment.indexMapSuffix, maps)).get(fragment.spareText4);
                // The index must parse as an int; "0" selects the first item, and a non-numeric
                // value throws NumberFormatException.
                pos = Integer.valueOf(temp);
                fragment.relationSpinner4.setSelection(pos);
            }
        } else {
            fragment.relationSpinner4.setSelection(0);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
}
