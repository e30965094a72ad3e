/*
 * Shows the contents of one selected local folder in a tree table with a checkbox column, a name
 * column and a size column, and above it an optional bar with a toggle for including new contents.
 * setSelectedItem rebuilds the table root from the given tree item's direct children. It also
 * binds the toggle both ways to that folder's include-new-contents value, first unbinding the
 * folder it was bound to before. Each checkbox cell binds to its row's LocalRoot selected and
 * indeterminate properties. In marketing mode the bar is left out and the table takes the only
 * grid row.
 */
package com.ralvotec.ui;

import static com.ralvotec.ui.ConstraintsFactory.*;

import com.ralvotec.model.LocalRoot;

import java.util.Arrays;

import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeTableCell;
import javafx.scene.control.TreeTableColumn;
import javafx.scene.control.TreeTableView;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import util.size.SizeFormatter;

/**
 * File explorer for local computer files.
 */
public class LocalFileExplorer extends GridPane {

    /**
     * The table's root is hidden, so only the children of the selected folder appear as rows.
     */
    private final TreeTableView<LocalRoot> fileTable;
    private final TreeTableColumn<LocalRoot, LocalRoot> selectionColumn;
    private final TreeTableColumn<LocalRoot, String> nameColumn;
    private final TreeTableColumn<LocalRoot, String> sizeColumn;
    private final Label placeholderLabel;
    private final SliderToggleButton includeToggle;
    private final Label includeLabel;
    private final GridPane includeBar;

    /**
     * Remembers the folder property the toggle is bound to, so it can be unbound when another item
     * is selected. It is null while the toggle is bound to nothing.
     */
    private DoubleProperty includeNewContentsProperty;
    /**
     * Compared by identity in setSelectedItem to skip reselecting the same item.
     */
    private TreeItem<LocalRoot> currentItem = null;

    public LocalFileExplorer(boolean marketingMode) {
        this.fileTable = new TreeTableView<>();
        this.selectionColumn = new TreeTableColumn<>();
        this.nameColumn =  new TreeTableColumn<>();
        this.sizeColumn = new TreeTableColumn<>();
        this.placeholderLabel = new Label();

        this.includeToggle = new SliderToggleButton();
        this.includeLabel = new Label();
        this.includeBar = new GridPane();

        includeLabel.textProperty().bind(new SimpleStringProperty("Include new Files and Folders when they are created"));

        StyleClasses.applyExplorerPaneStyle(getStyleClass());
        StyleClasses.applyExplorerPaneStyle(includeBar.getStyleClass());
        StyleClasses.applyExplorerLabelStyle(includeLabel.getStyleClass());
        StyleClasses.applyExplorerLabelStyle(placeholderLabel.getStyleClass());

        // Column 1 is left empty. With the grow constraint below it, that column pushes the toggle
        // in column 2 to the right edge while the label keeps a fixed column.
        includeBar.add(includeLabel, 0, 0);
        includeBar.add(includeToggle, 2, 0);
        includeBar.getColumnConstraints().addAll(
                createFixedColumnConstraints(),
                createGrowColumnConstraints(),
                createRightAlignedColumnConstraints()
        );

        fileTable.setId("local-explorer-files-table");
        fileTable.setShowRoot(false);
        // The table must be editable, because each checkbox cell disables its checkbox unless the
        // table, the column and the cell are all editable.
        fileTable.setEditable(true);
        fileTable.setPlaceholder(placeholderLabel);

        // add the include bar unless in marketing mode
        if (!marketingMode) {
            add(includeBar, 0, 0);
        }
        // Marketing mode places the table in row 0 with a single growing row. Otherwise the bar
        // takes fixed row 0 and the table fills growing row 1.
        add(fileTable, 0, marketingMode ? 0 : 1);
        getRowConstraints().addAll(marketingMode ? Arrays.asList(createGrowRowConstraints()) : Arrays.asList(createFixedRowConstraints(), createGrowRowConstraints()));
        getColumnConstraints().add(createGrowColumnConstraints());
        configureColumns();
    }

    public void enableIncludeBar() {
        includeBar.setDisable(false);
    }

    public void disableIncludeBar() {
        includeBar.setDisable(true);
    }

    private void configureColumns() {
        nameColumn.textProperty().bind(new SimpleStringProperty("Name"));
        sizeColumn.textProperty().bind(new SimpleStringProperty("Size"));

        selectionColumn.setCellFactory(column -> new CheckBoxTreeTableCell2());
        // The cell value is the LocalRoot itself rather than a boolean, so the cell can bind to
        // that object's selection properties.
        selectionColumn.setCellValueFactory(param -> new SimpleObjectProperty<>(param.getValue().getValue()));

        // An empty path shows an empty name. A drive shows its whole path. Any other entry shows
        // only its file-name part, so a path ending in docs/a.txt is listed as a.txt.
        nameColumn.setCellValueFactory(param -> new ReadOnlyStringWrapper(
                param.getValue().getValue().getPath() == null
                        ? ""
                        : param.getValue().getValue().isDrive()
                        ? param.getValue().getValue().getPath().toString()
                        : param.getValue().getValue().getPath().getFileName().toString()));

        // Only files show a formatted size. Folders and drives get an empty cell.
        sizeColumn.setCellValueFactory(param -> new ReadOnlyStringWrapper(
                param.getValue().getValue().getFile()
                        ? SizeFormatter.format(param.getValue().getValue().getSize())
                        : ""
        ));

        // set ids
        selectionColumn.setId("local-explorer-selected-column");
        nameColumn.setId("local-explorer-name-column");
        sizeColumn.setId("local-explorer-size-column");

        // define properties
        selectionColumn.setResizable(false);
        // Only the selection column takes edits. This is one of the three editable flags the
        // checkbox cell requires.
        selectionColumn.setEditable(true);
        nameColumn.setEditable(false);
        sizeColumn.setEditable(false);

        selectionColumn.setSortable(false);
        nameColumn.setSortable(false);
        sizeColumn.setSortable(false);

        // column sizes
        selectionColumn.setPrefWidth(44);
        nameColumn.setPrefWidth(212);
        sizeColumn.setPrefWidth(100);

        // Clearing first means the table ends up with exactly these three columns in this order.
        fileTable.getColumns().clear();
        fileTable.getColumns().add(selectionColumn);
        fileTable.getColumns().add(nameColumn);
        fileTable.getColumns().add(sizeColumn);
    }

    /**
     * Does nothing when the same TreeItem instance is passed again, which keeps the current
     * bindings in place.
     */
    public void setSelectedItem(TreeItem<LocalRoot> localTreeItem) {
        if (currentItem == localTreeItem) {
            return;
        }
        currentItem = localTreeItem;
        LocalRoot selectedFolder = currentItem.getValue();
        // The include toggle applies only to folders, so it is hidden when a file is selected.
        includeBar.setVisible(!selectedFolder.getFile());
        // Drops the earlier placeholder binding before binding the text for this item. The
        // placeholder appears whenever the table has no rows, either for a file or for an empty
        // folder.
        placeholderLabel.textProperty().unbind();
        placeholderLabel.textProperty().bind(
                selectedFolder.getFile()
                        ? new SimpleStringProperty("Selected item is a file.")
                        : new SimpleStringProperty("Selected folder is empty.")
        );

        // Unbinding first keeps the toggle from writing into the previously selected folder.
        if (includeNewContentsProperty != null) {
            includeToggle.valueProperty().unbindBidirectional(includeNewContentsProperty);
            includeNewContentsProperty = null;
        }

        if (selectedFolder != null && !selectedFolder.getFile()) {
            TreeItem<LocalRoot> root = new TreeItem<>(selectedFolder);
            fileTable.setRoot(root);
            root.setExpanded(true);
            // Only direct children are listed. Each child's value is wrapped in a new TreeItem, so
            // the source tree's items are not placed into this table.
            currentItem.getChildren().forEach(child -> root.getChildren().add(new TreeItem<>(child.getValue())));
            includeNewContentsProperty = selectedFolder.includeNewContentsProperty();
            // After this two-way bind, moving the toggle updates the folder's value, and changes
            // to the folder's value move the toggle.
            includeToggle.valueProperty().bindBidirectional(includeNewContentsProperty);
        }
        else {
            // A selected file leaves the table without rows, so the "Selected item is a file."
            // placeholder shows.
            clear();
        }
    }

    /**
     * Does nothing when no root is set. In that case currentItem also keeps its value.
     */
    public void clear() {
        if (fileTable.getRoot() != null) {
            // Selection is cleared before the root is removed, so no selected row refers to items
            // that are leaving.
            fileTable.getSelectionModel().clearSelection();
            clearTree(fileTable.getRoot());
            fileTable.setRoot(null);
            currentItem =  null;
        }
    }

    /**
     * Cell for the selection column. It shows a checkbox and a label in an HBox, and binds the
     * checkbox both ways to the row's LocalRoot selection state.
     */
    public static class CheckBoxTreeTableCell2 extends TreeTableCell<LocalRoot, LocalRoot> {

        private final HBox cellBox;
        private final CheckBox selectionBox;
        private final Label itemLabel;

        /**
         * Keeps the properties the checkbox is bound to, so they can be unbound when the recycled
         * cell receives another item.
         */
        private BooleanProperty selectedProperty;
        private BooleanProperty indeterminateProperty;

        public CheckBoxTreeTableCell2() {
            this.cellBox = new HBox();
            this.selectionBox = new CheckBox();
            this.itemLabel = new Label();

            getStyleClass().add("check-box-tree-table-cell");
            // The cell shows no graphic until updateItem gives it a non-empty item.
            setGraphic(null);

            cellBox.getChildren().addAll(selectionBox, itemLabel);
        }

        @Override
        public void updateItem(LocalRoot item, boolean empty) {
            // The superclass call must come first so the cell's item and empty state are current
            // before the graphic is chosen.
            super.updateItem(item, empty);

            if (!empty && item != null) {
                StyleClasses.applyLocalRootStyle(item, itemLabel.getStyleClass());

                // Cells are reused across rows. Without unbinding, the checkbox would keep driving
                // the previous row's LocalRoot as well as the new one.
                if (selectedProperty != null) {
                    selectionBox.selectedProperty().unbindBidirectional(selectedProperty);
                }
                if (indeterminateProperty != null) {
                    selectionBox.indeterminateProperty().unbindBidirectional(indeterminateProperty);
                }

                selectedProperty = item.selectedProperty();
                indeterminateProperty = item.indeterminateProperty();

                selectionBox.selectedProperty().bindBidirectional(selectedProperty);
                selectionBox.indeterminateProperty().bindBidirectional(indeterminateProperty);
                // The checkbox is disabled unless the table, this column and this cell are all
                // editable. For example, making the column non-editable greys out every checkbox.
                selectionBox.disableProperty().bind(Bindings.not(getTreeTableView().editableProperty().and(getTableColumn().editableProperty()).and(editableProperty())));

                setGraphic(cellBox);
            }
            else {
                // Empty or null rows show neither text nor checkbox.
                setText(null);
                setGraphic(null);
            }
        }
    }
}
