package com.ralvotec.ui;

import javafx.scene.control.TextField;

/**
 * A {@link TextField} which allows only numbers and has a limit for them.
 * <p>
 * Example: if limit is set to 3, only the numbers 0-999 are allowed.<p>
 * If {@link #NumericTextField(int, ScreenHost)} is called with "3", only numbers with up to 3 digits would be integrated.
 */
public class NumericTextField extends TextField {

	private final int limit;

	/**
	 * Creates a new {@link NumericTextField} with a limit of {@code decimalPlaces}.
	 * 
	 * @param decimalPlaces The maximum number of digits. No longer input would be accepted.
	 * @param uiController The parent controller. This is needed, to ensure that {@link #selectAll()} is called after
	 *                     this {@link NumericTextField} was shown (if it was focused).
	 */
	public NumericTextField(int decimalPlaces, ScreenHost uiController) {
		this.limit = decimalPlaces;
		textProperty().addListener((observable, oldValue, newValue) -> {
				if(!isValidInput(newValue)){
					textProperty().setValue(oldValue);
				}
		});
		focusedProperty().addListener((observable, oldValue, newValue) -> uiController.runOnShow(() -> {
			if(isFocused() && !getText().isEmpty()){ // Only if this NumericTextField has been focused...
				selectAll(); // ...should the text be selected.
			}
		}));
	}

	private boolean isValidInput(String text){
		return text.length() <= limit && (text.isEmpty() || text.matches("^\\d+$"));
		// Empty input and numbers are allowed
        // Anything that is not a digit, a text (besides empty text) is not allowed
	}
}
