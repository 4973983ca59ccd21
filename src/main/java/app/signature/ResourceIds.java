package app.signature;

public final class ResourceIds {
    /**
     * Fixed theme resource id; it must match the generated resource table of this build.
     */
    public static final int themeId = 2131624021;
}
