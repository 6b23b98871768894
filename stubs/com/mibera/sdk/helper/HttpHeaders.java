// Stand-in for the ad SDK's HTTP header map: written from AdHelper's calls.
package com.mibera.sdk.helper;

import java.util.Map;
import java.util.TreeMap;

/** Header names compare case-insensitively; a null value removes the header. */
public class HttpHeaders {
    final Map<String, String> map = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    public void set(String name, String value) {
        if (name == null) return;
        if (value == null) map.remove(name);
        else map.put(name, value);
    }

    public String get(String name) {
        return name == null ? null : map.get(name);
    }
}
