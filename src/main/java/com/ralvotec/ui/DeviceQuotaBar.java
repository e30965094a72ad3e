/*
 * Shows devices in a horizontal list in which each cell draws a vertical quota bar with labels for
 * one DeviceInfo. setDevices stores the account quota and replaces the items with the set sorted
 * by DeviceSortComparator. Each cell update builds a fresh DeviceQuotaItem from its device and
 * that stored quota, so the quota and the devices are always set together. singleItem only chooses
 * between two families of style classes. deviceWidths maps each shown device to its item's width
 * property and is cleared on every setDevices call.
 */
package com.ralvotec.ui;

import com.ralvotec.model.DeviceInfo;

import java.time.format.DateTimeFormatter;
import java.util.Comparator;
import java.util.Set;

import javafx.beans.property.ReadOnlyDoubleProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableMap;
import javafx.collections.transformation.SortedList;
import javafx.geometry.Orientation;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.MultipleSelectionModel;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;
import util.size.SizeFormatter;

public class DeviceQuotaBar extends GridPane {

   private static final String PERCENT_SIGN = "%";
   /**
    * Month, day and two-digit year separated by dashes.
    */
   public static final DateTimeFormatter DATE_FORMAT = DateTimeFormatter.ofPattern(new SimpleStringProperty("MM-dd-yy").getValue());
   private final ListView<DeviceInfo> deviceList = new ListView<>();
   /**
    * Denominator for every bar height and percentage the cells draw.
    */
   private long accountQuota;
   private final ObservableMap<DeviceInfo, ReadOnlyDoubleProperty> deviceWidths = FXCollections.observableHashMap();
   private final boolean singleItem;

   public DeviceQuotaBar(boolean singleItem) {
      this.singleItem = singleItem;
      getStyleClass().add("wizard-quota-pane");
      add(deviceList, 0, 0);
      deviceList.getStyleClass().add(singleItem ? "wizard-quota-bar-single-item" : "wizard-quota-bar");
      deviceList.setCellFactory(list -> new DeviceQuotaCell());
      deviceList.setOrientation(Orientation.HORIZONTAL);

   }

   public void setDevices(Set<DeviceInfo> devicesInformations, long accountQuota) {
      this.accountQuota = accountQuota;
      deviceWidths.clear();
      // A Set has no order, so a SortedList imposes one, and the sorted result is copied into a
      // plain list for the ListView.
      deviceList.setItems(FXCollections.observableArrayList(new SortedList<>(FXCollections.observableArrayList(devicesInformations),
                                                                             DeviceSortComparator.INSTANCE)));
   }

   public MultipleSelectionModel<DeviceInfo> getSelectionModel() {
      return deviceList.getSelectionModel();
   }

   public enum DeviceSortComparator implements Comparator {
      INSTANCE;

      /**
       * Puts the current device first, then orders the rest by name ignoring case, so "alpha"
       * comes before "Beta".
       */
      public int compareDevices(DeviceInfo device1, DeviceInfo device2) {
         if (device1.isCurrentDevice()) {
            return -1;
         }
         if (device2.isCurrentDevice()) {
            return 1;
         }
         return device1.getName().compareToIgnoreCase(device2.getName());
      }

      @Override
      public int compare(Object o, Object o1) {
         return compareDevices((DeviceInfo) o, (DeviceInfo) o1);
      }
   }

   private class DeviceQuotaItem extends VBox {

      private final Label statusLabel = new Label();
      private final Pane freePane = new Pane();
      private final Pane usedPane = new Pane();
      private final VBox barPane = new VBox(freePane, usedPane);
      private final Label nameLabel = new Label();
      private final Label usageLabel = new Label();
      private final Label backupLabel = new Label();

      public DeviceQuotaItem(DeviceInfo device, long accountQuota) {
         if (device.isStorageTotal() && device.isFileHopperFolder()) {
            getChildren().addAll(statusLabel, barPane, nameLabel, usageLabel, backupLabel);
         } else {
            getChildren().addAll(statusLabel, barPane, nameLabel, usageLabel, backupLabel);
         }

         // The current-device flag takes precedence over the storage-total flag, and a plain
         // device gets an empty status line.
         statusLabel.textProperty().bind(new SimpleStringProperty(device.isCurrentDevice() ? "Current Device" : device.isStorageTotal() ? "Storage Used Total" : ""));
         nameLabel.textProperty().bind(new SimpleStringProperty(device.isFileHopperFolder() ? "FileHopper Folder" : device.getName()));
         if (!device.isStorageTotal()) {
            usageLabel.textProperty().bind(new SimpleStringProperty("Storage Used:").concat(" ").concat(SizeFormatter.format(device.getUsedStorage())));
         } else {
            // A total shows its share of the quota to two decimals; 2500 used of 10000 gives
            // 25.00%.
            usageLabel.textProperty().bind(new SimpleStringProperty("Storage Used:").concat(" ").concat(
                  String.format(
                        "%.2f",
                        100 * ((double) device.getUsedStorage()) / ((double) accountQuota)) + PERCENT_SIGN));
         }
         // Folder and total items show used/quota amounts, while other devices show their last
         // backup date in DATE_FORMAT.
         if (device.isFileHopperFolder() || device.isStorageTotal()) {
            backupLabel.textProperty().bind(new SimpleStringProperty("").concat(SizeFormatter.format(device.getUsedStorage())).concat("/").concat(SizeFormatter.format(accountQuota)));
         } else {
            backupLabel.textProperty().bind(new SimpleStringProperty("Last Backup:").concat(" ").concat(DateFormatter.format(DeviceQuotaBar.DATE_FORMAT, device.getLastBackupTimestamp())));
         }
         getStyleClass().add("wizard-quota-bar-item");
         usedPane.getStyleClass().add("wizard-quota-bar-used-graphic");
         barPane.getStyleClass().add("wizard-quota-bar-graphic");
         nameLabel.getStyleClass().add(singleItem ? "wizard-quota-bar-single-item-device-name" : "wizard-quota-bar-device-name");
         statusLabel.getStyleClass().add(singleItem ? "wizard-quota-bar-single-item-device-name" : "wizard-quota-bar-device-name");
         usageLabel.getStyleClass().add(singleItem ? "wizard-quota-bar-single-item-used-text" : "wizard-quota-bar-used-text");
         backupLabel.getStyleClass().add(singleItem ? "wizard-quota-bar-single-item-last-backup-text" : "wizard-quota-bar-last-backup-text");

         // usedPane takes the used fraction of the bar's height and freePane takes the rest.
         // freePane sits above usedPane in the VBox, so the fill rises from the bottom; 3 used of
         // 12 fills the lower quarter.
         usedPane.prefHeightProperty().bind(barPane.heightProperty().multiply(((double) device.getUsedStorage()) / ((double) accountQuota)));
         freePane.prefHeightProperty().bind(barPane.heightProperty().subtract(barPane.heightProperty().multiply(((double) device.getUsedStorage()) / ((double) accountQuota))));
      }
   }

   private class DeviceQuotaCell extends ListCell<DeviceInfo> {

      public void updateDeviceItem(DeviceInfo item, boolean empty) {
         super.updateItem(item, empty);
         // The graphic is cleared first because cells are reused, so an empty cell keeps no old
         // bar.
         setGraphic(null);
         if (item != null) {
            DeviceQuotaItem devicePane = new DeviceQuotaItem(item, accountQuota);
            setGraphic(devicePane);
            // When a device's cell is rebuilt, this replaces the width recorded for that device.
            deviceWidths.put(item, devicePane.widthProperty());
         }
      }

      @Override
      public void updateItem(DeviceInfo item, boolean empty) {
         updateDeviceItem(item, empty);
      }
   }
}
