package androidx.fragment.app;

import android.content.Context;

/** Stand-in for androidx FragmentManager: hands the host's context to the fragments it shows. */
public class FragmentManager {
    final Context host;

    /**
     * androidx has no such public constructor.
     */
    public FragmentManager(Context host) {
        this.host = host;
    }
}
