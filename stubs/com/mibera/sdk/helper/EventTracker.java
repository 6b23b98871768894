// Stand-in for the ad SDK's event tracker: written from AdHelper's calls.
package com.mibera.sdk.helper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** Keeps tracked events (at most MAX, oldest dropped first) until the uploader drains them. */
public class EventTracker {
    static final int MAX = 500;

    public static class Holder {
        public static final EventTracker INSTANCE = new EventTracker();
    }

    private final List<JSONObject> events = new ArrayList<>();

    /** Keeps a copy of fields with the event id under "eid" and the time under "ts". */
    public synchronized void track(int eventId, JSONObject fields) {
        try {
            JSONObject event = fields == null ? new JSONObject() : new JSONObject(fields.toString());
            event.put("eid", eventId).put("ts", System.currentTimeMillis());
            if (events.size() >= MAX) events.remove(0);
            events.add(event);
        } catch (JSONException e) {
            ErrorReporter.getInstance().report(e);
        }
    }

    /** Returns the kept events, oldest first, and forgets them. */
    public synchronized List<JSONObject> drain() {
        List<JSONObject> out = new ArrayList<>(events);
        events.clear();
        return out;
    }
}
