package com.dalterel.flutter_xunfei;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the text out of the recognizer's JSON results.
 */
public class JsonParser {

    /**
     * 解析听写结果：each entry of "ws", in order, gives the "w" of the first entry of its "cw" list.
     * Text that is not such JSON gives "".
     */
    public static String parseIatResult(String json) {
        StringBuffer ret = new StringBuffer();
        try {
            JSONArray words = new JSONObject(json).getJSONArray("ws");
            for (int i = 0; i < words.length(); i++) {
                JSONArray items = words.getJSONObject(i).getJSONArray("cw");
                ret.append(items.getJSONObject(0).getString("w"));
            }
        } catch (JSONException e) {
            return "";
        }
        return ret.toString();
    }
}
