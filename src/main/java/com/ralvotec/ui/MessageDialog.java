package com.ralvotec.ui;

import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;

public class MessageDialog extends ModalDialog {

    /**
     * Defines the styles that can be associated with the message dialog. The style selects
     * the default title and the style class of the title label.
     */
    public enum MessageStyle {
        /**
         * Used for dialogs that report successful completion.
         */
        SUCCESS,

        /**
         * Used for dialogs that report detection of errors.
         */
        ERROR,

        /**
         * Used for dialogs that provide general-purpose information.
         */
        NORMAL
    }


    /**
     * Defers the dialog until the host runs its on-show tasks, then centres it on the host's
     * stage.
     */
    public static void showNotImplemented(ScreenHost uiController) {
        uiController.runOnShow(new Runnable() {
            @Override
            public void run() {
                new MessageDialog("Not Yet Implemented", MessageStyle.ERROR).showAndWait(uiController.getStage());
            }
        });

    }


    private final GridPane gridPane = new GridPane();
    private final GridPane contentPane = new GridPane();
    private final Label titleLabel = new Label();
    private final Label explanationLabel = new Label();
    private final MessageStyle style;


    /**
     * Creates a new instance of <code>MessageDialog</code> with specified values for title and
     * explanation.
     *
     * @param style is a value of type <code>MessageStyle</code> to be used for the dialog.
     */
    public MessageDialog(String title, String explanation, MessageStyle style) {
        // The final style must be assigned before buildDialog, which reads it to choose the title
        // style class.
        this.style = style;
        titleLabel.setText(title);
        explanationLabel.setText(explanation);

        buildDialog();

    }


    /**
     * Creates a new instance of <code>MessageDialog</code> with the default title of the style
     * and a specified explanation message.
     *
     * @param explanation is the explanation displayed by the dialog.
     * @param style       is a value of type <code>MessageStyle</code> to be used for the dialog.
     * @throws IllegalArgumentException if the style argument is not recognized.
     */
    public MessageDialog(String explanation, MessageStyle style) {
        // A null style throws NullPointerException here, because switching on a null enum does so.
        switch (style) {
            case SUCCESS:
                // The title is read once from the current text binding and is not kept bound, so a
                // later language change does not update it.
                titleLabel.setText(AppStrings.SUCCESS_TITLE.textBinding().get());
                break;
            case ERROR:
                titleLabel.setText(AppStrings.ERROR_TITLE.textBinding().get());
                break;
            case NORMAL:
                titleLabel.setText(AppStrings.NOTICE_TITLE.textBinding().get());
                break;
            default:
                throw new IllegalArgumentException("Style unknown");
        }

        explanationLabel.setText(explanation);

        this.style = style;

        // buildDialog may run only once per instance: setActions and setGraphic throw if called a
        // second time.
        buildDialog();
    }


    /**
     * Creates a new instance of <code>MessageDialog</code> with the default title of the style
     * and a specified explanation message.
     *
     * @param explanation is the textual explanation displayed by the dialog.
     * @param style       is a value of type <code>MessageStyle</code> to be used for the dialog.
     */
    public MessageDialog(AppStrings explanation, MessageStyle style) {
        // Reads the explanation text once; it does not follow later changes to the binding.
        this(explanation.textBinding().getValue(), style);
    }


    /**
     * Creates a new instance of <code>MessageDialog</code> with specified values for title, and
     * explanation message.
     *
     * @param message     is the title displayed by the dialog.
     * @param explanation is the message string displayed by the dialog.
     * @param style       is a value of type <code>MessageStyle</code> to be used for the dialog.
     */
    public MessageDialog(AppStrings message, String explanation, MessageStyle style) {
        this(message.textBinding().getValue(), explanation, style);
    }


    /**
     * Creates a new instance of <code>MessageDialog</code> with specified values for title, and
     * explanation message.
     *
     * @param message     is the title displayed by the dialog.
     * @param explanation is the message string displayed by the dialog.
     * @param style       is a value of type <code>MessageStyle</code> to be used for the dialog.
     */
    public MessageDialog(AppStrings message, AppStrings explanation, MessageStyle style) {
        this(message.textBinding().getValue(), explanation.textBinding().getValue(), style);
    }


    /**
     * Assembles the components of this dialog.
     */
    private void buildDialog() {

        /**
         * The dialog's title label is styled according to the style associated with the dialog.
         */
        switch (style) {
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

        /**
         * The dialog has a single closing action and the grid pane as its graphic.
         */
        setActions(new DialogButton[]{new DialogCloser(AppStrings.OK, this)});
        setGraphic(gridPane);

        /**
         * The grid pane holds the title label, explanation label, and the contents pane {@code
         * contentPane}.
         */
        gridPane.getStyleClass().add("dialog-message-graphic-contents");

        titleLabel.getStyleClass().add("dialog-message-title");
        explanationLabel.getStyleClass().add("dialog-message-explanation");

        gridPane.add(titleLabel, 0, 0);
        gridPane.add(explanationLabel, 0, 1);
        // Row 2 is left empty for callers to fill through getContentPane, below the explanation.
        gridPane.add(contentPane, 0, 2);

        gridPane.getColumnConstraints().add(ConstraintsFactory.createCenteredGrowColumnConstraints());
    }


    /**
     * Gets the content grid pane placed beneath the message dialog's explanation label. This grid
     * pane is initially empty and may be filled with additional content.
     */
    public GridPane getContentPane() {
        return contentPane;
    }

}
