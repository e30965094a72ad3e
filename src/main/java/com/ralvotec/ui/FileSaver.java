/*
 * Runs a save off the JavaFX thread using either a FileSaveTask or a SaveHandler, together with
 * error and success handlers, all of which must be set before a subclass's performSave calls save.
 * save checks that exactly one save mechanism and both handlers are present, then starts a daemon
 * thread. On the SaveHandler path the ScreenHost is hidden while the save runs and shown again
 * after success, failure or an uncaught exception.
 */
package com.ralvotec.ui;

import java.io.File;

import javafx.beans.property.StringProperty;

public abstract class FileSaver {

	private final StringProperty titleProperty;

	private final String initialFileName;
	private final File initialLocation;

	private SaveHandler saveHandler;
	private FileEventHandler errorHandler;
	private FileEventHandler successHandler;
	private FileSaveTask saveTask;

    public FileSaver(StringProperty titleProperty, String initialFileName) {
	    this(titleProperty, initialFileName, Directories.getDefaultDirectory());
    }

    public FileSaver(StringProperty titleProperty, String initialFileName, File initialLocation) {
	    this.titleProperty = titleProperty;
        this.initialFileName = initialFileName;
        this.initialLocation = initialLocation;
    }

    protected void save(File file, ScreenHost uiController, boolean force) {
        // The checks run in this order, so when nothing is configured the first message is thrown
        // even if the handlers are also missing.
        if(saveHandler == null && saveTask == null)
        {
            throw new IllegalStateException("No save method provided. Should be either a FileSaveTask or a ISaveFileHandler.");
        }
        else if(saveHandler != null && saveTask != null)
        {
            throw new IllegalStateException("Only one save method allowed. Both a Task and a ISaveFileHandler have been provided.");
        }
        else if(errorHandler == null)
        {
            throw new IllegalStateException("No Error Handler Set");
        }
        else if(successHandler == null)
        {
            throw new IllegalStateException("No Success Handler Set");
        }
        // A null file with force false does nothing; force lets a null file through to the chosen
        // save mechanism.
        if(file != null || force){

            if(saveTask != null){
                startSaveTask(file);
            }else{
                saveInBackground(file, uiController);
            }
        }
    }

    private void startSaveTask(File targetFile){
        // The handlers are attached before start(), so the task has them when it runs; the daemon
        // flag lets the JVM exit without waiting for the save.
        Thread thread = new Thread(saveTask, "File Save Thread");
        saveTask.setFile(targetFile);
        saveTask.setOnError(errorHandler);
        saveTask.setOnSuccess(successHandler);
        thread.setDaemon(true);
        thread.start();
    }

    private void saveInBackground(File targetFile, ScreenHost uiController){
        uiController.hide();
        Thread thread = new Thread(() -> {
            // A null result from onSave counts as failure and any other value as success; both
            // handlers run on this background thread, not on the FX thread.
            if(saveHandler.onSave(targetFile) == null){
                errorHandler.handle(targetFile);
             }else{
                successHandler.handle(targetFile);
            }
            uiController.show();
            
        }, "File Save Thread");
        thread.setUncaughtExceptionHandler(new ThreadExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                // When an exception is thrown, the normal path never reaches show(), so this
                // handler restores the UI and reports the file as failed.
                super.uncaughtException(thread, throwable);
                errorHandler.handle(targetFile);
                uiController.show();
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

	protected StringProperty getTitleProperty() {
		return titleProperty;
	}

	protected String getInitialFileName() {
		return initialFileName;
	}
	public File getInitialLocation() {
		return initialLocation;
	}

	public void setSaveHandler(SaveHandler onSave){
	    this.saveHandler = onSave;
    }

    public void setErrorHandler(FileEventHandler onError){
	    this.errorHandler = onError;
    }

    public void setSuccessHandler(FileEventHandler onSuccess){
	    this.successHandler = onSuccess;
    }
	
	public void setSaveTask(FileSaveTask saveTask) {
		this.saveTask = saveTask;
	}

    public abstract void performSave(ScreenHost uiController);
}
