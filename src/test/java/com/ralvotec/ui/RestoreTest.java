/*
 * Checks the restore screen: the explorer tree built from version records, search filtering and
 * its effect on the version list, how checkbox selections collapse into restore roots, the
 * messages and version rows shown for each kind of selection, the device combo's popup text, and
 * the progress pane's titles, operation labels and progress that does not move backwards within a
 * state or operation. Screen-level tests start from tab-separated records and open Restore Files;
 * the others build components directly. Stages are hidden in finally blocks.
 */
package com.ralvotec.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.ralvotec.model.DeviceSummary;
import com.ralvotec.model.RestoreItem;
import com.ralvotec.ui.RestoreExplorer.RestoreTreeItem;
import com.ralvotec.ui.RestoreProgressPane.RestoreOperation;
import com.ralvotec.ui.RestoreProgressPane.RestoreState;

import javafx.event.ActionEvent;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.control.skin.ComboBoxListViewSkin;
import javafx.scene.layout.GridPane;
import javafx.scene.text.Text;
import javafx.stage.Stage;

class RestoreTest {

    /**
     * Builds a RestoreItem whose second argument is /home/ plus name; the progress tests expect
     * that path in operation labels, e.g. Download /home/report.pdf.
     */
    private static RestoreItem item(String name, boolean file) {
        return new RestoreItem(name, "/home/" + name, "srv/" + name, 0, 10, List.of(), false, file, false);
    }

    /**
     * Goes through the explorer's attachItem instead of adding to getChildren directly, so the
     * explorer takes part in every attachment.
     */
    private static RestoreTreeItem attach(RestoreExplorer explorer, RestoreTreeItem parent, String name, boolean file) {
        RestoreTreeItem child = new RestoreTreeItem(item(name, file));
        explorer.attachItem(parent, child);
        return child;
    }

    /**
     * The stage is not recorded anywhere; callers hide it themselves.
     */
    private static Stage show(Parent root) {
        Stage stage = new Stage();
        stage.setScene(new Scene(root, 500, 400));
        stage.show();
        return stage;
    }

    /**
     * Text of each filled cell in index order; cells with a negative index are spares not bound to
     * a row. The graphic may be a Text or a Label, otherwise the cell's own text is used, so
     * message rows and version rows read the same way.
     */
    private static List<String> cellTexts(Node list) {
        return list.lookupAll(".list-cell").stream().map(n -> (ListCell<?>) n)
                .filter(c -> !c.isEmpty() && c.getIndex() >= 0)
                .sorted((a, b) -> a.getIndex() - b.getIndex())
                .map(c -> c.getGraphic() instanceof Text ? ((Text) c.getGraphic()).getText()
                        : c.getGraphic() instanceof Label ? ((Label) c.getGraphic()).getText() : c.getText())
                .collect(Collectors.toList());
    }

    private static Fx.Console restoreScreen(String... records) {
        Fx.Console console = new Fx.Console(records);
        console.open("restore", "Restore Files");
        return console;
    }

    /**
     * Display names in the order the tree holds its children.
     */
    private static List<String> names(TreeItem<RestoreItem> parent) {
        return parent.getChildren().stream().map(i -> i.getValue().getDisplayName()).collect(Collectors.toList());
    }

    /**
     * A missing name gives index -1, so get throws instead of returning null.
     */
    private static RestoreTreeItem child(TreeItem<RestoreItem> parent, String name) {
        return (RestoreTreeItem) parent.getChildren().get(names(parent).indexOf(name));
    }

    /**
     * Sets the query and then fires an ActionEvent, as submitting the field would.
     */
    private static void search(RestoreDevicePane pane, String text) {
        Fx.run(() -> {
            pane.getHeaderPane().setText(text);
            pane.getHeaderPane().fireEvent(new ActionEvent());
        });
    }

    @Test
    void restoreDeviceBrowsing() {
        Fx.Console console = restoreScreen(
                "device\tServer\t2048\t2026-11-01 08:00",
                "device\tLaptop\t1048576\t2026-12-01 10:00\tcurrent",
                "version\tpom.xml\t1536\t2026-12-01 10:00",
                "version\tsrc/main/resources/text/extension-descriptions.txt\t2048\t2026-11-30 09:00",
                "version\tsrc/test/java/com/ralvotec/ui/Fx.java\t100\t2026-11-30 09:00",
                "version\tZed/old.txt\t100\t2026-11-01 08:00");
        RestoreDevicePane pane = console.find(RestoreDevicePane.class);
        Node list = Fx.call(() -> pane.lookup("#specific-restore-file-versions-list"));
        TreeView<?> tree = Fx.call(() -> (TreeView<?>) pane.lookup("#specific-restore-explorer-tree"));
        try {
            Fx.run(() -> {
                assertTrue(pane.lookupAll(".title-label").stream().anyMatch(n -> "Laptop".equals(((Label) n).getText())));
                RestoreTreeItem root = pane.getFileListPane().getRootItem();
                assertEquals("Laptop", root.getValue().getDisplayName());
                // Folders come before files and names compare ignoring case: src precedes Zed,
                // though Z would come first by character code.
                assertEquals(List.of("src", "Zed", "pom.xml"), names(root));
                child(root, "src").setExpanded(true);
                assertEquals(List.of("main", "test"), names(child(root, "src")));
                child(root, "pom.xml").setSelected(true);
            });
            // Selecting a single file should list exactly one file row.
            Fx.waitFor(() -> list.lookupAll(".restore-file-browser-file").size() == 1);

            // A query with no match replaces the list with the Nothing Found message.
            search(pane, "nothing like it");
            Fx.waitFor(() -> cellTexts(list).contains(AppStrings.NOTHING_FOUND.textBinding().get()));
            // Matching ignores case, so DESCR finds extension-descriptions.txt; matches appear
            // directly under a hidden root and the list falls back to None Selected.
            search(pane, "DESCR");
            Fx.run(() -> {
                assertFalse(tree.isShowRoot());
                assertEquals(List.of("extension-descriptions.txt"), names(pane.getFileListPane().getRootItem()));
            });
            Fx.waitFor(() -> cellTexts(list).contains(AppStrings.NONE_SELECTED.textBinding().get()));
            // Clearing right after a failed search checks that an empty query restores the full
            // tree and the visible root, not just the last result.
            search(pane, "nothing like it");
            search(pane, "");
            Fx.run(() -> {
                assertTrue(tree.isShowRoot());
                assertEquals(List.of("src", "Zed", "pom.xml"), names(pane.getFileListPane().getRootItem()));
            });
            Fx.waitFor(() -> cellTexts(list).contains(AppStrings.NONE_SELECTED.textBinding().get()));
        } finally {
            Fx.run(console.stage::hide);
        }
    }

    @Test
    void significantRestoreRoots() {
        Fx.run(() -> {
            RestoreExplorer explorer = new RestoreExplorer();
            List<Set<RestoreItem>> reported = new ArrayList<>();
            // Installed as a no-op before the device is loaded.
            explorer.setExpandListener(i -> { });
            explorer.setSelectionListener(roots -> reported.add(new HashSet<>(roots)));
            explorer.showRestoreDevice(new DeviceSummary("PC", 1, false));
            RestoreTreeItem root = explorer.getRootItem();
            RestoreTreeItem a = attach(explorer, root, "a", false);
            RestoreTreeItem a1 = attach(explorer, a, "a1.txt", true);
            RestoreTreeItem a2 = attach(explorer, a, "a2.txt", true);
            RestoreTreeItem sub = attach(explorer, a, "sub", false);
            attach(explorer, sub, "s1.txt", true);
            attach(explorer, sub, "s2.txt", true);
            RestoreTreeItem b = attach(explorer, root, "b", false);
            RestoreTreeItem b1 = attach(explorer, b, "b1.txt", true);
            RestoreTreeItem b2 = attach(explorer, b, "b2.txt", true);

            // Selecting one file reports only that file.
            a1.setSelected(true);
            assertEquals(Set.of(a1.getValue()), reported.get(reported.size() - 1));
            // Once its folder is selected, the file is covered by it and the report collapses to
            // the folder alone.
            a.setSelected(true);
            assertEquals(Set.of(a.getValue()), reported.get(reported.size() - 1));
            b1.setSelected(true);
            assertEquals(Set.of(a.getValue(), b1.getValue()), reported.get(reported.size() - 1));
            // With b1 and b2 both selected b is complete, and with a also complete the root
            // becomes selected and is reported alone.
            b2.setSelected(true);
            assertTrue(root.isSelected());
            assertEquals(Set.of(root.getValue()), reported.get(reported.size() - 1));
            // Unchecking a1 breaks both a and the root, so the roots become the largest complete
            // pieces: a2, sub (with both its files) and b.
            a1.setSelected(false);
            assertEquals(Set.of(a2.getValue(), sub.getValue(), b.getValue()), reported.get(reported.size() - 1));
            // getSelectedRestoreRoots agrees with the last set handed to the listener.
            assertEquals(reported.get(reported.size() - 1), explorer.getSelectedRestoreRoots());
        });
    }

    @Test
    void restoreOptions() {
        Fx.Console console = restoreScreen(
                "device\tLaptop\t1048576\t2026-12-01 10:00\tcurrent",
                "version\tpom.xml\t2048\t2026-11-30 09:00",
                "version\tpom.xml\t1536\t2026-12-01 10:00",
                "version\tsrc/main/resources/text/extension-descriptions.txt\t100\t2026-11-01 08:00",
                "version\tgone.txt\t300\t2026-11-01 08:00");
        Node list = Fx.call(() -> console.stage.getScene().lookup("#specific-restore-file-versions-list"));
        RestoreTreeItem root = Fx.call(console.find(RestoreExplorer.class)::getRootItem);
        // Expected rows are date, time and size, so 1536 bytes reads 1.5 KB and 2048 reads 2 KB;
        // the deleted row is matched by prefix only.
        DateTimeFormatter format = DateTimeFormatter.ofPattern("MM-dd-yy hh:mm a");
        String first = format.format(LocalDateTime.of(2026, 12, 1, 10, 0)) + " - 1.5 KB";
        String second = format.format(LocalDateTime.of(2026, 11, 30, 9, 0)) + " - 2 KB";
        String deleted = format.format(LocalDateTime.of(2026, 11, 1, 8, 0)) + " - ";
        try {
            // Selecting a folder shows a sentence about restoring its latest versions instead of a
            // version list.
            Fx.run(() -> child(root, "src").setSelected(true));
            Fx.waitFor(() -> cellTexts(list).contains("The latest version of every file in src will be restored."));
            Fx.run(() -> child(root, "pom.xml").setSelected(true));
            // A folder plus a file gives the Multiple Selected message.
            Fx.waitFor(() -> cellTexts(list).contains(AppStrings.MULTIPLE_SELECTED.textBinding().get()));
            Fx.run(() -> child(root, "src").setSelected(false));
            // With only pom.xml selected its versions appear newest first, and one file row
            // carries the newest version's text.
            Fx.waitFor(() -> cellTexts(list).equals(List.of(first, second))
                    && list.lookupAll(".restore-file-browser-file").stream().anyMatch(n -> first.equals(((Label) n).getText())));
            Fx.run(() -> child(root, "pom.xml").setSelected(false));
            Fx.waitFor(() -> cellTexts(list).equals(List.of(AppStrings.NONE_SELECTED.textBinding().get())));
            Fx.run(() -> child(root, "gone.txt").setSelected(true));
            // gone.txt's version must appear in the deleted style, starting with its date and a
            // dash.
            Fx.waitFor(() -> list.lookupAll(".restore-file-browser-file-deleted").stream()
                    .anyMatch(n -> n.isVisible() && ((Label) n).getText().startsWith(deleted)));
        } finally {
            Fx.run(console.stage::hide);
        }
    }

    /**
     * Popup cells should read name, size and, for the current device, Current Machine: 1536 bytes
     * gives 1.5 KB and 2 << 20 = 2097152 gives 2 MB.
     */
    private static void showDevices(boolean selectFirst) {
        RestoreDevicesCombo combo = Fx.call(() -> {
            RestoreDevicesCombo c = new RestoreDevicesCombo();
            c.getItems().addAll(new DeviceSummary("Laptop", 1536, true), new DeviceSummary("Server", 2 << 20, false));
            if (selectFirst) {
                c.getSelectionModel().selectFirst();
            }
            return c;
        });
        // An anonymous GridPane whose instance initializer places the combo in the first cell.
        Stage stage = Fx.call(() -> show(new GridPane() {{ add(combo, 0, 0); }}));
        try {
            Fx.run(combo::show);
            // The popup content is read through the skin, which is in place once the combo is
            // shown.
            Fx.waitFor(() -> cellTexts(((ComboBoxListViewSkin<?>) combo.getSkin()).getPopupContent())
                    .equals(List.of("Laptop - 1.5 KB - Current Machine", "Server - 2 MB")));
        } finally {
            Fx.run(() -> {
                combo.hide();
                stage.hide();
            });
        }
    }

    @Test
    void restoreDevicesCombo() {
        // Run without and with a preselected item, so the popup text must not depend on the
        // selection.
        showDevices(false);
        showDevices(true);
    }

    @Test
    void restoreProgress() {
        Fx.run(() -> {
            RestoreProgressPane pane = new RestoreProgressPane();
            // The pane's first child is the progress bar and its second a GridPane whose labels
            // are title, operation and, at index 3, the operation percentage.
            ProgressBar bar = (ProgressBar) pane.getChildren().get(0);
            List<Node> labels = ((GridPane) pane.getChildren().get(1)).getChildren();
            Label title = (Label) labels.get(0);
            Label operation = (Label) labels.get(1);
            RestoreItem current = item("report.pdf", true);

            pane.setState(RestoreState.RESTORE_PREPARING);
            assertEquals("Preparing Files Restore", title.getText());
            pane.setState(RestoreState.RESTORE_IN_PROGRESS);
            assertEquals("Restore Files Progress", title.getText());
            pane.setOperation(RestoreOperation.DOWNLOAD, current);
            assertEquals("Download /home/report.pdf", operation.getText());
            assertTrue(operation.isVisible());
            pane.setOperation(RestoreOperation.DECRYPT, current);
            assertEquals("Decrypt /home/report.pdf", operation.getText());
            pane.setTotalProgress(0.4);
            assertEquals(0.4, bar.getProgress());
            // NO_OPERATION takes a null item and hides the operation label.
            pane.setOperation(RestoreOperation.NO_OPERATION, null);
            assertFalse(operation.isVisible());
            // Completion forces the bar to full, while failure resets it to zero with a title
            // saying the restore did not start.
            pane.setState(RestoreState.INITIAL_RESTORE_DONE);
            assertEquals("Restore Completed", title.getText());
            assertEquals(1.0, bar.getProgress());
            pane.setState(RestoreState.RESTORE_FAILED);
            assertEquals("Restore not started", title.getText());
            assertEquals(0.0, bar.getProgress());
        });
    }

    @Test
    void restoreProgressNeverGoesBack() {
        Fx.run(() -> {
            RestoreProgressPane pane = new RestoreProgressPane();
            ProgressBar bar = (ProgressBar) pane.getChildren().get(0);
            Label operationPercent = (Label) ((GridPane) pane.getChildren().get(1)).getChildren().get(3);
            pane.setState(RestoreState.RESTORE_IN_PROGRESS);
            // Within one state a lower total is ignored, so 0.3 after 0.5 leaves 0.5; entering
            // RESTORE_IN_PROGRESS again lets 0.3 through.
            pane.setTotalProgress(0.5);
            pane.setTotalProgress(0.3);
            assertEquals(0.5, bar.getProgress());
            pane.setState(RestoreState.RESTORE_IN_PROGRESS);
            pane.setTotalProgress(0.3);
            assertEquals(0.3, bar.getProgress());

            pane.setOperation(RestoreOperation.DOWNLOAD, item("x", true));
            // Operation progress likewise stays at 60% when 0.2 follows 0.6, and starting a new
            // operation lets 20% through.
            pane.setOperationProgress(0.6);
            pane.setOperationProgress(0.2);
            // Built with String.format under the default locale, so the expected decimal separator
            // follows the machine's settings.
            assertEquals(String.format("%.2f", 60.0) + "%", operationPercent.getText());
            pane.setOperation(RestoreOperation.DECRYPT, item("x", true));
            pane.setOperationProgress(0.2);
            assertEquals(String.format("%.2f", 20.0) + "%", operationPercent.getText());
        });
    }
}
