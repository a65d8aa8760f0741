package com.elnoren.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the maker's HTTP API: one in-memory server on a free localhost port (JDK
 * HttpServer). Each area registers the endpoints its code calls. start() points the app's
 * base URL setting (system property "elnoren.api.base") at it.
 */
public class StubServer {

    /** Answers one request: query and form fields in, JSON text out. */
    public interface Endpoint {
        String handle(Map<String, String> params, HttpExchange exchange) throws IOException;
    }

    private final HttpServer server;

    private StubServer(HttpServer server) {
        this.server = server;
    }

    public static StubServer start() throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        StubServer stub = new StubServer(http);
        // each area's endpoints
        EmailEndpoints.register(stub);
        WebAppEndpoints.register(stub);
        ContactEndpoints.register(stub);
        LiveEndpoints.register(stub);
        GroupEndpoints.register(stub);
        CollectionEndpoints.register(stub);
        http.start();
        System.setProperty("elnoren.api.base", stub.baseUrl());
        return stub;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Registers an endpoint on a path; it answers GET and POST alike. */
    public void json(String path, Endpoint endpoint) {
        server.createContext(path, exchange -> {
            byte[] body;
            int status = 200;
            try {
                body = endpoint.handle(params(exchange), exchange).getBytes(StandardCharsets.UTF_8);
            } catch (RuntimeException e) {
                status = 500;
                body = ("{\"result\":0,\"errorMsg\":\"" + e.getMessage() + "\"}").getBytes(StandardCharsets.UTF_8);
            }
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }

    /** The query string's fields, then a url-encoded form body's. */
    static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
            parse(read(exchange.getRequestBody()), params);
        }
        return params;
    }

    private static void parse(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }
}
