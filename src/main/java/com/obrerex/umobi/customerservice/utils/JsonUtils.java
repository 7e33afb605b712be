package com.obrerex.umobi.customerservice.utils;

import com.google.a.a_2;
import com.google.a.b.i;
import com.google.a.d.d;
import com.google.a.f;
import com.google.a.g;
import com.google.a.m;
import com.google.a.t;
import com.google.a.v;
import com.google.a.w;
import com.google.a.x;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Type;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public final class JsonUtils {
    private static final f gson;

    static {
        g builder = new g();
        List<x> factories = new ArrayList<>();
        factories.addAll(builder.e);
        Collections.reverse(factories);
        factories.addAll(builder.f);
        String datePattern = builder.h;
        int dateStyle = builder.i;
        int timeStyle = builder.j;
        a_2 dateTypeAdapter;
        // Register the date adapter for all date types, either by pattern or by style
        if (datePattern != null && !"".equals(datePattern.trim())) {
            dateTypeAdapter = new a_2(datePattern);
            factories.add(v.a(com.google.a.c.a.a(Date.class), dateTypeAdapter));
            factories.add(v.a(com.google.a.c.a.a(Timestamp.class), dateTypeAdapter));
            factories.add(v.a(com.google.a.c.a.a(java.sql.Date.class), dateTypeAdapter));
        } else if (dateStyle != 2 && timeStyle != 2) {
            dateTypeAdapter = new a_2(dateStyle, timeStyle);
            factories.add(v.a(com.google.a.c.a.a(Date.class), dateTypeAdapter));
            factories.add(v.a(com.google.a.c.a.a(Timestamp.class), dateTypeAdapter));
            factories.add(v.a(com.google.a.c.a.a(java.sql.Date.class), dateTypeAdapter));
        }
        gson = new f(builder.a, builder.c, builder.d_3, builder.g, builder.k, builder.o, builder.m, builder.n, builder.l, builder.b, factories);
    }

    public static final <V> V fromJson(String json, Class<V> type) {
        f gson = JsonUtils.gson;
        Object object;
        if (json == null) {
            object = null;
        } else {
            StringReader stringReader = new StringReader(json);
            com.google.a.d.a jsonReader = new com.google.a.d.a(stringReader);
            object = gson.a(jsonReader, type);
            if (object != null) {
                // The whole input must have been read
                try {
                    if (jsonReader.f() != com.google.a.d.b.END_DOCUMENT) {
                        throw new m("JSON document was not fully consumed.");
                    }
                } catch (d e) {
                    throw new t(e);
                } catch (IOException e) {
                    throw new m(e);
                }
            }
        }
        return i.a(type).cast(object);
    }

    public static final String toJson(Object object) {
        f gson = JsonUtils.gson;
        Class<?> type = object.getClass();
        StringWriter stringWriter = new StringWriter();
        try {
            Writer writer = stringWriter;
            if (gson.c_3) {
                writer.write(")]}'\n");
            }
            com.google.a.d.c jsonWriter = new com.google.a.d.c(writer);
            if (gson.d_3) {
                String separator;
                if ("  ".length() == 0) {
                    jsonWriter.c = null;
                    separator = ":";
                } else {
                    jsonWriter.c = "  ";
                    separator = ": ";
                }
                jsonWriter.d = separator;
            }
            jsonWriter.g = gson.a_4;
            w adapter = gson.a(com.google.a.c.a.a((Type) type));
            // Writer flags are changed for the write and restored afterwards
            boolean previousE = jsonWriter.e;
            jsonWriter.e = true;
            boolean previousF = jsonWriter.f;
            jsonWriter.f = gson.b_3;
            boolean previousG = jsonWriter.g;
            jsonWriter.g = gson.a_4;
            try {
                adapter.a(jsonWriter, object);
            } catch (IOException e) {
                throw new m(e);
            } finally {
                jsonWriter.e = previousE;
                jsonWriter.f = previousF;
                jsonWriter.g = previousG;
            }
        } catch (IOException e) {
            throw new m(e);
        }
        return stringWriter.toString();
    }
}
