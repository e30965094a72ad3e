/*
 * A slider for choosing a TransferSpeed, where each integer position 0..n-1 is an enum code and
 * tick labels come from the enum. Three stacked children make it up: a progress bar painted as the
 * filled track, a slider that only shows tick marks, and the interactive slider on top. The slider
 * value and speedProperty are kept in step both ways. A settled slider position writes that code's
 * speed into speedProperty, and setting speedProperty directly or through setTransferSpeed moves
 * the slider to the matching code.
 */
package com.ralvotec.ui;

import com.ralvotec.model.TransferSpeed;

import javafx.application.Platform;
import javafx.beans.property.LongProperty;
import javafx.beans.property.SimpleLongProperty;
import javafx.event.EventHandler;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.Slider;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.StackPane;
import javafx.util.StringConverter;

public class TransferSpeedSlider extends StackPane {

	/**
	 * The range 0 to count-1 makes every integer step exactly one enum code.
	 */
	private final Slider speedSlider = new Slider(0, TransferSpeed.values().length - 1, 1);
	
	/**
	 * Its value is bound to speedSlider, so it only mirrors the position and draws tick marks.
	 */
	private final Slider tickSlider = new Slider(0, TransferSpeed.values().length - 1, 1);
	
	private final ProgressBar progressBar = new ProgressBar(1d);
	
	/**
	 * Holds the speed from getSpeed(), not the slider code, and starts at TransferSpeed.DEFAULT.
	 */
	private final LongProperty speedProperty = new SimpleLongProperty(TransferSpeed.DEFAULT.getSpeed());
	
	/**
	 * Converts a value in labels from the {@link TransferSpeed} enum.
	 * This class is necessary so that the slider displays meaningful
	 * labels instead of the actual enum codes.
	 *
	 */
	private class SpeedLabelConverter extends StringConverter<Double> {

        @Override
        public String toString(Double object) {
            // intValue() truncates the tick position to the enum code used for the label.
            return TransferSpeed.fromCode(object.intValue()).getLabel();
        }

        @Override
        public Double fromString(String string) {
            return (double) TransferSpeed.fromLabel(string).getCode();
        }

    }

	
	public TransferSpeedSlider() {
		
		this.setId("maximum-transfer-speed-holder-pane");
		
		speedSlider.setId("maximum-transfer-speed");
		speedSlider.setMajorTickUnit(1);
		speedSlider.setSnapToTicks(true);
		speedSlider.setMinorTickCount(0);
		speedSlider.setLabelFormatter(new SpeedLabelConverter());
		speedSlider.setShowTickLabels(true);
		
		tickSlider.setId("maximum-transfer-speed-tick-marks");
		tickSlider.setMajorTickUnit(1);
		tickSlider.setMinorTickCount(0);
		tickSlider.setShowTickMarks(true);
		tickSlider.valueProperty().bind(speedSlider.valueProperty());
		
		progressBar.setId("maximum-transfer-speed-track");
		
		speedSlider.widthProperty().addListener((observable, oldValue, newValue) -> {
			// The update is deferred with runLater so it runs after the width change has been
			// handled. The track then gets the fill fraction value/(n-1), e.g. 2/4 = 0.5 with five
			// speeds, and the slider's new width.
			Platform.runLater(() -> {
				progressBar.setProgress(speedSlider.getValue() / (TransferSpeed.values().length - 1));
				progressBar.setPrefWidth(newValue.doubleValue());
			});
		});

		speedSlider.valueChangingProperty().addListener((observable, oldValue, newValue) -> 
		{
			// Acts only when a drag ends. The value is rounded to the nearest code, so 2.6 selects
			// code 3.
			if (!newValue) {
				progressBar.setProgress(speedSlider.getValue() / (TransferSpeed.values().length - 1));
				speedProperty.set(TransferSpeed.fromCode((int) Math.round(speedSlider.getValue())).getSpeed());
			}
		});
		speedSlider.valueProperty().addListener((observable, oldValue, newValue) -> 
		{
			// Changes made during a drag are skipped here, so speedProperty updates once, when the
			// drag settles.
			if (!speedSlider.isValueChanging()) {
				progressBar.setProgress(newValue.doubleValue() / (TransferSpeed.values().length - 1));
				speedProperty.set(TransferSpeed.fromCode(newValue.intValue()).getSpeed());
			}
		});
		speedProperty.addListener((observable, oldValue, newValue) -> 
		{
			// Setting the slider fires the value listener, which writes the same speed back. A
			// property set to an unchanged value fires no change event, so the loop stops there.
			speedSlider.setValue(TransferSpeed.fromSpeed(newValue.longValue()).getCode());
		});
		
		// An event filter runs before the slider's own key handling, and consume() stops its
		// default arrow-key step.
		speedSlider.addEventFilter(KeyEvent.KEY_PRESSED, new EventHandler<KeyEvent>() {
            /**
             * Makes the left and right arrow keys move the slider by one unit.
             */
            @Override
            public void handle(final KeyEvent event) {
                if (event.getCode() == KeyCode.LEFT) {
                	speedSlider.setValue(speedSlider.getValue() - 1);
                	event.consume();
                }
                if (event.getCode() == KeyCode.RIGHT) {
                	speedSlider.setValue(speedSlider.getValue() + 1);
                	event.consume();
                }
            }

        });
		
		// Later children are drawn on top, so speedSlider receives mouse input while the progress
		// bar lies underneath.
		this.getChildren().addAll(progressBar, tickSlider, speedSlider);
	}

	public LongProperty speedProperty() {
		return speedProperty;
	}
	
	public void setTransferSpeed(TransferSpeed transferSpeed) {
		speedProperty.setValue(transferSpeed.getSpeed());
	}
	
	public TransferSpeed getTransferSpeed() {
		// Reads the slider position, not speedProperty, truncating it to an enum code.
		return TransferSpeed.fromCode((int)speedSlider.getValue());
	}
	
}
