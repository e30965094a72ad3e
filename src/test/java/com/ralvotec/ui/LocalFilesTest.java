/*
 * UI tests for the local file explorer: the folder tree, the files table beside it, the
 * include-new-contents toggle and the address bar. Most tests open the computer tab's Local Files
 * screen through Fx.Console, run their checks on the JavaFX thread with Fx.run or Fx.call, and
 * hide the stage in finally. A temporary folder with two subfolders and a 1536-byte file gives
 * known contents. expandTo walks the tree down to that folder, cell reads the table's rendered
 * text, and Fx.waitFor covers content that appears only after a selection.
 */
package com.ralvotec.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ralvotec.model.LocalRoot;
import com.ralvotec.ui.LocalExplorer.LocalRootItem;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeTableCell;
import javafx.scene.control.TreeTableView;
import javafx.scene.control.TreeView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

class LocalFilesTest {

    /**
     * JUnit gives each test a fresh empty directory, so createFolder always starts from the same
     * state.
     */
    @TempDir
    Path dir;

    @BeforeEach
    void createFolder() throws Exception {
        Files.createDirectory(dir.resolve("Docs"));
        Files.createDirectory(dir.resolve("apps"));
        // 1536 bytes is 1.5 × 1024, which the table is expected to show as 1.5 KB.
        Files.write(dir.resolve("a.txt"), new byte[1536]);
    }

    /**
     * Builds an item by hand rather than reading it from disk, so rule tests can shape a tree
     * directly.
     */
    private static LocalRootItem node(String path, boolean file, long size) {
        return new LocalRootItem(new LocalRoot(Path.of(path), file, size));
    }

    /**
     * Returns the text of the first non-empty cell in the column with that id whose row item's
     * path ends with the given name, or null if no such cell is rendered yet. Path.endsWith
     * compares whole name elements, so "a.txt" does not match a longer file name.
     */
    private static String cell(Node table, String column, String name) {
        return table.lookupAll(".tree-table-cell").stream().map(n -> (TreeTableCell<?, ?>) n)
                .filter(c -> !c.isEmpty() && column.equals(c.getTableColumn().getId())
                        && c.getTableRow().getItem() != null
                        && ((LocalRoot) c.getTableRow().getItem()).getPath().endsWith(name))
                .map(c -> c.getText()).findFirst().orElse(null);
    }

    private static Fx.Console computerScreen() {
        // A single tab-separated device record is the service data. The screen is then opened as a
        // user would, through the computer tab header and the Local Files button.
        Fx.Console console = new Fx.Console("device\tLaptop\t0\t2026-12-01 10:00\tcurrent");
        console.open("computer", "Local Files");
        return console;
    }

    @SuppressWarnings("unchecked")
    private static TreeView<LocalRoot> tree(Fx.Console console) {
        return (TreeView<LocalRoot>) console.stage.getScene().lookup("#local-explorer-tree");
    }

    /**
     * Starting at the root, expands each item and moves to the first child whose path is a prefix
     * of the target, until the item's own path equals it. If no child matches, get throws
     * NoSuchElementException and the test fails.
     */
    private static LocalRootItem expandTo(TreeItem<LocalRoot> root, Path path) {
        TreeItem<LocalRoot> item = root;
        while (!path.equals(item.getValue().getPath())) {
            item.setExpanded(true);
            item = item.getChildren().stream().filter(c -> path.startsWith(c.getValue().getPath())).findFirst().get();
        }
        return (LocalRootItem) item;
    }

    private static Path selectedPath(Fx.Console console) {
        TreeItem<LocalRoot> selected = tree(console).getSelectionModel().getSelectedItem();
        return selected == null ? null : selected.getValue().getPath();
    }

    /**
     * File names of the direct children, in the order the tree holds them.
     */
    private static List<String> names(TreeItem<LocalRoot> parent) {
        return parent.getChildren().stream().map(i -> i.getValue().getPath().getFileName().toString())
                .collect(Collectors.toList());
    }

    @Test
    void localExplorer() {
        Fx.Console console = computerScreen();
        try {
            // The root label appears only once the explorer has loaded, so the checks wait for it
            // before reading the tree.
            Fx.waitFor(() -> tree(console).lookupAll(".label").stream()
                    .anyMatch(n -> "Local Computer".equals(((Label) n).getText())));
            Fx.run(() -> {
                TreeItem<LocalRoot> root = tree(console).getRoot();
                assertTrue(root.getValue().isDevice());
                List<Path> roots = new ArrayList<>();
                FileSystems.getDefault().getRootDirectories().forEach(roots::add);
                // The root's children must equal the default file system's root directories, in
                // the same order.
                assertEquals(roots, root.getChildren().stream().map(i -> i.getValue().getPath()).collect(Collectors.toList()));

                LocalRootItem folder = expandTo(root, dir);
                folder.setExpanded(true);
                // Both folders come before the file, and apps precedes Docs, so folder order
                // ignores letter case.
                assertEquals(List.of("apps", "Docs", "a.txt"), names(folder));
                tree(console).getSelectionModel().select(folder);
                // Selecting a folder writes its full path into the address field.
                assertEquals(dir.toString(), ((TextField) console.stage.getScene().lookup(".address-field")).getText());
            });
        } finally {
            Fx.run(console.stage::hide);
        }
    }

    /**
     * Uses a standalone LocalExplorer outside any window, with items built by hand.
     */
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
            // Looking up "local computer" must return the root item, and an unknown path must give
            // null.
            assertSame(root, explorer.findItem("local computer"));
            assertNull(explorer.findItem("/etc"));

            TreeView<?> tree = (TreeView<?>) explorer.lookup("#local-explorer-tree");
            explorer.selectItem(docs);
            // Clearing the selection from outside must leave docs selected, and the selection
            // listener must never receive null.
            tree.getSelectionModel().clearSelection();
            assertSame(docs, tree.getSelectionModel().getSelectedItem());
            assertFalse(selected.contains(null));
        });
    }

    @Test
    void localFolderContents() {
        Fx.Console console = computerScreen();
        Node table = Fx.call(() -> console.stage.getScene().lookup("#local-explorer-files-table"));
        try {
            // The folder is expanded in one JavaFX call and selected in the next, so the item
            // reference is carried back to the test thread in between.
            LocalRootItem folder = Fx.call(() -> expandTo(tree(console).getRoot(), dir));
            Fx.run(() -> tree(console).getSelectionModel().select(folder));
            // The table fills after the selection, so the wait requires all of these: 1.5 KB for
            // the file, an empty size for a folder, the name column showing Docs, and one check
            // box for each child, three in all.
            Fx.waitFor(() -> "1.5 KB".equals(cell(table, "local-explorer-size-column", "a.txt"))
                    && "".equals(cell(table, "local-explorer-size-column", "apps"))
                    && "Docs".equals(cell(table, "local-explorer-name-column", "Docs"))
                    && table.lookupAll(".check-box").size() == 3);

            SliderToggleButton toggle = Fx.call(() -> (SliderToggleButton) console.stage.getScene().lookup(".slider-toggle-button"));
            assertNotNull(toggle);
            Fx.run(() -> {
                // The folder's setting and the toggle follow each other in both directions: 1 on
                // the property reads as 1.0 on the toggle, and 0 on the toggle writes 0.0 back.
                // Marking the third child, a.txt, comes last.
                folder.getValue().includeNewContentsProperty().set(1);
                assertEquals(1.0, toggle.getValue());
                toggle.setValue(0);
                assertEquals(0.0, folder.getValue().includeNewContentsProperty().get());
                ((LocalRootItem) folder.getChildren().get(2)).setSelected(true);
            });
            // The item marked in the tree must show as exactly one checked box in the table.
            Fx.waitFor(() -> table.lookupAll(".check-box").stream().filter(n -> ((CheckBox) n).isSelected()).count() == 1);
            // Firing an unchecked box must write back to its tree item, giving two selected
            // children.
            Fx.run(() -> table.lookupAll(".check-box").stream().map(n -> (CheckBox) n)
                    .filter(c -> !c.isSelected()).findFirst().get().fire());
            Fx.waitFor(() -> folder.getChildren().stream().filter(i -> ((LocalRootItem) i).isSelected()).count() == 2);

            Label placeholder = (Label) ((TreeTableView<?>) table).getPlaceholder();
            Fx.run(() -> {
                // With the file a.txt selected, the table shows the file placeholder, and the
                // toggle no longer writes to the folder, whose setting stays 0. The empty folder
                // apps then shows the empty-folder placeholder.
                tree(console).getSelectionModel().select(folder.getChildren().get(2));
                assertEquals("Selected item is a file.", placeholder.getText());
                toggle.setValue(1);
                assertEquals(0.0, folder.getValue().includeNewContentsProperty().get());
                tree(console).getSelectionModel().select(folder.getChildren().get(0));
                assertEquals("Selected folder is empty.", placeholder.getText());
            });
        } finally {
            Fx.run(console.stage::hide);
        }
    }

    @Test
    void addressBar() {
        Fx.Console console = computerScreen();
        Node table = Fx.call(() -> console.stage.getScene().lookup("#local-explorer-files-table"));
        AddressBar bar = console.find(AddressBar.class);
        TextField field = Fx.call(() -> (TextField) bar.lookup(".address-field"));
        try {
            // The spaces around the path must be ignored, and the bar's first button must select
            // the folder at once.
            Fx.run(() -> {
                field.setText("  " + dir + "  ");
                ((Button) bar.lookup(".button")).fire();
                assertEquals(dir, selectedPath(console));
            });
            Fx.waitFor(() -> "1.5 KB".equals(cell(table, "local-explorer-size-column", "a.txt")));
            Fx.run(() -> {
                field.setText(dir.resolve("missing").toString());
                // Enter on a path that does not exist must leave the previous selection in place.
                field.fireEvent(new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.ENTER, false, false, false, false));
                assertEquals(dir, selectedPath(console));
            });
        } finally {
            Fx.run(console.stage::hide);
        }
    }
}
