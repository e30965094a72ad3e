/*
 * Shows account storage use either as used/quota amounts or as a percentage, and two links switch
 * between the views. Both boxes sit in one StackPane, and showAmount or showPercentage brings one
 * of them to the front. setQuota fills both labels from a QuotaAccountInfo whenever it is called.
 */
package com.ralvotec.ui;

import com.ralvotec.model.QuotaAccountInfo;

import javafx.beans.property.SimpleStringProperty;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import util.size.SizeFormatter;

public class QuotaOverview extends HBox {

   private static final String SPACE = " ";
   private static final String SLASH = "/";
   private static final String PERCENT_SIGN = "%";
   private final Label titleLabel = new Label();
   private final Label usageText = new Label();
   private final Label percentLabel = new Label();
   private final Hyperlink viewPercentageLink = new Hyperlink();
   private final Hyperlink viewAmountLink = new Hyperlink();
   private final HBox usageBox = new HBox(usageText, viewPercentageLink);
   private final HBox percentBox = new HBox(percentLabel, viewAmountLink);
   /**
    * A later child is drawn on top, so percentBox lies over usageBox until showAmount is called.
    */
   private final StackPane overviewStack = new StackPane(usageBox, percentBox);

   public QuotaOverview() {
      getChildren().addAll(titleLabel, overviewStack);
      titleLabel.textProperty().bind(new SimpleStringProperty("Storage Used -").concat(SPACE));
      viewPercentageLink.textProperty().bind(new SimpleStringProperty("View Percentage"));
      viewAmountLink.textProperty().bind(new SimpleStringProperty("View Storage Amount"));

      viewPercentageLink.setOnAction(event -> showPercentage());
      viewAmountLink.setOnAction(event -> showAmount());

      StyleClasses.styleTitleLabel(titleLabel.getStyleClass());
      StyleClasses.applyValueStyle(usageText.getStyleClass());
      StyleClasses.applyValueStyle(percentLabel.getStyleClass());
      StyleClasses.applyBoxStyle(usageBox.getStyleClass());
      StyleClasses.applyBoxStyle(percentBox.getStyleClass());
      StyleClasses.applyLinkStyle(viewAmountLink.getStyleClass());
      StyleClasses.applyLinkStyle(viewPercentageLink.getStyleClass());

      usageBox.getStyleClass().add("quota-numerical-overview");
      percentBox.getStyleClass().add("quota-numerical-overview");


   }

   public void showPercentage() {
      // toFront only reorders the StackPane's children; neither box is hidden, and the front box
      // is drawn over the other.
      percentBox.toFront();
   }

   public void showAmount() {
      usageBox.toFront();
   }

   public void setQuota(QuotaAccountInfo quotaInfo) {
      long usedQuota = quotaInfo.getUsedQuota();
      long accountQuota = quotaInfo.getAccountQuota();
      usageText.setText(SizeFormatter.format(usedQuota) + SLASH + SizeFormatter.format(accountQuota));
      // Uses two decimals of used over quota, so 1 used of 8 gives 12.50%.
      percentLabel.setText(String.format("%.2f", 100 * ((double) usedQuota) / ((double) accountQuota)) + PERCENT_SIGN);
   }
}
