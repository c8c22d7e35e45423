/*
 * Reads a boolean or string by key from a JSONObject, returning false or "" when the key is
 * absent, the value cannot be converted, or the object is null.
 */
package com.jalravo.utils;

import org.json.JSONObject;

public abstract class JsonHelper {
    public static boolean getJsonBoolean(String key, JSONObject object){
        try {
            return object.getBoolean(key);
        } catch (Exception e) {
            return false;
        }
    }

    public static String getJsonString(String key, JSONObject object){
        try {
            return object.getString(key);
        } catch (Exception e) {
            return "";
        }
    }
}
