/*
 * Keeps the stage, header model and block-screen pane for a screen host, and routes showing and
 * hiding of the stage onto the JavaFX application thread. The setters only store references.
 * setStage must come before show or hide, because the method reference is bound when it is
 * created, so a null stage fails at that call.
 */
package com.ralvotec.ui;

import javafx.application.Platform;
import javafx.stage.Stage;

public class UiController implements ScreenHost {

    private HeaderModel headerModel;
    private Stage stage;
    private BlockScreenPane blockScreen;

    @Override
    public void show() {
        runOnShow(stage::show);
    }

    @Override
    public void hide() {
        runOnShow(stage::hide);
    }

    @Override
    public HeaderModel getHeaderModel() {
        return headerModel;
    }

    @Override
    public void setHeaderModel(HeaderModel model) {
        this.headerModel = model;
    }

    @Override
    public Stage getStage() {
        return stage;
    }

    @Override
    public void setStage(Stage stage) {
        this.stage = stage;
    }

    @Override
    public BlockScreenPane getBlockScreen() {
        return blockScreen;
    }

    @Override
    public void setBlockScreen(BlockScreenPane blockScreen) {
        this.blockScreen = blockScreen;
    }

    @Override
    public void runOnShow(Runnable action) {
        // Queues the action on the JavaFX application thread and returns at once, so the caller
        // gets no signal that it has run.
        Platform.runLater(action);
    }
}
