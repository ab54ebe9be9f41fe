/*
 * Two parallel lists that pair each key with a value by position; each method that adds a pair
 * writes both lists, so their lengths stay equal. Lookups by key or value use the first match, and
 * the index getters return null out of range instead of throwing.
 */
package app.ddl;

import java.util.ArrayList;

public class StringPairList {

    public ArrayList<String> keys = new ArrayList<>();
    public ArrayList<String> values = new ArrayList<>();

    /**
     * Shifts later pairs up by one; an index above size() throws IndexOutOfBoundsException from
     * ArrayList.
     */
    public void insert(int index, String key, String value) {
        keys.add(index, key);
        values.add(index, value);
    }

    public void add(String key, String value) {
        keys.add(key);
        values.add(value);
    }

    public String getValueAt(int index) {
        if (index < 0 || index >= values.size()) return null;
        return values.get(index);
    }

    public String getValueByKey(String key) {
        int index = keys.indexOf(key);
        if (index < 0) return null;
        return values.get(index);
    }

    public int indexOfValue(String value) {
        return values.indexOf(value);
    }

    public String getKeyByValue(String value) {
        int index = values.indexOf(value);
        if (index < 0) return null;
        return keys.get(index);
    }

    public String getKeyAt(int index) {
        if (index < 0 || index >= keys.size()) return null;
        return keys.get(index);
    }

    public int indexOfKey(String key) {
        return keys.indexOf(key);
    }

    public int size() {
        return keys.size();
    }

}
