/*
 * Parses the "unitgroup" array of a JSON object into two static lists, unitNames and unitValues,
 * where the same index pairs a name with its value, and keeps the raw text in rawJson.
 */
package app.json.unitgroup;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Simple store class for unit group data.
 */
public class UnitGroupStore {

    public static String rawJson = "";

    public static ArrayList<String> unitNames = new ArrayList<>();
    public static ArrayList<String> unitValues = new ArrayList<>();

    public static ArrayList<String> optionNames = new ArrayList<>();
    public static ArrayList<String> optionValues = new ArrayList<>();

    /**
     * Adds to the lists without clearing them, so a second call adds every entry again. A null
     * json only sets rawJson. A JSON error is printed and stops the loop, but entries added before
     * it remain.
     */
    public static void parseUnitGroups(String json) {
        UnitGroupStore.rawJson = json;

        if (json != null) {

            try {
                JSONObject rootObj = new JSONObject(UnitGroupStore.rawJson);
                JSONArray unitArray = rootObj.getJSONArray("unitgroup");
                for (int i = 0; i < unitArray.length(); i++) {
                    JSONObject unitObj = unitArray.getJSONObject(i);
                    unitNames.add(unitObj.getString("name"));
                    unitValues.add(unitObj.getString("value"));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
