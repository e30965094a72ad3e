/*
 * Shows either the versions of a chosen restore file or one status message, inside a grid pane
 * that grows to fill its space. setSelectionType is the entry point: it clears the list and fills
 * it with one message row, one folder row, or one row per file version. Each RestoreListItem holds
 * a localization key, a restore item, or both, and that choice decides how the cell factory draws
 * it: messages become wrapping Text sized to the list width, versions become Labels with timestamp
 * and size. getSelectedRestoreRoot reads back the chosen version row.
 */
package com.ralvotec.ui;

import com.ralvotec.model.RestoreItem;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Set;

import javafx.beans.property.ReadOnlyDoubleProperty;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.layout.GridPane;
import javafx.scene.text.FontSmoothingType;
import javafx.scene.text.Text;
import javafx.scene.text.TextAlignment;
import javafx.util.Callback;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import util.size.SizeFormatter;

public class RestoreOptionsList extends GridPane {

    private static final Logger LOGGER = LogManager.getLogger(RestoreOptionsList.class);

    /**
     * The pattern is read once when the class loads, so later changes to the localized text do not
     * change the formatter.
     */
    public static final DateTimeFormatter dateFormat = DateTimeFormatter.ofPattern(AppStrings.DATE_PATTERN.textBinding().get());
    private final ListView<RestoreListItem> versionList = new ListView<>();

    public RestoreOptionsList() {
        versionList.setId("specific-restore-file-versions-list");
        add(versionList, 0, 0);
        versionList.setCellFactory(new RestoreItemCellFactory(versionList.widthProperty()));
        getRowConstraints().add(ConstraintsFactory.createGrowRowConstraints());
        getColumnConstraints().add(ConstraintsFactory.createGrowColumnConstraints());
        // Starts in the none-selected state; passing null roots is fine here because that case
        // never reads them.
        setSelectionType(RestoreSelectionType.NONE_SELECTED, null);
    }

    /**
     * Message rows carry no restore item, so this returns null for them; with nothing selected,
     * getSelectedItem is null and the field access throws.
     */
    public RestoreItem getSelectedRestoreRoot() {
        return versionList.getSelectionModel().getSelectedItem().restoreRoot;
    }

    /**
     * FOLDER and FILE read only the first element the set's iterator yields, so they need a
     * non-empty, non-null set; the other cases ignore it.
     */
    public final void setSelectionType(RestoreSelectionType selectionType, Set<RestoreItem> selectedRestoreRoots) {
        reset();
        // Every case except FILE then calls setAll, which replaces the whole list, so this loading
        // row does not stay after the switch.
        if(RestoreSelectionType.FILE != selectionType) {
            versionList.getItems().add(new RestoreListItem(AppStrings.LOADING));
        }
        switch (selectionType) {
            case NONE_SELECTED:     addNoneSelectedItem(); break;
            case MULTIPLE_SELECTED: addMultipleSelectedItem(); break;
            case NOTHING_FOUND:     addNothingFoundItem(); break;
            case UNKNOWN:           addUnknownItem(); break;
            case FOLDER:            addFolderItem(selectedRestoreRoots.iterator().next()); break;
            case FILE:              addFileVersions(selectedRestoreRoots.iterator().next()); break;
            default: throw new IllegalArgumentException("Selection type unknown");
        }
    }

    private void reset(){
        versionList.getItems().clear();
    }

    private void addNoneSelectedItem(){
        versionList.getItems().setAll(new RestoreListItem(AppStrings.NONE_SELECTED));
    }
    private void addMultipleSelectedItem(){
        versionList.getItems().setAll(new RestoreListItem(AppStrings.MULTIPLE_SELECTED));
    }
    private void addNothingFoundItem(){
        versionList.getItems().setAll(new RestoreListItem(AppStrings.NOTHING_FOUND));
    }
    private void addUnknownItem(){
        versionList.getItems().setAll(new RestoreListItem(AppStrings.UNKNOWN));
    }
    private void addFolderItem(final RestoreItem folder){
        versionList.getItems().setAll(new RestoreListItem(AppStrings.FOLDER_CONTENTS, folder));
    }

    /**
     * Adds one row per version in the order getVersions returns them, then selects the first row.
     * Only that row takes the file's deleted flag; the rest keep the default true and get the
     * deleted style. An empty version list makes get(0) throw.
     */
    private void addFileVersions(final RestoreItem file){
        file.getVersions().forEach(version -> versionList.getItems().add(new RestoreListItem(version)));
        versionList.getItems().get(0).setLocallyDeleted(file.isLocallyDeleted());
        versionList.getSelectionModel().select(0);
    }


    public static String formatTimestamp(final RestoreItem restoreRoot)
    {
        // The millisecond timestamp is turned into a local date-time in the JVM's default zone
        // before formatting.
        return dateFormat.format(LocalDateTime.ofInstant(Instant.ofEpochMilli(restoreRoot.getTimestamp()), ZoneId.systemDefault()));
    }


    private static String describeRestoreRoot(final RestoreItem restoreRoot)
    {
        // Result is the formatted timestamp, a space, the localized separator, a space, then the
        // formatted file size.
        return formatTimestamp(restoreRoot) + " " +
                AppStrings.SIZE_SEPARATOR.textBinding().get() + " " + SizeFormatter.format(restoreRoot.getFileSize());
    }

    private static final class RestoreItemCellFactory implements Callback<ListView<RestoreListItem>, ListCell<RestoreListItem>>{

        private final ReadOnlyDoubleProperty listWidth;

        private RestoreItemCellFactory(final ReadOnlyDoubleProperty listWidthProperty) {
            this.listWidth = listWidthProperty;
        }


        @Override
        public ListCell<RestoreListItem> call(final ListView<RestoreListItem> param) {
            return new ListCell<RestoreListItem>(){

                // Graphic and text are cleared first because cells are reused; an empty or null
                // item leaves the cell blank.
                protected void updateCell(final RestoreListItem item, final boolean empty) {
                    super.updateItem(item, empty);
                    setGraphic(null);
                    setText(null);
                    if(item != null && !empty) {
                        if(item.hasLabel()) {
                            final Text message = new Text();
                            message.setFontSmoothingType(FontSmoothingType.LCD);
                            message.setTextAlignment(TextAlignment.JUSTIFY);
                            if(item.hasLabelAndRoot()) {
                                // The localized text acts as a format pattern with the server name
                                // as its one argument; the result is set once, not bound, unlike
                                // the message-only branch below.
                                message.setText(String.format(item.label.textBinding().get(), item.restoreRoot.getServerName()));
                            } else {
                                message.textProperty().bind(item.label.textBinding());
                            }
                            // Text wraps 20 pixels narrower than the list, so a 300-pixel list
                            // wraps at 280, and it follows resizes.
                            message.wrappingWidthProperty().bind(listWidth.subtract(20));
                            StyleClasses.applyDefaultStyle(message.getStyleClass());
                            setGraphic(message);
                        } else {
                            final Label label = new Label();
                            StyleClasses.applyDefaultStyle(label.getStyleClass());
                            label.setText(describeRestoreRoot(item.restoreRoot));
                            label.getStyleClass().add(item.isLocallyDeleted() ? "restore-file-browser-file-deleted" : "restore-file-browser-file");
                            setGraphic(label);
                        }
                    }
                }

                @Override protected void updateItem(RestoreListItem item, boolean empty) {
                    this.updateCell(item, empty);
                }
            };
        }
    }

    /**
     * Which constructor is used decides rendering: key only gives a bound message, key plus root
     * gives a message formatted with the server name, root only gives a version row.
     */
    private static class RestoreListItem {

        private final AppStrings label;
        private final RestoreItem restoreRoot;
        /**
         * Defaults to true; only addFileVersions overwrites it, and only on the first row.
         */
        private boolean locallyDeleted = true;

        public RestoreListItem(final AppStrings localizationKey){
            this.label = localizationKey;
            this.restoreRoot = null;
        }
        public RestoreListItem(final AppStrings localizationKey, final RestoreItem restoreRoot){
            this.label = localizationKey;
            this.restoreRoot = restoreRoot;
        }
        public RestoreListItem(final RestoreItem restoreRoot){
            this.label = null;
            this.restoreRoot = restoreRoot;
        }

        public boolean hasLabel(){
            return this.label != null;
        }
        /**
         * True only for rows built with both a key and a restore item, which here is the folder
         * row.
         */
        public boolean hasLabelAndRoot(){
            return hasLabel() && this.restoreRoot != null;
        }

        public void setLocallyDeleted(final boolean locallyDeleted) {
            this.locallyDeleted = locallyDeleted;
        }

        public boolean isLocallyDeleted() {
            return locallyDeleted;
        }
    }
}
