/*
 * Converts JSON text into plain Java collections and back. fromJSON walks the parsed value
 * recursively: JSONObject becomes HashMap, JSONArray becomes ArrayList, JSONObject.NULL becomes
 * null, and other values pass through unchanged. toList and toMap parse their text and hand it to
 * fromJSON, turning any exception, including a wrong top-level type, into null.
 */
package com.welbelix.lib;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class JsonHelper {

    /**
     * Returns null for null, empty or unparseable text.
     */
    public static List<?> toList(String text) {
        try {
            return (List<?>) fromJSON(new JSONArray(text));
        } catch (Exception e) {
            return null;
        }
    }

    public static Map<String, Object> toMap(String text) {
        try {
            // This cast is unchecked; the map's values may themselves be maps, lists or null.
            return (Map<String, Object>) fromJSON(new JSONObject(text));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Lists and maps become JSONArray and JSONObject, nested ones included; a String passes through.
     */
    public static Object toJSON(Object obj) {
        return JSONObject.wrap(obj);
    }

    private static Object fromJSON(Object value) throws Exception {
        if (value instanceof JSONObject) {
            JSONObject obj = (JSONObject) value;
            HashMap<String, Object> map = new HashMap<String, Object>();
            Iterator<String> keys = obj.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Each value is converted before it is stored, so the recursion goes as deep as
                // the JSON nesting.
                map.put(key, fromJSON(obj.get(key)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            JSONArray arr = (JSONArray) value;
            ArrayList<Object> list = new ArrayList<Object>();
            for (int i = 0; i < arr.length(); i++) {
                list.add(fromJSON(arr.get(i)));
            }
            return list;
        }
        // For example, parsing [1, null, "a"] gives a list holding 1, null and "a", because the
        // JSON null arrives as JSONObject.NULL.
        return value == JSONObject.NULL ? null : value;
    }
}
