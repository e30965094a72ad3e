/*
 * Replaces the CategoryList cells with rows showing a category name and a Remove button. A button
 * is visible only while the shared deny flag is false and the category name starts with " * "; the
 * flag can follow an outside property through bindDenyRemoveCategoryButton. Clicking a button
 * passes that row's category to the registered remove handler, if one is set.
 */
package com.ralvotec.ui;

import com.ralvotec.model.Category;

import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;

public class RemovableCategoryList extends CategoryList {

    /**
     * One flag shared by every cell, so changing it shows or hides all Remove buttons at once.
     */
    private BooleanProperty denyRemoveCategoryButton = new SimpleBooleanProperty();

    private CategoryRemoveHandler removeHandler;

    public RemovableCategoryList() {

        setCellFactory(category -> new RemovableCategoryCell(category, denyRemoveCategoryButton));
    }

    public void bindDenyRemoveCategoryButton(final BooleanProperty denyRemoveCategoryButtonProperty) {
        // Releases any earlier binding before following the new property; while bound, the flag
        // cannot be set directly.
        denyRemoveCategoryButton.unbind();

        denyRemoveCategoryButton.bind(denyRemoveCategoryButtonProperty);
    }

    public void setRemoveHandler(CategoryRemoveHandler removeHandler) {
        this.removeHandler = removeHandler;
    }

    @FunctionalInterface
    public interface CategoryRemoveHandler {
        void onRemove(Category category);
    }

    private class RemovableCategoryCell extends GridPane {

        private final Label nameLabel = new Label();
        private final Pane removeBox;
        private final Button removeButton = new Button();

        public RemovableCategoryCell(final Category category, BooleanProperty denyRemoveCategoryButton) {
            nameLabel.setId(category.getCssClass());
            nameLabel.textProperty().bind(new SimpleStringProperty(category.getName()));
            add(nameLabel, 0, 0);


            removeButton.textProperty().bind(new SimpleStringProperty("Remove"));
            StyleClasses.applyDefaultStyle(removeButton.getStyleClass());
            removeButton.getStyleClass().add("transparent-background-control");
            removeButton.getStyleClass().add("small-size-button");

            removeBox = new Pane(removeButton);
            add(removeBox, 1, 0);
            // Only one constraint is added, so only column 0, the name, grows and the button
            // column keeps its preferred width.
            getColumnConstraints().addAll(ConstraintsFactory.createGrowColumnConstraints());

            // Only custom categories can be removed
            removeButton.visibleProperty().bind(new BooleanBinding() {
                {
                    // Makes visibility recompute when the flag changes; the category name is not
                    // observed, only read on each recompute.
                    bind(denyRemoveCategoryButton);
                }

                @Override
                protected boolean computeValue() {
                    // For example, " * Work" with the flag false shows the button, while "Work",
                    // or any name while the flag is true, hides it.
                    return !denyRemoveCategoryButton.get() &&
                            category.getName().startsWith(" * ");
                }
            });
            removeButton.setOnAction(event -> {
                // With no handler set, clicking does nothing.
                if(removeHandler != null) removeHandler.onRemove(category);
            });
        }
    }
}
