package com.google.android.gms.internal.ads;

/** Stand-in for a response source of the ads SDK: gives the server response it holds. */
public class ServerResponseSource implements ResponseSource {
    private final ServerResponse response;

    public ServerResponseSource(ServerResponse response) {
        this.response = response;
    }

    public ServerResponse getResponse() {
        return response;
    }
}
