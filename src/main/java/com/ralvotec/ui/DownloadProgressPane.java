/*
 * Shows a download's overall progress as a bar with a title label and a percentage label beneath
 * it. The constructor binds the percentage text and visibility to the bar's progress, so callers
 * only push values through setStep and setTotalProgress. setStep picks the title and either
 * empties or fills the bar. Progress setters accept a new value only if it is zero (a reset) or
 * not below the current one, so the bar moves forward between resets.
 */
package com.ralvotec.ui;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.layout.GridPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DownloadProgressPane extends GridPane {
	
	private static final Logger LOGGER = LogManager.getLogger(DownloadProgressPane.class);
	
	/**
	 * The two steps setStep handles: DOWNLOADING empties the bar and DOWNLOAD_COMPLETED fills it.
	 */
	public static enum DownloadStep {
        DOWNLOADING,
        DOWNLOAD_COMPLETED;
    }

	private final ProgressBar progressBar = new ProgressBar(0d);
	
    private final Label titleLabel = new Label();

    private final Label percentLabel = new Label();

    private final GridPane labelGrid = new GridPane();
    
    /**
     * Fraction stored by setOperationProgress, kept apart from the bar's own progress.
     */
    private final DoubleProperty operationProgress = new SimpleDoubleProperty(0d);
    
    /**
     * The percent label is visible only while progress is above 0, which also hides it for an
     * indeterminate bar (-1), and shows progress times 100 with two decimals, e.g. 0.4567 becomes
     * "45.67%".
     */
    public DownloadProgressPane() {
        // Create styles
        StyleClasses.applyProgressBarStyle(progressBar.getStyleClass());
        StyleClasses.applyProgressLabelStyle(titleLabel.getStyleClass());
        StyleClasses.applyProgressLabelStyle(percentLabel.getStyleClass());

        // Create percent Label
        percentLabel.visibleProperty().bind(progressBar.progressProperty().greaterThan(0));

        // Bind format to progress property
        percentLabel.textProperty()
        	.bind(progressBar.progressProperty()
                .multiply(100)
                .asString("%.2f")
                .concat("%")
            );

        // Add label and percent label to the grid
        labelGrid.add(titleLabel, 0, 0);
        // The percent label goes in column 2, leaving column 1 empty between the two labels; the
        // middle of the three constraints below applies to that empty column.
        labelGrid.add(percentLabel, 2, 0);

        // Create grid constraints
        labelGrid.getColumnConstraints().addAll(
            ConstraintsFactory.createFixedColumnConstraints(),
            ConstraintsFactory.createGrowColumnConstraints(),
            ConstraintsFactory.createFixedColumnConstraints()
        );

        // Add progress bar and labels
        add(progressBar, 0, 0);
        // The bar sits in row 0 and the labels in row 1, both in this grid's single column, which
        // gets the grow constraint added next.
        add(labelGrid, 0, 1);

        // Add rezisable column constraint
        getColumnConstraints().add(ConstraintsFactory.createGrowColumnConstraints());
    }
    
    public void setTotalProgress(double progress) {
        // Uses >=, so an equal value is accepted: at 0.5, setting 0.5 passes and 0.3 is rejected
        // with a warning, while 0 always passes as a reset.
        if (progress == 0d || progress >= progressBar.getProgress()) {
            progressBar.setProgress(progress);
        } else {
            LOGGER.warn("Attempt to set a total restore progress lower than the current progress.");
        }
    }
    
    public void setOperationProgress(double progress) {
        // Uses a strict >, so repeating the current value is rejected: at 0.2, setting 0.2 logs a
        // warning.
        if (progress == 0d || progress > operationProgress.get()) {
            operationProgress.set(progress);
        } else {
            LOGGER.warn("Attempt to set a restore opreration progress lower than the current progress.");
        }
    }

    /**
     * A null step throws NullPointerException at the switch.
     */
    public void setStep(DownloadStep step) {
        switch (step) {
            case DOWNLOAD_COMPLETED:
                this.setTotalProgress(1d);
                // The title is bound to a fresh constant property, which replaces any earlier
                // binding; while bound, calling setText on the title would throw.
                titleLabel.textProperty().bind(new SimpleStringProperty("Download Completed"));
                break;
            case DOWNLOADING:
                // Zero always passes the forward-only check, so restarting a download empties the
                // bar and hides the percent label.
                this.setTotalProgress(0d);
                titleLabel.textProperty().bind(new SimpleStringProperty("Download Progress"));
                break;
            default:
                throw new IllegalArgumentException("Step type unknown");
        }
    }

}
