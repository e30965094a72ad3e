/*
 * Shows category backup files in a tree table with a hidden root, a checkbox column, and name,
 * category, type, size and location columns. The full list lives in files and filteredFiles holds
 * the subset for display. applyFilter hands both lists and the table to a CategoryFilterTask that
 * runs on a background daemon thread, and any task still held is stopped first. Rows are added as
 * TreeItems under the root that clear() builds, and the constructor calls clear(). A sort-order
 * listener keeps the last sort column in place by flipping its direction instead of letting the
 * table drop it.
 */
package com.ralvotec.ui;

import com.ralvotec.model.CategoryBackupSetFile;
import javafx.scene.control.skin.TreeTableViewSkin;

import java.nio.file.Paths;
import java.util.List;

import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.beans.property.SimpleStringProperty;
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

public final class CategoryFilesPane extends GridPane {

   /**
    * showRoot is false and the root holds a blank CategoryBackupSetFile, so only the root's
    * children appear as rows.
    */
   private final TreeTableView<CategoryBackupSetFile> filesTable = new TreeTableView<>();
   private final TreeTableColumn<CategoryBackupSetFile, Boolean> selectedColumn = new TreeTableColumn<>();
   private final TreeTableColumn<CategoryBackupSetFile, String> nameColumn = new TreeTableColumn<>();
   private final TreeTableColumn<CategoryBackupSetFile, String> categoryColumn = new TreeTableColumn<>();
   private final TreeTableColumn<CategoryBackupSetFile, String> typeColumn = new TreeTableColumn<>();
   private final TreeTableColumn<CategoryBackupSetFile, Long> sizeColumn = new TreeTableColumn<>();
   private final TreeTableColumn<CategoryBackupSetFile, String> locationColumn = new TreeTableColumn<>();
   private final Label placeholderLabel = new Label();
   /**
    * Unfiltered list replaced by setFiles; getFiles returns this live list itself.
    */
   private final ObservableList<CategoryBackupSetFile> files = FXCollections.observableArrayList();
   /**
    * setFiles resets this list to the full list, and each filter task receives it together with
    * files.
    */
   private final ObservableList<CategoryBackupSetFile> filteredFiles = FXCollections.observableArrayList();
   private String filterText = "";
   /**
    * The most recently started filter task, or null before the first applyFilter call.
    */
   private CategoryFilterTask filterTask;
   /**
    * Set just before the listener re-adds a column it removed, so the addition that follows is
    * recognised as the listener's own.
    */
   private TreeTableColumn pendingSortColumn;
   /**
    * Armed once that re-add has been seen; the next addition then keeps its current sort type
    * instead of being reset to ascending.
    */
   private boolean skipNextSort;

   public CategoryFilesPane() {
      StyleClasses.styleSectionGrid(getStyleClass());
      StyleClasses.addBaseStyle(placeholderLabel.getStyleClass());
      placeholderLabel.textProperty().bind(new SimpleStringProperty("No files in this category."));

      filesTable.setId("local-explorer-categories-files-table");
      filesTable.setShowRoot(false);
      filesTable.setEditable(true);
      filesTable.setPlaceholder(placeholderLabel);
      filesTable.setSkin(new FilesTableSkin(filesTable));

      add(filesTable, 0, 0);

      getRowConstraints().addAll(ConstraintsFactory.createGrowRowConstraints());
      getColumnConstraints().add(ConstraintsFactory.createGrowColumnConstraints());

      // clear() creates the first root here, which addItems requires.
      initColumns();
      clear();
   }

   private void initColumns() {
      nameColumn.textProperty().bind(new SimpleStringProperty("Name"));
      categoryColumn.textProperty().bind(new SimpleStringProperty("Category"));
      typeColumn.textProperty().bind(new SimpleStringProperty("Type"));
      sizeColumn.textProperty().bind(new SimpleStringProperty("Size"));
      locationColumn.textProperty().bind(new SimpleStringProperty("Location"));

      selectedColumn.setCellFactory(column -> new FileCheckBoxCell());
      // Hands the cell the model's own selected property, so ticking a checkbox writes back to the
      // file object; this needs both the table and the column to be editable.
      selectedColumn.setCellValueFactory(cellData -> cellData.getValue().getValue().selectedProperty());
      // The path must have a file-name part: /docs/a.txt shows a.txt, while for a root path
      // getFileName returns null.
      nameColumn.setCellValueFactory(cellData -> new ReadOnlyStringWrapper(Paths.get(cellData.getValue().getValue().getPath()).getFileName().toString()));
      categoryColumn.setCellValueFactory(cellData -> new ReadOnlyStringWrapper(cellData.getValue().getValue().getCategoryName()));
      typeColumn.setCellValueFactory(cellData -> new ReadOnlyStringWrapper(FileExtensions.INSTANCE.describeFile(cellData.getValue().getValue().getPath())));
      // TreeItemPropertyValueFactory looks up a property or getter named "size" on each item by
      // reflection, and FileColumnKey supplies that name.
      sizeColumn.setCellValueFactory(new TreeItemPropertyValueFactory(FileColumnKey.size.toString()));
      sizeColumn.setCellFactory(new FileSizeCellFactory());
      // Location is the parent directory, so /docs/a.txt shows /docs; a single-element path has no
      // parent.
      locationColumn.setCellValueFactory(cellData -> new ReadOnlyStringWrapper(Paths.get(cellData.getValue().getValue().getPath()).getParent().toString()));

      selectedColumn.setId("local-explorer-categories-selected-column");
      nameColumn.setId("local-explorer-categories-name-column");
      categoryColumn.setId("local-explorer-categories-category-column");
      typeColumn.setId("local-explorer-categories-type-column");
      sizeColumn.setId("local-explorer-categories-size-column");
      locationColumn.setId("local-explorer-categories-location-column");

      selectedColumn.setResizable(false);
      selectedColumn.setEditable(true);
      nameColumn.setEditable(false);
      categoryColumn.setEditable(false);
      typeColumn.setEditable(false);
      sizeColumn.setEditable(false);
      locationColumn.setEditable(false);

      initSorting();
      disableReordering();

      selectedColumn.setPrefWidth(44.0);
      nameColumn.setPrefWidth(100.0);
      categoryColumn.setPrefWidth(100.0);
      typeColumn.setPrefWidth(100.0);
      sizeColumn.setPrefWidth(100.0);
      locationColumn.setPrefWidth(170.0);

      // Clearing first and then adding in this order fixes the column layout, which users cannot
      // change because reordering is disabled.
      filesTable.getColumns().clear();
      filesTable.getColumns().add(selectedColumn);
      filesTable.getColumns().add(nameColumn);
      filesTable.getColumns().add(categoryColumn);
      filesTable.getColumns().add(typeColumn);
      filesTable.getColumns().add(sizeColumn);
      filesTable.getColumns().add(locationColumn);
   }

   private void initSorting() {
      selectedColumn.setSortable(false);
      nameColumn.setSortable(true);
      categoryColumn.setSortable(true);
      typeColumn.setSortable(true);
      sizeColumn.setSortable(true);
      locationColumn.setSortable(false);
      // When a header click removes the only sort column, the listener flips that column's
      // direction and puts it back, so the table never ends up unsorted through clicks.
      filesTable.getSortOrder().addListener(new ListChangeListener<TreeTableColumn<CategoryBackupSetFile, ?>>() {
         @Override
         public void onChanged(ListChangeListener.Change<? extends TreeTableColumn<CategoryBackupSetFile, ?>> change) {
            while (change.next()) {
               // the last sort column is never dropped: it is re-added with the order reversed
               if (change.wasRemoved() && change.getList().isEmpty()) {
                  // The first removed column is the one restored; for example, Size sorted
                  // descending is dropped, switched to ascending and re-added.
                  TreeTableColumn<CategoryBackupSetFile, ?> column = change.getRemoved().iterator().next();
                  column.setSortType(column.getSortType() == TreeTableColumn.SortType.DESCENDING ? TreeTableColumn.SortType.ASCENDING : TreeTableColumn.SortType.DESCENDING);
                  pendingSortColumn = column;
                  // This add fires a nested change on the same listener before the current call
                  // returns, and pendingSortColumn lets that nested call recognise it.
                  filesTable.getSortOrder().add(column);
               }
               // a newly chosen column starts ascending, except for the additions caused by the re-add above
               if (change.wasAdded()) {
                  TreeTableColumn<CategoryBackupSetFile, ?> column = change.getAddedSubList().iterator().next();
                  if (pendingSortColumn != null) {
                     pendingSortColumn = null;
                     skipNextSort = true;
                     // Returning leaves onChanged entirely, so later sub-changes in the same batch
                     // are not examined.
                     return;
                  }
                  if (skipNextSort) {
                     skipNextSort = false;
                     return;
                  }
                  // Any other addition, such as choosing a column that was not sorted, starts
                  // ascending.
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
    * Relies on the root that clear() always installs; the items are appended after any existing
    * rows.
    */
   public void addItems(List<TreeItem<CategoryBackupSetFile>> items) {
      filesTable.getRoot().getChildren().addAll(items);
   }

   public List<CategoryBackupSetFile> getFiles() {
      return files;
   }

   /**
    * uiController is used only to defer the default sort until the pane is shown.
    */
   public void setFiles(List<CategoryBackupSetFile> files, ScreenHost uiController) {
      this.files.setAll(files);
      filteredFiles.setAll(files);
      uiController.runOnShow(() -> {
         // Only an empty sort order is filled in, so a sort the user already chose survives a new
         // file list; this add passes through the sort listener like any other.
         if (filesTable.getSortOrder().isEmpty()) {
            categoryColumn.setSortType(TreeTableColumn.SortType.ASCENDING);
            filesTable.getSortOrder().add(categoryColumn);
         }
      });
   }

   public void applyFilter(String filterNeedle, ScreenHost uiController) {
      filterText = filterNeedle;
      startFilter(uiController);
   }

   /**
    * If a previous task exists, stop() and await() are called on it from the calling thread before
    * the replacement is built with the current filterText.
    */
   private void startFilter(ScreenHost uiController) {
      if (filterTask != null) {
         filterTask.stop();
         filterTask.await();
      }
      filterTask = new CategoryFilterTask(uiController, filesTable, files, filteredFiles, filterText);
      Thread thread = new Thread(filterTask, "Apply Filter");
      // Because this is a daemon thread, a filter still running at exit does not keep the JVM
      // alive.
      thread.setDaemon(true);
      thread.start();
   }

   public void clear() {
      // The root is null only on the first call, which comes from the constructor.
      if (filesTable.getRoot() != null) {
         filesTable.getSelectionModel().clearSelection();
         // Selection is cleared before the old tree is torn down, and then a fresh root replaces
         // it.
         ConstraintsFactory.clearTree(filesTable.getRoot());
      }
      TreeItem<CategoryBackupSetFile> root = new TreeItem<>(new CategoryBackupSetFile());
      // The root is expanded so that children added later show up as rows.
      root.setExpanded(true);
      filesTable.setRoot(root);
   }

   private class FileSizeCellFactory implements Callback<TreeTableColumn<CategoryBackupSetFile, Long>, TreeTableCell<CategoryBackupSetFile, Long>> {

      @Override
      public TreeTableCell<CategoryBackupSetFile, Long> call(TreeTableColumn<CategoryBackupSetFile, Long> param) {
         return new TreeTableCell<CategoryBackupSetFile, Long>() {
            protected void updateSize(Long item, boolean empty) {
               super.updateItem(item, empty);

               // Cells are reused, so text and tooltip are reset on every update; a null size or
               // an empty row leaves the cell blank.
               setText(null);
               setTooltip(null);

               if (item != null && !empty) {
                  setText(SizeFormatter.format(item));
                  setTooltip(null);
               }
            }

            @Override
            protected void updateItem(Long item, boolean empty) {
               updateSize(item, empty);
            }
         };
      }
   }

   private enum FileColumnKey {size}

   private static class FilesTableSkin extends TreeTableViewSkin<CategoryBackupSetFile> {

      public FilesTableSkin(TreeTableView<CategoryBackupSetFile> treeTableView) {
         super(treeTableView);
      }

      protected void resizeColumnToFitContent(TreeTableColumn<CategoryBackupSetFile, ?> tc, int maxRows) {
      }
   }

   public static class FileCheckBoxCell extends CheckBoxTreeTableCell<CategoryBackupSetFile, Boolean> {

      public void updateFileState(Boolean item, boolean empty) {
         super.updateItem(item, empty);
         // The contains check stops the style class from being added again each time a reused cell
         // is updated.
         if (getGraphic() != null && !getGraphic().getStyleClass().contains("restore-file-browser-file")) {
            getGraphic().getStyleClass().add("restore-file-browser-file");
         }
      }

      @Override
      public void updateItem(Boolean item, boolean empty) {
         updateFileState(item, empty);
      }
   }
}
