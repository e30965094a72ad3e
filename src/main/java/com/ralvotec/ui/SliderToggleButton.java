/*
 * A slider from 0 to 1 used as an on/off switch. A mouse click flips the selected property. Each
 * change of that property swaps in one of four style classes based on the selected and hover
 * states, and moves the slider value to 1 or 0. Hover changes run the same style update. The
 * selected property is created lazily on first use.
 */
package com.ralvotec.ui;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.BooleanPropertyBase;
import javafx.scene.control.Slider;

/**
 * Implementation of the Slider control with two states of Boolean property. When the property is true the slider
 * knob is on the right and when the property is false, the slider knob is on the left.
 */
public class SliderToggleButton extends Slider {

    private BooleanProperty selected;

    public SliderToggleButton() {
        // Minimum 0, maximum 1, starting at 0, which is the off position with the knob on the
        // left.
        super(0.0, 1.0, 0.0);

        // Ticks fall only at 0 and 1, and snapping to them keeps the knob at one end.
        setMajorTickUnit(1.0);
        setSnapToTicks(true);
        setMinorTickCount(0);

        getStyleClass().add("slider-toggle-button");
        // The starting style class matches the initial state of off and not hovered.
        getStyleClass().add("slider-toggle-button-unselected-unhovered");
        setOnMouseClicked(event -> setSelected(!isSelected()));

        // Calling selectedProperty() here creates the property on the first hover change if it
        // does not exist yet.
        hoverProperty().addListener((observable, oldValue, newValue) -> updateStyleClasses(selectedProperty().get(), newValue));
    }

    private void updateStyleClasses(boolean selected, boolean hovered) {
        // All four classes are removed first, so exactly one of the four if-blocks below leaves a
        // single state class.
        getStyleClass().removeAll(
                "slider-toggle-button-selected-hovered",
                "slider-toggle-button-selected-unhovered",
                "slider-toggle-button-unselected-hovered",
                "slider-toggle-button-unselected-unhovered"
        );
        if (selected && hovered) {
            getStyleClass().add("slider-toggle-button-selected-hovered");
        }
        if (selected && !hovered) {
            getStyleClass().add("slider-toggle-button-selected-unhovered");
        }
        if (!selected && hovered) {
            getStyleClass().add("slider-toggle-button-unselected-hovered");
        }
        if (!selected && !hovered) {
            getStyleClass().add("slider-toggle-button-unselected-unhovered");
        }
        // Keeps the knob in step with the selected state: 1.0 puts it on the right and 0.0 on the
        // left.
        setValue(selected ? 1.0 : 0.0);
    }

    public final void setSelected(boolean value) {
        selectedProperty().set(value);
    }

    public final boolean isSelected() {
        // Reads false without creating the property when it has not been requested yet.
        return selected == null ? false : selected.get();
    }

    public final BooleanProperty selectedProperty() {
        if (selected == null) {
            selected = new BooleanPropertyBase() {
                @Override
                protected void invalidated() {
                    updateStyleClasses(get(), hoverProperty().get());
                }

                @Override
                public Object getBean() {
                    return SliderToggleButton.this;
                }

                @Override
                public String getName() {
                    return "selected";
                }
            };
        }
        return selected;
    }
}
