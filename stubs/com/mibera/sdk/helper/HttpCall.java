// Stand-in for the ad SDK's HTTP call: written from AdHelper's calls.
package com.mibera.sdk.helper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

/** A request paired with the client that executes it; client is null when the call cannot run it. */
public abstract class HttpCall {
    public final HttpRequest request;
    public final Client client;

    HttpCall(HttpRequest request, Client client) {
        this.request = request;
        this.client = client;
    }

    /** Executes over HttpURLConnection with the request's timeouts; redirects are returned, not followed. */
    public static class Client {
        public HttpResponse execute(HttpRequest request) throws IOException {
            HttpRequest.RequestConfig c = request.config;
            HttpURLConnection conn = (HttpURLConnection) new URL(c.url).openConnection();
            conn.setInstanceFollowRedirects(false);
            conn.setUseCaches(false);
            conn.setConnectTimeout(c.connectTimeout);
            conn.setReadTimeout(c.readTimeout);
            conn.setRequestMethod(c.method.name());
            if (c.headers != null) {
                for (Map.Entry<String, String> h : c.headers.map.entrySet()) {
                    conn.setRequestProperty(h.getKey(), h.getValue());
                }
            }
            try {
                if (c.method == HttpRequest.HttpMethod.POST) {
                    conn.setDoOutput(true);
                    try (OutputStream out = conn.getOutputStream()) {
                        if (request.body != null) out.write(request.body);
                    }
                }
                int code = conn.getResponseCode();
                HttpHeaders headers = new HttpHeaders();
                for (Map.Entry<String, List<String>> h : conn.getHeaderFields().entrySet()) {
                    if (h.getKey() != null && !h.getValue().isEmpty()) headers.set(h.getKey(), h.getValue().get(0));
                }
                InputStream body = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
                return new HttpResponse(code, headers, body, conn);
            } catch (IOException | RuntimeException e) {
                conn.disconnect();
                throw e;
            }
        }
    }
}
