package com.obrerex.umobi.customerservice.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.Primitives;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.google.gson.stream.MalformedJsonException;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;

public final class JsonUtils {
    // the builder's defaults: no date format, so no date adapter is registered
    private static final Gson gson = new GsonBuilder().create();

    public static final <V> V fromJson(String json, Class<V> type) {
        Object object;
        if (json == null) {
            object = null;
        } else {
            StringReader stringReader = new StringReader(json);
            JsonReader jsonReader = new JsonReader(stringReader);
            object = gson.fromJson(jsonReader, type);
            if (object != null) {
                // The whole input must have been read
                try {
                    if (jsonReader.peek() != JsonToken.END_DOCUMENT) {
                        throw new JsonIOException("JSON document was not fully consumed.");
                    }
                } catch (MalformedJsonException e) {
                    throw new JsonSyntaxException(e);
                } catch (IOException e) {
                    throw new JsonIOException(e);
                }
            }
        }
        return Primitives.wrap(type).cast(object);
    }

    @SuppressWarnings("unchecked")
    public static final String toJson(Object object) {
        Class<?> type = object.getClass();
        StringWriter stringWriter = new StringWriter();
        try {
            // the writer takes the converter's prefix, indent and null settings
            JsonWriter jsonWriter = gson.newJsonWriter(stringWriter);
            TypeAdapter<Object> adapter = (TypeAdapter<Object>) gson.getAdapter(TypeToken.get(type));
            // Writer flags are changed for the write and restored afterwards
            boolean previousLenient = jsonWriter.isLenient();
            jsonWriter.setLenient(true);
            boolean previousHtmlSafe = jsonWriter.isHtmlSafe();
            jsonWriter.setHtmlSafe(gson.htmlSafe());
            boolean previousSerializeNulls = jsonWriter.getSerializeNulls();
            jsonWriter.setSerializeNulls(gson.serializeNulls());
            try {
                adapter.write(jsonWriter, object);
            } catch (IOException e) {
                throw new JsonIOException(e);
            } finally {
                jsonWriter.setLenient(previousLenient);
                jsonWriter.setHtmlSafe(previousHtmlSafe);
                jsonWriter.setSerializeNulls(previousSerializeNulls);
            }
        } catch (IOException e) {
            throw new JsonIOException(e);
        }
        return stringWriter.toString();
    }
}
