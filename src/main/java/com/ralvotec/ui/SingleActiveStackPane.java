/*
 * Keeps only the last, topmost child of the stack enabled. A listener on the child list disables
 * every child and then re-enables the last one after each change.
 */
package com.ralvotec.ui;

import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.layout.StackPane;

public class SingleActiveStackPane extends StackPane {

    public SingleActiveStackPane() {
        // Only the topmost child stays enabled
        getChildren().addListener((ListChangeListener<? super Node>) change -> {
            ObservableList<Node> readOnlyChildren = getChildrenUnmodifiable();
            readOnlyChildren.stream().forEach(node -> node.setDisable(true));
            if(!readOnlyChildren.isEmpty()) {
                readOnlyChildren.get(readOnlyChildren.size() - 1).setDisable(false);
            }
        });
    }

    public SingleActiveStackPane(Node... children) {
        // Adding the children after this() lets the listener apply the enabling rule to them.
        this();
        getChildren().addAll(children);
    }
}
