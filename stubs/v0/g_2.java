// Stand-in for the ads SDK's ad size (AdSize) under its obfuscated name: a width and height in dp.
package v0;

import android.content.Context;

public final class g_2 {
    /** 320x50 banner. */
    public static final g_2 i = new g_2(320, 50);
    /** Full-width banner (width -1), 50 dp high. */
    public static final g_2 o = new g_2(-1, 50);

    private final int width;
    private final int height;

    public g_2(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** Anchored adaptive banner for the given width in dp: a sixth of the width, 50 to 90 dp high. */
    public static g_2 a(Context context, int width) {
        return new g_2(width, Math.max(50, Math.min(90, width / 6)));
    }

    /** Height in pixels. */
    public int c(Context context) {
        return Math.round(height * context.getResources().getDisplayMetrics().density);
    }
}
