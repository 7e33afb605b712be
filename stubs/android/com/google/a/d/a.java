/*
 * Stand-in for Gson's JsonReader, renamed d.a in the app's build (stubs/, see README).
 */
package com.google.a.d;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.MalformedJsonException;

import java.io.IOException;
import java.io.Reader;

public final class a extends JsonReader {
    public a(Reader in) {
        super(in);
    }

    /** peeks the next token */
    public b f() throws IOException {
        try {
            return b.valueOf(peek().name());
        } catch (MalformedJsonException e) {
            throw new d(e.getMessage());
        }
    }
}
