package com.valmero.prometronome;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * Stands in for the API replacement (stubs/server) inside the test JVM: on the app's api_base_url
 * (localhost:8080) it answers each path with a scripted body in the server's JSON shapes, and
 * keeps each request as "path?params token" (params of the query or form body, decoded).
 */
public class ScriptedApi {
    public final Map<String, String> answers = new ConcurrentHashMap<>();
    public final List<String> requests = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public ScriptedApi() throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", 8080), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath().substring(1);
            String body = new String(exchange.getRequestBody().readAllBytes(), UTF_8);
            String params = "GET".equals(exchange.getRequestMethod()) ? exchange.getRequestURI().getRawQuery() : body;
            requests.add(path + "?" + URLDecoder.decode(params == null ? "" : params, "UTF-8")
                    + " " + exchange.getRequestHeaders().getFirst("token"));
            String answer = answers.getOrDefault(path, "{\"code\":404,\"message\":\"Not found\",\"data\":null}");
            byte[] bytes = answer.getBytes(UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public static String ok(String data) {
        return "{\"code\":1000,\"message\":\"success\",\"data\":" + data + "}";
    }

    public static String fail(int code, String message) {
        return "{\"code\":" + code + ",\"message\":\"" + message + "\",\"data\":null}";
    }

    /**
     * Runs the main looper, 50 ms of its clock a step, until done holds: the app's calls run on Rx
     * io threads and Room executors, and answer on the main thread.
     */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        if (!done.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }
}
