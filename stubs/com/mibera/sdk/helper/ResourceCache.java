// Stand-in for the ad SDK's resource file cache: written from AdHelper's calls.
package com.mibera.sdk.helper;

import android.content.Context;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Iterator;
import java.util.Map;

/** Content files under cacheDir/ad_res named by the URL's MD5; headers kept as JSON in "-header" siblings. */
public final class ResourceCache {
    private ResourceCache() {
    }

    /** The cache file for url plus suffix (null for the content file); null without a context. */
    public static File getFile(Context context, String url, String suffix) {
        if (context == null || url == null) return null;
        File dir = new File(context.getCacheDir(), "ad_res");
        if (!dir.exists() && !dir.mkdirs()) return null;
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8));
            String name = String.format("%032x", new BigInteger(1, md5));
            return new File(dir, suffix == null ? name : name + suffix);
        } catch (Exception e) {
            return null;
        }
    }

    /** The stored value of header name (any case), or null. */
    public static String getHeader(File headerFile, String name) {
        try (InputStream in = new FileInputStream(headerFile)) {
            JSONObject json = new JSONObject(AdHelper.readString(in, "UTF-8"));
            for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                String key = it.next();
                if (key.equalsIgnoreCase(name)) return json.optString(key);
            }
        } catch (Exception e) {
            Logger.log("ResourceCache", e);
        }
        return null;
    }

    /** Streams the body into the content file, then stores the headers; false if either fails. */
    public static boolean writeContent(Context context, String url, HttpResponse response) {
        File file = getFile(context, url, null);
        if (file == null || response.body == null) return false;
        File tmp = new File(file.getPath() + ".tmp");
        try (OutputStream out = new FileOutputStream(tmp)) {
            byte[] buf = new byte[8192];
            for (int n; (n = response.body.read(buf)) != -1; ) out.write(buf, 0, n);
        } catch (IOException e) {
            Logger.log("ResourceCache", e);
            tmp.delete();
            return false;
        }
        return tmp.renameTo(file) && writeHeader(context, url, response);
    }

    /** Replaces the stored headers of url with the response's. */
    public static boolean writeHeader(Context context, String url, HttpResponse response) {
        File file = getFile(context, url, "-header");
        if (file == null) return false;
        try (OutputStream out = new FileOutputStream(file)) {
            JSONObject json = new JSONObject();
            for (Map.Entry<String, String> h : response.headers.map.entrySet()) json.put(h.getKey(), h.getValue());
            out.write(json.toString().getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (Exception e) {
            Logger.log("ResourceCache", e);
            return false;
        }
    }
}
