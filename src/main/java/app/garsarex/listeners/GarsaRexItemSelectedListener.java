/*
 * Rebuilds the branch spinner whenever a unit is picked in the city spinner. The unit name is
 * found in UnitGroupStore.unitNames, and its entry at the same index in unitValues names a JSON
 * array inside rawJson. Each element's name and value fill optionNames and optionValues. These
 * UnitGroupStore lists are static, so each selection overwrites them for every other reader. A
 * fresh adapter over the branch names is then set on the branch spinner.
 */
package app.garsarex.listeners;

import android.view.View;
import android.widget.AdapterView;

import app.json.unitgroup.UnitGroupStore;
import app.radio.GarsaRexSpinnerAdapter;

import com.velrilio.capitalmobiwizard.garsarex.GarsaRexActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GarsaRexItemSelectedListener implements AdapterView.OnItemSelectedListener {
    public final GarsaRexActivity activity;
    public GarsaRexItemSelectedListener(GarsaRexActivity activity) { this.activity = activity; }

    @Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The start button is refreshed before the branch lists change.
        GarsaRexActivity.updateStartButton(activity);
        String selectedUnit = activity.cityNames.get(position);
        if(selectedUnit != null) {
            int unitIndex = UnitGroupStore.unitNames.indexOf(selectedUnit);
            // Both lists are cleared even when the lookup or JSON is missing, so an unknown unit
            // leaves an empty branch list.
            UnitGroupStore.optionNames.clear();
            UnitGroupStore.optionValues.clear();
            if (UnitGroupStore.rawJson != null && unitIndex != -1) {
                try {
                    // Example: if the unit sits at index 2 of unitNames, the key is
                    // unitValues.get(2), and rawJson must hold an array under that key; a missing
                    // key or an element without name or value throws JSONException.
                    JSONArray jArray = new JSONObject(UnitGroupStore.rawJson).getJSONArray(UnitGroupStore.unitValues.get(unitIndex));
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject jsonObj = jArray.getJSONObject(i);
                        UnitGroupStore.optionNames.add(jsonObj.getString("name"));
                        UnitGroupStore.optionValues.add(jsonObj.getString("value"));
                    }
                } catch (JSONException e) {
                    // On a parse error, entries added before the failure stay in the lists.
                    e.printStackTrace();
                }
            }
            // This assigns the same list object, not a copy, so a later clear of optionNames also
            // empties branchNames.
            activity.branchNames = UnitGroupStore.optionNames;
        }

        // A new adapter is built on every selection, even when selectedUnit is null, in which case
        // it wraps the previous branchNames.
        activity.branchAdapter = new GarsaRexSpinnerAdapter(activity.getApplication().getApplicationContext(), activity.branchNames);
        activity.branchAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        activity.branchAdapter.coloredText = false;
        activity.branchSpinner.setAdapter(activity.branchAdapter);
    }

    @Override public void onNothingSelected(AdapterView<?> parent) {}
}
