package com.ralvotec.ui;

import java.util.Arrays;
import java.util.List;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.Button;
import javafx.scene.layout.HBox;

/**
 * A navigation bar with up to four buttons (first, second, third, fourth).
 * Only the buttons that have an action handler are shown.
 * <p>
 * The bar automatically applies the following styles to the buttons:
 * <ul>
 * <li>First button: gray background</li>
 * <li>Second button: green background</li>
 * <li>Third button: gray background</li>
 * <li>Fourth button: green background</li>
 * </ul>
 */
public class WizardNavigationBar extends HBox {
	
	private final Button firstButton = new Button();
	private final Button secondButton = new Button();
	private final Button thirdButton = new Button();
	private final Button fourthButton = new Button();
	
	/**
	 * The list of buttons contained in the navigation bar.
	 * Useful for repopulating the bar after changing the content of its buttons.
	 */
	private final List<Button> buttons = Arrays.asList(firstButton, secondButton, fourthButton, thirdButton);

	public WizardNavigationBar() {
		this.getStyleClass().add("wizard-navigation-bar");
		
		StyleClasses.setStyleClass(firstButton.getStyleClass(), "gray-background-control", true);
		StyleClasses.setStyleClass(secondButton.getStyleClass(), "green-background-control", true);
		StyleClasses.setStyleClass(thirdButton.getStyleClass(), "gray-background-control", true);
		StyleClasses.setStyleClass(fourthButton.getStyleClass(), "green-background-control", true);
		
		firstButton.textProperty().bind(AppStrings.WIZARD_FIRST_BUTTON.textBinding());
		secondButton.textProperty().bind(AppStrings.WIZARD_SECOND_BUTTON.textBinding());
		thirdButton.textProperty().bind(AppStrings.WIZARD_THIRD_BUTTON.textBinding());
		fourthButton.textProperty().bind(AppStrings.WIZARD_FOURTH_BUTTON.textBinding());
	}

	/**
	 * Associates an {@link EventHandler} to the first button.
	 * @param handler the event handler
	 */
	public void setFirstAction(EventHandler<ActionEvent> handler) {
		firstButton.setOnAction(handler);
	}

	/**
	 * Associates an {@link EventHandler} to the second button.
	 * @param handler the event handler
	 */
	public void setSecondAction(EventHandler<ActionEvent> handler) {
		secondButton.setOnAction(handler);
	}

	/**
	 * Associates an {@link EventHandler} to the third button.
	 * @param handler the event handler
	 */
	public void setThirdAction(EventHandler<ActionEvent> handler) {
		thirdButton.setOnAction(handler);
	}

	/**
	 * Associates an {@link EventHandler} to the fourth button.
	 * @param handler the event handler
	 */
	public void setFourthAction(EventHandler<ActionEvent> handler) {
		fourthButton.setOnAction(handler);
	}
	
	/**
	 * Repopulate the navigation bar using its button list
	 * to enforce the order of the items.
	 */
	public void refreshButtons() {
		/* Forcibly set the order of the children because some of them
		 * might have been removed and they need to be added in the correct order.
		 */
		this.getChildren().clear();
		buttons.stream()
			.filter(button -> button.onActionProperty().isNotNull().get())
			.forEach(button -> this.getChildren().add(button));
	}
	
	public Button getFirstButton() {
		return firstButton;
	}

	public Button getSecondButton() {
		return secondButton;
	}

	public Button getThirdButton() {
		return thirdButton;
	}

	public Button getFourthButton() {
		return fourthButton;
	}

}
