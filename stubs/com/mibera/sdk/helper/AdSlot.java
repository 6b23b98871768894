// Stand-in for the ad SDK's placement (slot) settings: written from AdHelper's calls.
package com.mibera.sdk.helper;

public class AdSlot {
    public String slotId;
    public String rawJson;
    public int adType;
    public int placementType;
    public int impInterval;
    public int maxImpressions;
    /** Frequency cap: at most capLimit shows within capWindowMs. */
    public int capLimit;
    public int capWindowMs;
    /** Minimum time between shows. */
    public int rateIntervalMs;
    public String owner;
    /** When the current show started (ms since epoch), 0 when none is running. */
    public long showStartTime;
}
