/*
 * Copies a string-keyed map without its null-key entries, keeping insertion order, and passes that
 * copy to a shared static instance to build a string; an empty input, an empty copy, or any
 * exception thrown during conversion all yield null instead.
 */
package com.drateno.mas.utils;

import com.google.gson.Gson;

import com.drateno.mas.Yodo1MasLog;

import java.util.LinkedHashMap;
import java.util.Map;

public final class Yodo1MasExtraFieldsUtil {

    private static final String TAG = "[Yodo1MasExtraFieldsUtil]";

    /**
     * Created once when the class loads and reused by every serializeToJsonString call.
     */
    private static final Gson GSON = new Gson();

    private Yodo1MasExtraFieldsUtil() {
    }

    /**
     * Returns a new map containing only entries with non-null keys, preserving insertion order.
     */
    public static LinkedHashMap<String, Object> sanitize(Map<String, Object> extras) {
        LinkedHashMap<String, Object> sanitized = new LinkedHashMap<>(extras.size());
        for (Map.Entry<String, Object> entry : extras.entrySet()) {
            // Only the key is tested, so null values stay; for example, {null=1, "a"=null} becomes
            // {"a"=null}.
            if (entry.getKey() != null) {
                sanitized.put(entry.getKey(), entry.getValue());
            }
        }
        return sanitized;
    }

    /**
     * Drops null-key entries from the given map, then serializes the result to a JSON string.
     * Returns {@code null} if {@code extras} is empty, or if sanitization results in an empty map.
     * Returns {@code null} (with a warning log) if serialization fails.
     */
    public static String serializeToJsonString(Map<String, Object> extras) {
        // The caller must pass a non-null map, since calling isEmpty on null throws.
        if (extras.isEmpty()) {
            return null;
        }
        LinkedHashMap<String, Object> sanitized = sanitize(extras);
        // Needed because a map whose only key is null, such as {null=5}, passes the first check
        // but is empty after sanitizing.
        if (sanitized.isEmpty()) {
            return null;
        }
        try {
            return GSON.toJson(sanitized);
        } catch (Exception e) {
            // Only the exception message is logged, so the caller sees nothing but the null
            // result.
            Yodo1MasLog.w(TAG, "serializeToJsonString: skipped, " + e.getMessage());
            return null;
        }
    }
}
