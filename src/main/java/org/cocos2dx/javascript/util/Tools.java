/*
 * Read a JSON field, giving "" or 0 for a missing key; optInt also accepts a numeric string such
 * as "3".
 */
package org.cocos2dx.javascript.util;

import org.json.JSONObject;

public class Tools {
    public static String getJsonString(JSONObject jsonObject, String key) {
        return jsonObject.optString(key, "");
    }

    public static int getJsonInt(JSONObject jsonObject, String key) {
        return jsonObject.optInt(key, 0);
    }
}
