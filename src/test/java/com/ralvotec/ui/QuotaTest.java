/*
 * Exercises the quota and device views: the stacked quota bar with its legend, the overview that
 * switches between amount and percentage, the manage-devices list with per-device usage bars and
 * remove buttons, and the horizontal device quota bar. Some scenarios start from tab-separated
 * records whose first field names the kind (quota, device, category, file, version); others hand
 * DeviceInfo sets straight to a pane. Every stage a test opens is recorded in stages and hidden
 * after each test. Static helpers force CSS and layout before reading sizes, then read cells,
 * legend labels and bar widths back by style class.
 */
package com.ralvotec.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvotec.model.DeviceInfo;
import com.ralvotec.model.QuotaAccountInfo;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.layout.Region;
import javafx.stage.Stage;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class QuotaTest {

    /**
     * Binary units, so MB is 1048576 bytes and 1024 * MB renders as "1 GB" in the assertions
     * below.
     */
    private static final long KB = 1024;
    private static final long MB = KB * KB;
    /**
     * Midnight of the backup day in the system zone, the same day the record strings give, so
     * hand-built devices render the same Last Backup text as parsed ones on any machine.
     */
    private static final long LAST_BACKUP = LocalDate.of(2024, 3, 5).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();

    /**
     * Filled by console() and show(); closeStages hides every entry so windows do not pile up
     * across tests.
     */
    private final List<Stage> stages = new ArrayList<>();

    @AfterEach
    void closeStages() {
        Fx.run(() -> stages.forEach(Stage::hide));
    }

    @Test
    void quotaBar() {
        // The quota is 1024000 bytes, i.e. 1000 KB, so each legend amount is also a share of the
        // bar: 300 KB used is 0.3 and 600 KB remaining is 0.6.
        Fx.Console console = console("quota\t1024000", "device\tLaptop\t204800\t2026-12-01 10:00\tcurrent",
                "device\tDesk\t102400\t2026-12-01 10:00", "category\tDocuments\tdocs\tincluded",
                "file\tDocuments\t/u/new.pdf\t153600", "version\t/u/gone.txt\t51200\t2026-11-30 10:00");
        QuotaBarPane pane = console.find(QuotaBarPane.class);
        console.open("account", "Storage");
        Fx.run(() -> {
            assertEquals(List.of("300 KB Used", "100 KB Added", "600 KB Remaining"), legends(pane));
            // Shares follow the order used, added, removed, remaining; 0.3 + 0.1 + 0 + 0.6 covers
            // the whole bar.
            assertBars(pane, 0.3, 0.1, 0, 0.6);
        });
        console.open("backup", "Backup");
        // Polled rather than asserted at once, because the Backup figures are not expected to be
        // in place immediately after switching views.
        Fx.waitFor(() -> legends(pane).equals(List.of("400 KB Used", "50 KB Removed", "600 KB Remaining")));
        // Here the split is 0.4 + 0 + 0.05 + 0.55, so the 50 KB removed segment takes its width
        // out of the remaining segment even though the legend still reads 600 KB Remaining.
        Fx.run(() -> assertBars(pane, 0.4, 0, 0.05, 0.55));
    }

    @Test
    void quotaOverview() {
        Fx.run(() -> {
            QuotaOverview overview = new QuotaOverview();
            // 256 MB of a 1024 MB quota gives the "256 MB/1 GB" and "25.00%" texts checked below.
            overview.setQuota(new QuotaAccountInfo(256 * MB, 1024 * MB, Map.of()));
            Hyperlink toPercent = link(overview, "View Percentage");
            Hyperlink toAmount = link(overview, "View Storage Amount");
            // Each link sits in the box it switches away from, so View Percentage's parent is the
            // amount box and View Storage Amount's parent is the percentage box.
            Parent amountBox = toPercent.getParent();
            Parent percentBox = toAmount.getParent();
            assertEquals("256 MB/1 GB", ((Label) amountBox.getChildrenUnmodifiable().get(0)).getText());
            assertEquals("25.00%", ((Label) percentBox.getChildrenUnmodifiable().get(0)).getText());
            // front() returns the last child, which JavaFX paints on top, so each firing must move
            // the target box to the end of the shared parent's children.
            toAmount.fire();
            assertSame(amountBox, front(amountBox));
            toPercent.fire();
            assertSame(percentBox, front(percentBox));
        });
    }

    @Test
    void manageDevices() {
        // Sizes are 256, 128 and 512 MB of a 1 GB quota; only Zeta is flagged current.
        Fx.Console console = console("quota\t1073741824", "device\tZeta\t268435456\t2024-03-05 00:00\tcurrent",
                "device\tBeta\t134217728\t2024-03-05 00:00", "device\talpha\t536870912\t2024-03-05 00:00");
        DeviceManagePane pane = console.find(DeviceManagePane.class);
        QuotaBarPane storage = console.find(QuotaBarPane.class);
        console.open("account", "Devices");
        Fx.run(() -> {
            List<ListCell<DeviceInfo>> cells = cells(pane);
            // Current device first, then the rest by name ignoring case (alpha before Beta), and a
            // Total row last.
            assertEquals(List.of("Zeta", "alpha", "Beta", "Total"), cells.stream().map(c -> c.getItem().getName()).toList());
            assertEquals(List.of("Current Device", "Zeta", "Storage Used: 256 MB", "Last Backup: 03-05-24"), texts(cells.get(0)));
            assertEquals(List.of("", "alpha", "Storage Used: 512 MB", "Last Backup: 03-05-24"), texts(cells.get(1)));
            // Only the rows that are neither current nor Total carry a remove button.
            assertEquals(List.of(false, true, true, false), cells.stream().map(c -> c.lookup(".button") != null).toList());
            // alpha uses 512 of 1024 MB, so its bar is half full; the 896 MB legend is 256 + 128 +
            // 512.
            assertEquals(0.5, share(cells.get(1)), 0.01);
            assertEquals("896 MB Used", legends(storage).get(0));
            ((Button) cells.get(2).lookup(".button")).fire();
        });
        // Firing Beta's button should drop it, leaving Zeta, alpha and Total; Total then reads 768
        // MB, which is 896 minus Beta's 128.
        Fx.waitFor(() -> cells(pane).size() == 3);
        Fx.run(() -> {
            assertEquals(List.of("Storage Used Total", "Total", "Storage Used: 768 MB", "Last Backup: 03-05-24"),
                    texts(cells(pane).get(2)));
            assertEquals("768 MB Used", legends(storage).get(0));
        });
    }

    @Test
    void deviceRules() {
        // zulu carries the first flag and FileHopper the second; the assertions show the first
        // renders as Current Device and the second gets a Folder suffix and no remove button.
        DeviceInfo current = new DeviceInfo("zulu", MB, LAST_BACKUP, true, false, false);
        DeviceInfo folder = new DeviceInfo("FileHopper", MB, LAST_BACKUP, false, true, false);
        DeviceManagePane pane = Fx.call(DeviceManagePane::new);
        show(pane, 500, 500);
        Fx.run(() -> {
            // The current device is listed first despite its name; its 1 MB of a 4 MB quota fills
            // a quarter of its bar, and halving the quota below doubles that share to 0.5.
            pane.setDevices(Set.of(folder, current), 4 * MB);
            assertEquals(0.25, share(cells(pane).get(0)), 0.01);
            assertEquals(List.of("", "FileHopper Folder", "Storage Used: 1 MB", "Last Backup: 03-05-24"), texts(cells(pane).get(1)));
            assertNull(cells(pane).get(1).lookup(".button"));
            pane.setDevices(Set.of(folder, current), 2 * MB);
            assertEquals(0.5, share(cells(pane).get(0)), 0.01);
        });
    }

    @Test
    void deviceQuotaBar() {
        DeviceInfo current = new DeviceInfo("Zeta", 256 * MB, LAST_BACKUP, true, false, false);
        DeviceInfo other = new DeviceInfo("alpha", 128 * MB, LAST_BACKUP, false, false, false);
        DeviceInfo folder = new DeviceInfo("FileHopper", 64 * MB, LAST_BACKUP, false, true, false);
        DeviceInfo beta = new DeviceInfo("beta", 0, LAST_BACKUP, false, false, false);
        DeviceInfo total = new DeviceInfo("Total", 448 * MB, LAST_BACKUP, false, false, true);
        DeviceQuotaBar bar = Fx.call(() -> new DeviceQuotaBar(false));
        show(bar, 1200, 400);
        Fx.run(() -> {
            ((Region) bar.lookup(".list-view")).setPrefWidth(1150);
            bar.setDevices(Set.of(total, other, folder, beta, current), 1024 * MB);
            List<ListCell<DeviceInfo>> cells = cells(bar);
            // Order is current, then regular devices by name (alpha, beta), then the folder
            // device, then Total, whatever order the Set iterates in.
            assertEquals(List.of(current, other, beta, folder, total), cells.stream().map(ListCell::getItem).toList());
            assertTrue(cells.get(0).getLayoutX() < cells.get(1).getLayoutX());
            assertEquals(List.of("Current Device", "Zeta", "Storage Used: 256 MB", "Last Backup: 03-05-24"), texts(cells.get(0)));
            // The folder cell's last line shows usage against quota, 64 MB/1 GB; the Total cell
            // shows 448 / 1024 = 43.75%.
            assertEquals(List.of("", "FileHopper Folder", "Storage Used: 64 MB", "64 MB/1 GB"), texts(cells.get(3)));
            assertEquals(List.of("Storage Used Total", "Total", "Storage Used: 43.75%", "448 MB/1 GB"), texts(cells.get(4)));
            bar.setDevices(Set.of(other, current), 1024 * MB);
            // After shrinking to two devices, only two cells may still show a graphic, so cells
            // left from the five-device layout must have been cleared.
            settle(bar);
            assertEquals(2, bar.lookupAll(".list-cell").stream()
                    .filter(n -> n.isVisible() && ((ListCell<?>) n).getGraphic() != null).count());
        });
    }

    private Fx.Console console(String... records) {
        Fx.Console console = new Fx.Console(records);
        stages.add(console.stage);
        return console;
    }

    /**
     * Puts root in a new styled stage of the given size and records it for closeStages.
     */
    private void show(Parent root, double width, double height) {
        Fx.run(() -> {
            Stage stage = new Stage();
            stage.setScene(new Scene(root, width, height));
            StageStyler.applyStyle(stage);
            stages.add(stage);
            stage.show();
        });
    }

    /**
     * Three CSS and layout passes before sizes are read, since one pass may leave nested regions
     * with sizes not yet updated by their parents' layout.
     */
    private static void settle(Parent root) {
        for (int i = 0; i < 3; i++) {
            root.applyCss();
            root.layout();
        }
    }

    /**
     * Collects legend label texts in lookup order; empty labels are skipped so unused legend slots
     * do not show up in the expected lists.
     */
    private static List<String> legends(Parent pane) {
        List<String> texts = new ArrayList<>();
        for (Node n : pane.lookup(".quota-legend-grid").lookupAll(".legend")) {
            if (n instanceof Label label && !label.getText().isEmpty()) {
                texts.add(label.getText());
            }
        }
        return texts;
    }

    /**
     * Each segment's width is compared with its share of the whole bar within one pixel, and the
     * failure message names the segment.
     */
    private static void assertBars(Parent pane, double... shares) {
        settle(pane);
        double width = ((Region) pane.lookup(".quota-bar")).getWidth();
        assertTrue(width > 0);
        String[] bars = {"used", "added", "removed", "remaining"};
        for (int i = 0; i < bars.length; i++) {
            assertEquals(shares[i] * width, ((Region) pane.lookup(".quota-bar-" + bars[i])).getWidth(), 1, bars[i]);
        }
    }

    private static Hyperlink link(Parent parent, String text) {
        return (Hyperlink) parent.lookupAll(".hyperlink").stream()
                .filter(n -> text.equals(((Hyperlink) n).getText())).findFirst().orElseThrow();
    }

    /**
     * The last child of a parent is painted above its siblings.
     */
    private static Node front(Node node) {
        List<Node> siblings = node.getParent().getChildrenUnmodifiable();
        return siblings.get(siblings.size() - 1);
    }

    @SuppressWarnings("unchecked")
    private static List<ListCell<DeviceInfo>> cells(Parent pane) {
        settle(pane);
        List<ListCell<DeviceInfo>> cells = new ArrayList<>();
        for (Node n : pane.lookupAll(".list-cell")) {
            if (n.isVisible() && ((ListCell<DeviceInfo>) n).getItem() != null) {
                cells.add((ListCell<DeviceInfo>) n);
            }
        }
        cells.sort(Comparator.comparingInt(ListCell::getIndex));
        return cells;
    }

    /**
     * Fraction of the bar graphic's height taken by its used part, e.g. 0.5 for 512 MB of a 1024
     * MB quota.
     */
    private static double share(ListCell<DeviceInfo> cell) {
        Region bar = (Region) cell.lookup(".manage-devices-bar-graphic");
        return ((Region) bar.lookup(".manage-devices-bar-used-graphic")).getHeight() / bar.getHeight();
    }

    /**
     * Label texts inside the cell's graphic in lookup order, which the assertions expect as
     * header, name, usage, last line.
     */
    private static List<String> texts(ListCell<DeviceInfo> cell) {
        return cell.getGraphic().lookupAll(".label").stream().map(n -> ((Label) n).getText()).toList();
    }
}
