/*
 * Static helpers that sleep the current thread without making callers handle interruption.
 */
package com.ralvotec.ui;

public final class ThreadUtils {
    private static final long PAUSE_MILLIS = 300L;

    private ThreadUtils() {
    }

    public static void pause() {
        safeSleep(PAUSE_MILLIS);
    }

    public static void safeSleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that the exception cleared, so callers can still detect
            // the interruption; the sleep simply ends early.
            Thread.currentThread().interrupt();
        }
    }
}
