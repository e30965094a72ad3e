/*
 * Lets the user move categories between an "available" list and a "selected" list, with Move
 * buttons or by dragging, and reports whether the selection now differs from a reference set.
 * setCategories installs the caller's observable lists directly, so every move changes those
 * lists, and sets up the hasChanges binding and the button enabling. Moving a category that is in
 * the reference set back to available first asks for confirmation in a modal question dialog. Both
 * lists are sorted by name, ignoring case, after every change.
 */
package com.ralvotec.ui;

import com.ralvotec.model.Category;

import java.util.Collections;
import java.util.List;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

/**
 * A StackPane that holds one grid, with the lists in columns 0 and 2 and the Move buttons in
 * column 1.
 */
public class CategoryTransferPane extends StackPane {

    private final Label availableLabel;
    private final Label selectedLabel;

    private final RemovableCategoryList availableList;
    private final CategorySummaryList selectedList;

    /**
     * Bound by setCategories; true while the selected list and the reference categories differ as
     * sets.
     */
    private final BooleanProperty hasChanges;
    /**
     * One drag controller for each direction; each reports a dropped category through its drag
     * listener.
     */
    private final ListDragController<Category> availableToSelected;
    private final ListDragController<Category> selectedToAvailable;
    private final Button includeButton;
    private final Button excludeButton;
    private final Button editExcludedButton;
    private final IconTextRow legendRow;
    private final HBox editExcludedPane;
    private final VBox actionsPane;
    private final Pane includeGraphic;
    private final Pane excludeGraphic;
    private final GridPane grid;
    private final ScreenHost uiController;

    /**
     * The categories that were in the backup before editing; it starts empty, so no move asks for
     * confirmation until setCategories runs.
     */
    private List<Category> referenceCategories;

    public CategoryTransferPane(ScreenHost uiController) {

        this.uiController = uiController;
        this.availableLabel = new Label();
        this.selectedLabel = new Label();
        this.availableList = new RemovableCategoryList();
        this.selectedList = new CategorySummaryList();
        this.hasChanges = new SimpleBooleanProperty();
        this.availableToSelected = new CategoryDragController(availableList, selectedList);
        this.selectedToAvailable = new CategoryDragController(selectedList, availableList);
        this.includeButton = new Button();
        this.excludeButton = new Button();
        this.editExcludedButton = new Button();
        this.referenceCategories = Collections.emptyList();
        this.legendRow = new IconTextRow(new SimpleStringProperty(" * " + "Category created in a previous FileHopper version"), null);
        this.editExcludedPane = new HBox(editExcludedButton);
        this.actionsPane = new VBox(includeButton, excludeButton);
        this.includeGraphic = new Pane();
        this.excludeGraphic = new Pane();
        this.grid = new GridPane();

        getChildren().addAll(grid);

        availableLabel.textProperty().bind(new SimpleStringProperty("Available Categories"));
        selectedLabel.textProperty().bind(new SimpleStringProperty("Selected Categories"));
        includeButton.textProperty().bind(new SimpleStringProperty("Move"));
        excludeButton.textProperty().bind(new SimpleStringProperty("Move"));
        editExcludedButton.textProperty().bind(new SimpleStringProperty("View/Edit"));

        StyleClasses.styleSectionGrid(grid.getStyleClass());
        StyleClasses.styleTitleLabel(availableLabel.getStyleClass());
        StyleClasses.styleTitleLabel(selectedLabel.getStyleClass());
        StyleClasses.addBaseStyle(availableList.getStyleClass());
        StyleClasses.addBaseStyle(selectedList.getStyleClass());
        StyleClasses.setStyleClass(includeButton.getStyleClass(), "gray-background-control", false);
        StyleClasses.setStyleClass(excludeButton.getStyleClass(), "gray-background-control", false);
        StyleClasses.setStyleClass(editExcludedButton.getStyleClass(), "gray-background-control", true);

        includeButton.setId("include-category-button");
        excludeButton.setId("exclude-category-button");
        editExcludedButton.setId("edit-excluded-files-button");
        actionsPane.setId("categories-actions-pane");
        editExcludedPane.setId("edit-excluded-files-pane");
        includeGraphic.setId("include-category-button-graphic");
        excludeGraphic.setId("exclude-category-button-graphic");

        includeButton.setGraphic(includeGraphic);
        excludeButton.setGraphic(excludeGraphic);

        grid.add(availableLabel, 0, 0);
        grid.add(selectedLabel, 2, 0);
        // The button column spans the title and list rows and has a fixed width between the two
        // growing list columns.
        grid.add(actionsPane, 1, 0, 1, 2);
        grid.add(availableList, 0, 1);
        grid.add(selectedList, 2, 1);
        grid.add(editExcludedPane, 2, 2);
        grid.add(legendRow, 0, 2);

        grid.getColumnConstraints().addAll(
            ConstraintsFactory.createGrowColumnConstraints(),
            ConstraintsFactory.createFixedColumnConstraints(),
            ConstraintsFactory.createGrowColumnConstraints());

        grid.getRowConstraints().addAll(
            ConstraintsFactory.createFixedRowConstraints(),
            ConstraintsFactory.createGrowRowConstraints(),
            ConstraintsFactory.createFixedRowConstraints());

        bindControls();
    }

    private void bindControls() {

        // Each Move button is enabled only while its source list has a selected item.
        includeButton.disableProperty().bind(availableList.getListView().getSelectionModel().selectedItemProperty().isNull());
        excludeButton.disableProperty().bind(selectedList.getListView().getSelectionModel().selectedItemProperty().isNull());

        // Moves the item selected in the available list; the binding above keeps this from running
        // with nothing selected.
        includeButton.setOnAction(e -> moveToSelected(availableList.getListView().getSelectionModel().getSelectedItem()));
        availableToSelected.setDragListener((category) -> {
            moveToSelected(category);
        });

        excludeButton.setOnAction(e -> moveToAvailable(selectedList.getListView().getSelectionModel().getSelectedItem()));
        selectedToAvailable.setDragListener((category) -> {
            // The drop into the available list is handled later on the FX application thread
            // through Platform.runLater, so the possible confirmation dialog opens after the drag
            // event has been handled.
            Platform.runLater(new RunnableTask(() -> moveToAvailable(category)));
        });

        // Only one of the two lists keeps a selection at a time
        availableList.getListView().getSelectionModel().selectedItemProperty().addListener((o, ov, nv) -> {
            // Clearing the other list when a new item is selected means at most one Move button is
            // enabled at a time.
            if(nv != null) {
                selectedList.getListView().getSelectionModel().clearSelection();
            }
        });

        selectedList.getListView().getSelectionModel().selectedItemProperty().addListener((o, ov, nv) -> {
            if(nv != null) {
                availableList.getListView().getSelectionModel().clearSelection();
            }
        });
    }

    private void moveToSelected(Category category) {
        availableList.getListView().getItems().remove(category);
        // This changes the list the caller passed to setCategories, which also updates hasChanges.
        selectedList.getListView().getItems().add(category);
        sortLists();
        // Selecting the moved item clears the available list's selection through the listener
        // above, so only the opposite Move button stays enabled.
        selectedList.getListView().getSelectionModel().select(category);
    }

    private void moveToAvailable(Category category) {

        boolean allowed = true;

        // Only categories that were in the reference set need confirmation; newly added ones go
        // back without a question.
        if(referenceCategories.contains(category)) {
            QuestionDialog questionDialog = new QuestionDialog(
                "WARNING!",
                "You are trying to remove files or categories from backup.\n" +
                "Do you wish to continue?",
                false);

            questionDialog.showAndWait(uiController.getStage());
            // Any answer other than YES, including closing the dialog, leaves the category where
            // it is.
            allowed = QuestionDialog.Answer.YES.equals(questionDialog.getAnswer());
        }

        if(allowed) {
            selectedList.getListView().getItems().remove(category);
            availableList.getListView().getItems().add(category);
            sortLists();
            availableList.getListView().getSelectionModel().select(category);
        }
    }

    /**
     * The property is bound after setCategories, so calling set on it throws.
     */
    public BooleanProperty changedProperty() {
        return hasChanges;
    }

    public void setOnEditExcludedFiles(EventHandler<ActionEvent> onEditExcludedFiles) {
        editExcludedButton.setOnAction(onEditExcludedFiles);
    }

    public void setCategories(List<Category> referenceCategories, ObservableList<Category> availableCategories, ObservableList<Category> includedCategories) {

        // Requires the included categories to be a subset of the available ones, for example
        // available [A,B,C] with included [B] is accepted, while included [D] throws.
        if(!availableCategories.containsAll(includedCategories)) {
            throw new IllegalArgumentException("All included categories must be available.");
        }

        this.referenceCategories = referenceCategories;

        // Unbinding first lets setCategories be called again with new lists.
        hasChanges.unbind();
        // Compares as sets, ignoring order: with reference [A,B], included [B,A] gives false and
        // included [A] gives true. Only changes to includedCategories trigger a re-evaluation.
        hasChanges.bind(Bindings.createBooleanBinding(
            () -> !includedCategories.containsAll(referenceCategories) || !referenceCategories.containsAll(includedCategories),
            includedCategories
        ));

        availableList.bindDenyRemoveCategoryButton(hasChanges);

        // Mutates the caller's list, so [A,B,C] with included [B] leaves availableCategories as
        // [A,C] and each category appears in one list only.
        availableCategories.removeAll(includedCategories);

        availableList.getListView().setItems(availableCategories);

        editExcludedButton.disableProperty().unbind();
        // View/Edit stays disabled while no category is selected.
        editExcludedButton.disableProperty().bind(Bindings.isEmpty(includedCategories));

        selectedList.getListView().setItems(includedCategories);

        availableList.getListView().getSelectionModel().clearSelection();
        selectedList.getListView().getSelectionModel().clearSelection();

        sortLists();
    }

    private void sortLists() {
        // Sorts in place, which also reorders the caller's lists; names differing only in case
        // keep their relative order.
        FXCollections.sort(availableList.getListView().getItems(), (c1, c2) -> c1.getName().compareToIgnoreCase(c2.getName()));
        FXCollections.sort(selectedList.getListView().getItems(), (c1, c2) -> c1.getName().compareToIgnoreCase(c2.getName()));
    }

    /**
     * Returns the live list that the pane changes, not a copy.
     */
    public List<Category> getSelectedCategories() {
        return selectedList.getListView().getItems();
    }

    public List<Category> getAvailableCategories() {
        return availableList.getListView().getItems();
    }

    /**
     * Passed on to the available list, which decides when it is called.
     */
    public void setRemoveHandler(RemovableCategoryList.CategoryRemoveHandler removeHandler) {
        availableList.setRemoveHandler(removeHandler);
    }
}
