/*
 * a read-only combo of devices to restore from. The drop-down cells show each device's name, used
 * storage and whether it is the current machine, while the converter gives only the name for the
 * selected value.
 */
package com.ralvotec.ui;

import com.ralvotec.model.DeviceSummary;

import javafx.scene.control.ComboBox;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.util.Callback;
import javafx.util.StringConverter;
import util.size.SizeFormatter;

public class RestoreDevicesCombo extends ComboBox<DeviceSummary> {

    public RestoreDevicesCombo() {
        super();
        StyleClasses.applyComboStyle(getStyleClass());
        setId("restore-devices-list");
        setCellFactory(new DeviceCellFactory());
        setConverter(new DeviceStringConverter());
    }

    private static class DeviceCellFactory implements Callback<ListView<DeviceSummary>, ListCell<DeviceSummary>> {

        @Override
        public ListCell<DeviceSummary> call(ListView<DeviceSummary> param) {
            return new ListCell<DeviceSummary>() {
                protected void setItemText(DeviceSummary item, boolean empty) {
                    // super.updateItem must run first so the cell's item and empty state stay in
                    // step. Clearing the text next stops a reused cell from showing an older
                    // device.
                    super.updateItem(item, empty);

                    setText(null);
                    if (item == null || empty)
                        return;
                    // a current device named Laptop reads Laptop, then its formatted used storage,
                    // then Current Machine, joined by dashes.
                    setText(item.getDisplayName() + " - " + SizeFormatter.format(item.getUsedStorage()) + (item.isCurrent() ? " - Current Machine" : ""));
                }

                @Override
                protected void updateItem(DeviceSummary item, boolean empty) {
                    setItemText(item, empty);
                }
            };
        }
    }

    private static class DeviceStringConverter extends StringConverter<DeviceSummary> {
        public String toDisplayString(DeviceSummary object) {
            return object == null ? "" : object.getDisplayName();
        }

        public DeviceSummary fromDisplayString(String string) {
            // text cannot be turned back into a device, so the combo must stay non-editable.
            throw new IllegalStateException("This combobox is supposed to be not editable");
        }

        @Override
        public DeviceSummary fromString(String s) {
            return fromDisplayString(s);
        }

        @Override
        public String toString(DeviceSummary o) {
            return toDisplayString(o);
        }
    }
}
