package com.google.android.gms.internal.ads;

import androidx.collection.SimpleArrayMap;

/** Stand-in for the ads-SDK builder of native-ad listeners: single listeners, and listeners by name in f and g. */
public final class jl1 {
    public f30 a;
    public b30 b;
    public s30 c;
    public p30 d;
    public b80 e;
    public final SimpleArrayMap<String, l30> f = new SimpleArrayMap<>();
    public final SimpleArrayMap<String, i30> g = new SimpleArrayMap<>();
}
