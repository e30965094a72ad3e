package com.ralvotec.ui;

import java.io.File;

/**
 * Saves to a file fixed at construction, with no title or suggested file name, and forces the save
 * even when that file is null.
 */
public class FixedLocationSaver extends FileSaver {

    private final File targetFile;

	public FixedLocationSaver(File targetFile) {
		super(null, null);
		this.targetFile = targetFile;
	}

	@Override
	public void performSave(ScreenHost uiController) {
		super.save(targetFile, uiController, true);
	}
}
