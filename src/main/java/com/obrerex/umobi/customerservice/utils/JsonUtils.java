package com.obrerex.umobi.customerservice.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public final class JsonUtils {
    // the builder's defaults: no date format, so no date adapter is registered
    private static final Gson gson = new GsonBuilder().create();

    /** null for null; the whole text must be one JSON value */
    public static final <V> V fromJson(String json, Class<V> type) {
        return gson.fromJson(json, type);
    }

    /** object must not be null */
    public static final String toJson(Object object) {
        return gson.toJson(object, object.getClass());
    }
}
