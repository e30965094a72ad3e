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
		DirectoryChooser fileChooser = new DirectoryChooser();
		fileChooser.setInitialDirectory(getInitialLocation());
		fileChooser.titleProperty().bind(getTitleProperty());
		File directoryFromUser = fileChooser.showDialog(uiController.getStage());
		File newFile = null;
		if (directoryFromUser != null) {
			if (getInitialFileName() != null) {
				newFile = new File(directoryFromUser, getInitialFileName());
			} else {
				newFile = directoryFromUser;
			}
		}
		save(newFile, uiController, false);
	}
	
}
