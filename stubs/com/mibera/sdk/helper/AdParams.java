// Stand-in for the ad SDK's ad request parameters: written from AdHelper's calls.
package com.mibera.sdk.helper;

public class AdParams {
    /** Placement id, a decimal integer. */
    public String pid;
    /** Requested size in pixels, 0 when not set. */
    public int width;
    public int height;
}
