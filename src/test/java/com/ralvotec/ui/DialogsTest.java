/*
 * Tests the modal dialogs and the file savers. open() queues showAndWait through Platform.runLater
 * because the call does not return until the dialog closes. It then finds the shown
 * application-modal stage and stores a latch that is counted down when showAndWait returns. click
 * and awaitClosed check both that the window is hidden and that the latch fired. Texts are read
 * through style-class lookups with empty ones dropped. The saver tests record handler calls as
 * strings and watch the host stage's showing property.
 */
package com.ralvotec.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.beans.property.SimpleStringProperty;
import javafx.concurrent.Worker;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.Label;
import javafx.scene.control.Labeled;
import javafx.scene.control.ProgressBar;
import javafx.scene.layout.Pane;
import javafx.scene.web.WebView;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DialogsTest {

    /**
     * assertNotes loads this page and reads the text of the element with id notes.
     */
    private static final String NOTES = "<html><body><p id='notes'>Faster backups</p></body></html>";

    @TempDir
    Path dir;

    /**
     * Latch of the dialog last opened by open(). It is set to null when a dialog is shown some
     * other way, so that awaitClosed then checks only the window.
     */
    private CountDownLatch closed;

    @AfterEach
    void hideWindows() {
        // Copied first because hiding a window removes it from Window.getWindows() during the
        // loop.
        Fx.run(() -> new ArrayList<>(Window.getWindows()).forEach(Window::hide));
    }

    private Stage open(ModalDialog dialog, Stage parent) {
        CountDownLatch latch = new CountDownLatch(1);
        // Stored before the dialog is queued, so that a click made right after open() returns
        // already sees this latch.
        closed = latch;
        Fx.start();
        Platform.runLater(() -> {
            dialog.showAndWait(parent);
            latch.countDown();
        });
        return dialogWindow();
    }

    private static Stage dialogWindow() {
        Fx.waitFor(() -> shownDialog() != null);
        return Fx.call(DialogsTest::shownDialog);
    }

    private static Stage shownDialog() {
        for (Window w : Window.getWindows()) {
            // Returns the first showing application-modal stage, or null so that it can serve as a
            // polling condition.
            if (w.isShowing() && w instanceof Stage s && s.getModality() == Modality.APPLICATION_MODAL) {
                return s;
            }
        }
        return null;
    }

    private static List<String> texts(Node root, String selector) {
        // Null and empty texts are dropped so that blank labels and icon-only buttons do not
        // appear in the lists.
        return Fx.call(() -> root.lookupAll(selector).stream()
                .map(n -> ((Labeled) n).getText()).filter(t -> t != null && !t.isEmpty()).toList());
    }

    private static List<String> labels(Node root) {
        return texts(root, ".label");
    }

    private static List<String> buttons(Stage window) {
        return texts(window.getScene().getRoot(), ".button");
    }

    private static void fire(Stage window, String selector, String text) {
        Fx.run(() -> window.getScene().getRoot().lookupAll(selector).stream()
                .map(ButtonBase.class::cast).filter(b -> text.equals(b.getText()))
                .findFirst().orElseThrow().fire());
    }

    private void click(Stage window, String text) throws InterruptedException {
        fire(window, ".button", text);
        awaitClosed(window);
    }

    private void awaitClosed(Stage window) throws InterruptedException {
        Fx.waitFor(() -> !window.isShowing());
        if (closed != null) {
            // Waits up to ten seconds for showAndWait to return, after the window is already
            // hidden.
            assertTrue(closed.await(10, TimeUnit.SECONDS));
        }
    }

    private static Stage hostStage() {
        return Fx.call(() -> {
            Stage stage = new Stage();
            stage.setScene(new Scene(new Pane(), 300, 200));
            stage.show();
            return stage;
        });
    }

    private static void assertNotes(WebView view) {
        // The DOM can only be read after the load worker succeeds.
        Fx.waitFor(() -> view.getEngine().getLoadWorker().getState() == Worker.State.SUCCEEDED);
        assertEquals("Faster backups",
                Fx.call(() -> view.getEngine().getDocument().getElementById("notes").getTextContent()));
    }

    private static void handlers(FileSaver saver, List<String> events) {
        // The error handler may receive null, which is recorded as "none".
        saver.setErrorHandler(f -> events.add("error " + (f == null ? "none" : f.getName())));
        saver.setSuccessHandler(f -> events.add("success " + f.getName()));
    }

    /**
     * A saver whose performSave calls save with the file and force flag fixed at construction. The
     * tests pass a null file.
     */
    static class Chosen extends FileSaver {
        private final File file;
        private final boolean force;

        Chosen(File file, boolean force, File location) {
            super(new SimpleStringProperty("Save"), "log.txt", location);
            this.file = file;
            this.force = force;
        }

        @Override
        public void performSave(ScreenHost host) {
            save(file, host, force);
        }
    }

    @Test
    void messageDialog() throws Exception {
        MessageDialog titled = Fx.call(() -> new MessageDialog("Title", "Text", MessageDialog.MessageStyle.NORMAL));
        assertEquals(List.of("Title", "Text"), labels(titled.getContentPane().getParent()));
        String[] titles = {"Success", "Error", "Notice"};
        for (MessageDialog.MessageStyle style : MessageDialog.MessageStyle.values()) {
            MessageDialog d = Fx.call(() -> new MessageDialog("Done", style));
            // titles is indexed by ordinal, so its order must follow the declaration order of
            // MessageStyle.
            assertEquals(List.of(titles[style.ordinal()], "Done"), labels(d.getContentPane().getParent()));
        }

        MessageDialog dialog = Fx.call(() -> new MessageDialog("Saved", MessageDialog.MessageStyle.SUCCESS));
        // The extra label goes into the content grid and is listed after the title and message.
        Fx.run(() -> dialog.getContentPane().add(new Label("Extra"), 0, 0));
        Stage window = open(dialog, null);
        assertEquals(List.of("Success", "Saved", "Extra"), labels(window.getScene().getRoot()));
        assertEquals(List.of("OK"), buttons(window));
        click(window, "OK");

        Stage main = hostStage();
        UiController ui = new UiController();
        ui.setStage(main);
        // showNotImplemented shows its own dialog, so there is no latch to wait on.
        closed = null;
        MessageDialog.showNotImplemented(ui);
        Stage notImplemented = dialogWindow();
        assertEquals(List.of("Error", "Not Yet Implemented"), labels(notImplemented.getScene().getRoot()));
        click(notImplemented, "OK");
        Fx.run(main::close);
    }

    @Test
    void messageDialog2() throws Exception {
        MessageDialog2 background = Fx.call(() -> new MessageDialog2("Busy", "Working", true));
        Stage window = open(background, null);
        // With the third argument true there are two buttons and no progress node.
        assertEquals(List.of("Continue", "Cancel"), buttons(window));
        assertNull(Fx.call(() -> window.getScene().lookup("#work-in-progress")));
        click(window, "Continue");
        assertEquals(MessageDialog2.Result.ACTION_CONFIRMED, background.getResult());
        // The same dialog is reopened, and getResult reflects the latest choice.
        click(open(background, null), "Cancel");
        assertEquals(MessageDialog2.Result.ACTION_CANCELLED, background.getResult());

        MessageDialog2 single = Fx.call(() -> new MessageDialog2("Busy", "Working", false,
                MessageDialog.MessageStyle.NORMAL, true));
        Stage singleWindow = open(single, null);
        assertEquals(List.of("Cancel"), buttons(singleWindow));
        // The progress node is expected only when more than one processor is available.
        assertEquals(Runtime.getRuntime().availableProcessors() > 1,
                Fx.call(() -> singleWindow.getScene().lookup("#work-in-progress") != null));
        click(singleWindow, "Cancel");
        assertEquals(MessageDialog2.Result.ACTION_CANCELLED, single.getResult());
    }

    @Test
    void questionDialog() throws Exception {
        QuestionDialog question = Fx.call(() -> new QuestionDialog("Delete?", "Really", true));
        Stage window = open(question, null);
        assertEquals(List.of("Yes", "No", "Cancel"), buttons(window));
        click(window, "Cancel");
        assertEquals(QuestionDialog.Answer.CANCEL, question.getAnswer());
        click(open(question, null), "Yes");
        assertEquals(QuestionDialog.Answer.YES, question.getAnswer());
        click(open(question, null), "No");
        assertEquals(QuestionDialog.Answer.NO, question.getAnswer());

        // With false there is no Cancel button, and the two custom texts replace Yes and No.
        QuestionDialog custom = Fx.call(() -> new QuestionDialog("Keep?", "Sure", false, "Keep", "Drop"));
        Stage customWindow = open(custom, null);
        assertEquals(List.of("Keep?", "Sure"), labels(customWindow.getScene().getRoot()));
        assertEquals(List.of("Keep", "Drop"), buttons(customWindow));
        click(customWindow, "Keep");
        assertEquals(QuestionDialog.Answer.YES, custom.getAnswer());
    }

    @Test
    void dialogRules() throws Exception {
        Stage main = hostStage();
        // The buttons get empty texts and CANCEL as the default answer. Closing through the title
        // close button yields that default.
        QuestionDialog question = Fx.call(() -> new QuestionDialog("Quit?", "Now", false, "", "",
                MessageDialog.MessageStyle.NORMAL, QuestionDialog.Answer.CANCEL));
        Stage window = open(question, main);
        Fx.run(() -> ((ButtonBase) window.getScene().lookup("#window-close-button")).fire());
        awaitClosed(window);
        assertEquals(QuestionDialog.Answer.CANCEL, question.getAnswer());
        Fx.run(main::close);

        ModalDialog bare = Fx.call(ModalDialog::new);
        // showAndWait fails without actions, and still fails once actions are set but no graphic
        // is.
        assertThrows(IllegalStateException.class, () -> Fx.run(() -> bare.showAndWait(null)));
        bare.setActions(new DialogCloser("Close", bare));
        assertThrows(IllegalStateException.class, () -> Fx.run(() -> bare.showAndWait(null)));
        // setActions and setGraphic each accept only one call, and a second call throws.
        assertThrows(IllegalStateException.class, () -> bare.setActions(new DialogCloser("Again", bare)));
        Fx.run(() -> bare.setGraphic(new Label("Body")));
        assertThrows(IllegalStateException.class, () -> Fx.run(() -> bare.setGraphic(new Label("Other"))));
        click(open(bare, null), "Close");
    }

    @Test
    void deleteScopeDialog() throws Exception {
        DeleteScopeDialog dialog = Fx.call(DeleteScopeDialog::new);
        Stage window = open(dialog, null);
        assertEquals(List.of("Files deleted from their original location", "All selected files",
                "Files deleted from the specified location"), texts(window.getScene().getRoot(), ".radio-button"));
        assertEquals(List.of("Cancel", "Confirm"), buttons(window));
        click(window, "Confirm");
        // Confirming without touching the radio buttons gives DELETED_ORIGINAL_PATH.
        assertEquals(DeleteScopeDialog.DeleteScope.DELETED_ORIGINAL_PATH, dialog.getSelectedScope());

        Stage again = open(dialog, null);
        fire(again, ".radio-button", "All selected files");
        click(again, "Confirm");
        assertEquals(DeleteScopeDialog.DeleteScope.ALL, dialog.getSelectedScope());

        Stage third = open(dialog, null);
        fire(third, ".radio-button", "Files deleted from the specified location");
        click(third, "Confirm");
        assertEquals(DeleteScopeDialog.DeleteScope.DELETED_SPECIFIED_PATH, dialog.getSelectedScope());

        DeleteScopeDialog cancelled = Fx.call(DeleteScopeDialog::new);
        click(open(cancelled, null), "Cancel");
        // Cancelling leaves no scope selected.
        assertNull(cancelled.getSelectedScope());
    }

    @Test
    void updateDialogs() throws Exception {
        UpdateAvailableDialog available = Fx.call(() -> new UpdateAvailableDialog("FileHopper", "2.0", NOTES));
        Stage window = open(available, null);
        assertEquals(List.of("A New Version of FileHopper is Available",
                "FileHopper 2.0 is now available. Download Now?"), labels(window.getScene().getRoot()));
        assertEquals(List.of("Install", "Remind me later"), buttons(window));
        assertNotes(Fx.call(() -> (WebView) window.getScene().lookup(".web-view")));
        click(window, "Install");
        // Install maps to the YES answer.
        assertEquals(QuestionDialog.Answer.YES, available.getAnswer());

        UpdateDownloadDialog download = Fx.call(() -> new UpdateDownloadDialog(NOTES));
        assertNotes(Fx.call(() -> (WebView) download.getExtraContentGrid().lookup(".web-view")));
        DownloadProgressPane pane = download.getDownloadPane();
        ProgressBar bar = Fx.call(() -> (ProgressBar) pane.lookup(".progress-bar"));
        // The percentage is built with String.format so that the expected decimal separator
        // follows the same locale as the pane.
        assertEquals(List.of("Download Progress", String.format("%.2f%%", 0.0)), labels(pane));
        Fx.run(() -> pane.setTotalProgress(0.5));
        Fx.run(() -> pane.setTotalProgress(0.25));
        // The progress does not go backwards: 0.25 after 0.5 leaves the bar at 0.5.
        assertEquals(0.5, bar.getProgress());
        assertEquals(List.of("Download Progress", String.format("%.2f%%", 50.0)), labels(pane));
        Fx.run(() -> pane.setStep(DownloadProgressPane.DownloadStep.DOWNLOAD_COMPLETED));
        Fx.run(() -> pane.setTotalProgress(0.75));
        // Once the step is DOWNLOAD_COMPLETED, the bar stays at 1.0 and 100% whatever value is set
        // afterwards.
        assertEquals(1.0, bar.getProgress());
        assertEquals(List.of("Download Completed", String.format("%.2f%%", 100.0)), labels(pane));

        UpdateReleaseNotesDialog notes = Fx.call(() -> new UpdateReleaseNotesDialog("FileHopper", "2.0", NOTES));
        assertEquals(List.of("FileHopper Updated!"), labels(notes.getContentPane().getParent()));
        assertNotes(Fx.call(() -> (WebView) notes.getContentPane().lookup(".web-view")));
    }

    @Test
    void saveAFile() throws Exception {
        Stage main = hostStage();
        UiController ui = new UiController();
        ui.setStage(main);
        List<Boolean> showing = new CopyOnWriteArrayList<>();
        // Records each showing change of the host stage. Every completed save hides the stage and
        // shows it again, adding false then true.
        Fx.run(() -> main.showingProperty().addListener((o, was, now) -> showing.add(now)));
        List<String> events = new CopyOnWriteArrayList<>();

        File report = dir.resolve("report.txt").toFile();
        FixedLocationSaver saver = new FixedLocationSaver(report);
        handlers(saver, events);
        saver.setSaveHandler(f -> {
            try {
                Files.writeString(f.toPath(), "handler");
                return f;
            } catch (IOException e) {
                return null;
            }
        });
        // The handler writes the file and returns it, which gives a success event.
        Fx.run(() -> saver.performSave(ui));
        Fx.waitFor(() -> showing.size() == 2);
        assertEquals(List.of(false, true), showing);
        assertEquals(List.of("success report.txt"), events);
        assertEquals("handler", Files.readString(report.toPath()));

        // A handler returning null gives an error event that names the target file.
        saver.setSaveHandler(f -> null);
        Fx.run(() -> saver.performSave(ui));
        Fx.waitFor(() -> showing.size() == 4);
        assertEquals(List.of("success report.txt", "error report.txt"), events);

        File taskFile = dir.resolve("task.txt").toFile();
        FixedLocationSaver taskSaver = new FixedLocationSaver(taskFile);
        handlers(taskSaver, events);
        taskSaver.setSaveTask(new FileSaveTask() {
            @Override
            protected boolean save(File file) {
                try {
                    Files.writeString(file.toPath(), "task");
                    return true;
                } catch (IOException e) {
                    return false;
                }
            }
        });
        Fx.run(() -> taskSaver.performSave(ui));
        // A task whose save returns true gives a success event.
        Fx.waitFor(() -> events.size() == 3);
        assertEquals("success task.txt", events.get(2));
        assertEquals("task", Files.readString(taskFile.toPath()));

        List<File> asked = new CopyOnWriteArrayList<>();
        // A null file without force leads to nothing: the handler is not called, no event is added
        // and the stage is not hidden.
        Chosen cancelled = new Chosen(null, false, dir.toFile());
        handlers(cancelled, events);
        cancelled.setSaveHandler(f -> {
            asked.add(f);
            return f;
        });
        Fx.run(() -> cancelled.performSave(ui));
        assertTrue(Fx.call(main::isShowing));
        // Nothing should happen here, so a fixed pause is used before checking that no count has
        // changed.
        ThreadUtils.safeSleep(200);
        assertEquals(List.of(), asked);
        assertEquals(3, events.size());
        assertEquals(4, showing.size());

        Chosen forced = new Chosen(null, true, dir.toFile());
        handlers(forced, events);
        forced.setSaveHandler(f -> {
            asked.add(f);
            return null;
        });
        // With force, the handler is called even with a null file, and its null result is reported
        // as "error none".
        Fx.run(() -> forced.performSave(ui));
        Fx.waitFor(() -> showing.size() == 6);
        assertEquals(1, asked.size());
        assertNull(asked.get(0));
        assertEquals("error none", events.get(3));
        Fx.run(main::close);
    }

    @Test
    void fileSaverRules() {
        Stage main = hostStage();
        UiController ui = new UiController();
        ui.setStage(main);
        FixedLocationSaver saver = new FixedLocationSaver(dir.resolve("x.txt").toFile());
        List<String> events = new CopyOnWriteArrayList<>();
        // Called directly on the test thread. Each check throws before any save starts.
        assertTrue(assertThrows(IllegalStateException.class, () -> saver.performSave(ui))
                .getMessage().startsWith("No save method"));
        saver.setSaveHandler(f -> {
            throw new IllegalStateException("disk full");
        });
        saver.setSaveTask(new FileSaveTask() {
            @Override
            protected boolean save(File file) {
                return true;
            }
        });
        assertTrue(assertThrows(IllegalStateException.class, () -> saver.performSave(ui))
                .getMessage().startsWith("Only one save method"));
        saver.setSaveTask(null);
        // The error handler is checked before the success handler.
        assertEquals("No Error Handler Set",
                assertThrows(IllegalStateException.class, () -> saver.performSave(ui)).getMessage());
        saver.setErrorHandler(f -> events.add("error " + f.getName()));
        assertEquals("No Success Handler Set",
                assertThrows(IllegalStateException.class, () -> saver.performSave(ui)).getMessage());
        saver.setSuccessHandler(f -> events.add("success " + f.getName()));

        Fx.run(() -> saver.performSave(ui));
        // A handler that throws gives an error event and no file. The wait also covers the host
        // stage being shown again.
        Fx.waitFor(() -> events.size() == 1 && main.isShowing());
        assertEquals(List.of("error x.txt"), events);
        assertFalse(new File(dir.toFile(), "x.txt").exists());
        Fx.run(main::close);
    }
}
