/*
 * Stand-in for Gson's tree type adapter factory, renamed v in the app's build (stubs/, see README):
 * a factory that gives the adapter for exactly the one type.
 */
package com.google.a;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

public final class v {
    /** the factory of the adapter for exactly that type */
    public static x a(final com.google.a.c.a type, final Object typeAdapter) {
        return new x() {
            @Override
            @SuppressWarnings("unchecked")
            public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> token) {
                return token.equals(type.token) ? (TypeAdapter<T>) ((w) typeAdapter).adapter : null;
            }
        };
    }
}
