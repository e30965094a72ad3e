/*
 * Asks the user a yes/no question, optionally with a cancel choice, and records which button
 * closed the modal dialog. Every constructor ends in one of three constructors that set the
 * labels, flags and button texts and then call buildDialog. buildDialog styles the labels, creates
 * the buttons, and stacks the title, explanation and an extra content grid in one column. Each
 * button handler writes to the shared answer field and hides the dialog. Callers add their own
 * controls through getExtraContentGrid and read the choice with getAnswer once the dialog is
 * hidden.
 */
package com.ralvotec.ui;

import javafx.event.ActionEvent;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;

/**
 * <p>
 * ModalDialog to show a nice question to the user.
 * </p>
 *
 */
public class QuestionDialog extends ModalDialog {

    public static enum Answer {

        YES,

        NO,

        CANCEL
    }

    private final GridPane gridPane = new GridPane();
    private final GridPane extraContentGrid = new GridPane();
    private final Label titleLabel = new Label();
    private final Label explanationLabel = new Label();

    /**
     * Stays unchanged when the dialog is hidden without a button press, so it acts as the answer
     * for a plain close; the seven-argument constructor replaces it with answerOnClose.
     */
    private Answer answer = Answer.NO;
    private boolean cancellable = false;
    /**
     * An empty string makes buildDialog use the YES text for the yes button, and the same goes for
     * noOption with the NO text.
     */
    private String yesOption = "";
    private String noOption = "";
    private MessageDialog.MessageStyle titleStyle = MessageDialog.MessageStyle.ERROR;

    /**
     *
     * @param title
     * @param explanation
     * @param cancellable
     * @param yesOption Optional title for yes option button
     * @param noOption Optional title for no option button
     * @param titleStyle
     * @param answerOnClose
     */
    public QuestionDialog(final String title, final String explanation, final boolean cancellable,
            final String yesOption, final String noOption,
          final MessageDialog.MessageStyle titleStyle, final Answer answerOnClose) {
        // A null yesOption or noOption makes buildDialog throw a NullPointerException at isEmpty,
        // and a null titleStyle makes its switch throw one too.
        titleLabel.setText(title);
        explanationLabel.setText(explanation);
        this.cancellable = cancellable;
        this.yesOption = yesOption;
        this.noOption = noOption;
        this.titleStyle = titleStyle;
        this.answer = answerOnClose;
        buildDialog();
    }

    /**
     *
     * @param title
     * @param explanation
     * @param cancellable
     * @param yesOption Optional title for yes option button
     * @param noOption Optional title for no option button
     */
    public QuestionDialog(final String title, final String explanation, final boolean cancellable,
            final String yesOption, final String noOption) {
        titleLabel.setText(title);
        explanationLabel.setText(explanation);
        this.cancellable = cancellable;
        this.yesOption = yesOption;
        this.noOption = noOption;
        buildDialog();
    }

    /**
     * Keeps the empty yes and no texts, the ERROR title style and the NO default answer.
     */
    public QuestionDialog(final String title, final String explanation, final boolean cancellable) {
        titleLabel.setText(title);
        explanationLabel.setText(explanation);
        this.cancellable = cancellable;
        buildDialog();
    }

    /**
     * Uses the QUESTION_TITLE text as the title, so the AppStrings overload taking only an
     * explanation also ends up here.
     */
    public QuestionDialog(final String explanation, final boolean cancellable) {
        this(AppStrings.QUESTION_TITLE.textBinding().getValue(), explanation, cancellable);
    }

    public QuestionDialog(final AppStrings explanation, final boolean cancellable) {
        this(explanation.textBinding().getValue(), cancellable);
    }

    /**
     * The text is read once through getValue, so later changes to the binding do not reach the
     * labels.
     */
    public QuestionDialog(final AppStrings message, final String explanation, final boolean cancellable) {
        this(message.textBinding().getValue(), explanation, cancellable);
    }

    public QuestionDialog(final AppStrings message, final AppStrings explanation, final boolean cancellable) {
        this(message.textBinding().getValue(), explanation.textBinding().getValue(), cancellable);
    }

    /**
     * Reads titleStyle, cancellable, yesOption and noOption, so it must run after the constructor
     * has set them.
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
        if (cancellable) {
            // With cancellable true there are three buttons, YES, NO and CANCEL. For example,
            // yesOption "Save" with an empty noOption gives the buttons Save, the NO text and
            // Cancel.
            setActions(
                    new DialogButton(yesOption.isEmpty() ? AppStrings.YES.textBinding().get() : yesOption, true, false) {
                        @Override
                        public void handle(ActionEvent e) {
                            answer = Answer.YES;
                            QuestionDialog.this.hide();
                        }
                    },
                    new DialogButton(noOption.isEmpty() ? AppStrings.NO.textBinding().get() : noOption, false, false) {
                        @Override
                        public void handle(ActionEvent e) {
                            answer = Answer.NO;
                            QuestionDialog.this.hide();
                        }
                    },
                    new DialogButton(AppStrings.CANCEL, false, false) {
                        @Override
                        public void handle(ActionEvent e) {
                            answer = Answer.CANCEL;
                            QuestionDialog.this.hide();
                        }
                    }
            );
        } else {
            // Without cancel, YES and NO are the only buttons, so closing the dialog any other way
            // leaves the preset answer.
            setActions(
                    new DialogButton(yesOption.isEmpty() ? AppStrings.YES.textBinding().get() : yesOption, true, false) {
                        @Override
                        public void handle(ActionEvent e) {
                            answer = Answer.YES;
                            QuestionDialog.this.hide();
                        }
                    },
                    new DialogButton(noOption.isEmpty() ? AppStrings.NO.textBinding().get() : noOption, false, false) {
                        @Override
                        public void handle(ActionEvent e) {
                            answer = Answer.NO;
                            QuestionDialog.this.hide();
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
        gridPane.add(titleLabel, 0, 0);
        gridPane.add(explanationLabel, 0, 1);
        // Row 2 is kept for content the caller adds after construction through
        // getExtraContentGrid.
        gridPane.add(extraContentGrid, 0, 2);

        // Set the constraints.
        gridPane.getColumnConstraints().addAll(ConstraintsFactory.createCenteredGrowColumnConstraints());
    }

    /**
     * Access grid where extra content can be added.
     *
     * @return a pointer to the {@link GridPane} where extra content could be
     * added.
     */
    public GridPane getExtraContentGrid() {
        // Returns the grid that is already placed in the dialog, not a copy, so controls added
        // here appear in row 2 under the explanation.
        return this.extraContentGrid;
    }

    public Answer getAnswer() {
        return answer;
    }

    /**
     * Sets the answer and hides the dialog.
     *
     * @param answer the answer to set
     */
    public void setAnswer(final Answer answer) {
        this.answer = answer;
        hide();
    }
}
