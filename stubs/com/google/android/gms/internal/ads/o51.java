package com.google.android.gms.internal.ads;

/** Stand-in for an ads-SDK response source: b gives the ad response it holds. */
public class o51 implements a14 {
    private final uq2 response;

    public o51(uq2 response) {
        this.response = response;
    }

    public uq2 b() {
        return response;
    }
}
