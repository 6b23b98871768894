// Stand-in for the ad SDK's client-id holder: written from AdHelper's calls.
package com.mibera.sdk.helper;

/** Ids the publisher app hands to the SDK; cuid is its own user id, null until set. */
public class ClientIds {
    public static class Holder {
        public static final ClientIds INSTANCE = new ClientIds();
    }

    public volatile String cuid;
}
