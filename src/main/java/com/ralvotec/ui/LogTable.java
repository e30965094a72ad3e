/*
 * Displays log records read-only in five columns: result code, timestamp, source, operation and
 * size. Each column has a cell factory that turns the record's value into localised text, tooltips
 * or CSS pseudo-class states. Column titles and the placeholder are bound to AppStrings bindings,
 * and column widths are bound to fixed fractions of the table width. Rows can be neither selected
 * nor focused because custom selection and focus models drop those requests. applyItems loads
 * records and falls back to a newest-first timestamp sort, while a sort-order listener keeps at
 * least one column sorted.
 */
package com.ralvotec.ui;

import com.ralvotec.model.LogRecord;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.css.PseudoClass;
import javafx.scene.control.Label;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TablePosition;
import javafx.scene.control.TableView;
import javafx.scene.control.Tooltip;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.util.Callback;
import util.size.SizeFormatter;

public class LogTable extends TableView<LogRecord> {

    /**
     * Constant names are passed to PropertyValueFactory as property names, so each must match a
     * property or getter on LogRecord, such as timestamp for timestampProperty or getTimestamp.
     * Renaming a constant breaks its column.
     */
    private enum ColumnKey { timestamp, sourceInfo, operationCode, size, resultCode }

    /**
     * The pattern text is read once, when the class loads, so later changes to the AppStrings
     * binding do not change these formats.
     */
    public static final DateTimeFormatter dateFormat = DateTimeFormatter.ofPattern(AppStrings.DATE_TIME_PATTERN.textBinding().get());
    public static final DateTimeFormatter tooltipFormat = DateTimeFormatter.ofPattern(AppStrings.DATE_TIME_TOOLTIP_PATTERN.textBinding().get());

    private final TableColumn<LogRecord, Long> timestampColumn = new TableColumn<>();
    private final TableColumn<LogRecord, LogRecord.SourceInfo> sourceColumn = new TableColumn<>();
    private final TableColumn<LogRecord, Long> operationCodeColumn = new TableColumn<>();
    private final TableColumn<LogRecord, Long> sizeColumn = new TableColumn<>();
    private final TableColumn<LogRecord, Long> resultCodeColumn = new TableColumn<>();
    /**
     * The order of this list is the on-screen column order, with the result column first; column
     * reordering is disabled, so that order stays fixed.
     */
    private final List<TableColumn<LogRecord, ? extends Object>> columns = Arrays.asList(
            resultCodeColumn, timestampColumn, sourceColumn, operationCodeColumn, sizeColumn);

    /**
     * CSS pseudo-classes that a result cell toggles to colour its outcome; a non-empty cell turns
     * on exactly one of them.
     */
    private static final PseudoClass succeededClass = PseudoClass.getPseudoClass("operation_succeeded");
    private static final PseudoClass warningClass = PseudoClass.getPseudoClass("operation_resulted_in_warning");
    private static final PseudoClass failedClass = PseudoClass.getPseudoClass("operation_failed");

    private final Label placeholderLabel = new Label();

    /**
     * Chooses between the backup description and the general description of a result code for the
     * result tooltip.
     */
    private final boolean holdsBackupLogs;
    /**
     * The column just re-added by the sort listener after the sort order emptied. It is non-null
     * only between that re-add and the add notification that follows it.
     */
    private TableColumn pendingSortColumn;
    /**
     * When set, the next add notification leaves the added column's sort type unchanged and clears
     * the flag.
     */
    private boolean suppressSortToggle;

    public LogTable(boolean holdsBackupLogs) {
        this.holdsBackupLogs = holdsBackupLogs;
        setPlaceholder(placeholderLabel);
        StyleClasses.addBaseStyle(placeholderLabel.getStyleClass());
        placeholderLabel.getStyleClass().add(AppStrings.NO_LOGS_PLACEHOLDER.getKey());

        getColumns().setAll(columns);
        bindColumnTexts();
        initCellFactories();
        bindColumnWidths();
        initSortOrderListener();
        disableColumnReordering();

        setEditable(false);
        setSelectionModel(new NoSelectionModel(this));
        setFocusModel(new NoFocusModel(this));

        // Unconstrained resizing lets the bound preferred widths apply as set. The result and size
        // columns cannot be dragged to other widths.
        setColumnResizePolicy(UNCONSTRAINED_RESIZE_POLICY);
        resultCodeColumn.setResizable(false);
        sizeColumn.setResizable(false);

        getStyleClass().add("logs-table");
    }

    /**
     * The source and operation columns cannot be sorted by the user. When the last sort column is
     * removed, its sort type is flipped and it is put back, so clicking a lone sorted column
     * toggles between directions instead of leaving the table unsorted. For example, a column
     * removed while DESCENDING comes back as ASCENDING.
     */
    private void initSortOrderListener() {
        sourceColumn.setSortable(false);
        operationCodeColumn.setSortable(false);

        // ensures there always exists at least one sort column
        getSortOrder().addListener((ListChangeListener) change -> {
            while (change.next()) {
                // Adding inside the listener fires a nested notification for that add before this
                // loop continues.
                if (change.wasRemoved() && change.getList().isEmpty()) {
                    TableColumn column = (TableColumn) change.getRemoved().iterator().next();
                    column.setSortType(column.getSortType() == TableColumn.SortType.DESCENDING
                            ? TableColumn.SortType.ASCENDING : TableColumn.SortType.DESCENDING);

                    pendingSortColumn = column;
                    getSortOrder().add(column);
                }

                if (change.wasAdded()) {
                    TableColumn column = (TableColumn) change.getAddedSubList().iterator().next();

                    // The nested add for the re-inserted column lands here. It keeps the flipped
                    // sort type, clears the marker and sets suppressSortToggle, so the next add
                    // also keeps its sort type. The return skips any remaining sub-changes of this
                    // notification.
                    if (pendingSortColumn != null) {
                        pendingSortColumn = null;
                        suppressSortToggle = true;

                        return;
                    }

                    if (suppressSortToggle) {
                        suppressSortToggle = false;
                        return;
                    }

                    // A column newly entering the sort order starts DESCENDING rather than keeping
                    // its current sort type.
                    column.setSortType(TableColumn.SortType.DESCENDING);
                }
            }
        });
    }

    private void disableColumnReordering() {
        columns.stream().forEach(column -> column.setReorderable(false));
    }

    /**
     * Titles and the placeholder follow the AppStrings bindings, so they change with them. Each
     * column gets an id equal to its string key.
     */
    private void bindColumnTexts() {
        placeholderLabel.textProperty().bind(AppStrings.NO_LOGS_PLACEHOLDER.textBinding());

        timestampColumn.textProperty().bind(AppStrings.TIMESTAMP_COLUMN.textBinding());
        timestampColumn.setId(AppStrings.TIMESTAMP_COLUMN.getKey());
        sourceColumn.textProperty().bind(AppStrings.SOURCE_COLUMN.textBinding());
        sourceColumn.setId(AppStrings.SOURCE_COLUMN.getKey());
        operationCodeColumn.textProperty().bind(AppStrings.OPERATION_COLUMN.textBinding());
        operationCodeColumn.setId(AppStrings.OPERATION_COLUMN.getKey());
        sizeColumn.textProperty().bind(AppStrings.SIZE_COLUMN.textBinding());
        sizeColumn.setId(AppStrings.SIZE_COLUMN.getKey());
        resultCodeColumn.textProperty().bind(AppStrings.RESULT_COLUMN.textBinding());
        resultCodeColumn.setId(AppStrings.RESULT_COLUMN.getKey());
    }

    private void initCellFactories() {
        timestampColumn.setCellValueFactory(new PropertyValueFactory(ColumnKey.timestamp.toString()));
        sourceColumn.setCellValueFactory(new PropertyValueFactory(ColumnKey.sourceInfo.toString()));
        operationCodeColumn.setCellValueFactory(new PropertyValueFactory(ColumnKey.operationCode.toString()));
        sizeColumn.setCellValueFactory(new PropertyValueFactory(ColumnKey.size.toString()));
        resultCodeColumn.setCellValueFactory(new PropertyValueFactory(ColumnKey.resultCode.toString()));

        timestampColumn.setCellFactory(new TimestampCellFactory());
        sourceColumn.setCellFactory(new SourceCellFactory());
        operationCodeColumn.setCellFactory(new OperationCodeCellFactory());
        sizeColumn.setCellFactory(new SizeCellFactory());
        resultCodeColumn.setCellFactory(new ResultCodeCellFactory());
    }

    /**
     * The fractions add up to 0.95 of the table width, leaving 5% unused. At 1000 px, for example,
     * the columns want 200, 200, 300, 150 and 100 px.
     */
    private void bindColumnWidths() {
        timestampColumn.prefWidthProperty().bind(widthProperty().multiply(0.2));
        sourceColumn.prefWidthProperty().bind(widthProperty().multiply(0.2));
        operationCodeColumn.prefWidthProperty().bind(widthProperty().multiply(0.3));
        sizeColumn.prefWidthProperty().bind(widthProperty().multiply(0.15));
        resultCodeColumn.prefWidthProperty().bind(widthProperty().multiply(0.1));
    }

    /**
     * Records are copied into the table's own list. Only when no sort column exists yet, as on a
     * first load, is the timestamp column set descending and added. sort() then orders the new
     * records by the current sort order. The result column's comparator, set afterwards, applies
     * LogRecord.ResultCode.compareCodes to the int values whenever that column is sorted.
     */
    public void applyItems(ObservableList<LogRecord> items) {
        getItems().setAll(items);

        if (getSortOrder().isEmpty()) {
            timestampColumn.setSortType(TableColumn.SortType.DESCENDING);
            getSortOrder().add(timestampColumn);
        }
        sort();

        resultCodeColumn.setComparator((code1, code2) -> LogRecord.ResultCode.compareCodes(code1.intValue(), code2.intValue()));
    }

    /**
     * Cells treat the Long as epoch milliseconds and show it as a local date-time in the system
     * time zone, using dateFormat for the text and tooltipFormat for the tooltip. For example, 0
     * shows the start of 1970 shifted into the local zone.
     */
    private class TimestampCellFactory implements Callback<TableColumn<LogRecord, Long>, TableCell<LogRecord, Long>> {

        @Override
        public TableCell<LogRecord, Long> call(TableColumn<LogRecord, Long> param) {
            return new TableCell<LogRecord, Long>() {

                protected void renderTimestamp(Long item, boolean empty) {
                    super.updateItem(item, empty);
                    // Cells are reused for other rows, so the text and tooltip are cleared before
                    // each update; empty or null items leave them cleared.
                    setText(null);
                    setTooltip(null);

                    if (item != null && !empty) {

                        setText(dateFormat.format(
                                LocalDateTime.ofInstant(Instant.ofEpochMilli(item), ZoneId.systemDefault())));

                        setTooltip(new Tooltip());
                        getTooltip().setText(tooltipFormat.format(
                                LocalDateTime.ofInstant(Instant.ofEpochMilli(item), ZoneId.systemDefault())));
                    }
                }

                @Override
                protected void updateItem(Long item, boolean empty) {
                    renderTimestamp(item, empty);
                }
            };
        };
    }

    /**
     * Shows each record's source text, with its source tip as a tooltip; empty cells show neither.
     */
    private class SourceCellFactory implements Callback<TableColumn<LogRecord, LogRecord.SourceInfo>, TableCell<LogRecord, LogRecord.SourceInfo>> {

        @Override
        public TableCell<LogRecord, LogRecord.SourceInfo> call(TableColumn<LogRecord, LogRecord.SourceInfo> param) {
            return new TableCell<LogRecord, LogRecord.SourceInfo>() {

                protected void renderSource(LogRecord.SourceInfo item, boolean empty) {
                    super.updateItem(item, empty);

                    setText(null);
                    setTooltip(null);

                    if (item != null && !empty) {
                        setText(item.getSource());

                        setTooltip(new Tooltip());
                        getTooltip().setText(item.getSourceTip());

                    }
                }

                @Override
                protected void updateItem(LogRecord.SourceInfo item, boolean empty) {
                    renderSource(item, empty);
                }
            };
        }
    }

    private class OperationCodeCellFactory implements Callback<TableColumn<LogRecord, Long>, TableCell<LogRecord, Long>> {

        @Override
        public TableCell<LogRecord, Long> call(TableColumn<LogRecord, Long> param) {
            return new TableCell<LogRecord, Long>() {

                protected void renderOperationCode(Long item, boolean empty) {
                    super.updateItem(item, empty);
                    // The text must be unbound before setText because setting a bound property
                    // throws, and a reused cell may still be bound to the previous code's string.
                    textProperty().unbind();
                    setText(null);
                    setTooltip(null);

                    if (item != null && !empty) {
                        // Codes -3 to -1 and 1 to 4 each bind to their own string. Any other
                        // value, 0 included, shows the unrecognized-operation text plus a tooltip
                        // with the same text. Binding rather than setting keeps the text current
                        // when the AppStrings bindings change.
                        switch (item.intValue()) {
                            case -3: {
                                textProperty().bind(AppStrings.OPERATION_CODE_MINUS_3.textBinding());
                                break;
                            }
                            case -2: {
                                textProperty().bind(AppStrings.OPERATION_CODE_MINUS_2.textBinding());
                                break;
                            }
                            case -1: {
                                textProperty().bind(AppStrings.OPERATION_CODE_MINUS_1.textBinding());
                                break;
                            }
                            case 1: {
                                textProperty().bind(AppStrings.OPERATION_CODE_1.textBinding());
                                break;
                            }
                            case 2: {
                                textProperty().bind(AppStrings.OPERATION_CODE_2.textBinding());
                                break;
                            }
                            case 3: {
                                textProperty().bind(AppStrings.OPERATION_CODE_3.textBinding());
                                break;
                            }
                            case 4: {
                                textProperty().bind(AppStrings.OPERATION_CODE_4.textBinding());
                                break;
                            }
                            default: {
                                textProperty().bind(AppStrings.UNRECOGNIZED_OPERATION.textBinding());
                                setTooltip(new Tooltip());
                                getTooltip().textProperty().bind(AppStrings.UNRECOGNIZED_OPERATION.textBinding());
                            }
                        }
                    }
                }

                @Override
                protected void updateItem(Long item, boolean empty) {
                    renderOperationCode(item, empty);
                }
            };
        }
    }

    /**
     * Size values are rendered through SizeFormatter.format, with no tooltip.
     */
    private class SizeCellFactory implements Callback<TableColumn<LogRecord, Long>, TableCell<LogRecord, Long>> {

        @Override
        public TableCell<LogRecord, Long> call(TableColumn<LogRecord, Long> param) {
            return new TableCell<LogRecord, Long>() {

                protected void renderSize(Long item, boolean empty) {
                    super.updateItem(item, empty);

                    setText(null);
                    setTooltip(null);

                    if (item != null && !empty) {
                        setText(SizeFormatter.format(item));
                        setTooltip(null);
                    }
                }

                @Override
                protected void updateItem(Long item, boolean empty) {
                    renderSize(item, empty);
                }
            };
        }
    }

    private class ResultCodeCellFactory implements Callback<TableColumn<LogRecord, Long>, TableCell<LogRecord, Long>> {

        @Override
        public TableCell<LogRecord, Long> call(TableColumn<LogRecord, Long> param) {
            return new TableCell<LogRecord, Long>() {

                // The result cell shows no text: its outcome is shown by one pseudo-class and
                // described in a tooltip. All three pseudo-classes are cleared first so a reused
                // cell does not keep the previous row's state.
                protected void renderResultCode(Long item, boolean empty) {
                    super.updateItem(item, empty);
                    setTooltip(null);
                    pseudoClassStateChanged(failedClass, false);
                    pseudoClassStateChanged(warningClass, false);
                    pseudoClassStateChanged(succeededClass, false);
                    textProperty().unbind();
                    setText(null);

                    if (item != null && !empty) {
                        setTooltip(new Tooltip());
                        LogRecord.ResultCode result = LogRecord.ResultCode.fromCode(item.intValue());
                        getTooltip().setText(holdsBackupLogs ? result.getBackupDescription() : result.getDescription());
                        // SUCCESS sets the succeeded state, FAILED or ERROR the failed state, and
                        // every other code the warning state. The tooltip text comes from the
                        // ResultCode that fromCode returns for the value.
                        pseudoClassStateChanged(item.longValue() == LogRecord.ResultCode.SUCCESS.getCode() ? succeededClass
                                : item.longValue() == LogRecord.ResultCode.FAILED.getCode()
                                || item.longValue() == LogRecord.ResultCode.ERROR.getCode() ?
                                failedClass : warningClass, true);
                    }
                }

                @Override
                protected void updateItem(Long item, boolean empty) {
                    renderResultCode(item, empty);
                }
            };
        }
    }

    /**
     * The overridden methods ignore requests to select or move between cells and report nothing as
     * selected, so rows are not shown as selected.
     */
    private class NoSelectionModel extends TableViewSelectionModel<LogRecord> {

        public NoSelectionModel(TableView<LogRecord> tableView) {
            super(tableView);
        }

        @Override
        public ObservableList<TablePosition> getSelectedCells() {
            return FXCollections.emptyObservableList();
        }

        @Override
        public boolean isSelected(int index) {
            return false;
        }

        @Override
        public boolean isSelected(int row, TableColumn<LogRecord, ?> column) {
            return false;
        }

        /**
         * Cell selection requests are dropped, so the selected-cells list stays empty.
         */
        @Override
        public void select(int row, TableColumn<LogRecord, ?> column) {
        }

        @Override
        public void clearAndSelect(int row, TableColumn<LogRecord, ?> column) {
        }

        @Override
        public void clearSelection(int row, TableColumn<LogRecord, ?> column) {
        }

        @Override
        public void selectLeftCell() {
        }

        @Override
        public void selectRightCell() {
        }

        @Override
        public void selectAboveCell() {
        }

        @Override
        public void selectBelowCell() {
        }
    }

    /**
     * The overridden methods ignore focus requests and report no cell as focused, so the table
     * shows no focused cell.
     */
    private class NoFocusModel extends TableViewFocusModel<LogRecord> {

        public NoFocusModel(TableView<LogRecord> tableView) {
            super(tableView);
        }

        @Override
        public void focus(int row, TableColumn<LogRecord, ?> column) {
        }

        @Override
        public boolean isFocused(int row, TableColumn<LogRecord, ?> column) {
            return false;
        }

        /**
         * Row-index focus requests are dropped as well, so keyboard navigation has no focused row
         * to move from.
         */
        @Override
        public void focus(int index) {

        }

        @Override
        public void focusAboveCell() {
        }

        @Override
        public void focusBelowCell() {
        }

        @Override
        public void focusLeftCell() {
        }

        @Override
        public void focusRightCell() {
        }
    }
}
