package com.ralvotec.ui;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javafx.application.Application;
import javafx.beans.property.SimpleStringProperty;
import javafx.scene.Node;
import javafx.stage.Stage;

public class ConsoleApplication extends Application {

    @Override
    public void start(Stage stage) throws IOException {
        UiController uiController = new UiController();
        uiController.setStage(stage);
        SplashNotificationHandler splash = new SplashNotificationHandler(uiController);
        uiController.setHeaderModel(splash);
        String version = readVersion();

        Thread startThread = new Thread(() -> {
            splash.handleNotification(SplashNotification.SHOW);
            splash.handleNotificationWithMessage(SplashNotification.VERSION, version);
            splash.handleNotification(SplashNotification.INITIALIZING);
            splash.handleNotification(SplashNotification.LOADING_SETTINGS);
            splash.handleNotification(SplashNotification.CREATING_CONSOLE);
            uiController.runOnShow(() -> createMainWindow(uiController).showStage());
            splash.handleNotification(SplashNotification.HIDE);
        }, "Console Start Thread");
        startThread.setDaemon(true);
        startThread.start();
    }

    private static String readVersion() throws IOException {
        Properties properties = new Properties();
        try (InputStream in = ConsoleApplication.class.getResourceAsStream("version.properties")) {
            properties.load(in);
        }
        return properties.getProperty("version");
    }

    static UndecoratedWindow createMainWindow(UiController uiController) {
        List<ScreenTabs> tabs = new ArrayList<>(List.of(
                tab("Backup", "backup", 0,
                        screen("Status", 0, new BackupStatusPane()),
                        screen("Speed", 1, new TransferSpeedSlider()),
                        screen("Schedule", 2, new TimeSelector())),
                tab("Restore", "restore", 1,
                        screen("Restore Files", 0, new RestoreDevicePane()),
                        screen("Progress", 1, new RestoreProgressPane())),
                tab("Categories", "categories", 2,
                        screen("Backup Categories", 0, new CategoryTransferPane(uiController)),
                        screen("Restore Categories", 1, new CategorySelectionPane(uiController)),
                        screen("Files", 2, new BackupSetFilesPane())),
                tab("Computer", "computer", 3,
                        screen("Local Files", 0, new QuotaLayoutPane(false))),
                tab("Account", "account", 4,
                        screen("Storage", 0, new QuotaBarPane()),
                        screen("Devices", 1, new DeviceManagePane()))));
        ScreenTabs supportTab = tab("Support", "support", TabController.NO_TAB_INDEX,
                screen("Backup Logs", 0, new LogTable(true)),
                screen("Restore Logs", 1, new LogTable(false)));
        TabController tabController = new TabController(tabs, supportTab);

        MainStageLayout layout = new MainStageLayout(uiController.getStage(), tabController.getHomeButton(),
                supportTab.getHeaderButton(), tabController.getScreenGrid(), tabController.getTabsPane(),
                tabController.getNavigator());
        uiController.setBlockScreen(layout.getMainWindow().getOverlay());
        return layout.getMainWindow();
    }

    private static ScreenTabs tab(String title, String id, int tabIndex, TabScreen... screens) {
        return new ScreenTabs(new SimpleStringProperty(title), id + "-tab-header", id + "-tab-preview", tabIndex,
                new ArrayList<>(List.of(screens)));
    }

    private static TabScreen screen(String title, int screenIndex, Node content) {
        TabScreen screen = new TabScreen(new SimpleStringProperty(title), screenIndex);
        screen.getScreenContent().add(content, 0, 0);
        return screen;
    }
}
