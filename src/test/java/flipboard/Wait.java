/*
 * Polls a condition while advancing Robolectric's main looper in 20 ms steps, so posted runnables
 * run while background work delivers results. Result records a FlapCallback's outcome in volatile
 * fields, and its await method polls them through until.
 */
package flipboard;

import org.robolectric.shadows.ShadowLooper;

import flipboard.service.FlapCallback;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Waits, at most ten seconds, for background work, running the main looper and its clock meanwhile.
 */
public final class Wait {

    public static void until(BooleanSupplier condition) {
        // The deadline is wall-clock time: a condition still false after 10000 ms throws an
        // AssertionError.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One more idle after the condition holds runs work posted meanwhile, so callers see its
        // effects.
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
    }

    /** A callback whose outcome a test waits for. */
    public static class Result<T> implements FlapCallback<T> {
        public volatile T value;
        public volatile String failure;
        volatile boolean done;

        @Override
        public void notifySuccess(T result) {
            value = result;
            done = true;
        }

        @Override
        public void notifyFailure(String message) {
            failure = message;
            done = true;
        }

        public Result<T> await() {
            // A failure also ends the wait; the caller checks value or failure afterwards.
            until(() -> done);
            return this;
        }
    }
}
