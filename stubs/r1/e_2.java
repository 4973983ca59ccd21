package r1;

import android.content.Context;

import com.google.android.gms.common.api.internal.c_2;

import java.util.ArrayList;
import java.util.List;

import l2.h_2;
import l2.i_2;

/**
 * Stand-in for the Play Services GoogleApi: builds the Api's client on first use and connects it;
 * d (doBestEffortWrite) runs each call once the client is connected, and a failed connection fails
 * the calls that wait.
 */
public class e_2<O> {
    private final Context context;
    private final r1.a_2<O> api;
    private final O options;
    private t1.g_2<?> client;
    private final List<Pending> pending = new ArrayList<>();

    private record Pending(c_2 call, i_2<?> source) {
    }

    /** Stand-in for GoogleApi.Settings. */
    public static final class a_2 {
        public static final a_2 c = new a_2();
    }

    public e_2(Context context, r1.a_2<O> api, O options, a_2 settings) {
        this.context = context;
        this.api = api;
        this.options = options;
    }

    protected <T> h_2<T> d(c_2 call) {
        i_2<T> source = new i_2<>();
        pending.add(new Pending(call, source));
        if (client == null) {
            client = (t1.g_2<?>) api.builder.a(context, context.getMainLooper(), new t1.d_2(), options, hint -> runPending(), this::failPending);
            client.connect();
        } else if (client.isConnected()) {
            runPending();
        }
        return source.a();
    }

    private void runPending() {
        for (Pending p : pending) {
            try {
                p.call.run(client, p.source);
            } catch (RuntimeException e) {
                p.source.b(e);
            }
        }
        pending.clear();
    }

    private void failPending(int errorCode) {
        for (Pending p : pending) {
            p.source.b(new IllegalStateException("Connection to " + api.name + " failed: " + errorCode));
        }
        pending.clear();
        client = null;
    }
}
