package com.google.android.gms.common;

/**
 * Stand-in for the Play Services Feature: a named feature with its versions, as
 * app.signature.FieldsCreator reads it from a Parcel.
 */
public final class Feature {
    public final String name;
    public final int oldVersion;
    public final long version;

    public Feature(String name, int oldVersion, long version) {
        this.name = name;
        this.oldVersion = oldVersion;
        this.version = version;
    }
}
