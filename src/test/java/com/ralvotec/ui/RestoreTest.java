package com.ralvotec.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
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

    private static RestoreItem item(String name, boolean file) {
        return new RestoreItem(name, "/home/" + name, "srv/" + name, 0, 10, List.of(), false, file, false);
    }

    private static RestoreTreeItem attach(RestoreExplorer explorer, RestoreTreeItem parent, String name, boolean file) {
        RestoreTreeItem child = new RestoreTreeItem(item(name, file));
        explorer.attachItem(parent, child);
        return child;
    }

    private static Stage show(Parent root) {
        Stage stage = new Stage();
        stage.setScene(new Scene(root, 500, 400));
        stage.show();
        return stage;
    }

    private static List<String> cellTexts(Node list) {
        return list.lookupAll(".list-cell").stream().map(n -> (ListCell<?>) n)
                .filter(c -> !c.isEmpty() && c.getIndex() >= 0)
                .sorted((a, b) -> a.getIndex() - b.getIndex())
                .map(c -> c.getGraphic() instanceof Text ? ((Text) c.getGraphic()).getText()
                        : c.getGraphic() instanceof Label ? ((Label) c.getGraphic()).getText() : c.getText())
                .collect(Collectors.toList());
    }

    @Test
    void restoreDeviceBrowsing() {
        Fx.run(() -> {
            RestoreDevicePane pane = new RestoreDevicePane();
            RestoreExplorer explorer = pane.getFileListPane();
            List<TreeItem<RestoreItem>> expanded = new ArrayList<>();
            List<Set<RestoreItem>> reported = new ArrayList<>();
            explorer.setExpandListener(expanded::add);
            explorer.setSelectionListener(roots -> reported.add(new HashSet<>(roots)));
            pane.setRestoreDevice(new DeviceSummary("Laptop", 2048, true));

            assertTrue(pane.lookupAll(".title-label").stream().anyMatch(n -> "Laptop".equals(((Label) n).getText())));
            RestoreTreeItem root = explorer.getRootItem();
            assertEquals("Laptop", root.getValue().getDisplayName());
            assertTrue(root.getValue().isVirtualRoot());
            assertTrue(root.isExpanded());

            RestoreTreeItem file = attach(explorer, root, "notes.txt", true);
            RestoreTreeItem folder = attach(explorer, root, "photos", false);
            assertEquals(List.of(folder, file), root.getChildren());
            assertTrue(folder.getChildren().isEmpty() && !folder.isLeaf());

            folder.setExpanded(true);
            assertEquals(List.of(folder), expanded);

            file.setSelected(true);
            assertEquals(Set.of(file.getValue()), reported.get(reported.size() - 1));
            assertFalse(explorer.selectedItemsEmptyProperty().get());

            explorer.setSearchMode(true);
            assertFalse(((TreeView<?>) explorer.lookup("#specific-restore-explorer-tree")).isShowRoot());
        });
    }

    @Test
    void restoreChildrenFoldersFirstByName() {
        Fx.run(() -> {
            RestoreExplorer explorer = new RestoreExplorer();
            explorer.setExpandListener(i -> { });
            explorer.showRestoreDevice(new DeviceSummary("PC", 1, false));
            RestoreTreeItem root = explorer.getRootItem();
            for (String name : new String[] {"Zed.txt", "Docs", "a.txt", "apps"}) {
                attach(explorer, root, name, name.contains("."));
            }
            assertEquals(List.of("apps", "Docs", "a.txt", "Zed.txt"),
                    root.getChildren().stream().map(i -> i.getValue().getDisplayName()).collect(Collectors.toList()));
        });
    }

    @Test
    void significantRestoreRoots() {
        Fx.run(() -> {
            RestoreExplorer explorer = new RestoreExplorer();
            List<Set<RestoreItem>> reported = new ArrayList<>();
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

            a1.setSelected(true);
            assertEquals(Set.of(a1.getValue()), reported.get(reported.size() - 1));
            a.setSelected(true);
            assertEquals(Set.of(a.getValue()), reported.get(reported.size() - 1));
            b1.setSelected(true);
            assertEquals(Set.of(a.getValue(), b1.getValue()), reported.get(reported.size() - 1));
            b2.setSelected(true);
            assertTrue(root.isSelected());
            assertEquals(Set.of(root.getValue()), reported.get(reported.size() - 1));
            a1.setSelected(false);
            assertEquals(Set.of(a2.getValue(), sub.getValue(), b.getValue()), reported.get(reported.size() - 1));
            assertEquals(reported.get(reported.size() - 1), explorer.getSelectedRestoreRoots());
        });
    }

    @Test
    void searchModeHidesRoot() {
        Fx.run(() -> {
            RestoreExplorer explorer = new RestoreExplorer();
            List<Set<RestoreItem>> reported = new ArrayList<>();
            explorer.setExpandListener(i -> { });
            explorer.setSelectionListener(roots -> reported.add(new HashSet<>(roots)));
            explorer.showRestoreDevice(new DeviceSummary("PC", 1, false));
            TreeView<?> tree = (TreeView<?>) explorer.lookup("#specific-restore-explorer-tree");
            attach(explorer, explorer.getRootItem(), "f.txt", true).setSelected(true);

            explorer.setSearchMode(true);
            assertFalse(tree.isShowRoot());
            assertTrue(explorer.getRootItem().getChildren().isEmpty());
            assertTrue(explorer.getRootItem().isChildrenLoaded());
            assertTrue(explorer.selectedItemsEmptyProperty().get());
            assertEquals(Set.of(), reported.get(reported.size() - 1));

            explorer.showRestoreDevice(new DeviceSummary("PC", 1, false));
            assertTrue(tree.isShowRoot());
        });
    }

    @Test
    void restoreOptions() {
        RestoreOptionsList options = Fx.call(RestoreOptionsList::new);
        Stage stage = Fx.call(() -> show(options));
        Node list = Fx.call(() -> options.lookup("#specific-restore-file-versions-list"));
        try {
            Object[][] messages = {
                {RestoreSelectionType.NONE_SELECTED, AppStrings.NONE_SELECTED},
                {RestoreSelectionType.MULTIPLE_SELECTED, AppStrings.MULTIPLE_SELECTED},
                {RestoreSelectionType.NOTHING_FOUND, AppStrings.NOTHING_FOUND},
                {RestoreSelectionType.UNKNOWN, AppStrings.UNKNOWN}};
            for (Object[] m : messages) {
                Fx.run(() -> options.setSelectionType((RestoreSelectionType) m[0], null));
                String text = ((AppStrings) m[1]).textBinding().get();
                Fx.waitFor(() -> cellTexts(list).contains(text));
            }
            Fx.run(() -> options.setSelectionType(RestoreSelectionType.FOLDER, Set.of(item("docs", false))));
            Fx.waitFor(() -> cellTexts(list).contains("The latest version of every file in srv/docs will be restored."));

            long time = 1_700_000_000_000L;
            RestoreItem latest = new RestoreItem("r.txt", "/r.txt", "srv/r.txt", time, 1536, List.of(), false, true, false);
            RestoreItem older = new RestoreItem("r.txt", "/r.txt", "srv/r.txt", time - 86_400_000L, 2048, List.of(), false, true, false);
            RestoreItem file = new RestoreItem("r.txt", "/r.txt", "srv/r.txt", time, 1536, List.of(latest, older), false, true, false);
            Fx.run(() -> options.setSelectionType(RestoreSelectionType.FILE, Set.of(file)));
            DateTimeFormatter format = DateTimeFormatter.ofPattern("MM-dd-yy hh:mm a");
            String first = format.format(LocalDateTime.ofInstant(Instant.ofEpochMilli(time), ZoneId.systemDefault())) + " - 1.5 KB";
            String second = format.format(LocalDateTime.ofInstant(Instant.ofEpochMilli(time - 86_400_000L), ZoneId.systemDefault())) + " - 2 KB";
            Fx.waitFor(() -> cellTexts(list).equals(List.of(first, second)));
            assertSame(latest, Fx.call(options::getSelectedRestoreRoot));
            assertTrue(Fx.call(() -> list.lookupAll(".restore-file-browser-file").stream()
                    .anyMatch(n -> first.equals(((Label) n).getText()))));

            RestoreItem deleted = new RestoreItem("r.txt", "/r.txt", "srv/r.txt", time, 1536, List.of(latest), true, true, false);
            Fx.run(() -> options.setSelectionType(RestoreSelectionType.FILE, Set.of(deleted)));
            Fx.waitFor(() -> list.lookupAll(".restore-file-browser-file-deleted").stream()
                    .anyMatch(n -> n.isVisible() && first.equals(((Label) n).getText())));
        } finally {
            Fx.run(stage::hide);
        }
    }

    private static void showDevices(boolean selectFirst) {
        RestoreDevicesCombo combo = Fx.call(() -> {
            RestoreDevicesCombo c = new RestoreDevicesCombo();
            c.getItems().addAll(new DeviceSummary("Laptop", 1536, true), new DeviceSummary("Server", 2 << 20, false));
            if (selectFirst) {
                c.getSelectionModel().selectFirst();
            }
            return c;
        });
        Stage stage = Fx.call(() -> show(new GridPane() {{ add(combo, 0, 0); }}));
        try {
            Fx.run(combo::show);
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
        showDevices(true);
    }

    @Test
    void restoreProgress() {
        Fx.run(() -> {
            RestoreProgressPane pane = new RestoreProgressPane();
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
            pane.setOperation(RestoreOperation.NO_OPERATION, null);
            assertFalse(operation.isVisible());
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
            pane.setTotalProgress(0.5);
            pane.setTotalProgress(0.3);
            assertEquals(0.5, bar.getProgress());
            pane.setState(RestoreState.RESTORE_IN_PROGRESS);
            pane.setTotalProgress(0.3);
            assertEquals(0.3, bar.getProgress());

            pane.setOperation(RestoreOperation.DOWNLOAD, item("x", true));
            pane.setOperationProgress(0.6);
            pane.setOperationProgress(0.2);
            assertEquals(String.format("%.2f", 60.0) + "%", operationPercent.getText());
            pane.setOperation(RestoreOperation.DECRYPT, item("x", true));
            pane.setOperationProgress(0.2);
            assertEquals(String.format("%.2f", 20.0) + "%", operationPercent.getText());
        });
    }
}
