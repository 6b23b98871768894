// Stand-in for the ad SDK's ad mark (badge) settings: written from AdHelper's calls.
package com.mibera.sdk.bean;

import org.json.JSONObject;

/** The ad's "mk" object as received, for the view that draws the mark. */
public class AdMark {
    public final JSONObject json;

    public AdMark(JSONObject mk) {
        this.json = mk;
    }
}
