/*
 * Specializes the list drag controller for categories, using a snapshot of the dragged category's
 * cell in the source list as the drag image shown while dragging.
 */
package com.ralvotec.ui;

import com.ralvotec.model.Category;

import javafx.scene.SnapshotParameters;
import javafx.scene.image.Image;

public class CategoryDragController extends ListDragController<Category> {

    private final CategoryList sourceList;

    public CategoryDragController(CategoryList sourceList, CategoryList targetList) {
        super(sourceList.getListView(), targetList.getListView());
        this.sourceList = sourceList;
    }

    /** {@inheritDoc} */
    @Override
    protected Image createDragImage(Category draggedItem) {
        // With no cell there is nothing to snapshot, and returning null makes the base controller
        // keep its default drag view.
        if(sourceList.getCell(draggedItem) == null) {
            return null;
        }
        return sourceList.getCell(draggedItem).snapshot(new SnapshotParameters(), null);
    }
}
