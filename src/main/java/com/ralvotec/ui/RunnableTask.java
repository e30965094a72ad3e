/*
 * Wraps a Runnable and forwards run to it; a null action only fails when run is called.
 */
package com.ralvotec.ui;

public class RunnableTask implements Runnable {
    private final Runnable action;

    public RunnableTask(Runnable action) {
        this.action = action;
    }

    @Override
    public void run() {
        action.run();
    }
}
