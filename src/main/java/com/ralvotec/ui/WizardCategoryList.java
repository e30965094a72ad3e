/*
 * Shows a scrollable, vertically wrapping list of checkable categories and tracks which ones are
 * checked. Each CategoryItem adds or removes its definition in the shared selectedDefinitions list
 * as its checkbox changes. Disabling the whole list unchecks every item, which empties that list
 * through the same listeners. setCategories replaces all items and resets the selection.
 */
package com.ralvotec.ui;

import java.util.ArrayList;
import java.util.List;

import javafx.geometry.Orientation;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.HBox;

public class WizardCategoryList extends ScrollPane {

    private final FlowPane flowPane;
    private final List<CategoryDefinition> selectedDefinitions;

    public WizardCategoryList() {
        flowPane = new FlowPane();
        selectedDefinitions = new ArrayList<>();
        setContent(flowPane);
        setId("wizard-categories-list");
        setFitToHeight(true);
        // Wrapping at the pane's height makes the vertical flow fill a column, then start a new
        // one to the right.
        flowPane.prefWrapLengthProperty().bind(heightProperty());
        flowPane.setOrientation(Orientation.VERTICAL);
        disabledProperty().addListener((obs, ov, nv) -> {
            if(nv) {
                // The cast holds because only setCategories adds children to the private flow
                // pane, and it adds only CategoryItem nodes.
                flowPane.getChildren().forEach(node -> ((CategoryItem)node).uncheck());
            }
        });
    }

    public void setCategories(List<CategoryDefinition> categoryDefinitions) {
        // Cleared by hand because the old items are dropped without being unchecked, so their
        // listeners never fire.
        selectedDefinitions.clear();
        flowPane.getChildren().clear();
        categoryDefinitions.stream().forEach(categoryDefinition ->
            flowPane.getChildren().add(new CategoryItem(categoryDefinition)));
    }

    public List<CategoryDefinition> getSelectedDefinitions() {
        // Returns the live list rather than a copy, so callers see later check changes.
        return selectedDefinitions;
    }

    private class CategoryItem extends HBox {

        private final CheckBox checkBox;
        private final Label nameLabel;

        public CategoryItem(CategoryDefinition categoryDefinition) {

            this.checkBox = new CheckBox();
            this.nameLabel = new Label();

            getChildren().addAll(checkBox, nameLabel);

            nameLabel.setText(categoryDefinition.getName());

            getStyleClass().add("wizard-category-item");
            StyleClasses.addCheckBoxStyle(checkBox.getStyleClass());
            StyleClasses.addItemLabelStyle(nameLabel.getStyleClass());

            // Runs only on a real change, so each check adds the definition once and each uncheck
            // removes one equal entry.
            checkBox.selectedProperty().addListener((observable, oldValue, newValue) -> {
                if(newValue) {
                    selectedDefinitions.add(categoryDefinition);
                }
                else {
                    selectedDefinitions.remove(categoryDefinition);
                }
            });
        }

        /**
         * Unchecking a box that is already unchecked fires no change, so only checked items touch
         * the selection list.
         */
        private void uncheck() {
            checkBox.setSelected(false);
        }
    }
}
