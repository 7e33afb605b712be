/*
 * Stand-in for Gson's TypeAdapter, renamed w in the app's build (stubs/, see README): wraps a
 * com.google.gson.TypeAdapter and writes with the writer's settings.
 */
package com.google.a;

import com.google.gson.TypeAdapter;

import java.io.IOException;

public class w {
    final TypeAdapter<?> adapter;

    w(TypeAdapter<?> adapter) {
        this.adapter = adapter;
    }

    /** writes the value */
    @SuppressWarnings("unchecked")
    public void a(com.google.a.d.c writer, Object value) throws IOException {
        writer.setIndent(writer.c == null ? "" : writer.c);
        writer.setLenient(writer.e);
        writer.setHtmlSafe(writer.f);
        writer.setSerializeNulls(writer.g);
        ((TypeAdapter<Object>) adapter).write(writer, value);
    }
}
