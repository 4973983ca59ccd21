package com.google.android.gms.common.internal;

/** Stand-in for the Play Services ClientSettings; the clients here only hand it on. */
public final class ClientSettings {
}
