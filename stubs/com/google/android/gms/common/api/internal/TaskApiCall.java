package com.google.android.gms.common.api.internal;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.internal.Preconditions;

/** Stand-in for the Play Services TaskApiCall: the remote call to run. */
public final class TaskApiCall {
    private final RemoteCall remoteCall;

    private TaskApiCall(Builder builder) {
        this.remoteCall = Preconditions.checkNotNull(builder.remoteCall, "remote call");
    }

    public static Builder builder() {
        return new Builder();
    }

    public void doExecute(Object client, Object taskSource) {
        remoteCall.accept(client, taskSource);
    }

    /** Builds the call. Features are not checked here, so the features and auto-resolve flag are not kept. */
    public static final class Builder {
        private RemoteCall remoteCall;

        public Builder setFeatures(Feature[] features) {
            return this;
        }

        public Builder setAutoResolveMissingFeatures(boolean autoResolve) {
            return this;
        }

        public Builder run(RemoteCall remoteCall) {
            this.remoteCall = remoteCall;
            return this;
        }

        public TaskApiCall build() {
            return new TaskApiCall(this);
        }
    }
}
