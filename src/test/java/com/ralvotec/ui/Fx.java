/*
 * Starts the JavaFX toolkit once per JVM and lets test threads run code on the JavaFX thread,
 * blocking until it finishes. start guards a static flag under the class lock. call and run queue
 * work with Platform.runLater and wait on a FutureTask, and waitFor polls a condition through
 * call. Console builds the application's main window over a temporary service data file, so tests
 * can press buttons and search the scene. Every helper blocks its caller, so each must be called
 * from a test thread and never from the JavaFX thread, where the queued task could not run before
 * the wait times out.
 */
package com.ralvotec.ui;

import com.ralvotec.service.LocalService;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.ScrollPane;
import javafx.stage.Stage;

/**
 * Starts the JavaFX toolkit once and runs blocks on the JavaFX thread.
 */
final class Fx {

    /**
     * Like Runnable, but may throw checked exceptions; run adapts it into a Callable that returns
     * null.
     */
    interface Block {
        void run() throws Exception;
    }

    /**
     * Set only under the class lock; Platform.startup fails if the toolkit is already running, so
     * every helper goes through start first.
     */
    private static boolean started;

    private Fx() {
    }

    static synchronized void start() {
        if (!started) {
            Platform.startup(() -> { });
            // Keeps the toolkit alive when a test hides its last window, so later tests in the
            // same JVM can still queue work.
            Platform.setImplicitExit(false);
            started = true;
        }
    }

    static <T> T call(Callable<T> block) {
        start();
        FutureTask<T> task = new FutureTask<>(block);
        Platform.runLater(task);
        try {
            // A block still running after 20 seconds ends in the last catch as an
            // IllegalStateException.
            return task.get(20, TimeUnit.SECONDS);
        } catch (java.util.concurrent.ExecutionException e) {
            // Unchecked causes, including JUnit assertion errors thrown on the JavaFX thread, are
            // rethrown as they were so the test reports them directly; only checked causes are
            // wrapped.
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
        // The deadline is 20 seconds; the condition is checked again after each 20 ms pause and is
        // always evaluated at least once.
        long end = System.currentTimeMillis() + 20_000;
        while (!call(condition::getAsBoolean)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Condition not met in time");
            }
            ThreadUtils.safeSleep(20);
        }
    }

    /** The main window as the start builds it, on a local service that reads the given records. */
    static final class Console {
        final LocalService service;
        final Stage stage;

        Console(String... records) {
            try {
                File data = File.createTempFile("local-service", ".txt");
                data.deleteOnExit();
                // Each record becomes one line of the file the service reads.
                Files.write(data.toPath(), List.of(records));
                service = LocalService.connect(data);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            stage = call(() -> {
                Stage s = new Stage();
                UiController ui = new UiController();
                ui.setStage(s);
                ConsoleApplication.createMainWindow(ui, service).showStage();
                s.setWidth(1000);
                s.setHeight(700);
                return s;
            });
        }

        /** Presses the tab's header button, then the buttons with the given text, as a user opens a screen. */
        void open(String tab, String text) {
            run(() -> {
                Parent root = stage.getScene().getRoot();
                ((Button) root.lookup("#" + tab + "-tab-header")).fire();
                // Every button with that text is fired, not only the first one found.
                root.lookupAll(".button").stream().filter(n -> text.equals(((Button) n).getText()))
                        .forEach(n -> ((Button) n).fire());
            });
        }

        /** The first node of the given type in the window, screen contents included. */
        <T> T find(Class<T> type) {
            return call(() -> find(stage.getScene().getRoot(), type));
        }

        private static <T> T find(Node node, Class<T> type) {
            if (type.isInstance(node)) {
                return type.cast(node);
            }
            // A ScrollPane's content is searched through getContent rather than through the pane's
            // own child list.
            List<Node> children = node instanceof ScrollPane ? List.of(((ScrollPane) node).getContent())
                    : node instanceof Parent ? ((Parent) node).getChildrenUnmodifiable() : List.of();
            for (Node child : children) {
                T found = find(child, type);
                if (found != null) {
                    return found;
                }
            }
            return null;
        }
    }
}
