// Stand-in for the ad SDK's HTTP request: written from AdHelper's calls.
package com.mibera.sdk.helper;

import android.content.Context;

public class HttpRequest {
    public enum HttpMethod { GET, POST }

    public static class RequestConfig {
        public HttpMethod method = HttpMethod.GET;
        public String url;
        public int connectTimeout = 15000;
        public int readTimeout = 15000;
        public HttpHeaders headers;
        public boolean fireAndForget;

        /**
         * Sends the request with no body. A fire-and-forget request goes out on a background
         * thread and this returns at once; otherwise it runs on the calling thread. The response
         * is closed unread either way. Without a context nothing is sent.
         */
        public void attach(Context context) {
            if (context == null) return;
            final HttpRequest request = new HttpRequest(this, null);
            Runnable send = new Runnable() {
                @Override
                public void run() {
                    try {
                        AdHelper.closeQuietly(new HttpCall.Client().execute(request));
                    } catch (Exception e) {
                        Logger.log("HttpRequest", e);
                    }
                }
            };
            if (fireAndForget) new Thread(send, "ad-http").start();
            else send.run();
        }
    }

    final RequestConfig config;
    final byte[] body;
    /** Marks a request that its caller executes on its own thread (see SyncHttpCall). */
    public boolean isSync;

    /** body is sent for POST; null sends none. */
    public HttpRequest(RequestConfig config, byte[] body) {
        this.config = config;
        this.body = body;
    }
}
