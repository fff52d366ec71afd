package com.linklib.utils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class JsonHelper {
    /**
     * The member as a string, or null when it is missing or JSON null.
     */
    public static String getAsString(JsonObject obj, String key) {
        JsonElement element = obj == null ? null : obj.get(key);
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }
}
