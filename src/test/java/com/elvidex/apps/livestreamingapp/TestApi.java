package com.elvidex.apps.livestreamingapp;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import apiserver.ApiServer;

import java.io.IOException;
import java.util.function.BooleanSupplier;

/** Starts the API replacement for a test and points the app at it; waits for its answers. */
final class TestApi {
    private TestApi() {
    }

    static ApiServer start(String channelsJson) throws IOException {
        ApiServer server = new ApiServer(channelsJson);
        System.setProperty("api.base", server.base());
        return server;
    }

    /** Runs the main looper until the condition holds, as the answers of the API come in. */
    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for the app");
            }
            Thread.sleep(10);
        }
    }
}
