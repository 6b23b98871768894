// Stand-in for the ad SDK's text utilities: written from AdHelper's calls.
package com.mibera.sdk.helper;

import org.json.JSONException;
import org.json.JSONObject;

public final class TextUtil {
    private TextUtil() {
    }

    public static StringBuilder newBuilder(String start) {
        return new StringBuilder(start == null ? "" : start);
    }

    /** Puts duration divided by unit (whole units, rounded down) under key; negatives are dropped. */
    public static void putDuration(int duration, int unit, JSONObject json, String key) {
        if (json == null || duration < 0 || unit <= 0) return;
        try {
            json.put(key, duration / unit);
        } catch (JSONException e) {
            Logger.log("TextUtil", e);
        }
    }

    public static void logException(String tag, Object message, Throwable t) {
        Logger.log(tag, String.valueOf(message));
        Logger.log(tag, t);
    }

    /** Store key for a per-slot value, e.g. ("Rate", "12") gives "Rate_12". */
    public static String joinKey(String prefix, String id) {
        return prefix + "_" + id;
    }
}
