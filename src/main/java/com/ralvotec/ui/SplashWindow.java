/*
 * An undecorated splash stage with a version label, a status label and a progress bar, titled with
 * the application title. Each setStatus call replaces the status text and advances the bar by 0.2,
 * up to a cap of 0.9. setProgressNearDone jumps straight to that cap. show resets the bar to 0
 * only when the stage is not already showing.
 */
package com.ralvotec.ui;

import static com.ralvotec.ui.ConstraintsFactory.*;

import javafx.beans.property.StringProperty;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.StackPane;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Represents the splash image while the main application finishes loading.
 */
public class SplashWindow {
    private static final Logger LOGGER = LogManager.getLogger(SplashWindow.class);
    private final StackPane rootPane;
    private final Scene scene;
    private final Stage stage;
    private final GridPane contentGrid;
    private final Label versionLabel;
    private final Label statusLabel;
    private final ProgressBar progressBar;
    private final StringProperty statusTextProperty;

    public SplashWindow() {
        rootPane = new StackPane();
        scene = new Scene(rootPane);
        stage = new Stage(StageStyle.UNDECORATED);
        contentGrid = new GridPane();
        versionLabel = new Label();
        statusLabel = new Label();
        progressBar = new ProgressBar(0);
        // Holds the label's own text property, so setting it changes the displayed status
        // directly.
        statusTextProperty = statusLabel.textProperty();

        stage.setScene(scene);
        bindTitle();
        styleSplash();
        layoutSplash();
    }

    private void bindTitle() {
        stage.titleProperty().bind(AppStrings.APPLICATION_TITLE.textBinding());
    }

    private void styleSplash() {
        StageStyler.applyStyle(stage);

        rootPane.setId("splash");
        StyleClasses.applySplashGridStyle(contentGrid.getStyleClass());
        StyleClasses.applyVersionLabelStyle(versionLabel.getStyleClass());
        StyleClasses.styleStatusLabel(statusLabel.getStyleClass());
        StyleClasses.applyProgressBarStyle(progressBar.getStyleClass());

    }

    private void layoutSplash() {
        contentGrid.add(versionLabel, 0, 0);
        // Row 1 is left empty. With the constraints below, row 0 keeps a fixed height and empty
        // row 1 grows, spacing the version away from the status and progress bar.
        contentGrid.add(statusLabel, 0, 2);
        contentGrid.add(progressBar, 0, 3);
        contentGrid.getRowConstraints().addAll(createFixedRowConstraints(), createGrowRowConstraints());
        contentGrid.getColumnConstraints().add(createGrowColumnConstraints());

        rootPane.getChildren().add(contentGrid);
    }

    public void show() {
        // Progress is reset only when the window was hidden, so calling show again while it is
        // visible keeps the current progress.
        if (!stage.isShowing()) {
            progressBar.setProgress(0);
            stage.show();
        }
    }

    public void hide() {
        stage.hide();
    }

    public void setStatus(String operationDescription) {
        statusTextProperty.set(operationDescription);
        advanceProgress();
    }

    public void hideProgressBar() {
        progressBar.setVisible(false);
    }

    public void setVersion(String versionName) {
        versionLabel.setText("Version: " + versionName);
    }

    private void advanceProgress() {
        // Starting from 0, successive calls give about 0.2, 0.4, 0.6 and 0.8. The fifth would
        // reach about 1.0 and is held at 0.9, which is then kept by every later call.
        double currentProgress = progressBar.getProgress();
        double intendedProgress = currentProgress + .2;
        if (intendedProgress >= .9) {
            intendedProgress = .9;
        }
        progressBar.setProgress(intendedProgress);
    }

    /**
     * Sets 0.9 whatever the current value is. Later setStatus calls leave it at 0.9 because of the
     * cap.
     */
    public void setProgressNearDone() {
        progressBar.setProgress(.9);
    }
}
