/*
 * Success message dialog titled with the product name plus " Updated!" and an empty message; its
 * content pane holds a WebView that renders the release notes string as HTML.
 */
package com.ralvotec.ui;

import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;

public class UpdateReleaseNotesDialog extends MessageDialog {
    private final WebView releaseNotesView = new WebView();

    public UpdateReleaseNotesDialog(String productName, String version, String releaseNotes) {
        super(productName + " Updated!", "", MessageStyle.SUCCESS);

        getContentPane().add(releaseNotesView, 0, 0);
        WebEngine webEngine = releaseNotesView.getEngine();
        webEngine.loadContent(releaseNotes);
        getContentPane().getStyleClass().add("update-release-notes-holder");
        releaseNotesView.getStyleClass().add("update-release-notes");
    }
}
