package com.google.android.gms.internal.ads;

/** Stand-in for a source type of the ads SDK; ServerResponseSource is the source of a server response. */
public interface ResponseSource {
}
