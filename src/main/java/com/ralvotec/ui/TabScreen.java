/*
 * Holds one screen of a tab: a title button bound to the given title, and a content grid wrapped
 * in a scroll pane inside a container grid that fills its space. ScreenTabs uses the screen index
 * both to order screens and as their list position. It calls reset each time the screen becomes
 * selected.
 */
package com.ralvotec.ui;

import static com.ralvotec.ui.ConstraintsFactory.*;

import javafx.beans.property.StringProperty;
import javafx.scene.control.Button;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.GridPane;

/**
 * Represents a screen under a tab
 */
public class TabScreen {
    private final GridPane container;
    private final GridPane screenContent;
    private final ScrollPane scrollPane;
    private final Button titleButton;
    private final int screenIndex;

    public TabScreen(StringProperty titleProperty, int screenIndex) {
        this.titleButton = new Button();
        this.screenContent = new GridPane();
        // The content grid is the scroll pane's content, so nodes added through getScreenContent
        // scroll when they exceed the visible area.
        this.scrollPane = new ScrollPane(screenContent) {
            @Override
            public void requestFocus() {
                // do nothing, so the scroll pane never takes focus
            }
        };
        this.container = new GridPane();
        this.screenIndex = screenIndex;

        titleButton.textProperty().bind(titleProperty);
        StyleClasses.applyScreenContentStyle(screenContent.getStyleClass());
        StyleClasses.applyScreenScrollPaneStyle(scrollPane.getStyleClass());
        // A single growing row and column make the scroll pane fill the whole container.
        container.add(scrollPane, 0, 0);
        container.getRowConstraints().add(createGrowRowConstraints());
        container.getColumnConstraints().add(createGrowColumnConstraints());
    }

    /**
     * Resets the screen to it's initial state
     */
    public void reset() {
        // blank implementation - to be overridden by subclasses
    }

    public GridPane getContainer() {
        return container;
    }

    public GridPane getScreenContent() {
        return screenContent;
    }

    public Button getTitleButton() {
        return titleButton;
    }

    /**
     * After ScreenTabs sorts its screens, this value must equal the screen's position in that
     * list, because selection looks screens up by this number.
     */
    public int getScreenIndex() {
        return screenIndex;
    }
}
