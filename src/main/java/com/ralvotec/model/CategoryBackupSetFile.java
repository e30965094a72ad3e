/*
 * One file in a category's backup set, with an observable selection flag that JavaFX controls such
 * as a check box can bind to. Path, category name and size are fixed at construction. Only the
 * selection changes, either through setSelected or through the property itself. Both routes write
 * the same BooleanProperty, so bound listeners fire either way.
 */
package com.ralvotec.model;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;

public class CategoryBackupSetFile {

    private final String path;
    private final String categoryName;
    private final long size;
    private final BooleanProperty selected;

    /**
     * The no-argument form gives a null path and category, size zero and an unselected state.
     */
    public CategoryBackupSetFile() {
        this(null, null, 0, false);
    }

    public CategoryBackupSetFile(String path, String categoryName, long size, boolean selected) {
        this.path = path;
        this.categoryName = categoryName;
        this.size = size;
        this.selected = new SimpleBooleanProperty(selected);
    }

    public String getPath() {
        return path;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public long getSize() {
        return size;
    }

    public BooleanProperty selectedProperty() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected.set(selected);
    }
}
