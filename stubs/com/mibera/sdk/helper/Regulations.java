// Stand-in for the ad SDK's privacy settings: written from AdHelper's calls.
package com.mibera.sdk.helper;

/** Privacy flags set by the publisher; null means not set. */
public class Regulations {
    public Boolean coppa;
    public Boolean gdpr;
    public Boolean ccpa;
}
