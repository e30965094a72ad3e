package com.ralvotec.ui;

import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Region;
import javafx.stage.Stage;

/**
 * Resizes a stage when its border regions are dragged.
 */
public class ResizeHandler {

    private final Stage window;
    private DragPoint dragStart;

    public ResizeHandler(final Stage window) {
        this.window = window;
    }


    /**
     * Makes the given region a resize handle for the given direction.
     *
     * @param region the region that acts as handle
     * @param direction the direction in which the window is resized
     */
    public void attachResizeHandle(final Region region, final ResizeDirection direction) {
        region.setOnMousePressed(e -> {
            setDragStart(e, 0.0d, 0.0d);
            e.consume();
        });
        region.setOnMouseDragged(e -> {
            resizeWindow(e, direction);
            e.consume();
        });
    }


    private void setDragStart(final MouseEvent e, final double xOffset, final double yOffset) {
        this.dragStart = new DragPoint(e.getScreenX() + xOffset, e.getScreenY() + yOffset);
    }

    private synchronized void resizeWindow(final MouseEvent e, final ResizeDirection dir) {
        // Get desired changes.
        final double xMovement = e.getScreenX() - dragStart.getX();
        final double yMovement = e.getScreenY() - dragStart.getY();
        final double xChange = computeWidthChange(xMovement, dir);
        final double yChange = computeHeightChange(yMovement, dir);
        // Remember where the mouse was for next time.
        setDragStart(e, xChange - xMovement, yChange - yMovement);
        // Apply changes to the window
        final double heightChangeHeightProperty;
        final double widthChangeWidthProperty;
        if (dir.isNorthern()) { // NORTH is a y-changer
            window.setY(window.getY() + yChange);
            heightChangeHeightProperty = -yChange;
        } else {
            heightChangeHeightProperty = yChange;
        }
        if (dir.isWestern()) { // WEST is an x-changer
            window.setX(window.getX() + xChange);
            widthChangeWidthProperty = -xChange;
        } else {
            widthChangeWidthProperty = xChange;
        }
        window.setHeight(window.getHeight() + heightChangeHeightProperty);
        window.setWidth(window.getWidth() + widthChangeWidthProperty);
    }

    private double computeWidthChange(final double maximumChange, final ResizeDirection direction) {
        if (!direction.isHorizontal()) {
            return 0.0d;
        }
        // Calculate an upper bound on the change in size.
        double proposedChange = direction.isWestern() ? -maximumChange : maximumChange;
        // Add constraints to how large the window can become.
        proposedChange = clampChange(proposedChange, window.getWidth(), window.getMinWidth(), window.getMaxWidth());
        // Return the change.
        return direction.isWestern() ? -proposedChange : proposedChange;
    }

    private double computeHeightChange(final double maximumChange, final ResizeDirection direction) {
        if (!direction.isVertical()) {
            return 0.0d;
        }
        // Calculate an upper bound on the change in size.
        double proposedChange = direction.isNorthern() ? -maximumChange : maximumChange;
        // Add constraints to how large the window can become.
        proposedChange = clampChange(proposedChange, window.getHeight(), window.getMinHeight(), window.getMaxHeight());
        // Return the change.
        return direction.isNorthern() ? -proposedChange : proposedChange;
    }

    /**
     * Limits a size change so that the resulting dimension stays between the minimum and maximum.
     */
    private double clampChange(final double intendedChange, final double currentDimension, final double minDimension, final double maxDimension) {
        final double intendedDimension = currentDimension + intendedChange;
        double actualChange = intendedChange;
        if (intendedDimension < minDimension) {
            actualChange = (intendedChange + minDimension) - intendedDimension;
        }
        if (intendedDimension > maxDimension) {
            actualChange = intendedChange - (intendedDimension - maxDimension);
        }
        return actualChange;
    }
}
