/*
 * Freezes the listeners gathered by a FormatListenersBuilder into one read-only object. The two
 * maps are copied into new SimpleArrayMaps, so later edits to the builder's maps do not reach this
 * instance. The single listeners are kept as the same references. Lookups by key return null when
 * the key is absent.
 */
package com.google.android.gms.internal.ads;

import androidx.collection.SimpleArrayMap;

import java.util.ArrayList;

/**
 * Immutable snapshot of a FormatListenersBuilder; EMPTY is built from an empty builder.
 */
public final class FormatListeners {
    public static final FormatListeners EMPTY;

    static {
        // Built from a fresh builder, so every listener is null and both maps are empty.
        EMPTY = new FormatListeners(new FormatListenersBuilder());
    }
    private final Format1Listener format1Listener;

    private final Format2Listener format2Listener;

    private final Format6Listener format6Listener;

    private final SimpleArrayMap format3Listeners;

    private final SimpleArrayMap namedUnlistedListeners;

    private final UnlistedListener unlistedListener;

    private final Format7Listener format7Listener;

    FormatListeners(FormatListenersBuilder builder) {
        this.format1Listener = builder.format1Listener;
        this.format2Listener = builder.format2Listener;
        this.format6Listener = builder.format6Listener;
        // Copying the entries here stops later builder changes from showing through.
        this.format3Listeners = new SimpleArrayMap(builder.format3Listeners);
        this.namedUnlistedListeners = new SimpleArrayMap(builder.namedUnlistedListeners);
        this.unlistedListener = builder.unlistedListener;
        this.format7Listener = builder.format7Listener;
    }

    /**
     * Returns the keys of format3Listeners in index order.
     */
    public final ArrayList getFormat3ListenerNames() {
        // Sized to the map, so an empty map gives an empty list.
        ArrayList arrayList = new ArrayList(this.format3Listeners.size());

        for (int i = 0; i < this.format3Listeners.size(); i++) {
            arrayList.add((String) this.format3Listeners.keyAt(i));
        }

        return arrayList;
    }

    /**
     * Lists a code for each part that is present, always in the order 6, 1, 2, 3, 7; 3 appears
     * only when format3Listeners has entries.
     */
    public final ArrayList getFormats() {
        ArrayList arrayList = new ArrayList();

        if (this.format6Listener != null) {
            arrayList.add(Integer.toString(6));
        }

        if (this.format1Listener != null) {
            arrayList.add(Integer.toString(1));
        }

        if (this.format2Listener != null) {
            arrayList.add(Integer.toString(2));
        }

        // Format 3 is tested by map entries rather than a null check, because this field is never
        // null.
        if (!this.format3Listeners.isEmpty()) {
            arrayList.add(Integer.toString(3));
        }

        if (this.format7Listener != null) {
            arrayList.add(Integer.toString(7));
        }

        return arrayList;
    }

    public final Format1Listener getFormat1Listener() {
        return this.format1Listener;
    }

    public final Format2Listener getFormat2Listener() {
        return this.format2Listener;
    }

    /**
     * Reads from the same kind of copied map as getFormat3Listener, but that map gets no entry in
     * getFormats.
     */
    public final NamedUnlistedListener getNamedUnlistedListener(String key) {
        return (NamedUnlistedListener) this.namedUnlistedListeners.get(key);
    }

    public final Format3Listener getFormat3Listener(String key) {
        return (Format3Listener) this.format3Listeners.get(key);
    }

    public final UnlistedListener getUnlistedListener() {
        return this.unlistedListener;
    }

    public final Format6Listener getFormat6Listener() {
        return this.format6Listener;
    }

    public final Format7Listener getFormat7Listener() {
        return this.format7Listener;
    }

}
