/*
 * Collects request parameters in two maps, one of scalar values stored as strings and one of file
 * lists. ApiClient sends a plain form when the list map is empty and multipart otherwise, so
 * putFiles alone decides the encoding.
 */
package net.rentavel.comm.http;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.rentavel.comm.util.StringUtil;

public class RequestParams {

    /**
     * HashMaps, so a repeated key overwrites the earlier value. The getters return these live
     * maps, not copies.
     */
    private final Map stringParams = new HashMap<>();
    private final Map listParams = new HashMap<>();

    public Map getListParams() {
        return listParams;
    }

    public Map getStringParams() {
        return stringParams;
    }

    public void put(String key, int value) {
        if (StringUtil.isEmpty(key)) {
            return;
        }
        stringParams.put(key, String.valueOf(value));
    }

    public void putLong(String key, long value) {
        if (StringUtil.isEmpty(key)) {
            return;
        }
        stringParams.put(key, String.valueOf(value));
    }
    /**
     * A null or empty value is stored as an empty string rather than dropped, so the field is
     * still sent.
     */
    public void put(String key, String value) {
        if (StringUtil.isEmpty(key)) {
            return;
        }
        if (StringUtil.isEmpty(value)) {
            value = "";
        }
        stringParams.put(key, value);
    }

    public void putFiles(String key, List value) {
        if (StringUtil.isEmpty(key)) {
            return;
        }
        // Null or empty lists are ignored, so they never switch a request to multipart.
        if ((value == null) || value.isEmpty()) {
            return;
        }
        listParams.put(key, value);
    }
}
