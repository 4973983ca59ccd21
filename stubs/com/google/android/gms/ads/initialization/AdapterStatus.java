// Stand-in for the Google Mobile Ads SDK's AdapterStatus: whether a mediation adapter is ready.
package com.google.android.gms.ads.initialization;

/**
 * In the SDK this is an interface that also gives a description and a latency.
 */
public class AdapterStatus {
    public enum State { NOT_READY, READY }

    private final State state;

    public AdapterStatus(State state) {
        this.state = state;
    }

    public State getInitializationState() {
        return state;
    }
}
