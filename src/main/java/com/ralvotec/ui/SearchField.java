/*
 * A search text field that notifies its SearchListener only on explicit actions: pressing Enter,
 * pressing the search button, or pressing the clear button after it empties the text. Typing alone
 * triggers nothing.
 */
package com.ralvotec.ui;

import javafx.scene.control.skin.TextFieldSkin;

import javafx.event.ActionEvent;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;

public class SearchField extends TextField {

	private final SearchFieldSkin skin = new SearchFieldSkin(this);
	private SearchListener searcher;

	public SearchField() {
		StyleClasses.applySearchFieldStyle(getStyleClass());

		promptTextProperty().bind(AppStrings.SEARCH_PROMPT.textBinding());
		setSkin(skin);
		
		setOnAction(event -> search(event));

		skin.searchButton.setOnAction(event -> search(event));

		skin.clearButton.setOnAction(event -> {
			setText("");
			search(event);
		});
	}

	public void setSearcher(SearchListener searcher) {
		this.searcher = searcher;
	}

	private void search (ActionEvent event) {
		if(searcher != null) {
			searcher.onSearch(textProperty());
		}
		// Consuming the event stops it from being passed further along its dispatch path.
		event.consume();
	}


	public class SearchFieldSkin extends TextFieldSkin {

		private final Button searchButton = new Button();
		private final Button clearButton = new Button();

		public SearchFieldSkin (SearchField searchTextBox) {
			super(searchTextBox);

			searchButton.getStyleClass().add("search-button");
			clearButton.getStyleClass().add("search-clear-button");

			clearButton.visibleProperty().bind(searchTextBox.textProperty().isEmpty().not());
			// The search button is always visible, so the clear button is also moved left by the
			// search button's width; this way the two sit side by side instead of overlapping.
			clearButton.translateXProperty().bind(searchTextBox.widthProperty().divide(2).subtract(clearButton.widthProperty()).subtract(searchButton.widthProperty()));
			searchButton.translateXProperty().bind(searchTextBox.widthProperty().divide(2).subtract(searchButton.widthProperty()));

			getChildren().addAll(clearButton, searchButton);
		}
	}
}
