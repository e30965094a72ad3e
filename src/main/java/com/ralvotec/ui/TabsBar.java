/*
 * lays out tab headers in equal-width columns, one per tab, with each header button placed between
 * two thin padding rows.
 */
package com.ralvotec.ui;

import java.util.List;
import java.util.stream.IntStream;

import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;

public class TabsBar extends GridPane {

    public TabsBar(List<ScreenTabs> tabs) {
        setId("tabs-list");
        ColumnConstraints columnConstraints = ConstraintsFactory.createCenteredGrowColumnConstraints();
        // one constraints object is shared by every column; with 4 tabs each column takes 25
        // percent.
        columnConstraints.setPercentWidth(100d / tabs.size());
        IntStream.range(0, tabs.size()).forEach(index -> {
            ScreenTabs tab = tabs.get(index);
            add(tab.getHeaderPaddingRow(), index, 0);
            add(tab.getPreviewPaddingRow(), index, 2);
            add(tabs.get(index).getHeaderButton(), index, 1);
            getColumnConstraints().add(columnConstraints);
        });
        // rows 0 and 2 hold the padding nodes capped at height 2, and row 1 grows to center the
        // header buttons.
        getRowConstraints().add(ConstraintsFactory.createRowConstraintsWithMaxHeight(2));
        getRowConstraints().add(ConstraintsFactory.createCenteredGrowRowConstraints());
        getRowConstraints().add(ConstraintsFactory.createRowConstraintsWithMaxHeight(2));
    }
}
