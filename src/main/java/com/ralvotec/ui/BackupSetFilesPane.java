/*
 * Shows the files of a backup set as a flat, checkbox-selectable tree table with name, category,
 * type, size and location columns. setFiles stores the file list, links the selection of entries
 * that share a path and requests a default sort by category once the screen is shown. setFilter
 * starts a CategoryFilterTask on a background thread with the table, the full list, the filtered
 * list and the needle. addItems appends rows under a hidden root, which clear() replaces, and a
 * sort-order listener stops the user from clearing every sort column.
 */
package com.ralvotec.ui;

import com.ralvotec.model.CategoryBackupSetFile;
import javafx.scene.control.skin.TreeTableViewSkin;

import java.nio.file.Paths;
import java.util.List;

import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.scene.control.Label;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeTableCell;
import javafx.scene.control.TreeTableColumn;
import javafx.scene.control.TreeTableView;
import javafx.scene.control.cell.CheckBoxTreeTableCell;
import javafx.scene.control.cell.TreeItemPropertyValueFactory;
import javafx.scene.layout.GridPane;
import javafx.util.Callback;
import util.size.SizeFormatter;

/**
 * The grid has one cell, which holds the table and grows in both directions through the row and
 * column constraints.
 */
public final class BackupSetFilesPane extends GridPane {

    private final TreeTableView<CategoryBackupSetFile> filesTable;
    private final TreeTableColumn<CategoryBackupSetFile, Boolean> selectedColumn;
    private final TreeTableColumn<CategoryBackupSetFile, String> nameColumn;
    private final TreeTableColumn<CategoryBackupSetFile, String> categoryColumn;
    private final TreeTableColumn<CategoryBackupSetFile, String> typeColumn;
    private final TreeTableColumn<CategoryBackupSetFile, Long> sizeColumn;
    private final TreeTableColumn<CategoryBackupSetFile, String> locationColumn;
    private final Label placeholderLabel;
    /**
     * Every entry passed to setFiles; the same list instance is handed to each filter task and
     * returned by getFiles.
     */
    private final ObservableList<CategoryBackupSetFile> files;
    /**
     * Starts as a copy of files and is passed to the filter task as the list it writes to.
     */
    private final ObservableList<CategoryBackupSetFile> filteredFiles;
    /**
     * Starts empty and is replaced only by setFilter, before each new filter run.
     */
    private String filterText;
    /**
     * The most recently started filter; it is kept so that it can be stopped before a replacement
     * starts.
     */
    private CategoryFilterTask filterTask;
    /**
     * Set when the sort listener re-adds a column it just saw removed, so that the add event this
     * causes is recognised and left alone.
     */
    private TreeTableColumn pendingSortColumn;
    /**
     * Raised after the re-add has been handled and cleared by the next add event, which also skips
     * its reset to ascending.
     */
    private boolean suppressSort;

    public BackupSetFilesPane() {

        this.filesTable = new TreeTableView<>();
        this.selectedColumn = new TreeTableColumn<>();
        this.nameColumn = new TreeTableColumn<>();
        this.categoryColumn = new TreeTableColumn<>();
        this.typeColumn = new TreeTableColumn<>();
        this.sizeColumn = new TreeTableColumn<>();
        this.locationColumn = new TreeTableColumn<>();
        this.placeholderLabel = new Label();
        this.files = FXCollections.observableArrayList();
        this.filteredFiles = FXCollections.observableArrayList();
        this.filterText = "";

        StyleClasses.styleSectionGrid(getStyleClass());

        StyleClasses.addBaseStyle(placeholderLabel.getStyleClass());
        // Shown by the table only while the root has no children.
        placeholderLabel.textProperty().bind(new SimpleStringProperty("No files in backup set."));

        filesTable.setId("local-explorer-categories-files-table");
        // The root is an empty CategoryBackupSetFile that holds the rows, so only its children are
        // shown.
        filesTable.setShowRoot(false);
        filesTable.setEditable(true);
        filesTable.setPlaceholder(placeholderLabel);
        // The custom skin turns off fitting columns to their content, so the preferred widths set
        // below stay in place.
        filesTable.setSkin(new NoAutoResizeSkin(filesTable));

        add(filesTable, 0, 0);

        getRowConstraints().addAll(
            ConstraintsFactory.createGrowRowConstraints());

        getColumnConstraints().addAll(
            ConstraintsFactory.createGrowColumnConstraints());

        configureColumns();
        // Installs the first root, so addItems can be called straight after construction.
        clear();
    }

    private void configureColumns() {

        nameColumn.textProperty().bind(new SimpleStringProperty("Name"));
        categoryColumn.textProperty().bind(new SimpleStringProperty("Category"));
        typeColumn.textProperty().bind(new SimpleStringProperty("Type"));
        sizeColumn.textProperty().bind(new SimpleStringProperty("Size"));
        locationColumn.textProperty().bind(new SimpleStringProperty("Location"));

        selectedColumn.setCellFactory(column -> new StyledCheckBoxCell());
        // The cell binds to the file's own selected property, so ticking a box writes straight
        // into the model and fires the sync listeners added in setFiles.
        selectedColumn.setCellValueFactory(cellData -> cellData.getValue().getValue().selectedProperty());

        // Shows only the last path element, for example "/home/docs/a.txt" gives "a.txt".
        nameColumn.setCellValueFactory(cellData -> new ReadOnlyStringWrapper(Paths.get(cellData.getValue().getValue().getPath()).getFileName().toString()));
        categoryColumn.setCellValueFactory(cellData -> new ReadOnlyStringWrapper(cellData.getValue().getValue().getCategoryName()));
        typeColumn.setCellValueFactory(cellData -> new ReadOnlyStringWrapper(FileExtensions.INSTANCE.describeFile(cellData.getValue().getValue().getPath())));
        // TreeItemPropertyValueFactory reads the "size" property from the row's value by
        // reflection, so the column sorts on the raw Long while the cell factory formats it.
        sizeColumn.setCellValueFactory(new TreeItemPropertyValueFactory(FileProperty.size.toString()));
        sizeColumn.setCellFactory(new SizeCellFactory());
        // Shows the parent directory, so "/home/docs/a.txt" gives "/home/docs".
        locationColumn.setCellValueFactory(cellData -> new ReadOnlyStringWrapper(Paths.get(cellData.getValue().getValue().getPath()).getParent().toString()));

        selectedColumn.setId("local-explorer-categories-selected-column");
        nameColumn.setId("local-explorer-categories-name-column");
        categoryColumn.setId("local-explorer-categories-category-column");
        typeColumn.setId("local-explorer-categories-type-column");
        sizeColumn.setId("local-explorer-categories-size-column");
        locationColumn.setId("local-explorer-categories-location-column");

        // The checkbox column has a fixed width of 44.
        selectedColumn.setResizable(false);

        selectedColumn.setEditable(true);
        nameColumn.setEditable(false);
        categoryColumn.setEditable(false);
        typeColumn.setEditable(false);
        sizeColumn.setEditable(false);
        locationColumn.setEditable(false);

        configureSorting();
        disableReordering();

        selectedColumn.setPrefWidth(44);
        nameColumn.setPrefWidth(100);
        categoryColumn.setPrefWidth(100);
        typeColumn.setPrefWidth(100);
        sizeColumn.setPrefWidth(100);
        locationColumn.setPrefWidth(170);

        // Clearing first makes the final column order exactly the six added below.
        filesTable.getColumns().clear();

        filesTable.getColumns().add(selectedColumn);
        filesTable.getColumns().add(nameColumn);
        filesTable.getColumns().add(categoryColumn);
        filesTable.getColumns().add(typeColumn);
        filesTable.getColumns().add(sizeColumn);
        filesTable.getColumns().add(locationColumn);
    }

    private void configureSorting() {

        selectedColumn.setSortable(false);
        nameColumn.setSortable(true);
        categoryColumn.setSortable(true);
        typeColumn.setSortable(true);
        sizeColumn.setSortable(true);
        locationColumn.setSortable(false);

        // The table always stays sorted: removing the last sort column re-adds it with the opposite direction
        filesTable.getSortOrder().addListener(new ListChangeListener<TreeTableColumn<CategoryBackupSetFile, ?>>() {
            @Override
            public void onChanged(Change<? extends TreeTableColumn<CategoryBackupSetFile, ?>> c) {
                // A single change can hold several steps, such as a removal and an add, so each
                // step is checked.
                while (c.next()) {
                    // Acts only when the removal left the sort order empty, for example when a
                    // third click on a column header drops it from sorting.
                    if (c.wasRemoved() && c.getList().isEmpty()) {
                        TreeTableColumn<CategoryBackupSetFile, ?> column = c.getRemoved().iterator().next();
                        // Flips the direction, so a column removed while DESCENDING comes back
                        // ASCENDING and any other comes back DESCENDING.
                        column.setSortType(column.getSortType() == TreeTableColumn.SortType.DESCENDING ? TreeTableColumn.SortType.ASCENDING : TreeTableColumn.SortType.DESCENDING);
                        pendingSortColumn = column;
                        filesTable.getSortOrder().add(column);
                    }
                    // Adding inside the listener raises a further change, which this branch
                    // receives while pendingSortColumn is still set.
                    if (c.wasAdded()) {
                        TreeTableColumn<CategoryBackupSetFile, ?> column = c.getAddedSubList().iterator().next();
                        if (pendingSortColumn != null) {
                            pendingSortColumn = null;
                            suppressSort = true;
                            return;
                        } else if (suppressSort) {
                            suppressSort = false;
                            return;
                        }
                        // A column the user adds to the sort order starts in ascending order.
                        column.setSortType(TreeTableColumn.SortType.ASCENDING);
                    }
                }
            }
        });
    }

    private void disableReordering() {
        selectedColumn.setReorderable(false);
        nameColumn.setReorderable(false);
        categoryColumn.setReorderable(false);
        typeColumn.setReorderable(false);
        sizeColumn.setReorderable(false);
        locationColumn.setReorderable(false);
    }

    /**
     * Needs a root, which clear() always installs, and appends the items without removing the rows
     * already shown.
     */
    public void addItems(List<TreeItem<CategoryBackupSetFile>> items) {
        filesTable.getRoot().getChildren().addAll(items);
    }

    /**
     * Returns the live backing list, not a copy.
     */
    public List<CategoryBackupSetFile> getFiles() {
        return files;
    }

    public void setFiles(List<CategoryBackupSetFile> files, ScreenHost uiController) {

        // Keeps the selection of the same path in every category in sync
        files.forEach(file -> {
            // Each listener is attached to the passed file and searches the passed list, not the
            // stored field.
            file.selectedProperty().addListener(new ChangeListener<Boolean>() {
                @Override
                public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                    // Copies the new value to every other entry with the same path but a different
                    // category, so one file listed under two categories is ticked or unticked in
                    // both.
                    files.stream()
                        .filter(
                            f -> f.getPath().equals(file.getPath()) &&
                                !f.getCategoryName().equals(file.getCategoryName())
                        )
                        .forEach(f -> f.setSelected(newValue));
                }
            });
        });

        // Both lists get the same entries, so the filtered list matches the full list until a
        // filter runs.
        this.files.setAll(files);
        this.filteredFiles.setAll(files);

        // Deferred until the screen is shown, and skipped if the user or an earlier call already
        // chose a sort column.
        uiController.runOnShow(() -> {
            if (filesTable.getSortOrder().isEmpty()) {
                categoryColumn.setSortType(TreeTableColumn.SortType.ASCENDING);
                filesTable.getSortOrder().add(categoryColumn);
            }
        });
    }

    /**
     * The needle is stored before the filter runs, so later runs use it as well.
     */
    public void setFilter(String filterNeedle, ScreenHost uiController) {
        this.filterText = filterNeedle;
        applyFilter(uiController);
    }

    public void clear() {
        // On the first call, from the constructor, there is no root to clear yet.
        if(filesTable.getRoot() != null) {
            filesTable.getSelectionModel().clearSelection();
            ConstraintsFactory.clearTree(filesTable.getRoot());
        }
        // A fresh expanded root replaces the old one, so the table becomes empty and the
        // placeholder shows.
        TreeItem<CategoryBackupSetFile> root = new TreeItem<>(new CategoryBackupSetFile());
        root.setExpanded(true);
        filesTable.setRoot(root);
    }

    private void applyFilter(ScreenHost uiController) {
        // Stops the previous filter and waits on it before replacing it.
        if (filterTask != null) {
            filterTask.stop();
            filterTask.await();
        }
        // Each run gets the current needle and the same shared lists and table.
        filterTask = new CategoryFilterTask(uiController, filesTable, files, filteredFiles, filterText);
        Thread thread = new Thread(filterTask, "Apply Filter");
        // As a daemon thread, an unfinished filter does not keep the JVM running.
        thread.setDaemon(true);
        thread.start();
    }

    private static class NoAutoResizeSkin extends TreeTableViewSkin<CategoryBackupSetFile> {
        public NoAutoResizeSkin(TreeTableView<CategoryBackupSetFile> treeTableView) {
            super(treeTableView);
        }
        // Columns keep their preferred widths instead of fitting their content
        protected void resizeColumnToFitContent(TreeTableColumn<CategoryBackupSetFile, ?> tc, int maxRows) {

        }
    }

    public static class StyledCheckBoxCell extends CheckBoxTreeTableCell<CategoryBackupSetFile, Boolean> {
        public void updateCheckCell(Boolean item, boolean empty) {
            super.updateItem(item, empty);
            // The check avoids adding the style class again each time a reused cell is updated.
            if (getGraphic() != null && !getGraphic().getStyleClass().contains("restore-file-browser-file")) {
                getGraphic().getStyleClass().add("restore-file-browser-file");
            }
        }
        @Override
        public void updateItem(Boolean item, boolean empty) {
            updateCheckCell(item, empty);
        }
    }

    private class SizeCellFactory implements Callback<TreeTableColumn<CategoryBackupSetFile, Long>, TreeTableCell<CategoryBackupSetFile, Long>> {
        @Override
        public TreeTableCell<CategoryBackupSetFile, Long> call(TreeTableColumn<CategoryBackupSetFile, Long> param) {
            return new TreeTableCell<CategoryBackupSetFile, Long>() {
                protected void updateSizeCell(Long item, boolean empty) {
                    super.updateItem(item, empty);
                    // Text and tooltip are cleared first, so a reused cell that turns empty shows
                    // no old size.
                    setText(null);
                    setTooltip(null);
                    if (item != null && !empty) {
                        // Only non-empty cells with a size show text, formatted by SizeFormatter.
                        setText(SizeFormatter.format(item));
                        setTooltip(null);
                    }
                }
                @Override
                protected void updateItem(Long item, boolean empty) {
                    updateSizeCell(item, empty);
                }
            };
        }
    }

    /**
     * Its constant name is the property name given to the size column's value factory.
     */
    private enum FileProperty {
        size
    }
}
