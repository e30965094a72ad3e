/*
 * Shows a question dialog that offers to install a new product version, with "Install" and "Remind
 * me later" buttons and Answer.NO passed as the last argument. The release notes are rendered as
 * HTML in a WebView placed in the dialog's extra content grid.
 */
package com.ralvotec.ui;

import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;

public class UpdateAvailableDialog extends QuestionDialog {

    private final WebView releaseNotesView = new WebView();

    public UpdateAvailableDialog(final String productName, final String version, final String releaseNotes){
        super("A New Version of " + productName + " is Available",
                productName + " " + version + " is now available. Download Now?",
                false,
                "Install",
                "Remind me later",
                MessageDialog.MessageStyle.NORMAL,
                Answer.NO
        );
        getExtraContentGrid().add(releaseNotesView, 0, 0);

        final WebEngine webEngine = releaseNotesView.getEngine();
        webEngine.loadContent(releaseNotes);

        getExtraContentGrid().getStyleClass().add("update-release-notes-holder");
        releaseNotesView.getStyleClass().add("update-release-notes");
    }
}
