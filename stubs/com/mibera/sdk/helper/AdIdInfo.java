// Stand-in for the ad SDK's advertising-id result: written from AdHelper's calls.
package com.mibera.sdk.helper;

public class AdIdInfo {
    private final String id;
    private final boolean limitAdTracking;

    public AdIdInfo(String id, boolean limitAdTracking) {
        this.id = id;
        this.limitAdTracking = limitAdTracking;
    }

    public String getId() {
        return id;
    }
}
