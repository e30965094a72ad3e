package com.ralvotec.ui;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.layout.StackPane;

/**
 * LabeledProgressBar is a JavaFX control that combines an horizontal {@link ProgressBar}
 * with a label displaying the associated task title. The label remains visible regardless
 * of the progress bar's state (completed/not completed).
 * <p>
 * The label is stacked on top of the progress bar.
 * <p>
 * The progress state of the underlying {@link ProgressBar} is expressed by
 * a property object provided during instantiation.
 * <p>
 * The displayed task's title is bound to a {@link StringProperty} object provided during
 * instantiation.
 */
public class LabeledProgressBar extends StackPane {

	/**
	 * The text label whose content reflects the task in progress.
	 * The label remains visible regardless of progress bar state.
	 */
    private final Label textLabel = new Label();
    
    /**
     * The progress bar displaying the currect state of the associated progress.
     */
    private final ProgressBar progressBar = new ProgressBar();

    /**
     * Builds a LabeledProgressBar.
     * @param workDone the Double property indicating the current progress state.
     * @param labelProperty the StringProperty containing the current task's title.
     */
    public LabeledProgressBar(DoubleProperty workDone, StringProperty labelProperty) {
    	if (workDone == null) {
    	   throw new IllegalArgumentException("Progres Property provided is null.");
    	}
    	
    	StyleClasses.applyOverlayLabelStyle(textLabel.getStyleClass());
    	textLabel.textProperty().bind(labelProperty);
        progressBar.progressProperty().bind(workDone);
        progressBar.setMaxWidth(Double.MAX_VALUE);

        this.getChildren().setAll(progressBar, textLabel);
    }
    
    
}
