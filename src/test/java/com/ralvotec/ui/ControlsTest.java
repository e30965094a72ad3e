/*
 * Tests small controls directly: the numeric text field, the search fields, the single-selection
 * check box helper, the result indicator, the warning text flow and the file type descriptions.
 * Most tests build controls inside Fx.run without showing them. numericField shows a stage because
 * it checks focus and selection after a click.
 */
package com.ralvotec.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.event.EventType;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.input.Clipboard;
import javafx.scene.input.DataFormat;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;
import javafx.stage.Stage;

class ControlsTest {

    @Test
    void numericField() {
        // With the first argument at 3, appending a fourth digit is rejected, leaving "123".
        NumericTextField field = Fx.call(() -> new NumericTextField(3, new UiController()));
        Stage stage = Fx.call(() -> {
            field.setText("12");
            field.appendText("3");
            field.appendText("4");
            Stage s = new Stage();
            // The extra TextField comes first, so the click has to move focus to the numeric
            // field.
            s.setScene(new Scene(new VBox(new TextField(), field)));
            s.show();
            return s;
        });
        try {
            assertEquals("123", Fx.call(field::getText));
            Fx.run(() -> {
                stage.requestFocus();
                field.fireEvent(mouse(MouseEvent.MOUSE_PRESSED));
                field.fireEvent(mouse(MouseEvent.MOUSE_RELEASED));
            });
            // A click on the unfocused field is expected to focus it and select its whole text.
            Fx.waitFor(() -> field.isFocused() && "123".equals(field.getSelectedText()));
        } finally {
            Fx.run(stage::hide);
        }
    }

    private static MouseEvent mouse(EventType<MouseEvent> type) {
        // Primary button held, click count 1 and still-since-press true.
        return new MouseEvent(type, 5, 5, 5, 5, MouseButton.PRIMARY, 1,
                false, false, false, false, true, false, false, false, false, true, null);
    }

    @Test
    void numericFieldRejections() {
        Fx.run(() -> {
            // A rejected edit keeps the previous text rather than clearing it. Letters, a minus
            // sign, a leading space, five digits against a limit of 4, non-digit pasted text and a
            // decimal point are all refused.
            NumericTextField field = new NumericTextField(4, new UiController());
            field.setText("12");
            field.appendText("a");
            assertEquals("12", field.getText());
            field.setText("-1");
            assertEquals("12", field.getText());
            field.setText(" 12");
            assertEquals("12", field.getText());
            field.selectAll();
            field.replaceSelection("98765");
            assertEquals("12", field.getText());
            field.selectAll();
            Clipboard.getSystemClipboard().setContent(Map.of(DataFormat.PLAIN_TEXT, "4x"));
            field.paste();
            assertEquals("12", field.getText());
            // Leading zeros are accepted, and paste replaces the current selection.
            Clipboard.getSystemClipboard().setContent(Map.of(DataFormat.PLAIN_TEXT, "0099"));
            field.selectAll();
            field.paste();
            assertEquals("0099", field.getText());
            field.clear();
            assertEquals("", field.getText());
            field.insertText(0, "12.5");
            assertEquals("", field.getText());
        });
    }

    @Test
    void searchFields() {
        List<String> searched = new ArrayList<>();
        // Records the text each time a search fires.
        SearchListener listener = text -> searched.add(text.get());
        Fx.run(() -> {
            SearchField field = new SearchField();
            field.setSearcher(listener);
            field.setText("abc");
            // setText alone does not search. Enter, the search button and the clear button each
            // do, and clear searches with "".
            assertTrue(searched.isEmpty());
            field.fireEvent(new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.ENTER, false, false, false, false));
            assertEquals(List.of("abc"), searched);
            field.setText("de");
            button(field, ".search-button").fire();
            assertEquals(List.of("abc", "de"), searched);
            button(field, ".search-clear-button").fire();
            assertEquals("", field.getText());
            assertEquals(List.of("abc", "de", ""), searched);

            searched.clear();
            LiveSearchField live = new LiveSearchField();
            live.setSearcher(listener);
            live.setText("x");
            live.appendText("y");
            // The live field searches on every text change, so appending "y" gives "xy".
            assertEquals(List.of("x", "xy"), searched);
            button(live, ".search-clear-button").fire();
            assertEquals("", live.getText());
            assertEquals(List.of("x", "xy", ""), searched);
        });
    }

    private static Button button(Node field, String styleClass) {
        return (Button) field.lookup(styleClass);
    }

    @Test
    void singleCheckBox() {
        Fx.run(() -> {
            CheckBox a = new CheckBox();
            CheckBox b = new CheckBox();
            CheckBox c = new CheckBox();
            CheckBoxSingleSelector selector = new CheckBoxSingleSelector();
            selector.getCheckBoxes().addAll(List.of(a, b, c));
            b.fire();
            assertSelected(b, a, b, c);
            c.fire();
            assertSelected(c, a, b, c);
            // Firing the selected box again keeps it selected, so at most one box is ticked and it
            // cannot be unticked by a click.
            c.fire();
            assertSelected(c, a, b, c);
        });
    }

    @Test
    void checkBoxReconcile() {
        Fx.run(() -> {
            CheckBox a = new CheckBox();
            CheckBox b = new CheckBox();
            CheckBox c = new CheckBox();
            CheckBoxSingleSelector selector = new CheckBoxSingleSelector();
            selector.getCheckBoxes().addAll(List.of(a, b));
            a.fire();
            c.setSelected(true);
            // Adding an already ticked box makes it the selection and unticks a.
            selector.getCheckBoxes().add(c);
            assertSelected(c, a, b, c);
            a.setSelected(false);
            assertSelected(c, a, b, c);
            // Once c is removed, none of a or b is selected, and later changes to c no longer
            // affect them.
            selector.getCheckBoxes().remove(c);
            assertSelected(null, a, b);
            c.setSelected(false);
            assertFalse(a.isSelected() || b.isSelected());
            a.fire();
            assertSelected(a, a, b);
            a.fire();
            assertSelected(a, a, b);
        });
    }

    private static void assertSelected(CheckBox selected, CheckBox... boxes) {
        for (CheckBox box : boxes) {
            assertEquals(box == selected, box.isSelected());
        }
    }

    @Test
    void resultIndicator() {
        Fx.run(() -> {
            ResultIndicatorPane pane = new ResultIndicatorPane();
            // "true" in any case shows Success. Any other value, null included, shows Failed.
            pane.showResult("true");
            assertEquals("Success", ((Label) front(pane)).getText());
            pane.showResult("false");
            assertEquals("Failed", ((Label) front(pane)).getText());
            pane.reset();
            // After reset the front node is no longer a result label.
            assertFalse(front(pane) instanceof Label);
            pane.showResult("TRUE");
            assertEquals("Success", ((Label) front(pane)).getText());
            pane.showResult(null);
            assertEquals("Failed", ((Label) front(pane)).getText());
        });
    }

    private static Node front(ResultIndicatorPane pane) {
        // The last child is the one drawn on top.
        return pane.getChildren().get(pane.getChildren().size() - 1);
    }

    @Test
    void warningText() {
        Fx.run(() -> {
            WarningMessageFlow flow = new WarningMessageFlow();
            StringProperty message = new SimpleStringProperty("Disk almost full");
            flow.bindWarning(message);
            assertEquals("Warning: Disk almost full", text(flow));
            message.set("Quota reached");
            assertEquals("Warning: Quota reached", text(flow));
            // Rebinding drops the earlier property, so later changes to message are ignored.
            flow.bindWarning(new SimpleStringProperty("Offline"));
            message.set("ignored");
            assertEquals("Warning: Offline", text(flow));
        });
    }

    private static String text(WarningMessageFlow flow) {
        StringBuilder all = new StringBuilder();
        // Joins the text of each Text child, including the "Warning: " prefix.
        flow.getChildren().forEach(node -> all.append(((Text) node).getText()));
        return all.toString();
    }

    @Test
    void fileTypes() {
        FileExtensions types = FileExtensions.INSTANCE;
        // The description is taken from the extension of the last path segment, in any case. Dots
        // in folder names are ignored. An unknown extension is upper-cased before " File", and no
        // extension gives " File".
        assertEquals("PDF Document", types.describeFile("a/b.pdf"));
        assertEquals("PDF Document", types.describeFile("C:\\docs\\B.PDF"));
        assertEquals("Microsoft Word Document", types.describeFile("x.tar/report.docx"));
        assertEquals("XYZ File", types.describeFile("a/b.xyz"));
        assertEquals(" File", types.describeFile("a.d/README"));
    }
}
