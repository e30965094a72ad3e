/*
 * Immutable message shown to the user, with a severity Type, its text, a button label and the
 * handler run when that button is pressed.
 */
package com.ralvotec.model;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

public class Notification {

    /**
     * A shared placeholder of type SUCCESS with empty text and label and no handler, so callers
     * can hold a value instead of null. getOnAction returns null for it.
     */
    public static final Notification NONE = new Notification(Type.SUCCESS, "", "", null);

    public enum Type {
        SUCCESS, WARNING, ERROR
    }

    private final Type type;
    private final String text;
    private final String buttonText;
    private final EventHandler<ActionEvent> onAction;

    public Notification(Type type, String text, String buttonText, EventHandler<ActionEvent> onAction) {
        this.type = type;
        this.text = text;
        this.buttonText = buttonText;
        this.onAction = onAction;
    }

    public Type getType() {
        return type;
    }

    public String getText() {
        return text;
    }

    public String getButtonText() {
        return buttonText;
    }

    public EventHandler<ActionEvent> getOnAction() {
        return onAction;
    }
}
