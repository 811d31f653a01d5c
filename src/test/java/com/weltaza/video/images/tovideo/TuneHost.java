package com.weltaza.video.images.tovideo;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

/**
 * Test double of the song host www.tunehost.example: the app's own http:// URLs reach it as an
 * HTTP proxy on 127.0.0.1, and it answers from src/test/resources/tunehost (the SOAP song list
 * and the songs).
 */
public class TuneHost implements AutoCloseable {
    private final HttpServer server;
    public volatile String lastSoapBody = "";

    public TuneHost() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    private void handle(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestURI().getHost();
        String path = exchange.getRequestURI().getPath();
        if ("POST".equals(exchange.getRequestMethod())) {
            lastSoapBody = new String(readAll(exchange.getRequestBody()), "UTF-8");
        }
        InputStream file = "www.tunehost.example".equals(host) ? TuneHost.class.getResourceAsStream("/tunehost" + path) : null;
        byte[] body = file == null ? new byte[0] : readAll(file);
        exchange.sendResponseHeaders(file == null ? 404 : 200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    @Override
    public void close() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop(0);
    }
}
