package com.ralvotec.ui;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.scene.Node;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;

/**
 * a pane brought to front while the screen is blocked; it remembers the focused node and restores focus when sent back.
 */
public class BlockScreenPane extends GridPane {

    private Node focusedNode;
    private final BooleanProperty activeProperty = new SimpleBooleanProperty();

    public BlockScreenPane() {
        super();
        setId("block-screen-pane");
        ImageView imageView = new ImageView();
        imageView.setId("workingImage");
        getRowConstraints().add(ConstraintsFactory.createCenteredGrowRowConstraints());
        getColumnConstraints().add(ConstraintsFactory.createCenteredGrowColumnConstraints());
        activeProperty.addListener((observable, oldValue, newValue) -> {
            if (newValue) {
                // the working image is only shown when more than one processor is available
                if (Runtime.getRuntime().availableProcessors() > 1)
                    add(imageView, 0, 0);
            } else
                getChildren().remove(imageView);
        });
    }

    @Override
    public void toFront() {
        activeProperty.set(true);
        focusedNode = getScene().getFocusOwner();
        super.toFront();
    }

    /// remove the working image and return focus to the last focused node
    @Override
    public void toBack() {
        super.toBack();
        activeProperty.set(false);
        if (focusedNode != null) {
            focusedNode.requestFocus();
            focusedNode = null;
        }
    }

    public boolean isActive() {
        return activeProperty.get();
    }
}
