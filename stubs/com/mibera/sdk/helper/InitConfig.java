// Stand-in for the ad SDK's init configuration: written from AdHelper's calls.
package com.mibera.sdk.helper;

import java.util.Map;

public class InitConfig {
    /** "d" */
    public int duration;
    /** "ne" */
    public int netEnabled;
    public ApiConfig api;
    public EventConfig events;
    /** Slots by id. */
    public Map<String, AdSlot> slots;
}
