/*
 * Converts beans to and from JSON through one Gson instance that every caller and thread shares.
 */
package com.melsatix.ad.plugin.utils;

import com.google.gson.Gson;

/**
 * JSON by field name, over Gson: the wire keys are the beans' field names.
 */
public class JsonUtils {

    private static final Gson GSON = new Gson();

    public static String toJson(Object object) {
        // A null object becomes the text "null".
        return GSON.toJson(object);
    }

    /**
     * Returns null for null or empty text; malformed text throws JsonSyntaxException.
     */
    public static <T> T fromJson(String json, Class<T> clazz) {
        return GSON.fromJson(json, clazz);
    }
}
