/*
 * Receives a File on save and returns a File, which may differ from the one passed in.
 */
package com.ralvotec.ui;

import java.io.File;

public interface SaveHandler {
    File onSave(File file);
}
