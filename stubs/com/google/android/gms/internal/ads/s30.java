package com.google.android.gms.internal.ads;

/** Stand-in for a native-ad listener type of the ads SDK; ll1 only holds it. */
public interface s30 {
}
