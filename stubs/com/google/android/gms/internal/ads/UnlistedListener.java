package com.google.android.gms.internal.ads;

/** Stand-in for an ads-SDK listener that no format code of FormatListeners lists; it only holds it. */
public interface UnlistedListener {
}
