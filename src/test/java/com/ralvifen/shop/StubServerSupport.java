package com.ralvifen.shop;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ralvifen.stubs.CpsStubServer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;

/**
 * Starts the stand-in server and waits for the library's callbacks on the main looper, whose clock
 * moves on 20 ms a turn.
 */
public abstract class StubServerSupport {

    @Before
    public void startServer() throws Exception {
        CpsStubServer.start();
        CpsStubServer.requests.clear();
        CpsStubServer.reports.clear();
        CpsStubServer.feedbacks.clear();
    }

    public static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }
}
