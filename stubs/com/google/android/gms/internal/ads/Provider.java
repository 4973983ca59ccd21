package com.google.android.gms.internal.ads;

/** Stand-in for a provider type of the ads SDK: get gives the value. */
public interface Provider {
    Object get();
}
