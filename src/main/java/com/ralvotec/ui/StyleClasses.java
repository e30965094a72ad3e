/*
 * Central place for the CSS style class names used on console nodes. Each method takes a node's
 * style class list and adds, or replaces, names in it. Most methods simply append fixed names, so
 * calling one twice on the same node leaves duplicates. The two item stylers remove their own set
 * of names first, and styleStatusLabel checks before adding. Item styling follows model state:
 * LocalRoot by its device, drive and file flags, RestoreItem by its virtual root, file and deleted
 * flags.
 */
package com.ralvotec.ui;

import com.ralvotec.model.LocalRoot;
import com.ralvotec.model.RestoreItem;

import javafx.collections.ObservableList;

public final class StyleClasses {

    /**
     * Every class applyLocalRootStyle can add, so all of them can be stripped before the current
     * one is added.
     */
    private static final String[] LOCAL_ROOT_CLASSES = {"local-device", "local-drive", "local-file", "local-folder"};
    /**
     * Every class applyItemStyle can produce: the device root, and the file and folder classes
     * with and without the -deleted suffix.
     */
    private static final String[] RESTORE_ITEM_CLASSES = {"restore-file-browser-device", "restore-file-browser-file",
            "restore-file-browser-folder", "restore-file-browser-file-deleted", "restore-file-browser-folder-deleted"};

    private StyleClasses() {
    }

    /**
     * Adds the color class and one size class. Earlier size or color classes are not removed, so
     * restyling a reused node leaves both sizes in the list.
     */
    public static void setStyleClass(ObservableList<String> styleClasses, String colorClass, boolean standardSize) {
        styleClasses.addAll(colorClass, standardSize ? "standard-size-button" : "small-size-button");
    }

    public static void applyLocalRootStyle(LocalRoot item, ObservableList<String> styleClasses) {
        // Removing first keeps a node that is reused for another item, as JavaFX list and tree
        // cells are, from carrying two type classes.
        styleClasses.removeAll(LOCAL_ROOT_CLASSES);
        // Checked in priority order. A null path means device, even though its file flag is false.
        // Next, a root path means drive. Otherwise the file flag chooses file or folder.
        styleClasses.add(item.isDevice() ? "local-device" : item.isDrive() ? "local-drive"
                : item.getFile() ? "local-file" : "local-folder");
    }

    public static void applyItemStyle(RestoreItem item, ObservableList<String> styleClasses) {
        styleClasses.removeAll(RESTORE_ITEM_CLASSES);
        // The name is built from parts. A deleted file gives restore-file-browser-file-deleted and
        // a live folder gives restore-file-browser-folder. A virtual root always gets the device
        // class, whatever its other flags.
        styleClasses.add(item.isVirtualRoot() ? "restore-file-browser-device" : "restore-file-browser-"
                + (item.isFile() ? "file" : "folder") + (item.isLocallyDeleted() ? "-deleted" : ""));
    }

    /**
     * Guarded so that repeated calls on the same label keep a single status-label entry.
     */
    public static void styleStatusLabel(ObservableList<String> styleClasses) {
        if (!styleClasses.contains("status-label")) {
            styleClasses.add("status-label");
        }
    }

    /**
     * From here on, each method appends one or two fixed names that only take effect through
     * matching selectors in the stylesheet, and none of them checks for an existing entry.
     */
    public static void addBaseStyle(ObservableList<String> styleClasses) {
        styleClasses.add("base-content");
    }

    public static void addStandardText(ObservableList<String> styleClasses) {
        styleClasses.add("standard-text");
    }

    /**
     * The three title helpers share title-text and each adds one variant. Applying two of them to
     * one node leaves both variants, and which one wins then depends on the order of rules in the
     * stylesheet.
     */
    public static void addSuccessTitle(ObservableList<String> styleClasses) {
        styleClasses.addAll("title-text", "success-title");
    }

    public static void addErrorTitle(ObservableList<String> styleClasses) {
        styleClasses.addAll("title-text", "error-title");
    }

    public static void addNormalTitle(ObservableList<String> styleClasses) {
        styleClasses.addAll("title-text", "normal-title");
    }

    /**
     * Check box and label classes for category rows in the wizard, applied separately to each
     * control.
     */
    public static void addCheckBoxStyle(ObservableList<String> styleClasses) {
        styleClasses.add("wizard-category-check-box");
    }

    public static void addItemLabelStyle(ObservableList<String> styleClasses) {
        styleClasses.add("wizard-category-label");
    }

    public static void addLegendStyle(ObservableList<String> styleClasses) {
        styleClasses.add("legend");
    }

    /**
     * Added on top of addLegendStyle rather than replacing it, so a legend node can carry both
     * classes.
     */
    public static void addNoEqualSignStyle(ObservableList<String> styleClasses) {
        styleClasses.add("legend-no-equal-sign");
    }

    public static void addPaddedPane(ObservableList<String> styleClasses) {
        styleClasses.add("padded-pane");
    }

    public static void addPanel(ObservableList<String> styleClasses) {
        styleClasses.add("status-panel");
    }

    public static void applyAddressBarStyle(ObservableList<String> styleClasses) {
        styleClasses.add("address-bar");
    }

    public static void applyAddressFieldStyle(ObservableList<String> styleClasses) {
        styleClasses.add("address-field");
    }

    /**
     * The quota-overview names for the box, link and value, together with quota-legend-grid, group
     * the quota overview widgets under one selector prefix.
     */
    public static void applyBoxStyle(ObservableList<String> styleClasses) {
        styleClasses.add("quota-overview-box");
    }

    public static void applyButtonStyle(ObservableList<String> styleClasses) {
        styleClasses.add("flat-button");
    }

    public static void applyComboStyle(ObservableList<String> styleClasses) {
        styleClasses.add("restore-devices-combo");
    }

    public static void applyDefaultStyle(ObservableList<String> styleClasses) {
        styleClasses.add("default-text");
    }

    public static void applyExplorerLabelStyle(ObservableList<String> styleClasses) {
        styleClasses.add("explorer-label");
    }

    public static void applyExplorerPaneStyle(ObservableList<String> styleClasses) {
        styleClasses.add("explorer-pane");
    }

    public static void applyLegendGridStyle(ObservableList<String> styleClasses) {
        styleClasses.add("quota-legend-grid");
    }

    public static void applyLinkStyle(ObservableList<String> styleClasses) {
        styleClasses.add("quota-overview-link");
    }

    public static void applyMessageStyle(ObservableList<String> styleClasses) {
        styleClasses.add("notification-message");
    }

    public static void applyNavigationButtonStyle(ObservableList<String> styleClasses) {
        styleClasses.add("inside-tab-navigation-button");
    }

    public static void applyOverlayLabelStyle(ObservableList<String> styleClasses) {
        styleClasses.add("progress-overlay-label");
    }

    public static void applyPaneStyle(ObservableList<String> styleClasses) {
        styleClasses.add("manage-devices-item");
    }

    public static void applyPreviewHeaderStyle(ObservableList<String> styleClasses) {
        styleClasses.add("tab-preview-header");
    }

    public static void applyPreviewIconStyle(ObservableList<String> styleClasses) {
        styleClasses.add("tab-preview-icon");
    }

    /**
     * The progress bar and its label get separate classes, so each must be styled on its own node.
     */
    public static void applyProgressBarStyle(ObservableList<String> styleClasses) {
        styleClasses.add("task-progress-bar");
    }

    public static void applyProgressLabelStyle(ObservableList<String> styleClasses) {
        styleClasses.add("task-progress-label");
    }

    public static void applyScreenContentStyle(ObservableList<String> styleClasses) {
        styleClasses.add("screen-content");
    }

    public static void applyScreenScrollPaneStyle(ObservableList<String> styleClasses) {
        styleClasses.add("screen-scroll-pane");
    }

    public static void applySearchFieldStyle(ObservableList<String> styleClasses) {
        styleClasses.add("search-field");
    }

    public static void applySplashGridStyle(ObservableList<String> styleClasses) {
        styleClasses.add("splash-grid");
    }

    public static void applyTabHeaderStyle(ObservableList<String> styleClasses) {
        styleClasses.add("tab-header-button");
    }

    public static void applyValueStyle(ObservableList<String> styleClasses) {
        styleClasses.add("quota-overview-value");
    }

    public static void applyVersionLabelStyle(ObservableList<String> styleClasses) {
        styleClasses.add("version-label");
    }

    public static void styleLegendItem(ObservableList<String> styleClasses) {
        styleClasses.add("restore-legend-item");
    }

    /**
     * Success and failure are separate additions with no removal. A node reused for a new result
     * keeps the old class unless the caller removes it, leaving both in the list.
     */
    public static void styleResultSuccess(ObservableList<String> styleClasses) {
        styleClasses.add("result-success");
    }

    public static void styleResultFailure(ObservableList<String> styleClasses) {
        styleClasses.add("result-failure");
    }

    /**
     * Marks the layer that holds a result, apart from the success or failure class on the result
     * itself.
     */
    public static void styleResultLayer(ObservableList<String> styleClasses) {
        styleClasses.add("result-layer");
    }

    public static void styleSectionGrid(ObservableList<String> styleClasses) {
        styleClasses.add("section-grid");
    }

    public static void styleTimeCombo(ObservableList<String> styleClasses) {
        styleClasses.add("time-combo");
    }

    public static void styleTitleLabel(ObservableList<String> styleClasses) {
        styleClasses.add("title-label");
    }

    /**
     * Styles only the prefix text, such as the WARNING_PREFIX string, leaving the message after it
     * in its own style.
     */
    public static void styleWarningPrefix(ObservableList<String> styleClasses) {
        styleClasses.add("warning-prefix");
    }
}
