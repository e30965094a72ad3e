/*
 * Lets the user pick a directory with a JavaFX DirectoryChooser and passes the result to the
 * inherited save logic, appending the initial file name to the directory when one is set.
 */
package com.ralvotec.ui;

import java.io.File;

import javafx.beans.property.StringProperty;
import javafx.stage.DirectoryChooser;

public class DirectoryChooserDialog extends FileSaver {

	
	public DirectoryChooserDialog(StringProperty titleStringProperty, String initialName) {
		super(titleStringProperty, initialName);
	}
	
	
	@Override
	public void performSave(ScreenHost uiController) {
		DirectoryChooser directoryChooser = new DirectoryChooser();
		directoryChooser.setInitialDirectory(getInitialLocation());
		directoryChooser.titleProperty().bind(getTitleProperty());
		File directoryFromUser = directoryChooser.showDialog(uiController.getStage());
		File newFile = null;
		if (directoryFromUser != null) {
			if (getInitialFileName() != null) {
				newFile = new File(directoryFromUser, getInitialFileName());
			} else {
				newFile = directoryFromUser;
			}
		}
		// A cancelled chooser passes null to save.
		save(newFile, uiController, false);
	}
	
}
