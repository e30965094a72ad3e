/*
 * Builds a borderless JavaFX window whose title bar, buttons and eight edge and corner strips are
 * plain nodes styled through CSS ids and classes. The constructor puts the stage in transparent
 * style, lays out a BorderPane frame with edge grids around a content grid that holds the title
 * bar, then hands the border regions to a ResizeHandler and the title bar and buttons to a
 * WindowChromeController before setting the scene. Callers fill the content grid and show the
 * window through showStage, which copies any size limits set on the frame onto the stage, where
 * the resize handler reads them.
 */
package com.ralvotec.ui;

import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

/**
 * An undecorated JavaFX window which also implements resizing and dragging.
 */
public class UndecoratedWindow {

    private final Stage window;

    /**
     * Four edges and four corners; each becomes a resize handle unless the window is a dialog.
     */
    private final Region northEdge = new Region();
    private final Region eastEdge = new Region();
    private final Region southEdge = new Region();
    private final Region westEdge = new Region();
    private final Region northEastCorner = new Region();
    private final Region southEastCorner = new Region();
    private final Region southWestCorner = new Region();
    private final Region northWestCorner = new Region();

    /**
     * Each grid holds a corner, an edge and a corner in one row, so the top and bottom strips run
     * the full width including the corners.
     */
    private final GridPane topEdgeGrid = new GridPane();
    private final GridPane bottomEdgeGrid = new GridPane();

    private final Button iconButton = new Button();
    private final Button minimizeButton = new Button();
    private final Button maximizeButton = new Button();
    private final Button closeButton = new Button();
    private final GridPane titleBar = new GridPane();
    private final GridPane contentGrid = new GridPane();

    /**
     * BorderPane's constructor order is center, top, right, bottom, left, so the content grid is
     * centered, the corner grids sit above and below it, and the east and west edges fill the
     * sides.
     */
    private final BorderPane frame = new BorderPane(contentGrid, topEdgeGrid, eastEdge, bottomEdgeGrid, westEdge);
    private final BlockScreenPane overlay = new BlockScreenPane();
    private final StackPane root = new KeyBlockingStackPane(overlay, frame);
    /**
     * A transparent scene fill, together with the transparent stage style, means only the painted
     * nodes are visible.
     */
    private final Scene scene = new Scene(root, Color.TRANSPARENT);

    /**
     * Kept as a field after construction; it remembers the last drag point between mouse events.
     */
    private ResizeHandler resizer;

    private WindowChromeController dragger;

    /**
     * When true, the icon, minimize and maximize slots get empty panes and no resize handles are
     * attached.
     */
    private final boolean dialogStage;

    private final boolean wizardStage;



    /**
     * Creates an undecorated window, and links it to the scene.
     *
     * @param window the JavaFX stage that this decorator will decorate
     * @param dialogStage whether the window is a dialog (no icon, minimize, maximize or resizing)
     * @param wizardStage whether the wizard style ids are used for the title bar
     */
    public UndecoratedWindow(final Stage window, final boolean dialogStage, final boolean wizardStage) {
        this.window = window;
        this.dialogStage = dialogStage;
        this.wizardStage = wizardStage;

        // initStyle is only allowed before the stage is shown, so the stage style is set here in
        // the constructor.
        applyChromeStyles();
        buildLayout();

        attachResizers();
        attachWindowControls();

        // The scene is set last, after every node is in place and every handler is attached.
        window.setScene(scene);
    }


    private void applyChromeStyles() {
        window.initStyle(StageStyle.TRANSPARENT);

        northEdge.getStyleClass().add("undecorated-border");
        westEdge.getStyleClass().add("undecorated-border");
        southEdge.getStyleClass().add("undecorated-border");
        eastEdge.getStyleClass().add("undecorated-border");
        northEastCorner.getStyleClass().add("undecorated-border");
        southEastCorner.getStyleClass().add("undecorated-border");
        southWestCorner.getStyleClass().add("undecorated-border");
        northWestCorner.getStyleClass().add("undecorated-border");
        northEdge.setId("north");
        westEdge.setId("east");
        southEdge.setId("south");
        eastEdge.setId("east");
        northEastCorner.setId("north-east");
        southEastCorner.setId("south-east");
        southWestCorner.setId("south-west");
        northWestCorner.setId("north-west");

        // Only the ids differ between the two styles; layout and behavior are the same.
        if (wizardStage) {
            titleBar.setId("wizard-title-bar");
            iconButton.setId("wizard-icon-button");
            minimizeButton.setId("wizard-minimize-button");
            maximizeButton.setId("wizard-maximize-button");
            closeButton.setId("wizard-close-button");
        } else {
            titleBar.setId("window-title-bar");
            iconButton.setId("window-icon-button");
            minimizeButton.setId("window-minimize-button");
            maximizeButton.setId("window-maximize-button");
            closeButton.setId("window-close-button");
        }
    }

    private void buildLayout() {
        //w Form grid
        contentGrid.getRowConstraints().add(ConstraintsFactory.createGrowRowConstraints());
        contentGrid.getColumnConstraints().add(ConstraintsFactory.createGrowColumnConstraints());
        contentGrid.add(titleBar, 0, 0);

        //w Option voor 'resize'-grid voor de rand.
        topEdgeGrid.add(northWestCorner, 0, 0);
        topEdgeGrid.add(northEdge, 1, 0);
        topEdgeGrid.add(northEastCorner, 2, 0);
        // Fixed corner columns with a growing middle column keep the corners at their own size
        // while the edge takes up any change in width.
        topEdgeGrid.getColumnConstraints().addAll(ConstraintsFactory.createFixedColumnConstraints(), ConstraintsFactory.createGrowColumnConstraints(), ConstraintsFactory.createFixedColumnConstraints());

        bottomEdgeGrid.add(southWestCorner, 0, 0);
        bottomEdgeGrid.add(southEdge, 1, 0);
        bottomEdgeGrid.add(southEastCorner, 2, 0);
        bottomEdgeGrid.getColumnConstraints().addAll(ConstraintsFactory.createFixedColumnConstraints(), ConstraintsFactory.createGrowColumnConstraints(), ConstraintsFactory.createFixedColumnConstraints());

        //w Options voor de knoppen.
        minimizeButton.setTooltip(new Tooltip());
        maximizeButton.setTooltip(new Tooltip());
        closeButton.setTooltip(new Tooltip());
        // Tooltips start empty and take their text from bindings, so the text follows the binding
        // rather than being set once.
        minimizeButton.getTooltip().textProperty().bind(AppStrings.MINIMIZE_TOOLTIP.textBinding());
        maximizeButton.getTooltip().textProperty().bind(AppStrings.MAXIMIZE_TOOLTIP.textBinding());
        closeButton.getTooltip().textProperty().bind(AppStrings.CLOSE_TOOLTIP.textBinding());

        //w Bovenste balk zetten we op!
        titleBar.add(dialogStage ? new Pane() : iconButton, 0, 0, 1, 2);
        // Column 1 is an empty growing spacer that pushes the buttons to the right; the icon in
        // column 0 spans both rows.
        titleBar.add(new Pane(), 1, 0);
        // Dialogs get empty panes in place of these buttons, so the close button still lands in
        // column 4.
        titleBar.add(dialogStage ? new Pane() : minimizeButton, 2, 0);
        titleBar.add(dialogStage ? new Pane() : maximizeButton, 3, 0);
        titleBar.add(closeButton, 4, 0);
        // A second row of empty space spans columns 1 to 4 beside the icon.
        titleBar.add(new Pane(), 1, 1, 4, 1);
        titleBar.getColumnConstraints().addAll(ConstraintsFactory.createFixedColumnConstraints(), ConstraintsFactory.createGrowColumnConstraints(), ConstraintsFactory.createFixedColumnConstraints(), ConstraintsFactory.createFixedColumnConstraints());

    }

    private void attachResizers() {
        resizer = new ResizeHandler(window);

        // Without handles, dragging the edges of a dialog does nothing, though the regions are
        // still laid out and styled.
        if (!dialogStage) { // Dialogs are not resizable.
            resizer.attachResizeHandle(northEdge, ResizeDirection.NORTH);
            resizer.attachResizeHandle(eastEdge, ResizeDirection.EAST);
            resizer.attachResizeHandle(southEdge, ResizeDirection.SOUTH);
            resizer.attachResizeHandle(westEdge, ResizeDirection.WEST);
            resizer.attachResizeHandle(northEastCorner, ResizeDirection.NORTH_EAST);
            resizer.attachResizeHandle(southEastCorner, ResizeDirection.SOUTH_EAST);
            resizer.attachResizeHandle(southWestCorner, ResizeDirection.SOUTH_WEST);
            resizer.attachResizeHandle(northWestCorner, ResizeDirection.NORTH_WEST);
        }
    }

    private void attachWindowControls() {
        dragger = new WindowChromeController(window);
        // The title bar is the area used to move the window; the buttons are bound even for
        // dialogs, where they are not placed in the layout.
        dragger.attachDrag(titleBar);
        dragger.bindMinimizeButton(minimizeButton);
        dragger.bindMaximizeButton(maximizeButton);
        dragger.bindCloseButton(closeButton);
    }

    /**
     * Adds the ID for the content grid.
     *
     * @param id the id to set on the content grid
     */
    public void setContentId(final String id) {
        // Replaces any id set earlier on the content grid.
        this.contentGrid.setId(id);
    }

    /**
     * Adds a style class to the frame of the window.
     *
     * @param styleClass the style class to add
     */
    public void addFrameStyleClass(final String styleClass) {
        // Adds to the frame's class list; adding the same class twice leaves two entries in the
        // list.
        this.frame.getStyleClass().add(styleClass);
    }

    /**
     * Make sure any set min&max width/heights of the frame are set on the stage as well.
     */
    private void syncStageSizeLimits() {
        // Region sizes default to USE_COMPUTED_SIZE (-1), so only positive values, meaning ones
        // set explicitly, are copied. Resizing clamps against these stage limits: with a 500-wide
        // stage and a frame min width of 400, dragging the east edge 150 pixels left gives a
        // change of -100 and stops at 400.
        if (frame.getMinWidth() > 0.0){
            window.setMinWidth(frame.getMinWidth());
        }
        if (frame.getMinHeight() > 0.0){
            window.setMinHeight(frame.getMinHeight());
        }
        if (frame.getMaxWidth() > 0.0){
            window.setMaxWidth(frame.getMaxWidth());
        }
        if (frame.getMaxHeight() > 0.0){
            window.setMaxHeight(frame.getMaxHeight());
        }
    }

    public Scene getScene() {
        return scene;
    }

    public Stage getStage() {
        return window;
    }

    /**
     * Shows the stage and makes sure that the shown stage
     * has its min, max sizes enforced (only if they were set).
     */
    public void showStage(){
        window.show();
        // Limits are copied once, after the stage is shown; a limit set on the frame later is not
        // copied unless this runs again.
        syncStageSizeLimits();
    }

    /**
     * Callers add their content here; row 0, column 0 already holds the title bar.
     */
    public GridPane getContentGrid() {
        return contentGrid;
    }

    public Button getIconButton() {
        return iconButton;
    }

    /**
     * The overlay is a child of the root stack pane alongside the frame.
     */
    public BlockScreenPane getOverlay() {
        return overlay;
    }
}
