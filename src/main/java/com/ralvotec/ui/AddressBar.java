/*
 * A horizontal bar with a text field that widens with the bar and a "Go" button in a right-aligned
 * column. Pressing Enter in the field or clicking the button runs the same navigation path, which
 * trims the typed text, writes it back into the field and passes it to the registered
 * NavigateHandler. Nothing happens until setNavigateHandler has supplied a handler.
 */
package com.ralvotec.ui;

import javafx.beans.property.SimpleStringProperty;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;

public class AddressBar extends GridPane {

    private final TextField addressField = new TextField();

    private final Button goButton = new Button();

    private NavigateHandler navigateHandler;

    public AddressBar() {
        
    	// addressBar styles
        StyleClasses.applyAddressBarStyle(getStyleClass());
        
        // textField styles
        StyleClasses.applyAddressFieldStyle(addressField.getStyleClass());

        // Button styles
        StyleClasses.setStyleClass(goButton.getStyleClass(), "gray-background-control", false);
        goButton.textProperty().bind(new SimpleStringProperty("Go"));

        // Add fields to address bar
        this.add(addressField, 0, 0);
        this.add(goButton, 1, 0);

        // Set column constraints
        this.getColumnConstraints().addAll(
            ConstraintsFactory.createGrowColumnConstraints(),
            ConstraintsFactory.createRightAlignedColumnConstraints()
        );

        // Bind events
        goButton.setOnAction(event -> this.navigateToAddress());
        // Enter in a TextField fires its onAction, so keyboard and button share one path.
        addressField.setOnAction(event -> this.navigateToAddress());
    }

    public void setAddress(String address) {
        addressField.setText(address);
    }

    /**
     * With no handler set, the text is left untouched, not even trimmed.
     */
    private void navigateToAddress() {
        if (navigateHandler != null) {
            // Writing the trimmed text back first lets the handler get it from the field, e.g. "
            // abc " becomes "abc" both on screen and in the call.
            this.setAddress(addressField.getText().trim());
            navigateHandler.navigate(addressField.getText());
        }
    }

    public void setNavigateHandler(NavigateHandler navigateCommandHandler) {
        this.navigateHandler = navigateCommandHandler;
    }

    /**
     * A single abstract method, so callers can pass a lambda to setNavigateHandler.
     */
    @FunctionalInterface
    public interface NavigateHandler {

        public void navigate(String address);
    }

}
