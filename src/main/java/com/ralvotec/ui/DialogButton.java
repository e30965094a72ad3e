package com.ralvotec.ui;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

/**
 * Represents a dialog button as a handler for its action event, plus a label and two flags that
 * callers read back; subclasses supply handle(). The AppStrings constructor reads the binding's
 * current value once, so the label does not follow later changes.
 */
public abstract class DialogButton implements EventHandler<ActionEvent> {

    private final String text;
    private final boolean wanted;
    private final boolean onCloseAction;

    public DialogButton(String text, boolean wanted, boolean onCloseAction){
        this.text  = text;
        this.wanted = wanted;
        this.onCloseAction = onCloseAction;
    }

    public DialogButton(final AppStrings text, final boolean wanted, final boolean onCloseAction){
        this(text.textBinding().getValue(), wanted, onCloseAction);
    }

    public String getText() {
        return text;
    }

    public boolean isWanted() {
        return wanted;
    }

    public boolean isOnCloseAction() {
        return onCloseAction;
    }

}
