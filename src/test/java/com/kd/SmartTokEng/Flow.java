package com.kd.SmartTokEng;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/** Test helper: lets the app's worker threads run in real time while the main looper catches up. */
public final class Flow {

    private Flow() {
    }

    /** Runs the main looper until the condition holds, waiting up to 15 s of real time. */
    public static void waitUntil(BooleanSupplier condition) {
        waitUntil(condition, 15);
    }

    /** The same, for exchanges whose own pauses add up to many seconds: waits up to the given seconds. */
    public static void waitUntil(BooleanSupplier condition, int seconds) {
        // A wall-clock deadline, because the app's worker threads run in real time, not on the
        // looper's clock.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (true) {
            // Each round moves the looper's clock 100 ms, so posted delays come due while the
            // workers run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) return;
            // Checked after the condition, so a condition met on the last round still passes.
            if (System.currentTimeMillis() > end) fail("timed out waiting for the app");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and keeps polling until the condition or the
                // deadline.
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Creates and resumes the activity that the given one started last, as the host would. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing was started", intent);
        // Compares class names taken from the intent's component.
        if (!type.getName().equals(intent.getComponent().getClassName())) {
            fail("started " + intent.getComponent().getClassName() + ", not " + type.getName());
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
