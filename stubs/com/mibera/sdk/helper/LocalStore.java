// Stand-in for the ad SDK's key-value store: written from AdHelper's calls.
package com.mibera.sdk.helper;

import android.content.Context;
import android.content.SharedPreferences;

/** Backed by the application's SharedPreferences file "mibera_sdk". */
public class LocalStore {
    static final String PREFS = "mibera_sdk";

    public static class Holder {
        public static final LocalStore INSTANCE = new LocalStore();
    }

    SharedPreferences prefs() {
        Context context = AdHelper.getApplication();
        return context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Returns the stored value converted to type (String, int/Integer, long/Long, float/Float,
     * boolean/Boolean), or null when it is missing or cannot be converted.
     */
    @SuppressWarnings("unchecked")
    public <T> T get(String key, Class<T> type) {
        SharedPreferences prefs = prefs();
        Object v = prefs == null ? null : prefs.getAll().get(key);
        if (v == null) return null;
        try {
            if (type == String.class) return (T) String.valueOf(v);
            if (type == Boolean.class || type == boolean.class) {
                return (T) (v instanceof Boolean ? v : Boolean.valueOf(v.toString()));
            }
            Number n = v instanceof Number ? (Number) v : Double.valueOf(v.toString());
            if (type == Integer.class || type == int.class) return (T) Integer.valueOf(n.intValue());
            if (type == Long.class || type == long.class) return (T) Long.valueOf(n.longValue());
            if (type == Float.class || type == float.class) return (T) Float.valueOf(n.floatValue());
        } catch (NumberFormatException e) {
            Logger.log("LocalStore", e);
        }
        return null;
    }

    public void remove(String... keys) {
        SharedPreferences prefs = prefs();
        if (prefs == null || keys == null) return;
        SharedPreferences.Editor editor = prefs.edit();
        for (String key : keys) editor.remove(key);
        editor.apply();
    }
}
