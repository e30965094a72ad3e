/*
 * Every user-visible text of the console, one constant per string, each exposed as a read-only
 * JavaFX string property so labels can bind to it. The text is set once, and the writable wrapper
 * is dropped after construction, so the value never changes afterwards. getKey derives a
 * lowercase, hyphenated key from each constant's name.
 */
package com.ralvotec.ui;

import javafx.beans.property.ReadOnlyStringProperty;
import javafx.beans.property.ReadOnlyStringWrapper;

public enum AppStrings {
    APPLICATION_TITLE("FileHopper"),
    MAIN_WINDOW_TITLE("FileHopper Console"),
    DIALOG_TITLE("FileHopper"),
    QUESTION_TITLE("Please Confirm"),
    SUCCESS_TITLE("Success"),
    ERROR_TITLE("Error"),
    NOTICE_TITLE("Notice"),
    OK("OK"),
    CANCEL("Cancel"),
    CONFIRM("Confirm"),
    YES("Yes"),
    NO("No"),
    DELETE_ORIGINAL_PATH("Files deleted from their original location"),
    DELETE_ALL("All selected files"),
    DELETE_SPECIFIED_PATH("Files deleted from the specified location"),
    SEARCH_PROMPT("Search"),
    STATUS("Status"),
    VIRTUAL_ROOT_NAME("All Backed Up Files"),
    /**
     * DateTimeFormatter patterns: hh together with a gives a 12-hour clock with an AM/PM marker,
     * and the tooltip pattern spells out the weekday and month.
     */
    DATE_PATTERN("MM-dd-yy hh:mm a"),
    SIZE_SEPARATOR("-"),
    LOADING("Loading..."),
    NONE_SELECTED("Select a file or folder to see its restore options."),
    MULTIPLE_SELECTED("Several items are selected: the latest version of each will be restored."),
    NOTHING_FOUND("No backed up file matches the search."),
    UNKNOWN("No restore information is available for this item."),
    /**
     * Contains a %s slot, which String.format fills with the folder name.
     */
    FOLDER_CONTENTS("The latest version of every file in %s will be restored."),
    TRUE_RESULT("Success"),
    FALSE_RESULT("Failed"),
    WARNING_PREFIX("Warning:"),
    HOME_BUTTON_TEXT("Home"),
    MINIMIZE_TOOLTIP("Minimize"),
    MAXIMIZE_TOOLTIP("Maximize"),
    CLOSE_TOOLTIP("Close"),
    WIZARD_FIRST_BUTTON("Back"),
    WIZARD_SECOND_BUTTON("Next"),
    WIZARD_THIRD_BUTTON("Cancel"),
    WIZARD_FOURTH_BUTTON("Finish"),
    DATE_TIME_PATTERN("MM-dd-yy hh:mm a"),
    DATE_TIME_TOOLTIP_PATTERN("EEEE, MMMM d, yyyy h:mm:ss a"),
    NO_LOGS_PLACEHOLDER("No log entries to show."),
    TIMESTAMP_COLUMN("Time"),
    SOURCE_COLUMN("Source"),
    OPERATION_COLUMN("Operation"),
    SIZE_COLUMN("Size"),
    RESULT_COLUMN("Result"),
    /**
     * Labels for numeric log operation codes, named after the code they describe. Negative codes
     * are removals and purges, and positive codes are backups, updates and restores.
     */
    OPERATION_CODE_MINUS_3("Old Versions Purged"),
    OPERATION_CODE_MINUS_2("Folder Removed"),
    OPERATION_CODE_MINUS_1("File Removed"),
    OPERATION_CODE_1("File Backed Up"),
    OPERATION_CODE_2("File Updated"),
    OPERATION_CODE_3("File Restored"),
    OPERATION_CODE_4("Folder Restored"),
    UNRECOGNIZED_OPERATION("Unrecognized Operation");

    private final ReadOnlyStringProperty text;

    AppStrings(String text) {
        // Only the read-only view is kept; because no reference to the wrapper remains, no code
        // can set the text later.
        this.text = new ReadOnlyStringWrapper(text).getReadOnlyProperty();
    }

    public ReadOnlyStringProperty textBinding() {
        return text;
    }

    /**
     * For example, NO_LOGS_PLACEHOLDER gives no-logs-placeholder.
     */
    public String getKey() {
        return name().toLowerCase().replace('_', '-');
    }
}
