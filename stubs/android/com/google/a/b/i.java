/*
 * Stand-in for Gson's Primitives, renamed b.i in the app's build (stubs/, see README).
 */
package com.google.a.b;

import com.google.gson.internal.Primitives;

public final class i {
    /** the boxed class of a primitive class, else the class itself */
    public static <T> Class<T> a(Class<T> type) {
        return Primitives.wrap(type);
    }
}
