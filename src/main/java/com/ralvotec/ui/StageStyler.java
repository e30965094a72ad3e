/*
 * Attaches the console stylesheet to a stage's scene, for both main and dialog stages.
 */
package com.ralvotec.ui;

import javafx.stage.Stage;

public final class StageStyler {

    /**
     * Resolved once, when the class loads, relative to this class's package. If console.css is
     * absent, getResource returns null and class initialization fails.
     */
    private static final String STYLESHEET = StageStyler.class.getResource("console.css").toExternalForm();

    private StageStyler() {
    }

    /**
     * The stage must already have a scene. Each call appends the sheet again, so calling twice on
     * one stage lists it twice.
     */
    public static void applyStyle(Stage stage) {
        stage.getScene().getStylesheets().add(STYLESHEET);
    }

    public static void applyDialogStyle(Stage stage) {
        applyStyle(stage);
    }
}
