/*
 * an empty grid pane that adds nothing to GridPane's defaults.
 */
package com.ralvotec.ui;

import javafx.scene.layout.GridPane;

public class PlaceholderPane extends GridPane
{
	public PlaceholderPane()
	{
		super();
	}
}
