/*
 * Shows the local file system as a single-selection tree of check-box items. Each item is backed
 * by a LocalRoot, and its check and indeterminate state are bound both ways to that LocalRoot.
 * reset builds the root and routes any branch expansion to the ExpandListener, which is expected
 * to create children and pass them to addChildItem. Selection changes go to the SelectionListener.
 * findItem maps a path string back to an already loaded item by descending through path prefixes,
 * and clear detaches the tree and both listeners while events are muted.
 */
package com.ralvotec.ui;

import com.ralvotec.model.LocalRoot;

import java.nio.file.Paths;
import java.util.Comparator;
import java.util.Optional;

import javafx.application.Platform;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.CheckBoxTreeItem;
import javafx.scene.control.Label;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TreeCell;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.control.cell.CheckBoxTreeCell;
import javafx.scene.layout.GridPane;
import javafx.util.Callback;
import javafx.util.StringConverter;

public class LocalExplorer extends GridPane {

    @FunctionalInterface
    public interface SelectionListener {

        void selectionChanged(LocalRootItem item);
    }

    @FunctionalInterface
    public interface ExpandListener {

        void requestExpand(LocalRootItem item);
    }

    private final TreeView<LocalRoot> treeView = new TreeView<>();
    private ExpandListener expandListener;
    private SelectionListener selectionListener;
    /**
     * While true, the selection listener ignores changes. clear sets it around clearSelection so
     * that emptying the selection neither reselects the old item nor reaches a listener it is
     * about to drop.
     */
    private boolean suppressEvents;

    public LocalExplorer() {
        treeView.setId("local-explorer-tree");
        treeView.setCellFactory(createCellFactory());

        add(treeView, 0, 0);

        getRowConstraints().add(ConstraintsFactory.createGrowRowConstraints());
        getColumnConstraints().add(ConstraintsFactory.createGrowColumnConstraints());

        treeView.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);
        // A null new value is undone by reselecting the old item, so once something is selected
        // the tree keeps a selection. That reselect fires this listener again with the old item,
        // which is then reported to the selection listener.
        treeView.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
            if (!suppressEvents) {
                if (newValue == null) {
                    treeView.getSelectionModel().select(oldValue);
                    return;
                }
                selectionListener.selectionChanged((LocalRootItem) newValue);
            }
        });
    }

    public void setSelectionListener(SelectionListener onSelectionChanged) {
        selectionListener = onSelectionChanged;
    }

    public void setExpandListener(ExpandListener onExpand) {
        expandListener = onExpand;
    }

    /**
     * Replaces any current tree with a new root from LocalRoots.computerRoot(). The handler is
     * attached before the root is expanded, so this first expansion also reaches the expand
     * listener. Expansion events of descendant items travel up to the root, so this one handler
     * also covers items added later. If no expand listener is set when an expansion happens, it is
     * not reported.
     */
    public void reset() {
        LocalRootItem item = new LocalRootItem(LocalRoots.computerRoot());

        item.addEventHandler(TreeItem.<LocalRoot>branchExpandedEvent(), event -> {
            if (event.getSource() instanceof LocalRootItem && expandListener != null)
                expandListener.requestExpand((LocalRootItem) event.getSource());
        });

        treeView.setRoot(item);
        item.setExpanded(true);
    }

    /**
     * Only toggles the flag when there is no root. Otherwise the root is handed to
     * ConstraintsFactory.clearTree, the tree is emptied and both listeners are dropped, so new
     * listeners must be set before reset can report anything.
     */
    public void clear() {
        suppressEvents = true;
        if (treeView.getRoot() != null) {
            treeView.getSelectionModel().clearSelection();
            ConstraintsFactory.clearTree(treeView.getRoot());
            treeView.setRoot(null);
            setSelectionListener(null);
            setExpandListener(null);
        }
        suppressEvents = false;
    }

    public final LocalRootItem getRootItem() {
        return (LocalRootItem) treeView.getRoot();
    }

    /**
     * A null parent is ignored. The child list is re-sorted after every add, so children stay in
     * ChildComparator order in whatever order the caller delivers them.
     */
    public void addChildItem(LocalRootItem parent, LocalRootItem child) {
        if (parent != null)
            parent.getChildren().add(child);

        if (parent != null)
            parent.getChildren().sort(LocalRootItem.ChildComparator.INSTANCE);
    }

    /**
     * Each cell uses the item's own selected property as its check box state, or none for items
     * that are not CheckBoxTreeItem. The converter yields an empty string, so the cell's built-in
     * text stays blank and the name is drawn by LocalRootCell's label. fromString throws because
     * these cells are never edited.
     */
    public static Callback<TreeView<LocalRoot>, TreeCell<LocalRoot>> createCellFactory() {
        Callback<TreeItem<LocalRoot>, ObservableValue<Boolean>> selectedProperty = item -> {
            if (item instanceof CheckBoxTreeItem)
                return ((CheckBoxTreeItem) item).selectedProperty();
            return null;
        };

        StringConverter<TreeItem<LocalRoot>> converter = new StringConverter<TreeItem<LocalRoot>>() {
            @Override
            public String toString(TreeItem<LocalRoot> treeItem) {
                return "";
            }

            @Override
            public TreeItem<LocalRoot> fromString(String string) {
                throw new IllegalStateException("This tree cell is supposed to be not editable");
            }
        };

        return treeView -> new LocalRootCell(selectedProperty, converter);
    }

    public void selectItem(LocalRootItem localTreeItem) {
        treeView.getSelectionModel().select(localTreeItem);
    }

    /**
     * The scroll is deferred through Platform.runLater inside a RunnableTask, so the selected
     * index is read when the task runs rather than at call time.
     */
    public void scrollToSelection() {
        Platform.runLater(new RunnableTask(() -> treeView.scrollTo(treeView.getSelectionModel().getSelectedIndex())));
    }

    /**
     * Only loaded items can be found. The deepest item whose path is a prefix of the argument
     * counts only if it has as many path name elements as the argument; otherwise the result is
     * null. For example, with /home/a loaded but not its children, "/home/a/b" stops at /home/a,
     * which has 2 names against 3, so the result is null. When the walk stops at the root, the
     * root is returned only for "Local Computer" in any letter case.
     */
    public TreeItem<LocalRoot> findItem(String localRootPath) {
        TreeItem<LocalRoot> locatedPath = findDeepestMatch(localRootPath, treeView.getRoot());

        return locatedPath.equals(treeView.getRoot()) ? "Local Computer".equalsIgnoreCase(localRootPath) ? locatedPath : null
                : locatedPath.getValue().getPath().getNameCount() == Paths.get(localRootPath).getNameCount() ? locatedPath : null;
    }

    /**
     * Recurses into the first child, in child-list order, whose path is a prefix of needle by
     * whole name elements (Path.startsWith). Returns haystack when no child matches.
     */
    private TreeItem<LocalRoot> findDeepestMatch(String needle, TreeItem<LocalRoot> haystack) {
        Optional<TreeItem<LocalRoot>> matchingChild = haystack.getChildren().stream()
                .filter(child -> Paths.get(needle).startsWith(child.getValue().getPath())).findFirst();

        return matchingChild.isPresent() ? findDeepestMatch(needle, matchingChild.get()) : haystack;
    }

    /**
     * setIndependent(true) means checking an item does not change the check state of its parent or
     * children.
     */
    public static class LocalRootItem extends CheckBoxTreeItem<LocalRoot> {
        /**
         * Set only through markChildrenLoaded; nothing in this class clears it.
         */
        private boolean childrenLoaded;

        /**
         * Puts directories before files, where a LocalRoot whose getFile is true counts as a file,
         * then orders by full path string ignoring case. For example, dir b, file A.txt and dir a
         * sort as a, b, A.txt.
         */
        private enum ChildComparator implements Comparator {

            INSTANCE;

            public int compareItems(TreeItem<LocalRoot> t, TreeItem<LocalRoot> t1) {
                if (t.getValue().getFile() && !t1.getValue().getFile())
                    return 1;

                if (t1.getValue().getFile() && !t.getValue().getFile())
                    return -1;

                return t.getValue().getPath().toString().compareToIgnoreCase(
                        t1.getValue().getPath().toString());
            }

            @Override
            public int compare(Object o, Object o1) {
                return compareItems((TreeItem<LocalRoot>) o, (TreeItem<LocalRoot>) o1);
            }
        };

        /**
         * The value is set first because isLeaf reads it. Both bindings are bidirectional, so a
         * check made in the tree updates the LocalRoot, and a change to the LocalRoot's properties
         * updates the check box.
         */
        public LocalRootItem(LocalRoot localRoot) {
            setValue(localRoot);
            setIndependent(true);
            indeterminateProperty().bindBidirectional(localRoot.indeterminateProperty());
            selectedProperty().bindBidirectional(localRoot.selectedProperty());
        }

        public final void markChildrenLoaded() {
            childrenLoaded = true;
        }

        public boolean areChildrenLoaded() {
            return childrenLoaded;
        }

        /**
         * A directory reports itself as a branch even before it has children, so it shows an
         * expand arrow and can fire the expansion that loads its children.
         */
        @Override
        public boolean isLeaf() {
            return getValue().getFile();
        }
    }

    public static final class LocalRootCell extends CheckBoxTreeCell<LocalRoot> {

        private final Label label = new Label();

        private LocalRootCell(Callback<TreeItem<LocalRoot>, ObservableValue<Boolean>> selectedProperty,
                              StringConverter<TreeItem<LocalRoot>> converter) {
            super(selectedProperty, converter);
            StyleClasses.addBaseStyle(label.getStyleClass());
        }

        /**
         * super.updateItem lets CheckBoxTreeCell install its check box as the graphic first; that
         * graphic is then placed beside the label in a new GridPane, which becomes the graphic. A
         * device shows "Local Computer", a drive shows its whole path, and anything else shows
         * only its last name element. Empty cells clear both the label and the graphic.
         */
        public void renderItem(LocalRoot item, boolean empty) {
            super.updateItem(item, empty);

            if (!empty && item != null) {
                label.setText(item.isDevice() ? "Local Computer" : item.isDrive() ?
                        item.getPath().toString() : item.getPath().getFileName().toString());
                StyleClasses.applyLocalRootStyle(item, label.getStyleClass());
                GridPane gridPane = new GridPane();
                gridPane.add(getGraphic(), 0, 0);
                gridPane.add(label, 1, 0);
                setGraphic(gridPane);
            } else {
                label.setText(null);
                setGraphic(null);
            }
        }

        @Override
        public void updateItem(LocalRoot object, boolean empty) {
            renderItem(object, empty);
        }
    }
}
