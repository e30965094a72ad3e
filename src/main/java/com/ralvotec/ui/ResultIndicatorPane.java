/*
 * Shows a yes/no outcome by layering a true label, a false label and a blank pane in one StackPane
 * and bringing one layer to the front. showResult picks a label from the result code, and reset
 * brings the blank pane forward. The constructor applies styles, binds texts and then adds the
 * layers, in that order.
 */
package com.ralvotec.ui;

import java.util.Arrays;

import javafx.scene.control.Label;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;

public class ResultIndicatorPane
	extends StackPane
	implements ResultDisplay
{
	private final Label trueLabel = new Label();
	private final Label falseLabel = new Label();
	private final Pane resetPane = new Pane();

	public ResultIndicatorPane()
	{
		applyStyleClasses();
		bindLabels();
		addChildren();
	}

	private void applyStyleClasses()
	{
		StyleClasses.styleResultSuccess( getStyleClass() );
		StyleClasses.styleResultSuccess( trueLabel.getStyleClass() );
		StyleClasses.styleResultFailure( falseLabel.getStyleClass() );
		StyleClasses.styleResultLayer( trueLabel.getStyleClass() );
		StyleClasses.styleResultLayer( falseLabel.getStyleClass() );
		StyleClasses.styleResultLayer( resetPane.getStyleClass() );
	}

	private void bindLabels()
	{
		trueLabel.textProperty().bind( AppStrings.TRUE_RESULT.textBinding() );
		falseLabel.textProperty().bind( AppStrings.FALSE_RESULT.textBinding() );
	}

	private void addChildren()
	{
		// The blank pane is added last, so it starts on top and the indicator begins in its reset
		// state.
		getChildren().addAll( Arrays.asList( falseLabel, trueLabel, resetPane ) );
	}

	@Override
	public void showResult( final String resultCode )
	{
		// Boolean.valueOf is true only for "true" in any letter case, so "TRUE" shows the true
		// label while "yes", "1" or null show the false label.
		if ( Boolean.valueOf( resultCode ) )
		{
			trueLabel.toFront();
		}
		else
		{
			falseLabel.toFront();
		}
	}

	@Override
	public void reset()
	{
		resetPane.toFront();
	}
}
