package com.ralvotec.ui;

import javafx.scene.control.Button;
import javafx.scene.layout.VBox;

/**
 * Vertical navigation bar holding the preview icon and the screen buttons of a tab.
 */
public class TabNavigationBar extends VBox {
    public TabNavigationBar(Button previewIconButton) {
        // The preview icon button is always the first child. Screen buttons added later follow it
        // in call order.
        super(previewIconButton);
        StyleClasses.applyPreviewIconStyle(previewIconButton.getStyleClass());
        previewIconButton.getStyleClass().add("inside-tab-navigation-bar-preview");
        getStyleClass().add("inside-tab-navigation-bar");
    }

    public void addScreenButton(TabScreen screen) {
        StyleClasses.applyNavigationButtonStyle(screen.getTitleButton().getStyleClass());
        getChildren().add(screen.getTitleButton());
    }
}
