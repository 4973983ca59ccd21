// Stand-in for the Google Mobile Ads SDK's InitializationStatus: each adapter's status by class name.
package com.google.android.gms.ads.initialization;

import java.util.Map;

public class InitializationStatus {
    private final Map<String, AdapterStatus> adapterStatus;

    public InitializationStatus(Map<String, AdapterStatus> adapterStatus) {
        this.adapterStatus = adapterStatus;
    }

    public Map<String, AdapterStatus> getAdapterStatusMap() {
        return adapterStatus;
    }
}
