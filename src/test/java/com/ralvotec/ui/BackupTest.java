/*
 * JUnit tests drive the backup status pane, transfer-speed slider, backup-time selector, sync
 * status bar and log tables. Some tests build the whole console from tab-separated data lines and
 * check it after console.open; others create single controls inside Fx.run or Fx.call. Helpers
 * read the UI through CSS lookups: label text plus hyphenated pseudo-classes, the visible child of
 * the status stack, combo-box values and rendered table cells. Progress that depends on the
 * running service is awaited with Fx.waitFor before asserting. Tests that show a stage hide it in
 * a finally block.
 */
package com.ralvotec.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvotec.model.BackupEvent;
import com.ralvotec.model.BackupSchedule;
import com.ralvotec.model.LogRecord;
import com.ralvotec.model.QuotaImpact;
import com.ralvotec.model.TransferSpeed;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.Event;
import javafx.geometry.Point2D;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Labeled;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.Slider;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableColumn.SortType;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

class BackupTest {

    /**
     * Millisecond units: MIN is 60,000 and HOUR is 3,600,000.
     */
    private static final long MIN = 60_000L;
    private static final long HOUR = 60 * MIN;
    private static final String LAPTOP = "device\tLaptop\t0\t2024-03-05 14:07\tcurrent";
    private static final String DOCS = "category\tDocs\tcategory-documents\tincluded";
    private static final QuotaImpact NOTHING = new QuotaImpact(0, 0, 0, 0, 0);
    /**
     * The last field is 4L << 20 = 4,194,304; with this impact the failed-status test expects "3
     * files are awaiting backup.", matching the 3 in the fourth field.
     */
    private static final QuotaImpact FOUR_MB = new QuotaImpact(0, 0, 0, 3, 4L << 20);
    /**
     * The true schedule is expected to read "Next Scheduled Backup: Automatic", so the false one
     * is used where a clock time is wanted.
     */
    private static final BackupSchedule TIMED = new BackupSchedule(false);

    /**
     * Builds times in the system default zone, the same zone format() uses, so expected strings do
     * not depend on the machine's zone.
     */
    private static long at(int month, int day, int hour, int minute) {
        return LocalDateTime.of(2024, month, day, hour, minute).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    private static String format(String pattern, long millis) {
        return DateTimeFormatter.ofPattern(pattern)
                .format(LocalDateTime.ofInstant(Instant.ofEpochMilli(millis), ZoneId.systemDefault()));
    }

    /**
     * Only the resume time, impact, estimate and the three flags vary between tests; the two
     * timestamps, counts, size and path are fixed.
     */
    private static BackupEvent event(long resume, QuotaImpact impact, long estimate, boolean working,
            boolean failed, boolean warning) {
        return new BackupEvent(at(3, 5, 14, 7), at(3, 6, 9, 30), resume, impact, estimate, 1, 1L << 20,
                "C:/docs/a.txt", working, failed, warning);
    }

    /**
     * Appends the sorted pseudo-class names that contain a hyphen, e.g. "Backup Pending
     * [backup-pending]"; plain ones such as hover are dropped so focus or mouse state does not
     * change the string.
     */
    private static String state(Node holder, Labeled label) {
        return label.getText() + " " + holder.getPseudoClassStates().stream()
                .map(Object::toString).filter(p -> p.contains("-")).sorted().collect(Collectors.toList());
    }

    private static String status(BackupStatusPane pane) {
        Node bar = pane.lookup("#backup-status-bar");
        return state(bar, (Labeled) bar.lookup(".label"));
    }

    private static double progress(BackupStatusPane pane) {
        return ((ProgressBar) pane.lookup(".progress-bar")).getProgress();
    }

    /**
     * The pane's second child is a stack of alternative views; exactly one must be visible, and
     * the assertion fails otherwise.
     */
    private static Parent shown(BackupStatusPane pane) {
        List<Node> panes = ((StackPane) pane.getChildren().get(1)).getChildren().stream()
                .filter(Node::isVisible).collect(Collectors.toList());
        assertEquals(1, panes.size());
        return (Parent) panes.get(0);
    }

    private static List<String> texts(Parent parent) {
        return parent.lookupAll(".label").stream().map(n -> ((Labeled) n).getText()).collect(Collectors.toList());
    }

    private static Button button(BackupStatusPane pane) {
        return (Button) shown(pane).lookup(".button");
    }

    /**
     * Today at the given time if that is still ahead, else the same time tomorrow; e.g. at 22:00,
     * next(21, 0) names tomorrow 21:00.
     */
    private static String next(int hour, int minute) {
        LocalDateTime next = LocalDate.now().atTime(hour, minute);
        return "Next Scheduled Backup: " + DateTimeFormatter.ofPattern("MM-dd-yy hh:mm a")
                .format(next.isAfter(LocalDateTime.now()) ? next : next.plusDays(1));
    }

    @Test
    void backupStatus() {
        // The two files are 1,048,576 bytes (1 MB) and 103,809,024 bytes (99 MB), which gives the
        // "of 100 MB" total asserted after the backup starts.
        Fx.Console console = new Fx.Console(LAPTOP, "schedule\t21:00", DOCS,
                "file\tDocs\tdocs/a.txt\t1048576", "file\tDocs\tdocs/b.iso\t103809024");
        BackupStatusPane pane = console.find(BackupStatusPane.class);
        try {
            console.open("backup", "Status");
            Fx.run(() -> {
                assertEquals("Backup Pending [backup-pending]", status(pane));
                assertEquals(List.of("2 files are awaiting backup.", next(21, 0)), texts(shown(pane)));
                assertEquals("Backup", button(pane).getText());
                button(pane).fire();
            });
            // Waits until the small first file is counted, so the progress label reads "1 of 2"
            // before the next assertions.
            Fx.waitFor(() -> texts(shown(pane)).get(1).startsWith("Backup file progress (1 of 2, "));
            Fx.run(() -> {
                assertEquals("Backing Up [backup-working]", status(pane));
                List<String> texts = texts(shown(pane));
                assertTrue(texts.get(1).matches("Backup file progress \\(1 of 2, \\d+ MB of 100 MB\\)"),
                        texts.toString());
                assertEquals("Processing: docs/b.iso", texts.get(2));
                assertTrue(progress(pane) > 0 && progress(pane) < 0.5);
                assertEquals("Pause", button(pane).getText());
                button(pane).fire();
            });
            Fx.waitFor(() -> status(pane).equals("Backup Paused [backup-pending]"));
            Fx.run(() -> {
                // After the pause only the large file is still pending, so the count drops from 2
                // to 1.
                assertEquals(List.of("1 files are awaiting backup.", next(21, 0)), texts(shown(pane)));
                assertEquals("Resume", button(pane).getText());
                button(pane).fire();
            });
            Fx.waitFor(() -> status(pane).startsWith("Backing Up"));
            // The completion time must fall between this moment and the check, so the label is
            // compared with both minutes, allowing for a minute rollover; the first 13 characters
            // of the label are skipped.
            long before = System.currentTimeMillis();
            console.service.setTransferSpeed(TransferSpeed.UNLIMITED);
            Fx.waitFor(() -> status(pane).startsWith("Up To Date"));
            Fx.run(() -> {
                List<String> texts = texts(shown(pane));
                assertTrue(List.of(format("MM-dd-yy hh:mm a", before), format("MM-dd-yy hh:mm a",
                        System.currentTimeMillis())).contains(texts.get(0).substring(13)), texts.toString());
                assertEquals(List.of("Backup files are up to date.", next(21, 0)), texts.subList(1, 3));
            });
        } finally {
            Fx.run(console.stage::hide);
        }
    }

    @Test
    void backupStatusChoice() {
        Fx.run(() -> {
            BackupStatusPane pane = new BackupStatusPane();
            long future = System.currentTimeMillis() + HOUR;
            // Working wins over failed and warning. Not working with a future resume time reads
            // Paused. A past resume time with failed set reads Failed!
            pane.update(event(future, FOUR_MB, 0, true, true, true), TIMED);
            assertEquals("Backing Up [backup-working]", status(pane));
            pane.update(event(future, FOUR_MB, 0, false, true, true), TIMED);
            assertEquals("Backup Paused [backup-pending]", status(pane));
            pane.update(event(System.currentTimeMillis() - MIN, FOUR_MB, 0, false, true, true), TIMED);
            assertEquals("Backup Failed! [backup-failed]", status(pane));
            assertEquals("3 files are awaiting backup.", texts(shown(pane)).get(0));
            // Warning alone, or a quota impact with 10 in its third field, still reads Pending,
            // both with the pending pseudo-class.
            pane.update(event(0, NOTHING, 0, false, false, true), TIMED);
            assertEquals("Backup Pending [backup-pending]", status(pane));
            pane.update(event(0, new QuotaImpact(0, 0, 10, 0, 0), 0, false, false, false), TIMED);
            assertEquals("Backup Pending [backup-pending]", status(pane));
            pane.update(event(0, NOTHING, 0, false, false, false), new BackupSchedule(true));
            assertEquals("Next Scheduled Backup: Automatic", texts(shown(pane)).get(2));
        });
    }

    @Test
    void backupRemainingTime() {
        Fx.run(() -> {
            BackupStatusPane pane = new BackupStatusPane();
            List<String> shown = new ArrayList<>();
            // -1, -2 and -3 are expected to give three fixed texts; the positive 65,000 on the
            // same pane still reads "Computing...".
            for (long estimate : new long[] {-1, -2, -3, 65_000}) {
                pane.update(event(0, FOUR_MB, estimate, true, false, false), TIMED);
                shown.add(texts(shown(pane)).get(0));
            }
            assertEquals(List.of("Preparing Backup Set...", "Removing Files...", "Time Remaining: Computing...",
                    "Time Remaining: Computing..."), shown);
            BackupStatusPane fresh = new BackupStatusPane();
            // 2 h + 5 min + 7 s = 7,507,000 ms; a fresh pane shows "2hrs 5min " with the seconds
            // dropped.
            fresh.update(event(0, FOUR_MB, 2 * HOUR + 5 * MIN + 7_000, true, false, false), TIMED);
            assertEquals("Time Remaining: 2hrs 5min ", texts(shown(fresh)).get(0));
        });
    }

    @Test
    void syncStatus() {
        Fx.run(() -> {
            SyncStatusBar bar = new SyncStatusBar();
            Labeled label = (Labeled) bar.lookup(".status-label");
            // Initially no hyphenated pseudo-class is set; resetStatus is expected to bring that
            // state back.
            assertEquals("N/A []", state(bar, label));
            bar.setInProgress(true);
            assertEquals("Syncing... [sync-in-progress]", state(bar, label));
            bar.setInProgress(false);
            assertEquals("Sync Complete [sync-complete]", state(bar, label));
            bar.resetStatus();
            assertEquals("N/A []", state(bar, label));
        });
    }

    @Test
    void transferSpeed() {
        // One 1,073,741,824-byte (1024 MB) file keeps the backup running long enough to change
        // speed mid-transfer.
        Fx.Console console = new Fx.Console(LAPTOP, DOCS, "file\tDocs\tdocs/disk.iso\t1073741824");
        BackupStatusPane pane = console.find(BackupStatusPane.class);
        TransferSpeedSlider speed = console.find(TransferSpeedSlider.class);
        try {
            console.open("backup", "Status");
            Fx.run(() -> button(pane).fire());
            Fx.waitFor(() -> status(pane).startsWith("Backing Up"));
            console.open("backup", "Speed");
            Fx.run(() -> {
                Slider slider = (Slider) speed.lookup("#maximum-transfer-speed");
                assertEquals(1.0, slider.getValue());
                assertEquals("1 MB/s", slider.getLabelFormatter().toString(slider.getValue()));
                assertEquals(2.0, slider.getLabelFormatter().fromString("4 MB/s"));
                // At value 1.0 (1 MB/s), 1024 MB take about 1024 s, which shows as 17 min.
                assertTrue(texts(shown(pane)).get(0).startsWith("Time Remaining: 17min "));
                // The value is set while valueChanging is true, and UNLIMITED is asserted only
                // after the drag flag is cleared.
                slider.setValueChanging(true);
                slider.setValue(3);
                slider.setValueChanging(false);
                assertEquals(TransferSpeed.UNLIMITED, console.service.getTransferSpeed());
                // A plain setValue with no drag in progress is expected to update the service at
                // once.
                slider.setValue(2);
                assertEquals(TransferSpeed.HIGH, console.service.getTransferSpeed());
            });
            // Value 2 maps to HIGH, and "4 MB/s" parses to 2.0; about 1024 MB at 4 MB/s is about
            // 256 s, shown as 4 min.
            Fx.waitFor(() -> texts(shown(pane)).get(0).startsWith("Time Remaining: 4min "));
        } finally {
            Fx.run(console.stage::hide);
        }
    }

    @Test
    void transferSpeedKeys() {
        TransferSpeedSlider speed = Fx.call(TransferSpeedSlider::new);
        Slider slider = Fx.call(() -> (Slider) speed.lookup("#maximum-transfer-speed"));
        Stage stage = Fx.call(() -> {
            Stage s = new Stage();
            // The extra button gives the scene a second focusable node, so the slider's focus
            // request is a real focus change.
            s.setScene(new Scene(new VBox(new Button("other"), speed), 400, 120));
            s.show();
            return s;
        });
        try {
            Fx.run(() -> {
                speed.setTransferSpeed(TransferSpeed.UNLIMITED);
                stage.requestFocus();
                slider.requestFocus();
            });
            Fx.waitFor(slider::isFocused);
            List<TransferSpeed> seen = new ArrayList<>();
            // Starting at UNLIMITED, RIGHT stays at the top, three LEFTs step down through HIGH,
            // MEDIUM and LOW, and a fourth LEFT stays at LOW.
            for (KeyCode key : new KeyCode[] {KeyCode.RIGHT, KeyCode.LEFT, KeyCode.LEFT, KeyCode.LEFT, KeyCode.LEFT}) {
                seen.add(Fx.call(() -> {
                    // Keys go to the scene's focus owner, which the wait above ensures is the
                    // slider.
                    Event.fireEvent(stage.getScene().getFocusOwner(),
                            new KeyEvent(KeyEvent.KEY_PRESSED, "", "", key, false, false, false, false));
                    return TransferSpeed.fromSpeed(speed.speedProperty().get());
                }));
            }
            assertEquals(List.of(TransferSpeed.UNLIMITED, TransferSpeed.HIGH, TransferSpeed.MEDIUM, TransferSpeed.LOW,
                    TransferSpeed.LOW), seen);
            assertEquals(TransferSpeed.LOW, Fx.call(speed::getTransferSpeed));
        } finally {
            Fx.run(stage::hide);
        }
    }

    private static List<ComboBox<?>> combos(TimeSelector selector) {
        return selector.getChildren().stream().filter(n -> n instanceof ComboBox)
                .map(n -> (ComboBox<?>) n).collect(Collectors.toList());
    }

    private static String choice(TimeSelector selector) {
        // Joins the combo values with spaces in child order, e.g. "7", ":30" and "AM" give "7 :30
        // AM".
        return combos(selector).stream().map(c -> String.valueOf(c.getValue())).collect(Collectors.joining(" "));
    }

    @Test
    void timeOfDay() {
        Fx.Console console = new Fx.Console(LAPTOP, "schedule\t07:30");
        TimeSelector selector = console.find(TimeSelector.class);
        BackupStatusPane pane = console.find(BackupStatusPane.class);
        try {
            console.open("backup", "Schedule");
            Fx.run(() -> {
                assertEquals("7 :30 AM", choice(selector));
                assertEquals(next(7, 30), texts(shown(pane)).get(2));
                // Hour index 8 is 9 and minute index 1 is ":10", so the choice becomes 9:10 AM and
                // the next-backup label must follow.
                combos(selector).get(0).getSelectionModel().select(8);
                combos(selector).get(1).getSelectionModel().select(1);
                assertEquals("9 :10 AM", choice(selector));
            });
            Fx.waitFor(() -> texts(shown(pane)).get(2).equals(next(9, 10)));
        } finally {
            Fx.run(console.stage::hide);
        }
    }

    @Test
    void timeOfDayNoonAndMidnight() {
        Fx.run(() -> {
            TimeSelector selector = new TimeSelector();
            // 12 h shows as 12 PM, and 30 min shows as 12:30 AM.
            selector.setTime(12 * HOUR);
            assertEquals("12 :00 PM", choice(selector));
            selector.setTime(30 * MIN);
            assertEquals("12 :30 AM", choice(selector));
            // 23:59 is expected to show and store 23:50, the nearest lower 10-minute step.
            selector.setTime(23 * HOUR + 59 * MIN);
            assertEquals("11 :50 PM", choice(selector));
            assertEquals(23 * HOUR + 50 * MIN, selector.getTime());
            selector.setTime(11 * HOUR + 50 * MIN);
            assertEquals("11 :50 AM", choice(selector));
            // Hour index 11 ("12") with AM gives 50 min after midnight; selecting period index 1
            // (PM) then gives 12:50.
            combos(selector).get(0).getSelectionModel().select(11);
            assertEquals(50 * MIN, selector.getTime());
            combos(selector).get(2).getSelectionModel().select(1);
            assertEquals(12 * HOUR + 50 * MIN, selector.getTime());
        });
    }

    private static final long T1 = at(1, 2, 8, 0);
    private static final long T2 = at(1, 3, 17, 45);
    /**
     * T3 (Jan 2, 23:15) falls between T1 and T2, so ascending time order is T1, T3, T2.
     */
    private static final long T3 = at(1, 2, 23, 15);

    /**
     * In the logs test the operation codes 1, -2 and 99 show as "File Backed Up", "Folder Removed"
     * and "Unrecognized Operation". Sizes 1536 and 5 << 20 show as "1.5 KB" and "5 MB", and
     * results 0, 3 and 1 as succeeded, failed and warning.
     */
    private static ObservableList<LogRecord> records() {
        return FXCollections.observableArrayList(
                new LogRecord(T1, new LogRecord.SourceInfo("docs", "C:/Users/me/docs"), 1, 1536, 0),
                new LogRecord(T2, new LogRecord.SourceInfo("photos", "D:/photos"), -2, 0, 3),
                new LogRecord(T3, new LogRecord.SourceInfo("mail", "C:/mail"), 99, 5L << 20, 1));
    }

    private static TableCell<?, ?> cell(LogTable table, int row, int column) {
        // Cells must sit in a visible row with a visible parent, so hidden spare cells with stale
        // indexes are skipped; null means the cell is not laid out yet.
        return table.lookupAll(".table-cell").stream().map(n -> (TableCell<?, ?>) n)
                .filter(c -> c.getIndex() == row && c.getTableColumn() == table.getColumns().get(column)
                        && c.getTableRow().isVisible() && c.getTableRow().getParent().isVisible())
                .findFirst().orElse(null);
    }

    private static String row(LogTable table, int row) {
        List<String> cells = new ArrayList<>();
        for (int column = 0; column < 5; column++) {
            TableCell<?, ?> c = cell(table, row, column);
            // Each cell reads as text, then "~" and the tooltip text, then any pseudo-class
            // starting with "operation"; e.g. "~The backup failed.operation_failed".
            cells.add((c.getText() == null ? "" : c.getText())
                    + (c.getTooltip() == null ? "" : "~" + c.getTooltip().getText())
                    + c.getPseudoClassStates().stream().map(Object::toString)
                            .filter(p -> p.startsWith("operation")).collect(Collectors.joining()));
        }
        return String.join("|", cells);
    }

    private static String when(long millis) {
        // Cell text uses the short format, and its tooltip uses the long one.
        return format("MM-dd-yy hh:mm a", millis) + "~" + format("EEEE, MMMM d, yyyy h:mm:ss a", millis);
    }

    /**
     * Only the enabled log table belongs to the open support screen; orElseThrow fails the test if
     * neither is enabled.
     */
    private static LogTable shownLogs(Fx.Console console) {
        return Fx.call(() -> (LogTable) console.stage.getScene().getRoot().lookupAll(".logs-table").stream()
                .filter(table -> !table.isDisabled()).findFirst().orElseThrow());
    }

    private static List<String> rows(LogTable table, int count) {
        Fx.waitFor(() -> {
            // Forcing layout creates cells for new items; the wait ends only when the item count
            // matches and the last row's fifth cell exists.
            table.layout();
            return table.getItems().size() == count && cell(table, count - 1, 4) != null;
        });
        return Fx.call(() -> IntStream.range(0, count).mapToObj(r -> row(table, r)).collect(Collectors.toList()));
    }

    @Test
    void logs() {
        Fx.Console console = new Fx.Console(LAPTOP, DOCS, "file\tDocs\tdocs/new.txt\t2048",
                "file\tDocs\tdocs/old.txt\t4096", "version\tdocs/old.txt\t1024\t2024-01-01 10:00",
                "log\tbackup\t2024-01-02 08:00\thome/docs\t1\t1536\t0",
                "log\tbackup\t2024-01-03 17:45\tmedia/photos\t-2\t0\t3",
                "log\tbackup\t2024-01-02 23:15\thome/mail\t99\t5242880\t1",
                "log\trestore\t2024-01-04 09:00\thome/docs\t3\t1536\t3");
        BackupStatusPane pane = console.find(BackupStatusPane.class);
        // Expected newest first: T2, then T3, then T1.
        List<String> old = List.of("~The backup failed.operation_failed|" + when(T2)
                + "|photos~media/photos|Folder Removed|0 B",
                "~The backup completed, but some files were skipped.operation_resulted_in_warning|" + when(T3)
                + "|mail~home/mail|Unrecognized Operation~Unrecognized Operation|5 MB",
                "~The backup completed successfully.operation_succeeded|" + when(T1)
                + "|docs~home/docs|File Backed Up|1.5 KB");
        try {
            console.open("support", "Backup Logs");
            LogTable table = shownLogs(console);
            assertEquals(old, rows(table, 3));
            Fx.run(() -> {
                TableCell<?, ?> c = cell(table, 1, 2);
                Point2D p = c.localToScene(5, 5);
                // The primary click and the DOWN, HOME and END keys are expected to leave no row
                // selected.
                Event.fireEvent(c, new MouseEvent(MouseEvent.MOUSE_PRESSED, p.getX(), p.getY(), 0, 0,
                        MouseButton.PRIMARY, 1, false, false, false, false, true, false, false, false, false, false, null));
                table.requestFocus();
                for (KeyCode key : new KeyCode[] {KeyCode.DOWN, KeyCode.HOME, KeyCode.END}) {
                    Event.fireEvent(table, new KeyEvent(KeyEvent.KEY_PRESSED, "", "", key, false, false, false, false));
                }
                assertTrue(table.getSelectionModel().getSelectedItems().isEmpty());
                assertFalse(c.getTableRow().isSelected());
            });
            // Unlimited speed lets the backup finish quickly, adding two newer rows above the old
            // three.
            console.service.setTransferSpeed(TransferSpeed.UNLIMITED);
            console.open("backup", "Status");
            Fx.run(() -> button(pane).fire());
            console.open("support", "Backup Logs");
            List<String> rows = rows(table, 5);
            String now = when(Fx.call(() -> table.getItems().get(0).getTimestamp()));
            // old.txt has a stored version, so it reads "File Updated", while new.txt reads "File
            // Backed Up"; 2048 and 4096 bytes show as 2 KB and 4 KB.
            assertEquals(List.of("~The backup completed successfully.operation_succeeded|" + now
                    + "|new.txt~docs/new.txt|File Backed Up|2 KB", "~The backup completed successfully."
                    + "operation_succeeded|" + now + "|old.txt~docs/old.txt|File Updated|4 KB"), rows.subList(0, 2));
            assertEquals(old, rows.subList(2, 5));

            console.open("support", "Restore Logs");
            // The restore table words result 3 as "The operation failed." rather than "The backup
            // failed.".
            assertEquals(List.of("~The operation failed.operation_failed|" + when(at(1, 4, 9, 0))
                    + "|docs~home/docs|File Restored|1.5 KB"), rows(shownLogs(console), 1));
        } finally {
            Fx.run(console.stage::hide);
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    void logsSortRules() {
        Fx.run(() -> {
            LogTable table = new LogTable(false);
            table.applyItems(records());
            TableColumn<LogRecord, ?> time = table.getColumns().get(1);
            // Removing the time column from the sort order is expected to leave it as the only
            // sort column, ascending. Clearing the whole order is expected to restore it,
            // descending.
            table.getSortOrder().remove(time);
            assertEquals(List.of(time), table.getSortOrder());
            assertEquals(SortType.ASCENDING, time.getSortType());
            assertEquals(List.of(T1, T3, T2), table.getItems().stream().map(LogRecord::getTimestamp)
                    .collect(Collectors.toList()));
            table.getSortOrder().clear();
            assertEquals(List.of(time), table.getSortOrder());
            assertEquals(SortType.DESCENDING, time.getSortType());

            Comparator<Long> results = (Comparator<Long>) table.getColumns().get(0).getComparator();
            // The result column's comparator must order the codes 3, 0, 4, 2, 1 as 0 to 4 and
            // return 0 for equal codes.
            List<Long> codes = new ArrayList<>(List.of(3L, 0L, 4L, 2L, 1L));
            codes.sort(results);
            assertEquals(List.of(0L, 1L, 2L, 3L, 4L), codes);
            assertEquals(0, results.compare(2L, 2L));
        });
    }
}
