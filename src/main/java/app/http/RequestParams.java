package app.http;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.util.CommonUtils;

/**
 * Collects request parameters in two maps: scalar values as strings, and lists that force a
 * multipart upload.
 */
public class RequestParams {

    private final Map stringParams = new HashMap<>();
    private final Map listParams = new HashMap<>();

    public Map getListParams() {
        return listParams;
    }

    public Map getStringParams() {
        return stringParams;
    }

    public void putInt(String key, int value) {
        if (CommonUtils.isBlank(key)) {
            return;
        }
        stringParams.put(key, String.valueOf(value));
    }

    public void putLong(String key, long value) {
        if (CommonUtils.isBlank(key)) {
            return;
        }
        stringParams.put(key, String.valueOf(value));
    }
    /**
     * A blank value is stored as an empty string, so the key is still sent; a blank key drops the
     * call.
     */
    public void putString(String key, String value) {
        if (CommonUtils.isBlank(key)) {
            return;
        }
        if (CommonUtils.isBlank(value)) {
            value = "";
        }
        stringParams.put(key, value);
    }

    /**
     * Null or empty lists are dropped, so a list key never makes the request multipart by itself.
     */
    public void putList(String key, List value) {
        if (CommonUtils.isBlank(key)) {
            return;
        }
        if ((value == null) || value.isEmpty()) {
            return;
        }
        listParams.put(key, value);
    }
}
