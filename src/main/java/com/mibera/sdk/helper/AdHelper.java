/*
 * Static helpers for an ad SDK that build request URLs, headers and encrypted or compressed
 * request bodies, fetch and cache remote resources, parse server JSON into config, ad and bid
 * objects, enforce per-slot rate and frequency limits, report ad lifecycle events, and open store
 * links. Request bodies are built as JSON, gzipped with gzipCompress and passed to Crypto.encrypt
 * keyed by the numeric placement id, while the bid token is deflated and Base64 encoded. Slot
 * state is shared through AdSlot fields such as showStartTime and through LocalStore keys joined
 * with the slot id, which the limit checks read and clear. Most callers depend on getApplication,
 * which falls back to reflection when the static application field is unset, and on putIfValid,
 * which silently drops empty or negative values.
 */
package com.mibera.sdk.helper;

import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.TypedValue;

import com.mibera.sdk.bean.AdBean;
import com.mibera.sdk.bean.AdMark;
import com.mibera.sdk.bean.BidResponse;
import com.mibera.sdk.bid.BidLoseReason;
import com.mibera.sdk.utils.error.AdTimingError;
import com.appsflyer.AppsFlyerLib;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.zip.Deflater;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdHelper {
    /**
     * Checked first by getApplication; when it is null, every helper that needs a context falls
     * back to the reflective lookup there.
     */
    public static Application application;

    /**
     * Appends "/v2" and a query of the platform and SDK version to the base url; unlike
     * buildV3Url, the version lives in the path rather than a "v=3" parameter.
     */
    public static String buildSdkUrl(String url) {
        QueryParams queryParams = new QueryParams();
        queryParams.params.add(new QueryParams.Pair("plat", Integer.valueOf(1), null));
        queryParams.params.add(new QueryParams.Pair("sdkv", "6.9.2", null));
        String params = queryParams.build();
        return TextUtil.newBuilder(url).append("/v2").append("?").append(params).toString();
    }

    /**
     * Same platform and SDK parameters as buildSdkUrl, but the version is sent as the first query
     * parameter and no path segment is added.
     */
    public static String buildV3Url(String url) {
        QueryParams queryParams = new QueryParams();
        queryParams.params.add(new QueryParams.Pair("plat", Integer.valueOf(1), null));
        queryParams.params.add(new QueryParams.Pair("sdkv", "6.9.2", null));
        String params = queryParams.build();
        StringBuilder builder = new StringBuilder();
        builder.append(url).append("?").append("v=3&").append(params);
        return builder.toString();
    }

    /**
     * The User-Agent comes from the value cached in LocalStore, and the binary content type is set
     * for every request that uses these headers.
     */
    public static HttpHeaders createHeaders() {
        HttpHeaders headers = new HttpHeaders();
        headers.set("User-Agent", LocalStore.Holder.INSTANCE.get("UserAgent", String.class));
        headers.set("Content-Type", "application/octet-stream");
        return headers;
    }

    /**
     * Collects device, install, session and environment values into one JSON object, deflates its
     * UTF-8 bytes and returns them Base64 encoded without line breaks. Every field goes through
     * putIfValid, so empty strings, nulls and negative numbers are left out of the token rather
     * than sent as placeholders.
     */
    public static String buildBidToken() {
        JSONObject params = new JSONObject();
        Application context = getApplication();
        putIfValid(params, "sdkv", "6.9.2");
        putIfValid(params, "fit", Long.valueOf(DeviceStats.getFirstInstallTime()));
        putIfValid(params, "flt", Long.valueOf(DeviceStats.getFirstLaunchTime()));
        putIfValid(params, "iap", Float.valueOf(getIapValue()));
        putIfValid(params, "session", DeviceStats.getSession());
        putIfValid(params, "uid", DeviceStats.getUid());
        String cachedAdId = LocalStore.Holder.INSTANCE.get("AdvertisingId", String.class);

        // The advertising id is only looked up when none is cached; fetchAdvertisingId returns
        // null on the main thread, which leaves the id empty here.
        if (TextUtils.isEmpty(cachedAdId)) {
            try {
                AdIdInfo adIdInfo = fetchAdvertisingId(context);
                if (adIdInfo != null) {
                    cachedAdId = adIdInfo.getId();
                } else {
                    cachedAdId = "";
                }
            } catch (Exception ignore) {
                // A failure leaves the id null, which the check below treats the same as empty:
                // did stays "" (and is then dropped by putIfValid) and dtype stays 0.
                cachedAdId = null;
            }
        }
        String deviceId = "";
        int dtype = 0;
        // dtype 2 marks that did holds an advertising id; without one, dtype 0 is still sent
        // because putIfValid keeps zero.
        if (!TextUtils.isEmpty(cachedAdId)) {
            deviceId = cachedAdId;
            dtype = 2;
        }
        putIfValid(params, "did", deviceId);
        putIfValid(params, "dtype", Integer.valueOf(dtype));
        putIfValid(params, "afid", getAppsFlyerUid(context));
        putIfValid(params, "ng", Integer.valueOf(DeviceStats.getNetworkGeneration(context)));
        putIfValid(params, "zo", Integer.valueOf(DeviceStats.getOrientation()));
        putIfValid(params, "jb", Integer.valueOf(DeviceStats.isJailbroken() ? 1 : 0));
        putIfValid(params, "brand", Build.BRAND);
        putIfValid(params, "fm", Long.valueOf(DeviceStats.getFreeMemory()));
        // Each entry of the battery map is copied under its own key; a "battery" value of 0 is
        // added when the map is missing, empty or lacks that key, so the token always carries a
        // battery field.
        Map<String, Integer> batteryStats = DeviceStats.getBatteryStats(context);
        if (batteryStats != null && !batteryStats.isEmpty()) {
            for (Map.Entry<String, Integer> entry : batteryStats.entrySet()) {
                if (entry == null) {
                    continue;
                }
                putIfValid(params, entry.getKey(), entry.getValue());
            }

            if (!params.has("battery")) {
                putIfValid(params, "battery", Integer.valueOf(0));
            }

        } else {
            putIfValid(params, "battery", Integer.valueOf(0));
        }

        putIfValid(params, "v", Integer.valueOf(2));
        putIfValid(params, "cuid", ClientIds.Holder.INSTANCE.cuid);
        putIfValid(params, "btime", Long.valueOf(DeviceStats.getBootTime()));
        putIfValid(params, "organic", LocalStore.Holder.INSTANCE.get("organic", int.class));
        putIfValid(params, "vpn", Integer.valueOf(EnvChecks.isVpn(context) ? 1 : 0));
        putIfValid(params, "wfp", Integer.valueOf(EnvChecks.isWfpEnabled() ? 1 : 0));
        putIfValid(params, "hook", Integer.valueOf(EnvChecks.isHooked(context) ? 1 : 0));
        putIfValid(params, "debug", Integer.valueOf(EnvChecks.isDebug(context) ? 1 : 0));
        Logger.log("BidToken : " + params.toString());
        // deflate falls back to the raw bytes if compression throws, so the Base64 text may then
        // hold uncompressed JSON.
        return Base64.encodeToString(deflate(params.toString().getBytes(Charset.forName("UTF-8"))), Base64.NO_WRAP);
    }

    /**
     * Downloads url into the resource cache using a conditional GET and returns the cached content
     * file, or null when the url is empty, no response arrives, the write fails or the status is
     * not handled. Redirects are followed by calling this method again with the resolved Location.
     */
    public static File downloadResource(String url) throws IOException, JSONException {
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        HttpResponse httpResponse = null;
        try {
            HttpRequest.RequestConfig requestConfig = newGetRequest();
            requestConfig.url = url;
            // Connect times out after 30 seconds and reading after 10 minutes, allowing large
            // resources to finish.
            requestConfig.connectTimeout = 30000;
            requestConfig.readTimeout = 600000;
            Application context = getApplication();
            HttpHeaders headers = createHeaders();
            File cachedHeaderFile = ResourceCache.getFile(context, url, "-header");
            // When a header file from an earlier download exists, its ETag is preferred for
            // If-None-Match; Last-Modified is only used as If-Modified-Since when no ETag was
            // stored.
            if (cachedHeaderFile != null && cachedHeaderFile.exists()) {
                String eTag = ResourceCache.getHeader(cachedHeaderFile, "ETag");
                if (!TextUtils.isEmpty(eTag)) {
                    headers.set("If-None-Match", eTag);
                } else {
                    String lastModified = ResourceCache.getHeader(cachedHeaderFile, "Last-Modified");
                    if (!TextUtils.isEmpty(lastModified)) {
                        headers.set("If-Modified-Since", lastModified);
                    }
                }
            }

            requestConfig.headers = headers;
            HttpRequest req = new HttpRequest(requestConfig, null);
            // The request runs synchronously on the calling thread through the call's client; an
            // exception is logged and leaves httpResponse null.
            req.isSync = true;
            HttpCall httpCall = new SyncHttpCall(req);
            try {
                if (null != httpCall.client) {
                    httpResponse = httpCall.client.execute(httpCall.request);
                }
            } catch (Exception e) {
                Logger.log("SyncReq", e);
            }

            if (httpResponse == null) {
                return null;
            }

            int statusCode = httpResponse.statusCode;
            if (statusCode == 200) {
                // On 200 the body and headers are written to the cache; if writing fails, both
                // cached files are removed so no partial content is returned later.
                if (ResourceCache.writeContent(getApplication(), url, httpResponse)) {
                    return ResourceCache.getFile(getApplication(), url, null);

                } else {
                    deleteCachedFile(url);
                    return null;
                }

            } else if (statusCode == 304) {
                ResourceCache.writeHeader(getApplication(), url, httpResponse);
                return ResourceCache.getFile(getApplication(), url, null);

            } else {
                switch (statusCode) {
                    case 301:
                    case 302:
                    case 303:
                    case 307:
                        ResourceCache.writeHeader(getApplication(), url, httpResponse);
                        String location = httpResponse.headers.get("Location");
                        // The Location value may be relative, so it is resolved against the
                        // current url; a path such as "../b.png" replaces the last two path
                        // segments of the original.
                        URL currentUrl = new URL(url);
                        currentUrl = new URL(currentUrl, location);
                        Logger.log("ResDownLoader", "redirect url is : " + currentUrl.toString());
                        // The finally block runs after this nested call returns, so each level's
                        // response is closed as the recursion unwinds.
                        return downloadResource(currentUrl.toString());
                    default:
                        // Any other status clears both the content and header files for this url
                        // so a stale copy is not reused.
                        deleteCachedFile(url);
                        return null;
                }
            }
        } finally {
            Logger.log("ResDownLoader", "url is : " + url + " finally close response");
            // closeQuietly accepts null, covering the paths where no response was received.
            closeQuietly(httpResponse);
        }
    }

    /**
     * Reads the stored purchase amount as text and parses it; a missing value or a parse failure
     * both give 0, so the caller never sees an exception.
     */
    public static float getIapValue() {
        try {
            String iap = LocalStore.Holder.INSTANCE.get("c_iap_number", String.class);
            if (TextUtils.isEmpty(iap)) {
                return 0f;
            }
            return Float.valueOf(iap);
        } catch (Exception e) {
            Logger.logError("getIap error :", e);
        }

        return 0f;
    }

    /**
     * Only the method is set; callers fill in url, timeouts and headers.
     */
    public static HttpRequest.RequestConfig newPostRequest() {
        HttpRequest.RequestConfig requestConfig = new HttpRequest.RequestConfig();
        requestConfig.method = HttpRequest.HttpMethod.POST;
        return requestConfig;
    }

    /**
     * Maps the init JSON into an InitConfig; any parse error is reported and null is returned
     * instead of a partial config.
     */
    public static InitConfig parseInitConfig(String json) {
        try {
            InitConfig initConfig = new InitConfig();
            JSONObject jsonObject = new JSONObject(json);
            initConfig.duration = jsonObject.optInt("d");
            jsonObject.optInt("coa");
            jsonObject.optInt("at");
            jsonObject.optString("atj");
            jsonObject.optInt("tg");
            initConfig.netEnabled = jsonObject.optInt("ne");
            JSONObject api = jsonObject.optJSONObject("api");
            ApiConfig apiConfig;
            // Without an "api" object the config's api stays null, so callers must check it before
            // reading endpoint strings.
            if (api == null) {
                apiConfig = null;
            } else {
                apiConfig = new ApiConfig();
                apiConfig.cl = api.optString("cl");
                apiConfig.pl = api.optString("pl");
                apiConfig.er = api.optString("er");
                apiConfig.ic = api.optString("ic");
                apiConfig.iap = api.optString("iap");
                apiConfig.bid = api.optString("bid");
            }
            initConfig.api = apiConfig;
            JSONObject jsonEvents = jsonObject.optJSONObject("events");
            // A missing "events" object still yields a default EventConfig, so events is never
            // null in a returned config.
            initConfig.events = jsonEvents == null ? new EventConfig() : new EventConfig(jsonEvents);
            // parseSlotConfigs is handed the "pls" array directly and calls length() on it.
            initConfig.slots = parseSlotConfigs(jsonObject.optJSONArray("pls"));

            return initConfig;
        } catch (Exception e) {
            ErrorReporter.getInstance().report(e);
        }

        return null;
    }

    /**
     * Reports event 304 for a slot, including the time since reportAdStart when a start time is
     * set; unlike reportAdEnd, showStartTime is left as is, so a later end report still measures
     * from the same start.
     */
    public static void reportAdDismiss(AdSlot adSlot, boolean isBid) {
        if (adSlot == null) {
            return;
        }

        JSONObject options = newEventJson(adSlot.slotId);
        if (adSlot.showStartTime > 0) {
            // The elapsed milliseconds are cast to int before being passed to putDuration with
            // 1000 under the key "dur".
            TextUtil.putDuration((int) (System.currentTimeMillis() - adSlot.showStartTime), 1000, options, "dur");
        }
        putIfValid(options, "bid", Integer.valueOf(isBid ? 1 : 0));
        EventTracker.Holder.INSTANCE.track(304, options);
    }

    /**
     * Returns true for any url with the "market" scheme or whose host is one of the two store
     * hosts, compared case-insensitively; parse errors are logged and give false.
     */
    public static boolean isGooglePlayUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        try {
            Uri uri = Uri.parse(url);
            if (uri == null) {
                return false;
            }

            String scheme = uri.getScheme();
            if (scheme != null) {
                scheme = scheme.toLowerCase();
            }

            String host = uri.getHost();
            if (host != null) {
                host = host.toLowerCase();
            }

            return "market".equals(scheme)
                    || "play.google.com".equals(host)
                    || "mobile.gmarket.co.kr".equals(host);

        } catch (Exception e) {
            TextUtil.logException("GpUtil", e, e);
        }
        return false;
    }

    /**
     * Builds the bid request JSON on top of the shared base fields, gzips it and encrypts it keyed
     * by the placement id. Width and height are omitted when zero, and pid must parse as an int or
     * Integer.parseInt throws NumberFormatException.
     */
    public static byte[] buildBidRequestBody(AdParams adParams, String bidToken) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        JSONObject jsonObj = QueryParams.baseJson();

        jsonObj.put("pid", adParams.pid);
        jsonObj.put("token", bidToken);
        if (adParams.width != 0) {
            jsonObj.put("width", adParams.width);
        }

        if (adParams.height != 0) {
            jsonObj.put("height", adParams.height);
        }
        byte[] payloadBytes = jsonObj.toString().getBytes(Charset.forName("UTF-8"));
        byte[] bodyBytes = gzipCompress(payloadBytes);
        return Crypto.encrypt(bodyBytes, Integer.parseInt(adParams.pid));
    }

    /**
     * Returns null for null or empty input; otherwise the gzip stream is finished and closed in
     * the finally block before the bytes are read, so the gzip trailer is included in the result.
     */
    public static byte[] gzipCompress(byte[] data) {
        if (data == null || data.length == 0) {
            return null;
        }
        byte[] result = null;
        ByteArrayOutputStream out = null;
        GZIPOutputStream gzip = null;
        try {
            out = new ByteArrayOutputStream();
            gzip = new GZIPOutputStream(out);
            gzip.write(data);
        } catch (Exception e) {
            Logger.log("Gzip", e);
            ErrorReporter.getInstance().report(e);
        } finally {
            try {
                if (null != gzip) {
                    gzip.finish();
                    gzip.close();
                }

                if (null != out) {
                    // The buffer is read even after a write failure, so a caller may receive an
                    // incomplete stream instead of null.
                    result = out.toByteArray();
                    out.close();
                }

            } catch (Exception e) {
                Logger.log("Gzip", e);
                ErrorReporter.getInstance().report(e);
            }
        }

        return result;
    }

    /**
     * Stores the current time as showStartTime, which reportAdDismiss, reportAdEnd and
     * reportAdFailed later use to measure how long the ad was shown, then reports event 302.
     */
    public static void reportAdStart(AdSlot adSlot, boolean isBid) {
        if (adSlot == null) {
            return;
        }

        adSlot.showStartTime = System.currentTimeMillis();
        JSONObject options = newEventJson(adSlot.slotId);
        putIfValid(options, "bid", Integer.valueOf(isBid ? 1 : 0));
        EventTracker.Holder.INSTANCE.track(302, options);
    }

    /**
     * A slot is limited while less than rateIntervalMs has passed since the time stored under the
     * slot's "Rate" key. For example, with rateIntervalMs 30000 and a stored time 12 seconds ago,
     * 12000 < 30000 and the slot is limited; a zero interval skips the lookup and never limits.
     */
    public static boolean isRateLimited(AdSlot adSlot) {
        boolean limited = false;
        if (adSlot != null && !TextUtils.isEmpty(adSlot.slotId)) {
            String slotId = adSlot.slotId;
            long interval = adSlot.rateIntervalMs;
            Long intervalRate;
            if (0 != interval) {
                intervalRate = LocalStore.Holder.INSTANCE.get(TextUtil.joinKey("Rate", slotId), long.class);
            } else {
                intervalRate = null;
            }

            if (null != intervalRate) {
                Logger.log("Interval:" + slotId + ":" + (System.currentTimeMillis() - intervalRate) + ":" + interval);
                if (System.currentTimeMillis() - intervalRate < interval) {
                    limited = true;
                }
            }

            if (limited) {
                // A limited slot is reported as event 402 with no error code or message.
                reportEventWithError(402, adSlot.slotId, null);
            }

        }

        return limited;
    }

    /**
     * Inflates gzip data in 1 KB reads; null or empty input gives null, and bytes read before a
     * failure are still returned.
     */
    public static byte[] gzipDecompress(byte[] data) {
        if (data == null || data.length == 0) {
            return null;
        }

        byte[] result = null;
        ByteArrayInputStream in = null;
        ByteArrayOutputStream baos = null;
        GZIPInputStream gzip = null;
        try {
            in = new ByteArrayInputStream(data);
            baos = new ByteArrayOutputStream();
            gzip = new GZIPInputStream(in);
            byte[] buffer = new byte[1024];
            int offset;
            while ((offset = gzip.read(buffer, 0, buffer.length)) != -1) {
                baos.write(buffer, 0, offset);
            }
        } catch (Exception e) {
            Logger.log("Gzip", e);
            ErrorReporter.getInstance().report(e);
        } finally {
            try {
                if (gzip != null) {
                    gzip.close();
                }
                if (in != null) {
                    in.close();
                }
                if (baos != null) {
                    // The output is read before the streams are closed, so a failure closing them
                    // does not drop the result.
                    result = baos.toByteArray();
                    baos.flush();
                    baos.close();
                }
            } catch (Exception e) {
                Logger.log("Gzip", e);
                ErrorReporter.getInstance().report(e);
            }
        }
        return result;
    }

    /**
     * params is read by position: 0 pid, 1 width, 2 height, 3 "ba", 4 impression count, 5 iap, 6
     * "act", so the array needs at least seven entries. Width and height are left out when they
     * are the string "0", and pid must be numeric because it keys the encryption.
     */
    public static byte[] encryptWaterfallParams(String[] params) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        JSONObject jsonObj = QueryParams.baseJson();
        jsonObj.put("pid", params[0]);
        if (!"0".equals(params[1])) {
            jsonObj.put("width", params[1]);
        }

        if (!"0".equals(params[2])) {
            jsonObj.put("height", params[2]);
        }

        jsonObj.put("ba", params[3]);
        // Integer.valueOf and Float.valueOf throw NumberFormatException on non-numeric text, which
        // propagates to the caller.
        jsonObj.put("imprTimes", Integer.valueOf(params[4]));
        jsonObj.put("iap", Float.valueOf(params[5]));
        jsonObj.put("ng", DeviceStats.getNetworkGeneration(getApplication()));
        jsonObj.put("act", params[6]);
        Logger.log("request wf params : " + jsonObj.toString());
        byte[] payloadBytes = jsonObj.toString().getBytes(Charset.forName("UTF-8"));
        byte[] bodyBytes = gzipCompress(payloadBytes);
        return Crypto.encrypt(bodyBytes, Integer.parseInt(params[0]));
    }

    /**
     * Adds a "regs" object with coppa at top level and gdpr and ccpa inside "ext"; a null flag is
     * left out, and with no flags set an empty "ext" is still written.
     */
    public static void putRegulations(final JSONObject jsonObj, final Regulations params) throws JSONException {
        if (params == null) {
            return;
        }

        JSONObject reg = new JSONObject();
        if (params.coppa != null) {
            reg.put("coppa", params.coppa ? 1 : 0);
        }

        JSONObject ext = new JSONObject();
        if (params.gdpr != null) {
            // The gdpr mapping is reversed relative to coppa and ccpa: true is written as 0 and
            // false as 1.
            ext.put("gdpr", params.gdpr ? 0 : 1);
        }

        if (params.ccpa != null) {
            ext.put("ccpa", params.ccpa ? 1 : 0);
        }

        reg.put("ext", ext);
        jsonObj.put("regs", reg);
    }

    /**
     * Classifies the active connection and returns the code of the matching NetworkType; no
     * context or no active network gives UNKNOWN.
     */
    public static int getNetworkType() {
        Context context = getApplication();
        if (context == null) {
            return NetworkType.UNKNOWN.code;
        }

        NetworkType type = null;
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connManager != null ? connManager.getActiveNetworkInfo() : null;
        if (networkInfo != null) {
            switch (networkInfo.getType()) {
                case ConnectivityManager.TYPE_MOBILE:
                    TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    if (telephonyManager != null) {
                        try {
                            // The radio types are grouped into generations by this table, and
                            // anything unlisted counts as plain MOBILE.
                            switch (telephonyManager.getNetworkType()) {
                                case TelephonyManager.NETWORK_TYPE_NR:
                                    type = NetworkType.MOBILE_5G;
                                    break;
                                case TelephonyManager.NETWORK_TYPE_LTE:
                                    type = NetworkType.MOBILE_4G;
                                    break;
                                case TelephonyManager.NETWORK_TYPE_HSDPA:
                                case TelephonyManager.NETWORK_TYPE_HSPA:
                                case TelephonyManager.NETWORK_TYPE_UMTS:
                                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                                case TelephonyManager.NETWORK_TYPE_HSUPA:
                                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                                case TelephonyManager.NETWORK_TYPE_EHRPD:
                                case TelephonyManager.NETWORK_TYPE_HSPAP:
                                case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                                    type = NetworkType.MOBILE_3G;
                                    break;
                                case TelephonyManager.NETWORK_TYPE_GPRS:
                                case TelephonyManager.NETWORK_TYPE_CDMA:
                                case TelephonyManager.NETWORK_TYPE_EDGE:
                                case TelephonyManager.NETWORK_TYPE_1xRTT:
                                case TelephonyManager.NETWORK_TYPE_IDEN:
                                case TelephonyManager.NETWORK_TYPE_GSM:
                                    type = NetworkType.MOBILE_2G;
                                    break;
                                default:
                                    type = NetworkType.MOBILE;
                                    break;
                            }
                            // This break leaves the outer switch once a generation is chosen, so
                            // the plain MOBILE assignment below only runs when there is no
                            // telephony manager or reading its type throws.
                            break;
                        } catch (Exception ignore) {
                        }
                    }
                    type = NetworkType.MOBILE;
                    break;
                case ConnectivityManager.TYPE_WIFI:
                    type = NetworkType.WIFI;
                    break;
                case ConnectivityManager.TYPE_ETHERNET:
                    type = NetworkType.ETHERNET;
                    break;
                default:
                    type = NetworkType.UNKNOWN;
                    break;
            }
        }

        return type == null ? NetworkType.UNKNOWN.code : type.code;
    }

    /**
     * Converts each ad JSON object into an AdBean through its builder, keeping the object's full
     * text as oriData; returns null rather than an empty list for a null or empty array.
     */
    public static List<AdBean> parseAdList(JSONArray ads) {

        if (ads == null || ads.length() == 0) {
            return null;
        }

        List<AdBean> adList = new LinkedList<AdBean>();

        int length = ads.length();
        for (int i = 0; i < length; i++) {
            // optJSONObject returns null for a non-object entry, and adObj is dereferenced right
            // away.
            JSONObject adObj = ads.optJSONObject(i);
            AdBean.AdBuilder builder = new AdBean.AdBuilder();
            builder.oriData(adObj.toString()).campaignId(adObj.optString("campaign_id"))
                    .adId(adObj.optString("ad_id")).adType(adObj.optString("ad_type"))
                    .title(adObj.optString("title")).description(adObj.optString("description"))
                    .adUrl(adObj.optString("ad_url")).cid(adObj.optString("cid"))
                    .iconUrl(adObj.optString("icon_url")).mainImgUrl(adObj.optString("mainimg_url"))
                    .videoUrl(adObj.optString("video_url")).isWebview(adObj.optBoolean("is_webview", false))
                    .pkgName(adObj.optString("app_id")).rating(adObj.optDouble("rating", 0.0))
                    .expire(adObj.optInt("expire")).vpc(adObj.optInt("vpc"))
                    .setAppName(adObj.optString("app_name")).setAppSize(adObj.optInt("app_size"))
                    .setRatingCount(adObj.optInt("rating_count"));

            // The four string arrays below are copied the same way: empty entries are skipped, and
            // the builder is only given a list when the array has at least one element.
            JSONArray impTrackers = adObj.optJSONArray("imptrackers");
            if (impTrackers != null && impTrackers.length() > 0) {
                List<String> imptracker = new ArrayList<String>();
                int trackerLength = impTrackers.length();
                for (int j = 0; j < trackerLength; j++) {
                    String track = impTrackers.optString(j);
                    if (!TextUtils.isEmpty(track)) {
                        imptracker.add(track);
                    }
                }

                builder.impTrackers(imptracker);
            }

            JSONArray clks = adObj.optJSONArray("clks");
            if (clks != null && clks.length() > 0) {
                List<String> clktrackers = new ArrayList<String>();
                int clkLength = clks.length();
                for (int j = 0; j < clkLength; j++) {
                    String track = clks.optString(j);
                    if (!TextUtils.isEmpty(track)) {
                        clktrackers.add(track);
                    }
                }

                builder.clkTrackers(clktrackers);
            }

            JSONArray resources = adObj.optJSONArray("resources");
            if (resources != null && resources.length() > 0) {
                List<String> resourceList = new ArrayList<String>();
                int resSize = resources.length();
                for (int j = 0; j < resSize; j++) {
                    String res = resources.optString(j);
                    if (!TextUtils.isEmpty(res)) {
                        resourceList.add(res);
                    }
                }

                builder.resources(resourceList);
            }

            JSONArray imgs = adObj.optJSONArray("imgs");
            if (imgs != null && imgs.length() > 0) {
                List<String> pics = new ArrayList<String>();
                int picSize = imgs.length();
                for (int j = 0; j < picSize; j++) {
                    String img = imgs.optString(j);
                    if (!TextUtils.isEmpty(img)) {
                        pics.add(img);
                    }
                }

                builder.setImgs(pics);
            }

            // The nested "pi" and "mk" objects are optional; their builder fields are only set
            // when the object exists.
            JSONObject piObj = adObj.optJSONObject("pi");
            if (piObj != null) {
                builder.piid(piObj.optString("id"));
                builder.pihs(piObj.optString("hs"));
                builder.piot(piObj.optInt("ot"));
                builder.picp(piObj.optInt("cp"));
            }

            JSONObject mk = adObj.optJSONObject("mk");
            if (mk != null) {
                builder.setMk(new AdMark(mk));
            }

            adList.add(builder.build());
        }

        return adList;
    }

    /**
     * Fills the auction macros in a win or loss notice url and sends it as a fire-and-forget POST.
     * For price 1.5, "${AUCTION_PRICE}" becomes "1.5"; the loss macro is only replaced when a
     * reason is given, otherwise it stays in the url as is.
     */
    public static void notifyBidResult(String url, double price, BidLoseReason reason) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        if (url.contains("${AUCTION_PRICE}")) {
            url = url.replace("${AUCTION_PRICE}", String.valueOf(price));
        }

        if (null != reason) {
            if (url.contains("${AUCTION_LOSS}")) {
                url = url.replace("${AUCTION_LOSS}", String.valueOf(reason.getValue()));
            }
        }

        Logger.log("Bid notify : " + url);
        HttpRequest.RequestConfig requestConfig = newPostRequest();
        requestConfig.url = url;
        requestConfig.readTimeout = 6000;
        // The notice uses short timeouts, 3 seconds to connect and 6 to read, and attaching it
        // with the application context is what dispatches the request.
        requestConfig.connectTimeout = 3000;
        requestConfig.fireAndForget = true;
        requestConfig.attach(getApplication());
    }

    /**
     * Compresses input with a default Deflater, producing zlib-wrapped output in 1 KB chunks. If
     * compression throws, the original input is returned unchanged, and end() releases the native
     * compressor either way.
     */
    public static byte[] deflate(byte[] input) {
        Deflater compressor = new Deflater();
        compressor.reset();
        compressor.setInput(input);
        compressor.finish();

        byte[] output;
        // The output buffer starts at the input length, which is enough for most compressible JSON
        // without growing.
        ByteArrayOutputStream bos = new ByteArrayOutputStream(input.length);
        try {
            byte[] buf = new byte[1024];
            while (!compressor.finished()) {
                int i = compressor.deflate(buf);
                bos.write(buf, 0, i);
            }

            output = bos.toByteArray();
        } catch (Exception e) {
            output = input;
            ErrorReporter.getInstance().report(e);
        } finally {
            try {
                bos.close();
            } catch (Exception e) {
                ErrorReporter.getInstance().report(e);
            }
        }

        compressor.end();
        return output;
    }

    /**
     * Builds one AdSlot per entry of the "pls" array, keyed by the slot id as text; a later entry
     * with the same id replaces an earlier one, and a missing id gives the key "0".
     */
    public static Map<String, AdSlot> parseSlotConfigs(JSONArray playSlots) {
        Map<String, AdSlot> slots = new HashMap<String, AdSlot>();
        int ssize = playSlots.length();
        if (ssize == 0) {
            return slots;
        }

        for (int i = 0; i < ssize; i++) {
            JSONObject slot = playSlots.optJSONObject(i);
            String pid = String.valueOf(slot.optInt("id"));
            int ptype = slot.optInt("t");
            AdSlot slotConfig = new AdSlot();
            slotConfig.rawJson = slot.toString();
            slotConfig.slotId = pid;
            slotConfig.adType = ptype;
            slotConfig.impInterval = slot.optInt("ii");
            slotConfig.maxImpressions = slot.optInt("mi");
            slotConfig.placementType = slot.optInt("pt");
            slot.optInt("rl");
            slot.optInt("vid");

            int capCount = slot.optInt("fc");
            int capWindowHours = slot.optInt("fu");
            slotConfig.capLimit = capCount;
            // "fu" is in hours: a value of 2 gives 2 * 60 * 60 * 1000 = 7,200,000 ms as the cap
            // window, computed in int arithmetic.
            slotConfig.capWindowMs = capWindowHours * 60 * 60 * 1000;

            int ratePeriodSeconds = slot.optInt("fi");
            // "fi" is in seconds, so 30 becomes a 30,000 ms minimum gap checked by isRateLimited.
            slotConfig.rateIntervalMs = ratePeriodSeconds * 1000;
            slotConfig.placementType = slot.optInt("pt");
            slotConfig.owner = slot.optString("ow");
            slots.put(pid, slotConfig);
        }

        return slots;
    }

    /**
     * Only the method is set; downloadResource adds url, timeouts and headers.
     */
    public static HttpRequest.RequestConfig newGetRequest() {
        HttpRequest.RequestConfig requestConfig = new HttpRequest.RequestConfig();
        requestConfig.method = HttpRequest.HttpMethod.GET;
        return requestConfig;
    }

    /**
     * A slot with a positive capLimit is capped when its stored impression count has reached the
     * limit inside the cap window that began at the stored "CAPTime". For example, with capLimit
     * 3, a one-hour window started 20 minutes ago and a count of 3, the slot is capped; 80 minutes
     * after the start the window has passed and both keys are cleared.
     */
    public static boolean isFrequencyCapped(AdSlot adSlot) {
        boolean capped = false;
        if (adSlot != null && !TextUtils.isEmpty(adSlot.slotId)) {
            String slotId = adSlot.slotId;
            int capTime = adSlot.capWindowMs;
            int capCount = adSlot.capLimit;
            Long capExpire;
            if (capCount > 0) {
                capExpire = LocalStore.Holder.INSTANCE.get(TextUtil.joinKey("CAPTime", slotId), long.class);
            } else {
                capExpire = null;
            }

            if (capExpire != null) {
                Integer capImp = LocalStore.Holder.INSTANCE.get(TextUtil.joinKey("CAP", slotId), int.class);
                Logger.log("CapTime:" + slotId + ":" + (System.currentTimeMillis() - capExpire) + ":" + capTime + ":Cap:" + capImp + ":" + capCount);
                if (System.currentTimeMillis() - capExpire < capTime) {
                    if (capImp >= capCount) {
                        capped = true;
                    }
                } else {
                    // Removing both the start time and the count once the window ends lets the
                    // next impression start a fresh window from zero.
                    LocalStore.Holder.INSTANCE.remove(new String[]{TextUtil.joinKey("CAPTime", slotId)});
                    LocalStore.Holder.INSTANCE.remove(new String[]{TextUtil.joinKey("CAP", slotId)});
                }
            }

            if (capped) {
                reportEventWithError(402, adSlot.slotId, null);
            }

        }

        return capped;
    }

    /**
     * Reports event 301 with the shown duration and resets showStartTime to 0, so a following
     * dismiss or failure report does not measure the same show again.
     */
    public static void reportAdEnd(AdSlot adSlot, boolean isBid) {
        if (adSlot == null) {
            return;
        }

        JSONObject options = newEventJson(adSlot.slotId);
        if (adSlot.showStartTime > 0) {
            TextUtil.putDuration((int) (System.currentTimeMillis() - adSlot.showStartTime), 1000, options, "dur");
            adSlot.showStartTime = 0;
        }
        putIfValid(options, "bid", Integer.valueOf(isBid ? 1 : 0));
        EventTracker.Holder.INSTANCE.track(301, options);
    }

    /**
     * Reports event 303 with the error's code and message when given; the elapsed time goes under
     * "duration" rather than the "dur" key used by the other reports, and showStartTime is reset.
     */
    public static void reportAdFailed(AdSlot adSlot, boolean isBid, AdTimingError error) {
        if (adSlot == null) {
            return;
        }

        JSONObject options = newEventJson(adSlot.slotId);
        if (error != null) {
            putIfValid(options, "code", Integer.valueOf(error.getCode()));
            putIfValid(options, "msg", error.getMessage());
        }

        if (adSlot.showStartTime > 0) {
            TextUtil.putDuration((int) (System.currentTimeMillis() - adSlot.showStartTime), 1000, options, "duration");
            adSlot.showStartTime = 0;
        }

        putIfValid(options, "bid", Integer.valueOf(isBid ? 1 : 0));
        EventTracker.Holder.INSTANCE.track(303, options);
    }

    /**
     * Reads the stream to the end in 4 KB chunks and closes it in the finally block, even when a
     * read fails.
     */
    public static byte[] readAllBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int ret;
        byte[] buffer = new byte[4096];
        try {
            while ((ret = in.read(buffer)) != -1) {
                out.write(buffer, 0, ret);
                out.flush();
            }
        } finally {
            in.close();
        }

        out.close();
        return out.toByteArray();
    }

    /**
     * Reports an event for a placement, adding the error code and message only when an error is
     * passed.
     */
    public static void reportEventWithError(int event, String pid, AdTimingError error) {
        JSONObject obj = newEventJson(pid);
        if (error != null) {
            putIfValid(obj, "code", Integer.valueOf(error.getCode()));
            putIfValid(obj, "msg", error.getMessage());
        }

        EventTracker.Holder.INSTANCE.track(event, obj);
    }

    /**
     * Reports an event for a placement with a bid flag of 1 or 0.
     */
    public static void reportEventWithBid(int type, String pid, boolean isBid) {
        JSONObject options = newEventJson(pid);
        putIfValid(options, "bid", Integer.valueOf(isBid ? 1 : 0));
        EventTracker.Holder.INSTANCE.track(type, options);
    }

    /**
     * The result is truncated toward zero: 10 dp at a density of 2.75 gives 27.5, returned as 27.
     */
    public static int dpToPx(Context context, float dpValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue,
                context.getResources().getDisplayMetrics());
    }

    /**
     * Returns null for a null file; BitmapFactory also returns null when the file cannot be
     * decoded.
     */
    public static Bitmap decodeBitmap(File file) {
        if (file == null) {
            return null;
        }

        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    /**
     * Binds to the Google Play services advertising id service and reads the id and the second
     * value requested with getId(true). It returns null on the main thread, when the Play Store
     * package is missing (getPackageInfo throws), when binding fails or on any error.
     */
    public static AdIdInfo fetchAdvertisingId(Context context) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Logger.log("getAdvertisingIdInfo Cannot be called from the main thread");
            return null;
        }

        AdIdConnection connection = null;
        try {
            context.getPackageManager().getPackageInfo("com.android.vending", 0);
            connection = new AdIdConnection();
            Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
            intent.setPackage("com.google.android.gms");
            if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                return null;
            }

            AdIdBinder adIdBinder = new AdIdBinder(connection.getBinder());
            return new AdIdInfo(adIdBinder.getId(), adIdBinder.getId(true));
        } catch (Exception ignore) {

        } finally {
            if (null != connection) {
                // The connection is unbound in every path once it was created, including when
                // bindService returned false.
                context.unbindService(connection);
            }
        }

        return null;
    }

    /**
     * Reads the whole stream and decodes it with the given charset name; the stream is closed by
     * readAllBytes.
     */
    public static String readString(InputStream in, String encoding) throws IOException {
        return new String(readAllBytes(in), encoding);
    }

    /**
     * Puts value under key only when it passes these checks: null values, empty strings and
     * negative Integer, Long or Double values are dropped, so -1 orientation or an empty uid never
     * reach the JSON. Other types such as Float and Boolean are put as given, and the object is
     * returned for chaining.
     */
    public static JSONObject putIfValid(JSONObject self, String key, Object value) {
        if (null == self || null == value) {
            return self;
        }

        try {
            if (value instanceof String) {
                if (TextUtils.isEmpty((String) value)) {
                    return self;
                }
            } else if (value instanceof Integer) {
                if ((Integer) value < 0) {
                    return self;
                }
            } else if (value instanceof Double) {
                if ((Double) value < 0) {
                    return self;
                }
            } else if (value instanceof Long) {
                if ((Long) value < 0) {
                    return self;
                }
            }

            self.put(key, value);
        } catch (JSONException e) {
            Logger.log("JsonUtil error : ", e);
        }

        return self;
    }

    /**
     * Closes closeable if it is not null and logs any failure instead of throwing.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                TextUtil.logException("IOUtil", e, e);
            }
        }
    }

    /**
     * Runs the task at once when already on the main thread, otherwise posts it to the main looper
     * with zero delay, so it runs after work already queued there.
     */
    public static void runOnMainThread(Runnable task) {
        if (task == null) {
            return;
        }

        Looper looper = Looper.myLooper();
        Looper mainLooper = Looper.getMainLooper();
        if (looper == mainLooper) {
            task.run();
        } else {
            new UiHandler(null, Looper.getMainLooper()).postDelayed(task, 0);
        }

    }

    /**
     * Only a code of 0 counts as success.
     */
    public static boolean isSuccessCode(int code) {
        return 0 == code;
    }

    public static boolean openGooglePlay(Context context, String gpUrl) {
        if (context == null || TextUtils.isEmpty(gpUrl)) {
            return false;
        }

        try {
            Intent intent = null;
            Uri gpLink = Uri.parse(gpUrl);
            if (!gpUrl.startsWith("intent://")) {
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(gpLink);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setPackage("com.android.vending");
                // resolveActivity returns null when the Play Store cannot handle the link, which
                // yields false instead of an ActivityNotFoundException.
                if (intent.resolveActivity(context.getPackageManager()) != null) {
                    context.startActivity(intent);
                    return true;
                }

                return false;
            }


            try {
                intent = AdHelper.parseIntentUri(gpUrl);
                if (intent != null) {
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    // Clearing component and selector and adding the browsable category restricts
                    // the parsed intent to activities that accept browsable links.
                    intent.setComponent(null);
                    intent.setSelector(null);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    return true;
                }
            } catch (ActivityNotFoundException e) {
                Logger.log("GpUtil", e);
                ErrorReporter.getInstance().report(e);
            }

            // Fall back to the store page when the intent could not be started
            if (intent != null && intent.getExtras() != null) {
                String referrer = intent.getExtras().getString("market_referrer");
                String uriStr = "market://details?id=" + intent.getPackage() + "&referrer=" + referrer;
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(uriStr));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setPackage("com.android.vending");
                if (intent.resolveActivity(context.getPackageManager()) != null) {
                    context.startActivity(intent);
                    return true;
                }
            }

            return false;
        } catch (Exception e) {
            TextUtil.logException("GpUtil", e, e);
        }

        return false;
    }

    /**
     * Returns the static application when set; otherwise it asks ActivityThread for the current
     * application and then AppGlobals for the initial one through reflection. A reflective result
     * is not stored back into the field, so the lookup repeats on each call.
     */
    public static Application getApplication() {
        if (application != null) {
            return application;
        }

        try {
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            Method method = activityThread.getMethod("currentApplication");
            return (Application) method.invoke(null);
        } catch (Exception e1) {
            Logger.log("getApplication error", e1);
            try {
                Class<?> appGlobals = Class.forName("android.app.AppGlobals");
                Method method = appGlobals.getMethod("getInitialApplication");
                return (Application) method.invoke(null);
            } catch (Exception e2) {
                Logger.log("getApplication error", e2);
            }
        }

        return null;
    }

    /**
     * Returns null instead of throwing when the file is null or does not exist.
     */
    public static FileInputStream openInputStream(File file) throws FileNotFoundException {
        if (file == null || !file.exists()) {
            return null;
        }

        return new FileInputStream(file);
    }

    /**
     * The class lookup comes first so that, when the AppsFlyer library is not on the classpath,
     * null is returned instead of failing at the direct call.
     */
    public static String getAppsFlyerUid(Context context) {
        if (context == null) {
            return null;
        }

        try {
            Class.forName("com.appsflyer.AppsFlyerLib");
        } catch (Exception e) {
            return null;
        }

        return AppsFlyerLib.getInstance().getAppsFlyerUID(context);
    }

    /**
     * Concatenates the numeric operator code with the operator name, with no separator between
     * them.
     */
    public static String getCarrierName(Context context) {
        if (context == null) {
            return "";
        }

        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getNetworkOperator() + tm.getNetworkOperatorName();
    }

    /**
     * The pid is omitted when it is null or empty, because putIfValid drops empty strings.
     */
    public static JSONObject newEventJson(String pid) {
        JSONObject options = new JSONObject();
        putIfValid(options, "pid", pid);
        return options;
    }

    /**
     * Removes both the cached content file and its "-header" companion, so a later download starts
     * without conditional headers.
     */
    public static void deleteCachedFile(String url) {
        File resFile = ResourceCache.getFile(getApplication(), url, null);
        if (resFile != null && resFile.exists()) {
            boolean delete = resFile.delete();
            Logger.log("ResDownLoader", TextUtil.newBuilder("delete content file when error : ").append(delete).toString());
        }

        resFile = ResourceCache.getFile(getApplication(), url, "-header");
        if (resFile != null && resFile.exists()) {
            boolean delete = resFile.delete();
            Logger.log("ResDownLoader", TextUtil.newBuilder("delete header file when error : ").append(delete).toString());
        }

    }

    /**
     * Parses a bid response into a BidResponse with one Bid per seatbid entry and one BidInner per
     * bid object. Null seatbid entries are skipped, a seatbid without bids still adds an empty
     * Bid, and no "seatbid" array returns only the top-level fields.
     */
    public static BidResponse parseBidResponse(String respStr) throws JSONException {
        JSONObject bidObj = new JSONObject(respStr);
        BidResponse bidResp = new BidResponse();
        bidResp.setId(bidObj.optString("id"));
        bidResp.setBidid(bidObj.optString("bidid"));
        bidResp.setCur(bidObj.optString("cur"));

        JSONArray seatBid = bidObj.optJSONArray("seatbid");
        if (seatBid == null || seatBid.length() <= 0) {
            return bidResp;
        }

        List<BidResponse.Bid> bidList = new ArrayList<BidResponse.Bid>();
        int length = seatBid.length();
        for (int i = 0; i < length; i++) {
            BidResponse bidResponse = new BidResponse();
            // A fresh BidResponse is created only to construct the inner Bid instance; it is not
            // otherwise used.
            BidResponse.Bid bid = bidResponse.new Bid();
            JSONObject seatBidObj = seatBid.optJSONObject(i);
            if (seatBidObj == null) {
                continue;
            }

            JSONArray bidInnerArr = seatBidObj.optJSONArray("bid");
            if (bidInnerArr != null && bidInnerArr.length() > 0) {

                List<BidResponse.Bid.BidInner> bidInners = new ArrayList<>();
                int innerSize = bidInnerArr.length();
                for (int j = 0; j < innerSize; j++) {
                    BidResponse response = new BidResponse();
                    BidResponse.Bid bid1 = response.new Bid();
                    BidResponse.Bid.BidInner innerBid = bid1.new BidInner();
                    JSONObject bidDetail = bidInnerArr.optJSONObject(j);
                    innerBid.setId(bidDetail.optString("id"));
                    Logger.log("Bid adm : " + bidDetail.optString("adm"));
                    // The "adm" field holds a JSON string that is parsed again to read the
                    // creative type and payload; text that is not valid JSON throws JSONException
                    // to the caller.
                    JSONObject admObj = new JSONObject(bidDetail.optString("adm"));
                    innerBid.setAdmType(admObj.optString("type"));
                    innerBid.setAdmPayload(admObj.optString("payload"));
                    innerBid.setImpid(bidDetail.optString("impid"));
                    innerBid.setPrice(bidDetail.optDouble("price", 0.0));
                    innerBid.setNurl(bidDetail.optString("nurl"));
                    innerBid.setLurl(bidDetail.optString("lurl"));
                    innerBid.setBurl(bidDetail.optString("burl"));
                    bidInners.add(innerBid);
                }

                bid.setBidInnerList(bidInners);
            }

            bidList.add(bid);
        }

        bidResp.setSeatBid(bidList);
        return bidResp;
    }

    /**
     * Parses an intent-scheme url into an Intent, returning null when parsing fails.
     */
    public static Intent parseIntentUri(String uri) {
        try {
            // An encoded "#Intent&..." suffix is turned back into the "#Intent;...;end" form
            int sharpIndex = uri.indexOf("%23Intent&");
            if (sharpIndex != -1) {
                String rest = uri.substring(0, sharpIndex);
                rest += "#";
                // Skipping three characters drops "%23", and every "&" after that point becomes
                // ";": "A%23Intent&scheme=market&end" turns into "A#Intent;scheme=market;end".
                rest += uri.substring(sharpIndex + 3).replace('&', ';');
                uri = rest;
            }

            return Intent.parseUri(uri, Intent.URI_INTENT_SCHEME);
        } catch (Exception e) {
            TextUtil.logException("GpUtil", e, e);
        }

        return null;
    }

}
