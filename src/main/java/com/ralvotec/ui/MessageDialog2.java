/*
 * Shows a modal message with a title and an explanation, with buttons that either let the user
 * choose to continue or cancel, or only dismiss it. Every constructor ends in one of two
 * constructors that fill the labels and flags and then call buildDialog. buildDialog styles the
 * labels, sets the buttons, lays out the grid and sets it as the dialog graphic. A button handler
 * or setResult stores a Result in the shared result field and hides the dialog, and getResult
 * reads it afterwards.
 */
package com.ralvotec.ui;

import javafx.event.ActionEvent;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;

/**
 * <p>
 * Custom implementation of the {@link ModalDialog} dialog to show a nice, simple message to the user, with a translatable message.
 * </p>
 * <p>
 * Note: for direct (nontranslated) messages, please use the constructor with the single {@link String} message.
 * </p>
 *
 */
public class MessageDialog2 extends ModalDialog {

    /**
     * Outcome read through getResult; in this class only setResult can produce ACTION_COMPLETED,
     * because no button sets it.
     */
    public static enum Result {

        ACTION_COMPLETED,

        ACTION_CONFIRMED,

        ACTION_CANCELLED
    }

    private final GridPane gridPane = new GridPane();
    private final Label titleLabel = new Label();
    private final Label explanationLabel = new Label();

    /**
     * Starts as ACTION_CANCELLED, so a dialog hidden without a button press that sets a value
     * reports a cancel.
     */
    private Result result = Result.ACTION_CANCELLED;
    /**
     * Chosen before buildDialog runs: true gives Continue and Cancel buttons, false gives a single
     * Cancel button.
     */
    private boolean mayRunInBackground = false;
    private MessageDialog.MessageStyle titleStyle = MessageDialog.MessageStyle.ERROR;
    private boolean showWorkingIcon = false;

    /**
     * A null titleStyle makes the enum switch in buildDialog throw a NullPointerException.
     */
    public MessageDialog2(final String title, final String explanation, final boolean mayRunInBackground, final MessageDialog.MessageStyle titleStyle, final boolean showWorkingIcon) {
        titleLabel.setText(title);
        explanationLabel.setText(explanation);
        this.mayRunInBackground = mayRunInBackground;
        this.titleStyle = titleStyle;
        this.showWorkingIcon = showWorkingIcon;
        buildDialog();
    }

    /**
     * Leaves titleStyle at ERROR and showWorkingIcon at false.
     */
    public MessageDialog2(final String title, final String explanation, final boolean mayRunInBackground) {
        titleLabel.setText(title);
        explanationLabel.setText(explanation);
        this.mayRunInBackground = mayRunInBackground;
        buildDialog();
    }

    /**
     * Uses an empty title, so only the explanation text is visible.
     */
    public MessageDialog2(final String explanation, final boolean mayRunInBackground) {
        this("", explanation, mayRunInBackground);
    }

    /**
     * The text is read once through getValue, so the label keeps that text even if the binding's
     * value changes later.
     */
    public MessageDialog2(final AppStrings explanation, final boolean mayRunInBackground) {
        this(explanation.textBinding().getValue(), mayRunInBackground);
    }

    public MessageDialog2(final AppStrings message, final String explanation, final boolean mayRunInBackground) {
        this(message.textBinding().getValue(), explanation, mayRunInBackground);
    }

    public MessageDialog2(final AppStrings message, final AppStrings explanation, final boolean mayRunInBackground) {
        this(message.textBinding().getValue(), explanation.textBinding().getValue(), mayRunInBackground);
    }

    /**
     * Must run only after the fields are set, because the switch and the button branch read
     * titleStyle and mayRunInBackground when the dialog is built.
     */
    private void buildDialog() {
        switch (titleStyle) {
            case SUCCESS:
                StyleClasses.addSuccessTitle(titleLabel.getStyleClass());
                break;
            case ERROR:
                StyleClasses.addErrorTitle(titleLabel.getStyleClass());
                break;
            case NORMAL:
                StyleClasses.addNormalTitle(titleLabel.getStyleClass());
                break;
            default:
                throw new IllegalStateException("Style unknown");
        }
        StyleClasses.addStandardText(explanationLabel.getStyleClass());

        // Set the buttons.
        if (mayRunInBackground) {
            // Continue stores ACTION_CONFIRMED and Cancel stores ACTION_CANCELLED before hiding.
            setActions(
                    new DialogButton("Continue", true, false) {
                @Override
                public void handle(ActionEvent e) {
                    result = Result.ACTION_CONFIRMED;
                    MessageDialog2.this.hide();
                }
            },
                    new DialogButton(AppStrings.CANCEL, false, false) {
                @Override
                public void handle(ActionEvent e) {
                    result = Result.ACTION_CANCELLED;
                    MessageDialog2.this.hide();
                }
            }
            );
        } else {
            // This handler only hides the dialog, so the result keeps its ACTION_CANCELLED default
            // unless setResult has changed it.
            setActions(
                    new DialogButton(AppStrings.CANCEL, false, true) {
                @Override
                public void handle(ActionEvent e) {
                    MessageDialog2.this.hide();
                }
            }
            );
        }

        // Set the CSS styles.
        setGraphic(gridPane);
        gridPane.getStyleClass().add("dialog-message-graphic-contents");
        titleLabel.getStyleClass().add("dialog-message-title");
        explanationLabel.getStyleClass().add("dialog-message-explanation");

        // Set the children.
        gridPane.add(titleLabel, 1, 0);
        gridPane.add(explanationLabel, 1, 1);
        // The icon fills column 0 next to the explanation, and only when the machine reports more
        // than one processor; otherwise that column stays empty.
        if (showWorkingIcon && Runtime.getRuntime().availableProcessors() > 1) { //TODO: Not dynamic on the change of number of procs (very edge case...)
            final Pane workingIconPane = new Pane();
            workingIconPane.setId("work-in-progress");
            gridPane.add(workingIconPane, 0, 1);
        }

        // Set the constraints.
        gridPane.getColumnConstraints().addAll(ConstraintsFactory.createFixedColumnConstraints(), ConstraintsFactory.createCenteredGrowColumnConstraints());
    }

    public Result getResult() {
        return result;
    }

    /**
     * Sets the result and hides the dialog.
     *
     * @param answer the result to set
     */
    public void setResult(final Result answer) {
        // Lets calling code close the dialog with any Result, including ACTION_COMPLETED, which no
        // button sets.
        this.result = answer;
        hide();
    }
}
