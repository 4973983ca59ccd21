package com.google.android.gms.common.api.internal;

import app.signature.PromoListener;

import common.Checks;

/** Stand-in for the Play Services TaskApiCall: the remote call to run. */
public final class c_2 {
    private final s1.i_2 remoteCall;

    private c_2(a_2 builder) {
        this.remoteCall = Checks.checkNotNull(builder.remoteCall, "remote call");
    }

    public static a_2 a() {
        return new a_2();
    }

    public void run(Object client, Object taskSource) {
        remoteCall.a(client, taskSource);
    }

    /**
     * Builder: d features, c auto-resolve, b the remote call, a build. Features are not checked
     * here, so d and c keep nothing.
     */
    public static final class a_2 {
        private s1.i_2 remoteCall;

        public a_2 d(PromoListener[] features) {
            return this;
        }

        public a_2 c(boolean autoResolve) {
            return this;
        }

        public a_2 b(s1.i_2 remoteCall) {
            this.remoteCall = remoteCall;
            return this;
        }

        public c_2 a() {
            return new c_2(this);
        }
    }
}
