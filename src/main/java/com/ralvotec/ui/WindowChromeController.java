/*
 * Lets a stage be moved by dragging a region and wires its minimize, maximize/restore and close
 * buttons. Dragging uses a press handler that records the screen point in dragStart and a drag
 * handler that moves the window by the distance since that point. restoredBounds holds the
 * window's bounds while it is maximized and is null otherwise, and the maximize button toggles
 * between these two states.
 */
package com.ralvotec.ui;

import javafx.collections.ObservableList;
import javafx.geometry.Rectangle2D;
import javafx.scene.control.Button;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Region;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

/**
 * Handles dragging of a stage and its minimize, maximize and close buttons.
 */
public class WindowChromeController {

    private final Stage window;
    private Rectangle2D restoredBounds = null;

    /**
     * Holds the last mouse screen point, so each drag step moves the window only by the distance
     * since the previous event.
     */
    private DragPoint dragStart;

    public WindowChromeController(final Stage window) {
        this.window = window;
    }


    /**
     * Lets the window be moved by dragging the given region.
     *
     * @param region the region that acts as drag handle
     */
    public void attachDrag(final Region region) {
        region.setOnMousePressed(e -> {
            setDragStart(e);
            e.consume();
        });
        region.setOnMouseDragged(e -> {
            moveWindow(e);
            e.consume();
        });
    }

    private void setDragStart(final MouseEvent e) {
        this.dragStart = new DragPoint(e.getScreenX(), e.getScreenY());
    }

    /**
     * Needs a prior press on the same region to set dragStart. For example, a press at (100, 200)
     * followed by a drag to (110, 195) moves the window by +10, -5 and stores (110, 195) as the
     * new start.
     */
    private synchronized void moveWindow(final MouseEvent e) {
        final double xMovement = e.getScreenX() - dragStart.getX();
        final double yMovement = e.getScreenY() - dragStart.getY();
        setDragStart(e);
        window.setY(window.getY() + yMovement);
        window.setX(window.getX() + xMovement);
    }


    public void bindMinimizeButton(final Button minimizeButton) {
        minimizeButton.setOnAction(e -> window.setIconified(true));
    }

    public void bindMaximizeButton(final Button maximizeButton) {
        maximizeButton.setOnAction(e -> {
            // Fills the visual bounds of the first screen that overlaps the window's current
            // rectangle, after saving that rectangle so the next click can restore it.
            if (restoredBounds == null) { // The window is currently not maximized.
                restoredBounds = new Rectangle2D(window.getX(), window.getY(), window.getWidth(), window.getHeight());
                final ObservableList<Screen> screens = Screen.getScreensForRectangle(new Rectangle2D(window.getX(), window.getY(), window.getWidth(), window.getHeight()));
                final Rectangle2D bounds = screens.get(0).getVisualBounds();
                window.setX(bounds.getMinX());
                window.setY(bounds.getMinY());
                window.setWidth(bounds.getWidth());
                window.setHeight(bounds.getHeight());
            } else { // The window is currently maximized.
                // Moving or resizing while maximized does not change restoredBounds, so restoring
                // returns to the size and place saved before maximizing.
                window.setX(restoredBounds.getMinX());
                window.setY(restoredBounds.getMinY());
                window.setWidth(restoredBounds.getWidth());
                window.setHeight(restoredBounds.getHeight());
                restoredBounds = null;
            }
        });
    }

    public void bindCloseButton(final Button closeButton) {
        // Fires a close request instead of calling close, so close-request handlers still run and
        // can stop the close by consuming the event.
        closeButton.setOnAction(e -> window.fireEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSE_REQUEST)));
    }
}
