/*
 * Shows restore progress as an overall bar with two label rows: the title with the overall
 * percentage, and the current operation with its own percentage. setState chooses the title and
 * either resets or fills the bar. setOperation resets the operation progress, shows or hides the
 * operation row, and names the item being handled. setTotalProgress and setOperationProgress then
 * feed values forward; each accepts only zero or a value strictly above the current one.
 * Percentage text and visibility are bindings set once in the constructor.
 */
package com.ralvotec.ui;

import com.ralvotec.model.RestoreItem;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.layout.GridPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class RestoreProgressPane extends GridPane {

	private static final Logger LOGGER = LogManager.getLogger(RestoreProgressPane.class);
	
	/**
	 * In setState, only INITIAL_RESTORE_DONE fills the bar; every other state resets it to 0.
	 */
	public static enum RestoreState {
        RESTORE_NOT_STARTED,
        RESTORE_PREPARING,
        RESTORE_IN_PROGRESS,
        RESTORE_COMPLETED,
        RESTORE_CANCELED,
        RESTORE_FAILED,
        INITIAL_RESTORE_DONE,
        RESTORING_CATEGORIES;
    }
    
    /**
     * DOWNLOAD and DECRYPT show the operation row; PREPARE and NO_OPERATION hide it.
     */
    public static enum RestoreOperation {
        PREPARE,
        DOWNLOAD,
        DECRYPT,
        NO_OPERATION;
    }

	private final ProgressBar progressBar = new ProgressBar(0d);
	
    private final Label titleLabel = new Label();
    private final Label operationLabel = new Label();

    private final Label operationPercentLabel = new Label();
    private final Label percentLabel = new Label();

    private final GridPane labelGrid = new GridPane();
    
    /**
     * Drives the visibility of both operation labels together.
     */
    private final BooleanProperty operationVisible = new SimpleBooleanProperty(false);
    /**
     * Fraction of the current operation, reset to 0 by each setOperation call.
     */
    private final DoubleProperty operationProgress = new SimpleDoubleProperty(0d);
    
    public RestoreProgressPane() {
        // Create styles
        StyleClasses.applyProgressBarStyle(progressBar.getStyleClass());
        StyleClasses.applyProgressLabelStyle(titleLabel.getStyleClass());
        StyleClasses.applyProgressLabelStyle(operationLabel.getStyleClass());
        StyleClasses.applyProgressLabelStyle(operationPercentLabel.getStyleClass());
        StyleClasses.applyProgressLabelStyle(percentLabel.getStyleClass());

        // Create percent Label
        percentLabel.visibleProperty().bind(progressBar.progressProperty().greaterThan(0));

        // Create operation percent Label
        operationLabel.visibleProperty().bind(operationVisible);
        // Unlike the overall percent, the operation percent has no above-zero check, so it shows
        // "0.00%" as soon as its row becomes visible.
        operationPercentLabel.visibleProperty().bind(operationVisible);

        // Bind format to progress property
        percentLabel.textProperty()
        	.bind(progressBar.progressProperty()
                .multiply(100)
                .asString("%.2f")
                .concat("%")
            );
        // Formatted like the overall value, e.g. 0.125 becomes "12.50%".
        operationPercentLabel.textProperty()
        	.bind(operationProgress
                .multiply(100)
                .asString("%.2f")
                .concat("%")
            );

        // Add label and percent label to the grid
        labelGrid.add(titleLabel, 0, 0);
        labelGrid.add(operationLabel, 0, 1);
        labelGrid.add(percentLabel, 2, 0);
        // Row 0 holds the title and overall percent, and row 1 holds the operation and its
        // percent. Column 1 stays empty between the labels and receives the middle constraint.
        labelGrid.add(operationPercentLabel, 2, 1);

        // Create grid constraints
        labelGrid.getColumnConstraints().addAll(
            ConstraintsFactory.createFixedColumnConstraints(),
            ConstraintsFactory.createGrowColumnConstraints(),
            ConstraintsFactory.createFixedColumnConstraints()
        );

        // Add progress bar and labels
        add(progressBar, 0, 0);
        add(labelGrid, 0, 1);

        // Add rezisable column constraint
        getColumnConstraints().add(ConstraintsFactory.createGrowColumnConstraints());
    }
    
    public void setTotalProgress(double progress) {
        // Strict >: at 0.5, another 0.5 is rejected with a warning; 0 always passes as a reset.
        if (progress == 0d || progress > progressBar.getProgress()) {
            progressBar.setProgress(progress);
        } else {
            LOGGER.warn("Attempt to set a total restore progress lower than the current progress.");
        }
    }
    
    public void setOperationProgress(double progress) {
        // Same forward-only rule as the total, applied to the operation fraction.
        if (progress == 0d || progress > operationProgress.get()) {
            operationProgress.set(progress);
        } else {
            LOGGER.warn("Attempt to set a restore opreration progress lower than the current progress.");
        }
    }

    /**
     * currentRestoreRoot is dereferenced only for DECRYPT and DOWNLOAD, so it may be null for
     * PREPARE and NO_OPERATION.
     */
    public void setOperation(RestoreOperation operation, RestoreItem currentRestoreRoot) {
        // Reset so the new operation starts from zero and its first positive value is accepted.
        operationProgress.set(0d);
        switch (operation) {
            case DECRYPT :
            case DOWNLOAD :
                operationVisible.set(true);
                break;
            case PREPARE :
            case NO_OPERATION :
                operationVisible.set(false);
                break;
            default :
                throw new IllegalArgumentException("Unkown restore operation");
        }

        // The operation label's text is not bound, so setText works here, unlike on the title.
        switch (operation) {
            case DECRYPT :
                operationLabel.setText("Decrypt " + currentRestoreRoot.getLocalName());
                break;
            case DOWNLOAD :
                operationLabel.setText("Download " + currentRestoreRoot.getLocalName());
                break;
            case PREPARE :
            case NO_OPERATION :
                // Cleared as well as hidden, so a stale item name is never left behind.
                operationLabel.setText("");
                break;
            default :
                throw new IllegalArgumentException("Unkown restore operation");
        }
    }

    public void setState(RestoreState step) {
        switch (step) {
            // Canceled, failed, completed and not started all share one title and an empty bar.
            case RESTORE_CANCELED :
            case RESTORE_FAILED :
            case RESTORE_COMPLETED :
            case RESTORE_NOT_STARTED :
                this.setTotalProgress(0d);
                // Binding to a new constant property replaces the previous title binding.
                titleLabel.textProperty().bind(new SimpleStringProperty("Restore not started"));
                break;
            case RESTORE_PREPARING :
                this.setTotalProgress(0d);
                titleLabel.textProperty().bind(new SimpleStringProperty("Preparing Files Restore"));
                break;
            case RESTORE_IN_PROGRESS :
                this.setTotalProgress(0d);
                titleLabel.textProperty().bind(new SimpleStringProperty("Restore Files Progress"));
                break;
            case INITIAL_RESTORE_DONE :
                // Accepted only if the bar is below 1; if it is already full, a warning is logged
                // and the value is unchanged.
                this.setTotalProgress(1d);
                titleLabel.textProperty().bind(new SimpleStringProperty("Restore Completed"));
                break;
            case RESTORING_CATEGORIES :
                this.setTotalProgress(0d);
                titleLabel.textProperty().bind(new SimpleStringProperty("Restoring Categories..."));
                break;
            default:
                throw new IllegalArgumentException("Step type unknown");
        }
    }

}
