/*
 * Runnable that writes through the subclass's save method and then passes the same file to either
 * the success or the error callback, depending on the boolean result.
 */
package com.ralvotec.ui;

import java.io.File;

public abstract class FileSaveTask implements Runnable {
    private File file;
    private FileEventHandler onError;
    private FileEventHandler onSuccess;

    public void setFile(File file) {
        this.file = file;
    }

    public void setOnError(FileEventHandler onError) {
        this.onError = onError;
    }

    public void setOnSuccess(FileEventHandler onSuccess) {
        this.onSuccess = onSuccess;
    }

    /**
     * Set the file and both handlers before running. If the handler for the outcome that occurs is
     * still null, run throws NullPointerException.
     */
    @Override
    public void run() {
        if (save(file)) {
            onSuccess.handle(file);
        } else {
            onError.handle(file);
        }
    }

    protected abstract boolean save(File file);
}
