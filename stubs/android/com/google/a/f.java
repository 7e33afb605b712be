/*
 * Stand-in for Gson's Gson converter, renamed f in the app's build (stubs/, see README): builds a
 * com.google.gson.Gson from the settings and hands reading and adapters on to it.
 */
package com.google.a;

import com.google.gson.FieldNamingStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.InstanceCreator;
import com.google.gson.LongSerializationPolicy;
import com.google.gson.TypeAdapterFactory;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public final class f {
    /** serialize nulls */
    public final boolean a_4;
    /** html-safe */
    public final boolean b_3;
    /** non-executable prefix */
    public final boolean c_3;
    /** pretty printing */
    public final boolean d_3;
    private final Gson gson;

    public f(TypeAdapterFactory excluder, FieldNamingStrategy fieldNaming, Map<Type, InstanceCreator<?>> instanceCreators,
            boolean serializeNulls, boolean complexMapKeys, boolean nonExecutable, boolean htmlSafe, boolean pretty,
            boolean specialFloats, LongSerializationPolicy longPolicy, List<x> factories) {
        GsonBuilder builder = new GsonBuilder().registerTypeAdapterFactory(excluder).setFieldNamingStrategy(fieldNaming)
                .setLongSerializationPolicy(longPolicy);
        for (Map.Entry<Type, InstanceCreator<?>> creator : instanceCreators.entrySet()) {
            builder.registerTypeAdapter(creator.getKey(), creator.getValue());
        }
        for (x factory : factories) {
            builder.registerTypeAdapterFactory(factory);
        }
        if (serializeNulls) builder.serializeNulls();
        if (complexMapKeys) builder.enableComplexMapKeySerialization();
        if (nonExecutable) builder.generateNonExecutableJson();
        if (!htmlSafe) builder.disableHtmlEscaping();
        if (pretty) builder.setPrettyPrinting();
        if (specialFloats) builder.serializeSpecialFloatingPointValues();
        gson = builder.create();
        a_4 = serializeNulls;
        b_3 = htmlSafe;
        c_3 = nonExecutable;
        d_3 = pretty;
    }

    /** reads a value of the type */
    public <T> T a(com.google.a.d.a reader, Type type) {
        return gson.fromJson(reader, type);
    }

    /** the adapter for the type */
    public w a(com.google.a.c.a type) {
        return new w(gson.getAdapter(type.token));
    }
}
