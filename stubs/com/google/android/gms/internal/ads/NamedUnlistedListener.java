package com.google.android.gms.internal.ads;

/** Stand-in for an ads-SDK listener held by name that no format code of FormatListeners lists. */
public interface NamedUnlistedListener {
}
