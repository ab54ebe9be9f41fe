/*
 * Static, process-wide cache of dropdown list data, kept per category name. putCategory stores a
 * category's list and builds three lookups for it: a forward string map, a reverse string map and
 * each key's position in the list. rebuildLookups then derives cityByKey and branchesByParent from
 * the city, branch, bankCode, bankBranchCode and bankBranchCodeNTD lists. It must run after those
 * categories are put, or the derived maps will not include them. Lookups return null, 0 or an
 * empty string for an unknown category or key instead of throwing.
 */
package app.ddl;

import com.velrilio.capitalmobiwizard.futureJsonFormat.OutputData_ddlFormat;

import java.util.ArrayList;
import java.util.HashMap;

public class DdlCache {

    /**
     * Per category, maps an entry's key field (DDL_ITEM, or Column1 for bank categories) to its
     * value field; keysByValue holds the same pairs reversed.
     */
    public static HashMap<String, HashMap<String, String>> valuesByKey = new HashMap<>();
    public static HashMap<String, HashMap<String, String>> keysByValue = new HashMap<>();

    public static HashMap<String, ArrayList<OutputData_ddlFormat>> listsByCategory = new HashMap<>();
    /**
     * Per category, maps each key to its zero-based position in the stored list. The key is
     * DDL_ITEM for ordinary categories and BNKX_UNIT or BNKX_BRANCH for bank ones.
     */
    public static HashMap<String, HashMap<String, Integer>> indexesByCategory = new HashMap<>();

    /**
     * Filled only by rebuildLookups: single entries by key, and lists of entries grouped by parent
     * key.
     */
    public static HashMap<String, OutputData_ddlFormat> cityByKey = new HashMap<>();
    public static HashMap<String, ArrayList<OutputData_ddlFormat>> branchesByParent = new HashMap<>();

    public static ArrayList<OutputData_ddlFormat> getList(String category) {
        return listsByCategory.containsKey(category) ? listsByCategory.get(category) : null;
    }


    public static HashMap<String, String> getReverseMap(String category) {
        return keysByValue.containsKey(category) ? keysByValue.get(category) : null;
    }

    /**
     * Returns 0 both for the first entry and for an unknown category or key, so a miss looks like
     * index 0. For items A, B, C, getIndex for C is 2 and for D is 0.
     */
    public static int getIndex(String category, String key) {
        HashMap<String, Integer> orderIndexMap = indexesByCategory.containsKey(category) ? indexesByCategory.get(category) : null;
        return orderIndexMap != null && orderIndexMap.get(key) != null ? orderIndexMap.get(key) : 0;
    }

    /**
     * Returns an empty string, not null, when the category or value is absent; getValueByKey does
     * the same for keys.
     */
    public static String getKeyByValue(String category, String value) {
        String output = "";
        if (keysByValue.containsKey(category)) {
            HashMap<String, String> reverseMap = keysByValue.get(category);
            if (reverseMap.containsKey(value)) {
                output = reverseMap.get(value);
            }
        }
        return output;
    }

    public static String getValueByKey(String category, String key) {
        String output = "";
        if (valuesByKey.containsKey(category)) {
            HashMap<String, String> map = valuesByKey.get(category);
            if (map.containsKey(key)) {
                output = map.get(key);
            }
        }
        return output;
    }

    // Rebuilds the key lookup and the parent-to-children lists from the cached categories.
    public static void rebuildLookups() {
        // Both derived maps are cleared first, so entries from categories that have since been
        // replaced do not linger.
        cityByKey.clear();
        branchesByParent.clear();

        if (listsByCategory.containsKey("city")) {
            ArrayList<OutputData_ddlFormat> list = listsByCategory.get("city");
            for (int i = 0; i < list.size(); ++i) {
                String key = list.get(i).DDL_KEY;
                cityByKey.put(key, list.get(i));
            }
        }

        if (listsByCategory.containsKey("branch")) {
            ArrayList<OutputData_ddlFormat> list = listsByCategory.get("branch");
            for (int i = 0; i < list.size(); ++i) {
                // Branches are grouped by DDL_PARENT in list order. For example, parents 01, 01,
                // 02 give 01 mapped to [first, second] and 02 mapped to [third].
                String key = list.get(i).DDL_PARENT;
                ArrayList<OutputData_ddlFormat> parentsList;
                if (branchesByParent.containsKey(key)) {
                    parentsList = branchesByParent.get(key);
                } else {
                    parentsList = new ArrayList<>();
                }
                parentsList.add(list.get(i));
                branchesByParent.put(key, parentsList);
            }
        }

        if (listsByCategory.containsKey("bankCode")) {
            ArrayList<OutputData_ddlFormat> list = listsByCategory.get("bankCode");
            for (int i = 0; i < list.size(); ++i) {
                String key = list.get(i).BNKX_UNIT;
                // Bank codes share cityByKey with cities, so a bank unit equal to a city's DDL_KEY
                // replaces that city entry.
                cityByKey.put(key, list.get(i));
            }
        }

        if (listsByCategory.containsKey("bankBranchCode")) {
            ArrayList<OutputData_ddlFormat> list = listsByCategory.get("bankBranchCode");
            for (int i = 0; i < list.size(); ++i) {
                String key = list.get(i).BNKX_UNIT;
                ArrayList<OutputData_ddlFormat> parentsList;
                if (branchesByParent.containsKey(key)) {
                    parentsList = branchesByParent.get(key);
                } else {
                    parentsList = new ArrayList<>();
                }
                parentsList.add(list.get(i));
                branchesByParent.put(key, parentsList);
            }
        }

        if (listsByCategory.containsKey("bankBranchCodeNTD")) {
            ArrayList<OutputData_ddlFormat> list = listsByCategory.get("bankBranchCodeNTD");
            for (int i = 0; i < list.size(); ++i) {
                // bankBranchCodeNTD entries are appended to the same BNKX_UNIT lists, after any
                // bankBranchCode entries for that unit.
                String key = list.get(i).BNKX_UNIT;
                ArrayList<OutputData_ddlFormat> parentsList;
                if (branchesByParent.containsKey(key)) {
                    parentsList = branchesByParent.get(key);
                } else {
                    parentsList = new ArrayList<>();
                }
                parentsList.add(list.get(i));
                branchesByParent.put(key, parentsList);
            }
        }
    }

    /**
     * Replaces a category's list and maps as a whole, building the maps fully before storing them.
     * Duplicate keys keep the last entry, so for items X, Y, X the index of X is 2. The list
     * itself is stored rather than copied, so later changes to it show in getList but not in the
     * maps.
     */
    public static void putCategory(String category, ArrayList<OutputData_ddlFormat> list) {
        HashMap<String, String> valuesMap = new HashMap<>();
        HashMap<String, String> keysMap = new HashMap<>();
        HashMap<String, Integer> indexMap = new HashMap<>();
        for (int i = 0; i < list.size(); ++i) {

            int n = i;
            OutputData_ddlFormat data = list.get(i);
            if (category.equals("bankCode")) {
                valuesMap.put(data.Column1, data.BNKX_UNIT);
                keysMap.put(data.BNKX_UNIT, data.Column1);
                indexMap.put(data.BNKX_UNIT, n);
            } else if (category.equals("bankBranchCode") || category.equals("bankBranchCodeNTD")) {
                valuesMap.put(data.Column1, data.BNKX_BRANCH);
                keysMap.put(data.BNKX_BRANCH, data.Column1);
                indexMap.put(data.BNKX_BRANCH, n);
            } else {
                valuesMap.put(data.DDL_ITEM, data.DDL_VALUE);
                keysMap.put(data.DDL_VALUE, data.DDL_ITEM);
                indexMap.put(data.DDL_ITEM, n);
            }

        }

        indexesByCategory.put(category, indexMap);
        listsByCategory.put(category, list);
        valuesByKey.put(category, valuesMap);
        keysByValue.put(category, keysMap);
    }

}
