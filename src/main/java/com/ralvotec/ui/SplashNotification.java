/*
 * Messages sent to the splash screen: one constant per startup stage, plus show, hide and error.
 * Each constant carries a mutable message, and since enum constants are single shared instances, a
 * message set on one is seen by every holder of that constant.
 */
package com.ralvotec.ui;

import java.util.concurrent.Semaphore;

public enum SplashNotification {
    SHOW,
    HIDE,
    INITIALIZING,
    CONNECTING,
    VERSION,
    CHECKING_REGISTRATION,
    CREATING_REGISTRATION_WIZARD,
    FINISHING_REGISTRATION,
    LOADING_SETTINGS,
    VERIFYING_ACCOUNT,
    CREATING_CONSOLE,
    ERROR;

    /**
     * A single shared permit. acquirePermit blocks, ignoring interrupts, until whoever holds the
     * permit calls releasePermit.
     */
    private static final Semaphore PERMIT = new Semaphore(1);

    private String message;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public static void acquirePermit() {
        PERMIT.acquireUninterruptibly();
    }

    public static void releasePermit() {
        PERMIT.release();
    }
}
