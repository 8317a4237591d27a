/*
 * Base class for Robolectric tests that talk to CpsStubServer. Before each test it starts the
 * server, which keeps running once started, and empties the lists where the server records what it
 * was sent. waitFor repeats two steps until its condition holds or 20 seconds of wall time have
 * passed. Each turn advances the main looper's clock by 20 ms so that posted callbacks run, then
 * sleeps 20 ms of real time so the server and the HTTP client threads can move on.
 */
package com.ralvifen.shop;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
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
        // The server and its lists are static and outlive each test, so anything recorded by
        // earlier tests is cleared here.
        CpsStubServer.requests.clear();
        CpsStubServer.reports.clear();
        CpsStubServer.feedbacks.clear();
    }

    /** Installs an app that opens links of that scheme. */
    public static void installAppFor(Activity activity, String scheme) {
        ComponentName app = new ComponentName("com.example." + scheme, "ViewActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(app);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(app, filter);
    }

    public static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // The condition is checked only after one idle turn, so waitFor(() -> true) is a
            // single 20 ms flush of the looper.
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
