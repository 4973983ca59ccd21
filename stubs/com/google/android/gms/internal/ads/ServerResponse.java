package com.google.android.gms.internal.ads;

/** Stand-in for a server response of the ads SDK: its body text. */
public class ServerResponse {
    public final String body;

    public ServerResponse(String body) {
        this.body = body;
    }
}
