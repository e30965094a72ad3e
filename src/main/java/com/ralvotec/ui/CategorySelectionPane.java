/*
 * A two-list chooser that moves categories between a "Backed Up" list and a "Selected for Restore"
 * list, by button or by drag. setCategories supplies both lists, removes included entries from the
 * available one and binds changedProperty to whether the included list differs, ignoring order,
 * from the reference list. Moving a category that is in the reference list out of the included
 * list first asks for confirmation. After every move both lists are re-sorted by name, ignoring
 * case. Selecting in one list clears the other, so at most one move button is enabled at a time.
 */
package com.ralvotec.ui;

import com.ralvotec.model.Category;

import java.util.Collections;
import java.util.List;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

public class CategorySelectionPane
  extends StackPane
{
	private final Label backedUpLabel = new Label();
	private final Label selectedLabel = new Label();
	private final CategoryListPane availableList = new CategoryListPane();
	private final CategoryListPane includedList = new CategoryListPane();
	/**
	 * Stays false until setCategories binds it.
	 */
	private final BooleanProperty changedProperty = new SimpleBooleanProperty();
	/**
	 * The two controllers get the same pair of lists in opposite order, one per direction.
	 */
	private final ListDragController< Category > includeHandler = new CategoryDragController( availableList, includedList );
	private final ListDragController< Category > excludeHandler = new CategoryDragController( includedList, availableList );
	private final Button includeButton = new Button();
	private final Button excludeButton = new Button();
	private final IconTextRow legacyNote = new IconTextRow( new SimpleStringProperty( " * Category created in a previous FileHopper version" ), null );
	private final VBox actionsBox = new VBox( includeButton, excludeButton );
	private final Pane includeGraphic = new Pane();
	private final Pane excludeGraphic = new Pane();
	private final GridPane layoutGrid = new GridPane();

	private final ScreenHost uiController;

	/**
	 * Empty until setCategories runs, so before that excludeCategory never asks for confirmation.
	 */
	private List< Category > referenceCategories = Collections.emptyList();

	public CategorySelectionPane( final ScreenHost uiController )
	{
		this.uiController = uiController;
		getChildren().addAll( layoutGrid );

		backedUpLabel.textProperty().bind(
			new SimpleStringProperty( "Backed Up Categories" ) );
		selectedLabel.textProperty().bind(
			new SimpleStringProperty( "Selected for Restore" ) );

		// Both buttons show the same text; the graphic panes, styled through their ids, carry the
		// direction.
		includeButton.textProperty().bind( new SimpleStringProperty( "Move" ) );
		excludeButton.textProperty().bind( new SimpleStringProperty( "Move" ) );

		StyleClasses.styleSectionGrid( layoutGrid.getStyleClass() );
		StyleClasses.styleTitleLabel( backedUpLabel.getStyleClass() );
		StyleClasses.styleTitleLabel( selectedLabel.getStyleClass() );
		StyleClasses.addBaseStyle( availableList.getStyleClass() );
		StyleClasses.addBaseStyle( includedList.getStyleClass() );
		StyleClasses.setStyleClass( includeButton.getStyleClass(), "gray-background-control", false );
		StyleClasses.setStyleClass( excludeButton.getStyleClass(), "gray-background-control", false );
		includeButton.setId( "include-category-button" );
		excludeButton.setId( "exclude-category-button" );
		actionsBox.setId( "categories-actions-pane" );
		includeGraphic.setId( "include-category-button-graphic" );
		excludeGraphic.setId( "exclude-category-button-graphic" );
		includeButton.setGraphic( includeGraphic );
		excludeButton.setGraphic( excludeGraphic );
		layoutGrid.add( backedUpLabel, 0, 0 );
		layoutGrid.add( selectedLabel, 2, 0 );
		// The button column spans the title and list rows between the two lists.
		layoutGrid.add( actionsBox, 1, 0, 1, 2 );
		layoutGrid.add( availableList, 0, 1 );
		layoutGrid.add( includedList, 2, 1 );
		layoutGrid.add( legacyNote, 0, 2 );
		// The list columns grow, while the middle button column stays fixed.
		layoutGrid.getColumnConstraints().addAll(
			ConstraintsFactory.createGrowColumnConstraints(),
			ConstraintsFactory.createFixedColumnConstraints(),
			ConstraintsFactory.createGrowColumnConstraints() );
		layoutGrid.getRowConstraints().addAll( ConstraintsFactory.createFixedRowConstraints(),
			ConstraintsFactory.createGrowRowConstraints(),
			ConstraintsFactory.createFixedRowConstraints() );

		bindActions();
	}

	private void bindActions()
	{
		// A disabled button fires no action, so the handlers below read a non-null selection.
		includeButton.disableProperty().bind(
			availableList.getListView().getSelectionModel().selectedItemProperty()
				.isNull() );
		excludeButton.disableProperty().bind(
			includedList.getListView().getSelectionModel().selectedItemProperty()
				.isNull() );
		includeButton.setOnAction(
			event ->
			{
				final Category category = availableList.getListView().getSelectionModel()
					.getSelectedItem();
				includeCategory( category );
			} );
		includeHandler.setDragListener( category ->
		{
			includeCategory( category );
		} );
		excludeButton.setOnAction(
			event ->
			{
				final Category category = includedList.getListView().getSelectionModel()
					.getSelectedItem();
				excludeCategory( category );
			} );
		excludeHandler.setDragListener( category ->
		{
			// Platform.runLater defers the exclusion, and any confirmation dialog it opens, to a
			// later run on the JavaFX application thread rather than running it inside the drag
			// callback.
			Platform.runLater( new RunnableTask( () -> excludeCategory( category ) ) );
		} );
		// Only a non-null new selection clears the other list, so the clearSelection it triggers
		// does not bounce back.
		availableList.getListView().getSelectionModel().selectedItemProperty().
			addListener( ( observable, oldValue, newValue ) ->
			{
				if ( newValue != null )
				{
					includedList.getListView().getSelectionModel().clearSelection();
				}
			} );
		includedList.getListView().getSelectionModel().selectedItemProperty().
			addListener( ( observable, oldValue, newValue ) ->
			{
				if ( newValue != null )
				{
					availableList.getListView().getSelectionModel().clearSelection();
				}
			} );
	}

	private void includeCategory( final Category category )
	{
		availableList.getListView().getItems().remove( category );
		includedList.getListView().getItems().add( category );
		sortLists();
		// Selecting the moved item in its new list triggers the listener that clears the old
		// list's selection, which enables the reverse button.
		includedList.getListView().getSelectionModel().select( category );
	}

	private void excludeCategory( final Category category )
	{
		boolean allowed = true;

		// Only reference categories need confirming; one moved in during this session goes back
		// without a dialog.
		if ( referenceCategories.contains( category ) )
		{
			final QuestionDialog confirm = new QuestionDialog( "WARNING!",
				"You are trying to remove files or categories from backup.\nDo you wish to continue?",
				false );
			confirm.showAndWait( uiController.getStage() );
			// Any answer other than YES, including no answer, leaves both lists unchanged.
			allowed = QuestionDialog.Answer.YES.equals( confirm.getAnswer() );
		}

		if ( allowed )
		{
			includedList.getListView().getItems().remove( category );
			availableList.getListView().getItems().add( category );
			sortLists();
			availableList.getListView().getSelectionModel().select( category );
		}
	}

	public BooleanProperty getChangedProperty()
	{
		return changedProperty;
	}

	public void setCategories( final List< Category > referenceCategories,
		final ObservableList< Category > availableCategories,
		final ObservableList< Category > includedCategories )
	{
		// Checked before any state is touched, so a rejected call leaves the pane as it was.
		if ( !availableCategories.containsAll( includedCategories ) )
		{
			throw new IllegalArgumentException( "All included categories must be available." );
		}

		this.referenceCategories = referenceCategories;

		changedProperty.unbind();
		// Recomputed whenever includedCategories changes; with reference [A, B], included [A]
		// gives true and [B, A] gives false. Later edits to referenceCategories alone do not
		// re-trigger it.
		changedProperty.bind(
			Bindings.createBooleanBinding(
				() -> !includedCategories.containsAll( referenceCategories )
					|| !referenceCategories.containsAll( includedCategories ),
				includedCategories ) );
		// Mutates the caller's list, so each category ends up in exactly one of the two lists.
		availableCategories.removeAll( includedCategories );
		availableList.getListView().setItems( availableCategories );
		includedList.getListView().setItems( includedCategories );
		// Clearing both selections leaves both move buttons disabled after a reload.
		availableList.getListView().getSelectionModel().clearSelection();
		includedList.getListView().getSelectionModel().clearSelection();
		sortLists();
	}

	private void sortLists()
	{
		// Sorts the shown lists in place; case-insensitive order puts "apple" before "Banana".
		FXCollections.sort( availableList.getListView().getItems(),
			( o1, o2 ) -> o1.getName().compareToIgnoreCase( o2.getName() ) );
		FXCollections.sort( includedList.getListView().getItems(),
			( o1, o2 ) -> o1.getName().compareToIgnoreCase( o2.getName() ) );
	}

	public List< Category > getIncludedCategories()
	{
		// Returns the live list passed in as includedCategories, not a copy.
		return includedList.getListView().getItems();
	}

	public List< Category > getAvailableCategories()
	{
		return availableList.getListView().getItems();
	}

	public void setEditHandler( CategoryListPane.EditHandler onEdit )
	{
		// The same handler serves both lists.
		includedList.setEditHandler( onEdit );
		availableList.setEditHandler( onEdit );
	}
}
