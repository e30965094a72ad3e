/*
 * shows each category as a card with an icon, name, size, file count and an edit button. The
 * list's cell factory builds one CategoryCard per category, and each card's button passes its own
 * category to the EditHandler set on the list. The handler is read at click time, so it can be set
 * or replaced after the cards exist.
 */
package com.ralvotec.ui;

import com.ralvotec.model.Category;

import javafx.beans.property.SimpleStringProperty;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import util.size.SizeFormatter;

public class CategoryListPane extends CategoryList {
    /**
     * null until setEditHandler is called; clicks made while it is null do nothing.
     */
    private EditHandler editHandler;

    public CategoryListPane() {
        super();
        setCellFactory(category -> new CategoryCard(category));
    }

    public void setEditHandler(EditHandler editHandler) {
        this.editHandler = editHandler;
    }

    /**
     * called with the card's own category when that card's View/Edit button is pressed.
     */
    @FunctionalInterface
    public interface EditHandler {
        void onEdit(Category category);
    }

    private class CategoryCard extends GridPane {
        private final Label iconLabel = new Label();
        private final HBox iconBox = new HBox(iconLabel);

        private final Label categoryNameLabel = new Label();
        private final Label sizeLabel = new Label();
        private final Label separatorLabel = new Label();
        private final Label filesLabel = new Label();
        private final Button editButton = new Button();
        private final Pane editPane;
        private final GridPane cardGrid = new GridPane();

        public CategoryCard(Category category) {
            // a category with a null CSS class gets the id category-user-defined instead.
            iconLabel.setId(category.getCssClass() == null ? "category-user-defined" : category.getCssClass());
            iconBox.setAlignment(Pos.TOP_LEFT);

            // each text is bound to a property made here and kept nowhere else, so the card shows
            // the category as it was when the card was built.
            categoryNameLabel.textProperty().bind(new SimpleStringProperty(category.getName()));
            sizeLabel.textProperty().bind(new SimpleStringProperty(SizeFormatter.format(category.getSize())));
            separatorLabel.textProperty().bind(new SimpleStringProperty("|"));
            // a category with 12 files reads 12 files.
            filesLabel.textProperty().bind(new SimpleStringProperty(String.valueOf(category.getFiles())).concat(" files"));
            editButton.textProperty().bind(new SimpleStringProperty("View/Edit"));

            cardGrid.getStyleClass().add("horizontal-grid-class");
            getStyleClass().add("vertical-grid-class");
            StyleClasses.applyButtonStyle(editButton.getStyleClass());
            editButton.getStyleClass().add("transparent-background-control");
            editButton.getStyleClass().add("small-size-button");

            editPane = new Pane(editButton);
            // the icon spans column 0 over both rows, and the name spans columns 1 to 5 on the top
            // row; size, separator, file count and edit pane sit on the row below.
            cardGrid.add(iconBox, 0, 0, 1, 2);
            cardGrid.add(categoryNameLabel, 1, 0, 5, 1);
            cardGrid.add(sizeLabel, 1, 1);
            cardGrid.add(separatorLabel, 2, 1);
            cardGrid.add(filesLabel, 3, 1);
            cardGrid.add(editPane, 5, 1);
            // six constraints, one per column; only column 4 grows, and it holds nothing, so it
            // pushes the edit pane in column 5 to the right edge.
            cardGrid.getColumnConstraints().addAll(ConstraintsFactory.createFixedColumnConstraints(), ConstraintsFactory.createFixedColumnConstraints(),
                                                   ConstraintsFactory.createFixedColumnConstraints(), ConstraintsFactory.createFixedColumnConstraints(),
                                                   ConstraintsFactory.createGrowColumnConstraints(), ConstraintsFactory.createFixedColumnConstraints());
            add(cardGrid, 0, 0);
            getColumnConstraints().addAll(ConstraintsFactory.createGrowColumnConstraints());
            editButton.setOnAction(event -> {
                if (editHandler != null)
                    editHandler.onEdit(category);
            });
        }
    }
}
