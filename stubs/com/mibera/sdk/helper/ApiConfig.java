// Stand-in for the ad SDK's endpoint configuration: written from AdHelper's calls.
package com.mibera.sdk.helper;

/** Endpoint URLs from the init config's "api" object. */
public class ApiConfig {
    public String cl;
    public String pl;
    public String er;
    public String ic;
    public String iap;
    public String bid;
}
