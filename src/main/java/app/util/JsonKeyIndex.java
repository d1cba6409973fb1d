/*
 * Builds a static three-level index from a list of JSON objects: top-level keys, the sub-keys
 * found under each key, and the string values under each sub-key. Lookups return positions in
 * these lists and fall back to 0 when an entry is missing or an index is out of range, so a miss
 * looks the same as a match at position 0. The getters return the live lists, so callers see every
 * later load.
 */
package app.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

import net.rentavel.comm.util.JsonUtil;

public abstract class JsonKeyIndex {
    // 节点数据
    private static final List<String> keys;

    /**
     * Parallel to keys: entry i holds the sub-keys gathered for key i.
     */
    private static final ArrayList<List<String>> subKeyGroups;
    /**
     * Entry i, j holds the string values for sub-key j of key i.
     */
    private static final ArrayList<List<List<String>>> valueGroups;

    static {
        keys = new ArrayList<>();
        subKeyGroups = new ArrayList<>();
        valueGroups = new ArrayList<>();
    }

    public static ArrayList<List<String>> getSubKeyGroups() {
        return subKeyGroups;
    }

    public static ArrayList<List<List<String>>> getValueGroups() {
        return valueGroups;
    }

    public static int indexOfKey(String key) {
        int index = 0;
        try {
            index = keys.indexOf(key);
        } catch (Exception ignored) {
        }
        // indexOf gives -1 for an unknown key, which becomes 0; with keys [a, b], looking up c
        // returns 0, the same as a.
        return index >= 0 ? index : 0;
    }

    public static int indexOfSubKey(int keyIndex, String subKey) {
        int subKeyIndex = 0;
        try {
            subKeyIndex = subKeyGroups.get(keyIndex).indexOf(subKey);
        } catch (Exception ignored) {
        }
        return subKeyIndex >= 0 ? subKeyIndex : 0;
    }

    /**
     * An unknown key maps to index 0, so this returns the first key's sub-keys; the empty list
     * comes only when nothing is loaded.
     */
    public static List<String> getSubKeysFor(String key) {
        try {
            return subKeyGroups.get(indexOfKey(key));
        } catch (Exception ignored) {
        }
        return new ArrayList<>();
    }

    public static List<String> getKeys() {
        return keys;
    }

    public static int indexOfValue(int keyIndex, int subKeyIndex, String value) {
        int valueIndex = 0;
        try {
            valueIndex = valueGroups.get(keyIndex).get(subKeyIndex).indexOf(value);
        } catch (Exception ignored) {
        }
        return valueIndex >= 0 ? valueIndex : 0;
    }

    public static void load(List<JSONObject> data) {
        // A null or empty list keeps the previous index instead of clearing it.
        if (data == null || data.isEmpty()) {
            return;
        }
        keys.clear();
        subKeyGroups.clear();
        valueGroups.clear();
        for (JSONObject datum : data) {
            Iterator<String> iterator = datum.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                keys.add(key);

                // Sub-keys from every object in the key's list are appended in order without
                // checks, so duplicates stay and indexOf finds the first one.
                List<JSONObject> subData = JsonUtil.getObjectList(datum, key);
                List<String> subKeyList = new ArrayList<>();
                List<List<String>> valueList = new ArrayList<>();
                for (JSONObject subDatum : subData) {
                    Iterator<String> subDatumKeys = subDatum.keys();
                    while (subDatumKeys.hasNext()) {
                        String subDatumKey = subDatumKeys.next();
                        subKeyList.add(subDatumKey);
                        valueList.add(JsonUtil.getStringList(subDatum, subDatumKey));
                    }
                }
                subKeyGroups.add(subKeyList);
                valueGroups.add(valueList);
            }
        }
    }

    public static boolean hasKeys() {
        return !keys.isEmpty();
    }
}
