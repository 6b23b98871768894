// Stand-in for the ad SDK's environment checks: written from AdHelper's calls.
package com.mibera.sdk.helper;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Debug;
import android.text.TextUtils;

public final class EnvChecks {
    private EnvChecks() {
    }

    /** True when the active network runs over a VPN. */
    public static boolean isVpn(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            Network n = cm.getActiveNetwork();
            NetworkCapabilities caps = n == null ? null : cm.getNetworkCapabilities(n);
            return caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
        } catch (Exception e) {
            return false;
        }
    }

    /** True when a proxy is configured for HTTP traffic. */
    public static boolean isWfpEnabled() {
        return !TextUtils.isEmpty(System.getProperty("http.proxyHost"));
    }

    /** True when a known hooking framework is loaded or installed. */
    public static boolean isHooked(Context context) {
        try {
            Class.forName("de.robv.android.xposed.XposedBridge");
            return true;
        } catch (ClassNotFoundException ignore) {
        }
        for (String pkg : new String[]{"de.robv.android.xposed.installer", "com.saurik.substrate"}) {
            try {
                context.getPackageManager().getPackageInfo(pkg, 0);
                return true;
            } catch (Exception ignore) {
            }
        }
        return false;
    }

    /** True for a debuggable app or an attached debugger. */
    public static boolean isDebug(Context context) {
        return (context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)
                || Debug.isDebuggerConnected();
    }
}
