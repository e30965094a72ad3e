/*
 * Shows one Notification at a time as a message with a coloured action button, or hides itself.
 * showNotification copies the text, button label, colour and handler from the notification. The
 * constructor shows Notification.NONE, so the area starts hidden with the active pseudo-class off.
 */
package com.ralvotec.ui;

import com.ralvotec.model.Notification;

import java.util.Arrays;

import javafx.css.PseudoClass;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.StackPane;

public class NotificationArea extends StackPane {

   /**
    * Switched on and off together with the grid's visibility, so CSS can style the area while a
    * notification is showing.
    */
   private static final PseudoClass ACTIVE_PSEUDO_CLASS = PseudoClass.getPseudoClass("active");

   private final GridPane grid = new GridPane();
   private final Button actionButton = new Button();
   private final Label messageLabel = new Label();

   public NotificationArea() {
      initStyles();
      initLayout();
   }

   private void initStyles() {
      getStyleClass().add("notification-area");
      StyleClasses.applyMessageStyle(messageLabel.getStyleClass());
      StyleClasses.setStyleClass(actionButton.getStyleClass(), "gray-background-control", true);
   }

   private void initLayout() {
      grid.add(messageLabel, 0, 0);
      grid.add(actionButton, 2, 0);
      // The message sits in a fixed column, column 1 grows as an empty spacer, and the button is
      // right-aligned in column 2.
      grid.getColumnConstraints().addAll(ConstraintsFactory.createFixedColumnConstraints(), ConstraintsFactory.createGrowColumnConstraints(), ConstraintsFactory.createRightAlignedColumnConstraints());
      grid.setVisible(false);
      getChildren().addAll(Arrays.asList(grid));
      showNotification(Notification.NONE);
   }

   public void showNotification(Notification notification) {
      // The area is first marked active and shown, and it is hidden again at the end only for
      // NONE.
      pseudoClassStateChanged(ACTIVE_PSEUDO_CLASS, true);
      grid.setVisible(true);
      messageLabel.setText(notification.getText());
      actionButton.setText(notification.getButtonText());
      // Every colour class is removed before one is added, so the button never keeps the previous
      // notification's colour.
      actionButton.getStyleClass().removeAll("gray-background-control", "red-background-control", "yellow-background-control", "green-background-control");
      switch (notification.getType()) {
         case SUCCESS:
            actionButton.getStyleClass().add("green-background-control");
            break;
         case WARNING:
            actionButton.getStyleClass().add("yellow-background-control");
            break;
         case ERROR:
            actionButton.getStyleClass().add("red-background-control");
            break;
         default:
            throw new IllegalArgumentException("Unknown notification type: " + notification.getType());
      }
      actionButton.setOnAction(notification.getOnAction());
      // This is an identity check, so only the NONE instance hides the area; its text and handler
      // have still been applied above.
      if (Notification.NONE == notification) {
         pseudoClassStateChanged(ACTIVE_PSEUDO_CLASS, false);
         grid.setVisible(false);
      }
   }
}
