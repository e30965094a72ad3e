/*
 * Lays out one grid row of icon, equals sign and value text. The value label stays bound to the
 * given string expression, and the icon appears only through a CSS style class on an otherwise
 * empty label.
 */
package com.ralvotec.ui;

import javafx.beans.binding.StringExpression;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;

public class IconTextRow extends GridPane {

    private final Label iconLabel;
    private final Label equalsLabel;
    private final Label valueLabel;

    public IconTextRow(StringExpression textProperty, String iconClass) {
        // Shows the equals sign by default.
        this(textProperty, iconClass, true);
    }

    public IconTextRow(StringExpression textProperty, String iconClass, boolean showEqualSign) {

        this.iconLabel = new Label();
        this.equalsLabel = new Label("=");
        this.valueLabel = new Label();

        valueLabel.textProperty().bind(textProperty);
        StyleClasses.addLegendStyle(valueLabel.getStyleClass());

        // The equals label is blanked rather than dropped, so with an icon, column 1 still holds
        // an empty label, and the row gets a style class for the missing sign.
        if(!showEqualSign) {
            equalsLabel.setText("");
            StyleClasses.addNoEqualSignStyle(getStyleClass());
        }

        if(iconClass != null) {
            StyleClasses.addLegendStyle(iconLabel.getStyleClass());
            iconLabel.getStyleClass().add(iconClass);

            StyleClasses.addBaseStyle(equalsLabel.getStyleClass());
            add(equalsLabel, 1, 0);
        } else {
            StyleClasses.addBaseStyle(iconLabel.getStyleClass());
        }

        add(iconLabel, 0, 0);
        add(valueLabel, 2, 0);
    }
}
