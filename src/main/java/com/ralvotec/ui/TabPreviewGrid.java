/*
 * Lays out the tabs' preview tiles in a fixed grid of two rows and three columns. Row 0 is filled
 * first, then row 1. Cells without a tab receive a blank button styled as a preview header, so up
 * to six tabs always show six cells. A spacer pane sits below the grid.
 */
package com.ralvotec.ui;

import static com.ralvotec.ui.ConstraintsFactory.*;

import java.util.List;
import java.util.stream.IntStream;

import javafx.scene.control.Button;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;

/**
 * Displays a preview grid of the tabs
 */
public class TabPreviewGrid extends GridPane {
    private final GridPane tabGrid = new GridPane();
    private final Pane bottomSpacer = new Pane();

    public TabPreviewGrid(List<ScreenTabs> tabs) {
        tabGrid.setId("preview-grid");
        int gridRows = 2;
        int gridColumns = 3;
        // initialize rows and columns for grid
        IntStream.range(0, gridRows).forEach(index -> tabGrid.getRowConstraints().add(createCenteredGrowRowConstraints()));
        IntStream.range(0, gridColumns).forEach(index -> tabGrid.getColumnConstraints().add(createCenteredGrowColumnConstraints()));

        IntStream.range(0, tabs.size()).forEach(index -> {
            // Tabs 0 to 2 go into row 0 at their own column. Tabs 3 to 5 go into row 1 at column
            // index minus 3, so tab 4 lands in column 1 of row 1.
            tabGrid.add(tabs.get(index).getPreviewGrid(), index < gridColumns ? index : index - gridColumns, index < gridColumns ? 0 : 1);
            StyleClasses.applyPreviewHeaderStyle(tabs.get(index).getPreviewHeaderButton().getStyleClass());
        });

        // Fills the rest of the six cells. For example, with four tabs, blank buttons go to
        // positions 4 and 5, which are columns 1 and 2 of row 1.
        IntStream.range(tabs.size(), gridRows * gridColumns).forEach(index -> {
            Button emptyHeaderPreviewButton = new Button();
            tabGrid.add(emptyHeaderPreviewButton, index < gridColumns ? index : index - gridColumns, index < gridColumns ? 0 : 1);
            StyleClasses.applyPreviewHeaderStyle(emptyHeaderPreviewButton.getStyleClass());
        });

        // add tab grid to main grid, and initialize it.
        add(tabGrid, 0, 0);
        bottomSpacer.setId("preview-grid-bottom-space");
        add(bottomSpacer, 0, 1);
        // Only row 0, holding the tab grid, gets a grow constraint. The spacer row in row 1 has
        // none.
        getRowConstraints().add(createGrowRowConstraints());
        getColumnConstraints().add(createGrowColumnConstraints());
    }
}
