/*
 * coordinates a set of screen tabs with a preview grid, a bottom tab bar and a home button. The
 * content of every tab and of the support tab sits in one stack inside screenGrid. Navigation goes
 * through TabSelectionListener, which first asks the registered listeners for consent, then either
 * brings the preview grid forward or brings screenGrid forward and resets the chosen tab.
 * selectedTabIndex holds the shown tab, and its change listener re-enters navigateTo, so every
 * change of the index passes through that same path.
 */
package com.ralvotec.ui;

import java.util.List;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.scene.control.Button;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.StackPane;

public final class TabController implements NavigationHost<NavigationListener> {
    /**
     * means no numbered tab is selected, which holds both on the preview grid and while the
     * support tab is open.
     */
    public static final int NO_TAB_INDEX = -1;
    private final ListenerRegistry<NavigationListener> listeners = new DefaultNavigationRegistry();
    private final IntegerProperty selectedTabIndex = new SimpleIntegerProperty(NO_TAB_INDEX);
    private final Button homeButton = new Button();
    private final ScreenTabs supportTab;
    private final List<ScreenTabs> tabs;
    private final TabPreviewGrid tabsPane;
    private final TabsBar tabsBar;
    private final StackPane contentStack = new SingleActiveStackPane();
    private final GridPane screenGrid = new GridPane();
    private final TabNavigator navigator = new TabSelectionListener();

    public TabController(List<ScreenTabs> tabs, ScreenTabs supportTab) {
        this.tabs = tabs;
        this.supportTab = supportTab;
        tabsPane = new TabPreviewGrid(tabs);
        tabsBar = new TabsBar(tabs);
        initHomeButton();
        sortTabs();
        layoutTabs();
        bindActions();
    }

    private void initHomeButton() {
        homeButton.setId("home-button");
        StyleClasses.applyButtonStyle(homeButton.getStyleClass());
        homeButton.textProperty().bind(AppStrings.HOME_BUTTON_TEXT.textBinding());
        homeButton.setVisible(false);
    }

    private void sortTabs() {
        // sorts in place by ascending tab index; navigateTo fetches tabs by list position, so each
        // tab's index is expected to equal its position after this sort, e.g. indices 0, 1 and 2
        // for three tabs.
        tabs.sort((t, t1) -> t.getTabIndex() - t1.getTabIndex());
    }

    private void layoutTabs() {
        tabs.forEach(tab -> contentStack.getChildren().add(tab.getContentGrid()));
        contentStack.getChildren().add(supportTab.getContentGrid());
        screenGrid.add(contentStack, 0, 0);
        screenGrid.getRowConstraints().add(ConstraintsFactory.createGrowRowConstraints());
        screenGrid.getColumnConstraints().add(ConstraintsFactory.createGrowColumnConstraints());
        screenGrid.getRowConstraints().add(ConstraintsFactory.createFixedRowConstraints());
        screenGrid.add(tabsBar, 0, 1);
    }

    private void bindActions() {
        tabs.forEach(tab -> {
            tab.getHeaderButton().setOnAction(event -> openTab(tab));
            tab.getPreviewHeaderButton().setOnAction(event -> openTab(tab));
        });

        // navigateTo sets this same property, so the nested call sees an unchanged value and fires
        // no further change, which ends the recursion.
        selectedTabIndex.addListener((observable, oldValue, newValue) -> {
            getNavigator().navigateTo(newValue, 0);
        });

        supportTab.getHeaderButton().setOnAction(event -> showHomeScreen(0));
        homeButton.setOnAction(event -> getNavigator().navigateTo(NO_TAB_INDEX, 0));
    }

    private void openTab(ScreenTabs tab) {
        // clicking the header of the tab already shown does nothing, so its screens are not reset.
        if (selectedTabIndex.get() != tab.getTabIndex())
            getNavigator().navigateTo(tab.getTabIndex(), 0);
    }

    public void showHomeScreen(int screenIndex) {
        // when a tab was selected, this set fires the index listener and navigateTo hides the home
        // button and fronts the preview grid; the next two lines then override that, leaving
        // screenGrid in front with the support tab shown and the home button visible.
        selectedTabIndex.set(NO_TAB_INDEX);
        homeButton.setVisible(true);
        screenGrid.toFront();
        supportTab.reset(screenIndex);
    }

    public Button getHomeButton() {
        return homeButton;
    }

    public GridPane getScreenGrid() {
        return screenGrid;
    }

    public TabPreviewGrid getTabsPane() {
        return tabsPane;
    }

    public ScreenTabs getSupportTab() {
        return supportTab;
    }

    public TabNavigator getNavigator() {
        return navigator;
    }

    public ListenerRegistry<NavigationListener> getListeners() {
        return listeners;
    }

    private boolean canNavigate() {
        // listeners are asked in order and, once one refuses, the rest are not asked; with no
        // listeners navigation is allowed.
        boolean isValidRequest = true;
        for (NavigationListener listener : listeners.getListeners())
            if (isValidRequest)
                isValidRequest = listener.onNavigationRequest();
        return isValidRequest;
    }

    @Override
    public ListenerCollection getListenerCollection() {
        return getListeners();
    }

    private class TabSelectionListener implements TabNavigator {
        @Override
        public void navigateTo(Number newTabIndex, int screenIndex) {
            if (canNavigate()) {
                if (newTabIndex.intValue() == NO_TAB_INDEX) {
                    homeButton.setVisible(false);
                    selectedTabIndex.setValue(NO_TAB_INDEX);
                    tabsPane.toFront();
                } else {
                    homeButton.setVisible(true);
                    screenGrid.toFront();
                    // the index is set before the reset: its listener re-enters navigateTo, which,
                    // if the listeners consent again, resets this tab to screen 0, and the
                    // following line then resets it to the requested screenIndex.
                    selectedTabIndex.set(newTabIndex.intValue());
                    tabs.get(newTabIndex.intValue()).reset(screenIndex);
                }
            }
        }
    }
}
