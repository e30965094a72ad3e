/*
 * Shows a check-box tree of restore items and reports which checked items matter for a restore.
 * Each item goes through attachItem, which keeps a shared set of checked, non-indeterminate items
 * in sync. A change to that set recomputes the significant restore roots and notifies the
 * selection listener only when they differ. Expansion anywhere in the tree is passed to the expand
 * listener, and search mode hides the root and empties the tree. Both listeners are called without
 * null checks, so they must be set before showRestoreDevice or any checking.
 */
package com.ralvotec.ui;

import com.ralvotec.model.DeviceSummary;
import com.ralvotec.model.RestoreItem;

import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.SetProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleSetProperty;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableSet;
import javafx.collections.SetChangeListener;
import javafx.scene.control.CheckBoxTreeItem;
import javafx.scene.control.Label;
import javafx.scene.control.TreeCell;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.control.cell.CheckBoxTreeCell;
import javafx.scene.layout.GridPane;
import javafx.util.Callback;
import javafx.util.StringConverter;

public class RestoreExplorer extends GridPane {
    private final TreeView<RestoreItem> restoreTree = new TreeView<>();
    private ExpandListener expandListener;
    private SelectionListener selectionListener;
    private ObservableSet<TreeItem<RestoreItem>> selectedItems = FXCollections.observableSet(new HashSet<>());
    /**
     * Wraps selectedItems so selectedItemsEmptyProperty follows its emptiness.
     */
    private SetProperty<TreeItem<RestoreItem>> selectedItemsProperty = new SimpleSetProperty<>(selectedItems);
    /**
     * Cleared and refilled in place, so the getter and the selection listener both see this same
     * set object.
     */
    private Set<RestoreItem> selectedRestoreRoots = new HashSet<>();
    private BooleanProperty searchModeProperty = new SimpleBooleanProperty(false);

    public RestoreExplorer() {
        restoreTree.setId("specific-restore-explorer-tree");
        this.add(restoreTree, 0, 0);
        this.getRowConstraints().add(ConstraintsFactory.createGrowRowConstraints());
        this.getColumnConstraints().add(ConstraintsFactory.createGrowColumnConstraints());
        restoreTree.setCellFactory(createCellFactory());
        restoreTree.setSelectionModel(new TreeSelectionModel<>());

        // For example, a checked folder with two loaded, checked files has two leaves and no
        // virtual root, so its items whose parent is unchecked leave just the folder. A checked
        // folder with no loaded children counts as a leaf but is not a file, so it also takes the
        // fallback branch.
        selectedItems.addListener((SetChangeListener<TreeItem<RestoreItem>>) change -> {
            // Checked items without children.
            Set<TreeItem<RestoreItem>> selectedLeafItems = selectedItems.stream()
                    .filter(item -> item.getChildren().isEmpty())
                    .collect(Collectors.toSet());

            Set<RestoreItem> newSignificantRestoreRoots = new HashSet<>();

            // If a single file is selected, it is the significant restore root.
            if (selectedLeafItems.size() == 1 && selectedLeafItems.iterator().next().getValue().isFile()) {
                newSignificantRestoreRoots.add(selectedLeafItems.iterator().next().getValue());
            } else {
                // Otherwise, if any of the selected roots is a virtual root, that's what we want.
                selectedItems.stream().filter(root -> root.getValue().isVirtualRoot()).forEach(selectedRestoreItem -> {
                    newSignificantRestoreRoots.add(selectedRestoreItem.getValue());
                });
                // If we didn't find either a file or a root, just use items whose parent isn't selected.
                if (newSignificantRestoreRoots.isEmpty()) {
                    selectedItems.stream().filter(root -> !selectedItems.contains(root.getParent())).forEach(item -> {
                        newSignificantRestoreRoots.add(item.getValue());
                    });
                }
            }

            // Comparing size and containment skips the notification when a change leaves the same
            // roots.
            if (selectedRestoreRoots.size() != newSignificantRestoreRoots.size()
                    || !selectedRestoreRoots.containsAll(newSignificantRestoreRoots)) {
                selectedRestoreRoots.clear();
                selectedRestoreRoots.addAll(newSignificantRestoreRoots);
                selectionListener.selectionChanged(selectedRestoreRoots);
            }
        });

        // Entering search mode marks the root's children as loaded and hides the root; leaving it
        // shows the root again.
        searchModeProperty.addListener((observableValue, wasInSearchMode, isNowInSearchMode) -> {
            if(isNowInSearchMode) {
                getRootItem().setChildrenLoaded();
            }
            restoreTree.setShowRoot(!isNowInSearchMode);
        });
    }

    public Set<RestoreItem> getSelectedRestoreRoots() {
        return selectedRestoreRoots;
    }

    public void setSelectionListener(SelectionListener onSelectionChanged) {
        this.selectionListener = onSelectionChanged;
    }

    public void setExpandListener(RestoreExplorer.ExpandListener onExpand) {
        this.expandListener = onExpand;
    }

    public void setSearchMode(boolean isDisplayingSearchResults) {
        searchModeProperty.set(isDisplayingSearchResults);
        // Clearing the set fires its listener, so the selection listener hears of empty roots if
        // any were selected.
        selectedItems.clear();
        if (getRootItem() != null) {
            getRootItem().getChildren().clear();
        }
    }

    public void showRestoreDevice(DeviceSummary restoreDevice) {
        setSearchMode(false);
        RestoreExplorer.RestoreTreeItem item = new RestoreExplorer.RestoreTreeItem(DeviceSummary.toRestoreRoot(restoreDevice));
        // TreeItem events bubble up to ancestors, so this single handler on the root sees an
        // expansion of any descendant, with the expanded item as the source.
        item.addEventHandler(TreeItem.<RestoreItem>branchExpandedEvent(), evt -> {
            if(evt.getSource() instanceof RestoreTreeItem)
                expandListener.requestExpand((RestoreTreeItem) evt.getSource());
        });
        restoreTree.setRoot(item);
        // With a null parent, only the selection listeners are wired; the root is not added
        // anywhere.
        attachItem(null, item);
    }

    public final RestoreExplorer.RestoreTreeItem getRootItem() {
        return (RestoreExplorer.RestoreTreeItem) restoreTree.getRoot();
    }

    public ReadOnlyBooleanProperty selectedItemsEmptyProperty() {
        return selectedItemsProperty.emptyProperty();
    }

    public void attachItem(RestoreExplorer.RestoreTreeItem parent, RestoreExplorer.RestoreTreeItem child) {
        if (parent != null) {
            parent.getChildren().add(child);
        }

        // Keep the selected items in sync.
        if (child.isSelected()) {
            selectedItems.add(child);
        }
        child.selectedProperty().addListener((observableValue, aBoolean, isSelected) -> {
            if (isSelected) {
                selectedItems.add(child);
            } else {
                selectedItems.remove(child);
            }
        });

        // An indeterminate item is taken out of the set; when it leaves that state, it returns
        // only if it is checked.
        child.indeterminateProperty().addListener((observableValue, aBoolean, isIndeterminate) -> {
            if (isIndeterminate) {
                selectedItems.remove(child);
            }  else if(child.selectedProperty().get()) {
                selectedItems.add(child);
            }
        });

        // Finally sort the parent
        if (parent != null) {
            // The whole child list is re-sorted after each attach, so children stay ordered
            // however they arrive.
            parent.getChildren().sort(RestoreExplorer.RestoreTreeItem.ItemComparator.INSTANCE);
        }
    }

    private static String displayNameOf(RestoreItem restoreRoot) {
        if (restoreRoot.isVirtualRoot()) {
            // Virtual roots show a shared localized name instead of their own display name.
            return AppStrings.VIRTUAL_ROOT_NAME.textBinding().getValue();
        }
        return restoreRoot.getDisplayName();
    }

    public static Callback<TreeView<RestoreItem>, TreeCell<RestoreItem>> createCellFactory() {
        // Cells get a check box only for CheckBoxTreeItem values; for other items this yields
        // null.
        Callback<TreeItem<RestoreItem>, ObservableValue<Boolean>> selectedProperty = (TreeItem<RestoreItem> item) -> {
            if (item instanceof CheckBoxTreeItem) {
                return ((CheckBoxTreeItem<RestoreItem>) item).selectedProperty();
            }
            return null;
        };

        StringConverter<TreeItem<RestoreItem>> converter = new StringConverter<TreeItem<RestoreItem>>() {
            @Override
            public String toString(TreeItem<RestoreItem> object) {
                // Empty text keeps CheckBoxTreeCell from rendering a name, since the cell shows
                // nameLabel instead.
                return "";
            }

            @Override
            public TreeItem<RestoreItem> fromString(String string) {
                throw new IllegalStateException("This tree cell is supposed to be not editable");
            }
        };

        return treeView -> new RestoreTreeCell(selectedProperty, converter);
    }

    @FunctionalInterface
    public interface SelectionListener {
        void selectionChanged(Set<RestoreItem> restoreRoots);
    }

    @FunctionalInterface
    public interface ExpandListener {
        void requestExpand(RestoreExplorer.RestoreTreeItem item);
    }

    public static class RestoreTreeItem extends CheckBoxTreeItem<RestoreItem> {
        private boolean childrenLoaded;

        /**
         * Raw Comparator so it can sort the list of TreeItems; for example a file against a folder
         * gives 1, putting the folder first, and "abc" against "ABD" is negative either way round.
         */
        private enum ItemComparator implements Comparator {
            INSTANCE;

            // Folders before files, then by display name ignoring case.
            public int compareItems(TreeItem<RestoreItem> i1, TreeItem<RestoreItem> i2) {
                if (i1.getValue().isFile() && !i2.getValue().isFile()) {
                    return 1;
                } else if (i2.getValue().isFile() && !i1.getValue().isFile()) {
                    return -1;
                }
                return RestoreExplorer.displayNameOf(i1.getValue()).compareToIgnoreCase(RestoreExplorer.displayNameOf(i2.getValue()));
            }

            @Override
            public int compare(Object o1, Object o2) {
                return compareItems((TreeItem<RestoreItem>) o1, (TreeItem<RestoreItem>) o2);
            }
        }

        public RestoreTreeItem(RestoreItem restoreRoot) {
            super();
            setValue(restoreRoot);

            // Virtual roots get no separate loading step and open expanded from the start.
            if(restoreRoot.isVirtualRoot()) {
                // Virtual roots are marked loaded and expanded up front.
                setChildrenLoaded();
                setExpanded(true);
            }
        }

        /**
         * Lets a new child start with its parent's checked state.
         */
        public RestoreTreeItem(RestoreItem restoreRoot, boolean parentIsSelected) {
            this(restoreRoot);
            setSelected(parentIsSelected);
        }

        public final void setChildrenLoaded() {
            this.childrenLoaded = true;
        }

        public boolean isChildrenLoaded() {
            return childrenLoaded;
        }

        /**
         * Only files are leaves, so folders show an expand arrow before their children are loaded.
         */
        public boolean isLeaf() {
            return getValue().isFile();
        }
    }

    public static final class RestoreTreeCell extends CheckBoxTreeCell<RestoreItem> {
        private final Label nameLabel = new Label();

        private RestoreTreeCell(Callback<TreeItem<RestoreItem>, ObservableValue<Boolean>> selectedProperty, StringConverter<TreeItem<RestoreItem>> converter) {
            super(selectedProperty, converter);
            StyleClasses.addBaseStyle(nameLabel.getStyleClass());
        }

        /**
         * super.updateItem leaves the check box as the graphic; it is moved into a new grid beside
         * the name label, which then becomes the graphic.
         */
        public void updateRestoreItem(RestoreItem item, boolean empty) {
            super.updateItem(item, empty);
            if (!empty && item != null) {
                nameLabel.setText(RestoreExplorer.displayNameOf(item));

                StyleClasses.applyItemStyle(item, nameLabel.getStyleClass());

                // super.updateItem sets the graphic property when we are not in editing mode.
                // We need to configure it to display the check box next to the label.
                GridPane grid = new GridPane();
                grid.add(getGraphic(), 0, 0);
                grid.add(nameLabel, 1, 0);
                setGraphic(grid);
            } else {
                nameLabel.setText(null);
                // Empty or null rows clear both the label and the graphic so a reused cell shows
                // nothing.
                setGraphic(null);
            }
        }

        @Override
        public void updateItem(RestoreItem item, boolean empty) {
            this.updateRestoreItem(item, empty);
        }
    }
}
