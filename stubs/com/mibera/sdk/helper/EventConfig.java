// Stand-in for the ad SDK's event configuration: written from AdHelper's calls.
package com.mibera.sdk.helper;

import org.json.JSONObject;

/** The init config's "events" object as received; empty when it was absent. */
public class EventConfig {
    public final JSONObject json;

    public EventConfig() {
        this(new JSONObject());
    }

    public EventConfig(JSONObject json) {
        this.json = json;
    }
}
