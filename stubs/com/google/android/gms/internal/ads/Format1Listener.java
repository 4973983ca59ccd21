package com.google.android.gms.internal.ads;

/** Stand-in for the ads SDK's listener of the ad format with code 1; FormatListeners only holds it. */
public interface Format1Listener {
}
