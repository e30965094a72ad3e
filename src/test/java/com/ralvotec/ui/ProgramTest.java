/*
 * End-to-end tests of the console shell: startup with the splash window, splash error handling in
 * a separate process, the undecorated window's moving, resizing, maximizing and overlay, and
 * navigation between tabs and their screens. Tests fire buttons and synthetic mouse and key events
 * on the JavaFX thread through Fx. They then check stage bounds, visibility, style classes and
 * which node is frontmost among its siblings. Tabs wires a small TabController with hand-made tabs
 * and screens, so navigation and vetoes can be checked without the service. Splash errors run
 * SplashError in a child java process, because that process is expected to end on its own, and its
 * merged output is read from a log file.
 */
package com.ralvotec.ui;

import static org.junit.jupiter.api.Assertions.*;

import com.ralvotec.model.Notification;
import com.ralvotec.service.LocalService;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javafx.beans.property.SimpleStringProperty;
import javafx.css.PseudoClass;
import javafx.event.Event;
import javafx.event.EventType;
import javafx.geometry.Rectangle2D;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.GridPane;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.Test;

class ProgramTest {

    /**
     * Style classes that mark the current screen's title button and the title buttons of the other
     * screens.
     */
    private static final String SELECTED = "inside-tab-navigation-button-selected";
    private static final String UNSELECTED = "inside-tab-navigation-button-unselected";

    @Test
    void startTheConsole() throws Exception {
        Properties properties = new Properties();
        // The version that the splash label must end with is read from the same resource the
        // application loads.
        try (InputStream in = ConsoleApplication.class.getResourceAsStream("version.properties")) {
            properties.load(in);
        }
        String version = properties.getProperty("version");
        Stage stage = Fx.call(() -> {
            Stage s = new Stage();
            new ConsoleApplication().start(s);
            return s;
        });
        // The splash window is found by its scene root id, since the test holds no reference to
        // it.
        Fx.waitFor(() -> splash() != null);
        List<Double> progress = new ArrayList<>();
        Window splash = Fx.call(() -> {
            ProgressBar bar = (ProgressBar) splash().getScene().lookup(".progress-bar");
            progress.add(bar.getProgress());
            // The current progress is recorded first and then every later change, so the list
            // covers the run from the moment the listener is attached.
            bar.progressProperty().addListener((o, old, value) -> progress.add(value.doubleValue()));
            return splash();
        });
        // Startup is complete once the splash is hidden and the main stage is showing.
        Fx.waitFor(() -> !splash.isShowing() && stage.isShowing());
        Fx.run(() -> {
            assertFalse(version.isBlank());
            assertTrue(((Label) splash.getScene().lookup(".version-label")).getText().endsWith(version));
            assertTrue(splash.getScene().lookup(".progress-bar").isVisible());
            // There must be at least three readings, each strictly larger than the one before, so
            // progress moves forward in several steps and never stands still or goes back.
            assertTrue(progress.size() >= 3, progress.toString());
            for (int i = 1; i < progress.size(); i++) {
                assertTrue(progress.get(i) > progress.get(i - 1), progress.toString());
            }
            GridPane grid = (GridPane) stage.getScene().lookup("#preview-grid");
            // The main window opens on the home view: the preview grid's container is on top and
            // the home button is hidden.
            assertTrue(front(grid.getParent()));
            assertFalse(stage.getScene().lookup("#home-button").isVisible());
            Set<String> cells = new HashSet<>();
            Set<String> previews = new HashSet<>();
            for (Node cell : grid.getChildren()) {
                // Every cell lies within a 3 by 2 grid. Six distinct positions must be filled:
                // five by nested preview grids whose first child id ends in -tab-preview, and the
                // rest by buttons.
                assertTrue(GridPane.getColumnIndex(cell) < 3 && GridPane.getRowIndex(cell) < 2);
                cells.add(GridPane.getColumnIndex(cell) + "," + GridPane.getRowIndex(cell));
                if (cell instanceof GridPane) {
                    previews.add(((GridPane) cell).getChildren().get(0).getId());
                } else {
                    assertTrue(cell instanceof Button);
                }
            }
            assertEquals(6, cells.size());
            assertEquals(5, previews.size());
            assertTrue(previews.stream().allMatch(id -> id.endsWith("-tab-preview")), previews.toString());
            stage.hide();
        });
    }

    @Test
    void splashError() throws Exception {
        // With no directory given, the child process takes the splash-only branch and sends an
        // ERROR notification directly.
        assertSplashError(null, "Unknown error");
    }

    @Test
    void splashErrorWithoutServiceData() throws Exception {
        // A fresh empty working directory means the relative service data path cannot be read when
        // the full application starts.
        File directory = Files.createTempDirectory("console").toFile();
        directory.deleteOnExit();
        assertSplashError(directory, "Cannot reach the local service: cannot read stubs/local-service.txt");
    }

    /**
     * The child JVM needs the test classes and libraries. java.class.path may lack entries that a
     * runner adds through URL class loaders, so each URLClassLoader up the parent chain adds its
     * URLs.
     */
    private static String classPath() throws Exception {
        StringBuilder classPath = new StringBuilder(System.getProperty("java.class.path"));
        for (ClassLoader loader = ProgramTest.class.getClassLoader(); loader != null; loader = loader.getParent()) {
            if (loader instanceof URLClassLoader) {
                for (URL url : ((URLClassLoader) loader).getURLs()) {
                    classPath.append(File.pathSeparator).append(Path.of(url.toURI()));
                }
            }
        }
        return classPath.toString();
    }

    private static void assertSplashError(File directory, String status) throws Exception {
        File log = File.createTempFile("splash", ".log");
        log.deleteOnExit();
        // Runs SplashError with this JVM's own java binary, merging stdout and stderr into the log
        // so each assertion can print the whole output on failure. A null directory keeps the
        // current working directory.
        Process child = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", classPath(), SplashError.class.getName(), directory == null ? "splash" : "console")
                .directory(directory).redirectErrorStream(true).redirectOutput(log).start();
        // A child that has not exited after 40 seconds is killed and then fails the exited
        // assertion.
        boolean exited = child.waitFor(40, TimeUnit.SECONDS);
        if (!exited) {
            child.destroyForcibly();
        }
        String out = Files.readString(log.toPath());
        assertTrue(exited, out);
        assertEquals(0, child.exitValue(), out);
        assertTrue(out.contains("status=" + status), out);
        assertTrue(out.contains("bar=false"), out);
        // The shutdown hook reports how long after the final status the process ended. The range
        // of 5000 to under 8000 ms requires the error to stay on screen for several seconds before
        // the process exits on its own.
        Matcher exitAfter = Pattern.compile("exit after (\\d+)").matcher(out);
        assertTrue(exitAfter.find(), out);
        long millis = Long.parseLong(exitAfter.group(1));
        assertTrue(millis >= 5000 && millis < 8000, out);
    }

    /**
     * Entry point of the child process: argument console starts the whole application on a new
     * stage, and any other argument builds only the splash handler.
     */
    public static class SplashError {
        public static void main(String[] args) {
            if ("console".equals(args[0])) {
                Fx.run(() -> new ConsoleApplication().start(new Stage()));
            } else {
                SplashNotificationHandler splash = Fx.call(() -> new SplashNotificationHandler(new UiController()));
                // The ERROR notification is sent from a separate thread rather than from the
                // JavaFX thread.
                new Thread(() -> splash.handleNotification(SplashNotification.ERROR)).start();
            }
            // Waits for a final status message, one that is neither empty nor ending in ..., which
            // marks work still in progress.
            Fx.waitFor(() -> splash() != null && !status().isEmpty() && !status().endsWith("..."));
            long start = System.currentTimeMillis();
            // main returns right after this, but the JavaFX thread started through Fx keeps the
            // process alive, so the time printed at exit measures when the application ended the
            // process.
            Runtime.getRuntime().addShutdownHook(new Thread(() ->
                    System.out.println("exit after " + (System.currentTimeMillis() - start))));
            // The parent expects bar=false: the progress bar must be hidden once an error is
            // shown.
            Fx.run(() -> System.out.println("status=" + status()
                    + "\nbar=" + splash().getScene().lookup(".progress-bar").isVisible()));
        }

        /**
         * Valid only on the JavaFX thread and only while the splash window exists.
         */
        private static String status() {
            return ((Label) splash().getScene().lookup(".status-label")).getText();
        }
    }

    @Test
    void windowChrome() {
        Fx.run(() -> {
            UiController ui = new UiController();
            Stage stage = new Stage();
            ui.setStage(stage);
            // Builds the real main window over the service data file that the application itself
            // names.
            UndecoratedWindow window = ConsoleApplication.createMainWindow(ui, LocalService.connect(ConsoleApplication.SERVICE_DATA_FILE));
            Scene scene = window.getScene();
            stage.setX(50);
            stage.setY(50);
            stage.setWidth(300);
            stage.setHeight(200);
            window.showStage();

            // A title bar drag moves the stage by the pointer's screen delta: pressed at (100, 60)
            // and dragged to (130, 100), the stage moves by (30, 40) from (50, 50) to (80, 90) and
            // keeps its size.
            drag(scene.lookup("#window-title-bar"), 100, 60, 130, 100);
            assertBounds(stage, 80, 90, 300, 200);
            // Resizing uses the delta from the press. South-east adds (30, 20) to the size.
            // North-west moves the top-left by (-10, -20) and grows the stage to 340 by 240 with
            // the bottom-right fixed. North moves only the top edge, down by 10.
            drag(scene.lookup("#south-east"), 0, 0, 30, 20);
            assertBounds(stage, 80, 90, 330, 220);
            drag(scene.lookup("#north-west"), 0, 0, -10, -20);
            assertBounds(stage, 70, 70, 340, 240);
            drag(scene.lookup("#north"), 0, 0, 5, 10);
            assertBounds(stage, 70, 80, 340, 230);

            Button maximize = (Button) scene.lookup("#window-maximize-button");
            // Maximize fills the primary screen's visual bounds, and a second press restores the
            // exact earlier bounds.
            maximize.fire();
            Rectangle2D screen = Screen.getPrimary().getVisualBounds();
            assertBounds(stage, screen.getMinX(), screen.getMinY(), screen.getWidth(), screen.getHeight());
            maximize.fire();
            assertBounds(stage, 70, 80, 340, 230);

            // Opening a tab shows the home button. The window's icon button goes back home, hiding
            // the home button again and bringing the preview grid's container to the front.
            Button home = (Button) scene.lookup("#home-button");
            ((Button) scene.lookup("#backup-tab-header")).fire();
            assertTrue(home.isVisible());
            window.getIconButton().fire();
            assertFalse(home.isVisible());
            assertTrue(front(scene.lookup("#preview-grid").getParent()));

            BlockScreenPane overlay = ui.getBlockScreen();
            // The controller's block screen and the window's overlay must be the same object.
            assertSame(window.getOverlay(), overlay);
            Node focused = window.getIconButton();
            focused.requestFocus();
            int[] keys = {0};
            // Counts key presses that bubble up to the scene root.
            scene.getRoot().addEventHandler(KeyEvent.KEY_PRESSED, e -> keys[0]++);
            key(focused);
            // While the overlay is active and on top, focus leaves the icon button, and a key
            // fired at that button no longer reaches the root. A key fired at the overlay itself
            // still does.
            overlay.toFront();
            assertTrue(overlay.isActive() && front(overlay));
            assertNotSame(focused, scene.getFocusOwner());
            key(focused);
            assertEquals(1, keys[0]);
            key(overlay);
            assertEquals(2, keys[0]);
            // Sending the overlay back deactivates it and returns focus to the node that held it
            // before.
            overlay.toBack();
            assertFalse(overlay.isActive() || front(overlay));
            assertSame(focused, scene.getFocusOwner());
            key(focused);
            assertEquals(3, keys[0]);

            ((Button) scene.lookup("#window-minimize-button")).fire();
            // Minimize iconifies the stage. The stage is restored before close is pressed, and
            // close must hide it.
            assertTrue(stage.isIconified());
            stage.setIconified(false);
            ((Button) scene.lookup("#window-close-button")).fire();
            assertFalse(stage.isShowing());
        });
    }

    /**
     * Limits are width 200 to 400 and height 100 to 300. The stage starts at (100, 100) with size
     * 300 by 200, so its bottom-right corner sits at (400, 300).
     */
    @Test
    void resizeLimits() {
        Fx.run(() -> {
            Stage stage = new Stage();
            UndecoratedWindow window = new UndecoratedWindow(stage, false, false);
            stage.setMinWidth(200);
            stage.setMaxWidth(400);
            stage.setMinHeight(100);
            stage.setMaxHeight(300);
            stage.setX(100);
            stage.setY(100);
            stage.setWidth(300);
            stage.setHeight(200);
            window.showStage();
            Node corner = window.getScene().lookup("#north-west");
            // Every drag delta is measured from the single press at (0, 0). A delta of (500, 500)
            // would make the size negative, so the size stops at the minimum 200 by 100 and the
            // top-left follows to (200, 200), keeping the bottom-right at (400, 300).
            drag(corner, 0, 0, 500, 500);
            assertBounds(stage, 200, 200, 200, 100);
            // Measured from the original bounds, (-500, -500) asks for 800 by 700 and is clamped
            // to 400 by 300 at (0, 0). (-400, -400) clamps the same way. (-90, -90) gives 390 by
            // 290 at (10, 10).
            mouse(corner, MouseEvent.MOUSE_DRAGGED, -500, -500);
            assertBounds(stage, 0, 0, 400, 300);
            mouse(corner, MouseEvent.MOUSE_DRAGGED, -400, -400);
            assertBounds(stage, 0, 0, 400, 300);
            mouse(corner, MouseEvent.MOUSE_DRAGGED, -90, -90);
            assertBounds(stage, 10, 10, 390, 290);
            stage.hide();
        });
    }

    /**
     * Covers opening tabs from header and preview buttons, switching screens, going home and
     * opening the support tab, followed by the tab's notification area.
     */
    @Test
    void tabNavigation() {
        Fx.run(() -> {
            Tabs t = new Tabs();
            assertHome(t);
            t.a.getPreviewHeaderButton().fire();
            assertOpen(t, t.a, t.a0, t.a1);
            // A screen's title button makes that screen the selected one and marks the others
            // unselected.
            t.a1.getTitleButton().fire();
            assertOpen(t, t.a, t.a1, t.a0);
            t.b.getHeaderButton().fire();
            assertOpen(t, t.b, t.b0);
            t.home.fire();
            assertHome(t);
            t.support.getHeaderButton().fire();
            assertOpen(t, t.support, t.s0);
            // Reopening tab a selects a0 again, not a1, which was selected when the tab was left.
            t.a.getHeaderButton().fire();
            assertOpen(t, t.a, t.a0, t.a1);

            Node area = t.a.getPreviewGrid().lookup(".notification-area");
            List<Notification.Type> acted = new ArrayList<>();
            for (Notification.Type type : Notification.Type.values()) {
                // For each type, the area shows the text, its button runs the action, and the area
                // gets the active pseudo-class with its first child visible. The tab header
                // carries only the pseudo-class named after that type in lower case.
                t.a.getStatusProperty().setValue(new Notification(type, "Note " + type, "Act", e -> acted.add(type)));
                assertEquals("Note " + type, ((Label) area.lookup(".label")).getText());
                ((Button) area.lookup(".button")).fire();
                assertTrue(area.getPseudoClassStates().contains(PseudoClass.getPseudoClass("active")));
                assertTrue(((Parent) area).getChildrenUnmodifiable().get(0).isVisible());
                for (Notification.Type other : Notification.Type.values()) {
                    PseudoClass state = PseudoClass.getPseudoClass(other.name().toLowerCase());
                    assertEquals(other == type, t.a.getHeaderButton().getPseudoClassStates().contains(state));
                }
            }
            // Each action ran once, in the enum's declaration order.
            assertEquals(List.of(Notification.Type.values()), acted);
            // Notification.NONE deactivates and hides the area and clears every pseudo-class on
            // the header.
            t.a.getStatusProperty().setValue(Notification.NONE);
            assertFalse(area.getPseudoClassStates().contains(PseudoClass.getPseudoClass("active")));
            assertFalse(((Parent) area).getChildrenUnmodifiable().get(0).isVisible());
            assertTrue(t.a.getHeaderButton().getPseudoClassStates().isEmpty());
        });
    }

    /**
     * A controller listener decides whether navigation may happen; while it returns false, each
     * step must leave the view where it was.
     */
    @Test
    void navigationVeto() {
        Fx.run(() -> {
            Tabs t = new Tabs();
            boolean[] allow = {false};
            t.controller.getListenerCollection().add(() -> allow[0]);
            t.a.getHeaderButton().fire();
            assertHome(t);
            t.b.getPreviewHeaderButton().fire();
            assertHome(t);
            allow[0] = true;
            t.b.getPreviewHeaderButton().fire();
            assertOpen(t, t.b, t.b0);
            t.a.getHeaderButton().fire();
            assertOpen(t, t.a, t.a0, t.a1);
            allow[0] = false;
            // Going home and switching tabs are both vetoed, so tab a stays open.
            t.home.fire();
            t.b.getHeaderButton().fire();
            assertOpen(t, t.a, t.a0, t.a1);
            allow[0] = true;
            // A tab's own listener blocks switching between its screens even when the controller
            // allows navigation.
            t.a.getListenerCollection().add(() -> false);
            t.a1.getTitleButton().fire();
            assertOpen(t, t.a, t.a0, t.a1);
        });
    }

    /**
     * Tabs a and b, with indexes 0 and 1, are passed to the controller in the order b, a, and a
     * support tab uses NO_TAB_INDEX. The constructor places the controller's panes and buttons in
     * a MainStageLayout on a new stage.
     */
    private static final class Tabs {
        final TabScreen a0 = screen("A0", 0);
        final TabScreen a1 = screen("A1", 1);
        final TabScreen b0 = screen("B0", 0);
        final TabScreen s0 = screen("Logs", 0);
        final ScreenTabs a = tab("a", 0, a0, a1);
        final ScreenTabs b = tab("b", 1, b0);
        final ScreenTabs support = tab("support", TabController.NO_TAB_INDEX, s0);
        final TabController controller = new TabController(new ArrayList<>(List.of(b, a)), support);
        final Button home = controller.getHomeButton();

        Tabs() {
            new MainStageLayout(new Stage(), home, support.getHeaderButton(), controller.getScreenGrid(),
                    controller.getTabsPane(), controller.getNavigator());
        }

        private static TabScreen screen(String title, int index) {
            return new TabScreen(new SimpleStringProperty(title), index);
        }

        private static ScreenTabs tab(String id, int index, TabScreen... screens) {
            return new ScreenTabs(new SimpleStringProperty(id), id + "-tab-header", id + "-tab-preview", index,
                    new ArrayList<>(List.of(screens)));
        }
    }

    /**
     * Home state: the tabs pane is on top and the home button is hidden.
     */
    private static void assertHome(Tabs t) {
        assertTrue(front(t.controller.getTabsPane()));
        assertFalse(t.home.isVisible());
    }

    /**
     * Open state: the screen grid, the tab's content grid and the selected screen's container are
     * each on top among their siblings, the home button shows, and only the selected screen's
     * title has the selected style.
     */
    private static void assertOpen(Tabs t, ScreenTabs tab, TabScreen selected, TabScreen... others) {
        assertTrue(front(t.controller.getScreenGrid()) && t.home.isVisible());
        assertTrue(front(tab.getContentGrid()) && front(selected.getContainer()));
        assertTrue(selected.getTitleButton().getStyleClass().contains(SELECTED));
        for (TabScreen other : others) {
            assertTrue(other.getTitleButton().getStyleClass().contains(UNSELECTED));
            assertFalse(other.getTitleButton().getStyleClass().contains(SELECTED));
        }
    }

    /**
     * A node counts as in front when it is the last child of its parent, which is drawn above its
     * siblings.
     */
    private static boolean front(Node node) {
        List<Node> siblings = node.getParent().getChildrenUnmodifiable();
        return siblings.get(siblings.size() - 1) == node;
    }

    /**
     * Searches the showing windows for one whose scene root has the id splash; returns null when
     * there is none yet.
     */
    private static Window splash() {
        return Window.getWindows().stream()
                .filter(w -> w.getScene() != null && "splash".equals(w.getScene().getRoot().getId()))
                .findFirst().orElse(null);
    }

    /**
     * Compares all four values at once, so a failure shows every bound.
     */
    private static void assertBounds(Stage stage, double x, double y, double width, double height) {
        assertEquals(List.of(x, y, width, height),
                List.of(stage.getX(), stage.getY(), stage.getWidth(), stage.getHeight()));
    }

    private static void drag(Node node, double fromX, double fromY, double toX, double toY) {
        mouse(node, MouseEvent.MOUSE_PRESSED, fromX, fromY);
        mouse(node, MouseEvent.MOUSE_DRAGGED, toX, toY);
    }

    /**
     * Only screen coordinates are set, with the primary button held down. Local coordinates stay
     * 0, so the pointer's location is carried by the screen position alone.
     */
    private static void mouse(Node node, EventType<MouseEvent> type, double screenX, double screenY) {
        Event.fireEvent(node, new MouseEvent(type, 0, 0, screenX, screenY, MouseButton.PRIMARY, 1,
                false, false, false, false, true, false, false, false, false, false, null));
    }

    /**
     * An unmodified A key press fired straight at the node, not routed through focus.
     */
    private static void key(Node node) {
        Event.fireEvent(node, new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.A, false, false, false, false));
    }
}
