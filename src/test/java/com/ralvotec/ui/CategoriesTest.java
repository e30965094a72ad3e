/*
 * Exercises the category transfer and selection panes, the two file tables and two wizard widgets.
 * Each test either uses a console built from the tab-separated DATA records or shows a bare pane
 * in a new stage. UI work is wrapped in Fx.run or Fx.call, and effects that do not appear at once
 * are awaited with Fx.waitFor conditions. The lookup helpers force CSS and layout first, so
 * assertions read the cells that are actually rendered. Every stage made by console() or show() is
 * kept in stages and hidden after each test.
 */
package com.ralvotec.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvotec.model.Category;
import com.ralvotec.model.CategoryBackupSetFile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeTableCell;
import javafx.scene.control.TreeTableView;
import javafx.scene.control.skin.TableColumnHeader;
import javafx.scene.input.DragEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.TransferMode;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class CategoriesTest {

    /**
     * The assertions depend on these records. The three categories marked included start on the
     * selected side, while " * Old" and "music" start available. The four file records give the
     * four table rows that categoryTransfer waits for, and the one filed under " * Old" is the row
     * that disappears later.
     */
    private static final String[] DATA = {"quota\t1048576", "device\tLaptop\t0\t2026-12-01 10:00\tcurrent",
            "category\t * Old\told", "category\tmusic\tmusic", "category\tRecent\trecent\tincluded",
            "category\tDocuments\tdocs\tincluded", "category\tPhotos\tphotos\tincluded",
            "file\t * Old\t/u/old/notes.txt\t10", "file\tDocuments\t/u/docs/report.pdf\t2048",
            "file\tPhotos\t/u/pics/cat.jpg\t100", "file\tRecent\t/u/pics/cat.jpg\t100"};

    /**
     * Holds every stage opened through console() or show(), so that closeStages can hide them
     * after each test.
     */
    private final List<Stage> stages = new ArrayList<>();
    /**
     * Fixtures for the rule checks. docs is passed as the fixed first list to setCategories and is
     * also the one initially included item.
     */
    private final Category docs = new Category("Documents", "docs", 3 * 1024 * 1024, 12);
    private final Category music = new Category("music", "music", 2048, 3);
    private final Category video = new Category("Video", "video", 0, 0);

    @AfterEach
    void closeStages() {
        Fx.run(() -> stages.forEach(Stage::hide));
    }

    @Test
    void categoryTransfer() {
        Fx.Console console = console();
        CategoryTransferPane pane = console.find(CategoryTransferPane.class);
        CategorySelectionPane selection = console.find(CategorySelectionPane.class);
        BackupSetFilesPane files = console.find(BackupSetFilesPane.class);
        TreeTableView<CategoryBackupSetFile> table = table(files);
        // The rows are awaited rather than read at once. Four rows match the four file records in
        // DATA.
        Fx.waitFor(() -> rows(table).size() == 4);
        console.open("categories", "Backup Categories");
        // Finds the list whose items are the very list the pane exposes as available (see list()).
        ListView<Category> left = list(pane, pane.getAvailableCategories());
        Fx.run(() -> {
            assertEquals(List.of(" * Old", "music"), names(pane.getAvailableCategories()));
            assertEquals(List.of("Documents", "Photos", "Recent"), names(pane.getSelectedCategories()));
            // Index 1 of the available list is "music". Including it places it between Documents
            // and Photos on the selected side.
            left.getSelectionModel().select(1);
            ((Button) pane.lookup("#include-category-button")).fire();
            assertEquals(List.of("Documents", "music", "Photos", "Recent"), names(pane.getSelectedCategories()));
            assertTrue(pane.changedProperty().get());
            // While the pane reports a change, no available category shows a visible remove
            // button.
            assertTrue(buttons(left).isEmpty());
            ((Button) pane.lookup("#exclude-category-button")).fire();
            assertFalse(pane.changedProperty().get());
            // Excluding "music" returns the pane to its loaded state, so the change flag clears
            // and " * Old" gets its remove button back.
            Map<Category, Button> remove = buttons(left);
            assertEquals(List.of(" * Old"), names(remove.keySet()));
            // Removing a selected item directly hides the buttons again. Putting Documents back at
            // index 0 restores the loaded state before the captured button is fired.
            Category documents = pane.getSelectedCategories().remove(0);
            assertTrue(buttons(left).isEmpty());
            pane.getSelectedCategories().add(0, documents);
            // Fires the " * Old" remove button captured earlier. The selection pane's available
            // list reflects the same removal.
            remove.values().iterator().next().fire();
            assertEquals(List.of("music"), names(pane.getAvailableCategories()));
            assertEquals(List.of("music"), names(selection.getAvailableCategories()));
        });
        // The table drops from four rows to three once " * Old" and its one file are gone.
        Fx.waitFor(() -> rows(table).size() == 3);
        Fx.run(() -> {
            ((Button) pane.lookup("#edit-excluded-files-button")).fire();
            assertFalse(files.isDisabled());
        });
    }

    @Test
    void categorySelection() {
        Fx.Console console = console();
        CategorySelectionPane pane = console.find(CategorySelectionPane.class);
        BackupSetFilesPane files = console.find(BackupSetFilesPane.class);
        console.open("categories", "Restore Categories");
        ListView<Category> left = list(pane, pane.getAvailableCategories());
        ListView<Category> right = list(pane, pane.getIncludedCategories());
        Fx.run(() -> {
            assertEquals(List.of(" * Old", "music"), names(pane.getAvailableCategories()));
            assertEquals(List.of("Documents", "Photos", "Recent"), names(pane.getIncludedCategories()));
            left.getSelectionModel().select(1);
            ((Button) pane.lookup("#include-category-button")).fire();
            assertEquals(List.of("Documents", "music", "Photos", "Recent"), names(pane.getIncludedCategories()));
            assertTrue(pane.getChangedProperty().get());
            // Fires the row button of the first included category, Documents, after which the
            // files pane is expected to be enabled.
            buttons(right).get(pane.getIncludedCategories().get(0)).fire();
            assertFalse(files.isDisabled());
        });
    }

    @Test
    void categoryRules() {
        UiController host = new UiController();
        CategoryTransferPane transfer = Fx.call(() -> new CategoryTransferPane(host));
        // The same move rules are checked on both pane types. Each lambda passes docs as the first
        // list and forwards the two lists under test.
        checkMoveRules(host, transfer, (available, included) -> transfer.setCategories(List.of(docs), available, included));
        CategorySelectionPane selection = Fx.call(() -> new CategorySelectionPane(host));
        checkMoveRules(host, selection, (available, included) -> selection.setCategories(List.of(docs), available, included));
    }

    /**
     * Drags video right, where it is appended after docs, then drags it back. It then excludes
     * docs, first answering No to the confirmation, which keeps it, then Yes, which moves it.
     * Finally it expects IllegalArgumentException when an included category is absent from the
     * available list passed in, as with docs against [music].
     */
    private void checkMoveRules(UiController host, Parent pane,
            BiConsumer<ObservableList<Category>, ObservableList<Category>> setCategories) {
        ObservableList<Category> available = FXCollections.observableArrayList(docs, music, video);
        ObservableList<Category> included = FXCollections.observableArrayList(docs);
        Fx.run(() -> setCategories.accept(available, included));
        show(host, pane);
        ListView<Category> left = list(pane, available);
        ListView<Category> right = list(pane, included);
        Button exclude = (Button) pane.lookup("#exclude-category-button");
        Fx.run(() -> {
            drag(left, right, video);
            assertEquals(List.of(docs, video), included);
            drag(right, left, video);
        });
        // Awaited, not asserted. docs stays out of the available list while it is included, so
        // only music and video remain.
        Fx.waitFor(() -> available.equals(List.of(music, video)));
        Fx.run(() -> right.getSelectionModel().select(docs));
        // Exclusion asks for confirmation, so the dialog must be answered through fireAndAnswer.
        fireAndAnswer(exclude, "No");
        Fx.run(() -> assertEquals(List.of(docs), included));
        fireAndAnswer(exclude, "Yes");
        Fx.run(() -> {
            // After docs is excluded, the available list shows all three categories in their
            // original order.
            assertEquals(List.of(docs, music, video), available);
            assertTrue(included.isEmpty());
            assertThrows(IllegalArgumentException.class, () -> setCategories.accept(
                    FXCollections.observableArrayList(music), FXCollections.observableArrayList(docs)));
        });
    }

    @Test
    void backupSetFiles() {
        Fx.Console console = console();
        // The table rows are expected to equal this list exactly, in the same order.
        List<CategoryBackupSetFile> files = console.service.getBackupSetFiles();
        Parent status = console.find(BackupStatusPane.class);
        TreeTableView<CategoryBackupSetFile> table = table(console.find(BackupSetFilesPane.class));
        console.open("categories", "Files");
        Fx.waitFor(() -> rows(table).equals(files));
        Fx.run(() -> {
            // texts reads columns 1 to 5: name, category, type description, size and parent
            // folder. Here 2048 bytes is shown as "2 KB", and 100 bytes as "100 B" on the next
            // line.
            assertEquals(List.of("report.pdf", "Documents", "PDF Document", "2 KB", "/u/docs"), texts(table, files.get(1)));
            // Index 3 is the Recent copy of cat.jpg, and index 2 is the Photos copy of the same
            // path.
            assertEquals(List.of("cat.jpg", "Recent", "JPEG Image", "100 B", "/u/pics"), texts(table, files.get(3)));
            assertTrue(shows(status, "2 files are awaiting backup."));
            ((CheckBox) cell(table, files.get(3), 0).getGraphic()).fire();
            assertFalse(((CheckBox) cell(table, files.get(2), 0).getGraphic()).isSelected());
        });
        Fx.waitFor(() -> shows(status, "1 files are awaiting backup."));
    }

    @Test
    void filesRules() {
        UiController host = new UiController();
        CategoryFilesPane filesPane = Fx.call(CategoryFilesPane::new);
        // Both file panes run the same checks. They differ only in the name of their filter
        // method.
        checkFilesRules(host, filesPane, files -> filesPane.setFiles(files, host), text -> filesPane.applyFilter(text, host));
        BackupSetFilesPane setPane = Fx.call(BackupSetFilesPane::new);
        checkFilesRules(host, setPane, files -> setPane.setFiles(files, host), text -> setPane.setFilter(text, host));
    }

    private void checkFilesRules(UiController host, Parent pane, Consumer<List<CategoryBackupSetFile>> setFiles,
            Consumer<String> filter) {
        CategoryBackupSetFile a = new CategoryBackupSetFile("/d/docs/a.txt", "Work", 200, false);
        CategoryBackupSetFile b = new CategoryBackupSetFile("/d/docs/b.txt", "Home", 300, false);
        CategoryBackupSetFile c = new CategoryBackupSetFile("/d/docs/c.txt", "Music", 100, false);
        List<CategoryBackupSetFile> files = List.of(a, b, c);
        show(host, pane);
        TreeTableView<CategoryBackupSetFile> table = table(pane);
        Fx.run(() -> {
            setFiles.accept(files);
            filter.accept("");
        });
        // The default order b, c, a is ascending by category: Home, Music, Work.
        Fx.waitFor(() -> rows(table).equals(List.of(b, c, a)));
        Fx.run(() -> {
            assertEquals(List.of("a.txt", "Work", "Text Document", "200 B", "/d/docs"), texts(table, a));
            // Clicking the category header reverses the order to Work, Music, Home, that is a, c,
            // b.
            clickHeader(table, 2);
        });
        Fx.waitFor(() -> rows(table).equals(List.of(a, c, b)));
        Fx.run(() -> clickHeader(table, 2));
        Fx.waitFor(() -> rows(table).equals(List.of(b, c, a)));
        Fx.run(() -> {
            // After two clicks the sort order holds only the category column, now ascending again.
            assertEquals(List.of(table.getColumns().get(2)), table.getSortOrder());
            // Sorting by size (100, 200, 300) gives c, a, b.
            clickHeader(table, 4);
        });
        Fx.waitFor(() -> rows(table).equals(List.of(c, a, b)));
        Fx.run(() -> {
            setFiles.accept(files);
            // Every path contains "docs", yet the test expects no row to match this filter.
            filter.accept("docs");
        });
        Fx.waitFor(() -> rows(table).isEmpty());
        Fx.run(() -> filter.accept(""));
        Fx.waitFor(() -> rows(table).equals(List.of(c, a, b)));
        // The size sort survives both resetting the files and changing the filter.
        Fx.run(() -> assertEquals(List.of(table.getColumns().get(4)), table.getSortOrder()));
    }

    @Test
    void wizardCategories() {
        CategoryDefinition a = new CategoryDefinition("Documents");
        CategoryDefinition b = new CategoryDefinition("Music");
        CategoryDefinition c = new CategoryDefinition("Photos");
        Fx.run(() -> {
            WizardCategoryList list = new WizardCategoryList();
            list.setCategories(List.of(a, b, c));
            Parent content = (Parent) list.getContent();
            List<String> names = content.lookupAll(".label").stream().map(n -> ((Label) n).getText()).toList();
            assertEquals(List.of("Documents", "Music", "Photos"), names);
            List<CheckBox> boxes = content.lookupAll(".check-box").stream().map(CheckBox.class::cast).toList();
            // The boxes are fired in the order third, first, second, second. The second box
            // toggles on and then off, so the selection keeps click order: c then a.
            boxes.get(2).fire();
            boxes.get(0).fire();
            boxes.get(1).fire();
            boxes.get(1).fire();
            assertEquals(List.of(c, a), list.getSelectedDefinitions());
            // Disabling the list clears both the selected definitions and the tick marks.
            list.setDisable(true);
            assertTrue(list.getSelectedDefinitions().isEmpty());
            assertFalse(boxes.get(0).isSelected() || boxes.get(2).isSelected());
        });
    }

    @Test
    void wizardNavigation() {
        Fx.run(() -> {
            WizardNavigationBar bar = new WizardNavigationBar();
            bar.setFirstAction(e -> { });
            bar.setThirdAction(e -> { });
            bar.refreshButtons();
            // Only buttons that have an action are shown, so the first and third appear.
            assertEquals(List.of(bar.getFirstButton(), bar.getThirdButton()), bar.getChildren());
            assertEquals("Back", bar.getFirstButton().getText());
            bar.setFirstAction(null);
            bar.setSecondAction(e -> { });
            bar.setFourthAction(e -> { });
            bar.refreshButtons();
            // With the first action cleared, the second and fourth buttons show, and the third is
            // still placed last.
            assertEquals(List.of(bar.getSecondButton(), bar.getFourthButton(), bar.getThirdButton()), bar.getChildren());
        });
    }

    private Fx.Console console() {
        Fx.Console console = new Fx.Console(DATA);
        stages.add(console.stage);
        return console;
    }

    /**
     * Gives the host this stage before showing it. The fixed 1000x500 scene leaves room for the
     * lists and tables to render their cells.
     */
    private void show(UiController host, Parent root) {
        Fx.run(() -> {
            Stage stage = new Stage();
            stage.setScene(new Scene(root, 1000, 500));
            host.setStage(stage);
            stages.add(stage);
            stage.show();
        });
    }

    @SuppressWarnings("unchecked")
    private static ListView<Category> list(Parent pane, List<Category> items) {
        // Matches by reference to the items list, so two lists with equal contents cannot be
        // confused.
        return Fx.call(() -> (ListView<Category>) pane.lookupAll(".categories-list").stream()
                .filter(n -> ((ListView<?>) n).getItems() == items).findFirst().orElseThrow());
    }

    private static List<String> names(Collection<Category> categories) {
        return categories.stream().map(Category::getName).toList();
    }

    private static Map<Category, Button> buttons(ListView<Category> view) {
        // CSS and layout are forced so that cells exist and are up to date before the lookup.
        view.applyCss();
        view.layout();
        Map<Category, Button> buttons = new HashMap<>();
        for (Node n : view.lookupAll(".list-cell")) {
            ListCell<?> cell = (ListCell<?>) n;
            Node button = cell.getGraphic() == null ? null : cell.getGraphic().lookup(".button");
            // Empty cells, hidden cells and cells without a visible button are skipped. The result
            // maps each shown category to its button.
            if (cell.isVisible() && cell.getItem() != null && button != null && button.isVisible()) {
                buttons.put((Category) cell.getItem(), (Button) button);
            }
        }
        return buttons;
    }

    /** Drives the drag handlers; a real gesture cannot start without a mouse, so startDragAndDrop throws. */
    private static void drag(ListView<Category> from, ListView<Category> to, Category item) {
        from.getSelectionModel().select(item);
        try {
            from.getOnDragDetected().handle(null);
        } catch (IllegalStateException noMouseGesture) {
        }
        // The drop event carries from as gesture source, to as target and MOVE as transfer mode,
        // with no dragboard.
        to.getOnDragDropped().handle(new DragEvent(DragEvent.DRAG_DROPPED, null, 0, 0, 0, 0, TransferMode.MOVE, from, to, null));
    }

    private static void fireAndAnswer(Button button, String answer) {
        AtomicBoolean done = new AtomicBoolean();
        // Queued with Platform.runLater so this thread can go on to find and answer the dialog
        // while fire() has not yet returned. done records when it does return.
        Platform.runLater(() -> {
            button.fire();
            done.set(true);
        });
        Fx.waitFor(() -> dialogButton(answer) != null);
        Fx.run(() -> dialogButton(answer).fire());
        Fx.waitFor(done::get);
    }

    private static Button dialogButton(String text) {
        // Searches every open window and returns the first button whose text matches, or null. The
        // null result serves as a polling condition.
        for (Window window : Window.getWindows()) {
            for (Node n : window.getScene().getRoot().lookupAll(".button")) {
                if (text.equals(((Button) n).getText())) {
                    return (Button) n;
                }
            }
        }
        return null;
    }

    private static boolean shows(Parent pane, String text) {
        return pane.lookupAll(".label").stream().anyMatch(n -> text.equals(((Label) n).getText()));
    }

    @SuppressWarnings("unchecked")
    private static TreeTableView<CategoryBackupSetFile> table(Parent pane) {
        return (TreeTableView<CategoryBackupSetFile>) pane.lookup("#local-explorer-categories-files-table");
    }

    private static List<CategoryBackupSetFile> rows(TreeTableView<CategoryBackupSetFile> table) {
        // Reads only the top-level children of the root, in display order.
        return table.getRoot().getChildren().stream().map(TreeItem::getValue).toList();
    }

    private static TreeTableCell<?, ?> cell(TreeTableView<CategoryBackupSetFile> table, CategoryBackupSetFile file, int column) {
        table.applyCss();
        table.layout();
        for (Node n : table.lookupAll(".tree-table-cell")) {
            TreeTableCell<?, ?> cell = (TreeTableCell<?, ?>) n;
            // Matches by column, visible row and row item identity. The method returns null when
            // that cell is not rendered.
            if (cell.getTableColumn() == table.getColumns().get(column) && cell.getTableRow().isVisible()
                    && cell.getTableRow().getItem() == file) {
                return cell;
            }
        }
        return null;
    }

    private static List<String> texts(TreeTableView<CategoryBackupSetFile> table, CategoryBackupSetFile file) {
        List<String> texts = new ArrayList<>();
        // Column 0 holds the check box, so the text columns are 1 through 5.
        for (int column = 1; column < 6; column++) {
            texts.add(cell(table, file, column).getText());
        }
        return texts;
    }

    private static void clickHeader(TreeTableView<?> table, int column) {
        for (Node n : table.lookupAll(".column-header")) {
            if (n instanceof TableColumnHeader header && header.getTableColumn() == table.getColumns().get(column)) {
                // A primary-button release with click count 1 and still-since-press true, which is
                // what makes the header treat it as a click.
                header.fireEvent(new MouseEvent(MouseEvent.MOUSE_RELEASED, 0, 0, 0, 0, MouseButton.PRIMARY, 1,
                        false, false, false, false, false, false, false, false, false, true, null));
            }
        }
    }
}
