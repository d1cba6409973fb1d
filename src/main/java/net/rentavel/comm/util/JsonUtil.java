/*
 * Wraps org.json reads and writes so that every exception becomes a default value instead of being
 * thrown. The getters return 0, null or an empty list on a null object, a missing key or a wrong
 * type, so callers cannot tell a missing value from a stored default. getObjectList and
 * parseObjectList both send their arrays through the private toObjectList, and the put methods
 * swallow failures the same way.
 */
package net.rentavel.comm.util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class JsonUtil {
    /**
     * Never returns null: a missing key, a non-array value or null input all give an empty list.
     */
    public static List<JSONObject> getObjectList(JSONObject object, String key) {
        try {
            if (object == null) {
                return new ArrayList<>();
            }
            // getJSONArray throws when the key is missing or holds a non-array, and that lands in
            // the catch below.
            JSONArray array = object.getJSONArray(key);
            return toObjectList(array);
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    /**
     * A failure gives 0, the same result as a stored 0.
     */
    public static float getFloat(JSONObject object, String key) {
        try {
            // getDouble already returns 0 on every failure. The cast to float keeps only about 7
            // significant digits.
            return (float) getDouble(object, key);
        } catch (Exception e) {
            return 0;
        }
    }

    public static double getDouble(JSONObject object, String key) {
        if (object == null) {
            return 0;
        }
        try {
            // JSONObject.getDouble also accepts numeric strings, so "3.5" stored as text gives
            // 3.5.
            return object.getDouble(key);
        } catch (Exception ignored) {
            return 0;
        }
    }

    public static int getInt(JSONObject object, String key) {
        return getIntOrDefault(object, key, 0);
    }

    /**
     * Relies on JSONObject.getInt, which can coerce numeric strings and truncate doubles.
     */
    public static int getIntOrDefault(JSONObject object, String key, int defaultValue) {
        if (object == null) {
            return defaultValue;
        }
        try {
            return object.getInt(key);
        } catch (Exception ignored) {
            return defaultValue;
        }
    }

    /**
     * Unlike the other getters, a null object is handled by the catch, not by an explicit check.
     */
    public static JSONObject getJSONObject(JSONObject object, String key) {
        try {
            // Returns null, not an empty object, when the key is missing or the value is not an
            // object, so callers must null-check the result.
            return object.getJSONObject(key);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A missing key or a null object returns 0.
     */
    public static long getLong(JSONObject object, String key) {
        try {
            return object.getLong(key);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Blank values and the literal "null" are both treated as absent, and the result is trimmed. A
     * value of "  a " gives "a".
     */
    public static String getString(JSONObject object, String key) {
        if (object == null) {
            return null;
        }
        try {
            // getString turns non-string values into text, so a stored 12 gives "12". A JSON null
            // is rendered as the text "null", which the check below treats as absent.
            String v = object.getString(key).trim();
            if (v.length() == 0) {
                return null;
            }
            if ("null".equals(v)) {
                return null;
            }
            return v;
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * If any element fails to convert, the whole list is discarded and an empty list is returned.
     */
    public static List<String> getStringList(JSONObject object, String key) {
        List<String> stringList = new ArrayList<>();
        try {
            if (object == null) {
                return new ArrayList<>();
            }
            JSONArray jsonArray = object.getJSONArray(key);
            // An empty array returns at once with a fresh list.
            if (jsonArray.length() == 0) {
                return new ArrayList<>();
            }
            for (int i = 0; i < jsonArray.length(); i++) {
                // Non-string elements are converted to text; for example, 5 becomes "5".
                String item = jsonArray.getString(i);
                if (item != null) {
                    stringList.add(item);
                }
            }
        } catch (Exception ignored) {
            return new ArrayList<>();
        }
        return stringList;
    }

    /**
     * Put failures, including a null json, are silently ignored.
     */
    public static void putLong(JSONObject json, String key, long value) {
        try {
            // A null json throws NullPointerException here, which the empty catch discards.
            json.put(key, value);
        } catch (Exception ignored) {
        }
    }

    public static void put(JSONObject json, String key, String value) {
        try {
            // In org.json, putting a null value removes the mapping, so put(json, "k", null)
            // deletes an existing "k".
            json.put(key, value);
        } catch (Exception ignored) {
        }
    }

    /**
     * Malformed or non-array input gives an empty list, never null.
     */
    public static List<JSONObject> parseObjectList(String source) {
        if (source == null) {
            return new ArrayList<>();
        }
        try {
            // new JSONArray throws on text that is not a JSON array, such as "{}" or "abc", and
            // execution falls through to the empty list.
            return toObjectList(new JSONArray(source));
        } catch (Exception ignored) {
        }
        return new ArrayList<>();
    }

    /**
     * A single element that is not an object makes the whole result empty.
     */
    private static List<JSONObject> toObjectList(JSONArray array){
        List<JSONObject> objectList = new ArrayList<>();
        try {
            if (array == null || array.length() == 0) {
                return new ArrayList<>();
            }
            for (int i = 0; i < array.length(); i++) {
                // getJSONObject throws for a non-object element. The catch below then returns a
                // new empty list in place of the partly built one.
                JSONObject item = array.getJSONObject(i);
                if (item != null) {
                    objectList.add(item);
                }
            }
        } catch (Exception ignored) {
            return new ArrayList<>();
        }
        return objectList;
    }

    public static JSONObject parseJSONObject(String source) {
        if (source == null) {
            return null;
        }
        try {
            // Unlike the list parsers, this returns null, not an empty value, on malformed input.
            return new JSONObject(source);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Uses List.toString, giving "[a, b]", which is not necessarily JSON.
     */
    public static String listToString(List list) {
        if (list == null) {
            return null;
        }
        return String.valueOf(list);
    }

    /**
     * JSONObject.toString gives compact JSON; null input stays null.
     */
    public static String objectToString(JSONObject json) {
        if (json == null) {
            return null;
        }
        return String.valueOf(json);
    }
}
