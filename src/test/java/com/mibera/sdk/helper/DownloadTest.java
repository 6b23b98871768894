/*
 * Runs AdHelper.downloadResource and AdHelper.notifyBidResult against an embedded JDK HttpServer
 * on a free loopback port, created before each test and stopped after it. The handlers run on
 * server threads and record what the client sent, such as If-None-Match values and the notify
 * method and query, in thread-safe collections that the test thread then checks. /res serves an
 * ETag-checked resource, /old redirects to it, /gone answers with a status the test can switch,
 * and /notify records bid notifications.
 */
package com.mibera.sdk.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mibera.sdk.bid.BidLoseReason;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** downloadResource and notifyBidResult against a server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    private HttpServer server;
    private String base;
    /**
     * Copy-on-write list, because server threads add to it while the test thread compares it.
     */
    private final List<String> ifNoneMatch = new CopyOnWriteArrayList<>();
    /**
     * A blocking queue lets the test wait, with a timeout, for a notify request that may arrive
     * after notifyBidResult returns.
     */
    private final LinkedBlockingQueue<String> notified = new LinkedBlockingQueue<>();
    /**
     * Volatile, so that a status the test thread sets is seen by the server thread that serves
     * /gone.
     */
    private volatile int goneStatus = 200;

    private static void send(HttpExchange ex, int code, String body) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        // HttpServer treats -1 as "no body" and 0 as a chunked body of unknown length, so the
        // empty 302, 204 and 304 replies use -1.
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(b);
        }
    }

    @Before
    public void start() throws IOException {
        // Port 0 lets the OS choose a free port; the real port is read back once the server has
        // started.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/res", ex -> {
            String tag = ex.getRequestHeaders().getFirst("If-None-Match");
            // String.valueOf records a missing header as "null", which is the first entry the
            // cache test expects.
            ifNoneMatch.add(String.valueOf(tag));
            ex.getResponseHeaders().set("ETag", "\"v1\"");
            // When the client sends back the current tag, the reply is 304 with no body; otherwise
            // it is 200 with "hello". The ETag header goes out either way.
            send(ex, "\"v1\"".equals(tag) ? 304 : 200, "\"v1\"".equals(tag) ? "" : "hello");
        });
        server.createContext("/old", ex -> {
            // The relative Location "res" resolves against /old to /res.
            ex.getResponseHeaders().set("Location", "res");
            send(ex, 302, "");
        });
        server.createContext("/gone", ex -> send(ex, goneStatus, goneStatus == 200 ? "bye" : ""));
        server.createContext("/notify", ex -> {
            notified.add(ex.getRequestMethod() + " " + ex.getRequestURI().getRawQuery());
            send(ex, 204, "");
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private static String read(File f) throws IOException {
        return AdHelper.readString(new FileInputStream(f), "UTF-8");
    }

    @Test
    public void cachesThenServesNotModifiedFromCache() throws Exception {
        File first = AdHelper.downloadResource(base + "/res");
        assertEquals("hello", read(first));
        File second = AdHelper.downloadResource(base + "/res");
        assertEquals(first, second);
        assertEquals("hello", read(second));
        // The first request had no validator and the second sent the stored tag, so the second
        // file was served from the cache on a 304.
        assertEquals(List.of("null", "\"v1\""), ifNoneMatch);
    }

    @Test
    public void followsRelativeRedirect() throws Exception {
        File f = AdHelper.downloadResource(base + "/old");
        assertEquals("hello", read(f));
        // Redirected content is expected to be cached under the final /res URL.
        assertEquals(ResourceCache.getFile(AdHelper.getApplication(), base + "/res", null), f);
    }

    @Test
    public void errorStatusDropsCache() throws Exception {
        File f = AdHelper.downloadResource(base + "/gone");
        assertTrue(f.exists());
        // After the switch from 200 to 410, the second call should return null and remove both the
        // cached file and its "-header" companion.
        goneStatus = 410;
        assertNull(AdHelper.downloadResource(base + "/gone"));
        assertFalse(f.exists());
        assertFalse(ResourceCache.getFile(AdHelper.getApplication(), base + "/gone", "-header").exists());
    }

    @Test
    public void bidNotifyFillsMacros() throws Exception {
        // Expects ${AUCTION_PRICE} to become 2.0 from the price 2, and ${AUCTION_LOSS} to become
        // 102 for LOST_TO_HIGHER_BID, sent as a POST.
        AdHelper.notifyBidResult(base + "/notify?p=${AUCTION_PRICE}&r=${AUCTION_LOSS}", 2, BidLoseReason.LOST_TO_HIGHER_BID);
        assertEquals("POST p=2.0&r=102", notified.poll(10, TimeUnit.SECONDS));
    }
}
