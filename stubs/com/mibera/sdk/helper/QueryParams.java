// Stand-in for the ad SDK's query-string builder: written from AdHelper's calls.
package com.mibera.sdk.helper;

import android.content.Context;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class QueryParams {
    public final List<Pair> params = new ArrayList<>();

    /** One name=value pair; the value is URL-encoded in charset, UTF-8 when charset is null. */
    public static class Pair {
        final String name;
        final Object value;
        final String charset;

        public Pair(String name, Object value, String charset) {
            this.name = name;
            this.value = value;
            this.charset = charset;
        }
    }

    /** Joins the pairs as name=value with '&', skipping pairs whose value is null. */
    public String build() {
        StringBuilder sb = new StringBuilder();
        for (Pair p : params) {
            if (p.value == null) continue;
            try {
                String cs = p.charset == null ? "UTF-8" : p.charset;
                if (sb.length() > 0) sb.append('&');
                sb.append(URLEncoder.encode(p.name, cs)).append('=')
                        .append(URLEncoder.encode(String.valueOf(p.value), cs));
            } catch (UnsupportedEncodingException e) {
                throw new IllegalArgumentException(e);
            }
        }
        return sb.toString();
    }

    /** Fields every request body carries: platform, time, OS, device, language and app package. */
    public static JSONObject baseJson() throws JSONException {
        JSONObject json = new JSONObject();
        Context context = AdHelper.getApplication();
        json.put("plat", 1);
        json.put("ts", System.currentTimeMillis());
        json.put("osv", Build.VERSION.RELEASE);
        json.put("make", Build.MANUFACTURER);
        json.put("model", Build.MODEL);
        json.put("lang", Locale.getDefault().getLanguage());
        if (context != null) json.put("bundle", context.getPackageName());
        return json;
    }
}
