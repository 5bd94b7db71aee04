/*
 * Collects key/value pairs in a HashMap and serialises them with org.json as one JSON object
 * string. The String constructor copies the top-level members of a parsed object into the map, and
 * nested objects stay as JSONObject values. Malformed JSON is printed and leaves the map empty.
 */
package com.talvelio.api.lling.utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonPackUtil {

    private Map<String, Object> map = null;

    public JsonPackUtil() {
        map = new HashMap<String, Object>();
    }

    public JsonPackUtil(String message) {
        map = new HashMap<String, Object>();
        try {
            JSONObject obj = new JSONObject(message);
            Iterator<?> keys = obj.keys();
            String key = null;
            while (keys.hasNext()) {
                key = keys.next().toString();
                addElement(key, obj.get(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void addElement(String key, Object value) {
        if (key.trim() != null) {
            map.put(key, value);
        } else {
            L.i("key is null,don't put");
        }
    }

    public void removeElement(String key) {
        map.remove(key);
    }

    public void clean() {
        map.clear();
    }

    @Override
    public String toString() {

        // An empty map yields null rather than "{}", so callers must check for null.
        if (map.size() == 0) {
            return null;
        }

        // Member order follows the HashMap and is not fixed.
        JSONObject obj = new JSONObject(map);
        return obj.toString();

    }
    
    public static void main(String[] args) {
        new JsonPackUtil("{\"R\":\"UOD\",\"CN\":\"44332234343\",\"NID\":5534}");
    }

}
