/*
 * Builds one tab: a header button, a preview tile made of a header and a notification area, and a
 * content grid. The content grid holds a vertical navigation bar beside a stack of screen
 * containers. Screens are sorted by screen index, and each title button asks to select its screen.
 * Changes to selectedIndex then restyle the buttons, reset the new screen and bring its container
 * to the front. Every selection change first passes through the registered navigation listeners,
 * any of which can refuse it. statusProperty drives the notification area and the success, warning
 * or error pseudo-class on the header and both padding rows.
 */
package com.ralvotec.ui;

import static com.ralvotec.ui.ConstraintsFactory.*;

import com.ralvotec.model.Notification;

import java.util.List;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.StringProperty;
import javafx.css.PseudoClass;
import javafx.scene.control.Button;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;

/**
 * Represents the titled tabs
 */
public class ScreenTabs implements NavigationHost<NavigationListener> {
    /**
     * These pseudo-classes are static and shared by every tab. At most one of them is switched on
     * per node at a time.
     */
    private static final PseudoClass successPseudoClass = PseudoClass.getPseudoClass("success");
    private static final PseudoClass warningPseudoClass = PseudoClass.getPseudoClass("warning");
    private static final PseudoClass errorPseudoClass = PseudoClass.getPseudoClass("error");
    /**
     * Holds the listeners that confirmNavigation consults before any change of selected screen.
     */
    private final ListenerRegistry<NavigationListener> navigationHandlers;

    // index of this tab in the parent tab list (negative when it is not in a list)
    private final int tabIndex;

    // tracks the selected screen index in the child screens list
    private final IntegerProperty selectedIndex = new SimpleIntegerProperty(-1);

    // padding rows that reflect the notification status
    private final HBox headerPaddingRow = new HBox();
    private final HBox previewPaddingRow = new HBox();

    // header button, preview button, preview container, and tab container
    private final Button headerButton = new Button();
    private final Button previewHeaderButton = new Button();
    private final GridPane previewGrid = new GridPane();

    private final Button previewIconButton = new Button();

    /**
     * The preview icon button becomes the first child of the navigation bar, above the screen
     * buttons.
     */
    private final TabNavigationBar navigationBar = new TabNavigationBar(previewIconButton);
    private final StackPane screenContainer = new SingleActiveStackPane();
    private final List<TabScreen> screens;
    private final NotificationArea statusPanel = new NotificationArea();
    private final Property<Notification> statusProperty = new SimpleObjectProperty<Notification>();
    private final GridPane contentGrid = new GridPane();

    public ScreenTabs(StringProperty titleProperty, String headerId, String previewHeaderId, int tabIndex, List<TabScreen> screens) {
        navigationHandlers = new DefaultNavigationRegistry();
        this.tabIndex = tabIndex;
        this.screens = screens;

        bindHeader(headerButton, titleProperty, headerId);
        bindHeader(previewHeaderButton, titleProperty, previewHeaderId);
        bindHeader(previewIconButton, titleProperty, previewHeaderId);
        // Padding-row styles and the tab header style are applied only when the tab sits in a
        // list, that is, when tabIndex is not negative.
        if (tabIndex >= 0) {
            headerPaddingRow.getStyleClass().add("tabs-list-padding-row");
            previewPaddingRow.getStyleClass().add("tabs-list-padding-row");
            StyleClasses.applyTabHeaderStyle(headerButton.getStyleClass());
        }
        previewGrid.add(previewHeaderButton, 0, 0);
        previewGrid.add(statusPanel, 0, 1);
        // Row 0, holding the preview header, grows. Row 1, holding the notification area, keeps
        // its own size.
        previewGrid.getRowConstraints().addAll(createGrowRowConstraints(), createFixedRowConstraints());
        previewGrid.getColumnConstraints().addAll(createGrowColumnConstraints());

        attachScreens();
        layoutContents();
        wireActions();

        // Every state pseudo-class is switched off before one is switched on. For example, going
        // from ERROR to WARNING removes error and adds warning on all three nodes, and
        // Notification.NONE leaves all three off.
        statusProperty.addListener((observable, oldValue, newValue) -> {
            statusPanel.showNotification(newValue);

            headerButton.pseudoClassStateChanged(errorPseudoClass, false);
            headerButton.pseudoClassStateChanged(warningPseudoClass, false);
            headerButton.pseudoClassStateChanged(successPseudoClass, false);

            headerPaddingRow.pseudoClassStateChanged(errorPseudoClass, false);
            headerPaddingRow.pseudoClassStateChanged(warningPseudoClass, false);
            headerPaddingRow.pseudoClassStateChanged(successPseudoClass, false);
            previewPaddingRow.pseudoClassStateChanged(errorPseudoClass, false);
            previewPaddingRow.pseudoClassStateChanged(warningPseudoClass, false);
            previewPaddingRow.pseudoClassStateChanged(successPseudoClass, false);

            if (Notification.NONE == newValue) {
                return;
            }

            switch (newValue.getType()) {
                case SUCCESS: {
                    headerButton.pseudoClassStateChanged(successPseudoClass, true);
                    headerPaddingRow.pseudoClassStateChanged(successPseudoClass, true);
                    previewPaddingRow.pseudoClassStateChanged(successPseudoClass, true);
                    break;
                }
                case WARNING: {
                    headerButton.pseudoClassStateChanged(warningPseudoClass, true);
                    headerPaddingRow.pseudoClassStateChanged(warningPseudoClass, true);
                    previewPaddingRow.pseudoClassStateChanged(warningPseudoClass, true);
                    break;
                }
                case ERROR: {
                    headerButton.pseudoClassStateChanged(errorPseudoClass, true);
                    headerPaddingRow.pseudoClassStateChanged(errorPseudoClass, true);
                    previewPaddingRow.pseudoClassStateChanged(errorPseudoClass, true);
                    break;
                }
                // Any notification type other than these three throws here, after the panel has
                // already been updated and the pseudo-classes cleared.
                default: {
                    throw new IllegalArgumentException("Unknown notification type: " + newValue.getType());
                }
            }
        });
    }

    private void bindHeader(Button header, StringProperty textProperty, String id) {
        header.textProperty().bind(textProperty);
        header.setId(id);
    }

    private void attachScreens() {
        // Sorts the given list in place into ascending screen index, for example screens with
        // indexes 2, 0, 1 become 0, 1, 2. From then on a screen index also serves as its list
        // position.
        screens.sort((first, second) -> first.getScreenIndex() - second.getScreenIndex());
        screens.forEach(screen -> {
            navigationBar.addScreenButton(screen);
            screen.getTitleButton().getStyleClass().add("inside-tab-navigation-button-unselected");
            screenContainer.getChildren().add(screen.getContainer());
            // Each container is sent behind those added before it. The lowest-indexed screen
            // therefore ends up in front until a screen is selected.
            screen.getContainer().toBack();
        });
    }

    private void layoutContents() {
        contentGrid.getStyleClass().add("tab-contents");

        // add screen titles and content screen container
        contentGrid.add(navigationBar, 0, 0);
        contentGrid.add(screenContainer, 1, 0);
        // The navigation bar keeps a fixed width and the screen container takes the remaining
        // width.
        contentGrid.getColumnConstraints().add(createFixedColumnConstraints());
        contentGrid.getColumnConstraints().add(createGrowColumnConstraints());

        contentGrid.getRowConstraints().add(createGrowRowConstraints());
    }

    private void wireActions() {
        screens.forEach(screen -> screen.getTitleButton().setOnAction(event -> {
            // Pressing the button of the screen already shown changes nothing, so that screen is
            // not reset again.
            if (screen.getScreenIndex() == selectedIndex.get()) {
                // already selected tab button was pressed. Do not reset container.
                return;
            }
            // confirm
            if (confirmNavigation()) {
                selectedIndex.set(screen.getScreenIndex());
            }
        }));
        // The property notifies only when its value actually changes. That is why reset passes
        // through -1 to re-select the same index.
        selectedIndex.addListener((observable, oldValue, newValue) -> updateScreenSelection(oldValue, newValue));
    }

    /**
     * The value -1 means no screen is selected. Any other value is used directly as a list
     * position in the sorted screens.
     */
    private void updateScreenSelection(Number oldValue, Number newValue) {
        // select new screen
        if (newValue.intValue() != -1) {
            TabScreen newScreen = screens.get(newValue.intValue());
            newScreen.getTitleButton().getStyleClass().remove("inside-tab-navigation-button-unselected");
            newScreen.getTitleButton().getStyleClass().add("inside-tab-navigation-button-selected");
            // A screen is reset each time it becomes the selected screen.
            newScreen.reset(); // reset new screen.
            newScreen.getContainer().toFront();
        }
        // unselect previous screen
        if (oldValue.intValue() != -1) {
            TabScreen oldScreen = screens.get(oldValue.intValue());
            oldScreen.getTitleButton().getStyleClass().remove("inside-tab-navigation-button-selected");
            oldScreen.getTitleButton().getStyleClass().add("inside-tab-navigation-button-unselected");
        }
    }

    /**
     * Resets the screen to the parent tab view, and resets the top selected screen to the given index
     *
     * @param screenIndex the index of the screen to select
     */
    public void reset(int screenIndex) {
        // The selection is first cleared to -1 and then set to screenIndex, so even the current
        // screen goes through the change and gets reset. For example, from 2, reset(2) moves 2 to
        // -1 and then -1 to 2. The listeners are asked separately for each step. With no screens,
        // the selection only moves to -1.
        contentGrid.toFront();
        if (confirmNavigation()) {
            selectedIndex.set(-1);
        }
        if (!screens.isEmpty() && confirmNavigation()) {
            selectedIndex.set(screenIndex);
        }
    }

    public Button getHeaderButton() {
        return headerButton;
    }

    public Button getPreviewHeaderButton() {
        return previewHeaderButton;
    }

    public GridPane getPreviewGrid() {
        return previewGrid;
    }

    public int getTabIndex() {
        return tabIndex;
    }

    public GridPane getContentGrid() {
        return contentGrid;
    }

    public ListenerRegistry<NavigationListener> getNavigationHandlers() {
        return navigationHandlers;
    }

    /**
     * @return true if there are no registered handlers, or all registered handlers return navigation flag as true. Otherwise, returns false.
     */
    private boolean confirmNavigation() {
        // Listeners are asked in order. After the first refusal the rest are skipped. For example,
        // with listeners answering true, false, true, the third is never called and the result is
        // false.
        boolean isValidRequest = true;
        for (NavigationListener listener : navigationHandlers.getListeners()) {
            if (isValidRequest) {
                isValidRequest = listener.onNavigationRequest();
            }
        }
        return isValidRequest;
    }

    public Property<Notification> getStatusProperty() {
        return statusProperty;
    }

    public HBox getHeaderPaddingRow() {
        return headerPaddingRow;
    }

    public HBox getPreviewPaddingRow() {
        return previewPaddingRow;
    }

    /**
     * Exposes the navigation registry through the NavigationHost interface.
     */
    @Override
    public ListenerCollection getListenerCollection() {
        return getNavigationHandlers();
    }
}
