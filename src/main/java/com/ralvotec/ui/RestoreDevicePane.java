/*
 * Builds a restore screen as nested grids: a search header sits above a content grid, which holds
 * the device name and status titles over a file list on the left and a details column on the
 * right. The details column stacks the restore options above a row of two legend badges for
 * deleted files and folders. setRestoreDevice pushes the chosen device into both the title and the
 * file list. The getters hand out the header, file list and options panes so that outside code can
 * wire them up. Every widget is created once and is never replaced.
 */
package com.ralvotec.ui;

import com.ralvotec.model.DeviceSummary;

import javafx.beans.property.SimpleStringProperty;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.StackPane;

public class RestoreDevicePane
  extends StackPane
{
	private final SearchField headerPane = new SearchField();
	private final Label deviceNameLabel = new Label();
	private final Label statusLabel = new Label();
	private final IconTextRow fileDeletedBadge = new IconTextRow( new SimpleStringProperty( "File Deleted from Computer" ), "restore-file-browser-file-deleted" );
	private final IconTextRow folderDeletedBadge = new IconTextRow( new SimpleStringProperty( "Folder Deleted from Computer" ), "restore-file-browser-folder-deleted" );
	private final RestoreExplorer fileListPane = new RestoreExplorer();
	private final RestoreOptionsList restoreOptionsPane = new RestoreOptionsList();
	
	private final GridPane deletedBadgesGrid = new GridPane();
	private final GridPane detailsGrid = new GridPane();
	private final GridPane contentGrid = new GridPane();
	private final GridPane rootGrid = new GridPane();

	public RestoreDevicePane()
	{
		// rootGrid is the only direct child of this StackPane, and every other widget is nested
		// inside it.
		getChildren().addAll( rootGrid );

		StyleClasses.styleSectionGrid( contentGrid.getStyleClass() );

		StyleClasses.styleSectionGrid( deletedBadgesGrid.getStyleClass() );

		StyleClasses.styleTitleLabel( deviceNameLabel.getStyleClass() );

		StyleClasses.styleTitleLabel( statusLabel.getStyleClass() );
		StyleClasses.styleLegendItem( fileDeletedBadge.getStyleClass() );
		StyleClasses.styleLegendItem( folderDeletedBadge.getStyleClass() );

		// The id and the bound text both come from the same AppStrings.STATUS entry, so the label
		// follows that binding rather than holding fixed text.
		statusLabel.setId( AppStrings.STATUS.getKey() );
		statusLabel.textProperty().bind( AppStrings.STATUS.textBinding() );

		deletedBadgesGrid.add( fileDeletedBadge, 0, 0 );
		deletedBadgesGrid.add( folderDeletedBadge, 1, 0 );

		detailsGrid.add( restoreOptionsPane, 0, 0 );
		detailsGrid.add( deletedBadgesGrid, 0, 1 );
		detailsGrid.getColumnConstraints().add( ConstraintsFactory.createGrowColumnConstraints() );
		detailsGrid.getRowConstraints().add( ConstraintsFactory.createGrowRowConstraints() );

		contentGrid.add( deviceNameLabel, 0, 0 );
		// The status title goes in column 2 and nothing goes in column 1, so the fixed-width
		// column 1 separates the two grow columns.
		contentGrid.add( statusLabel, 2, 0 );
		contentGrid.add( fileListPane, 0, 1 );
		contentGrid.add( detailsGrid, 2, 1 );
		contentGrid.getColumnConstraints().addAll( ConstraintsFactory.createGrowColumnConstraints(),
			ConstraintsFactory.createFixedColumnConstraints(),
			ConstraintsFactory.createGrowColumnConstraints() );
		// The third, fixed row has no child placed in it.
		contentGrid.getRowConstraints().addAll( ConstraintsFactory.createFixedRowConstraints(),
			ConstraintsFactory.createGrowRowConstraints(),
			ConstraintsFactory.createFixedRowConstraints() );

		rootGrid.add( headerPane, 0, 0 );
		rootGrid.add( contentGrid, 0, 1 );
		rootGrid.getRowConstraints().addAll( ConstraintsFactory.createFixedRowConstraints(),
			ConstraintsFactory.createGrowRowConstraints() );
		rootGrid.getColumnConstraints().add( ConstraintsFactory.createGrowColumnConstraints() );
	}

	public void setRestoreDevice( DeviceSummary restoreDevice )
	{
		// A null device clears the title to an empty string but is still passed unchanged to the
		// file list.
		deviceNameLabel.setText( restoreDevice == null ? "" : restoreDevice.getDisplayName() );
		fileListPane.showRestoreDevice( restoreDevice );
	}

	public SearchField getHeaderPane()
	{
		return headerPane;
	}

	public RestoreExplorer getFileListPane()
	{
		return fileListPane;
	}

	public RestoreOptionsList getRestoreOptionsPane()
	{
		return restoreOptionsPane;
	}
}
