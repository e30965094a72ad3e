package com.ralvotec.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvotec.model.DeviceInfo;
import com.ralvotec.model.QuotaAccountInfo;
import com.ralvotec.model.QuotaImpact;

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

    private static final long KB = 1024;
    private static final long MB = KB * KB;
    private static final long DAY = LocalDate.of(2024, 3, 5).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();

    private final List<Stage> stages = new ArrayList<>();

    @AfterEach
    void closeStages() {
        Fx.run(() -> stages.forEach(Stage::hide));
    }

    @Test
    void quotaBar() {
        QuotaBarPane pane = Fx.call(QuotaBarPane::new);
        show(pane, 500, 100);
        QuotaAccountInfo info = new QuotaAccountInfo(300 * KB, 1000 * KB, Map.of("pc", 200 * KB, "laptop", 100 * KB));
        Fx.run(() -> {
            pane.update(info, new QuotaImpact(150 * KB, 50 * KB, 50 * KB, 2, 50 * KB), "pc");
            assertEquals(List.of("350 KB Used", "100 KB Added", "550 KB Remaining"), legends(pane));
            assertBars(pane, 175, 50, 0, 275);
            pane.update(info, new QuotaImpact(0, 100 * KB, 0, 0, 0), "pc");
            assertEquals(List.of("200 KB Used", "100 KB Removed", "800 KB Remaining"), legends(pane));
            assertBars(pane, 100, 0, 50, 350);
        });
    }

    @Test
    void quotaOverview() {
        Fx.run(() -> {
            QuotaOverview overview = new QuotaOverview();
            overview.setQuota(new QuotaAccountInfo(256 * MB, 1024 * MB, Map.of()));
            Hyperlink toPercent = link(overview, "View Percentage");
            Hyperlink toAmount = link(overview, "View Storage Amount");
            Parent amountBox = toPercent.getParent();
            Parent percentBox = toAmount.getParent();
            assertEquals("256 MB/1 GB", ((Label) amountBox.getChildrenUnmodifiable().get(0)).getText());
            assertEquals("25.00%", ((Label) percentBox.getChildrenUnmodifiable().get(0)).getText());
            toAmount.fire();
            assertSame(amountBox, front(amountBox));
            toPercent.fire();
            assertSame(percentBox, front(percentBox));
        });
    }

    @Test
    void manageDevices() {
        DeviceInfo current = new DeviceInfo("Zeta", 256 * MB, DAY, true, false, false);
        DeviceInfo other = new DeviceInfo("alpha", 512 * MB, DAY, false, false, false);
        DeviceManagePane pane = Fx.call(DeviceManagePane::new);
        List<DeviceInfo> deleted = new ArrayList<>();
        show(pane, 500, 500);
        Fx.run(() -> {
            pane.setDeleteHandler(deleted::add);
            pane.setDevices(Set.of(other, current), 1024 * MB);
            List<ListCell<DeviceInfo>> cells = cells(pane);
            assertEquals(List.of(current, other), cells.stream().map(ListCell::getItem).toList());
            assertEquals(List.of("Current Device", "Zeta", "Storage Used: 256 MB", "Last Backup: 03-05-24"), texts(cells.get(0)));
            assertEquals(List.of("", "alpha", "Storage Used: 512 MB", "Last Backup: 03-05-24"), texts(cells.get(1)));
            Region bar = (Region) cells.get(1).lookup(".manage-devices-bar-graphic");
            assertTrue(bar.getHeight() > 0);
            assertEquals(bar.getHeight() / 2, ((Region) bar.lookup(".manage-devices-bar-used-graphic")).getHeight(), 1);
            ((Button) cells.get(1).lookup(".button")).fire();
            assertEquals(List.of(other), deleted);
        });
    }

    @Test
    void deviceRules() {
        DeviceInfo current = new DeviceInfo("zulu", MB, DAY, true, false, false);
        DeviceInfo alpha = new DeviceInfo("alpha", MB, DAY, false, false, false);
        DeviceInfo beta = new DeviceInfo("Beta", MB, DAY, false, false, false);
        DeviceInfo folder = new DeviceInfo("FileHopper", MB, DAY, false, true, false);
        DeviceInfo total = new DeviceInfo("Total", 3 * MB, DAY, false, false, true);
        DeviceManagePane pane = Fx.call(DeviceManagePane::new);
        show(pane, 500, 800);
        Fx.run(() -> {
            pane.setDevices(Set.of(beta, total, folder, current, alpha), 10 * MB);
            List<ListCell<DeviceInfo>> cells = cells(pane);
            assertEquals(List.of(current, alpha, beta, folder, total), cells.stream().map(ListCell::getItem).toList());
            assertEquals(List.of(false, true, true, false, false), cells.stream().map(c -> c.lookup(".button") != null).toList());
        });
    }

    @Test
    void deviceQuotaBar() {
        DeviceInfo current = new DeviceInfo("Zeta", 256 * MB, DAY, true, false, false);
        DeviceInfo other = new DeviceInfo("alpha", 128 * MB, DAY, false, false, false);
        DeviceInfo folder = new DeviceInfo("FileHopper", 64 * MB, DAY, false, true, false);
        DeviceInfo total = new DeviceInfo("Total", 448 * MB, DAY, false, false, true);
        DeviceQuotaBar bar = Fx.call(() -> new DeviceQuotaBar(false));
        show(bar, 1200, 400);
        Fx.run(() -> {
            ((Region) bar.lookup(".list-view")).setPrefWidth(1150);
            bar.setDevices(Set.of(total, other, folder, current), 1024 * MB);
            List<ListCell<DeviceInfo>> cells = cells(bar);
            assertEquals(List.of(current, other, folder, total), cells.stream().map(ListCell::getItem).toList());
            assertTrue(cells.get(0).getLayoutX() < cells.get(1).getLayoutX());
            assertEquals(List.of("Current Device", "Zeta", "Storage Used: 256 MB", "Last Backup: 03-05-24"), texts(cells.get(0)));
            assertEquals(List.of("", "FileHopper Folder", "Storage Used: 64 MB", "64 MB/1 GB"), texts(cells.get(2)));
            assertEquals(List.of("Storage Used Total", "Total", "Storage Used: 43.75%", "448 MB/1 GB"), texts(cells.get(3)));
        });
    }

    private void show(Parent root, double width, double height) {
        Fx.run(() -> {
            Stage stage = new Stage();
            stage.setScene(new Scene(root, width, height));
            StageStyler.applyStyle(stage);
            stages.add(stage);
            stage.show();
        });
    }

    private static void settle(Parent root) {
        for (int i = 0; i < 3; i++) {
            root.applyCss();
            root.layout();
        }
    }

    private static List<String> legends(Parent pane) {
        List<String> texts = new ArrayList<>();
        for (Node n : pane.lookup(".quota-legend-grid").lookupAll(".legend")) {
            if (n instanceof Label label && !label.getText().isEmpty()) {
                texts.add(label.getText());
            }
        }
        return texts;
    }

    private static void assertBars(Parent pane, double... widths) {
        settle(pane);
        String[] bars = {"used", "added", "removed", "remaining"};
        for (int i = 0; i < bars.length; i++) {
            assertEquals(widths[i], ((Region) pane.lookup(".quota-bar-" + bars[i])).getWidth(), 1, bars[i]);
        }
    }

    private static Hyperlink link(Parent parent, String text) {
        return (Hyperlink) parent.lookupAll(".hyperlink").stream()
                .filter(n -> text.equals(((Hyperlink) n).getText())).findFirst().orElseThrow();
    }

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

    private static List<String> texts(ListCell<DeviceInfo> cell) {
        return cell.getGraphic().lookupAll(".label").stream().map(n -> ((Label) n).getText()).toList();
    }
}
