package com.google.android.gms.internal.ads;

/** Stand-in for an ads-SDK source type; o51 is the source of an ad response. */
public interface a14 {
}
