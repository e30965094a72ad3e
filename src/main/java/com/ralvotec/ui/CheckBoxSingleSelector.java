package com.ralvotec.ui;

import java.util.Set;
import java.util.stream.Collectors;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableSet;
import javafx.collections.SetChangeListener;
import javafx.scene.control.CheckBox;

public class CheckBoxSingleSelector {
    private final ObservableSet<CheckBox> checkBoxes = FXCollections.observableSet();
    private final SelectionChangeListener changeListener = new SelectionChangeListener();
    private final ObjectProperty<CheckBox> selectedCheckBox = new SimpleObjectProperty<>();
    // when we update a checkbox to be selected, we will get one or two events (we need to turn of the already selected one too if any)
    // we use this flag to ignore those
    private boolean updating;

    public CheckBoxSingleSelector() {
        checkBoxes.addListener((SetChangeListener<? super CheckBox>) change -> {
            // If an added checkbox is already selected, make it the exclusive selection.
            if (change.wasAdded()) {
                change.getElementAdded().selectedProperty().addListener(changeListener);
                if (change.getElementAdded().isSelected()) {
                    selectExclusive(change.getElementAdded());
                }
            }
            if(change.wasRemoved()) {
                change.getElementRemoved().selectedProperty().removeListener(changeListener);
                if (change.getElementRemoved().isSelected()) {
                    selectExclusive(null);
                }
            }
        });
    }

    public ObservableSet<CheckBox> getCheckBoxes() {
        return checkBoxes;
    }

    private void selectExclusive(CheckBox value) {
        selectedCheckBox.set(value);
        checkBoxes.forEach(checkBox -> checkBox.setSelected(false));
        if (value != null) {
            value.setSelected(true);
        }
    }

    private void reconcileSelection() {
        // most of the time, the select checkbox will be the same one and nothing will change.
        // but there might be some other scenarios, here's what we will do:
        //  - if none are selected, select back the currently selected one
        //  - if two are selected (happens only when we toggle an unselected one to the selected state)
        //    remove the selection for the originally selected, and keep the newly selected one
        //  - otherwise, remember the selected one
        Set<CheckBox> selectedCheckBoxes = checkBoxes.stream()
                .filter(checkBox -> checkBox.isSelected()).collect(Collectors.toSet());

        if (selectedCheckBoxes.isEmpty()) {
            selectExclusive(selectedCheckBox.get());
        } else if (selectedCheckBoxes.size() == 2) {
            selectedCheckBoxes.remove(selectedCheckBox.get());
            selectExclusive(selectedCheckBoxes.iterator().next());
        } else {
            selectedCheckBox.set(selectedCheckBoxes.iterator().next());
        }
    }

    private class SelectionChangeListener implements ChangeListener<Boolean> {
        @Override
        public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
            if (!updating) {
                updating = true;
                reconcileSelection();
                updating = false;
            }
        }
    }
}
