/*
 * shows a vertical list of devices, each drawn as a card with a storage bar sized against the
 * account quota, labels for the device, and, for ordinary devices, a delete button. setDevices
 * stores the quota, drops cached cards and installs a sorted copy of the devices. The list's cells
 * then fetch or build one card per device from the devicePanes map, so each device keeps its card
 * while the device set is unchanged. Delete clicks go through onDelete to whatever handler was
 * given to setDeleteHandler.
 */
package com.ralvotec.ui;

import java.time.format.DateTimeFormatter;
import java.util.Comparator;
import java.util.Set;

import com.ralvotec.model.DeviceInfo;
import javafx.beans.property.SimpleStringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableMap;
import javafx.collections.transformation.SortedList;
import javafx.geometry.Orientation;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.MultipleSelectionModel;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;
import util.size.SizeFormatter;

public class DeviceManagePane extends GridPane
{
	private final ListView<DeviceInfo> deviceList = new ListView<>();
	/**
	 * shared by every card for its last backup line; the pattern gives two-digit month, day and
	 * year separated by dashes.
	 */
	public static final DateTimeFormatter DATE_FORMAT = DateTimeFormatter.ofPattern(new SimpleStringProperty("MM-dd-yy").getValue());
	
	/**
	 * read by each card when it is built to scale its bar, so it has to be set before any card
	 * exists; setDevices does this.
	 */
	private long accountQuota;
	/**
	 * caches one card per device item so cell reuse and scrolling don't rebuild cards; it is
	 * cleared whenever a new device set arrives.
	 */
	private final ObservableMap<DeviceInfo, DevicePane> devicePanes = FXCollections.observableHashMap();
	private DeleteHandler deleteHandler;
	
	public DeviceManagePane()
	{
		getStyleClass().add("manage-devices-pane");
		
		add(deviceList, 0, 0);
		deviceList.getStyleClass().add("manage-devices-bar");
		deviceList.setCellFactory( listView -> new DeviceCell() );
		deviceList.setOrientation(Orientation.VERTICAL);
		
	}
	
	public void setDeleteHandler( DeleteHandler deleteHandler )
	{
		this.deleteHandler = deleteHandler;
	}
	
	public void setDevices( Set<DeviceInfo> devicesInformations, long accountQuota )
	{
		// the quota is stored before the cache is cleared and the items are replaced, so every
		// card built for the new items scales against the new quota rather than the old one.
		this.accountQuota = accountQuota;
		devicePanes.clear();
		// the sorted view is copied into a plain observable list, so the list holds a snapshot
		// ordered once by DeviceComparator; the passed set carries no order of its own.
		deviceList.setItems( FXCollections.observableArrayList( new SortedList<>(FXCollections.observableArrayList(devicesInformations), DeviceComparator.INSTANCE) ) );
	}
	
	public MultipleSelectionModel<DeviceInfo> getSelectionModel()
	{
		return deviceList.getSelectionModel();
	}
	
	@FunctionalInterface
	public interface DeleteHandler
	{
		public void onDelete( DeviceInfo device );
	}
	
	/**
	 * does nothing when no handler has been set, so a delete click before setDeleteHandler is
	 * ignored.
	 */
	private void onDelete( DeviceInfo device )
	{
		if( deleteHandler != null )
			deleteHandler.onDelete( device );
	}
	
	public enum DeviceComparator implements Comparator<DeviceInfo>
	{
		INSTANCE;
		
		/**
		 * the current device sorts ahead of the others, then names compare ignoring case; e.g.
		 * "alpha" against "Beta" gives a negative result, so alpha is listed first.
		 */
		public int compareDevices( DeviceInfo device1, DeviceInfo device2 )
		{
			if( device1.isCurrentDevice() )
				return -1;
			if( device2.isCurrentDevice() )
				return 1;
			return device1.getName().compareToIgnoreCase(device2.getName());
		}
		
		@Override public int compare(DeviceInfo o1, DeviceInfo o2)
		{
			return compareDevices(o1, o2);
		}
	}
	
	private class DeviceCell extends ListCell<DeviceInfo>
	{
		
		public void updateDevicePane( DeviceInfo item, boolean empty )
		{
			// the graphic is cleared first so an empty or reused cell never keeps the card of the
			// item it showed before.
			super.updateItem(item, empty);
			setGraphic(null);
			if( item != null )
			{
				// reuses the cached card when there is one; otherwise a new card is built and
				// stored, and putIfAbsent leaves any existing entry untouched.
				DevicePane devicePane = devicePanes.get( item );
				if( devicePane == null )
					devicePane = new DevicePane( item );
				setGraphic( devicePane );
				devicePanes.putIfAbsent( item, devicePane );
			}
		}
		
		@Override public void updateItem(DeviceInfo item, boolean empty)
		{
			updateDevicePane( item, empty );
		}
	}
	
	private class DevicePane extends GridPane
	{
		private final Label statusLabel = new Label();
		private final Pane freeBar = new Pane();
		private final Pane usedBar = new Pane();
		private final VBox barGraphic = new VBox( freeBar, usedBar );
		
		private final Label deviceNameLabel = new Label();
		private final Label usedTextLabel = new Label();
		private final Label lastBackupLabel = new Label();
		private final Button deleteButton = new Button();
		
		public DevicePane( DeviceInfo device )
		{
			StyleClasses.applyPaneStyle(getStyleClass());
			add(barGraphic, 0, 0);
			add( new VBox(statusLabel, deviceNameLabel, usedTextLabel, lastBackupLabel ), 1, 0 );
			// the current device, the FileHopper folder and the storage total row get no delete
			// button; only other devices do.
			if( !device.isCurrentDevice() && !device.isFileHopperFolder() && !device.isStorageTotal() )
				add(deleteButton, 3, 0);
			
			// four columns: the bar, the labels, an empty growing column that pushes the button in
			// column 3 to the right edge, and the button column.
			getColumnConstraints().addAll( ConstraintsFactory.createFixedColumnConstraints(),
			                               ConstraintsFactory.createFixedColumnConstraints(),
			                               ConstraintsFactory.createGrowColumnConstraints(),
			                               ConstraintsFactory.createFixedColumnConstraints() );
			
			statusLabel.textProperty().bind(new SimpleStringProperty(device.isCurrentDevice() ? "Current Device" : device.isStorageTotal() ? "Storage Used Total" : ""));
			deviceNameLabel.textProperty().bind(new SimpleStringProperty(device.isFileHopperFolder() ? "FileHopper Folder" : device.getName() ));
			usedTextLabel.textProperty().bind(new SimpleStringProperty("Storage Used:").concat(" ").concat(SizeFormatter.format(device.getUsedStorage())));
			lastBackupLabel.textProperty().bind(new SimpleStringProperty("Last Backup:").concat(" ").concat(DateFormatter.format(DATE_FORMAT, device.getLastBackupTimestamp())));
			deleteButton.textProperty().bind(new SimpleStringProperty("Delete"));
			
			usedBar.getStyleClass().add("manage-devices-bar-used-graphic");
			barGraphic.getStyleClass().add("manage-devices-bar-graphic");
			deviceNameLabel.getStyleClass().add("manage-devices-bar-device-name");
			statusLabel.getStyleClass().add("manage-devices-bar-device-name");
			usedTextLabel.getStyleClass().add("manage-devices-bar-used-text");
			lastBackupLabel.getStyleClass().add("manage-devices-bar-last-backup-text");
			StyleClasses.setStyleClass(deleteButton.getStyleClass(), "gray-background-control", true);
			
			// both bars split the graphic's height by the used-to-quota ratio; with 2 GB used of
			// an 8 GB quota the used bar takes 0.25 of the height and the free bar, stacked above
			// it, the remaining 0.75.
			usedBar.prefHeightProperty().bind(barGraphic.heightProperty().multiply((double)device.getUsedStorage() / accountQuota));
			freeBar.prefHeightProperty().bind(barGraphic.heightProperty().subtract(barGraphic.heightProperty().multiply((double)device.getUsedStorage() / accountQuota)));

			// the button is skipped by focus traversal, so tabbing does not land on it.
			deleteButton.setFocusTraversable(false);
			
			deleteButton.setOnAction(event -> onDelete(device));
		}
	}
}
