package com.ralvotec.ui;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javafx.application.Platform;

/**
 * Starts the JavaFX toolkit once and runs blocks on the JavaFX thread.
 */
final class Fx {

    interface Block {
        void run() throws Exception;
    }

    private static boolean started;

    private Fx() {
    }

    static synchronized void start() {
        if (!started) {
            Platform.startup(() -> { });
            Platform.setImplicitExit(false);
            started = true;
        }
    }

    static <T> T call(Callable<T> block) {
        start();
        FutureTask<T> task = new FutureTask<>(block);
        Platform.runLater(task);
        try {
            return task.get(20, TimeUnit.SECONDS);
        } catch (java.util.concurrent.ExecutionException e) {
            if (e.getCause() instanceof RuntimeException) {
                throw (RuntimeException) e.getCause();
            }
            if (e.getCause() instanceof Error) {
                throw (Error) e.getCause();
            }
            throw new IllegalStateException(e.getCause());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static void run(Block block) {
        call(() -> {
            block.run();
            return null;
        });
    }

    /** Waits until the condition, checked on the JavaFX thread, holds. */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20_000;
        while (!call(condition::getAsBoolean)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Condition not met in time");
            }
            ThreadUtils.safeSleep(20);
        }
    }
}
