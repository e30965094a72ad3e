/*
 * Builds the entries for a category summary list: the constructor hands CategoryList a factory
 * that makes one CategorySummaryCell per Category. Each cell places a style-marked box, the
 * category name, its formatted size and its file count in a nested grid, and reads every value
 * once when the cell is built.
 */
package com.ralvotec.ui;

import com.ralvotec.model.Category;

import javafx.beans.property.SimpleStringProperty;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import util.size.SizeFormatter;

public class CategorySummaryList extends CategoryList {

    public CategorySummaryList() {
        super(category -> new CategorySummaryCell(category));
    }

    private static class CategorySummaryCell extends GridPane {

        private final Label cssLabel = new Label();
        private final HBox cssBox = new HBox(cssLabel);
        private final Label nameLabel = new Label();
        private final Label sizeLabel = new Label();
        private final Label separatorLabel = new Label();
        private final Label filesLabel = new Label();
        private final Pane spacer;
        private final GridPane grid = new GridPane();

        public CategorySummaryCell(final Category category) {
            // The id comes from the category's CSS class, so a stylesheet can give each category's
            // marker its own look.
            cssLabel.setId(category.getCssClass());
            cssBox.setAlignment(Pos.TOP_LEFT);
            // Each label is bound to a new, unshared property, so its text is fixed when the cell
            // is built and later changes to the category do not reach the cell.
            nameLabel.textProperty().bind(new SimpleStringProperty(category.getName()));
            sizeLabel.textProperty().bind(new SimpleStringProperty(SizeFormatter.format(category.getSize())));
            separatorLabel.textProperty().bind(new SimpleStringProperty("|"));
            // A category whose getFiles() returns 12 shows "12 files".
            filesLabel.textProperty().bind(new SimpleStringProperty(String.valueOf(category.getFiles())).concat(" files"));
            grid.getStyleClass().add("horizontal-grid-class");
            getStyleClass().add("vertical-grid-class");
            spacer = new Pane();

            // Column 0 holds the marker across both rows. The name spans columns 1–5 on row 0, and
            // row 1 holds the size, "|", the file count and a spacer in column 5.
            grid.add(cssBox, 0, 0, 1 , 2);
            grid.add(nameLabel, 1, 0, 5, 1);
            grid.add(sizeLabel, 1, 1);
            grid.add(separatorLabel, 2, 1);
            grid.add(filesLabel, 3, 1);
            grid.add(spacer, 5, 1);

            // There is one constraint per column index 0–5, and only index 4 uses the grow
            // factory; no node sits in that column by itself on row 1.
            grid.getColumnConstraints().addAll(ConstraintsFactory.createFixedColumnConstraints(),
                                               ConstraintsFactory.createFixedColumnConstraints(),
                                               ConstraintsFactory.createFixedColumnConstraints(),
                                               ConstraintsFactory.createFixedColumnConstraints(),
                                               ConstraintsFactory.createGrowColumnConstraints(),
                                               ConstraintsFactory.createFixedColumnConstraints());
            add(grid, 0, 0);
            getColumnConstraints().addAll(ConstraintsFactory.createGrowColumnConstraints());
        }
    }
}
