package app.signature;

/**
 * A named feature with its versions, as FieldsCreator reads it from a Parcel.
 */
public final class PromoListener {
    public final String name;
    public final int oldVersion;
    public final long version;

    public PromoListener(String name, int oldVersion, long version) {
        this.name = name;
        this.oldVersion = oldVersion;
        this.version = version;
    }
}
