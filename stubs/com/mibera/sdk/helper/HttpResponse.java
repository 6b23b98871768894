// Stand-in for the ad SDK's HTTP response: written from AdHelper's calls.
package com.mibera.sdk.helper;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/** Status, headers and the open body stream; close() releases the connection. */
public class HttpResponse implements Closeable {
    public final int statusCode;
    public final HttpHeaders headers;
    final InputStream body;
    private final HttpURLConnection connection;

    HttpResponse(int statusCode, HttpHeaders headers, InputStream body, HttpURLConnection connection) {
        this.statusCode = statusCode;
        this.headers = headers;
        this.body = body;
        this.connection = connection;
    }

    @Override
    public void close() throws IOException {
        try {
            if (body != null) body.close();
        } finally {
            connection.disconnect();
        }
    }
}
