/*
 * Modal dialog that asks the user to pick one of three delete scopes with radio buttons and
 * reports the choice as a DeleteScope value. The constructor binds the localized labels and puts
 * all three buttons in one toggle group so only one can be on. The confirm handler turns the
 * selected button into selectedScope and hides the dialog. Callers read getSelectedScope after the
 * dialog closes.
 */
package com.ralvotec.ui;

import javafx.event.ActionEvent;
import javafx.scene.control.RadioButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;

public class DeleteScopeDialog extends ModalDialog {

	public static enum DeleteScope {ALL, DELETED_ORIGINAL_PATH, DELETED_SPECIFIED_PATH};
	
	private final GridPane gridPane = new GridPane();
	private final VBox optionsBox = new VBox();
	private final ToggleGroup scopeGroup = new ToggleGroup();
	private final RadioButton allScopeRadio = new RadioButton();
	private final RadioButton originalPathRadio = new RadioButton();
	private final RadioButton specifiedPathRadio = new RadioButton();
	/**
	 * Stays null until the confirm handler runs; nothing else in this class assigns it.
	 */
	private DeleteScope selectedScope;
	
	public DeleteScopeDialog() {
		buildDialog();
		originalPathRadio.textProperty().bind(AppStrings.DELETE_ORIGINAL_PATH.textBinding());
		allScopeRadio.textProperty().bind(AppStrings.DELETE_ALL.textBinding());
		specifiedPathRadio.textProperty().bind(AppStrings.DELETE_SPECIFIED_PATH.textBinding());
		originalPathRadio.setToggleGroup(scopeGroup);
		allScopeRadio.setToggleGroup(scopeGroup);
		specifiedPathRadio.setToggleGroup(scopeGroup);
		StyleClasses.addStandardText(originalPathRadio.getStyleClass());
		StyleClasses.addStandardText(allScopeRadio.getStyleClass());
		StyleClasses.addStandardText(specifiedPathRadio.getStyleClass());
		// Preselects the original-path option, so confirming without a click yields
		// DELETED_ORIGINAL_PATH.
		originalPathRadio.setSelected(true);
		setActions(
	            new DialogButton[]{
	                new DialogCloser(AppStrings.CANCEL, this),
	                new DialogButton(AppStrings.CONFIRM, true, false) {

	                    @Override
	                    public void handle(ActionEvent t) {
	                    	// The shared toggle group lets at most one of these three checks
	                    	// match, so their order does not change the result.
	                    	if (originalPathRadio.isSelected()) {
	                    		selectedScope = DeleteScope.DELETED_ORIGINAL_PATH;
	                    	}
	                    	if (specifiedPathRadio.isSelected()) {
	                    		selectedScope = DeleteScope.DELETED_SPECIFIED_PATH;
	                    	}
	                    	if (allScopeRadio.isSelected()) {
	                    		selectedScope = DeleteScope.ALL;
	                    	}
	                    	hide();
	                    }

	                }
	            });
	}
	
	
	private void buildDialog() {
		optionsBox.getChildren().add(originalPathRadio);
		optionsBox.getChildren().add(allScopeRadio);
		optionsBox.getChildren().add(specifiedPathRadio);
		optionsBox.setSpacing(5);
		// The box goes in column 1, the middle of the three columns set up below, between the two
		// columns created as grow columns that take the spare width.
		gridPane.add(optionsBox, 1, 0);
		gridPane.getStyleClass().add("dialog-actions-hbox");
		gridPane.getColumnConstraints().addAll(
				ConstraintsFactory.createGrowColumnConstraints(),
				ConstraintsFactory.createFixedColumnConstraints(),
				ConstraintsFactory.createGrowColumnConstraints());
		setGraphic(gridPane);
	}
	
	
	/**
	 * Returns null if the dialog was closed without confirming, so callers must treat null as no
	 * choice made.
	 */
	public DeleteScope getSelectedScope() {
		return selectedScope;
	}
	
	
}
