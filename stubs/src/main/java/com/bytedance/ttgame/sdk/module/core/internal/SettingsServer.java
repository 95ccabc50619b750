// Stand-in for the game server's settings endpoint, written for this project: a JDK HTTP server
// on this machine, at the port of ChannelConstants.GSDK_SERVER_URL, answering
// /service/settings/v3/ with `body` (at start the file settings.json), or with 500 while `body`
// is null.
package com.bytedance.ttgame.sdk.module.core.internal;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;

public final class SettingsServer {
    public static volatile String body;
    private static HttpServer server;

    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        try (InputStream in = SettingsServer.class.getResourceAsStream("/settings.json")) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        int port = URI.create(ChannelConstants.GSDK_SERVER_URL).getPort();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/service/settings/v3/", exchange -> {
            String answer = body;
            byte[] bytes = (answer == null ? "{}" : answer).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(answer == null ? 500 : 200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }
}
