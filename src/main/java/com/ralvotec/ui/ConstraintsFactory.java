/*
 * Static helpers that build grid column and row constraints, plus a recursive tree-clearing
 * utility. The fixed builders turn off both filling and growing, and every other builder starts
 * from one of them. Each then changes only growth and fill, alignment or a size limit, so any
 * setting it does not touch stays at the fixed defaults.
 */
package com.ralvotec.ui;

import javafx.geometry.HPos;
import javafx.geometry.VPos;
import javafx.scene.control.TreeItem;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.Priority;
import javafx.scene.layout.RowConstraints;

public final class ConstraintsFactory {
    /**
     * Works depth-first: each descendant is emptied and has its value nulled before its parent's
     * child list is cleared, and a null root does nothing.
     */
    public static void clearTree(final TreeItem<?> root) {
        if(root != null) {
            root.getChildren().forEach(ConstraintsFactory::clearTree);
            // The children must be visited before this clear, or they would be detached while
            // still holding their own subtrees.
            root.getChildren().clear();
            root.setValue(null);
        }
    }

    /**
     * Private so the class is used only through its static methods.
     */
    private ConstraintsFactory(){
    }

    public static ColumnConstraints createFixedColumnConstraints() {
        ColumnConstraints noConstraints = new ColumnConstraints();
        noConstraints.setFillWidth(false);
        noConstraints.setHgrow(Priority.NEVER);
        return noConstraints;
    }

    public static RowConstraints createFixedRowConstraints() {
        RowConstraints noConstraints = new RowConstraints();
        noConstraints.setFillHeight(false);
        noConstraints.setVgrow(Priority.NEVER);
        return noConstraints;
    }

    /**
     * Reverses both settings of the fixed base, so the column stretches into extra space.
     */
    public static ColumnConstraints createGrowColumnConstraints() {
        ColumnConstraints cc = createFixedColumnConstraints();
        cc.setFillWidth(true);
        cc.setHgrow(Priority.ALWAYS);
        return cc;
    }

    public static RowConstraints createGrowRowConstraints() {
        RowConstraints rc = createFixedRowConstraints();
        rc.setFillHeight(true);
        rc.setVgrow(Priority.ALWAYS);
        return rc;
    }

    public static ColumnConstraints createRightAlignedGrowColumnConstraints() {
        ColumnConstraints cc = createGrowColumnConstraints();
        cc.setHalignment(HPos.RIGHT);
        return cc;
    }

    public static ColumnConstraints createRightAlignedColumnConstraints() {
        ColumnConstraints cc = createFixedColumnConstraints();
        cc.setHalignment(HPos.RIGHT);
        return cc;
    }

    public static ColumnConstraints createCenteredGrowColumnConstraints() {
        ColumnConstraints cc = createGrowColumnConstraints();
        cc.setHalignment(HPos.CENTER);
        return cc;
    }

    public static RowConstraints createCenteredGrowRowConstraints() {
        RowConstraints rc = createGrowRowConstraints();
        rc.setValignment(VPos.CENTER);
        return rc;
    }

    /**
     * Only the upper bound is capped; with 30 the row still neither grows nor fills and stays at
     * most 30 high.
     */
    public static RowConstraints createRowConstraintsWithMaxHeight(int maxHeight) {
        RowConstraints rc = createFixedRowConstraints();
        rc.setMaxHeight(maxHeight);
        return rc;
    }

    public static ColumnConstraints createColumnConstraintsWithMaxWidth(int maxWidth) {
        ColumnConstraints cc = createFixedColumnConstraints();
        cc.setMaxWidth(maxWidth);
        return cc;
    }

    /**
     * Equal minimum and maximum pin the width, so 120 gives a column exactly 120 wide.
     */
    public static ColumnConstraints createFixedWidthColumnConstraints(int fixedWidth) {
        ColumnConstraints cc = createFixedColumnConstraints();
        cc.setMaxWidth(fixedWidth);
        cc.setMinWidth(fixedWidth);
        return cc;
    }

    /**
     * With 25 the column takes a quarter of the grid's width.
     */
    public static ColumnConstraints createPercentWidthColumnConstraints(int percentWidth) {
        ColumnConstraints cc = createFixedColumnConstraints();
        cc.setPercentWidth(percentWidth);
        return cc;
    }
}
