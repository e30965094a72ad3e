/*
 * Wraps one ListView of categories in a grid pane whose single row and column grow to fill the
 * space. The ListView builds each cell as a CategoryListCell, which asks a CategoryCellFactory for
 * a Pane per category; the default factory shows only the name. Each cell records itself in a
 * category-to-cell map whenever its item changes, so getCell can find the cell now showing a
 * category. Subclasses swap the rendering by passing a new factory to setCellFactory.
 */
package com.ralvotec.ui;

import com.ralvotec.model.Category;

import java.util.HashMap;
import java.util.Map;

import javafx.beans.property.SimpleStringProperty;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;

public class CategoryList extends GridPane {

    private final ListView<Category> listView = new ListView<>();
    private final CategoryCellFactory cellFactory;

    /**
     * Kept current by CategoryListCell.updateCell and keyed by Category equality; a category that
     * no cell currently shows has no entry, so getCell returns null for it.
     */
    private final Map<Category, ListCell<Category>> cellsByItem = new HashMap<>();

    public CategoryList() {
        this(new DefaultCategoryCellFactory());
    }
    public CategoryList(CategoryCellFactory cellFactory) {
        this.cellFactory = cellFactory;
        listView.getStyleClass().add("categories-list");
        listView.setCellFactory(view -> new CategoryListCell(cellFactory));
        add(listView, 0, 0);
        getRowConstraints().add(ConstraintsFactory.createGrowRowConstraints());
        getColumnConstraints().add(ConstraintsFactory.createGrowColumnConstraints());
    }

    /**
     * Only cells the ListView creates after this call use the new factory; the field returned by
     * getCellFactory keeps the constructor's value.
     */
    public void setCellFactory(CategoryCellFactory cellFactory) {
        listView.setCellFactory(view -> new CategoryListCell(cellFactory));
    }

    public CategoryCellFactory getCellFactory() {
        return cellFactory;
    }

    public ListView<Category> getListView() {
        return listView;
    }

    public ListCell<Category> getCell(final Category item){
        return cellsByItem.get(item);
    }

    @FunctionalInterface
    public interface CategoryCellFactory {
        Pane createCell(Category category);
    }

    private static class DefaultCategoryCellFactory implements CategoryCellFactory {
        @Override
        public Pane createCell(Category category) {
            return new CategoryCell(category);
        }
    }

    private static class CategoryCell extends GridPane {

        private final Label nameLabel = new Label();

        public CategoryCell(final Category category) {
            // The property holds the name as read here, so a later name change on the category
            // does not reach the label.
            nameLabel.textProperty().bind(new SimpleStringProperty(category.getName()));
            add(nameLabel, 0, 0);

            getColumnConstraints().addAll(ConstraintsFactory.createGrowColumnConstraints());
        }
    }

    private class CategoryListCell extends ListCell<Category> {

        private final CategoryCellFactory cellFactory;

        public CategoryListCell(CategoryCellFactory cellFactory) {
            this.cellFactory = cellFactory;
        }

        public void updateCell(final Category item, boolean empty) {
            super.updateItem(item, empty);
            setGraphic(null);
            // ListView reuses cells for other items, so this cell's old mapping is removed first;
            // otherwise the previous category would still map to a cell now showing something
            // else.
            cellsByItem.values().remove(this);
            if(item != null) {
                // If two cells show equal categories, the later put wins and the earlier cell is
                // no longer reachable through getCell.
                cellsByItem.put(item, this);
                setGraphic(cellFactory.createCell(item));
            }
        }

        @Override public void updateItem(Category item, boolean empty) {
            updateCell(item, empty);
        }
    }
}
