package com.google.android.gms.internal.ads;

/** Stand-in for the ads SDK's listener of the ad format with code 7; FormatListeners only holds it. */
public interface Format7Listener {
}
