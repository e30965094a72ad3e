package com.ralvotec.ui;

import javafx.application.Platform;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

public class ModalDialog {
    
    private final Stage stage = new Stage();
    private final UndecoratedWindow windowHelper = new UndecoratedWindow(stage, true, false);
    private final GridPane contentGrid = new GridPane();
    private final StackPane contentPane = new StackPane(contentGrid);
    private final HBox actionsBox = new HBox();
    private Node graphic;
    private DialogButton[] actions;
    private boolean built;
    private final BooleanProperty actionsDisabled = new SimpleBooleanProperty();
    
    
    
    /**
     * Creates a new instance of <code>ModalDialog</code> with no content nor actions.
     */
    public ModalDialog() {
        // Modality has to be set before the stage is first shown, so it is done in the
        // constructor.
        stage.initModality(Modality.APPLICATION_MODAL);
    }
    
    
    /**
     * The <code>setActions</code> method sets the actions that the dialog offers.
     * Only one set of actions may be set, and the method fails if actions have
     * previously been defined.
     *
     * @param actions is an array of <code>DialogButton</code> objects
     */
    public void setActions(DialogButton... actions) {
        // Actions may be set only once; a second call throws even if the array is the same.
        if(this.actions != null)
            throw new IllegalStateException("Dialog actions already set");
        this.actions = actions;
    }
    
    
    /**
     * The <code>setGraphic</code> method sets the graphic that the dialog displays.
     * Only one graphic may be set, and the method fails if a graphic has previously
     * been defined.
     * 
     * @param graphic is the top-level <code>Node</code> of the dialog content.
     */
    public void setGraphic(Node graphic) {
        if(this.graphic!= null)
            throw new IllegalStateException("Dialog Graphic already set");
        this.graphic = graphic;
    }
    
    
    /**
     * Positions this <code>ModalDialog</code> centered with respect to a parent stage,
     * then shows the dialog and waits until it is hidden.
     * 
     * @param parentStage is the <code>Stage</code> used as a reference for the
     *        dialog's position. If null, the dialog is not repositioned and no
     *        hidden handler is installed.
     */
    public void showAndWait(Stage parentStage) {
        // On the first call the stage is shown and hidden once so it has a measured width and
        // height for the centring below.
        if(!built) {
            buildDialog();
            windowHelper.showStage();
            windowHelper.getStage().hide();
        }
        if(parentStage != null) {
            // Centres on the parent, e.g. parent at x 100, width 800 and dialog width 300 gives x
            // 100 + 400 - 150 = 350.
            stage.setX(
                    parentStage.getX() + parentStage.getWidth() / 2 - stage.getWidth() / 2);
            stage.setY(
                    parentStage.getY() + parentStage.getHeight() / 2 - stage.getHeight() / 2);
            // The hidden handler is installed only on the first call and only if that call has a
            // parent, because built is set to true right after.
            if(!built)
                stage.setOnHidden(new HiddenHandler());
        }
        built = true;
        
        // Toggle always-on-top to bring the dialog in front of other windows.
        Platform.runLater(() -> {
            windowHelper.getStage().setAlwaysOnTop(true);
            windowHelper.getStage().setAlwaysOnTop(false);
        });
        windowHelper.getStage().showAndWait();
    }
    
    
    /**
     * Assembles the components of this dialog.
     */
    private void buildDialog() {
        // Both setActions and setGraphic must have been called before the first showAndWait.
        if(actions == null || graphic == null)
            throw new IllegalStateException("Dialog graphic or actions not set");

        StageStyler.applyDialogStyle(stage);
        
        windowHelper.addFrameStyleClass("main-window");
        
        contentGrid.getStyleClass().add("dialog-contents");
        actionsBox.getStyleClass().add("dialog-actions-hbox");
        
        stage.titleProperty().bind(AppStrings.DIALOG_TITLE.textBinding());
        
        windowHelper.getContentGrid().getRowConstraints().addAll(
                ConstraintsFactory.createGrowRowConstraints());
        windowHelper.getContentGrid().add(contentPane, 0, 1);
        
        /**
         * The content grid contains the graphic in its first row and the action
         * buttons in its third row.
         */
        contentGrid.add(graphic, 0, 0);
        contentGrid.add(actionsBox, 0, 2);
        contentGrid.getRowConstraints().addAll(
                ConstraintsFactory.createFixedRowConstraints(),
                ConstraintsFactory.createGrowRowConstraints(),
                ConstraintsFactory.createFixedRowConstraints());
        
        /**
         * Each action gets a button with its text, styled green if wanted or
         * gray otherwise. Wanted buttons are disabled through the
         * actionsDisabled property.
         */
        for(DialogButton action: actions) {
            // Buttons appear in the order of the actions array.
            Button button = new Button();
            button.setText(action.getText());
            if (action.isWanted()) {
                StyleClasses.setStyleClass(button.getStyleClass(), "green-background-control", true);
            } else {
                StyleClasses.setStyleClass(button.getStyleClass(), "gray-background-control", true);
            }
            button.setOnAction(action);
            actionsBox.getChildren().add(button);
            // Only wanted actions follow actionsDisabled; the other buttons stay enabled, so the
            // dialog can still be dismissed.
            if (action.isWanted()) {
                button.disableProperty().bind(actionsDisabled);
            }
            }
        
        contentGrid.getColumnConstraints().add(ConstraintsFactory.createCenteredGrowColumnConstraints());
    }
    
    
    /**
     * Hides the dialog.
     */
    public void hide() {
        stage.hide();
    }
    
    
    /**
     * Provide the buttons' disable property. This allows us to disable and enable the buttons
     * externally if needed.
     * 
     * @return the property bound to the disable state of the wanted action buttons
     */
    public BooleanProperty actionsDisabledProperty() {
    	return actionsDisabled;
    }
    
    
    /**
     * Runs every action marked as an on-close action, passing a null event, each time the stage is
     * hidden, whatever the way it was closed.
     */
    private void runDismissActions() {
    	for (DialogButton action : actions) {
    		if (action.isOnCloseAction()) {
    			action.handle(null);
    		}
    	}    		
    }
    
    
    private class HiddenHandler implements EventHandler<WindowEvent> {

		@Override
		public void handle(WindowEvent windowEvent) {
			runDismissActions();
		}
	}
    
    
}
