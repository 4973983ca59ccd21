package com.google.android.gms.internal.ads;

/** Stand-in for the ads-SDK builder of native-ad listeners: single listeners, and listeners by name in f and g. */
public final class jl1 {
    public f30 a;
    public b30 b;
    public s30 c;
    public p30 d;
    public b80 e;
    public final n.g_2<String, l30> f = new n.g_2<>();
    public final n.g_2<String, i30> g = new n.g_2<>();
}
