/*
 * Question dialog for the update download phase: it shows the release notes as HTML above a
 * download progress pane. The pane starts at the downloading step with zero progress. Callers then
 * drive it through getDownloadPane while the dialog is open.
 */
package com.ralvotec.ui;

import javafx.scene.layout.GridPane;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;

public class UpdateDownloadDialog extends QuestionDialog {
    private final WebView releaseNotesView = new WebView();
    private final DownloadProgressPane downloadPane = new DownloadProgressPane();

    public UpdateDownloadDialog(String releaseNotes) {
        super(
                "DOWNLOADING",
                "Please wait for the download to complete.",
                false,
                "Update",
                "Cancel",
                MessageDialog.MessageStyle.SUCCESS,
                Answer.NO
        );

        GridPane webViewGridPane = new GridPane();
        webViewGridPane.getStyleClass().add("update-release-notes-holder");
        releaseNotesView.getStyleClass().add("update-release-notes");
        webViewGridPane.add(releaseNotesView, 0, 0);
        // The notes holder takes row 0 and the progress pane row 1 of the extra content grid, so
        // progress appears below the notes.
        getExtraContentGrid().add(webViewGridPane, 0, 0);
        getExtraContentGrid().add(downloadPane, 0, 1);
        WebEngine webEngine = releaseNotesView.getEngine();

        // Load the release notes:
        webEngine.loadContent(releaseNotes);

        // Set default values for downloading phase:
        downloadPane.setStep(DownloadProgressPane.DownloadStep.DOWNLOADING);
        downloadPane.setTotalProgress(0.0);
        StyleClasses.addPaddedPane(getExtraContentGrid().getStyleClass());
    }
    
    
    /**
     * Returns the same pane shown in the dialog, so step and progress changes made through it
     * appear here at once.
     */
    public DownloadProgressPane getDownloadPane() {
    	return downloadPane;
    }
}
