package com.google.android.gms.internal.ads;

/** Stand-in for the ads SDK's listener of the ad format with code 3; FormatListeners holds these by name. */
public interface Format3Listener {
}
