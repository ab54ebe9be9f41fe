/*
 * Turns the marriage spinner's selected text into a numeric code and stores it in
 * owner.custData.marry_.
 */
package app.trust.ui;

import android.view.View;
import android.widget.AdapterView;

import java.util.HashMap;

import app.strings.StringHelpers;

public class MarriageSpinnerListener implements AdapterView.OnItemSelectedListener {

    public final TrustProfileFragment owner;

    public MarriageSpinnerListener(TrustProfileFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (parent.getSelectedItem() != null) {
            String selectedString = parent.getSelectedItem().toString().trim();
            // The table comes from StringHelpers.lookupMapEntry with the "Marriage" prefix,
            // owner.keyMapSuffix and owner.lookupTables, and it is fetched again for the get.
            // Trimmed text that is not a key leaves marry_ unchanged.
            if (((HashMap) StringHelpers.lookupMapEntry(StringHelpers.newBuilderWith("Marriage"), owner.keyMapSuffix, owner.lookupTables)).containsKey(selectedString)) {
                String ss2 = (String) ((HashMap) StringHelpers.lookupMapEntry(StringHelpers.newBuilderWith("Marriage"), owner.keyMapSuffix, owner.lookupTables)).get(selectedString);
                // The mapped value must be a decimal string. Otherwise Integer.valueOf throws
                // NumberFormatException.
                owner.custData.marry_ = Integer.valueOf(ss2);
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
