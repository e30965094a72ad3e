/*
 * Shows a localized warning prefix, a single space and a message as one flowing run of text. The
 * prefix text and id come from AppStrings.WARNING_PREFIX. bindWarning ties the message to a
 * property that the caller supplies, and the text changes whenever that property does.
 */
package com.ralvotec.ui;

import javafx.beans.property.StringProperty;
import javafx.scene.text.FontSmoothingType;
import javafx.scene.text.Text;
import javafx.scene.text.TextFlow;

/**
 * Displays a warning prefix label and an accompanying warning message.
 */
public class WarningMessageFlow
  extends TextFlow
{
	private final Text prefixText = new Text();
	private final Text spacerText = new Text( " " );
	private final Text warningText = new Text();

	public WarningMessageFlow()
	{
		prefixText.textProperty().bind( AppStrings.WARNING_PREFIX.textBinding() );
		prefixText.setId( AppStrings.WARNING_PREFIX.getKey() );
		// Only the prefix and message get LCD smoothing; the space between them keeps the default.
		prefixText.setFontSmoothingType( FontSmoothingType.LCD );

		StyleClasses.styleWarningPrefix( prefixText.getStyleClass() );

		StyleClasses.addBaseStyle( warningText.getStyleClass() );
		StyleClasses.addBaseStyle( spacerText.getStyleClass() );

		warningText.setFontSmoothingType( FontSmoothingType.LCD );

		// The order in which the children are added sets the reading order: prefix, space, then
		// message.
		getChildren().addAll( prefixText, spacerText, warningText );
	}

	public void bindWarning( final StringProperty warningMessageProperty )
	{
		// Unbinding first means that each call switches the message to the newly given property,
		// and any earlier source stops updating it.
		warningText.textProperty().unbind();
		warningText.textProperty().bind( warningMessageProperty );
	}
}
