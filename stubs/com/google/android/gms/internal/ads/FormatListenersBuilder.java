package com.google.android.gms.internal.ads;

import androidx.collection.SimpleArrayMap;

/**
 * Stand-in for the ads SDK's builder of ad listeners: one listener for each of the formats 1, 2,
 * 6 and 7 and one that no format code lists, and listeners by name (format 3, and unlisted ones).
 */
public final class FormatListenersBuilder {
    public Format1Listener format1Listener;
    public Format2Listener format2Listener;
    public Format6Listener format6Listener;
    public UnlistedListener unlistedListener;
    public Format7Listener format7Listener;
    public final SimpleArrayMap<String, Format3Listener> format3Listeners = new SimpleArrayMap<>();
    public final SimpleArrayMap<String, NamedUnlistedListener> namedUnlistedListeners = new SimpleArrayMap<>();
}
