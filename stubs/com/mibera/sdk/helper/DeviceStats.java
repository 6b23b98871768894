// Stand-in for the ad SDK's device statistics: written from AdHelper's calls.
package com.mibera.sdk.helper;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.SystemClock;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/** Device and install figures read from Android; -1 (or null) when they cannot be read. */
public final class DeviceStats {
    private static final String SESSION = UUID.randomUUID().toString();

    private DeviceStats() {
    }

    public static long getFirstInstallTime() {
        Context c = AdHelper.getApplication();
        try {
            return c.getPackageManager().getPackageInfo(c.getPackageName(), 0).firstInstallTime;
        } catch (Exception e) {
            return -1;
        }
    }

    /** Time of the first call in this install, stored on that call. */
    public static long getFirstLaunchTime() {
        SharedPreferences prefs = LocalStore.Holder.INSTANCE.prefs();
        if (prefs == null) return -1;
        long t = prefs.getLong("FirstLaunchTime", -1);
        if (t < 0) {
            t = System.currentTimeMillis();
            prefs.edit().putLong("FirstLaunchTime", t).apply();
        }
        return t;
    }

    /** New for each process start. */
    public static String getSession() {
        return SESSION;
    }

    /** Random id made on first use and kept for the install. */
    public static synchronized String getUid() {
        SharedPreferences prefs = LocalStore.Holder.INSTANCE.prefs();
        if (prefs == null) return null;
        String uid = prefs.getString("Uid", null);
        if (uid == null) {
            uid = UUID.randomUUID().toString();
            prefs.edit().putString("Uid", uid).apply();
        }
        return uid;
    }

    /** 2 to 5 for a cellular connection of that generation, 0 otherwise. */
    public static int getNetworkGeneration(Context context) {
        if (context == null) return 0;
        int code = AdHelper.getNetworkType();
        return code >= NetworkType.MOBILE_2G.code && code <= NetworkType.MOBILE_5G.code
                ? code - NetworkType.MOBILE_2G.code + 2 : 0;
    }

    /** Configuration orientation: 1 portrait, 2 landscape. */
    public static int getOrientation() {
        Context c = AdHelper.getApplication();
        return c == null ? -1 : c.getResources().getConfiguration().orientation;
    }

    public static boolean isJailbroken() {
        for (String dir : new String[]{"/system/bin/", "/system/xbin/", "/sbin/", "/system/sd/xbin/"}) {
            if (new File(dir + "su").exists()) return true;
        }
        return false;
    }

    /** Available system memory in bytes. */
    public static long getFreeMemory() {
        Context c = AdHelper.getApplication();
        ActivityManager am = c == null ? null : (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) return -1;
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return info.availMem;
    }

    /** "battery" level in percent and "charging" 1/0, from the sticky battery broadcast; empty if none. */
    public static Map<String, Integer> getBatteryStats(Context context) {
        Map<String, Integer> stats = new HashMap<>();
        Intent intent = context == null ? null
                : context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (intent == null) return stats;
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        if (level >= 0 && scale > 0) stats.put("battery", level * 100 / scale);
        stats.put("charging", intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0 ? 1 : 0);
        return stats;
    }

    /** Wall-clock time of the last boot in milliseconds. */
    public static long getBootTime() {
        return System.currentTimeMillis() - SystemClock.elapsedRealtime();
    }
}
