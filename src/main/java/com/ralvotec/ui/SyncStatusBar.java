/*
 * Reports sync state with one centered label, using both its text and two CSS pseudo-classes on
 * the bar. setInProgress switches between the in-progress and complete states. resetStatus clears
 * both pseudo-classes and shows "N/A", and the constructor calls it so that a new bar starts in
 * that neutral state.
 */
package com.ralvotec.ui;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.css.PseudoClass;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;

public final class SyncStatusBar
  extends GridPane
{
	private static final PseudoClass syncCompletePseudo = PseudoClass.getPseudoClass( "sync-complete" );
	private static final PseudoClass syncInProgressPseudo = PseudoClass.getPseudoClass( "sync-in-progress" );
	/**
	 * These text properties are static, so every bar binds to the same two instances.
	 */
	private static final StringProperty completeText = new SimpleStringProperty( "Sync Complete" );
	private static final StringProperty progressText = new SimpleStringProperty( "Syncing..." );

	private final Label statusLabel = new Label();

	public SyncStatusBar()
	{
		add( statusLabel, 0, 0 );
		getColumnConstraints().add( ConstraintsFactory.createCenteredGrowColumnConstraints() );
		setId( "sync-status-bar" );
		resetStatus();
	}

	public void setInProgress( final boolean inProgress )
	{
		// One pseudo-class is set and the other is cleared, so after this call exactly one of them
		// is active; with true, sync-in-progress is on and sync-complete is off.
		pseudoClassStateChanged( inProgress ? syncInProgressPseudo : syncCompletePseudo, true );
		pseudoClassStateChanged( inProgress ? syncCompletePseudo : syncInProgressPseudo, false );
		statusLabel.textProperty().unbind();
		statusLabel.textProperty().bind( inProgress ? progressText : completeText );
	}

	public void resetStatus()
	{
		StyleClasses.styleStatusLabel( statusLabel.getStyleClass() );
		// A JavaFX bind replaces any earlier binding, so this works after setInProgress has
		// already bound the text.
		statusLabel.textProperty().bind( new SimpleStringProperty( "N/A" ) );
		pseudoClassStateChanged( syncCompletePseudo, false );
		pseudoClassStateChanged( syncInProgressPseudo, false );
	}
}
