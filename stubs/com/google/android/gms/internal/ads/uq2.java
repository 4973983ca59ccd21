package com.google.android.gms.internal.ads;

/** Stand-in for an ads-SDK ad response: A is its text. */
public class uq2 {
    public final String A;

    public uq2(String text) {
        this.A = text;
    }
}
