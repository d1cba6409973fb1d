/*
 * Hands one page of results, as a list of JSON objects, back to the code that asked for it.
 */
package net.rentavel.comm.pulltorefresh;

import org.json.JSONObject;

import java.util.List;

/**
 * 一页数据返回
 */
public interface PageResultCallback {
    void onResult(List<JSONObject> list);
}
