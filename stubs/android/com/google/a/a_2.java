/*
 * Stand-in for Gson's default date type adapter, renamed a_2 in the app's build (stubs/, see
 * README): dates written and read with a pattern, or with a date and time style.
 */
package com.google.a;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class a_2 extends w {
    public a_2(String pattern) {
        this(new SimpleDateFormat(pattern, Locale.US));
    }

    public a_2(int dateStyle, int timeStyle) {
        this(DateFormat.getDateTimeInstance(dateStyle, timeStyle, Locale.US));
    }

    private a_2(final DateFormat format) {
        super(new TypeAdapter<Date>() {
            @Override
            public void write(JsonWriter out, Date value) throws IOException {
                if (value == null) {
                    out.nullValue();
                    return;
                }
                synchronized (format) {
                    out.value(format.format(value));
                }
            }

            @Override
            public Date read(JsonReader in) throws IOException {
                if (in.peek() == JsonToken.NULL) {
                    in.nextNull();
                    return null;
                }
                try {
                    synchronized (format) {
                        return format.parse(in.nextString());
                    }
                } catch (ParseException e) {
                    throw new t(e);
                }
            }
        });
    }
}
