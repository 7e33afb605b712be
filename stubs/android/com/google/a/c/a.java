/*
 * Stand-in for Gson's TypeToken, renamed c.a in the app's build (stubs/, see README).
 */
package com.google.a.c;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public final class a {
    public final TypeToken<?> token;

    private a(TypeToken<?> token) {
        this.token = token;
    }

    /** the token of the type */
    public static a a(Type type) {
        return new a(TypeToken.get(type));
    }
}
