package com.google.android.gms.internal.ads;

import androidx.collection.SimpleArrayMap;

import java.util.ArrayList;

/**
 * Immutable snapshot of a jl1 builder; h is built from an empty builder.
 */
public final class ll1 {
    public static final ll1 h;

    static {
        jl1 builder = new jl1();
        h = new ll1(builder);
    }
    private final f30 a;

    private final b30 b;

    private final s30 c;

    private final SimpleArrayMap f;

    private final SimpleArrayMap g;

    private final p30 d;

    private final b80 e;

    ll1(jl1 builder) {
        this.a = builder.a;
        this.b = builder.b;
        this.c = builder.c;
        // Copies both maps so later changes to the builder do not affect this instance.
        this.f = new SimpleArrayMap(builder.f);
        this.g = new SimpleArrayMap(builder.g);
        this.d = builder.d;
        this.e = builder.e;
    }

    /**
     * Returns the keys of f in index order.
     */
    public final ArrayList h() {
        ArrayList arrayList = new ArrayList(this.f.size());

        for (int i = 0; i < this.f.size(); i++) {
            arrayList.add((String) this.f.keyAt(i));
        }

        return arrayList;
    }

    /**
     * Lists a code for each part that is present, always in the order 6, 1, 2, 3, 7; 3 appears
     * only when f has entries.
     */
    public final ArrayList i() {
        ArrayList arrayList = new ArrayList();

        if (this.c != null) {
            arrayList.add(Integer.toString(6));
        }

        if (this.a != null) {
            arrayList.add(Integer.toString(1));
        }

        if (this.b != null) {
            arrayList.add(Integer.toString(2));
        }

        if (!this.f.isEmpty()) {
            arrayList.add(Integer.toString(3));
        }

        if (this.e != null) {
            arrayList.add(Integer.toString(7));
        }

        return arrayList;
    }

    public final f30 b() {
        return this.a;
    }

    public final b30 a() {
        return this.b;
    }

    public final i30 c(String key) {
        return (i30) this.g.get(key);
    }

    public final l30 d(String key) {
        return (l30) this.f.get(key);
    }

    public final p30 e() {
        return this.d;
    }

    public final s30 f() {
        return this.c;
    }

    public final b80 g() {
        return this.e;
    }

}
