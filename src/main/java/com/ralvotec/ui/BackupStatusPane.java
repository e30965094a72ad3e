/*
 * Shows backup state as a labeled progress bar above a stack of three panels: a summary of the
 * last and next backup, a pending panel with a Backup or Resume button, and a live progress panel.
 * Each call to update copies values from a BackupEvent and a BackupSchedule into string properties
 * that the panels' labels are bound to. It then picks one state and calls the matching show
 * method. Each show method rebinds the bar's text to one of the static status strings, sets the
 * bar's pseudo-classes for styling and makes exactly one panel visible. Button handlers come from
 * outside through the two set-action methods.
 */
package com.ralvotec.ui;

import com.ralvotec.model.BackupEvent;
import com.ralvotec.model.BackupSchedule;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.css.PseudoClass;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.StackPane;

import util.size.SizeFormatter;
import util.time.Durations;

public class BackupStatusPane extends GridPane {

    /**
     * CSS pseudo-classes that the show methods switch on the status bar so a stylesheet can style
     * each state; being static, they are shared by every instance.
     */
    private static final PseudoClass failedPseudoClass = PseudoClass.getPseudoClass("backup-failed");
    private static final PseudoClass workingPseudoClass = PseudoClass.getPseudoClass("backup-working");
    private static final PseudoClass pendingPseudoClass = PseudoClass.getPseudoClass("backup-pending");
    /**
     * Status strings are held as static properties so that statusText can be bound to them, and
     * every pane instance shares them.
     */
    private static final StringProperty failedText = new SimpleStringProperty("Backup Failed!");
    private static final StringProperty upToDateText = new SimpleStringProperty("Up To Date");
    private static final StringProperty pendingText = new SimpleStringProperty("Backup Pending");
    private static final StringProperty workingText = new SimpleStringProperty("Backing Up");
    private static final StringProperty pausedText = new SimpleStringProperty("Backup Paused");
    private static final StringProperty notAvailableText = new SimpleStringProperty("N/A");
    /**
     * Uses a 12-hour clock with an AM/PM marker and a two-digit year; it is public, so other code
     * can format timestamps the same way.
     */
    public static final DateTimeFormatter timestampFormat = DateTimeFormatter.ofPattern("MM-dd-yy hh:mm a");
    /**
     * Length of the "Computing..." window that starts when formatRemainingTime receives -3: thirty
     * times Durations.SECOND in milliseconds.
     */
    private static final long estimateWindowMillis = Durations.SECOND.toMillis() * 30L;

    private final Button backupButton = new Button();
    private final Button pauseButton = new Button();
    /**
     * Drives the bar's fill. Only update's in-progress branch sets it below 1.0;
     * configureStatusBar and every other show method fill the bar fully.
     */
    private final DoubleProperty progressFraction = new SimpleDoubleProperty();
    private final StringProperty statusText = new SimpleStringProperty();
    /**
     * The bar reads both its fill and its label from the two properties above, so changing them
     * redraws it without touching the bar itself.
     */
    private final LabeledProgressBar statusBar = new LabeledProgressBar(progressFraction, statusText);
    private final GridPane upToDatePane = new GridPane();
    private final GridPane pendingPane = new GridPane();
    private final GridPane progressPane = new GridPane();
    /**
     * Overlays the three panels in one cell; each show method hides all but one panel and brings
     * that one to the front.
     */
    private final StackPane panelStack = new StackPane(upToDatePane, pendingPane, progressPane);

    /**
     * Backing values for the bound label texts; update sets every one of them on each call,
     * whatever state it then chooses.
     */
    private final StringProperty lastBackupText = new SimpleStringProperty();
    private final StringProperty nextBackupText = new SimpleStringProperty();
    private final StringProperty pendingFilesText = new SimpleStringProperty();
    private final StringProperty durationText = new SimpleStringProperty();
    private final StringProperty processedFilesText = new SimpleStringProperty();
    private final StringProperty totalFilesText = new SimpleStringProperty();
    private final StringProperty processedSizeText = new SimpleStringProperty();
    private final StringProperty totalSizeText = new SimpleStringProperty();
    private final StringProperty currentFileText = new SimpleStringProperty();
    /**
     * Starts at 0, so until a -3 code arrives the window check in formatRemainingTime is false and
     * positive estimates show at once.
     */
    private long estimateUntilMillis;   // Number of millis since epoch until which the estimate keeps showing "Computing...".

    
    
    
    /**
     * The bar goes in row 0 and the panel stack in row 1 of a single growing column; until the
     * first update the bar reads N/A at full fill.
     */
    public BackupStatusPane() {
        configureStatusBar();
        buildUpToDatePane();
        buildPendingPane();
        buildProgressPane();
        add(statusBar, 0, 0);
        add(panelStack, 0, 1);
        getColumnConstraints().add(ConstraintsFactory.createGrowColumnConstraints());
    }
    
    
    /**
     * The pending, failed and paused states all reuse this button, so the same handler fires
     * whether it reads Backup or Resume.
     */
    public void setBackupAction(EventHandler<ActionEvent> eventHandler) {
        backupButton.setOnAction(eventHandler);
    }
    
    
    /**
     * Handler for the button on the progress panel, the only panel that showInProgress leaves
     * visible.
     */
    public void setPauseAction(EventHandler<ActionEvent> eventHandler) {
        pauseButton.setOnAction(eventHandler);
    }
    
    
    private void configureStatusBar() {
        statusBar.setId("backup-status-bar");
        // The text is bound rather than set so that the show methods can switch it with another
        // bind; a JavaFX bind replaces any earlier binding.
        statusText.bind(notAvailableText);
        progressFraction.set(1.0);
    }

    
    private void buildUpToDatePane() {
        StyleClasses.addPanel(upToDatePane.getStyleClass());
        
        // Create the text labels.
        Label lastBackupDate = new Label();
        // The concatenation is a live binding, so each later set of lastBackupText in update
        // changes this label.
        lastBackupDate.textProperty().bind(new SimpleStringProperty("Last Backup: ").concat(lastBackupText));
        StyleClasses.addStandardText(lastBackupDate.getStyleClass());
        
        Label upToDate = new Label();
        upToDate.textProperty().bind(new SimpleStringProperty("Backup files are up to date."));
        StyleClasses.addStandardText(upToDate.getStyleClass());
        
        Label nextBackupDate = new Label();
        nextBackupDate.textProperty().bind(new SimpleStringProperty("Next Scheduled Backup: ").concat(nextBackupText));
        StyleClasses.addStandardText(nextBackupDate.getStyleClass());

        // Configure the layout.
        StyleClasses.addPaddedPane(upToDatePane.getStyleClass());
        upToDatePane.add(lastBackupDate, 0, 0);
        // Column 1 stays empty and uses grow constraints, which spaces column 0 away from the
        // right-aligned column 2.
        upToDatePane.add(upToDate, 2, 0);
        upToDatePane.add(nextBackupDate, 2, 2);
        upToDatePane.getColumnConstraints().addAll(
                ConstraintsFactory.createFixedColumnConstraints(),
                ConstraintsFactory.createGrowColumnConstraints(),
                ConstraintsFactory.createRightAlignedColumnConstraints());
    }
    
    
    private void buildPendingPane() {
        StyleClasses.addPanel(pendingPane.getStyleClass());
        
        // Create the text labels.
        Label filesPending = new Label();
        // The count comes first; for example, a pendingFilesText of 12 yields "12 files are
        // awaiting backup."
        filesPending.textProperty().bind(pendingFilesText.concat(new SimpleStringProperty(" files are awaiting backup.")));
        StyleClasses.addStandardText(filesPending.getStyleClass());

        Label nextBackupDate = new Label();
        nextBackupDate.textProperty().bind(new SimpleStringProperty("Next Scheduled Backup: ").concat(nextBackupText));
        StyleClasses.addStandardText(nextBackupDate.getStyleClass());
        
        // Create the backup button.
        StyleClasses.setStyleClass(backupButton.getStyleClass(), "green-background-control", true);
        // Excluded from keyboard focus traversal, so Tab skips the button.
        backupButton.setFocusTraversable(false);
        
        // Configure the layout.
        pendingPane.add(filesPending, 0, 0);
        pendingPane.add(nextBackupDate, 0, 1);
        pendingPane.add(backupButton, 0, 2);
        pendingPane.getColumnConstraints().add(ConstraintsFactory.createRightAlignedGrowColumnConstraints());
    }
    
    
    private void buildProgressPane() {
        StyleClasses.addPanel(progressPane.getStyleClass());
        
        // Create the text labels.
        Label backupDuration = new Label();
        // The whole text comes from formatRemainingTime, which supplies its own prefix or phase
        // message.
        backupDuration.textProperty().bind(durationText);        
        StyleClasses.addStandardText(backupDuration.getStyleClass());
        
        Label progress = new Label();
        // For example, with 3 and 10 files it reads "Backup file progress (3 of 10, <processed
        // size> of <total size>)", and the sizes come from SizeFormatter.
        progress.textProperty().bind(
                new SimpleStringProperty("Backup file progress (")
                .concat(processedFilesText).concat(" of ").concat(totalFilesText).concat(", ")
                .concat(processedSizeText).concat(" of ").concat(totalSizeText).concat(")"));
        StyleClasses.addStandardText(progress.getStyleClass());
        
        Label file = new Label();
        file.textProperty().bind(new SimpleStringProperty("Processing: ").concat(currentFileText));
        StyleClasses.addStandardText(file.getStyleClass());

        // Create the pause button.
        pauseButton.textProperty().bind(new SimpleStringProperty("Pause"));
        StyleClasses.setStyleClass(pauseButton.getStyleClass(), "gray-background-control", true);
        pauseButton.setFocusTraversable(false);
        
        // Configure the layout.
        progressPane.add(backupDuration, 0, 0);
        progressPane.add(progress, 2, 0);
        progressPane.add(file, 2, 1);
        progressPane.add(pauseButton, 2, 2);
        progressPane.getColumnConstraints().addAll(
                ConstraintsFactory.createFixedColumnConstraints(),
                ConstraintsFactory.createGrowColumnConstraints(),
                ConstraintsFactory.createRightAlignedColumnConstraints());
    }
        
    
    /**
     * Fills the bar, binds the up-to-date text and leaves the summary panel as the only visible
     * one.
     */
    private void showUpToDate() {
        progressFraction.set(1.0);
        statusText.bind(upToDateText);
        statusBar.pseudoClassStateChanged(failedPseudoClass, false);
        statusBar.pseudoClassStateChanged(pendingPseudoClass, false);
        statusBar.pseudoClassStateChanged(workingPseudoClass, true);

        upToDatePane.setVisible(true);
        upToDatePane.toFront();
        pendingPane.setVisible(false);
        progressPane.setVisible(false);
    }
    
    
    /**
     * Leaves progressFraction alone, because update sets it just before calling this method.
     */
    private void showInProgress() {
        statusText.bind(workingText);
        statusBar.pseudoClassStateChanged(failedPseudoClass, false);
        statusBar.pseudoClassStateChanged(pendingPseudoClass, false);
        statusBar.pseudoClassStateChanged(workingPseudoClass, true);

        upToDatePane.setVisible(false);
        pendingPane.setVisible(false);
        progressPane.setVisible(true);
        progressPane.toFront();
    }
    
    
    /**
     * The pending, failed and paused states all show the pending panel; they differ only in bar
     * text, pseudo-classes and button label.
     */
    private void showPending() {
        progressFraction.set(1.0);
        statusText.bind(pendingText);
        statusBar.pseudoClassStateChanged(failedPseudoClass, false);
        statusBar.pseudoClassStateChanged(workingPseudoClass, false);
        statusBar.pseudoClassStateChanged(pendingPseudoClass, true);

        upToDatePane.setVisible(false);
        pendingPane.setVisible(true);
        pendingPane.toFront();
        progressPane.setVisible(false);
        backupButton.setText("Backup");
    }
    
    
    /**
     * Shows the same panel as the pending state, but turns on only the failed pseudo-class.
     */
    private void showFailed() {
        progressFraction.set(1.0);
        statusText.bind(failedText);
        statusBar.pseudoClassStateChanged(failedPseudoClass, true);
        statusBar.pseudoClassStateChanged(workingPseudoClass, false);
        statusBar.pseudoClassStateChanged(pendingPseudoClass, false);

        upToDatePane.setVisible(false);
        pendingPane.setVisible(true);
        pendingPane.toFront();
        progressPane.setVisible(false);
        backupButton.setText("Backup");
    }
    
    
    /**
     * Uses the pending pseudo-class, so on the bar paused differs from pending only by its text,
     * while the shared button reads Resume.
     */
    private void showPaused() {
        progressFraction.set(1.0);
        statusText.bind(pausedText);        
        statusBar.pseudoClassStateChanged(failedPseudoClass, false);
        statusBar.pseudoClassStateChanged(workingPseudoClass, false);
        statusBar.pseudoClassStateChanged(pendingPseudoClass, true);
        
        upToDatePane.setVisible(false);
        pendingPane.setVisible(true);
        pendingPane.toFront();
        progressPane.setVisible(false);
        backupButton.setText("Resume");
    }
    
    
    /** 
     * Updates the displayed values and status from a BackupEvent and the backup schedule.
     * @param backupEvent the <code>BackupEvent</code> instance to use to update the
     *        <code>BackupStatusPane</code> instance. 
     */
    public void update(BackupEvent backupEvent, BackupSchedule schedule) {
        // Update the text fields with their values from the latest backup records.
        lastBackupText.set(formatTimestamp(backupEvent.getLastBackupTimestamp()));
        // The schedule decides whether the next-backup text is a formatted time or "Automatic".
        nextBackupText.set(formatNextBackup(schedule, backupEvent.getNextBackupTimestamp()));
        pendingFilesText.set(String.valueOf(backupEvent.getQuotaImpact().getPendingFiles()));
        // This call can move estimateUntilMillis, so it also affects what later calls display.
        durationText.set(formatRemainingTime(backupEvent.getEstimatedDuration()));
        processedFilesText.set(String.valueOf(backupEvent.getProcessedFiles()));
        totalFilesText.set(String.valueOf(backupEvent.getQuotaImpact().getPendingFiles()));
        processedSizeText.set(SizeFormatter.format(backupEvent.getProcessedSize()));
        totalSizeText.set(SizeFormatter.format(backupEvent.getQuotaImpact().getPendingSize()));
        // A null current file is shown as "N/A".
        currentFileText.set(String.valueOf(
                backupEvent.getCurrentFile() == null? "N/A" : backupEvent.getCurrentFile()));

        // Determine the status and change the UI if necessary.
        if (backupEvent.getBackupOperationInProgress()) {
            // Fraction of bytes done: 250 processed of 1000 pending gives 0.25. The 1.0 factor
            // makes the division use doubles, so it is not truncated to 0 as long division would
            // be.
            progressFraction.set(1.0 * backupEvent.getProcessedSize() / backupEvent.getQuotaImpact().getPendingSize());
            showInProgress();
        } else if(backupEvent.getResumeBackupTimestamp() > System.currentTimeMillis()) {
            // Paused applies when the resume timestamp lies after the local clock's current time.
            // This check comes before the failure mark, so a paused event that is also marked
            // failed shows as paused.
            showPaused();
        } else if (backupEvent.getMarkingFailedBackup()) {
            showFailed();
        } else  if(backupEvent.getQuotaImpact().showsPendingOperations() ||
                backupEvent.getMarkingWarningBackup()) {
            // Pending applies when the quota impact reports pending operations or the event
            // carries a warning mark; otherwise the pane shows up to date.
            showPending();
        } else {
            showUpToDate();
        }
    }
    
    
    /** Formats a timestamp to use for display in the UI. */
    private String formatTimestamp(long timestamp) {
        // Treats the value as epoch milliseconds and renders it in the system default time zone.
        return timestampFormat.format(LocalDateTime.ofInstant(Instant.ofEpochMilli(timestamp), ZoneId.systemDefault()));
    }
    
    
    /** Formats the time or an indication text for when the next backup takes place. */
    private String formatNextBackup(BackupSchedule schedule, long timestamp) {
        // In continuous mode the timestamp is ignored.
        if(schedule.getIsContinuous()) {
            return "Automatic";
        } else {
            return timestampFormat.format(
                    LocalDateTime.ofInstant(Instant.ofEpochMilli(timestamp), ZoneId.systemDefault()));
        }
    }
    
    
    /** Formats the estimated remaining time for display in the UI. */
    private String formatRemainingTime(long millis) {
        // Negative values are status codes rather than durations: -1 and -2 name a phase, and -3
        // starts the computing window.
        if(millis == -1L) {
            return "Preparing Backup Set...";
        } else if(millis == -2L) {
            return "Removing Files...";
        } else if(millis == -3L) {
            // Start a window during which no estimate is shown.
            estimateUntilMillis =  System.currentTimeMillis() + estimateWindowMillis;
            // With a window of W milliseconds, a -3 received at time T makes every estimate that
            // arrives before T plus W still show "Computing...".
            return "Time Remaining: Computing...";
        } else if(System.currentTimeMillis() < estimateUntilMillis) {
            // Keep showing "Computing..." until the window has passed.
            return "Time Remaining: Computing...";
        } else {
            // Return a user-friendly estimate of the time remaining.
            return "Time Remaining: "
                    + Durations.format(millis, "hrs ", "min ", "sec", 2);
        }
    }
    
    
}
