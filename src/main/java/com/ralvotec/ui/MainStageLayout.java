/*
 * Builds the main window's layout around an undecorated frame: the constructor stores the given
 * controls, wraps the stage in an UndecoratedWindow, then styles it, builds the layout and binds
 * actions in that order. The support bar, holding the home and support buttons, goes above a stack
 * whose content grid sits under the preview grid, and the frame's icon button is given the home
 * button's action.
 */
package com.ralvotec.ui;

import javafx.scene.control.Button;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.RowConstraints;
import javafx.scene.layout.StackPane;
import javafx.stage.Stage;

public class MainStageLayout {

    private final Stage stage;
    private final UndecoratedWindow mainWindow;
    private final Button homeButton;
    private final Button supportButton;
    private final GridPane supportBar = new GridPane();
    private final GridPane contentGrid;
    private final TabPreviewGrid previewGrid;
    private final StackPane contentStack = new StackPane();

    public MainStageLayout(Stage mainStage, Button homeButton, Button supportButton, GridPane stageContents, TabPreviewGrid previewGrid, TabNavigator navigator) {
        this.stage = mainStage;
        this.homeButton = homeButton;
        this.supportButton = supportButton;
        this.contentGrid = stageContents;
        this.previewGrid = previewGrid;
        // The window must exist before the three setup steps below, since each of them uses
        // mainWindow.
        this.mainWindow = new UndecoratedWindow(mainStage, false, false);
        configureWindow();
        buildLayout();
        bindActions();
    }

    private void configureWindow() {
        StageStyler.applyStyle(stage);
        this.mainWindow.addFrameStyleClass("main-window");
        this.supportBar.setId("support-bar");
    }

    private void buildLayout() {
        // Setup support bar grid
        this.supportBar.add(homeButton, 0, 0);
        // Column 1 is left empty; with fixed, grow and right-aligned constraints it takes the
        // spare width and pushes the support button to the right edge.
        this.supportBar.add(supportButton, 2, 0);
        this.supportBar.getColumnConstraints().addAll(new ColumnConstraints[]{ConstraintsFactory.createFixedColumnConstraints(),
                ConstraintsFactory.createGrowColumnConstraints(), ConstraintsFactory.createRightAlignedColumnConstraints()});

        // Load the details.
        this.contentStack.getChildren().add(contentGrid);
        // Added last, so the preview grid is drawn on top of the content grid in the StackPane.
        this.contentStack.getChildren().add(previewGrid);
        // Configure the stage
        stage.titleProperty().bind(AppStrings.MAIN_WINDOW_TITLE.textBinding());

        // Attach all to frame
        mainWindow.getContentGrid().add(supportBar, 0, 1);
        mainWindow.getContentGrid().getRowConstraints().addAll(new RowConstraints[]{ConstraintsFactory.createFixedRowConstraints(),
                ConstraintsFactory.createGrowRowConstraints()});
        mainWindow.getContentGrid().add(contentStack, 0, 2);
    }

    private void bindActions() {
        // Copies the home button's handler as it is now, so the home button needs its handler
        // before this layout is built; a handler set on it later does not reach the icon button.
        mainWindow.getIconButton().setOnAction(homeButton.getOnAction());
    }

    public UndecoratedWindow getMainWindow() {
        return mainWindow;
    }
}
