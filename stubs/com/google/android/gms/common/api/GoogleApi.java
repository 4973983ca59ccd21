package com.google.android.gms.common.api;

import android.content.Context;

import com.google.android.gms.common.api.internal.TaskApiCall;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.GmsClient;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Play Services GoogleApi: builds the Api's client on first use and connects it;
 * doBestEffortWrite runs each call once the client is connected, and a failed connection fails
 * the calls that wait.
 */
public class GoogleApi<O> {
    private final Context context;
    private final Api<O> api;
    private final O options;
    private GmsClient<?> client;
    private final List<Pending> pending = new ArrayList<>();

    private record Pending(TaskApiCall call, TaskCompletionSource<?> source) {
    }

    /** Stand-in for GoogleApi.Settings. */
    public static final class Settings {
        public static final Settings DEFAULT_SETTINGS = new Settings();
    }

    public GoogleApi(Context context, Api<O> api, O options, Settings settings) {
        this.context = context;
        this.api = api;
        this.options = options;
    }

    /**
     * The SDK runs calls on its own handler thread. This stub runs them on the caller's thread, at
     * once if the client is connected.
     */
    protected <T> Task<T> doBestEffortWrite(TaskApiCall call) {
        TaskCompletionSource<T> source = new TaskCompletionSource<>();
        pending.add(new Pending(call, source));
        if (client == null) {
            client = (GmsClient<?>) api.builder.buildClient(context, context.getMainLooper(), new ClientSettings(), options, hint -> runPending(), this::failPending);
            client.connect();
        } else if (client.isConnected()) {
            runPending();
        }
        return source.getTask();
    }

    private void runPending() {
        for (Pending p : pending) {
            try {
                p.call.doExecute(client, p.source);
            } catch (RuntimeException e) {
                p.source.setException(e);
            }
        }
        pending.clear();
    }

    private void failPending(int errorCode) {
        for (Pending p : pending) {
            // The SDK fails such tasks with an ApiException; here they fail with
            // IllegalStateException.
            p.source.setException(new IllegalStateException("Connection to " + api.name + " failed: " + errorCode));
        }
        pending.clear();
        client = null;
    }
}
