/*
 * A multiple-selection model for tree items that never holds a selection: each query reports
 * nothing selected, and each select or clear call does nothing. Because selection state is never
 * stored, calls in any order leave the model the same.
 */
package com.ralvotec.ui;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.MultipleSelectionModel;
import javafx.scene.control.TreeItem;

public class TreeSelectionModel<T> extends MultipleSelectionModel<TreeItem<T>> {

    @Override
    public ObservableList<Integer> getSelectedIndices() {
        // An unmodifiable empty list, so no index can ever be added and listeners never see a
        // change.
        return FXCollections.emptyObservableList();
    }

    @Override
    public ObservableList<TreeItem<T>> getSelectedItems() {
        return FXCollections.emptyObservableList();
    }

    @Override
    public void selectIndices(int index, int... indices) {
    }

    @Override
    public void selectAll() {
    }

    @Override
    public void selectFirst() {
    }

    @Override
    public void selectLast() {
    }

    @Override
    public void clearAndSelect(int index) {
    }

    @Override
    public void select(int index) {
    }

    @Override
    public void select(TreeItem<T> item) {
    }

    @Override
    public void clearSelection(int index) {
    }

    @Override
    public void clearSelection() {
    }

    @Override
    public boolean isSelected(int index) {
        // Agrees with the empty index list: no index counts as selected.
        return false;
    }

    @Override
    public boolean isEmpty() {
        // Always true, matching the empty selected indices and items.
        return true;
    }

    @Override
    public void selectPrevious() {
    }

    @Override
    public void selectNext() {
    }
}
