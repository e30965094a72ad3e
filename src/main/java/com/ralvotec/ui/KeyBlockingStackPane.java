/*
 * Stacks children so that only the topmost one receives key presses and gets focus. A listener on
 * the child list reruns after every change. It adds a shared consuming handler to all children,
 * then removes it from the last child, which a StackPane draws on top.
 */
package com.ralvotec.ui;

import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.StackPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class KeyBlockingStackPane extends StackPane {

    private static final Logger LOGGER = LogManager.getLogger(KeyBlockingStackPane.class);

    /**
     * One static instance shared by all panes, so removeEventHandler matches the exact handler
     * that addEventHandler registered.
     */
    private static final EventHandler<KeyEvent> blockKeyHandler = event -> {
        LOGGER.trace("Blocked keyboard event.");
        event.consume();
    };

    public KeyBlockingStackPane() {
        // Key presses reach only the topmost child, which also gets the focus
        getChildren().addListener((ListChangeListener<? super Node>) change -> {
            ObservableList<Node> readOnlyChildren = getChildrenUnmodifiable();
            // Every child gets the blocker, including the new top one, so a child that stops being
            // topmost is blocked again.
            readOnlyChildren.stream().forEach(node -> node.addEventHandler(KeyEvent.KEY_PRESSED, blockKeyHandler));
            if(!readOnlyChildren.isEmpty()) {
                Node lastNode = readOnlyChildren.get(readOnlyChildren.size() - 1);
                lastNode.removeEventHandler(KeyEvent.KEY_PRESSED, blockKeyHandler);
                // Focus follows the unblocked top child, so key presses reach it without a click.
                lastNode.requestFocus();
            }
        });
    }

    public KeyBlockingStackPane(Node... children) {
        // The listener exists before the children are added, so the initial top child is unblocked
        // and focused.
        this();
        getChildren().addAll(children);
    }
}
