package com.ralvotec.ui;

import javafx.scene.layout.GridPane;
import javafx.scene.layout.StackPane;

public class QuotaLayoutPane extends StackPane {

   private final LocalExplorer usedBar = new LocalExplorer();
   private final LocalFileExplorer freeBar;
   private final GridPane barGrid = new GridPane();
   private final GridPane rootGrid = new GridPane();
   private final AddressBar headerLabel = new AddressBar();

   public QuotaLayoutPane(boolean marketingMode) {
      freeBar = new LocalFileExplorer(marketingMode);

      getChildren().addAll(rootGrid);

      StyleClasses.styleSectionGrid(barGrid.getStyleClass());

      if (!marketingMode) {
         barGrid.add(headerLabel, 0, 0, 2, 1);
      }

      barGrid.add(usedBar, 0, 1);
      barGrid.add(freeBar, 1, 1);

      barGrid.getColumnConstraints().addAll(ConstraintsFactory.createGrowColumnConstraints(), ConstraintsFactory.createFixedColumnConstraints());
      barGrid.getRowConstraints().addAll(ConstraintsFactory.createFixedRowConstraints(), ConstraintsFactory.createGrowRowConstraints());

      rootGrid.add(barGrid, 0, 1);
      rootGrid.getRowConstraints().addAll(ConstraintsFactory.createFixedRowConstraints(), ConstraintsFactory.createGrowRowConstraints());
      rootGrid.getColumnConstraints().add(ConstraintsFactory.createGrowColumnConstraints());
   }

   public LocalExplorer getUsedBar() {
      return usedBar;
   }

   public LocalFileExplorer getFreeBar() {
      return freeBar;
   }

   public AddressBar getHeaderLabel() {
      return headerLabel;
   }
}
