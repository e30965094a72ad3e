/*
 * Selection states of the restore browser: nothing selected, several items, no search match,
 * unknown, a folder or a file.
 */
package com.ralvotec.ui;

public enum RestoreSelectionType {
    NONE_SELECTED,
    MULTIPLE_SELECTED,
    NOTHING_FOUND,
    UNKNOWN,
    FOLDER,
    FILE
}
