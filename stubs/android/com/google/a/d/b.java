/*
 * Stand-in for Gson's JsonToken, renamed d.b in the app's build (stubs/, see README).
 */
package com.google.a.d;

public enum b {
    BEGIN_ARRAY, END_ARRAY, BEGIN_OBJECT, END_OBJECT, NAME, STRING, NUMBER, BOOLEAN, NULL, END_DOCUMENT
}
