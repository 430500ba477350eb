package com.elvidex.apps.livestreamingapp;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import apiserver.ApiServer;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

/** Starts the API replacement for a test and points the app at it; waits for its answers; finds views. */
final class TestApi {
    private TestApi() {
    }

    /**
     * Sets api.base, so only activities started after this call reach the server. The caller stops
     * the server.
     */
    static ApiServer start(String channelsJson) throws IOException {
        ApiServer server = new ApiServer(channelsJson);
        System.setProperty("api.base", server.base());
        return server;
    }

    /** Points the app at a server that answers get_ip only once the latch is counted down. */
    static CountDownLatch holdGetIp() throws IOException {
        CountDownLatch answer = new CountDownLatch(1);
        // Port 0 takes any free port, and the handler below answers every path.
        HttpServer held = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        held.createContext("/", exchange -> {
            try {
                // Blocks this request until the test counts down. On interrupt it keeps the flag
                // set and answers at once.
                answer.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            byte[] body = "{\"ip_address\": \"127.0.0.1\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        held.start();
        // The caller must set api.base back afterwards, or later tests reach this server.
        System.setProperty("api.base", "http://127.0.0.1:" + held.getAddress().getPort());
        return answer;
    }

    /** Runs the main looper until the condition holds, as the answers of the API come in. */
    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // The deadline is ten seconds from now. fail throws, which ends the loop.
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for the app");
            }
            // Gives work off the main thread time to progress before the next idle.
            Thread.sleep(10);
        }
    }

    /** The first view of this type in a view tree. */
    static <T extends View> T find(View view, Class<T> type) {
        // Searches depth first: the view itself, then each child's subtree in order. Returns null
        // when none matches.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
