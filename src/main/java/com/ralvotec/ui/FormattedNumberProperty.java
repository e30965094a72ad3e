package com.ralvotec.ui;

import javafx.beans.binding.NumberExpression;
import javafx.beans.property.SimpleStringProperty;
import util.size.SizeFormatter;

/**
 * A String property derived from a number by applying a formatter, kept up to date
 * whenever the number changes.
 */
public class FormattedNumberProperty extends SimpleStringProperty {
    public FormattedNumberProperty(final NumberExpression numberExpression) {
        super(SizeFormatter.format(numberExpression.doubleValue()));
        numberExpression.addListener((observableValue, oldValue, newValue) -> {
            set(SizeFormatter.format(newValue.doubleValue()));
        });

    }
}
