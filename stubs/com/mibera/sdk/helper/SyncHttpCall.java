// Stand-in for the ad SDK's synchronous HTTP call: written from AdHelper's calls.
package com.mibera.sdk.helper;

/** Runs on the caller's thread; only a request marked isSync gets a client. */
public class SyncHttpCall extends HttpCall {
    public SyncHttpCall(HttpRequest request) {
        super(request, request != null && request.isSync ? new Client() : null);
    }
}
