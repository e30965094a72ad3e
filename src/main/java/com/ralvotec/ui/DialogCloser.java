/*
 * A dialog button whose action hides the given ModalDialog. Every constructor marks it as a close
 * action, and wanted defaults to false.
 */
package com.ralvotec.ui;

import javafx.event.ActionEvent;

public class DialogCloser extends DialogButton {

	private ModalDialog dialog;
	
	public DialogCloser(final String title, final ModalDialog dialog, final boolean isWanted) {
		super(title, isWanted, true);
		this.dialog = dialog;
	}
	
	public DialogCloser(final String title, final ModalDialog dialog) {
		this(title, dialog, false);
	}
	
	public DialogCloser(final AppStrings title, final ModalDialog dialog){
	    this(title.textBinding().getValue(), dialog);
	}

	public DialogCloser(final AppStrings title, final ModalDialog dialog, final boolean isWanted){
		this(title.textBinding().getValue(), dialog, isWanted);
	}
	
	@Override
	public void handle(ActionEvent event) {
		dialog.hide();
		// The reference is dropped after hiding, so this handler works only once; a second event
		// would dereference null.
		dialog = null;
	}
	
}
