package com.google.android.gms.internal.ads;

/** Stand-in for an ads-SDK provider: a gives the value. */
public interface m04 {
    Object a();
}
