/*
 * Lays a title label above a horizontal separator in a single growing column, with the label's
 * text following the caller's property.
 */
package com.ralvotec.ui;

import javafx.beans.property.StringProperty;
import javafx.geometry.Orientation;
import javafx.scene.control.Label;
import javafx.scene.control.Separator;
import javafx.scene.layout.GridPane;

public class TitledSeparatorPane extends GridPane {

   private final Label titleLabel = new Label();
   private final Separator separator = new Separator(Orientation.HORIZONTAL);

   public TitledSeparatorPane(StringProperty titleProperty) {
      // The text is bound rather than copied, so later changes to titleProperty update the label.
      titleLabel.textProperty().bind(titleProperty);
      StyleClasses.styleSectionGrid(getStyleClass());
      StyleClasses.styleTitleLabel(titleLabel.getStyleClass());
      add(titleLabel, 0, 0);
      add(separator, 0, 1);
      getColumnConstraints().add(ConstraintsFactory.createGrowColumnConstraints());
   }
}
