/*
 * Stand-in for Gson's JsonWriter, renamed d.c in the app's build (stubs/, see README): the settings
 * are public fields, applied when an adapter writes.
 */
package com.google.a.d;

import com.google.gson.stream.JsonWriter;

import java.io.Writer;

public final class c extends JsonWriter {
    /** indent */
    public String c;
    /** name separator */
    public String d = ":";
    /** lenient */
    public boolean e;
    /** html-safe */
    public boolean f;
    /** serialize nulls */
    public boolean g = true;

    public c(Writer out) {
        super(out);
    }
}
