// Stand-in for the ad SDK's connection types: written from AdHelper's calls.
package com.mibera.sdk.helper;

/** Codes follow the OpenRTB connection type list. */
public enum NetworkType {
    UNKNOWN(0), ETHERNET(1), WIFI(2), MOBILE(3), MOBILE_2G(4), MOBILE_3G(5), MOBILE_4G(6), MOBILE_5G(7);

    public final int code;

    NetworkType(int code) {
        this.code = code;
    }
}
