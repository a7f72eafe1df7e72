/*
 * Builds one analytics event from named fields and tracks it as a JSON log line; null fields are
 * left out.
 */
package com.drateno.mas.analytics;

import com.drateno.mas.Yodo1MasLog;
import com.google.gson.Gson;

import java.util.LinkedHashMap;
import java.util.Map;

public class Yodo1MasEventBuilder {

    private static final String TAG = "[Yodo1MasEvent]";
    private static final Gson GSON = new Gson();

    private final String name;
    private final Map<String, Object> fields = new LinkedHashMap<>();

    private Yodo1MasEventBuilder(String name) {
        this.name = name;
    }

    public static Yodo1MasEventBuilder create(String name) {
        return new Yodo1MasEventBuilder(name);
    }

    public Yodo1MasEventBuilder setString(String key, String value) {
        fields.put(key, value);
        return this;
    }

    public Yodo1MasEventBuilder setBool(String key, boolean value) {
        fields.put(key, value);
        return this;
    }

    public void track() {
        Yodo1MasLog.d(TAG, name + " " + GSON.toJson(fields));
    }
}
