/*
 * Helpers for tests that need network replies or background results. serve binds an HttpServer to
 * a free loopback port and answers each request path from a fixed map, and url builds the full
 * address for a path on that server. waitFor alternates real sleeps with advancing Robolectric's
 * main looper, so callbacks posted by worker threads run.
 */
package com.weltaza.video.images.tovideo;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** A web server on 127.0.0.1 serving fixed bodies by path, and a wait that runs the main looper. */
public final class LocalHttp {
    private LocalHttp() {
    }

    public static HttpServer serve(Map<String, byte[]> bodies) throws Exception {
        // Port 0 lets the system pick a free port, which url later reads back from the bound
        // address.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = bodies.get(exchange.getRequestURI().getPath());
            // An unknown path gets 404 with length -1, which means no body. A known path gets 200
            // with its exact byte length.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
        return server;
    }

    public static String url(HttpServer server, String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Runs the main looper until the condition holds (background work posts its results there). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Runs at most 200 rounds of 25 ms real sleep plus 50 ms of looper time, about 5 s real
        // and 10 s simulated. It then gives up without failing; callers check the condition
        // themselves.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // One more idle runs callbacks posted by the last change, even when the condition was
        // already true on entry.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }
}
