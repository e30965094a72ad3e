/*
 * Starts the JavaFX console: a daemon worker thread sends splash notifications, connects a
 * LocalService to a text data file, then hands main-window creation to the UiController.
 * createMainWindow builds every pane, groups them into tabs and screens for a TabController, and
 * wires pane events to service calls. A refresh runnable pushes backup status, quota, devices and
 * backup logs into the panes once. It then runs again through uiController.runOnShow whenever the
 * service reports a change. The restore and local-file trees load their children lazily from the
 * service, once per tree item.
 */
package com.ralvotec.ui;

import com.ralvotec.model.BackupEvent;
import com.ralvotec.model.Category;
import com.ralvotec.model.LocalRoot;
import com.ralvotec.model.RestoreItem;
import com.ralvotec.model.TransferSpeed;
import com.ralvotec.service.LocalService;
import com.ralvotec.ui.LocalExplorer.LocalRootItem;
import com.ralvotec.ui.RestoreExplorer.RestoreTreeItem;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Collectors;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.beans.property.SimpleStringProperty;
import javafx.collections.FXCollections;
import javafx.scene.Node;
import javafx.scene.control.TreeItem;
import javafx.stage.Stage;

public class ConsoleApplication extends Application {

    /**
     * Relative path, so it resolves against the process working directory; connecting to it is the
     * first step that can fail on the start thread.
     */
    static final File SERVICE_DATA_FILE = new File("stubs/local-service.txt");

    @Override
    public void start(Stage stage) throws IOException {
        // With implicit exit off, closing or hiding the last open window does not end the FX
        // runtime, so the main stage's close request must call Platform.exit itself.
        Platform.setImplicitExit(false);
        stage.setOnCloseRequest(event -> Platform.exit());
        UiController uiController = new UiController();
        uiController.setStage(stage);
        SplashNotificationHandler splash = new SplashNotificationHandler(uiController);
        uiController.setHeaderModel(splash);
        // Read on the calling thread before the worker starts, so an IOException here propagates
        // out of start and no splash steps run.
        String version = readVersion();

        // Notifications run strictly in this order; if connecting throws, ERROR carries the
        // exception message and the thread returns, so HIDE is never sent and no main window is
        // built.
        Thread startThread = new Thread(() -> {
            splash.handleNotification(SplashNotification.SHOW);
            splash.handleNotificationWithMessage(SplashNotification.VERSION, version);
            splash.handleNotification(SplashNotification.INITIALIZING);
            splash.handleNotification(SplashNotification.CONNECTING);
            LocalService service;
            try {
                service = LocalService.connect(SERVICE_DATA_FILE);
            } catch (IOException e) {
                splash.handleNotificationWithMessage(SplashNotification.ERROR, e.getMessage());
                return;
            }
            splash.handleNotification(SplashNotification.LOADING_SETTINGS);
            splash.handleNotification(SplashNotification.CREATING_CONSOLE);
            // Building the window goes through runOnShow instead of running here, because it
            // creates JavaFX nodes; HIDE is sent as soon as that work is handed over.
            uiController.runOnShow(() -> createMainWindow(uiController, service).showStage());
            splash.handleNotification(SplashNotification.HIDE);
        }, "Console Start Thread");
        // A daemon thread does not keep the JVM alive on its own after the FX runtime exits.
        startThread.setDaemon(true);
        startThread.start();
    }

    /**
     * The resource name is resolved relative to this class's package; the result is null if the
     * file has no "version" key.
     */
    private static String readVersion() throws IOException {
        Properties properties = new Properties();
        try (InputStream in = ConsoleApplication.class.getResourceAsStream("version.properties")) {
            properties.load(in);
        }
        return properties.getProperty("version");
    }

    static UndecoratedWindow createMainWindow(UiController uiController, LocalService service) {
        BackupStatusPane statusPane = new BackupStatusPane();
        TransferSpeedSlider speedSlider = new TransferSpeedSlider();
        TimeSelector timeSelector = new TimeSelector();
        RestoreDevicePane restorePane = new RestoreDevicePane();
        RestoreProgressPane restoreProgressPane = new RestoreProgressPane();
        CategoryTransferPane transferPane = new CategoryTransferPane(uiController);
        CategorySelectionPane selectionPane = new CategorySelectionPane(uiController);
        BackupSetFilesPane filesPane = new BackupSetFilesPane();
        QuotaLayoutPane localFilesPane = new QuotaLayoutPane(false);
        QuotaBarPane quotaBarPane = new QuotaBarPane();
        DeviceManagePane devicesPane = new DeviceManagePane();
        LogTable backupLogs = new LogTable(true);
        LogTable restoreLogs = new LogTable(false);
        // Tab indices 0 to 4 follow list order; screen indices restart at 0 inside each tab and
        // are what navigateTo(tab, screen) addresses.
        List<ScreenTabs> tabs = new ArrayList<>(List.of(
                tab("Backup", "backup", 0,
                        screen("Status", 0, statusPane),
                        screen("Speed", 1, speedSlider),
                        screen("Schedule", 2, timeSelector)),
                tab("Restore", "restore", 1,
                        screen("Restore Files", 0, restorePane),
                        screen("Progress", 1, restoreProgressPane)),
                tab("Categories", "categories", 2,
                        screen("Backup Categories", 0, transferPane),
                        screen("Restore Categories", 1, selectionPane),
                        screen("Files", 2, filesPane)),
                tab("Computer", "computer", 3,
                        screen("Local Files", 0, localFilesPane)),
                tab("Account", "account", 4,
                        screen("Storage", 0, quotaBarPane),
                        screen("Devices", 1, devicesPane))));
        // Support sits outside the tab list with NO_TAB_INDEX and is passed separately; its header
        // button is placed in the layout on its own.
        ScreenTabs supportTab = tab("Support", "support", TabController.NO_TAB_INDEX,
                screen("Backup Logs", 0, backupLogs),
                screen("Restore Logs", 1, restoreLogs));
        TabController tabController = new TabController(tabs, supportTab);

        MainStageLayout layout = new MainStageLayout(uiController.getStage(), tabController.getHomeButton(),
                supportTab.getHeaderButton(), tabController.getScreenGrid(), tabController.getTabsPane(),
                tabController.getNavigator());
        // The overlay is only available after the layout has built the main window, so this must
        // follow the MainStageLayout construction.
        uiController.setBlockScreen(layout.getMainWindow().getOverlay());

        statusPane.setBackupAction(event -> service.backupNow());
        statusPane.setPauseAction(event -> service.pause());
        speedSlider.setTransferSpeed(service.getTransferSpeed());
        // The slider reports a numeric value that TransferSpeed.fromSpeed maps back to a speed
        // level before it is stored.
        speedSlider.speedProperty().addListener((observable, oldValue, newValue) ->
                service.setTransferSpeed(TransferSpeed.fromSpeed(newValue.longValue())));
        timeSelector.setTime(service.getBackupTime());
        timeSelector.getTimeProperty().addListener((observable, oldValue, newValue) ->
                service.setBackupTime(newValue.longValue()));

        joinRestore(service, restorePane);
        restoreProgressPane.setState(RestoreProgressPane.RestoreState.RESTORE_NOT_STARTED);

        // Removing a category changes both the included set and the backup-set files, so both
        // category panes and the files pane are rebuilt afterwards.
        transferPane.setRemoveHandler(category -> {
            service.removeCategory(category);
            showCategories(service, transferPane, selectionPane);
            showFiles(uiController, service, filesPane);
        });
        // Both handlers jump to tab 2 (Categories), screen 2 (Files).
        transferPane.setOnEditExcludedFiles(event -> tabController.getNavigator().navigateTo(2, 2));
        selectionPane.setEditHandler(category -> tabController.getNavigator().navigateTo(2, 2));
        showCategories(service, transferPane, selectionPane);
        showFiles(uiController, service, filesPane);

        joinLocalFiles(service, localFilesPane);

        devicesPane.setDeleteHandler(service::deleteDevice);
        // Restore logs are loaded once here, while backup logs are reloaded by every refresh.
        restoreLogs.applyItems(FXCollections.observableArrayList(service.getRestoreLogs()));
        // The backup event is read once per refresh and feeds both the status pane and the quota
        // impact, so the two panes show the same snapshot.
        Runnable refresh = () -> {
            BackupEvent event = service.getBackupEvent();
            statusPane.update(event, service.getBackupSchedule());
            quotaBarPane.update(service.getQuotaAccountInfo(), event.getQuotaImpact(),
                    service.getCurrentDevice().getDisplayName());
            devicesPane.setDevices(service.getDevices(), service.getAccountQuota());
            backupLogs.applyItems(FXCollections.observableArrayList(service.getBackupLogs()));
        };
        refresh.run();
        // The initial run above fills the panes immediately; later refreshes happen only when the
        // service calls this listener.
        service.setChangeListener(() -> uiController.runOnShow(refresh));
        return layout.getMainWindow();
    }

    /**
     * On the first expand of a restore item, its children are fetched from the service; the loaded
     * flag stops a second expand from attaching them again. An empty search text resets the tree
     * to the current device. Any other text switches to search mode and hangs the results under
     * the root item.
     */
    private static void joinRestore(LocalService service, RestoreDevicePane pane) {
        RestoreExplorer explorer = pane.getFileListPane();
        explorer.setExpandListener(item -> {
            if (!item.isChildrenLoaded()) {
                attachRestoreItems(explorer, item, service.getRestoreChildren(item.getValue()));
                item.setChildrenLoaded();
            }
        });
        explorer.setSelectionListener(roots -> pane.getRestoreOptionsPane().setSelectionType(selectionType(roots), roots));
        pane.getHeaderPane().setSearcher(text -> {
            if (text.get().isEmpty()) {
                showRestoreDevice(service, pane);
                pane.getRestoreOptionsPane().setSelectionType(RestoreSelectionType.NONE_SELECTED, null);
                return;
            }
            explorer.setSearchMode(true);
            List<RestoreItem> found = service.searchRestoreFiles(text.get());
            attachRestoreItems(explorer, explorer.getRootItem(), found);
            // An empty result list gives NOTHING_FOUND; otherwise no selection is shown, since
            // search results start unselected.
            pane.getRestoreOptionsPane().setSelectionType(found.isEmpty() ? RestoreSelectionType.NOTHING_FOUND
                    : RestoreSelectionType.NONE_SELECTED, null);
        });
        showRestoreDevice(service, pane);
    }

    /**
     * The device is set before the root's children are fetched, because the root item read next
     * comes from the pane after setRestoreDevice.
     */
    private static void showRestoreDevice(LocalService service, RestoreDevicePane pane) {
        pane.setRestoreDevice(service.getCurrentDevice());
        RestoreTreeItem root = pane.getFileListPane().getRootItem();
        attachRestoreItems(pane.getFileListPane(), root, service.getRestoreChildren(root.getValue()));
    }

    /**
     * Each new item gets its parent's current isSelected value in its constructor, so children
     * fetched under a checked folder can match it.
     */
    private static void attachRestoreItems(RestoreExplorer explorer, RestoreTreeItem parent, List<RestoreItem> items) {
        items.forEach(item -> explorer.attachItem(parent, new RestoreTreeItem(item, parent.isSelected())));
    }

    /**
     * Example: an empty set gives NONE_SELECTED, two roots give MULTIPLE_SELECTED, and a single
     * folder gives FOLDER.
     */
    private static RestoreSelectionType selectionType(Set<RestoreItem> roots) {
        if (roots.isEmpty()) {
            return RestoreSelectionType.NONE_SELECTED;
        } else if (roots.size() > 1) {
            return RestoreSelectionType.MULTIPLE_SELECTED;
        }
        return roots.iterator().next().isFile() ? RestoreSelectionType.FILE : RestoreSelectionType.FOLDER;
    }

    private static void showCategories(LocalService service, CategoryTransferPane transferPane,
                                       CategorySelectionPane selectionPane) {
        List<Category> categories = service.getCategories();
        // Only categories the service reports as included go into the second list; the full list
        // goes into the first.
        List<Category> included = categories.stream().filter(service::isIncluded).collect(Collectors.toList());
        transferPane.setCategories(included, FXCollections.observableArrayList(categories),
                FXCollections.observableArrayList(included));
        // Each pane gets its own new observable lists, so changes one pane makes to its lists are
        // not seen by the other.
        selectionPane.setCategories(included, FXCollections.observableArrayList(categories),
                FXCollections.observableArrayList(included));
    }

    private static void showFiles(UiController uiController, LocalService service, BackupSetFilesPane filesPane) {
        filesPane.setFiles(service.getBackupSetFiles(), uiController);
        // An empty filter is applied after each setFiles call.
        filesPane.setFilter("", uiController);
    }

    /**
     * Local tree items also load children once, on expand or on selection. The address bar shows
     * "Local Computer" for the device root and the path otherwise.
     */
    private static void joinLocalFiles(LocalService service, QuotaLayoutPane pane) {
        LocalExplorer explorer = pane.getLocalExplorer();
        explorer.setExpandListener(item -> loadLocalChildren(service, explorer, item));
        explorer.setSelectionListener(item -> {
            loadLocalChildren(service, explorer, item);
            pane.getFileExplorer().setSelectedItem(item);
            LocalRoot selected = item.getValue();
            pane.getAddressBar().setAddress(selected.isDevice() ? "Local Computer" : selected.getPath().toString());
        });
        pane.getAddressBar().setNavigateHandler(address -> {
            LocalRootItem item = explorer.getRootItem();
            // Walks down from the root, loading children at each level and following the first
            // child whose path is a component-wise prefix of the address. Example for
            // "C:/Users/me": root, then C:, then C:/Users, then C:/Users/me. None of the last
            // item's children match, so the loop ends with the whole chain loaded.
            while (item != null) {
                loadLocalChildren(service, explorer, item);
                item = (LocalRootItem) item.getChildren().stream()
                        .filter(child -> Paths.get(address).startsWith(child.getValue().getPath()))
                        .findFirst().orElse(null);
            }
            // findItem only runs after the walk above, because the target item may not exist until
            // its ancestors' children are loaded; an address with no match leaves the selection
            // unchanged.
            TreeItem<LocalRoot> found = explorer.findItem(address);
            if (found != null) {
                explorer.selectItem((LocalRootItem) found);
                explorer.scrollToSelection();
            }
        });
        explorer.reset();
    }

    private static void loadLocalChildren(LocalService service, LocalExplorer explorer, LocalRootItem item) {
        // The flag makes repeated expand and select events add each child only once.
        if (!item.areChildrenLoaded()) {
            service.getLocalChildren(item.getValue()).forEach(child -> explorer.addChildItem(item, new LocalRootItem(child)));
            item.markChildrenLoaded();
        }
    }

    /**
     * The id becomes two style ids, e.g. "backup" gives "backup-tab-header" and
     * "backup-tab-preview".
     */
    private static ScreenTabs tab(String title, String id, int tabIndex, TabScreen... screens) {
        return new ScreenTabs(new SimpleStringProperty(title), id + "-tab-header", id + "-tab-preview", tabIndex,
                new ArrayList<>(List.of(screens)));
    }

    /**
     * The content goes into cell (0,0) of the screen grid, with one growing column and one growing
     * row so it fills the screen.
     */
    private static TabScreen screen(String title, int screenIndex, Node content) {
        TabScreen screen = new TabScreen(new SimpleStringProperty(title), screenIndex);
        screen.getScreenContent().add(content, 0, 0);
        screen.getScreenContent().getColumnConstraints().add(ConstraintsFactory.createGrowColumnConstraints());
        screen.getScreenContent().getRowConstraints().add(ConstraintsFactory.createGrowRowConstraints());
        return screen;
    }
}
