/*
 * A search text field that notifies its SearchListener on every text change. Its custom skin
 * overlays a search icon and a clear button. The icon shows only while the text is empty and the
 * clear button only while it is not, so exactly one of them is visible.
 */
package com.ralvotec.ui;

import javafx.scene.control.skin.TextFieldSkin;

import javafx.scene.control.Button;
import javafx.scene.control.TextField;

public class LiveSearchField extends TextField {

    private final LiveSearchFieldSkin skin = new LiveSearchFieldSkin(this);
    private SearchListener searcher;

    public LiveSearchField() {
        StyleClasses.applySearchFieldStyle(getStyleClass());

        promptTextProperty().bind(AppStrings.SEARCH_PROMPT.textBinding());
        setSkin(skin);

        skin.clearButton.setOnAction(event -> {
            setText("");
            // No need to call search here, because clearing text already calls it (listener below)
        });

        // Every edit, including the one made by the clear button, calls search(); when no searcher
        // is set the change is ignored.
        textProperty().addListener((observable, oldValue, newValue) -> search());
    }

    public void setSearcher(SearchListener searcher) {
        this.searcher = searcher;
    }

    private void search () {
        if(searcher != null) {
            searcher.onSearch(textProperty());
        }
    }


    public class LiveSearchFieldSkin extends TextFieldSkin {

        private final Button searchButton = new Button();
        private final Button clearButton = new Button();

        public LiveSearchFieldSkin (LiveSearchField searchTextBox) {
            super(searchTextBox);

            searchButton.getStyleClass().add("search-button-instantaneous");
            clearButton.getStyleClass().add("search-clear-button");

            searchButton.visibleProperty().bind(searchTextBox.textProperty().isEmpty());
            clearButton.visibleProperty().bind(searchTextBox.textProperty().isEmpty().not());
            // Both buttons are shifted by half the field width minus their own width, so a
            // 200-pixel field with a 20-pixel button gives an offset of 80.
            clearButton.translateXProperty().bind(searchTextBox.widthProperty().divide(2).subtract(clearButton.widthProperty()));
            searchButton.translateXProperty().bind(searchTextBox.widthProperty().divide(2).subtract(searchButton.widthProperty()));

            getChildren().addAll(clearButton, searchButton);
        }
    }
}
