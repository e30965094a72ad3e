/*
 * Draws a horizontal quota bar split into used, added, removed and remaining segments, with a
 * legend row naming each size. update reads the account quota and the quota impact, nets the added
 * and removed sizes against each other, and stores the results in DoubleProperty fields. It then
 * calls the inner updater. The updater rebuilds the legend with only the positive sizes and
 * rebinds each segment's preferred width to its share of totalSize times the bar grid's width.
 * Because widths are bindings, resizing the pane rescales the segments without another update
 * call.
 */
package com.ralvotec.ui;

import com.ralvotec.model.QuotaAccountInfo;
import com.ralvotec.model.QuotaImpact;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class QuotaBarPane extends GridPane {

    private static final Logger LOGGER = LogManager.getLogger(QuotaBarPane.class);

    private final GridPane barGrid = new GridPane();
    private final Pane usedBar = new Pane();
    private final Pane addedBar = new Pane();
    private final Pane removedBar = new Pane();
    private final Pane remainingBar = new Pane();

    private final GridPane legendGrid = new GridPane();
    private final IconTextRow usedLegend;
    private final IconTextRow addedLegend;
    private final IconTextRow removedLegend;
    private final IconTextRow remainingLegend;

    /**
     * Sizes share the unit of getAccountQuota; totalSize is the denominator for every segment
     * width.
     */
    private final DoubleProperty usedSize = new SimpleDoubleProperty();
    private final DoubleProperty addedSize = new SimpleDoubleProperty();
    private final DoubleProperty removedSize = new SimpleDoubleProperty();
    private final DoubleProperty remainingSize = new SimpleDoubleProperty();
    private final DoubleProperty totalSize = new SimpleDoubleProperty();


    private final QuotaBarUpdater updater = new QuotaBarUpdater();
    /**
     * Last impact passed to update and returned by getQuotaImpact; it is null until update is
     * first called.
     */
    private QuotaImpact quotaImpact;

    /**
     * changed ignores its arguments and delegates to updateUI, which reads all sizes from the
     * fields.
     */
    private class QuotaBarUpdater implements ChangeListener<Number> {

        @Override
        public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
            this.updateUI();
        }

        private void updateUI() {
            // Clearing first removes legends whose size has dropped to zero since the last update.
            // Each legend keeps its own column (0 to 3), so the positions stay fixed even when
            // earlier legends are absent.
            legendGrid.getChildren().clear();

            // Add only relevant labels
            if (usedSize.get() > 0) {
                legendGrid.add(usedLegend, 0, 0);
            }

            if (addedSize.get() > 0) {
                legendGrid.add(addedLegend, 1, 0);
            }

            if (removedSize.get() > 0) {
                legendGrid.add(removedLegend, 2, 0);
            }

            if (remainingSize.get() > 0) {
                legendGrid.add(remainingLegend, 3, 0);
            }

            // unbind bars
            usedBar.prefWidthProperty().unbind();
            addedBar.prefWidthProperty().unbind();
            removedBar.prefWidthProperty().unbind();
            remainingBar.prefWidthProperty().unbind();

            // Rebind bars
            usedBar.prefWidthProperty()
                .bind(usedSize.divide(totalSize).multiply(barGrid.widthProperty()));
            // Each segment gets size / total × bar width; e.g. total 100, used 30, bar 400px gives
            // a 120px used segment.
            addedBar.prefWidthProperty()
                .bind(addedSize.divide(totalSize).multiply(barGrid.widthProperty()));
            removedBar.prefWidthProperty()
                .bind(removedSize.divide(totalSize).multiply(barGrid.widthProperty()));
            // Removed space is drawn inside the remaining share. For example, total 100, others
            // plus machine plus pending 60, net removed 10 gives used 50, remaining 50, removed 10
            // and a remaining segment of 40. The four segments then sum to 100% of the width.
            remainingBar.prefWidthProperty()
                .bind(remainingSize.subtract(removedSize).divide(totalSize).multiply(barGrid.widthProperty()));
        }
    }

    /**
     * Each legend's text is built from a bound property concatenated with a suffix, so the legend
     * text follows its size without further calls.
     */
    public QuotaBarPane() {
        
        barGrid.getStyleClass().add("quota-bar");
        StyleClasses.applyLegendGridStyle(legendGrid.getStyleClass());
        
        usedBar.getStyleClass().add("quota-bar-used");
        addedBar.getStyleClass().add("quota-bar-added");
        removedBar.getStyleClass().add("quota-bar-removed");
        remainingBar.getStyleClass().add("quota-bar-remaining");

        // Create Legends
        usedLegend = new IconTextRow(new FormattedNumberProperty(usedSize).concat(new SimpleStringProperty(" Used")), "quota-legend-used", false);
        addedLegend = new IconTextRow(new FormattedNumberProperty(addedSize).concat(new SimpleStringProperty(" Added")), "quota-legend-added", false);
        removedLegend = new IconTextRow(new FormattedNumberProperty(removedSize).concat(new SimpleStringProperty(" Removed")), "quota-legend-removed", false);
        remainingLegend = new IconTextRow(new FormattedNumberProperty(remainingSize).concat(new SimpleStringProperty(" Remaining")), "quota-legend-remaining", false);

        // Create footer constraints
        legendGrid.getColumnConstraints().addAll(
            ConstraintsFactory.createFixedColumnConstraints(),
            ConstraintsFactory.createFixedColumnConstraints(),
            ConstraintsFactory.createFixedColumnConstraints(),
            ConstraintsFactory.createFixedColumnConstraints(),
            ConstraintsFactory.createFixedColumnConstraints(),
            ConstraintsFactory.createGrowColumnConstraints()
        );

        // Add bar to grid
        barGrid.add(usedBar, 0, 0);
        // Segment columns follow the order used, added, removed, remaining, matching the legend
        // columns.
        barGrid.add(addedBar, 1, 0);
        barGrid.add(removedBar, 2, 0);
        barGrid.add(remainingBar, 3, 0);

        // Add bar and legends to main grid
        this.add(barGrid, 0, 0);
        this.add(legendGrid, 0, 1);

        // Add rezisable column constraint
        getColumnConstraints().add(ConstraintsFactory.createGrowColumnConstraints());
    }

    /**
     * Both info arguments are dereferenced, so neither may be null.
     */
    public void update(QuotaAccountInfo quotaAccountInformation, QuotaImpact quotaImpact, String currentMachineName) {
        this.quotaImpact = quotaImpact;

        // Update bars' size
        totalSize.set(quotaAccountInformation.getAccountQuota());

        // Only one of the two nets can be positive. Added 300 and removed 100 give added 200 and
        // removed 0; the reverse gives 0 and 200.
        long addedSize = Math.max(quotaImpact.getAddedSize() - quotaImpact.getRemovedSize(), 0);
        long removedSize = Math.max(quotaImpact.getRemovedSize() - quotaImpact.getAddedSize(), 0);

        // Usage of other machines plus this machine plus pending uploads, minus the net removed
        // size.
        usedSize.set(QuotaCalculator.getOtherMachinesUsage(quotaAccountInformation, currentMachineName)
            + QuotaCalculator.getMachineUsage(quotaAccountInformation, currentMachineName)
            + quotaImpact.getPendingUploadSize() - removedSize
        );
        this.addedSize.set(addedSize);
        this.removedSize.set(removedSize);
        // Bound rather than set, so later changes to total, used or added keep it current; e.g.
        // total 1000, used 600, added 200 gives 200. Each update rebinds it.
        remainingSize.bind(totalSize.subtract(usedSize).subtract(this.addedSize));

        // Called only after every size is set, so the legend checks and width bindings see the new
        // values.
        updater.updateUI();
    }

    public QuotaImpact getQuotaImpact() {
        return quotaImpact;
    }

}
