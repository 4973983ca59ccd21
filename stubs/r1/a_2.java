package r1;

import android.content.Context;
import android.os.Looper;

/** Stand-in for the Play Services Api descriptor: a name, the builder of its client and the client's key. */
public final class a_2<O> {
    final String name;
    final a_3<?, O> builder;

    public <C> a_2(String name, a_3<C, O> builder, g_2<C> key) {
        this.name = name;
        this.builder = builder;
    }

    /** Stand-in for Api.AbstractClientBuilder: builds the client of an Api. */
    public abstract static class a_3<C, O> {
        public abstract C a(Context context, Looper looper, t1.d_2 settings, O options, s1.c_2 callbacks, s1.h_2 failedListener);
    }

    /** Stand-in for Api.ClientKey: names the client of an Api. */
    public static final class g_2<C> {
    }
}
