/*
 * Stand-in for Gson's JsonIOException, renamed m in the app's build (stubs/, see README).
 */
package com.google.a;

import com.google.gson.JsonParseException;

public final class m extends JsonParseException {
    public m(String message) {
        super(message);
    }

    public m(Throwable cause) {
        super(cause);
    }
}
