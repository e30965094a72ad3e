/*
 * Builds the explorer screen as a grid with the address bar across the top and the local explorer
 * beside the file explorer. That grid sits in the second row of a root grid. In marketing mode the
 * address bar is not added, and the flag is also passed to LocalFileExplorer. The getters expose
 * the three parts to callers.
 */
package com.ralvotec.ui;

import javafx.scene.layout.GridPane;
import javafx.scene.layout.StackPane;

public class QuotaLayoutPane extends StackPane {

   private final LocalExplorer localExplorer = new LocalExplorer();
   private final LocalFileExplorer fileExplorer;
   private final GridPane explorerGrid = new GridPane();
   private final GridPane rootGrid = new GridPane();
   private final AddressBar addressBar = new AddressBar();

   public QuotaLayoutPane(boolean marketingMode) {
      fileExplorer = new LocalFileExplorer(marketingMode);

      getChildren().addAll(rootGrid);

      StyleClasses.styleSectionGrid(explorerGrid.getStyleClass());

      if (!marketingMode) {
         // Spans both columns of row 0; in marketing mode that row stays empty.
         explorerGrid.add(addressBar, 0, 0, 2, 1);
      }

      explorerGrid.add(localExplorer, 0, 1);
      explorerGrid.add(fileExplorer, 1, 1);

      // The local explorer's column grows while the file explorer's column keeps a fixed size.
      explorerGrid.getColumnConstraints().addAll(ConstraintsFactory.createGrowColumnConstraints(), ConstraintsFactory.createFixedColumnConstraints());
      explorerGrid.getRowConstraints().addAll(ConstraintsFactory.createFixedRowConstraints(), ConstraintsFactory.createGrowRowConstraints());

      // Row 0 of rootGrid is left empty and row 1 grows with the pane.
      rootGrid.add(explorerGrid, 0, 1);
      rootGrid.getRowConstraints().addAll(ConstraintsFactory.createFixedRowConstraints(), ConstraintsFactory.createGrowRowConstraints());
      rootGrid.getColumnConstraints().add(ConstraintsFactory.createGrowColumnConstraints());
   }

   public LocalExplorer getLocalExplorer() {
      return localExplorer;
   }

   public LocalFileExplorer getFileExplorer() {
      return fileExplorer;
   }

   public AddressBar getAddressBar() {
      return addressBar;
   }
}
