/*
 * Stand-in for Gson's MalformedJsonException, renamed d.d in the app's build (stubs/, see README).
 */
package com.google.a.d;

import java.io.IOException;

public final class d extends IOException {
    public d(String message) {
        super(message);
    }
}
