/*
 * Stand-in for Gson's GsonBuilder, renamed g in the app's build (stubs/, see README): the builder
 * defaults that JsonUtils reads, in Gson's own types (com.google.code.gson).
 */
package com.google.a;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.FieldNamingStrategy;
import com.google.gson.InstanceCreator;
import com.google.gson.LongSerializationPolicy;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.internal.Excluder;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class g {
    /** excluder */
    public TypeAdapterFactory a = Excluder.DEFAULT;
    /** long serialization policy */
    public LongSerializationPolicy b = LongSerializationPolicy.DEFAULT;
    /** field naming */
    public FieldNamingStrategy c = FieldNamingPolicy.IDENTITY;
    /** instance creators */
    public Map<Type, InstanceCreator<?>> d_3 = new HashMap<>();
    /** type adapter factories */
    public List<x> e = new ArrayList<>();
    /** type hierarchy factories */
    public List<x> f = new ArrayList<>();
    /** serialize nulls */
    public boolean g;
    /** date pattern */
    public String h;
    /** date style */
    public int i = DateFormat.DEFAULT;
    /** time style */
    public int j = DateFormat.DEFAULT;
    /** complex map key serialization */
    public boolean k;
    /** special floating point values */
    public boolean l;
    /** escape html */
    public boolean m = true;
    /** pretty printing */
    public boolean n;
    /** non-executable prefix */
    public boolean o;
}
