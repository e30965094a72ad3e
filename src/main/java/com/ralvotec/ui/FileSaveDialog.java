/*
 * Shows the platform save dialog and hands the chosen file to the inherited save logic. A new
 * FileChooser is built on each call and seeded from the inherited initial directory, title and
 * file name. Extension filters are added only when a constructor supplied them.
 */
package com.ralvotec.ui;

import java.io.File;

import javafx.beans.property.StringProperty;
import javafx.stage.FileChooser;

public class FileSaveDialog extends FileSaver {

	private final FileChooser.ExtensionFilter[] extensionFilters;
	
	
	public FileSaveDialog(StringProperty titleStringProperty, String initialName, FileChooser.ExtensionFilter... extensionFilters) {
		super(titleStringProperty, initialName);
		this.extensionFilters = extensionFilters;
	}

	
	public FileSaveDialog(StringProperty titleStringProperty, String initialName) {
		super(titleStringProperty, initialName);
		// Null means no filters are added; the varargs constructor called with no filters passes
		// an empty array, which adds none either.
		this.extensionFilters = null;
	}
	
	
	public FileSaveDialog(StringProperty titleStringProperty, String initialName, File initialDirectory) {
		super(titleStringProperty, initialName, initialDirectory);
		this.extensionFilters = null;
	}
	
	
	@Override
	public void performSave(ScreenHost uiController) {
		FileChooser fileChooser = new FileChooser();
		fileChooser.setInitialDirectory(getInitialLocation());
		fileChooser.titleProperty().bind(getTitleProperty());
		fileChooser.setInitialFileName(getInitialFileName());
		if (extensionFilters != null) {
			fileChooser.getExtensionFilters().addAll(extensionFilters);
		}
		// Blocks until the user chooses, and returns null if they cancel, so save then receives
		// null.
		File fileFromUser = fileChooser.showSaveDialog(uiController.getStage());
		save(fileFromUser, uiController, false);
	}
	
}
