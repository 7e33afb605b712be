/*
 * Stand-in for Gson's JsonSyntaxException, renamed t in the app's build (stubs/, see README).
 */
package com.google.a;

import com.google.gson.JsonParseException;

public final class t extends JsonParseException {
    public t(Throwable cause) {
        super(cause);
    }
}
