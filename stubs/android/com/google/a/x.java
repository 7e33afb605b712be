/*
 * Stand-in for Gson's TypeAdapterFactory, renamed x in the app's build (stubs/, see README).
 */
package com.google.a;

import com.google.gson.TypeAdapterFactory;

public interface x extends TypeAdapterFactory {
}
