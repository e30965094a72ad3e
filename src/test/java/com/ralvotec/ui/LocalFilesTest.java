package com.ralvotec.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.ralvotec.model.LocalRoot;
import com.ralvotec.ui.LocalExplorer.LocalRootItem;

import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.control.TreeTableCell;
import javafx.scene.control.TreeTableView;
import javafx.scene.control.TreeView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;

class LocalFilesTest {

    private static LocalRootItem node(String path, boolean file, long size) {
        return new LocalRootItem(new LocalRoot(Path.of(path), file, size));
    }

    private static Stage show(Parent root) {
        Stage stage = new Stage();
        stage.setScene(new Scene(root, 500, 400));
        stage.show();
        return stage;
    }

    private static String cell(Node table, String column, String name) {
        return table.lookupAll(".tree-table-cell").stream().map(n -> (TreeTableCell<?, ?>) n)
                .filter(c -> !c.isEmpty() && column.equals(c.getTableColumn().getId())
                        && c.getTableRow().getItem() != null
                        && ((LocalRoot) c.getTableRow().getItem()).getPath().endsWith(name))
                .map(c -> c.getText()).findFirst().orElse(null);
    }

    @Test
    void localExplorer() {
        Fx.run(() -> {
            LocalExplorer explorer = new LocalExplorer();
            List<LocalRootItem> expanded = new ArrayList<>();
            List<LocalRootItem> selected = new ArrayList<>();
            explorer.setExpandListener(expanded::add);
            explorer.setSelectionListener(selected::add);
            explorer.reset();
            LocalRootItem root = explorer.getRootItem();
            assertTrue(root.getValue().isDevice());
            assertEquals(List.of(root), expanded);

            LocalRootItem home = node("/home", false, 0);
            LocalRootItem file = node("/a.txt", true, 5);
            explorer.addChildItem(root, file);
            explorer.addChildItem(root, home);
            assertEquals(List.of(home, file), root.getChildren());
            home.setExpanded(true);
            assertEquals(List.of(root, home), expanded);

            explorer.selectItem(home);
            assertEquals(List.of(home), selected);
            assertSame(home, explorer.findItem("/home"));
        });
    }

    @Test
    void localChildrenFoldersFirstByName() {
        Fx.run(() -> {
            LocalExplorer explorer = new LocalExplorer();
            explorer.reset();
            LocalRootItem root = explorer.getRootItem();
            for (String name : new String[] {"/Zed.txt", "/Docs", "/a.txt", "/apps"}) {
                explorer.addChildItem(root, node(name, name.contains("."), 1));
            }
            assertEquals(List.of("/apps", "/Docs", "/a.txt", "/Zed.txt"),
                    root.getChildren().stream().map(i -> i.getValue().getPath().toString()).collect(Collectors.toList()));
        });
    }

    @Test
    void localFindAndSelectionRules() {
        Fx.run(() -> {
            LocalExplorer explorer = new LocalExplorer();
            List<LocalRootItem> selected = new ArrayList<>();
            explorer.setSelectionListener(selected::add);
            explorer.reset();
            LocalRootItem root = explorer.getRootItem();
            LocalRootItem home = node("/home", false, 0);
            LocalRootItem docs = node("/home/docs", false, 0);
            explorer.addChildItem(root, home);
            explorer.addChildItem(home, docs);
            assertSame(root, explorer.findItem("local computer"));
            assertSame(docs, explorer.findItem("/home/docs"));
            assertNull(explorer.findItem("/home/docs/missing"));
            assertNull(explorer.findItem("/etc"));

            TreeView<?> tree = (TreeView<?>) explorer.lookup("#local-explorer-tree");
            explorer.selectItem(docs);
            tree.getSelectionModel().clearSelection();
            assertSame(docs, tree.getSelectionModel().getSelectedItem());
            assertFalse(selected.contains(null));
        });
    }

    @Test
    void localFolderContents() {
        LocalFileExplorer files = Fx.call(() -> new LocalFileExplorer(false));
        Stage stage = Fx.call(() -> show(files));
        LocalRootItem folder = node("/home/me", false, 0);
        LocalRootItem report = node("/home/me/report.pdf", true, 1536);
        LocalRootItem music = node("/home/me/music", false, 99);
        Node table = Fx.call(() -> files.lookup("#local-explorer-files-table"));
        try {
            Fx.run(() -> {
                folder.getChildren().addAll(report, music);
                folder.getValue().includeNewContentsProperty().set(1);
                files.setSelectedItem(folder);
            });
            Fx.waitFor(() -> "1.5 KB".equals(cell(table, "local-explorer-size-column", "report.pdf"))
                    && "".equals(cell(table, "local-explorer-size-column", "music"))
                    && "music".equals(cell(table, "local-explorer-name-column", "music")));

            SliderToggleButton toggle = Fx.call(() -> (SliderToggleButton) files.lookup(".slider-toggle-button"));
            Fx.run(() -> {
                assertEquals(1.0, toggle.getValue());
                toggle.setValue(0);
                assertEquals(0.0, folder.getValue().includeNewContentsProperty().get());
                report.getValue().selectedProperty().set(true);
            });
            Fx.waitFor(() -> table.lookupAll(".check-box").stream().filter(n -> ((CheckBox) n).isSelected()).count() == 1);
            Fx.run(() -> table.lookupAll(".check-box").stream().map(n -> (CheckBox) n)
                    .filter(c -> !c.isSelected()).findFirst().get().fire());
            Fx.waitFor(() -> music.getValue().selectedProperty().get());

            Label placeholder = (Label) ((TreeTableView<?>) table).getPlaceholder();
            Fx.run(() -> files.setSelectedItem(report));
            assertEquals("Selected item is a file.", Fx.call(placeholder::getText));
            assertNull(Fx.call(((TreeTableView<?>) table)::getRoot));
            Fx.run(() -> {
                toggle.setValue(1);
                assertEquals(0.0, folder.getValue().includeNewContentsProperty().get());
                files.setSelectedItem(music);
            });
            assertEquals("Selected folder is empty.", Fx.call(placeholder::getText));
        } finally {
            Fx.run(stage::hide);
        }
    }

    @Test
    void addressBar() {
        AddressBar bar = Fx.call(AddressBar::new);
        Stage stage = Fx.call(() -> show(bar));
        try {
            List<String> addresses = new ArrayList<>();
            Fx.run(() -> {
                bar.setNavigateHandler(addresses::add);
                TextField field = (TextField) bar.lookup(".address-field");
                field.setText("  /home/me  ");
                ((Button) bar.lookup(".button")).fire();
                assertEquals("/home/me", field.getText());
                field.setText(" /tmp\t");
                field.fireEvent(new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.ENTER, false, false, false, false));
                assertEquals(List.of("/home/me", "/tmp"), addresses);
            });
        } finally {
            Fx.run(stage::hide);
        }
    }
}
