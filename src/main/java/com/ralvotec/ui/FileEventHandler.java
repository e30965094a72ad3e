/*
 * Callback that receives a File; FileSaveTask uses it to report a save's success or failure.
 */
package com.ralvotec.ui;

import java.io.File;

public interface FileEventHandler {
    void handle(File file);
}
